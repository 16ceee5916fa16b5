/*
 * Part of the backend stand-in (see BackendServer): help. The contact form (POST /user/contact_email, kept
 * as the support mailbox would get it) and the FAQ and terms pages that R.string.help_faq_url and
 * R.string.help_terms_url name.
 */
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Reply;

public class BackendHelp {

    /** Contact forms received: ContactForm JSON (subject, body, email, username). */
    public final List<JsonObject> contactMails = new ArrayList<>();

    BackendHelp(BackendServer server) {
        server.route("POST", "/user/contact_email", true, r -> {
            JsonObject form = r.json == null || !r.json.has("contact_email") ? null : r.json.getAsJsonObject("contact_email");
            if (form == null || !form.has("body") || form.get("body").getAsString().trim().isEmpty()) {
                return Reply.error(422, 102, "body", "ContactEmail", "The message is empty");
            }
            contactMails.add(form);
            System.out.println("[backend] support mail from " + r.user.get("username").getAsString() + ": " + form);
            return Reply.ok(new JsonObject());
        });
        server.route("GET", "/faq", false, r -> page("Frequently asked questions",
                "<h3>How do I get a number?</h3><p>Open the Store from the menu, pick a country, an area and a number, then a package.</p>"
                + "<h3>How do I pay for calls and SMS?</h3><p>Calls and SMS are paid from your calling credit. Buy more from the wallet.</p>"
                + "<h3>What happens when my number expires?</h3><p>You can renew it from the wallet for 30 days after it expires.</p>"));
        server.route("GET", "/terms", false, r -> page("Terms of use",
                "<p>This is the test server's terms page. Numbers, credit and messages on it are not real.</p>"));
    }

    void reset() {
        contactMails.clear();
    }

    static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
        return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
