/*
 * Part of the backend replacement (see Backend): the account area, login with Basic auth against
 * the users of data/account.json, and the devices' push tokens.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import backend.Backend.Reply;

class Account implements Area {
    private final Backend backend;

    Account(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        if (request.path.startsWith("/api/v4/mobile/login")) {
            return login(request.auth);
        }
        if (request.path.startsWith("/vapi/v1/telematics/alerts/token") && request.method.equals("POST")) {
            return pushToken(request);
        }
        return null;
    }

    /** GET login with Basic auth: the user's token, details, permissions and customers. */
    private Reply login(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return Backend.invalidToken();
        }
        String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        for (JsonElement e : backend.data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (pair.length == 2 && u.get("login").getAsString().equals(pair[0])
                    && u.get("password").getAsString().equals(pair[1])) {
                JsonObject config = new JsonObject();
                for (String key : new String[]{"user_id", "user_first_name", "user_last_name", "user_distance_unit", "user_email"}) {
                    config.add(key, u.get(key));
                }
                JsonArray customers = new JsonArray();
                for (JsonElement id : u.getAsJsonArray("customers")) {
                    customers.add(backend.customer(id.getAsString()));
                }
                config.add("customer_list", customers);
                JsonObject reply = new JsonObject();
                reply.add("token", u.get("token"));
                reply.add("user_config", config);
                reply.add("permissions", u.get("permissions"));
                reply.addProperty("success", true);
                return Backend.ok(reply);
            }
        }
        return new Reply(401, Backend.error("Invalid username or password"));
    }

    /** POST alerts/token: keeps the device's push token for the token's user and one of the user's customers. */
    private synchronized Reply pushToken(Backend.Request request) {
        JsonObject user = backend.userForToken(request.auth);
        if (user == null) {
            return Backend.invalidToken();
        }
        String token = request.param("push_token");
        if (token.isEmpty()) {
            return new Reply(400, Backend.error("push_token is required"));
        }
        if (!user.get("user_id").getAsString().equals(request.param("user_id"))
                || backend.userForCustomer(request, request.param("customer_surr_id")) == null) {
            return new Reply(400, Backend.error("Unknown user or customer"));
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("user_id", request.param("user_id"));
        kept.addProperty("customer", request.param("customer_surr_id"));
        kept.addProperty("push_token", token);
        kept.addProperty("bundle_id", request.params.getOrDefault("bundle_id", ""));
        backend.data.getAsJsonArray("push_tokens").add(kept);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return Backend.ok(reply);
    }
}
