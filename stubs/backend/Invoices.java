/*
 * Part of the backend replacement (see Backend): the invoices of data/invoices.json (each dated by the days
 * before today), the latest of a customer, their search (by amount, month, invoice number or date range) and
 * a signed link to each one's PDF, which is made from the invoice's data when fetched.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

import backend.Backend.Reply;

class Invoices implements Area {
    private static final String PATH = "/api/v2/mobile/invoices/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private final String secret = UUID.randomUUID().toString();
    private final Backend backend;

    Invoices(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        if (!request.path.startsWith(PATH)) {
            return null;
        }
        String customer = request.param("customer");
        if (request.path.startsWith(PATH + "pdf/")) {
            return pdf(customer, request.path.substring(PATH.length() + 4).replace(".pdf", ""), request.param("key"));
        }
        Reply refused = backend.refused(request, customer);
        if (refused != null) {
            return refused;
        }
        if (request.path.equals(PATH)) {
            List<JsonObject> all = find(customer, i -> true);
            return list(all.subList(0, Math.min(10, all.size())));
        }
        if (request.path.startsWith(PATH + "pdf_url")) {
            String number = request.param("invoice_no");
            if (find(customer, i -> i.get("invoice_no").getAsString().equals(number)).isEmpty()) {
                return new Reply(400, Backend.error("No invoice " + number));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("invoice_url", backend.address() + PATH.substring(1) + "pdf/" + number + ".pdf?customer="
                    + customer + "&key=" + key(customer, number));
            reply.addProperty("success", true);
            return Backend.ok(reply);
        }
        if (!request.path.startsWith(PATH + "search")) {
            return null;
        }
        String type = request.param("search_type");
        String value = request.param(type.equals("date_range") ? "start_date" : type).trim();
        if (value.isEmpty()) {
            return new Reply(400, Backend.error(type + " is required"));
        }
        Predicate<LocalDate> day;
        switch (type) {
            case "amount":
                double amount = Double.parseDouble(value.replace(",", ""));
                return list(find(customer, i -> Math.abs(i.get("amount").getAsDouble() - amount) < 0.005));
            case "invoice_no":
                return list(find(customer, i -> i.get("invoice_no").getAsString().equals(value)));
            case "month":
                day = d -> d.format(DAY).endsWith("-" + value);
                break;
            case "date_range":
                LocalDate start = LocalDate.parse(value, DAY), end = LocalDate.parse(request.param("end_date"), DAY);
                day = d -> !d.isBefore(start) && !d.isAfter(end);
                break;
            default:
                return new Reply(400, Backend.error("Unknown search_type " + type));
        }
        return list(find(customer, i -> day.test(date(i))));
    }

    private static LocalDate date(JsonObject invoice) {
        return LocalDate.now().minusDays(invoice.get("days_ago").getAsLong());
    }

    /** The customer's invoices that pass the test, newest first. */
    private List<JsonObject> find(String customer, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : backend.data.getAsJsonArray("invoices")) {
            JsonObject i = e.getAsJsonObject();
            if (i.get("customer").getAsString().equals(customer) && test.test(i)) {
                found.add(i);
            }
        }
        found.sort(Comparator.comparingLong(i -> i.get("days_ago").getAsLong()));
        return found;
    }

    /** The invoices as the app's list reads them; none found is a failure. */
    private static Reply list(List<JsonObject> invoices) {
        if (invoices.isEmpty()) {
            return new Reply(400, Backend.error("No matching invoices"));
        }
        JsonArray results = new JsonArray();
        for (JsonObject i : invoices) {
            JsonObject out = new JsonObject();
            out.add("invoice_no", i.get("invoice_no"));
            out.addProperty("invoice_date", date(i).toString());
            out.addProperty("invoice_amount", String.format(Locale.ROOT, "%.2f", i.get("amount").getAsDouble()));
            out.add("invoice_currency", i.get("currency"));
            results.add(out);
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        reply.addProperty("success", true);
        reply.addProperty("detail", "");
        return Backend.ok(reply);
    }

    private String key(String customer, String number) {
        return Integer.toHexString((secret + customer + "/" + number).hashCode());
    }

    /** GET of a signed link (no token, as a download manager fetches it): a one-page PDF with the invoice's data. */
    private Reply pdf(String customer, String number, String key) {
        List<JsonObject> found = find(customer, i -> i.get("invoice_no").getAsString().equals(number));
        if (found.isEmpty() || !key.equals(key(customer, number))) {
            return new Reply(404, Backend.error("Not found"));
        }
        JsonObject i = found.get(0);
        String text = "BT /F1 14 Tf 72 770 Td (" + backend.customer(customer).get("customer_name").getAsString()
                + ") Tj 0 -24 Td (Invoice " + number + ") Tj 0 -24 Td (Date " + date(i) + ") Tj 0 -24 Td (Amount "
                + String.format(Locale.ROOT, "%.2f", i.get("amount").getAsDouble()) + " " + i.get("currency").getAsString()
                + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int n = 0; n < objects.length; n++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(n + 1).append(" 0 obj\n").append(objects[n]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return new Reply(200, pdf.toString(), "application/pdf", StandardCharsets.ISO_8859_1);
    }
}
