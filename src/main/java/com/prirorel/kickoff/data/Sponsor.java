/*
 * A Realm model for one sponsor, built from an API object's attributes; tierId links it to a Tier,
 * which getTier looks up.
 */
package com.prirorel.kickoff.data;

import com.google.gson.annotations.SerializedName;
import com.prirorel.kickoff.common.utilities.ApiMap;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;

@Data
public class Sponsor extends RealmObject implements Serializable {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String name;
    private String photoUrl;
    private String url;
    private String tierId;
    private int sortOrder;

    public Sponsor() {
    }

    public Sponsor(String sponsorId, ApiMap<String, Object> data) {
        setId(sponsorId);
        setName((String) data.getOrDefault("name", ""));
        setPhotoUrl((String) data.getOrDefault("photoUrl", ""));
        setUrl((String) data.getOrDefault("url", ""));
        setTierId((String) data.getOrDefault("tierId", ""));
        // The Double from Gson is cast to double and then to int, dropping any fraction; a missing
        // sortOrder yields 10000, which puts the sponsor after those with values in the ascending
        // sort Tier.getSponsors uses.
        setSortOrder((int) (double) data.getOrDefault("sortOrder", 10000.0));
    }

    /**
     * Returns null when no stored tier has this sponsor's tierId.
     */
    public Tier getTier() {
        // Queries the default Realm on each call rather than following a stored link, so the tier
        // must have been saved separately; id is the primary key, so at most one row matches.
        return Realm.getDefaultInstance().where(Tier.class).equalTo("id", tierId).findFirst();
    }
}
