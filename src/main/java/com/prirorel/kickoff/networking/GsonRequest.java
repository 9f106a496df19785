/*
 * Volley request that sends a Gson-serialized body and maps the reply to an object of clazz,
 * stamped with the ETag response header. All public constructors delegate to the private one,
 * which stores the class and headers and turns off Volley's cache. Several replies arrive as a
 * successful null instead of an object: 304, an empty body, a body Gson cannot map, and any 2xx
 * reply when muteRequest is set. Error bodies become the text of the VolleyError handed to the
 * error listener.
 */
package com.prirorel.kickoff.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.prirorel.kickoff.common.interfaces.ETaggable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * T must be ETaggable so the parsed object can take the ETag header.
 */
public class GsonRequest<T extends ETaggable> extends JsonRequest<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;


    /**
     * When true the body is never parsed: 2xx replies succeed with null and any other status
     * returns null from parseNetworkResponse.
     */
    private boolean muteRequest = false;

    /**
     * Every public constructor ends here; jsonString is the request body, and the GET forms pass
     * "".
     */
    private GsonRequest(int method, Class<T> clazz, String url, String jsonString,
                              Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, jsonString, listener, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        configureRequest();
    }

    /**
     * Sends object as the body with no response class, so clazz stays null.
     */
    public GsonRequest(int method, String url, Object object,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        this(method, null, url, new Gson().toJson(object), listener,
                errorListener, headers);
    }

    /**
     * The form Api.save uses: object becomes the JSON body and headers are kept as given.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Object object,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        this(method, clazz, url, new Gson().toJson(object), listener,
                errorListener, headers);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Object object,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, clazz, url, new Gson().toJson(object), listener,
                errorListener, new HashMap<String, String>());
    }

    public GsonRequest(int method, String url, Class<T> clazz, String object,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, clazz, url, object, listener,
                errorListener, new HashMap<String, String>());
    }

    public GsonRequest(String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, "", listener, errorListener);
    }

    /**
     * GET form with caller headers and an empty body, used by Api.single and Api.all.
     */
    public GsonRequest(String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener,
                       Map<String, String> headers) {
        this(Method.GET, clazz, url, "", listener,
                errorListener, headers);
    }

    /**
     * mute is set after delegating, before any response can be parsed.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Object object,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> headers, boolean mute) {
        this(method, clazz, url, new Gson().toJson(object), listener,
                errorListener, headers);
        this.muteRequest = mute;
    }

    public GsonRequest(int method, String url, Class<T> clazz, Object object,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, boolean mute) {
        this(method, clazz, url, new Gson().toJson(object), listener,
                errorListener, new HashMap<String, String>());
        this.muteRequest = mute;
    }

    public GsonRequest(int method, String url, Class<T> clazz, String object,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, boolean mute) {
        this(method, clazz, url, object, listener,
                errorListener, new HashMap<String, String>());
        this.muteRequest = mute;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        // 304 is checked before the mute and body checks, so an unchanged reply is always a
        // successful null that callers skip.
        if (response.statusCode == 304) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }

        if (muteRequest) {
            if (response.statusCode >= 200 && response.statusCode <= 299) {
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return null;
            }
        }

        // An empty body, e.g. from a 204, also gives null rather than an error.
        if (response.data.length == 0) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }

        try {
            // A reply without an ETag header gives null, which is then set on the object.
            String etag = response.headers.get("ETag");
            // Decodes with the charset named in Content-Type, or the library default when none is
            // given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            T object = gson.fromJson(jsonString, clazz);

            object.setEtag(etag);
            return Response.success(object,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception je) {
            try {
                if (response.data.length > 0) {
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    return Response.error(new ParseError(je));
                }
            } catch (JsonSyntaxException jse) {
                return Response.error(new ParseError(je));
            }
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // When the server sent an error body, its raw text becomes the new error's message,
        // decoded with the platform default charset; the original cause and networkResponse are
        // not carried over.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            return new VolleyError(new String(error.networkResponse.data));
        }
        return error;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> localHeaders = new HashMap<>();
        if (headers != null) { localHeaders = headers; }
        return localHeaders;
    }

    /**
     * Volley's response cache is off for each request, so conditional fetching rests only on the
     * If-None-Match headers Api adds.
     */
    private void configureRequest() {
        setShouldCache(false);
    }
}
