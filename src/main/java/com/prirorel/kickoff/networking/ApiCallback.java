/*
 * Receives the server id of an object stored by Api.save.
 */
package com.prirorel.kickoff.networking;

public interface ApiCallback {
    void complete(String id);
}
