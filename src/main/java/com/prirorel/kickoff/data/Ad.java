/*
 * Holds an ad record that Realm stores under its id and Gson maps by the "id" key, built from an
 * API data map. Timestamps are stored as seconds and exposed as Dates. Equality, hashing and text
 * output cover all six fields, with timestamps going through the Date getters.
 */
package com.prirorel.kickoff.data;

import android.util.Log;

import com.prirorel.kickoff.common.utilities.ApiMap;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class Ad extends RealmObject implements Serializable {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String name;
    private String url;
    private String photoUrl;
    private long createdAt;
    private long updatedAt;

    /**
     * Text fields fall back to an empty string when the key is absent; timestamps are cast through
     * double to long, so a number such as 1.7e9 becomes 1700000000 seconds.
     */
    public Ad(String id, ApiMap<String, Object> data) {
        Log.d("AD", data.toString());
        this.id = id;
        name = (String) data.getOrDefault("name", "");
        url = (String) data.getOrDefault("url", "");
        photoUrl = (String) data.getOrDefault("photoUrl", "");
        createdAt = (long) (double) data.get("createdAt");
        updatedAt = (long) (double) data.get("updatedAt");
    }

    /**
     * Seconds become milliseconds for Date, so 1700000000 becomes 1700000000000 ms.
     */
    public Date getCreatedAt() {
        return new Date(createdAt * 1000);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000);
    }

    /**
     * A subclass that overrides this can refuse equality with a plain Ad, which keeps equals
     * symmetric across the class tree.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Ad;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Ad)) {
            return false;
        }
        Ad ad = (Ad) other;
        if (!ad.canEqual(this)) {
            return false;
        }
        // Timestamps are compared as dates, like the getters expose them
        return Objects.equals(getId(), ad.getId())
                && Objects.equals(getName(), ad.getName())
                && Objects.equals(getUrl(), ad.getUrl())
                && Objects.equals(getPhotoUrl(), ad.getPhotoUrl())
                && Objects.equals(getCreatedAt(), ad.getCreatedAt())
                && Objects.equals(getUpdatedAt(), ad.getUpdatedAt());
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Each field folds in with multiplier 59, so a null id gives 1 * 59 + 43 = 102 after this
        // step.
        result = result * 59 + hashOf(getId());
        result = result * 59 + hashOf(getName());
        result = result * 59 + hashOf(getUrl());
        result = result * 59 + hashOf(getPhotoUrl());
        result = result * 59 + hashOf(getCreatedAt());
        result = result * 59 + hashOf(getUpdatedAt());
        return result;
    }

    private static int hashOf(Object value) {
        return value == null ? 43 : value.hashCode();
    }

    @Override
    public String toString() {
        // Timestamps print through the Date getters rather than as raw seconds.
        return "Ad(id=" + getId() + ", name=" + getName() + ", url=" + getUrl() + ", photoUrl=" + getPhotoUrl()
                + ", createdAt=" + getCreatedAt() + ", updatedAt=" + getUpdatedAt() + ")";
    }
}
