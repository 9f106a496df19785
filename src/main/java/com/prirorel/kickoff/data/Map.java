/*
 * Map entry stored in Realm and serializable, with a name, photo URL and sort order. It is built
 * either empty, which Realm requires, or from an id plus an ApiMap of API fields.
 */
package com.prirorel.kickoff.data;

import com.prirorel.kickoff.common.utilities.ApiMap;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;

@Data
@EqualsAndHashCode
public class Map extends RealmObject implements Serializable {

    @PrimaryKey
    @SerializedName("id")
    private String id;
    @Setter
    private String name;
    @Setter
    private String photoUrl;
    @Setter
    private int sortOrder;

    public Map() {} // Necessary empty constructor for Realm to work

    /**
     * Missing name or photo URL become empty strings. A missing sortOrder becomes 10000.
     */
    public Map(String id, ApiMap<String,Object> map) {
        this.id = id;
        this.name = (String) map.getOrDefault("name", "");
        this.photoUrl = (String) map.getOrDefault("photoUrl", "");
        // The number arrives as Double and is truncated to int, e.g. 2.0 becomes 2.
        this.sortOrder = (int) (double) map.getOrDefault("sortOrder", 10000.0);
    }

}
