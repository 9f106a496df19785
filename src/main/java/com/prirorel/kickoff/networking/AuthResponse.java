/*
 * Holds a token and username read from JSON, plus an etag, empty by default, kept to satisfy
 * ETaggable.
 */
package com.prirorel.kickoff.networking;

import com.prirorel.kickoff.common.interfaces.ETaggable;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class AuthResponse implements ETaggable {

    @SerializedName("token")
    private String token;

    @SerializedName("username")
    private String username;

    private String etag = "";

}
