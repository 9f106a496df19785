// Stands in for the app's JSON API server, for runs and tests on this machine (listens on 127.0.0.1 only).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the endpoints the app's client calls under /api/, computed from a JSON object that maps
 * each endpoint name to an array of flat rows ({"id": ..., attribute fields...}).
 */
public class ApiServer {

    /** The endpoint names the app asks for, longest first so a single-object path matches the right one. */
    static final List<String> ENDPOINTS = Arrays.asList("event_category", "menu_slide", "user_event",
            "message", "sponsor", "vendor", "event", "help", "tier", "map", "ad");

    private static final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A registered device: its installation, user, token and email. */
    private static final class Device {
        String deviceToken, username, token, email = "";
        JsonObject installation;
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Device> byDeviceToken = new HashMap<>();
    private final Map<String, Device> byToken = new HashMap<>();
    private int userCount = 0;

    private ApiServer(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(File dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            return start(JsonParser.parseReader(reader).getAsJsonObject(), port);
        }
    }

    public static ApiServer start(JsonObject data, int port) throws IOException {
        return new ApiServer(data, port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ApiServer <data file> [port]");
            System.exit(2);
        }
        ApiServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.baseUrl());
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (!path.startsWith("/api/")) {
                notFound(ex);
                return;
            }
            path = path.substring(5);
            String body = readBody(ex.getRequestBody());
            synchronized (data) {
                route(ex, method, path, body);
            }
        } catch (RuntimeException e) {
            send(ex, 400, message("Bad request."), null);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, String body) throws IOException {
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (path.equals("users/installation") && post) {
            install(ex, body);
        } else if (path.equals("users/email") && (get || post)) {
            Device device = deviceOf(ex);
            if (device == null) {
                unauthorized(ex);
            } else if (get) {
                JsonObject reply = new JsonObject();
                reply.addProperty("email", device.email);
                send(ex, 200, reply, null);
            } else {
                setEmail(ex, device, body);
            }
        } else if (path.startsWith("classes/user/") && ENDPOINTS.contains(path.substring(13)) && (get || post)) {
            Device device = deviceOf(ex);
            if (device == null) {
                unauthorized(ex);
            } else if (get) {
                list(ex, path.substring(13), device.username);
            } else {
                create(ex, path.substring(13), body, device.username);
            }
        } else if (path.startsWith("classes/") && ENDPOINTS.contains(path.substring(8)) && (get || post)) {
            if (get) {
                list(ex, path.substring(8), null);
            } else {
                create(ex, path.substring(8), body, null);
            }
        } else if (get && !path.startsWith("classes/") && !path.startsWith("users/")) {
            single(ex, path);
        } else {
            notFound(ex);
        }
    }

    /** Lists an endpoint's rows, only the owner's when owner is given. */
    private void list(HttpExchange ex, String endpoint, String owner) throws IOException {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : rows(endpoint)) {
            if (owner == null || (row.has("owner") && owner.equals(row.get("owner").getAsString()))) {
                rows.add(row);
            }
        }
        sendObjects(ex, endpoint, rows);
    }

    /** Api.single: the endpoint name directly followed by the id, with or without a slash. */
    private void single(HttpExchange ex, String path) throws IOException {
        for (String endpoint : ENDPOINTS) {
            if (!path.startsWith(endpoint)) continue;
            String id = path.substring(endpoint.length());
            if (id.startsWith("/")) id = id.substring(1);
            for (JsonObject row : rows(endpoint)) {
                if (!id.isEmpty() && row.has("id") && id.equals(row.get("id").getAsString())) {
                    sendObjects(ex, endpoint, List.of(row));
                    return;
                }
            }
        }
        notFound(ex);
    }

    private void sendObjects(HttpExchange ex, String endpoint, List<JsonObject> rows) throws IOException {
        JsonArray objects = new JsonArray();
        List<String> tierIds = new ArrayList<>();
        for (JsonObject row : rows) {
            objects.add(apiObject(endpoint, row));
            if (endpoint.equals("sponsor") && row.has("tierId") && !row.get("tierId").isJsonNull()) {
                tierIds.add(row.get("tierId").getAsString());
            }
        }
        JsonArray included = new JsonArray();
        for (JsonObject tier : rows("tier")) {
            if (tier.has("id") && tierIds.contains(tier.get("id").getAsString())) {
                included.add(apiObject("tier", tier));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", objects);
        reply.add("included", included);
        String json = GSON.toJson(reply);
        String etag = "\"" + sha1(json) + "\"";
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.getResponseHeaders().set("ETag", etag);
            ex.sendResponseHeaders(304, -1);
            return;
        }
        send(ex, 200, reply, etag);
    }

    /** Api.save: stores the posted model as a new row with a new id. */
    private void create(HttpExchange ex, String endpoint, String body, String owner) throws IOException {
        JsonObject row = new JsonObject();
        row.addProperty("id", newId());
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("owner")) row.add(e.getKey(), e.getValue());
        }
        long now = System.currentTimeMillis() / 1000L;
        if (!row.has("createdAt") || row.get("createdAt").isJsonNull()) row.addProperty("createdAt", now);
        if (!row.has("updatedAt") || row.get("updatedAt").isJsonNull()) row.addProperty("updatedAt", now);
        if (owner != null) row.addProperty("owner", owner);
        if (!data.has(endpoint) || !data.get(endpoint).isJsonArray()) data.add(endpoint, new JsonArray());
        data.getAsJsonArray(endpoint).add(row);
        JsonObject reply = new JsonObject();
        reply.add("data", apiObject(endpoint, row));
        send(ex, 201, reply, null);
    }

    /** Registers a device; the same deviceToken again gets its existing user back. */
    private void install(HttpExchange ex, String body) throws IOException {
        JsonObject installation = JsonParser.parseString(body).getAsJsonObject();
        String deviceToken = string(installation, "deviceToken");
        if (deviceToken.isEmpty()) {
            send(ex, 400, message("deviceToken is required."), null);
            return;
        }
        Device device = byDeviceToken.get(deviceToken);
        if (device == null) {
            device = new Device();
            device.deviceToken = deviceToken;
            device.username = "user-" + (++userCount);
            device.token = randomString(40);
            byDeviceToken.put(deviceToken, device);
            byToken.put(device.token, device);
        }
        device.installation = installation;
        send(ex, 200, auth(device), null);
    }

    private void setEmail(HttpExchange ex, Device device, String body) throws IOException {
        String email = string(JsonParser.parseString(body).getAsJsonObject(), "email").trim();
        for (Device other : byDeviceToken.values()) {
            if (other != device && !email.isEmpty() && email.equalsIgnoreCase(other.email)) {
                send(ex, 409, message("Email address already used."), null);
                return;
            }
        }
        device.email = email;
        send(ex, 200, auth(device), null);
    }

    // ---- helpers ----

    private List<JsonObject> rows(String endpoint) {
        List<JsonObject> rows = new ArrayList<>();
        JsonElement array = data.get(endpoint);
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                if (e.isJsonObject()) rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private static JsonObject apiObject(String type, JsonObject row) {
        JsonObject attributes = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("owner")) attributes.add(e.getKey(), e.getValue());
        }
        JsonObject object = new JsonObject();
        object.add("id", row.get("id"));
        object.addProperty("type", type);
        object.add("attributes", attributes);
        return object;
    }

    /** The device of the request's "Authorization: Bearer <token>", or null. */
    private Device deviceOf(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        return byToken.get(header.substring(7).trim());
    }

    private static JsonObject auth(Device device) {
        JsonObject reply = new JsonObject();
        reply.addProperty("token", device.token);
        reply.addProperty("username", device.username);
        return reply;
    }

    private static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, message("Not found."), null);
    }

    private static void unauthorized(HttpExchange ex) throws IOException {
        send(ex, 401, message("Unauthorized."), null);
    }

    private static void send(HttpExchange ex, int status, JsonObject reply, String etag) throws IOException {
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (etag != null) ex.getResponseHeaders().set("ETag", etag);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static String newId() {
        return randomString(12);
    }

    private static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(ALPHANUM.charAt(RANDOM.nextInt(ALPHANUM.length())));
        return sb.toString();
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
