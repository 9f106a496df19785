/*
 * Checks device registration, reading the contact email back after a restart, and logging in and
 * out by email against the test server from ServerTest, driving the app through Robolectric.
 * Results are read from Realm, default shared preferences, toasts and the server itself. The call
 * helper sends raw HTTP requests as another client would, with an optional bearer token, and fails
 * the test unless the reply is 200. serverEmail and the setup steps of the email tests build on
 * it. Server-side effects arrive asynchronously, so the tests poll with waitFor rather than
 * asserting at once.
 */
package com.prirorel.kickoff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirorel.kickoff.data.Installation;
import com.prirorel.kickoff.data.User;
import com.prirorel.kickoff.view.main.MainActivity;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTest {
    /**
     * The Robolectric application of the running test; User.current and the preferences are read
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // The start stores this device's one Installation row and the token the server gave the device.
    @Test
    public void startRegistersTheDevice() throws Exception {
        // Registration runs asynchronously during start-up, so the test polls until the current
        // user is logged in before reading the stored row.
        waitFor(() -> User.current(app).loggedIn());
        assertEquals(1, Realm.getDefaultInstance().where(Installation.class).findAll().size());
        Installation installation = Realm.getDefaultInstance().where(Installation.class).findFirst();
        // The UUID the app keeps under DEVICE_UUID in default shared preferences must be the one
        // stored in the Installation row and sent as the deviceToken.
        String uuid = PreferenceManager.getDefaultSharedPreferences(app).getString("DEVICE_UUID", null);
        assertEquals(uuid, installation.getUuid());
        assertEquals(TimeZone.getDefault().getID(), installation.getTimeZone());
        assertEquals("1.0", installation.getVersion());
        assertEquals("com.prirorel.kickoff", installation.getAppID());
        assertEquals(Build.MODEL, installation.getDeviceName());
        assertEquals(35, installation.getDeviceVersion());
        // The server gives a known device its user and token again.
        JsonObject auth = call("POST", "users/installation", "{\"deviceToken\":\"" + uuid + "\"}", null);
        // Posting the same deviceToken returns what the server already holds, so it must equal
        // what the app stored.
        assertEquals(auth.get("token").getAsString(), User.current(app).getToken());
        assertEquals(auth.get("username").getAsString(), User.current(app).getUsername());
    }

    // Rules: a later start keeps the device's UUID and, logged in, takes the email the server holds (getEmail).
    @Test
    public void restartReadsBackTheEmail() throws Exception {
        openMain();
        // The UUID from the first start is kept so the restart can be checked against it.
        String uuid = Realm.getDefaultInstance().where(Installation.class).findFirst().getUuid();
        // The email is set only on the server, with the app's own token, so the app can learn it
        // only by asking the server again on start-up.
        call("POST", "users/email", "{\"email\":\"back@example.com\"}", User.current(app).getToken());
        // Calling onCreate again reruns the application's start-up on the same store and
        // preferences.
        app.onCreate();
        Installation installation = Realm.getDefaultInstance().where(Installation.class).findFirst();
        assertEquals(uuid, installation.getUuid());
        // The email arrives asynchronously, so the test polls the row until it shows the server's
        // value.
        waitFor(() -> "back@example.com".equals(installation.getContactEmail()));
        openMain();
    }

    // A new user logs in by email from the menu's login button, then logs out.
    @Test
    public void logInAndOutByEmail() throws Exception {
        View screen = openLogin();
        Button button = screen.findViewById(R.id.login_button);
        ((EditText) screen.findViewById(R.id.edit_email)).setText("guest@example.com");
        // The request is asynchronous; the success toast is the signal that it has finished.
        button.performClick();
        waitFor(() -> "Successfully Logged In!".equals(ShadowToast.getTextOfLatestToast()));
        TextView text = screen.findViewById(R.id.login_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Logged in as guest@example.com", text.getText().toString());
        assertEquals("Log Out", button.getText().toString());
        // The address is checked on the server too, not only in the view.
        assertEquals("guest@example.com", serverEmail());

        // The same button now logs out, as its label showed.
        button.performClick();
        waitFor(() -> "Successfully Logged Out".equals(ShadowToast.getTextOfLatestToast()));
        // After logging out, the server reports an empty email for the current user.
        assertEquals("", serverEmail());
        assertEquals("Log In", button.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_email).getVisibility());
    }

    // Rules: an invalid address is refused before any request; one held by another device is refused by the server.
    @Test
    public void logInRefusesInvalidAndTakenEmails() throws Exception {
        // A second device registers with its own token and claims the address first, so the app's
        // later attempt collides with it.
        String other = call("POST", "users/installation", "{\"deviceToken\":\"other-device\"}", null).get("token").getAsString();
        call("POST", "users/email", "{\"email\":\"taken@example.com\"}", other);
        View screen = openLogin();
        Button button = screen.findViewById(R.id.login_button);
        EditText edit = screen.findViewById(R.id.edit_email);

        // The address has no top-level domain, so the app rejects it itself; no request is awaited
        // and the toast is read at once.
        edit.setText("guest@example");
        button.performClick();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());

        edit.setText("taken@example.com");
        button.performClick();
        // The server refuses the address, so the test polls for the toast.
        waitFor(() -> "Email address already used. Try another.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Log In", button.getText().toString());
        // A refused address leaves both the server and the local Installation row without an
        // email.
        assertEquals("", serverEmail());
        assertEquals("", Realm.getDefaultInstance().where(Installation.class).findFirst().getContactEmail());
    }

    /**
     * Opens the main screen and taps its login button, then idles the main looper so the fragment
     * transaction has committed before the view in flContent is read.
     */
    private static View openLogin() throws InterruptedException {
        MainActivity main = openMain();
        main.findViewById(R.id.login_button).performClick();
        shadowOf(main.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    /**
     * Reads the email the server holds for the current user's token.
     */
    private String serverEmail() throws IOException {
        return call("GET", "users/email", null, User.current(app).getToken()).get("email").getAsString();
    }

    /** A request to the API stand-in, as another client would send it. */
    private static JsonObject call(String method, String path, String body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // Without a token the request carries no Authorization header, as in the device
        // registration calls.
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            // setDoOutput must come before getOutputStream; GET calls pass a null body and send
            // nothing.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the calling test here, before the body is parsed.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The whole reply is read and parsed as one JSON object; a reply that is not an object
            // throws.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
