/*
 * Robolectric tests for the app's Api layer, which mirrors the server's JSON endpoints into the
 * Realm store. They cover the start-up refresh, ETag reuse, pruning and defaults when a reply
 * changes, included tiers, single-object fetch, save, the refreshes that MainActivity and the
 * inbox trigger, and GsonRequest's parsing. Tests edit the server's shared JSON in place, so
 * keepSample deep-copies it before each test and restoreSample puts it back afterwards. fetch
 * hooks into Volley's queue so a test can wait until the request to a given URL has finished
 * before it asserts on the store.
 */
package com.prirorel.kickoff.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirorel.kickoff.R;
import com.prirorel.kickoff.ServerTest;
import com.prirorel.kickoff.common.utilities.Constant;
import com.prirorel.kickoff.data.Ad;
import com.prirorel.kickoff.data.Event;
import com.prirorel.kickoff.data.EventCategory;
import com.prirorel.kickoff.data.Help;
import com.prirorel.kickoff.data.Map;
import com.prirorel.kickoff.data.MenuSlide;
import com.prirorel.kickoff.data.Message;
import com.prirorel.kickoff.data.Sponsor;
import com.prirorel.kickoff.data.Tier;
import com.prirorel.kickoff.data.User;
import com.prirorel.kickoff.data.UserEvent;
import com.prirorel.kickoff.data.Vendor;
import com.prirorel.kickoff.view.main.MainActivity;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;
import io.realm.RealmObject;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ApiTest extends ServerTest {
    /**
     * Context passed to every Api call and to VolleyHelper.getInstance, so fetch reaches the same
     * request queue the Api calls use.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private JsonObject sample;

    @Before
    public void keepSample() {
        // A deep copy is needed because tests change the arrays inside server.data() in place
        // (remove, add); a plain reference would change along with them and could not restore
        // anything.
        sample = server.data().deepCopy();
    }

    @After
    public void restoreSample() {
        // The object from data() is refilled in place rather than replaced, because it is the one
        // the server answers from and no setter is used here.
        JsonObject data = server.data();
        // Takes the same lock as the other edits in this class, so the server thread never reads a
        // half-restored object.
        synchronized (data) {
            // Clearing every key also drops arrays a test created, such as a new endpoint array
            // added by a save.
            data.keySet().clear();
            sample.entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
        }
    }

    // The start-up's refreshAll mirrors every class of the API into the store and keeps each ETag.
    @Test
    public void startUpMirrorsEveryClass() throws Exception {
        // openMain's start-up refresh has filled the store before anything is counted.
        openMain();
        // classes[i] and endpoints[i] are parallel: reordering one array without the other pairs a
        // class with the wrong endpoint.
        Class<?>[] classes = {Ad.class, MenuSlide.class, Message.class, Help.class, Tier.class, Sponsor.class,
                Event.class, Map.class, Vendor.class, EventCategory.class};
        String[] endpoints = {"ad", "menu_slide", "message", "help", "tier", "sponsor", "event", "map", "vendor", "event_category"};
        for (int i = 0; i < classes.length; i++) {
            int rows = Realm.getDefaultInstance().where(classes[i].asSubclass(RealmObject.class)).findAll().size();
            // sample still equals the server data here, so each class must have exactly as many
            // stored rows as its endpoint's array.
            assertEquals(endpoints[i], sample.getAsJsonArray(endpoints[i]).size(), rows);
            // A plain GET without If-None-Match gets the full reply, so its ETag header is the
            // current one to compare with.
            HttpURLConnection list = (HttpURLConnection) new URL(server.baseUrl() + "classes/" + endpoints[i]).openConnection();
            // The stored ETag is keyed by the lower-cased simple class name, not the endpoint,
            // e.g. EventCategory gives "eventcategory" rather than "event_category".
            assertEquals(list.getHeaderField("ETag"), etag(classes[i].getSimpleName().toLowerCase()));
        }
    }

    // Rules: a refresh sends the kept ETag (304 keeps the store as it is); a changed reply deletes
    // missing rows, skips a bad row and stores a help entry without sortOrder with 10000; the tiers
    // included with sponsors are stored; local messages stay.
    @Test
    public void refreshRules() throws Exception {
        openMain();
        String first = etag("help");
        // The row is deleted only from the store; the server is unchanged, so the next refresh's
        // reply matches the kept ETag.
        delete(Help.class, "hlp000000003");
        fetch("classes/help", () -> Api.all(app, Help.class, ""));
        // An unchanged ETag plus the still-missing row (next line) show that the 304 left the
        // store untouched instead of re-adding the row.
        assertEquals(first, etag("help"));
        assertNull(help("hlp000000003"));
        assertNotNull(help("hlp000000001"));

        // Server-side edits are made under the data lock so a request answered at the same time
        // sees all of them or none.
        synchronized (server.data()) {
            var rows = server.data().getAsJsonArray("help");
            // Index 1 is the row hlp000000002, as the assertion after the next refresh expects.
            rows.remove(1);
            // JsonParser accepts these single-quoted strings leniently. This row has no sortOrder,
            // so it must be stored with 10000.
            rows.add(JsonParser.parseString("{'id':'hlpnoorder01','question':'Q','answer':'A','createdAt':1,'updatedAt':2}"));
            // This row lacks createdAt and must be skipped as bad, without failing the rest of the
            // reply.
            rows.add(JsonParser.parseString("{'id':'hlpnodate001','question':'Q','answer':'A','sortOrder':4,'updatedAt':2}"));
        }
        // The changed rows give a new ETag and a full reply, so hlp000000003 comes back and
        // hlp000000002, now missing on the server, is deleted.
        fetch("classes/help", () -> Api.all(app, Help.class, ""));
        assertNull(help("hlp000000002"));
        assertNull(help("hlpnodate001"));
        assertNotNull(help("hlp000000001"));
        assertNotNull(help("hlp000000003"));
        assertEquals(10000, help("hlpnoorder01").getSortOrder());

        // Tiers are emptied so any tier found afterwards must come from the reply's included list.
        // The sponsor ETag is dropped so that reply is a full one, not a 304.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.where(Tier.class).findAll().deleteAllFromRealm();
            realm.where(ApiEtag.class).equalTo("id", "sponsor").findAll().deleteAllFromRealm();
        });
        fetch("classes/sponsor", () -> Api.all(app, Sponsor.class, ""));
        assertEquals(4, Realm.getDefaultInstance().where(Tier.class).findAll().size());
        assertEquals("Diamond", Realm.getDefaultInstance().where(Sponsor.class).equalTo("id", "spn000000001").findFirst().getTier().getName());

        // A message of kind "local" exists only in the store. The refresh must keep it even though
        // it is missing from the server's reply.
        Message local = new Message();
        local.setId("msglocal0001");
        local.setKind("local");
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(local));
        // Adding a server row changes the reply, so the refresh below is a full one that prunes
        // missing rows rather than a 304.
        addMessage("msgrefresh01");
        fetch("classes/message", () -> Api.all(app, Message.class, ""));
        assertNotNull(Realm.getDefaultInstance().where(Message.class).equalTo("id", "msgrefresh01").findFirst());
        assertNotNull(Realm.getDefaultInstance().where(Message.class).equalTo("id", "msglocal0001").findFirst());
    }

    // Rule: included objects of a type other than tier are skipped; the reply's rows and tier are stored.
    @Test
    public void includedOfOtherTypes() throws Exception {
        openMain();
        // The single quotes are replaced to make standard JSON, because these bytes are served as
        // they are.
        byte[] reply = ("{'data':[{'id':'spn000000010','type':'sponsor','attributes':{'tierId':'tier00000009'}}],"
                + "'included':[{'id':'pht000000001','type':'photo','attributes':{}},"
                + "{'id':'tier00000009','type':'tier','attributes':{'name':'Bronze'}}]}").replace('\'', '"').getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port. This server answers every path with the same
        // 200 reply, whatever ETag the app sends.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        other.start();
        // Points the app's API base at the one-off server. The finally block restores the shared
        // server's URL even if the fetch fails, so later tests reach it.
        System.setProperty(Constant.API_URL_PROPERTY, "http://127.0.0.1:" + other.getAddress().getPort() + "/api/");
        try {
            fetch("classes/sponsor", () -> Api.all(app, Sponsor.class, ""));
        } finally {
            other.stop(0);
            System.setProperty(Constant.API_URL_PROPERTY, server.baseUrl());
        }
        assertEquals("Bronze", Realm.getDefaultInstance().where(Sponsor.class).equalTo("id", "spn000000010").findFirst().getTier().getName());
    }

    // Api.single fetches one object by its id (without touching the class's other rows); save
    // posts a UserEvent, stores it and hands the server's new id to the callback.
    @Test
    public void singleAndSave() throws Exception {
        openMain();
        // Only the stored copy is deleted, so only the single fetch can bring it back.
        delete(Event.class, "evt000000001");
        fetch("event/evt000000001", () -> Api.single(app, Event.class, "/evt000000001"));
        assertNotNull(Realm.getDefaultInstance().where(Event.class).equalTo("id", "evt000000001").findFirst());
        // The class still has 6 events, so fetching one object did not prune the other rows.
        assertEquals(6, Realm.getDefaultInstance().where(Event.class).findAll().size());

        UserEvent mark = new UserEvent();
        mark.setEventId("evt000000002");
        AtomicReference<String> id = new AtomicReference<>();
        // The callback receives the new id from the server; waitFor polls until it has arrived.
        Api.save(app, UserEvent.class, mark, id::set);
        waitFor(() -> id.get() != null);
        assertEquals("evt000000002", Realm.getDefaultInstance().where(UserEvent.class).equalTo("id", id.get()).findFirst().getEventId());
        // Index 1 is the row the save just appended after the sample's existing user_event row.
        JsonObject row = server.data().getAsJsonArray("user_event").get(1).getAsJsonObject();
        assertEquals(id.get(), row.get("id").getAsString());
        // The stored owner must be the logged-in user's username, so the save has to reach the
        // server as that user.
        assertEquals(User.current(app).getUsername(), row.get("owner").getAsString());
    }

    // Back from the background (stopped without window focus), MainActivity refreshes for the logged-in user.
    @Test
    public void mainRefreshesOnReturnFromBackground() throws Exception {
        openMain();
        // A second MainActivity, taken through its own lifecycle next to the one openMain opened.
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Losing window focus before pause and stop is what marks this as going to the background.
        controller.windowFocusChanged(false).pause().stop();
        // The message is added while the activity is stopped, so only the refresh on return can
        // store it.
        addMessage("msgbackgrnd1");
        controller.start();
        waitFor(() -> Realm.getDefaultInstance().where(Message.class).equalTo("id", "msgbackgrnd1").findFirst() != null);
    }

    // Opening Breaking News refreshes the messages: the new one heads the list.
    @Test
    public void inboxRefreshesMessagesWhenOpened() throws Exception {
        MainActivity main = openMain();
        addMessage("msginbox0001");
        // Menu item 0 is the Breaking News entry. Idling the main looper lets the fragment
        // transaction commit, so its view exists.
        shadowOf((ListView) main.findViewById(R.id.menu_listview)).performItemClick(0);
        shadowOf(main.getMainLooper()).idle();
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView().findViewById(R.id.listView);
        // The list grows to 5 items only once the refresh has delivered the added message.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("msginbox0001", ((Message) list.getAdapter().getItem(0)).getId());
    }

    // Rules: GsonRequest turns 304, empty, muted and unparsable replies into null results, and an error into the server's body.
    @Test
    public void gsonRequestParsing() {
        GsonRequest<ApiObjects> request = new GsonRequest<>("http://127.0.0.1/", ApiObjects.class, r -> { }, e -> { });
        // Each case below must come back as a success with a null result, not as an error.
        assertNullResult(request.parseNetworkResponse(new NetworkResponse(304, null, true, 0, List.of())));
        assertNullResult(request.parseNetworkResponse(new NetworkResponse(new byte[0])));
        assertNullResult(request.parseNetworkResponse(new NetworkResponse("<html>oops</html>".getBytes())));

        // The final true is the muted flag. Its valid reply still gives a null result.
        GsonRequest<ApiObjects> muted = new GsonRequest<>(Request.Method.POST, "http://127.0.0.1/", ApiObjects.class, "{}", r -> { }, e -> { }, true);
        assertNullResult(muted.parseNetworkResponse(new NetworkResponse("{\"data\":[]}".getBytes())));
        // A 500 on the muted request gives no Response at all, unlike the null-result successes
        // above.
        assertNull(muted.parseNetworkResponse(new NetworkResponse(500, new byte[0], false, 0, List.of())));

        String body = "{\"message\":\"Email address already used.\"}";
        NetworkResponse conflict = new NetworkResponse(409, body.getBytes(StandardCharsets.UTF_8), false, 0, List.of());
        // The error's message is the server's raw body, so callers can read its JSON "message"
        // field.
        assertEquals(body, request.parseNetworkError(new VolleyError(conflict)).getMessage());
    }

    private static void assertNullResult(Response<ApiObjects> reply) {
        assertTrue(reply.isSuccess());
        assertNull(reply.result);
    }

    private static String etag(String id) {
        // ETags are stored by class name in lower case; null means none is kept, and the next
        // request then gets a full reply.
        ApiEtag etag = Realm.getDefaultInstance().where(ApiEtag.class).equalTo("id", id).findFirst();
        return etag == null ? null : etag.getValue();
    }

    private static Help help(String id) {
        return Realm.getDefaultInstance().where(Help.class).equalTo("id", id).findFirst();
    }

    /**
     * Deletes from the local store only; the server's data is untouched.
     */
    private static void delete(Class<? extends RealmObject> clazz, String id) {
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(clazz).equalTo("id", id).findAll().deleteAllFromRealm());
    }

    private static void addMessage(String id) {
        synchronized (server.data()) {
            // Adds a push message with fixed sendAt, createdAt and updatedAt values; a later
            // refresh sees it as a change to the reply.
            server.data().getAsJsonArray("message").add(JsonParser.parseString(
                    "{'id':'" + id + "','kind':'push','message':'New','sendAt':1750000000,'createdAt':1,'updatedAt':1}"));
        }
    }

    /** Makes the call and runs the main looper until Volley has delivered its request to that URL. */
    private void fetch(String urlEnd, Runnable call) throws Exception {
        // Reflection reads VolleyHelper's private queue, which is needed to listen for request
        // events.
        Field field = VolleyHelper.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(VolleyHelper.getInstance(app));
        AtomicBoolean done = new AtomicBoolean();
        // The request is matched by URL suffix, so another request ending in the same text would
        // also end the wait.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith(urlEnd)) done.set(true);
        };
        // The listener is added before the call, so a request that finishes at once is not missed.
        queue.addRequestEventListener(listener);
        try {
            call.run();
            waitFor(done::get);
        } finally {
            // Removed in finally so listeners don't pile up on the shared queue when a call or
            // wait throws.
            queue.removeRequestEventListener(listener);
        }
    }
}
