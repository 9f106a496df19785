/*
 * Represents an event as a Realm-stored, serializable model filled from an API map keyed by field
 * name. The map constructor reads numbers as doubles and narrows them. The getters turn stored
 * seconds into Joda dates, and the lookups query the default Realm for the matching category or
 * user event by id.
 */
package com.prirorel.kickoff.data;

import com.prirorel.kickoff.common.utilities.ApiMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;

import org.joda.time.DateTime;

@Data
public class Event extends RealmObject implements Serializable {
  /**
   * Primary key in Realm, and read from the JSON key id by Gson.
   */
  @PrimaryKey
  @SerializedName("id")
  private String id;
  private String name;
  private String photoUrl;
  private String sponsorPhotoUrl;
  private String sponsorUrl;
  private String from;
  private String about;
  private String venue;
  private String address;
  private String eventCategoryId;
  private String fbUrl;
  private String twUrl;
  private String inUrl;
  private String siteUrl;
  private long startAt;
  private long endAt;
  private Boolean allDay;
  private long createdAt;
  private long updatedAt;
  private Double lat;
  private Double lon;

  public Event() {
  }

  /**
   * Unboxes lat and lon, so both must be set first; an Event made with the empty constructor has
   * them null, and this call would throw.
   */
  public LatLng getLatLng() {
    return new LatLng(lat, lon);
  }

  /**
   * Missing text keys become empty strings. Numeric values are expected as Double, so each is cast
   * to double before narrowing to long.
   */
  public Event(String eventId, ApiMap<String, Object> data) {
    setId(eventId);
    setName((String) data.getOrDefault("name", ""));
    setPhotoUrl((String) data.getOrDefault("photoUrl", ""));
    setFrom((String) data.getOrDefault("from", ""));
    setAbout((String) data.getOrDefault("about", ""));
    setVenue((String) data.getOrDefault("venue", ""));
    setAddress((String) data.getOrDefault("address", ""));
    setFbUrl((String) data.getOrDefault("fbUrl", ""));
    setTwUrl((String) data.getOrDefault("twUrl", ""));
    setInUrl((String) data.getOrDefault("inUrl", ""));
    setSiteUrl((String) data.getOrDefault("siteUrl", ""));
    setEventCategoryId((String) data.getOrDefault("eventCategoryId", ""));
    setSponsorPhotoUrl((String) data.getOrDefault("sponsorPhotoUrl", ""));
    setSponsorUrl((String) data.getOrDefault("sponsorUrl", ""));
    // Any nonzero number counts as true, so 1.0 gives true and a missing key gives false.
    setAllDay(((double) data.getOrDefault("allDay", 0.0)) != 0);
    setStartAt((long) (double) data.getOrDefault("startAt", 0.0));
    setEndAt((long) (double) data.getOrDefault("endAt", 0.0));
    // No default here: a missing createdAt or updatedAt makes get return null, and the unboxing
    // cast throws.
    setCreatedAt((long) (double) data.get("createdAt"));
    setUpdatedAt((long) (double) data.get("updatedAt"));

    // Coordinates may arrive as a number or a string; toString covers both, and an empty string
    // falls back to 0.0 instead of failing in parseDouble.
    String latitude = data.getOrDefault("lat", "0.0").toString();
    String longitude = data.getOrDefault("lon", "0.0").toString();

    if (latitude.isEmpty()) {
      setLat(0.0);
    } else {
      setLat(Double.parseDouble(latitude));
    }

    if (longitude.isEmpty()) {
      setLon(0.0);
    } else {
      setLon(Double.parseDouble(longitude));
    }
  }

  public String getCategoryName() {
    // Try-with-resources closes the Realm instance once the name is read; an unknown or empty
    // category id yields an empty string.
    try (Realm realm = Realm.getDefaultInstance()) {
      EventCategory cat = realm
          .where(EventCategory.class)
          .equalTo("id", eventCategoryId)
          .findFirst();

      if (cat == null) return "";
      return cat.getName();
    }
  }

  // Timestamps are stored in seconds
  public DateTime getStartAt() {
    // Multiplies by 1000 to get milliseconds, so 1500 seconds becomes 1,500,000 ms.
    return new DateTime(startAt * 1000);
  }

  public DateTime getEndAt() {
    return new DateTime(endAt * 1000);
  }

  public DateTime getCreatedAt() {
    return new DateTime((createdAt * 1000));
  }

  public DateTime getUpdatedAt() {
    return new DateTime((updatedAt * 1000));
  }

  public String getKind() {
    int v = (int) (Math.random() * 100) % 3;
    if (v == 0) return "Local";
    else if (v == 1) return "Happy Hours";
    else return "Sales";
  }

  public Boolean getIsAllDay() {
    return allDay;
  }

  public UserEvent getUserEvent() {
    return Realm.getDefaultInstance()
        .where(UserEvent.class)
        .equalTo("eventId", id)
        .findFirst();
  }
}
