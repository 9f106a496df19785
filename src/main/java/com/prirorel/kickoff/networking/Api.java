/*
 * Keeps the local Realm database in step with a remote JSON API through Volley. refreshAll queues
 * one list request per model class. single and all build the URL through endpointForClass, add the
 * JSON headers, a bearer token and an If-None-Match header from the stored ApiEtag, then queue a
 * GsonRequest. On a reply, the listener saves the new ETag, writes the "data" objects into Realm
 * through parseData and the included tiers through parseIncluded. save POSTs one object and
 * reports its server id through ApiCallback, and each helper opens and closes its own default
 * Realm instance.
 */
package com.prirorel.kickoff.networking;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prirorel.kickoff.common.interfaces.UserApiObject;
import com.prirorel.kickoff.common.utilities.ApiMap;
import com.prirorel.kickoff.common.utilities.Constant;
import com.prirorel.kickoff.data.Ad;
import com.prirorel.kickoff.data.Event;
import com.prirorel.kickoff.data.EventCategory;
import com.prirorel.kickoff.data.Help;
import com.prirorel.kickoff.data.Installation;
import com.prirorel.kickoff.data.Map;
import com.prirorel.kickoff.data.MenuSlide;
import com.prirorel.kickoff.data.Message;
import com.prirorel.kickoff.data.Sponsor;
import com.prirorel.kickoff.data.Tier;
import com.prirorel.kickoff.data.User;
import com.prirorel.kickoff.data.UserEvent;
import com.prirorel.kickoff.data.Vendor;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no state of its own; ETags and fetched data live in Realm between calls.
 */
public class Api {

    /**
     * Each call only queues a request and returns at once, with an empty id so the bare list
     * endpoint is fetched; replies are handled later by the listeners.
     */
    public static void refreshAll(Context context) {
        all(context, Ad.class, "");
        all(context, MenuSlide.class, "");
        all(context, Message.class, "");
        all(context, Help.class, "");
        all(context, Tier.class, "");
        all(context, Sponsor.class, "");
        all(context, Event.class, "");
        all(context, Map.class, "");
        all(context, Vendor.class, "");
        all(context, UserEvent.class, "");
        all(context, EventCategory.class, "");
    }

    /**
     * Requests one object. The path comes from the name-only overload of endpointForClass with id
     * appended directly, and the reply is stored without deleting other rows.
     */
    public static <T extends RealmObject> void single(Context context, final Class<T> clazz, String id) {

        String url = Constant.apiUrl() + Api.endpointForClass(clazz.getSimpleName()) + id;

        java.util.Map<String, String> headers = new HashMap<>();

        headers.put("Accept", "application/x.p3.v1+json");
        headers.put("Content-Type", "application/json");

        final User user = User.current(context);
        // The token is sent only when User.current reports a logged-in user; otherwise the request
        // goes out without Authorization.
        if (user.loggedIn()) {
            headers.put("Authorization", "Bearer "+user.getToken());
        }

        final Realm realm = Realm.getDefaultInstance();
        // ETags are keyed by the lower-cased simple class name, e.g. "menuslide" for MenuSlide,
        // the same key saveETag writes.
        ApiEtag apiEtag = realm.where(ApiEtag.class).equalTo("id", clazz.getSimpleName().toLowerCase()).findFirst();
        Log.d("API CONNECTION", "STARTING");
        // With a stored ETag the server may answer 304; GsonRequest then delivers a null response,
        // which the listener skips, so Realm is left as it was.
        if (apiEtag != null && apiEtag.getValue() != null) {
            headers.put("If-None-Match", apiEtag.getValue());
        }
        // The managed apiEtag is read only before this close, since a Realm object cannot be used
        // once its Realm is closed.
        realm.close();
        GsonRequest<ApiObjects> jsonObjRequest = new GsonRequest(url, ApiObjects.class, new Response.Listener<ApiObjects>() {

            @Override
            public void onResponse(ApiObjects response) {
                // response is null for 304, for an empty body and for a body Gson could not map
                // (see GsonRequest.parseNetworkResponse), so nothing is stored in those cases.
                if (response != null) {
                    Log.e("API SUCCESS ", clazz.getSimpleName() +" " + response.getObjects().toString() + " items.");
                    // If the reply had no ETag header, null is stored here, and later calls then
                    // send no If-None-Match for this class.
                    saveETag(clazz, response.getEtag());
                    // The reply holds only the one object, so no other row is deleted.
                    parseData(clazz, response.getObjects(), false);
                    parseIncluded(response.getIncluded());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("API FAIL ", clazz.getSimpleName());
                if (error != null) {
                    Log.e("MainActivity", String.valueOf(error.getMessage()));
                }
            }
        }, headers);

        // Add the request to the RequestQueue.
        VolleyHelper.getInstance(context).addToRequestQueue(jsonObjRequest);
    }

    /**
     * Fetches the full list for a class and replaces the local set: parseData runs with
     * shouldDelete true, so local rows whose id is absent from the reply are removed.
     */
    public static <T extends RealmObject> void all(Context context, final Class<T> clazz, String id) {

        // The Class overload adds the path prefix, e.g. Installation gives "users/installation";
        // id is appended after that.
        String url = Constant.apiUrl() + Api.endpointForClass(clazz) + id;
        java.util.Map<String, String> headers = new HashMap<>();

        final Realm realm = Realm.getDefaultInstance();

        headers.put("Accept", "application/x.p3.v1+json");
        headers.put("Content-Type", "application/json");

        final User user = User.current(context);
        if (user.loggedIn()) {
            headers.put("Authorization", "Bearer "+user.getToken());
        }

        ApiEtag apiEtag = realm.where(ApiEtag.class).equalTo("id", clazz.getSimpleName().toLowerCase()).findFirst();
        if (apiEtag != null && apiEtag.getValue() != null) {
            headers.put("If-None-Match", apiEtag.getValue());
        }
        realm.close();

        GsonRequest<ApiObjects> jsonObjRequest = new GsonRequest(url, ApiObjects.class, new Response.Listener<ApiObjects>() {

            @Override
            public void onResponse(ApiObjects response) {
                if (response != null) {
                    Log.e("UPDATE",clazz.getSimpleName());
                    saveETag(clazz, response.getEtag());
                    // true makes parseData delete the local rows that this reply no longer lists.
                    parseData(clazz, response.getObjects(), true);
                    parseIncluded(response.getIncluded());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Log.e("MainActivity", clazz.getSimpleName()+ error.getMessage());
                }
            }
        }, headers);


        VolleyHelper.getInstance(context).addToRequestQueue(jsonObjRequest);
    }


    /**
     * POSTs the Gson-serialized object to the class endpoint and expects one object back. On
     * success that object is upserted without deleting others and its id goes to
     * callback.complete; the callback is not called when the request fails or the reply parses to
     * null.
     */
    public static <T extends RealmObject> void save(Context context, final Class<T> clazz, T object, final ApiCallback callback) {


        String url = Constant.apiUrl() + Api.endpointForClass(clazz);

        java.util.Map<String, String> headers = new HashMap<>();

        headers.put("Accept", "application/x.p3.v1+json");
        headers.put("Content-Type", "application/json");

        final User user = User.current(context);
        if (user.loggedIn()) {
            headers.put("Authorization", "Bearer "+user.getToken());
        }


        GsonRequest<ApiUserObjects> jsonObjRequest = new GsonRequest(Request.Method.POST, url, ApiUserObjects.class, object, new Response.Listener<ApiUserObjects>() {


            @Override
            public void onResponse(ApiUserObjects response) {
                if (response != null) {
                    // Wraps the single returned object in a list so parseData can be reused.
                    List<ApiObject> objects = Arrays.asList(response.getObject());
                    Api.parseData(clazz, objects, false);

                    // callback must not be null here, as it is called without a check.
                    callback.complete(response.getObject().getId());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    // The try keeps an exception thrown while logging the error message from
                    // escaping the Volley callback.
                    try {
                        Log.e("MainActivity", error.getMessage());
                    } catch (Exception e) {
                        Log.e("Volley Error", e.getLocalizedMessage());
                    }
                }
            }
        }, headers);

        VolleyHelper.getInstance(context).addToRequestQueue(jsonObjRequest);
    }



    /**
     * Upserts under the lower-cased simple class name; copyToRealmOrUpdate replaces the row
     * already stored under that primary key.
     */
    private static <T extends RealmObject> void saveETag(final Class<T> clazz, final String value) {

        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ApiEtag etag = new ApiEtag(clazz.getSimpleName().toLowerCase(), value);
                realm.copyToRealmOrUpdate(etag);

            }
        });
        realm.close();

    }

    /**
     * Stores related objects from the "included" list. Only the "tier" type is turned into a model
     * here; objects of other types are skipped.
     */
    private static void parseIncluded(final List<ApiObject> objects) {

        // Gson leaves the field null when the reply has no "included" array, so nothing is written
        // then.
        if (objects == null) return;

        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                for (ApiObject object : objects) {
                    RealmObject model = null;

                    // getType() must not be null, since a switch on a null String throws.
                    switch (object.getType()) {
                        case "tier":
                            model = new Tier(object.getId(), object.getAttributes());
                            break;
                    }

                    if (model != null) realm.copyToRealmOrUpdate(model);
                }

            }
        });
        realm.close();
    }

    /**
     * Builds one model per ApiObject through the class's (String, ApiMap) constructor and upserts
     * it, all in one transaction. With shouldDelete, rows whose id is not in objects are deleted
     * first, and for Message rows of kind "local" are kept too; e.g. local ids a, b, c and a reply
     * with b, c delete only a. objects must not be null.
     */
    private static <T extends RealmObject> void parseData(final Class<T> clazz, final List<ApiObject> objects, final Boolean shouldDelete) {

        final Realm realm = Realm.getDefaultInstance();

        final List<String> nonDeleteIds = new ArrayList<>();
        for (ApiObject object : objects) {
            nonDeleteIds.add(object.getId());
        }

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (shouldDelete) {
                    // findAll().where() starts from every stored row of clazz; each notEqualTo
                    // below narrows it with AND.
                    RealmQuery<T> query = realm.where(clazz).findAll().where();

                    // With an empty reply no condition is added, so every row of clazz is deleted,
                    // local Message rows included.
                    for (String id : nonDeleteIds) {
                        query = query.notEqualTo("id", id);
                        if (clazz.getName().equals(Message.class.getName())) {
                            query = query.notEqualTo("kind", "local");
                        }

                    }
                    RealmResults<T> toDelete = query.findAll();
                    toDelete.deleteAllFromRealm();
                }

                for (ApiObject object : objects) {

                    try {
                        // Each model class needs a public (String, ApiMap) constructor; if it is
                        // missing or throws, that object is logged and skipped while the rest of
                        // the transaction goes on.
                        Constructor<T> constructor = clazz.getConstructor(String.class, ApiMap.class);
                        T model = constructor.newInstance(object.getId(), object.getAttributes());

                        realm.copyToRealmOrUpdate(model);

                    } catch (Exception e) {
                        Log.e("Class Error", clazz.getSimpleName(), e);
                    }
                }

            }
        });
        realm.close();

    }

    /**
     * Installation is checked first and maps to "users/installation"; classes implementing
     * UserApiObject get "classes/user/<name>", and any other class gets "classes/<name>".
     */
    private static String endpointForClass(Class clazz) {

        String endpoint = "classes";

        if (clazz.getSimpleName().equals(Installation.class.getSimpleName())) {
            endpoint = "users";
        } else if (UserApiObject.class.isAssignableFrom(clazz)) {
            endpoint = "classes/user";
        }

        return endpoint + "/" + endpointForClass(clazz.getSimpleName());

    }

    /**
     * Two-word names get an underscore, e.g. MenuSlide gives "menu_slide"; any other name is only
     * lower-cased, so Vendor gives "vendor".
     */
    private static String endpointForClass(String name) {

        switch (name) {
            case "UserEvent":
                return "user_event";
            case "MenuSlide":
                return "menu_slide";
            case "MessageChannel":
                return "message_channel";
            case "EventCategory":
                return "event_category";
            default:
                return name.toLowerCase();
        }

    }

}
