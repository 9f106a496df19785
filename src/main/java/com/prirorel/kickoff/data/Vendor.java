/*
 * A Realm model for a business on the explore page, built from API attributes with empty-string
 * defaults, plus coordinates exposed as a maps LatLng.
 */
package com.prirorel.kickoff.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.prirorel.kickoff.common.utilities.ApiMap;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;

/**
 * A business on the explore page. sortName decides its letter header.
 */
@Data
public class Vendor extends RealmObject implements Serializable {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String name;
    private String sortName;
    private String about;
    private String address;
    private String photoUrl;
    private String fbUrl;
    private String twUrl;
    private String inUrl;
    private String siteUrl;
    /**
     * Boxed Doubles, which the constructor always sets.
     */
    private Double lat;
    private Double lon;

    public Vendor() {
    }

    public LatLng getLatLng() {
        // LatLng clamps latitude to the range -90 to 90 and wraps longitude into -180 to 180.
        return new LatLng(lat, lon);
    }

    public Vendor(String vendorId, ApiMap<String, Object> data) {
        setId(vendorId);
        setName((String) data.getOrDefault("name", ""));
        setSortName((String) data.getOrDefault("sortName", ""));
        setAbout((String) data.getOrDefault("about", ""));
        setAddress((String) data.getOrDefault("address", ""));
        setPhotoUrl((String) data.getOrDefault("photoUrl", ""));
        setFbUrl((String) data.getOrDefault("fbUrl", ""));
        setTwUrl((String) data.getOrDefault("twUrl", ""));
        setInUrl((String) data.getOrDefault("inUrl", ""));
        setSiteUrl((String) data.getOrDefault("siteUrl", ""));

        // As in Event, lat and lon may arrive as numbers or as text, and empty text means 0.0.
        String latitude = data.getOrDefault("lat", "0.0").toString();
        // toString covers both forms: the number 49.1 gives "49.1", the text "49.1" stays the
        // same, and a missing key gives "0.0".
        String longitude = data.getOrDefault("lon", "0.0").toString();
        // Text that is not a number makes parseDouble throw NumberFormatException out of the
        // constructor.
        setLat(latitude.isEmpty() ? 0.0 : Double.parseDouble(latitude));
        setLon(longitude.isEmpty() ? 0.0 : Double.parseDouble(longitude));
    }
}
