package com.prirorel.kickoff.networking;

import com.google.gson.annotations.SerializedName;
import com.prirorel.kickoff.common.utilities.ApiMap;

import lombok.Getter;

/**
 * One object of a reply: its id, its type (the endpoint name) and its attributes.
 */
@Getter
public class ApiObject {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("attributes")
    private ApiMap<String, Object> attributes;

}
