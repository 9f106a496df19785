package com.prirorel.kickoff.networking;

import com.google.gson.annotations.SerializedName;
import com.prirorel.kickoff.common.interfaces.ETaggable;

import lombok.Getter;
import lombok.Setter;

/**
 * Reply to a save: "data" holds the one object the server stored.
 */
@Getter
public class ApiUserObjects implements ETaggable {

    @SerializedName("data")
    private ApiObject object;

    @Setter
    private String etag = "";

}
