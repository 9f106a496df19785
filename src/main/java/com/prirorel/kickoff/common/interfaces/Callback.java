package com.prirorel.kickoff.common.interfaces;

/**
 * Told once an asynchronous request has succeeded.
 */
public interface Callback {
    void callback();
}
