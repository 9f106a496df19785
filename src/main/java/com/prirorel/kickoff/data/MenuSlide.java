package com.prirorel.kickoff.data;

import com.google.gson.annotations.SerializedName;
import com.prirorel.kickoff.common.utilities.ApiMap;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;

/**
 * A slide of the menu's carousel. Its url is either an in-app link such as "c1whistler://inbox"
 * or an ordinary web address.
 */
@Data
public class MenuSlide extends RealmObject implements Serializable {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String title;
    private String url;
    private int sortOrder;

    public MenuSlide() {
    }

    public MenuSlide(String slideId, ApiMap<String, Object> data) {
        setId(slideId);
        setTitle((String) data.getOrDefault("title", ""));
        setUrl((String) data.getOrDefault("url", ""));
        setSortOrder((int) (double) data.getOrDefault("sortOrder", 10000.0));
    }
}
