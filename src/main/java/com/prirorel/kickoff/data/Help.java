/*
 * Help entry stored in Realm and serializable, holding a question, answer, optional photo URL,
 * sort order and two timestamps kept as epoch seconds. It is built either empty, which Realm
 * requires, or from an id plus an ApiMap of API fields. Lombok generates the remaining accessors,
 * but the hand-written timestamp getters take their place and return Date objects instead of raw
 * seconds.
 */
package com.prirorel.kickoff.data;

import com.prirorel.kickoff.common.utilities.ApiMap;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;

@Data
@EqualsAndHashCode
public class Help extends RealmObject implements Serializable {

    @PrimaryKey
    @SerializedName("id")
    private String id;
    @Setter
    private String question;
    @Setter
    private String answer;
    @Setter
    private String photoUrl;
    @Setter
    private int sortOrder;
    // Seconds since the epoch
    @Setter
    private long createdAt;
    // Seconds since the epoch
    @Setter
    private long updatedAt;

    public Help() {} // Necessary empty constructor for Realm to work

    /**
     * Text fields fall back to an empty string and sortOrder to 10000 when missing. The timestamps
     * have no default, so the map must hold both as numbers.
     */
    public Help(String id, ApiMap<String,Object> map) {
        this.id = id;
        this.question = (String) map.getOrDefault("question", "");
        this.answer = (String) map.getOrDefault("answer", "");
        this.photoUrl = (String) map.getOrDefault("photoUrl", "");
        // Numbers arrive as Double, so the value is unboxed to double and then truncated, e.g. 3.0
        // becomes 3.
        this.sortOrder = (int) (double) map.getOrDefault("sortOrder", 10000.0);
        this.createdAt = (long) (double) map.get("createdAt");
        this.updatedAt = (long) (double) map.get("updatedAt");
    }

    public Date getCreatedAt() {
        // Seconds are scaled to milliseconds for Date, e.g. 1500 becomes 1500000 ms.
        return new Date(createdAt * 1000L);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000L);
    }
}
