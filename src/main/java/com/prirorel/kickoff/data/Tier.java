/*
 * A Realm model for a sponsorship level; its sponsors are found by matching their tierId against
 * this id, and a missing sortOrder defaults to 10000.
 */
package com.prirorel.kickoff.data;

import com.google.gson.annotations.SerializedName;
import com.prirorel.kickoff.common.utilities.ApiMap;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;

/**
 * A sponsorship level, such as "Diamond". Tiers arrive as the "included" objects of sponsors.
 */
@Data
public class Tier extends RealmObject implements Serializable {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String name;
    private int sortOrder;

    public Tier() {
    }

    public Tier(String tierId, ApiMap<String, Object> data) {
        setId(tierId);
        setName((String) data.getOrDefault("name", ""));
        setSortOrder((int) (double) data.getOrDefault("sortOrder", 10000.0));
    }

    public RealmResults<Sponsor> getSponsors() {
        // Sponsors with this tierId, ascending by sortOrder, queried from the default instance on
        // each call; the result is empty, not null, when none match.
        return Realm.getDefaultInstance().where(Sponsor.class).equalTo("tierId", id).findAllSorted("sortOrder");
    }
}
