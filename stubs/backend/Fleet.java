/*
 * Part of the backend replacement (see Backend): vehicle positions, telematics objects and groups
 * of data/fleet.json, and directions from an origin to a place of data/places.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend.Reply;

class Fleet implements Area {
    private static final String[] TELEMATICS = {"service_id", "driver_id", "driver_name", "mobile_phone",
            "vehicle_registration", "cardpack_ref"};
    /** The speed the directions assume, in km/h. */
    private static final double KMH = 60;
    private final Backend backend;

    Fleet(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        String path = request.path;
        String customer;
        if (path.startsWith("/vapi/v1/telematics/device-positions/customer/")
                || path.startsWith("/api/v4/mobile/kinesis/device-live-positions/")) {
            customer = path.replaceAll(".*/([^/]+)/?$", "$1");
        } else if (path.startsWith("/api/v4/mobile/kinesis/telematics-object")
                || path.startsWith("/api/v4/mobile/kinesis/directions")) {
            customer = request.param("customer");
        } else {
            return null;
        }
        Reply refused = backend.refused(request, customer);
        if (refused != null) {
            return refused;
        }
        if (path.contains("positions")) {
            return positions(customer);
        }
        if (path.contains("directions")) {
            return directions(request.param("search_string"));
        }
        return telematics(customer, path.contains("groups"));
    }

    /** Each vehicle of the customer where it is, with its groups' ids and first vehicle group's colour, and the customer's groups. */
    private Reply positions(String customer) {
        JsonArray devices = new JsonArray();
        for (JsonObject v : backend.vehicles(customer)) {
            JsonObject d = v.deepCopy();
            d.remove("customer");
            JsonArray groups = v.getAsJsonArray("device_groups");
            if (groups.size() > 0) {
                d.add("device_group_color", group(groups.get(0).getAsString()).get("color"));
                d.add("group_color", d.get("device_group_color"));
            }
            devices.add(d);
        }
        JsonObject reply = new JsonObject();
        reply.add("devices", devices);
        reply.add("device_groups", groups(customer, "2", false));
        reply.add("driver_groups", groups(customer, "3", false));
        reply.addProperty("eroute_url", "");
        return Backend.ok(reply);
    }

    /** The customer's telematics objects (one a vehicle), or its groups with their members. */
    private Reply telematics(String customer, boolean groups) {
        JsonObject reply = new JsonObject();
        if (groups) {
            JsonArray all = groups(customer, "2", true);
            groups(customer, "3", true).forEach(all::add);
            reply.add("results", all);
        } else {
            JsonArray results = new JsonArray();
            backend.vehicles(customer).forEach(v -> results.add(telematicsObject(v)));
            reply.add("results", results);
        }
        return Backend.ok(reply);
    }

    private JsonObject telematicsObject(JsonObject v) {
        JsonObject t = new JsonObject();
        t.addProperty("telematics_object_id", v.get("id").getAsString());
        for (String key : TELEMATICS) {
            t.add(key, v.get(key));
        }
        return t;
    }

    private JsonObject group(String id) {
        for (JsonElement e : backend.data.getAsJsonArray("groups")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No group " + id);
    }

    /** The customer's groups of a type; with members, the vehicles whose device_groups (type 2) or driver_groups (3) name them. */
    private JsonArray groups(String customer, String type, boolean members) {
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.data.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (!g.get("customer").getAsString().equals(customer) || !g.get("type").getAsString().equals(type)) {
                continue;
            }
            JsonObject out = g.deepCopy();
            out.remove("customer");
            JsonArray in = new JsonArray();
            for (JsonObject v : backend.vehicles(customer)) {
                if (v.getAsJsonArray(type.equals("2") ? "device_groups" : "driver_groups").contains(g.get("id"))) {
                    in.add(telematicsObject(v));
                }
            }
            if (members) {
                out.add("group_members", in);
            } else {
                out.addProperty("members", in.size());
            }
            list.add(out);
        }
        return list;
    }

    /**
     * Directions in Google's layout from the origin ("lat,lon") to the first place whose name, street,
     * town or post code holds the destination text: a straight route, its length, and the time at KMH.
     */
    private Reply directions(String search) {
        Map<String, String> form = new HashMap<>();
        for (String pair : search.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String[] origin = form.getOrDefault("origin", "").split(",");
        String text = form.getOrDefault("destination", "").replace('+', ' ').trim().toLowerCase(Locale.ROOT);
        if (origin.length != 2 || text.isEmpty()) {
            return Backend.ok(status("INVALID_REQUEST"));
        }
        double lat = Double.parseDouble(origin[0]);
        double lon = Double.parseDouble(origin[1]);
        for (JsonElement e : backend.data.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            String names = (p.get("name").getAsString() + "|" + p.get("street").getAsString() + "|"
                    + p.get("town").getAsString() + "|" + p.get("postCode").getAsString()).toLowerCase(Locale.ROOT);
            if (names.contains(text)) {
                return Backend.ok(route(lat, lon, p));
            }
        }
        return Backend.ok(status("NOT_FOUND"));
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.add("routes", new JsonArray());
        return reply;
    }

    /**
     * Unlike the Google Directions API, which follows roads and gives each leg its steps,
     * addresses and start location, this stub returns one straight segment from origin to place,
     * with only distance, duration and end location in the leg, its time worked out at the fixed
     * KMH speed (for example, 30 km gives 1800 seconds and "30 mins"), and a two-point overview
     * polyline.
     */
    private static JsonObject route(double lat, double lon, JsonObject place) {
        double toLat = place.get("lat").getAsDouble();
        double toLon = place.get("lon").getAsDouble();
        double km = Backend.km(lat, lon, toLat, toLon);
        int seconds = (int) Math.round(km / KMH * 3600);
        JsonObject leg = new JsonObject();
        leg.add("distance", textValue(String.format(Locale.ROOT, "%.1f km", km), (int) Math.round(km * 1000)));
        leg.add("duration", textValue((seconds + 30) / 60 + " mins", seconds));
        leg.add("end_location", location(toLat, toLon));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", location(Math.max(lat, toLat), Math.max(lon, toLon)));
        bounds.add("southwest", location(Math.min(lat, toLat), Math.min(lon, toLon)));
        JsonObject line = new JsonObject();
        line.addProperty("points", encode(lat, lon, 0, 0) + encode(toLat, toLon, lat, lon));
        JsonObject route = new JsonObject();
        route.add("bounds", bounds);
        route.add("legs", legs);
        route.add("overview_polyline", line);
        JsonObject reply = status("OK");
        reply.getAsJsonArray("routes").add(route);
        return reply;
    }

    private static JsonObject textValue(String text, int value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject location(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    /** One step of Google's encoded polyline format (the point, or its offset from the last one). */
    private static String encode(double lat, double lon, double fromLat, double fromLon) {
        StringBuilder out = new StringBuilder();
        for (double[] d : new double[][]{{lat, fromLat}, {lon, fromLon}}) {
            long v = Math.round(d[0] * 1e5) - Math.round(d[1] * 1e5);
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                out.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            out.append((char) (v + 63));
        }
        return out.toString();
    }
}
