/*
 * Part of the backend replacement (see Backend): journey history: summaries, journeys by day, map and telemetry data.
 * Each journey of data/journeys.json belongs to a vehicle and driver of data/fleet.json and is a list of timed points
 * ([minutes from its start, lat, lon, speed mph, speed limit mph]) with events (a point's index, type, severity).
 * Its "day" (days before the current one) and "start" (time of day) place it in the time zone the request gives, so
 * today, yesterday and the last 7 days always hold journeys. Distances, durations and counts are computed.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import backend.Backend.Reply;

class Journeys implements Area {
    private static final String BASE = "/api/v4/mobile/kinesis/reports/historical/";
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final double KM_PER_MILE = 1.609344;
    /** Event type: its code, its text and the map icon of its low severity (medium and high follow). */
    private static final Map<String, String[]> EVENTS = Map.of("IDLING", new String[]{"11", "Idling", "2"},
            "SPEEDING", new String[]{"13", "Speeding", "3"}, "ACCELERATION", new String[]{"51", "Harsh acceleration", "6"},
            "BRAKING", new String[]{"52", "Harsh braking", "9"}, "CORNERING", new String[]{"99", "Harsh cornering", "12"});
    private static final List<String> SEVERITIES = List.of("HIGH", "MEDIUM", "LOW");
    private final Backend backend;

    Journeys(Backend backend) {
        this.backend = backend;
    }

    /** A journey placed in time, with the vehicle it was made in. */
    private static final class Trip {
        final JsonObject journey;
        final JsonObject vehicle;
        final ZonedDateTime start;
        final JsonArray points;

        Trip(JsonObject journey, JsonObject vehicle, ZoneId zone) {
            this.journey = journey;
            this.vehicle = vehicle;
            points = journey.getAsJsonArray("points");
            start = LocalDate.now(zone).minusDays(journey.get("day").getAsLong())
                    .atTime(LocalTime.parse(journey.get("start").getAsString())).atZone(zone);
        }

        JsonArray point(int i) {
            return points.get(i).getAsJsonArray();
        }

        ZonedDateTime at(int i) {
            return start.plusMinutes(point(i).get(0).getAsLong());
        }

        ZonedDateTime end() {
            return at(points.size() - 1);
        }

        double km() {
            double km = 0;
            for (int i = 1; i < points.size(); i++) {
                km += Backend.km(point(i - 1).get(1).getAsDouble(), point(i - 1).get(2).getAsDouble(),
                        point(i).get(1).getAsDouble(), point(i).get(2).getAsDouble());
            }
            return km;
        }

        long seconds() {
            return end().toEpochSecond() - start.toEpochSecond();
        }
    }

    @Override
    public Reply handle(Backend.Request request) {
        String what = request.path.startsWith(BASE) ? request.path.substring(BASE.length()).replace("/", "") : "";
        if (!List.of("journey_history_summary", "individual_journeys", "map_data", "telemetry_data").contains(what)) {
            return null;
        }
        JsonObject user = backend.userForToken(request.auth);
        if (user == null) {
            return Backend.invalidToken();
        }
        String customer = request.param("customer");
        if (backend.userForCustomer(request, customer) == null) {
            return new Reply(400, Backend.error("Unknown customer " + customer));
        }
        ZoneId zone = ZoneId.of(request.param("user_timezone"));
        ZonedDateTime[] period = period(request, zone);
        List<String[]> who = subjects(request, customer);
        JsonObject reply = new JsonObject();
        if (what.equals("journey_history_summary")) {
            boolean miles = request.param("distance_unit").equals("1");
            JsonArray rows = new JsonArray();
            List<Trip> all = new ArrayList<>();
            for (String[] s : who) {
                List<Trip> trips = trips(customer, s, period, zone);
                JsonObject row = totals(trips, miles);
                row.addProperty("driver_id", s[0].equals("driver_id") ? s[1] : "");
                row.add("service_id", vehicle(customer, s).get("service_id"));
                row.add("driver_name", vehicle(customer, s).get("driver_name"));
                row.add("vehicle_registration", vehicle(customer, s).get("vehicle_registration"));
                rows.add(row);
                all.addAll(trips);
            }
            reply.add("hSummary", rows);
            reply.add("hTotal", totals(all, miles));
        } else if (what.equals("individual_journeys")) {
            boolean miles = request.param("distance_unit").equals("1");
            JsonArray groups = new JsonArray();
            for (String[] s : who) {
                JsonObject group = new JsonObject();
                group.add("driver_name", vehicle(customer, s).get("driver_name"));
                group.add("vehicle_registration", vehicle(customer, s).get("vehicle_registration"));
                TreeMap<LocalDate, List<Trip>> days = new TreeMap<>();
                for (Trip t : trips(customer, s, period, zone)) {
                    days.computeIfAbsent(t.start.toLocalDate(), d -> new ArrayList<>()).add(t);
                }
                JsonArray thedays = new JsonArray();
                for (List<Trip> trips : days.values()) {
                    JsonObject day = new JsonObject();
                    JsonArray list = new JsonArray();
                    double distance = 0;
                    long seconds = 0;
                    for (Trip t : trips) {
                        list.add(trip(t, miles));
                        distance += distance(t.km(), miles);
                        seconds += t.seconds();
                    }
                    day.addProperty("total_distance", Math.round(distance * 100) / 100.0);
                    day.addProperty("total_duration", String.valueOf(seconds));
                    day.add("thedays", list);
                    thedays.add(day);
                }
                group.add("thedays", thedays);
                groups.add(group);
            }
            reply.add("theGroups", groups);
        } else if (who.isEmpty()) {
            return new Reply(400, Backend.error("Unknown driver or vehicle"));
        } else {
            String[] s = who.get(0);
            JsonArray journeys = new JsonArray();
            boolean playback = "true".equals(request.params.get("journey_playback"));
            boolean mph = user.get("user_distance_unit").getAsInt() == 1;
            for (Trip t : trips(customer, s, period, zone)) {
                JsonObject j = new JsonObject();
                if (what.equals("telemetry_data")) {
                    j.addProperty("startTime", t.start.withZoneSameInstant(ZoneOffset.UTC).format(UTC));
                    j.addProperty("endTime", t.end().withZoneSameInstant(ZoneOffset.UTC).format(UTC));
                    j.add("eventList", telemetry(t, mph));
                } else if (playback) {
                    JsonObject data = new JsonObject();
                    data.add("map_data", telemetry(t, mph));
                    j.add("journey_playback_data", data);
                } else {
                    JsonArray points = new JsonArray();
                    for (int i = 0; i < t.points.size(); i++) {
                        JsonObject p = new JsonObject();
                        p.addProperty("time_for_display", t.at(i).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
                        for (String key : new String[]{"lat", "lon"}) {
                            JsonObject element = new JsonObject();
                            element.add("_element", t.point(i).get(key.equals("lat") ? 1 : 2));
                            p.add(key, element);
                        }
                        points.add(p);
                    }
                    j.add("journey_data", points);
                }
                journeys.add(j);
            }
            if (what.equals("telemetry_data")) {
                reply.add("journeyList", journeys);
            } else {
                JsonArray ids = new JsonArray();
                ids.add(s[1]);
                reply.add(s[0].equals("driver_id") ? "drivers" : "services", ids);
                reply.addProperty("journey_playback", playback);
                JsonObject byId = new JsonObject();
                JsonObject ofId = new JsonObject();
                ofId.add("journeys", journeys);
                byId.add(s[1], ofId);
                reply.add("journey_data", byId);
            }
        }
        return Backend.ok(reply);
    }

    /** The period asked: a preset (11 today, 12 yesterday, 13 the last 7 days) or UTC start and end. */
    private static ZonedDateTime[] period(Backend.Request request, ZoneId zone) {
        String preset = request.params.get("date_preset");
        if (preset == null) {
            return new ZonedDateTime[]{utc(request.param("date_start_utc")), utc(request.param("date_end_utc"))};
        }
        ZonedDateTime today = LocalDate.now(zone).atStartOfDay(zone);
        switch (preset) {
            case "11":
                return new ZonedDateTime[]{today, today.plusDays(1)};
            case "12":
                return new ZonedDateTime[]{today.minusDays(1), today};
            case "13":
                return new ZonedDateTime[]{today.minusDays(6), today.plusDays(1)};
            default:
                throw new IllegalArgumentException("Unknown date_preset " + preset);
        }
    }

    private static ZonedDateTime utc(String text) {
        return LocalDateTime.parse(text, UTC).atZone(ZoneOffset.UTC);
    }

    /** The drivers and vehicles asked, by id or by group, each as {"driver_id" or "service_id", id}. */
    private List<String[]> subjects(Backend.Request request, String customer) {
        Set<List<String>> found = new LinkedHashSet<>();
        boolean asked = false;
        for (String[] key : new String[][]{{"drivers", "driver_id"}, {"services", "service_id"},
                {"driver_groups", "driver_id"}, {"device_groups", "service_id"}}) {
            String list = request.params.get(key[0]);
            String one = request.params.get(key[1]);
            asked |= list != null || one != null;
            List<String> ids = new ArrayList<>();
            if (one != null) {
                ids.add(one);
            }
            if (list != null) {
                JsonParser.parseString(list).getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
            }
            for (JsonObject v : backend.vehicles(customer)) {
                for (String id : ids) {
                    if (key[0].endsWith("groups") ? v.getAsJsonArray(key[0]).toString().contains("\"" + id + "\"")
                            : v.get(key[1]).getAsString().equals(id)) {
                        found.add(List.of(key[1], v.get(key[1]).getAsString()));
                    }
                }
            }
        }
        if (!asked) {
            throw new IllegalArgumentException("drivers, services, driver_groups, device_groups, driver_id or service_id is required");
        }
        List<String[]> who = new ArrayList<>();
        found.forEach(s -> who.add(s.toArray(new String[0])));
        return who;
    }

    private JsonObject vehicle(String customer, String[] subject) {
        for (JsonObject v : backend.vehicles(customer)) {
            if (v.get(subject[0]).getAsString().equals(subject[1])) {
                return v;
            }
        }
        throw new IllegalArgumentException("No vehicle for " + subject[1]);
    }

    /** The subject's journeys that start in the period, in time order. */
    private List<Trip> trips(String customer, String[] subject, ZonedDateTime[] period, ZoneId zone) {
        List<Trip> trips = new ArrayList<>();
        for (JsonElement e : backend.data.getAsJsonArray("journeys")) {
            JsonObject j = e.getAsJsonObject();
            if (j.get("customer").getAsString().equals(customer) && j.get(subject[0]).getAsString().equals(subject[1])) {
                Trip t = new Trip(j, vehicle(customer, new String[]{"service_id", j.get("service_id").getAsString()}), zone);
                if (!t.start.isBefore(period[0]) && t.start.isBefore(period[1])) {
                    trips.add(t);
                }
            }
        }
        trips.sort((a, b) -> a.start.compareTo(b.start));
        return trips;
    }

    private static double distance(double km, boolean miles) {
        return miles ? km / KM_PER_MILE : km;
    }

    private static String text(double distance) {
        return String.format(Locale.ROOT, "%.1f", distance);
    }

    private static String hoursMinutes(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    /** Number of journeys, distance, drive time, and the first start and last end, of the journeys. */
    private static JsonObject totals(List<Trip> trips, boolean miles) {
        double distance = 0;
        long seconds = 0;
        for (Trip t : trips) {
            distance += distance(t.km(), miles);
            seconds += t.seconds();
        }
        DateTimeFormatter display = DateTimeFormatter.ofPattern("dd MM yyyy HH:mm");
        JsonObject o = new JsonObject();
        o.addProperty("no_journeys", String.valueOf(trips.size()));
        o.addProperty("distance", text(distance));
        o.addProperty("duration", hoursMinutes(seconds));
        o.addProperty("displayStartDate", trips.isEmpty() ? "" : trips.get(0).start.format(display));
        o.addProperty("displayEndDate", trips.isEmpty() ? "" : trips.stream().map(Trip::end).max(ZonedDateTime::compareTo).get().format(display));
        return o;
    }

    private JsonObject trip(Trip t, boolean miles) {
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm");
        JsonObject o = new JsonObject();
        o.addProperty("date_start_utc", t.start.withZoneSameInstant(ZoneOffset.UTC).format(UTC));
        o.addProperty("date_end_utc", t.end().withZoneSameInstant(ZoneOffset.UTC).format(UTC));
        o.addProperty("display_start_time", t.start.format(time));
        o.addProperty("display_end_time", t.end().format(time));
        o.addProperty("start_address", address(t, 0));
        o.addProperty("end_address", address(t, t.points.size() - 1));
        o.addProperty("duration", hoursMinutes(t.seconds()));
        o.addProperty("distance", text(distance(t.km(), miles)));
        o.add("is_private", t.vehicle.get("private_vehicle"));
        return o;
    }

    private String address(Trip t, int i) {
        JsonObject place = new Places(backend).nearest(t.point(i).get(1).getAsDouble(), t.point(i).get(2).getAsDouble());
        return place.get("street").getAsString() + ", " + place.get("town").getAsString();
    }

    /** Each point of the journey as the map's replay shows it, with its event, if any. */
    private JsonArray telemetry(Trip t, boolean mph) {
        String unit = mph ? "mph" : "km/h";
        JsonArray list = new JsonArray();
        for (int i = 0; i < t.points.size(); i++) {
            JsonArray p = t.point(i);
            long speed = Math.round(p.get(3).getAsDouble() * (mph ? 1 : KM_PER_MILE));
            long limit = Math.round(p.get(4).getAsDouble() * (mph ? 1 : KM_PER_MILE));
            JsonObject o = new JsonObject();
            o.add("lat", p.get(1));
            o.add("lon", p.get(2));
            o.addProperty("location", address(t, i));
            o.addProperty("date_text", t.at(i).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            o.addProperty("time_text", t.at(i).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            o.addProperty("speed", String.valueOf(speed));
            o.addProperty("speed_limit_text", limit + " " + unit);
            o.addProperty("speed_measure_text", unit);
            o.addProperty("percentage_over_speed_limit", speed > limit ? Math.round((speed - limit) * 100.0 / limit) : 0);
            o.addProperty("event_type_text", speed > 0 ? "Moving" : "Stopped");
            o.addProperty("event_type", "");
            o.addProperty("severity_level", "");
            o.addProperty("event_name", "");
            o.addProperty("icon_id", 0);
            for (JsonElement e : t.journey.has("events") ? t.journey.getAsJsonArray("events") : new JsonArray()) {
                JsonObject event = e.getAsJsonObject();
                if (event.get("at").getAsInt() == i) {
                    String[] type = EVENTS.get(event.get("type").getAsString());
                    int severity = SEVERITIES.indexOf(event.get("severity").getAsString());
                    o.addProperty("event_type_text", type[1]);
                    o.addProperty("event_type", type[0]);
                    o.addProperty("severity_level", String.valueOf(severity));
                    o.addProperty("event_name", type[1]);
                    o.addProperty("icon_id", type[0].equals("11") ? 2 : Integer.parseInt(type[2]) + 2 - severity);
                }
            }
            list.add(o);
        }
        return list;
    }
}
