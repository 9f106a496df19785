/*
 * Runs once per process start: it initializes Realm, builds an Installation describing this device
 * (a persistent random id, time zone, app version, package, model and SDK level) and upserts it,
 * then branches on whether a token is stored. With a token it asks the server for this device's
 * email and refreshes all data through Api. Without one it registers the Installation over Volley,
 * saves the returned token and username as the User, and only then refreshes. The User lives in
 * shared preferences, so after one successful registration later starts take the first branch.
 */
package com.prirorel.kickoff;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prirorel.kickoff.common.utilities.Constant;
import com.prirorel.kickoff.common.utilities.EmailCallback;
import com.prirorel.kickoff.data.Installation;
import com.prirorel.kickoff.data.User;
import com.prirorel.kickoff.networking.Api;
import com.prirorel.kickoff.networking.AuthResponse;
import com.prirorel.kickoff.networking.GsonRequest;
import com.prirorel.kickoff.networking.VolleyHelper;

import io.realm.Realm;

import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Readies what every screen takes for granted: the store, this device's Installation row and
 * its API user. Then it mirrors all classes from the API.
 */
public class KickoffApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm.init must run before any getDefaultInstance call, both here and in model helpers
        // such as Sponsor.getTier.
        Realm.init(this);

        final Installation installation = new Installation();
        installation.setUuid(deviceUuid());
        installation.setTimeZone(TimeZone.getDefault().getID());
        installation.setVersion(appVersion());
        installation.setAppID(getPackageName());
        installation.setDeviceName(Build.MODEL);
        installation.setDeviceVersion(Build.VERSION.SDK_INT);
        // try-with-resources closes this Realm instance once the transaction is done.
        // copyToRealmOrUpdate needs a primary key on Installation and overwrites a stored row that
        // has the same key.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(installation);
                }
            });
        }

        User user = User.current(this);
        // loggedIn is true only when a non-empty token is stored, which happens after register
        // succeeds.
        if (user.loggedIn()) {
            // The store starts empty, so the email the server keeps for this device is read back.
            installation.getEmail(this, user.getToken(), new EmailCallback() {
                @Override
                public void emailCallback(String email) {
                }
            });
            Api.refreshAll(this);
        } else {
            // A failed registration saves no token, so the next start takes this branch again.
            register(installation);
        }
    }

    /**
     * Posts the Installation to users/installation; the reply's token and username become the
     * current User, and then the data is fetched.
     */
    private void register(Installation installation) {
        // These headers are handed to GsonRequest together with the Installation as the request
        // object.
        java.util.Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/x.p3.v1+json");
        headers.put("Content-Type", "application/json");

        // Registration goes to the users base URL, not apiUrl; the kickoff.api.url property
        // overrides both.
        GsonRequest<AuthResponse> request = new GsonRequest<>(Request.Method.POST, Constant.usersApiUrl() + "users/installation", AuthResponse.class, installation, new Response.Listener<AuthResponse>() {
            @Override
            public void onResponse(AuthResponse response) {
                // The token is saved before refreshAll, so a User.current read after this point
                // sees it.
                User.save(KickoffApplication.this, response);
                Api.refreshAll(KickoffApplication.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("INSTALLATION", "Registration failed: " + error.getMessage());
            }
        }, headers);
        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    /**
     * A random id made on the first start and kept from then on.
     */
    private String deviceUuid() {
        // The same key is read on every start; if app data is cleared, a new id is made and the
        // server sees a new device.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String uuid = prefs.getString("DEVICE_UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes asynchronously, but the in-memory preferences hold the value at once.
            prefs.edit().putString("DEVICE_UUID", uuid).apply();
        }
        return uuid;
    }

    private String appVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A fixed fallback string is sent when the package info cannot be found.
            return "NOT SET";
        }
    }
}
