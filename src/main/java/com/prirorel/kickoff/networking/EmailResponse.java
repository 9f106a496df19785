package com.prirorel.kickoff.networking;

import com.prirorel.kickoff.common.interfaces.ETaggable;

import lombok.Data;

/**
 * Never tracks an ETag: the getter always returns an empty string.
 */
@Data
public class EmailResponse implements ETaggable {

    private String email = "";

    @Override
    public String getEtag() {
        return "";
    }

    @Override
    public void setEtag(String etag) {
        // no ETag is kept for this response
    }
}
