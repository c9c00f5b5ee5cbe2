/*
 * Part of the backend replacement (see Backend): contact forms, NPS, dashcam enquiry and the marketing CMS.
 * The messages sent are kept in data/contact.json's lists; the CMS answers from its documents there.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;

import backend.Backend.Reply;

class Contact implements Area {
    private final Backend backend;

    Contact(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Backend.Request request) {
        String path = request.path;
        if (path.startsWith("/cms/")) {
            return cms(request);
        }
        if (!path.startsWith("/api/v4/mobile/kinesis/contact-us") && !path.startsWith("/vapi/v1/telematics/contactus/")
                && !path.startsWith("/vapi/v1/telematics/dashcam-marketing/contact")) {
            return null;
        }
        JsonObject user = backend.userForToken(request.auth);
        if (user == null) {
            return Backend.invalidToken();
        }
        if (path.contains("/email")) {
            return email(request, user);
        }
        if (path.contains("/nps")) {
            return nps(request, user);
        }
        String customer = request.param("customer");
        if (backend.userForCustomer(request, customer) == null) {
            return new Reply(400, Backend.error("Unknown customer " + customer));
        }
        boolean dashcam = path.contains("dashcam");
        JsonObject kept = new JsonObject();
        kept.addProperty("user_id", user.get("user_id").getAsString());
        for (String field : dashcam ? new String[]{"customer", "company", "name", "email", "phone", "fleet_size"}
                : new String[]{"customer", "name", "email", "description"}) {
            String value = request.param(field).trim();
            if (value.isEmpty()) {
                return new Reply(400, Backend.error(field + " is required"));
            }
            kept.addProperty(field, value);
        }
        if (dashcam && (phoneDigits(kept.get("phone").getAsString()) < 7 || !kept.get("fleet_size").getAsString().matches("\\d+"))) {
            return new Reply(400, Backend.error("A valid phone number and fleet size are required"));
        }
        return ok(keep(dashcam ? "dashcam_enquiries" : "contact_messages", kept));
    }

    /** POST contactus/email: a query of one type; the errors come back per field, as ContactError reads them. */
    private Reply email(Backend.Request request, JsonObject user) {
        JsonObject errors = new JsonObject();
        JsonObject kept = new JsonObject();
        for (String field : new String[]{"user_id", "customer_surr_id", "name", "email_address", "comments", "contact_form_type"}) {
            String value = request.params.getOrDefault(field, "").trim();
            if (value.isEmpty()) {
                fault(errors, field, "This field is required.");
            }
            kept.addProperty(field, value);
        }
        if (!kept.get("user_id").getAsString().equals(user.get("user_id").getAsString())) {
            fault(errors, "user_id", "Not the signed-in user.");
        }
        if (backend.userForCustomer(request, kept.get("customer_surr_id").getAsString()) == null) {
            fault(errors, "customer_surr_id", "Unknown customer.");
        }
        String number = request.params.getOrDefault("contact_number", "");
        if (!number.isEmpty() && phoneDigits(number) < 7) {
            fault(errors, "contact_number", "Enter a valid phone number.");
        }
        String invoice = request.params.getOrDefault("invoice", "");
        if (invoice.length() > 200) {
            fault(errors, "invoice", "At most 200 characters.");
        }
        if (errors.size() > 0) {
            return new Reply(400, errors.toString());
        }
        kept.addProperty("contact_number", number);
        kept.addProperty("invoice", invoice);
        kept.addProperty("created", Instant.now().toString());
        kept.addProperty("feedback_id", "FB" + (backend.data.getAsJsonArray("contact_feedback").size() + 1));
        return ok(keep("contact_feedback", kept));
    }

    /** POST contactus/nps: the 0-10 score for one of the user's queries. */
    private Reply nps(Backend.Request request, JsonObject user) {
        int score = Integer.parseInt(request.param("score"));
        for (JsonElement e : backend.data.getAsJsonArray("contact_feedback")) {
            JsonObject feedback = e.getAsJsonObject();
            if (feedback.get("feedback_id").getAsString().equals(request.param("feedback_id"))
                    && feedback.get("user_id").getAsString().equals(user.get("user_id").getAsString())) {
                if (score < 0 || score > 10) {
                    return new Reply(400, Backend.error("score must be 0 to 10"));
                }
                feedback.addProperty("score", score);
                return ok(feedback);
            }
        }
        return new Reply(400, Backend.error("Unknown feedback_id"));
    }

    /**
     * The CMS: the page of its master documents (cms/), the refs (cms/api/v2) and the documents of a ref in a
     * language (cms/api/v2/documents/search?ref=&lang=), with its access token.
     */
    private Reply cms(Backend.Request request) {
        JsonObject cms = backend.data.getAsJsonObject("cms");
        String ref = request.params.getOrDefault("ref", cms.get("master").getAsString());
        String lang = request.params.getOrDefault("lang", cms.get("lang").getAsString());
        JsonArray results = new JsonArray();
        StringBuilder page = new StringBuilder("<html><body>");
        for (JsonElement e : cms.getAsJsonArray("documents")) {
            JsonObject doc = e.getAsJsonObject();
            if (doc.get("ref").getAsString().equals(ref) && doc.get("lang").getAsString().equals(lang)) {
                JsonObject result = new JsonObject();
                result.add("data", doc.get("data"));
                results.add(result);
                JsonObject data = doc.getAsJsonObject("data");
                for (String part : new String[]{"title", "page_text"}) {
                    for (JsonElement text : data.getAsJsonArray(part)) {
                        page.append(part.equals("title") ? "<h1>" : "").append(text.getAsJsonObject().get("text").getAsString())
                                .append(part.equals("title") ? "</h1>" : "");
                    }
                }
            }
        }
        if (request.path.equals("/cms/")) {
            return new Reply(200, page.append("</body></html>").toString(), "text/html", java.nio.charset.StandardCharsets.UTF_8);
        }
        if (!cms.get("access_token").getAsString().equals(request.params.get("access_token"))) {
            return new Reply(401, Backend.error("Invalid access token"));
        }
        JsonObject reply = new JsonObject();
        if (request.path.startsWith("/cms/api/v2/documents/search")) {
            if (results.size() == 0) {
                return new Reply(400, Backend.error("No documents for ref " + ref + " in " + lang));
            }
            reply.add("results", results);
        } else {
            JsonObject master = new JsonObject();
            master.add("ref", cms.get("master"));
            JsonArray refs = new JsonArray();
            refs.add(master);
            reply.add("refs", refs);
        }
        return Backend.ok(reply);
    }

    private static void fault(JsonObject errors, String field, String message) {
        JsonArray list = new JsonArray();
        list.add(message);
        errors.add(field, list);
    }

    private static int phoneDigits(String number) {
        return number.replaceAll("\\D", "").length();
    }

    /** Adds the record to the data's list and gives it back. */
    private synchronized JsonObject keep(String list, JsonObject record) {
        backend.data.getAsJsonArray(list).add(record);
        return record;
    }

    private static Reply ok(JsonObject record) {
        JsonObject reply = record.deepCopy();
        reply.addProperty("success", true);
        return Backend.ok(reply);
    }
}
