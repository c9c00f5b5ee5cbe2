/*
 * Small working replacement for the app's REST backend, which can't be had here. It keeps its data
 * in the JSON files of stubs/backend/data/ and computes each answer from the request and that data,
 * on a port of this machine (the app's server_live setting points at it). Each area of the API is
 * one class (Account, Places, ...).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    public static final String DATA_DIR = "stubs/backend/data";
    private final HttpServer server;
    public final JsonObject data;
    private final Area[] areas;

    private Backend(int port, JsonObject data) throws IOException {
        this.data = data;
        areas = new Area[]{new Account(this), new Places(this), new Notifications(this), new Contact(this), new Fleet(this),
                new Journeys(this), new Dashcam(this), new Performance(this), new Fuel(this), new Invoices(this)};
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port (0: a free one) with the data files' content. */
    public static Backend start(int port) throws IOException {
        JsonObject data = new JsonObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(DATA_DIR), "*.json")) {
            for (Path file : files) {
                String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
            }
        }
        return new Backend(port, data);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app's server setting takes, e.g. http://127.0.0.1:8080/. */
    public String address() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend at " + backend.address());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders().getFirst("Authorization"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply = new Reply(400, error(String.valueOf(e.getMessage())));
        }
        byte[] body = reply.body.getBytes(reply.charset);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An answer: status, body and content type (binary bodies travel as ISO-8859-1 text). */
    static final class Reply {
        final int code;
        final String body;
        final String type;
        final java.nio.charset.Charset charset;

        Reply(int code, String body) {
            this(code, body, "application/json", StandardCharsets.UTF_8);
        }

        Reply(int code, String body, String type, java.nio.charset.Charset charset) {
            this.code = code;
            this.body = body;
            this.type = type;
            this.charset = charset;
        }
    }

    static Reply ok(JsonElement json) {
        return new Reply(200, json.toString());
    }

    static String error(String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        o.addProperty("success", false);
        return o.toString();
    }

    /** One request as the areas see it: the query's fields and the form or JSON body's are in params. */
    static final class Request {
        final String method;
        final String path;
        final String auth;
        final String body;
        final Map<String, String> params = new HashMap<>();
        /** The query's fields alone (a body field of the same name overrides them in params). */
        final Map<String, String> query = new HashMap<>();

        Request(String method, String path, String auth, String body) {
            this.method = method;
            this.path = path;
            this.auth = auth;
            this.body = body;
        }

        String param(String name) {
            String value = params.get(name);
            if (value == null) {
                throw new IllegalArgumentException(name + " is required");
            }
            return value;
        }
    }

    private Reply route(String method, URI uri, String auth, String body) {
        // A path sent as "//api/..." is read by URI as authority "api": put it back in the path.
        String path = (uri.getRawAuthority() == null ? "" : "/" + uri.getRawAuthority()) + uri.getPath();
        Request request = new Request(method, path.replaceAll("/+", "/"), auth, body);
        addParams(request.params, uri.getRawQuery());
        addParams(request.query, uri.getRawQuery());
        if (body.trim().startsWith("{")) {
            JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> request.params.put(e.getKey(),
                    e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        } else {
            addParams(request.params, body);
        }
        for (Area area : areas) {
            Reply reply = area.handle(request);
            if (reply != null) {
                return reply;
            }
        }
        return new Reply(404, error("Not found: " + request.path));
    }

    private static void addParams(Map<String, String> params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    JsonObject customer(String id) {
        for (JsonElement e : data.getAsJsonArray("customers")) {
            if (e.getAsJsonObject().get("customer_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No customer " + id);
    }

    /** The vehicles of a customer (data/fleet.json). */
    List<JsonObject> vehicles(String customer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            if (e.getAsJsonObject().get("customer").getAsString().equals(customer)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The user whose token the Authorization header ("Token <token>") carries, or null. */
    JsonObject userForToken(String auth) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (("Token " + e.getAsJsonObject().get("token").getAsString()).equals(auth)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user the token names, when that user may see the customer; else null. */
    JsonObject userForCustomer(Request request, String customerId) {
        JsonObject user = userForToken(request.auth);
        if (user == null || !user.getAsJsonArray("customers").toString().contains("\"" + customerId + "\"")) {
            return null;
        }
        return user;
    }

    /** 401 without a valid token, 400 when its user may not see the customer; null when both hold. */
    Reply refused(Request request, String customer) {
        if (userForToken(request.auth) == null) {
            return invalidToken();
        }
        if (userForCustomer(request, customer == null ? request.param("customer") : customer) == null) {
            return new Reply(400, error("Unknown customer " + customer));
        }
        return null;
    }

    static Reply invalidToken() {
        return new Reply(401, error("Invalid Token"));
    }

    /** Distance in kilometres between two points (haversine). */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
