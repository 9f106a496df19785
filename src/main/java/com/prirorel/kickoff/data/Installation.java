/*
 * Realm-persisted record of one device installation, keyed by its device token, that also syncs
 * the contact email with the users API. setEmail sends the email and device token to the
 * "users/email" endpoint as a POST, and getEmail fetches it with a GET. Both send the same Accept,
 * Content-Type and bearer-token headers and queue the request on VolleyHelper's shared queue.
 * Results arrive later in Volley listeners: on success the caller's callback runs and saveEmail
 * then writes the email into this object inside a transaction on the default Realm. On failure a
 * Toast is shown and no callback runs.
 */
package com.prirorel.kickoff.data;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prirorel.kickoff.common.interfaces.Callback;
import com.prirorel.kickoff.common.interfaces.UserApiObject;
import com.prirorel.kickoff.common.utilities.Constant;
import com.prirorel.kickoff.common.utilities.EmailCallback;
import com.prirorel.kickoff.networking.AuthResponse;
import com.prirorel.kickoff.networking.EmailResponse;
import com.prirorel.kickoff.networking.GsonRequest;
import com.prirorel.kickoff.networking.VolleyHelper;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.HashMap;

import lombok.Data;

@Data
public class Installation extends RealmObject implements UserApiObject {

    @PrimaryKey
    @SerializedName("deviceToken")
    private String Uuid;

    @SerializedName("device")
    private String deviceType;

    @SerializedName("timeZone")
    private String timeZone;

    @SerializedName("appVersion")
    private String version;

    @SerializedName("appId")
    private String appID;

    @SerializedName("channels")
    private String channels;

    @SerializedName("contactEmail")
    private String contactEmail;

    @SerializedName("contactAlias")
    private String contactAlias;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("deviceVersion")
    private int deviceVersion;

    /**
     * Fields start as placeholders, with an empty string for channels and the contact fields and
     * "android" as the device type, until real values are set.
     */
    public Installation() {
        Uuid = "NOT SET";
        deviceType = "android";
        timeZone = "NOT SET";
        version = "NOT SET";
        appID = "NOT SET";
        channels = "";
        contactEmail = "";
        contactAlias = "";
        deviceName = "NOT SET";
        deviceVersion = 0;
    }

    /**
     * The setter runs inside executeTransaction because Realm only lets managed objects change
     * within a write transaction. The instance is closed afterwards to balance getDefaultInstance.
     */
    public void saveEmail(String email) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Installation.this.setContactEmail(email);
            }
        });
        realm.close();
    }

    /**
     * Asynchronous: it returns right after queueing. Callback and local save happen only when the
     * server answers with success.
     */
    public void setEmail(final Context context, final String email, String token, final Callback callback) {
        java.util.Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/x.p3.v1+json");
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + token);

        java.util.Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // The server ties the email to this installation by its device token, so the token must be
        // set before calling.
        params.put("deviceToken", getUuid());
        Log.d("INSTALLATION", "Setting Email for device " + getUuid());
        GsonRequest<AuthResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, Constant.usersApiUrl() + "users/email", AuthResponse.class, params, new Response.Listener<AuthResponse>() {
            @Override
            public void onResponse(AuthResponse response) {
                // The callback runs before the local save, so code in it still sees the old
                // contactEmail on this object.
                callback.callback();
                Log.d("INSTALLATION", "SEt Email: " + email);
                saveEmail(email);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error, whatever its cause, is reported to the user as an email already in
                // use.
                Toast.makeText(context, "Email address already used. Try another.", Toast.LENGTH_SHORT).show();
            }
        }, headers);
        VolleyHelper.getInstance(context).addToRequestQueue(gsonRequest);
    }

    /**
     * Asynchronous: the device token is the only parameter, and the result is delivered through
     * the callback rather than returned.
     */
    public void getEmail(final Context context, String token, final EmailCallback callback) {
        java.util.Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/x.p3.v1+json");
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + token);
        Log.d("INSTALLATION", "Getting Email for device " + getUuid());
        java.util.Map<String, String> map = new HashMap<>();
        map.put("deviceToken", getUuid());
        GsonRequest<EmailResponse> gsonRequest = new GsonRequest<EmailResponse>(Request.Method.GET, Constant.usersApiUrl() + "users/email", EmailResponse.class, map, new Response.Listener<EmailResponse>() {
            @Override
            public void onResponse(EmailResponse response) {
                callback.emailCallback(response.getEmail());
                Log.d("INSTALLATION", "Got Email: " + response.getEmail());
                // The email from the server overwrites the locally stored contact email.
                saveEmail(response.getEmail());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is only logged and toasted. The callback is not called, so callers get
                // no failure signal.
                Log.e("USER", "Email Delete Error: " + error.getMessage());
                Toast.makeText(context, "Log Out Failed, Try again later.", Toast.LENGTH_SHORT).show();
            }
        }, headers);
        VolleyHelper.getInstance(context).addToRequestQueue(gsonRequest);
    }
}
