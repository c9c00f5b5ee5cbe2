/*
 * Part of the backend replacement (see Backend): geocode, the address of the place in
 * data/places.json nearest to the point asked.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.Backend.Reply;

/**
 * Answers geocode requests that carry a known token with the street, town, post code and country
 * of the data's place nearest the asked point, found by scanning every place.
 */
class Places implements Area {
    private final Backend backend;

    Places(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        if (!request.path.startsWith("/api/v4/mobile/kinesis/geocode")) {
            return null;
        }
        if (backend.userForToken(request.auth) == null) {
            return Backend.invalidToken();
        }
        JsonObject place = nearest(Double.parseDouble(request.param("lat")), Double.parseDouble(request.param("lon")));
        JsonObject reply = new JsonObject();
        JsonArray lines = new JsonArray();
        for (String key : new String[]{"street", "town", "postCode"}) {
            lines.add(place.get(key));
            reply.add(key, place.get(key));
        }
        reply.add("country", place.get("country"));
        reply.add("address", lines);
        return Backend.ok(reply);
    }

    /** The place of the data nearest to the point. */
    JsonObject nearest(double lat, double lon) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : backend.data.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double km = Backend.km(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best;
    }
}
