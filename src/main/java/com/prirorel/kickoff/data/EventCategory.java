/*
 * Holds an event category as a Realm-stored, serializable model, built from an API map in the same
 * way as Event, and exposes its second-based timestamps as Date values.
 */
package com.prirorel.kickoff.data;

import com.prirorel.kickoff.common.utilities.ApiMap;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class EventCategory extends RealmObject implements Serializable {
  @SerializedName("id")
  @PrimaryKey
  private String id;
  private String name;
  private int sortOrder;
  private long createdAt;
  private long updatedAt;

  public EventCategory() {
  }

  public EventCategory(String eventCategoryId, ApiMap<String, Object> data) {
    setId(eventCategoryId);
    setName((String) data.getOrDefault("name", ""));
    // A missing sortOrder falls back to 10000; the double from the map is narrowed to int,
    // dropping any fraction.
    setSortOrder((int) (double) data.getOrDefault("sortOrder", 10000.0));
    // These keys have no default, so the map must hold both, or the unboxing cast throws.
    setCreatedAt((long) (double) data.get("createdAt"));
    setUpdatedAt((long) (double) data.get("updatedAt"));
  }

  // Timestamps are stored in seconds
  public Date getCreatedAt() {
    return new Date(createdAt * 1000);
  }

  public Date getUpdatedAt() {
    return new Date(updatedAt * 1000);
  }
}
