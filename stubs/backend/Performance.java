/*
 * Part of the backend replacement (see Backend): driver performance and speeding scores and events,
 * computed from the driving events of data/performance.json (each on a vehicle of data/fleet.json,
 * "day" days before today, at a local time, at a place of data/places.json).
 * Rules: an event's severity is its own, except speeding's: HIGH from 30 % over the limit, MEDIUM
 * from 15 %, else LOW. Severities cost 10, 5 and 2 points (idling none); a score is 100 less the
 * points of the events counted (0 at least), "-" for a driver or vehicle without events in the period.
 * Presets: 11 today, 12 yesterday, 13 the last seven days with today, in the user's time zone.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import backend.Backend.Reply;

/**
 * Answers the score summary, company and events report requests from local data instead of a
 * server. handle checks the path and the customer's access, then builds the driver or vehicle rows
 * with rows and the [start, end) period with range, and gives each row the events of its driver or
 * vehicle that fall in that period. summary then scores each row, totals the events and averages
 * the scores per day, while events sorts one type's events newest first and groups them by
 * severity. Event times are rebuilt on each call from today's date in the user's zone less the
 * event's day, so the data stays near the current date.
 */
class Performance implements Area {
    private static final String[] SEVERITIES = {"HIGH", "MEDIUM", "LOW"};
    private static final int[] POINTS = {10, 5, 2};
    private static final String[][] COLOURS = {{"#D0021B", "#F8D7DA"}, {"#F5A623", "#FDEBD0"}, {"#F8E71C", "#FEF9C3"}};
    /** Score kinds: overall (0) then the scored event types; with the totals' names. */
    private static final int[] TYPES = {0, 13, 51, 52, 99};
    private static final String[] SCORES = {"driverScore", "speedingScore", "acceleratingScore", "brakingScore", "corneringScore"};
    private static final String[] TOTALS = {"", "speeding_events", "acceleration_events", "braking_events", "cornering_events"};
    private final Backend backend;

    Performance(Backend backend) {
        this.backend = backend;
    }

    /** A driver (driver_id) or vehicle (service_id) row and its events in the period. */
    private static final class Row {
        final JsonObject vehicle;
        final boolean byDriver;
        final List<JsonObject> events = new ArrayList<>();

        Row(JsonObject vehicle, boolean byDriver) {
            this.vehicle = vehicle;
            this.byDriver = byDriver;
        }
    }

    @Override
    public Reply handle(Backend.Request request) {
        String path = request.path;
        if (!path.matches("/api/v4/mobile/kinesis/reports/scores/(summary|company)/?|/api/v5/mobile/kinesis/reports/scores/events/?")) {
            return null;
        }
        Reply refused = backend.refused(request, request.params.get("customer"));
        if (refused != null) {
            return refused;
        }
        String customer = request.param("customer");
        ZoneId zone = ZoneId.of(request.params.getOrDefault("user_timezone", "UTC"));
        if (path.contains("company")) {
            request.params.putIfAbsent("date_preset", "13");
        }
        List<Row> rows = rows(request, customer, path.contains("company"));
        Instant[] range = range(request, zone);
        for (JsonElement e : backend.data.getAsJsonArray("driving_events")) {
            JsonObject event = e.getAsJsonObject();
            Instant at = time(event, zone).toInstant();
            for (Row row : rows) {
                if (row.vehicle.get(row.byDriver ? "driver_id" : "service_id").equals(event.get(row.byDriver ? "driver_id" : "service_id"))
                        && !at.isBefore(range[0]) && at.isBefore(range[1])) {
                    row.events.add(event);
                }
            }
        }
        return path.contains("events") ? events(request, rows, zone) : summary(rows, range, zone);
    }

    /** The drivers and vehicles asked for (one, or lists, or groups), or the whole company's. */
    private List<Row> rows(Backend.Request request, String customer, boolean company) {
        List<Row> rows = new ArrayList<>();
        String[] keys = {"driver_id", "service_id", "drivers", "services", "driver_groups", "device_groups"};
        if (!company && Arrays.stream(keys).noneMatch(request.params::containsKey)) {
            throw new IllegalArgumentException("drivers, services or groups are required");
        }
        for (JsonObject v : backend.vehicles(customer)) {
            if (company) {
                rows.add(new Row(v, !v.get("driver_id").getAsString().isEmpty()));
                continue;
            }
            for (int k = 0; k < keys.length; k++) {
                String asked = request.params.get(keys[k]);
                if (asked == null) {
                    continue;
                }
                JsonElement own = v.get(k < 4 ? (k % 2 == 0 ? "driver_id" : "service_id") : keys[k]);
                if (k < 2 ? asked.equals(own.getAsString()) : k < 4 ? JsonParser.parseString(asked).getAsJsonArray().contains(own)
                        : JsonParser.parseString(asked).getAsJsonArray().asList().stream().anyMatch(own.getAsJsonArray()::contains)) {
                    rows.add(new Row(v, k % 2 == 0));
                }
            }
        }
        return rows;
    }

    /** [start, end) of the period: the custom dates (UTC; date_start_utc for scores, date_start for events) or the preset in the user's zone. */
    private static Instant[] range(Backend.Request request, ZoneId zone) {
        String suffix = request.path.contains("events") ? "" : "_utc";
        String start = request.params.get("date_start" + suffix);
        String end = request.params.get("date_end" + suffix);
        if (start != null && end != null) {
            return new Instant[]{LocalDateTime.parse(start).toInstant(ZoneOffset.UTC),
                    LocalDateTime.parse(end).toInstant(ZoneOffset.UTC).plusSeconds(1)};
        }
        ZonedDateTime today = LocalDate.now(zone).atStartOfDay(zone);
        switch (request.param("date_preset")) {
            case "11": return new Instant[]{today.toInstant(), today.plusDays(1).toInstant()};
            case "12": return new Instant[]{today.minusDays(1).toInstant(), today.toInstant()};
            case "13": return new Instant[]{today.minusDays(6).toInstant(), today.plusDays(1).toInstant()};
            default: throw new IllegalArgumentException("Unknown date_preset " + request.param("date_preset"));
        }
    }

    private static ZonedDateTime time(JsonObject event, ZoneId zone) {
        return LocalDate.now(zone).minusDays(event.get("day").getAsInt()).atTime(LocalTime.parse(event.get("time").getAsString())).atZone(zone);
    }

    private static int type(JsonObject event) {
        return event.get("type").getAsInt();
    }

    private static int over(JsonObject event) {
        int limit = event.get("limit").getAsInt();
        return Math.round((event.get("speed").getAsInt() - limit) * 100f / limit);
    }

    /** Index into SEVERITIES. */
    private static int severity(JsonObject event) {
        if (type(event) == 13) {
            return over(event) >= 30 ? 0 : over(event) >= 15 ? 1 : 2;
        }
        return Arrays.asList(SEVERITIES).indexOf(event.get("severity").getAsString());
    }

    /** 100 less the points of the events of the type (0: every scored type); -1 without events. */
    private static int score(List<JsonObject> events, int type) {
        int points = 0;
        for (JsonObject e : events) {
            if (type(e) != 11 && (type == 0 || type(e) == type)) {
                points += POINTS[severity(e)];
            }
        }
        return events.isEmpty() ? -1 : Math.max(0, 100 - points);
    }

    /** The scores of each kind averaged over the rows that have one, as text ("-" for none). */
    private static JsonObject averages(List<Row> rows, Predicate<JsonObject> counted) {
        JsonObject average = new JsonObject();
        for (int k = 0; k < TYPES.length; k++) {
            final int type = TYPES[k];
            double mean = rows.stream().mapToInt(r -> score(r.events.stream().filter(counted).toList(), type))
                    .filter(s -> s >= 0).average().orElse(-1);
            average.addProperty(SCORES[k], mean < 0 ? "-" : String.valueOf(Math.round(mean)));
        }
        return average;
    }

    /** EventSummary: a row per driver or vehicle, the averages, the event totals and the days' averages. */
    private Reply summary(List<Row> rows, Instant[] range, ZoneId zone) {
        JsonArray list = new JsonArray();
        JsonObject total = new JsonObject();
        for (int k = 1; k < TOTALS.length; k++) {
            total.addProperty(TOTALS[k], 0);
        }
        int idle = 0;
        for (Row row : rows) {
            JsonObject s = new JsonObject();
            s.addProperty("driver_id", row.byDriver ? row.vehicle.get("driver_id").getAsString() : "");
            s.addProperty("service_id", row.byDriver ? "" : row.vehicle.get("service_id").getAsString());
            s.add("driverName", row.vehicle.get("driver_name"));
            s.add("vehicleRegistration", row.vehicle.get("vehicle_registration"));
            int score = score(row.events, 0);
            s.addProperty("driverScore", score < 0 ? "-" : String.valueOf(score));
            s.addProperty("speedingScore", score(row.events, 13));
            s.addProperty("numberOfEvents", String.valueOf(row.events.size()));
            list.add(s);
            for (JsonObject e : row.events) {
                int k = Arrays.binarySearch(TYPES, type(e));
                if (k > 0) {
                    total.addProperty(TOTALS[k], total.get(TOTALS[k]).getAsInt() + 1);
                } else {
                    idle += e.get("idle").getAsInt();
                }
            }
        }
        total.addProperty("idlingDuration", idle);
        JsonArray days = new JsonArray();
        for (LocalDate day = range[0].atZone(zone).toLocalDate(); day.atStartOfDay(zone).toInstant().isBefore(range[1]); day = day.plusDays(1)) {
            final LocalDate d = day;
            JsonObject scores = averages(rows, e -> time(e, zone).toLocalDate().equals(d));
            scores.addProperty("date", day.format(DateTimeFormatter.ofPattern("dd/MM")));
            days.add(scores);
        }
        JsonObject reply = new JsonObject();
        reply.add("summariesList", list);
        reply.add("average", averages(rows, e -> true));
        reply.add("total", total);
        reply.add("days", days);
        return Backend.ok(reply);
    }

    /** DetailedReport: the events of one type, newest first, by severity (speeding also by limit), or idling's as a list. */
    private Reply events(Backend.Request request, List<Row> rows, ZoneId zone) {
        int type = Integer.parseInt(request.param("event_type"));
        if (Arrays.binarySearch(TYPES, type) < 1 && type != 11) {
            return new Reply(400, Backend.error("Unknown event_type " + type));
        }
        boolean mph = request.param("distance_unit").equals("1");
        String unit = mph ? "mph" : "km/h";
        List<JsonObject> events = new ArrayList<>();
        rows.forEach(r -> r.events.stream().filter(e -> type(e) == type && !events.contains(e)).forEach(events::add));
        events.sort((a, b) -> time(b, zone).compareTo(time(a, zone)));
        JsonObject data = new JsonObject();
        if (type == 11) {
            data.add("items", items(events, zone, unit, mph));
        } else {
            JsonArray breakdowns = new JsonArray();
            for (int s = 0; s < SEVERITIES.length; s++) {
                final int sev = s;
                List<JsonObject> band = events.stream().filter(e -> severity(e) == sev).toList();
                JsonObject b = band(SEVERITIES[s].charAt(0) + SEVERITIES[s].substring(1).toLowerCase(), unit, band, s, zone, mph);
                b.addProperty("severity_level", SEVERITIES[s]);
                if (type == 13) {
                    JsonArray limits = new JsonArray();
                    band.stream().map(e -> e.get("limit").getAsInt()).distinct().sorted().forEach(limit -> limits.add(band(
                            String.valueOf(speed(limit, mph)), unit, band.stream().filter(e -> e.get("limit").getAsInt() == limit).toList(), sev, zone, mph)));
                    b.add("eventBreakdowns", limits);
                }
                breakdowns.add(b);
            }
            data.add("eventBreakdowns", breakdowns);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("distance_unit", unit);
        reply.add("data", data);
        return Backend.ok(reply);
    }

    private JsonObject band(String text, String unit, List<JsonObject> events, int severity, ZoneId zone, boolean mph) {
        JsonObject b = new JsonObject();
        b.addProperty("display_text", text);
        b.addProperty("speed_unit", unit);
        b.addProperty("number_of_events", String.valueOf(events.size()));
        JsonObject colours = new JsonObject();
        colours.addProperty("name", SEVERITIES[severity]);
        colours.addProperty("strong", COLOURS[severity][0]);
        colours.addProperty("light", COLOURS[severity][1]);
        b.add("displayColours", colours);
        b.add("items", items(events, zone, unit, mph));
        return b;
    }

    private static int speed(int mph, boolean inMph) {
        return inMph ? mph : (int) Math.round(mph * 1.609344);
    }

    private JsonArray items(List<JsonObject> events, ZoneId zone, String unit, boolean mph) {
        JsonArray items = new JsonArray();
        for (JsonObject e : events) {
            ZonedDateTime at = time(e, zone);
            JsonObject place = null;
            for (JsonElement p : backend.data.getAsJsonArray("places")) {
                if (p.getAsJsonObject().get("name").equals(e.get("place"))) {
                    place = p.getAsJsonObject();
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("datetime", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
            item.addProperty("date_text", at.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            item.addProperty("time_text", at.format(DateTimeFormatter.ofPattern("HH:mm")));
            item.add("lat", place.get("lat"));
            item.add("lon", place.get("lon"));
            if (type(e) == 11) {
                int s = e.get("idle").getAsInt();
                item.addProperty("idle_time", (s >= 3600 ? String.format("%02d:", s / 3600) : "") + String.format("%02d:%02d", s / 60 % 60, s % 60));
            } else {
                String severity = SEVERITIES[severity(e)];
                item.addProperty("severity_level", severity);
                item.addProperty("severity_text", severity.charAt(0) + severity.substring(1).toLowerCase());
            }
            if (type(e) == 13) {
                item.addProperty("speed", String.valueOf(speed(e.get("speed").getAsInt(), mph)));
                item.addProperty("speed_limit", String.valueOf(speed(e.get("limit").getAsInt(), mph)));
                item.addProperty("speed_unit", unit);
                item.addProperty("percentage_over_speed_limit", String.valueOf(over(e)));
            }
            item.addProperty("video_url", e.has("video") ? e.get("video").getAsString() : "");
            for (JsonElement v : backend.data.getAsJsonArray("vehicles")) {
                if (v.getAsJsonObject().get("service_id").equals(e.get("service_id"))) {
                    item.add("is_private", v.getAsJsonObject().get("private_vehicle"));
                }
            }
            items.add(item);
        }
        return items;
    }
}
