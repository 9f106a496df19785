/*
 * Gson target for list replies: "data" holds the main objects, "included" the related ones, and
 * etag is set from the response header after parsing.
 */
package com.prirorel.kickoff.networking;

import com.prirorel.kickoff.common.interfaces.ETaggable;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class ApiObjects implements ETaggable {

    @SerializedName("data")
    private List<ApiObject> objects;

    @SerializedName("included")
    private List<ApiObject> included;

    @Setter
    private String etag = "";

}
