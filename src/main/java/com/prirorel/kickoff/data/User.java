/*
 * An immutable snapshot of the stored credentials: current reads them from the default shared
 * preferences, save writes a registration reply, and loggedIn tests for a token. A User made
 * before save keeps the old values.
 */
package com.prirorel.kickoff.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prirorel.kickoff.networking.AuthResponse;

import lombok.Getter;

/**
 * The API user of this device: the token and username of the registration reply, kept in the
 * shared preferences.
 */
@Getter
public class User {
    private static final String TOKEN = "USER_TOKEN";
    private static final String USERNAME = "USER_USERNAME";

    private final String token;
    private final String username;

    private User(String token, String username) {
        this.token = token;
        this.username = username;
    }

    public static User current(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys read as empty strings, so token is never null and loggedIn needs no null
        // check.
        return new User(prefs.getString(TOKEN, ""), prefs.getString(USERNAME, ""));
    }

    public static void save(Context context, AuthResponse response) {
        // apply writes to disk asynchronously, but a current call right after sees the new values
        // from the in-memory preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(TOKEN, response.getToken())
                .putString(USERNAME, response.getUsername())
                .apply();
    }

    public boolean loggedIn() {
        return !token.isEmpty();
    }
}
