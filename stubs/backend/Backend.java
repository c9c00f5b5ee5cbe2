/*
 * Small working replacement for the app's REST backend, which can't be had here. It keeps its data
 * in stubs/backend/data.json and computes each answer from the request and that data, on a port of
 * this machine (the app's server_live setting points at it).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class Backend {

    public static final String DATA_FILE = "stubs/backend/data.json";
    private final HttpServer server;
    final JsonObject data;

    private Backend(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port (0: a free one) with the data file's content. */
    public static Backend start(int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        return new Backend(port, JsonParser.parseString(text).getAsJsonObject());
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
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static final class Reply {
        final int code;
        final String body;
        final String type;

        Reply(int code, String body) {
            this(code, body, "application/json");
        }

        Reply(int code, String body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    static String error(String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        o.addProperty("success", false);
        return o.toString();
    }

    private Reply route(String method, URI uri, String auth, String body) {
        String path = uri.getPath().replaceAll("/+", "/");
        if (path.startsWith("/api/v4/mobile/login")) {
            return login(auth);
        }
        if (path.startsWith("/vapi/v1/telematics/alerts/token") && method.equals("POST")) {
            return pushToken(JsonParser.parseString(body).getAsJsonObject());
        }
        JsonObject user = userForToken(auth);
        if (user == null) {
            return new Reply(401, error("Invalid Token"));
        }
        return new Reply(404, error("Not found: " + path));
    }

    /** GET login with Basic auth: the user's token, details, permissions and customers. */
    private Reply login(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return new Reply(401, error("Invalid Token"));
        }
        String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (pair.length == 2 && u.get("login").getAsString().equals(pair[0])
                    && u.get("password").getAsString().equals(pair[1])) {
                JsonObject config = new JsonObject();
                for (String key : new String[]{"user_id", "user_first_name", "user_last_name", "user_distance_unit", "user_email"}) {
                    config.add(key, u.get(key));
                }
                JsonArray customers = new JsonArray();
                for (JsonElement id : u.getAsJsonArray("customers")) {
                    customers.add(customer(id.getAsString()));
                }
                config.add("customer_list", customers);
                JsonObject reply = new JsonObject();
                reply.add("token", u.get("token"));
                reply.add("user_config", config);
                reply.add("permissions", u.get("permissions"));
                reply.addProperty("success", true);
                return new Reply(200, reply.toString());
            }
        }
        return new Reply(401, error("Invalid username or password"));
    }

    JsonObject customer(String id) {
        for (JsonElement e : data.getAsJsonArray("customers")) {
            if (e.getAsJsonObject().get("customer_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No customer " + id);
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

    /** POST alerts/token: keeps the device's push token for a user and one of the user's customers. */
    private synchronized Reply pushToken(JsonObject request) {
        if (!request.has("push_token") || request.get("push_token").getAsString().isEmpty()) {
            return new Reply(400, error("push_token is required"));
        }
        JsonObject user = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(request.get("user_id").getAsString())) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null || !user.getAsJsonArray("customers").contains(request.get("customer_surr_id"))) {
            return new Reply(400, error("Unknown user or customer"));
        }
        data.getAsJsonArray("push_tokens").add(request);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return new Reply(200, reply.toString());
    }
}
