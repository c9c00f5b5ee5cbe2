/*
 * Part of the backend replacement (see Backend): notifications of data/notifications.json: unread
 * totals per alert type since the times the app last saw each type, the list of one alert type
 * (newest first) paged by the query's start/end and the lastkey the previous page returned, and
 * DELETE unread, which marks the given notifications read.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backend.Backend.Reply;

class Notifications implements Area {
    private static final String BASE = "/vapi/v1/telematics/notifications/";
    /** The data's short names and the app's names of the event's fields. */
    private static final String[][] EVENT = {{"time", "dateTime"}, {"type", "alertTypeId"}, {"addr", "address"},
            {"lat", "latitude"}, {"lon", "longitude"}, {"slat", "journeyStartLatitude"}, {"slon", "journeyStartLongitude"},
            {"speed", "speed"}, {"limit", "roadSpeedLimit"}, {"odo", "odometerValue"}};
    private final Backend backend;

    Notifications(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        if (!request.path.startsWith(BASE)) {
            return null;
        }
        JsonObject user = backend.userForToken(request.auth);
        if (user == null) {
            return Backend.invalidToken();
        }
        String customers = user.getAsJsonArray("customers").toString();
        if (request.path.startsWith(BASE + "unread") && request.method.equals("DELETE")) {
            return markRead(customers, JsonParser.parseString(request.param("notificationIds")).getAsJsonArray());
        }
        String customer = request.param("customerId");
        if (!customers.contains("\"" + customer + "\"") || !user.get("user_id").getAsString().equals(request.param("userId"))) {
            return new Reply(400, Backend.error("Unknown user or customer"));
        }
        if (request.path.startsWith(BASE + "unread/totals/")) {
            return totals(customer, JsonParser.parseString(request.param("typeTimestamps")).getAsJsonObject());
        }
        return request.path.equals(BASE) ? list(request, customer) : null;
    }

    /** Unread notifications of each type given, newer than the time given for that type. */
    private synchronized Reply totals(String customer, JsonObject since) {
        JsonObject counts = new JsonObject();
        for (String type : since.keySet()) {
            int count = 0;
            for (JsonObject n : of(customer, Integer.parseInt(type))) {
                if (!read(n) && n.get("time").getAsString().compareTo(since.get(type).getAsString()) > 0) {
                    count++;
                }
            }
            counts.addProperty(type, count);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("data", counts);
        return Backend.ok(reply);
    }

    /** One page of one type between the body's start and end times (0: open), after the lastkey's notification. */
    private synchronized Reply list(Backend.Request request, String customer) {
        long from = Long.parseLong(request.param("start"));
        long to = Long.parseLong(request.param("end"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject n : of(customer, Integer.parseInt(request.param("alertTypeID")))) {
            long time = millis(n);
            if ((from == 0 || time >= from) && (to == 0 || time <= to)) {
                all.add(n);
            }
        }
        all.sort(Comparator.comparing((JsonObject n) -> n.get("time").getAsString()).reversed());
        int first = Integer.parseInt(request.query.get("start"));
        int size = Integer.parseInt(request.query.get("end")) - first;
        if (request.params.containsKey("lastkey")) {
            String after = JsonParser.parseString(request.params.get("lastkey")).getAsJsonObject().get("notificationId").getAsString();
            first = 0;
            while (first < all.size() && !all.get(first++).get("id").getAsString().equals(after)) {
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject n : all.subList(Math.min(first, all.size()), Math.min(first + size, all.size()))) {
            items.add(item(n));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        if (first + size < all.size()) {
            JsonObject key = new JsonObject();
            key.add("notificationId", all.get(first + size - 1).get("id"));
            key.addProperty("timestamp", millis(all.get(first + size - 1)));
            data.add("lastKey", key);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Backend.ok(reply);
    }

    /** DELETE unread: the given notifications of the user's customers become read. */
    private synchronized Reply markRead(String customers, JsonArray ids) {
        for (JsonElement e : backend.data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (ids.contains(n.get("id")) && customers.contains("\"" + n.get("cust").getAsString() + "\"")) {
                n.addProperty("read", true);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return Backend.ok(reply);
    }

    private List<JsonObject> of(String customer, int type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : backend.data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("cust").getAsString().equals(customer) && n.get("type").getAsInt() == type) {
                found.add(n);
            }
        }
        return found;
    }

    private static boolean read(JsonObject n) {
        return n.has("read") && n.get("read").getAsBoolean();
    }

    private static long millis(JsonObject n) {
        return LocalDateTime.parse(n.get("time").getAsString(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** A notification in the app's shape: alert, device and event. */
    private JsonObject item(JsonObject n) {
        JsonObject alert = new JsonObject();
        alert.add("alertType", n.get("type"));
        alert.add("alertName", backend.data.getAsJsonObject("alertTypes").get(n.get("type").getAsString()));
        JsonObject device = new JsonObject();
        device.add("driverName", n.get("driver"));
        device.add("vehicleRegistration", n.get("reg"));
        JsonObject event = backend.data.getAsJsonObject("notificationUnits").deepCopy();
        for (String[] field : EVENT) {
            if (n.has(field[0])) {
                event.add(field[1], n.get(field[0]));
            }
        }
        event.addProperty("timestamp", millis(n));
        JsonObject data = new JsonObject();
        data.add("alert", alert);
        data.add("device", device);
        data.add("event", event);
        JsonObject item = new JsonObject();
        item.add("notificationId", n.get("id"));
        item.addProperty("isSent", true);
        item.addProperty("isRead", read(n));
        item.add("data", data);
        return item;
    }
}
