/*
 * Part of the backend replacement (see Backend): vehicle fuel economy (mpg/summary) from the fuel transactions
 * of data/fuel.json (each with the days before today it was made and the kilometres driven since the last fill)
 * for the vehicles of data/fleet.json asked for, by service id or device group, over a date preset or range.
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
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import backend.Backend.Reply;

class Fuel implements Area {
    private static final double KM_PER_MILE = 1.609344;
    private static final double LITRES_PER_GALLON = 4.54609;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private final Backend backend;

    Fuel(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        if (!request.path.startsWith("/api/v4/mobile/kinesis/reports/mpg/summary")) {
            return null;
        }
        Reply refused = backend.refused(request, request.params.get("customer"));
        if (refused != null) {
            return refused;
        }
        String customer = request.param("customer");
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        if (!body.has("services") && !body.has("device_groups")) {
            return new Reply(400, Backend.error("services or device_groups is required"));
        }
        boolean miles = request.param("distance_unit").equals("1");
        ZoneId zone = ZoneId.of(request.params.getOrDefault("user_timezone", "UTC"));
        LocalDate today = LocalDate.now(zone);
        // The period as UTC times: a preset (11 today, 12 yesterday, 13 the last 7 days, 14 the last 30) or a range.
        LocalDateTime from, to;
        if (request.params.containsKey("date_preset")) {
            int preset = Integer.parseInt(request.param("date_preset"));
            int back = preset == 11 ? 0 : preset == 12 ? 1 : preset == 13 ? 6 : preset == 14 ? 30 : -1;
            if (back < 0) {
                return new Reply(400, Backend.error("Unknown date_preset " + preset));
            }
            from = utc(today.minusDays(back).atStartOfDay(), zone);
            to = utc((preset == 12 ? today : today.plusDays(1)).atStartOfDay(), zone).minusSeconds(1);
        } else {
            from = LocalDateTime.parse(request.param("date_start_utc"), TIME);
            to = LocalDateTime.parse(request.param("date_end_utc"), TIME);
        }
        JsonArray services = body.has("services") ? body.getAsJsonArray("services") : new JsonArray();
        JsonArray groups = body.has("device_groups") ? body.getAsJsonArray("device_groups") : new JsonArray();
        JsonArray summaries = new JsonArray();
        double allKm = 0, allLitres = 0;
        for (JsonObject v : backend.vehicles(customer)) {
            boolean inGroup = false;
            for (JsonElement g : v.getAsJsonArray("device_groups")) {
                inGroup |= groups.contains(g);
            }
            if (!(inGroup || services.contains(v.get("service_id")))) {
                continue;
            }
            JsonArray list = new JsonArray();
            double km = 0, litres = 0;
            for (JsonElement te : backend.data.getAsJsonArray("fuel_transactions")) {
                JsonObject t = te.getAsJsonObject();
                LocalDateTime at = today.minusDays(t.get("days_ago").getAsLong()).atTime(LocalTime.parse(t.get("time").getAsString()));
                LocalDateTime atUtc = utc(at, zone);
                if (!t.get("service_id").equals(v.get("service_id")) || atUtc.isBefore(from) || atUtc.isAfter(to)) {
                    continue;
                }
                double tKm = t.get("distance").getAsDouble(), tLitres = t.get("volume").getAsDouble();
                km += tKm;
                litres += tLitres;
                JsonObject out = figures(tKm, tLitres, miles, "%.3f");
                for (String key : new String[]{"card_type", "card_no", "product", "location"}) {
                    out.add(key, t.get(key));
                }
                out.addProperty("datetime", at.format(TIME));
                list.add(out);
            }
            if (list.size() == 0) {
                continue;
            }
            allKm += km;
            allLitres += litres;
            JsonObject summary = figures(km, litres, miles, "%.1f");
            for (String key : new String[]{"driver_name", "vehicle_registration", "service_id"}) {
                summary.add(key, v.get(key));
            }
            summary.add("transaction_list", list);
            summaries.add(summary);
        }
        JsonObject reply = new JsonObject();
        reply.add("summaries", summaries);
        reply.add("totals", figures(allKm, allLitres, miles, "%.1f"));
        reply.addProperty("distance_unit", miles ? "miles" : "km");
        reply.addProperty("fuel_efficiency_measure_text", miles ? "mpg" : "L/100km");
        return Backend.ok(reply);
    }

    private static LocalDateTime utc(LocalDateTime local, ZoneId zone) {
        return local.atZone(zone).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
    }

    /** Distance, volume and fuel efficiency as text: miles and miles per (imperial) gallon, or km and litres per 100 km. */
    private static JsonObject figures(double km, double litres, boolean miles, String volumeFormat) {
        double distance = miles ? km / KM_PER_MILE : km;
        double efficiency = litres == 0 ? 0 : miles ? distance / (litres / LITRES_PER_GALLON) : km == 0 ? 0 : litres * 100 / km;
        JsonObject o = new JsonObject();
        o.addProperty("distance", String.format(Locale.ROOT, "%.1f", distance));
        o.addProperty("volume", String.format(Locale.ROOT, volumeFormat, litres));
        o.addProperty("fuel_efficiency", String.format(Locale.ROOT, "%.1f", efficiency));
        return o;
    }
}
