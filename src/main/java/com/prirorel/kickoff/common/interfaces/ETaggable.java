package com.prirorel.kickoff.common.interfaces;

/**
 * A parsed reply that carries the ETag header it came with.
 */
public interface ETaggable {
    String getEtag();

    void setEtag(String etag);
}
