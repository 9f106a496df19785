package com.prirorel.kickoff.common.utilities;

/**
 * Receives the email address the server holds for this device.
 */
public interface EmailCallback {
    void emailCallback(String email);
}
