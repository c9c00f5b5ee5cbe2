/*
 * Part of the backend replacement (see Backend): dashcam event videos. Which vehicles have a camera,
 * and the camera events of data/dashcam.json (a vehicle of data/fleet.json, an event type, a day
 * counted back from today and a time), each with its video, one small placeholder file served here.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Reply;

class Dashcam implements Area {
    private static final String SCORES = "/api/v5/mobile/kinesis/reports/scores/";
    private static final String VIDEOS = "/dashcam/videos/";
    private static final List<String> SEARCH_BY = Arrays.asList("8", "9", "11", "12", "13");
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private final Backend backend;

    Dashcam(Backend backend) {
        this.backend = backend;
    }

    private JsonObject dashcam() {
        return backend.data.getAsJsonObject("dashcam");
    }

    @Override
    public Reply handle(Backend.Request request) {
        if (request.path.startsWith(VIDEOS)) {
            // Only an event's number is served (another fails, a 400).
            dashcam().getAsJsonArray("events").get(Integer.parseInt(request.path.substring(VIDEOS.length()).replace(".mp4", "")));
            byte[] video = Base64.getDecoder().decode(dashcam().get("video").getAsString());
            return new Reply(200, new String(video, StandardCharsets.ISO_8859_1), "video/mp4", StandardCharsets.ISO_8859_1);
        }
        if (!request.path.startsWith(SCORES + "has-cameras") && !request.path.startsWith(SCORES + "summary-event-videos")
                && !request.path.startsWith(SCORES + "individual-event-videos")) {
            return null;
        }
        Reply refused = backend.refused(request, request.params.get("customer"));
        if (refused != null) {
            return refused;
        }
        String customer = request.param("customer");
        if (request.path.contains("has-cameras")) {
            return hasCameras(customer);
        }
        if (!SEARCH_BY.contains(request.param("search_by"))) {
            return new Reply(400, Backend.error("Unknown search_by " + request.param("search_by")));
        }
        List<Integer> events = events(request, customer);
        if (events == null) {
            return new Reply(400, Backend.error("No drivers, vehicles or groups chosen"));
        }
        JsonArray data = new JsonArray();
        if (request.path.contains("summary")) {
            Map<String, JsonObject> perVehicle = new LinkedHashMap<>();
            for (int i : events) {
                String service = event(i).get("service_id").getAsString();
                JsonObject category = perVehicle.computeIfAbsent(service, s -> {
                    JsonObject c = new JsonObject();
                    c.addProperty("serviceId", s);
                    c.addProperty("number_of_events", 0);
                    c.add("high_events", new JsonArray());
                    return c;
                });
                category.addProperty("number_of_events", category.get("number_of_events").getAsInt() + 1);
                JsonObject video = new JsonObject();
                video.addProperty("eventTime", UTC.format(time(i)));
                video.addProperty("sssUrl", url(i));
                category.getAsJsonArray("high_events").add(video);
            }
            perVehicle.values().forEach(data::add);
        } else {
            events.sort((a, b) -> time(b).compareTo(time(a)));
            for (int i : events) {
                LocalDateTime local = time(i).atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
                JsonObject video = new JsonObject();
                video.add("lat", event(i).get("lat"));
                video.add("lon", event(i).get("lon"));
                video.addProperty("start", UTC.format(time(i)));
                video.addProperty("date", local.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
                video.addProperty("time", local.format(DateTimeFormatter.ofPattern("HH:mm")));
                video.addProperty("videoUrl", url(i));
                data.add(video);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("detail", "");
        reply.add("data", data);
        return Backend.ok(reply);
    }

    /** The customer's vehicles with a camera: their count, and their service and driver ids. */
    private Reply hasCameras(String customer) {
        JsonObject items = new JsonObject();
        int found = 0;
        for (JsonElement id : dashcam().getAsJsonArray("cameras")) {
            JsonObject vehicle = vehicle(id.getAsString());
            if (vehicle.get("customer").getAsString().equals(customer)) {
                found++;
                items.addProperty(id.getAsString(), true);
                items.addProperty(vehicle.get("driver_id").getAsString(), true);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("found", found);
        data.add("items", items);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Backend.ok(reply);
    }

    /**
     * The indexes of the customer's events of the type asked, from date_start up to date_end, of the
     * vehicles, drivers or groups named (any of them), or of all with all_drivers or all_devices; null
     * when the request names none.
     */
    private List<Integer> events(Backend.Request request, String customer) {
        String type = request.param("event_type");
        LocalDateTime from = LocalDateTime.parse(request.param("date_start").substring(0, 19), UTC);
        LocalDateTime to = LocalDateTime.parse(request.param("date_end").substring(0, 19), UTC);
        Map<String, String> chosen = new LinkedHashMap<>();
        for (String key : new String[]{"service_id:services", "driver_id:drivers", "device_groups:device_groups",
                "driver_groups:driver_groups"}) {
            String value = request.params.getOrDefault(key.split(":")[1], "");
            if (!value.isEmpty()) {
                chosen.put(key.split(":")[0], value);
            }
        }
        boolean all = "true".equals(request.params.get("all_drivers")) || "true".equals(request.params.get("all_devices"));
        if (chosen.isEmpty() && !all) {
            return null;
        }
        List<Integer> found = new ArrayList<>();
        JsonArray events = dashcam().getAsJsonArray("events");
        for (int i = 0; i < events.size(); i++) {
            JsonObject vehicle = vehicle(event(i).get("service_id").getAsString());
            if (vehicle.get("customer").getAsString().equals(customer) && event(i).get("type").getAsString().equals(type)
                    && !time(i).isBefore(from) && time(i).isBefore(to) && (chosen.isEmpty() || named(vehicle, chosen))) {
                found.add(i);
            }
        }
        return found;
    }

    /** Whether a value of the vehicle's field (or group list) is one of those the request names. */
    private static boolean named(JsonObject vehicle, Map<String, String> chosen) {
        for (Map.Entry<String, String> e : chosen.entrySet()) {
            List<String> names = Arrays.asList(e.getValue().split(",\\s*"));
            JsonElement field = vehicle.get(e.getKey());
            for (JsonElement value : field.isJsonArray() ? field.getAsJsonArray() : List.of(field)) {
                if (names.contains(value.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject event(int i) {
        return dashcam().getAsJsonArray("events").get(i).getAsJsonObject();
    }

    /** When the event happened, in UTC: its day counted back from today at its local time. */
    private LocalDateTime time(int i) {
        JsonObject e = event(i);
        return LocalDate.now().minusDays(e.get("days_ago").getAsLong()).atTime(LocalTime.parse(e.get("time").getAsString()))
                .atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
    }

    private String url(int i) {
        return backend.address() + VIDEOS.substring(1) + i + ".mp4";
    }

    private JsonObject vehicle(String serviceId) {
        for (JsonElement e : backend.data.getAsJsonArray("vehicles")) {
            if (e.getAsJsonObject().get("service_id").getAsString().equals(serviceId)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No vehicle " + serviceId);
    }
}
