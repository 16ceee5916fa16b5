/*
 * Part of the backend stand-in (see BackendServer): what happens on a user's numbers. The history of each
 * number is made of the SMS it sends (sms_messages) and the calls the Twilio confirmations let through, and
 * of the SMS and calls that reach it (test helpers receiveSms and receiveCall stand for the SMS gateway and
 * Twilio; an SMS between two users' numbers is delivered at once). Also the Twilio capability token, the
 * call and SMS confirmations (-1 invalid number, 0 not authorised, 1 go on), the number settings with the
 * voicemail greeting upload, and the recorded audio. Calls and SMS are paid from the wallet's credit.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class BackendNumbers {

    static final String ACCOUNT_SID = "ACstandin0000000000000000000000000";

    final BackendServer server;
    private final byte[] tokenKey;
    /** History rows per number token, oldest first: HistoricalItemDetail JSON plus "read". */
    final Map<String, List<JsonObject>> histories = new HashMap<>();
    /** Recorded audio (greetings and voicemails) by id. */
    final Map<String, byte[]> audio = new HashMap<>();
    /** The confirmed outgoing call of each user that has not been hung up yet. */
    final Map<String, JsonObject> openCalls = new HashMap<>();
    /** Pushes the backend sent: username and the push text (the JSON that the push's text carries). */
    public final List<String[]> pushes = new ArrayList<>();

    BackendNumbers(BackendServer server) {
        this.server = server;
        tokenKey = server.newToken().getBytes(StandardCharsets.US_ASCII);
        server.route("GET", "/user/phone_numbers/([^/]+)/histories", true, r -> {
            JsonObject number = byToken(r.user, r.path[1]);
            if (number == null) {
                return unknownNumber();
            }
            String own = number.get("phone_number").getAsString();
            Map<String, JsonObject> items = new LinkedHashMap<>();
            List<JsonObject> rows = history(r.path[1]);
            for (int i = rows.size() - 1; i >= 0; i--) {
                JsonObject row = rows.get(i);
                String party = party(row, own);
                JsonObject item = items.get(party);
                if (item == null) {
                    item = new JsonObject();
                    String name = server.agenda.nameOf(r.user, party);
                    item.addProperty("name", name == null ? party : name);
                    item.addProperty("phone_number", party);
                    for (String key : new String[] {"type", "date", "content_message"}) {
                        item.add(key, row.get(key));
                    }
                    item.addProperty("pending", 0);
                    items.put(party, item);
                }
                if (!row.get("read").getAsBoolean()) {
                    item.addProperty("pending", item.get("pending").getAsInt() + 1);
                }
            }
            JsonArray list = new JsonArray();
            items.values().forEach(list::add);
            return Reply.ok(list);
        });
        server.route("GET", "/user/phone_numbers/([^/]+)/histories/([^/]+)", true, r -> {
            JsonObject number = byToken(r.user, r.path[1]);
            if (number == null) {
                return unknownNumber();
            }
            JsonArray list = new JsonArray();
            for (JsonObject row : history(r.path[1])) {
                if (r.path[2].equals(party(row, number.get("phone_number").getAsString()))) {
                    row.addProperty("read", true);
                    list.add(detail(row));
                }
            }
            return Reply.ok(list);
        });
        server.route("POST", "/user/phone_numbers/([^/]+)/boom", true, r -> {
            JsonObject number = byToken(r.user, r.path[1]);
            if (number == null) {
                return unknownNumber();
            }
            history(r.path[1]).removeIf(row -> party(row, number.get("phone_number").getAsString()).equals(r.form.get("phone_number_contact")));
            return Reply.ok(new JsonObject());
        });
        server.route("DELETE", "/user/phone_numbers/([^/]+)/ultra_boom", true, r -> {
            if (byToken(r.user, r.path[1]) == null) {
                return unknownNumber();
            }
            history(r.path[1]).clear();
            return Reply.ok(new JsonObject());
        });
        server.route("POST", "/user/phone_numbers/([^/]+)/sms_messages", true, this::sendSms);
        server.route("PUT", "/user/phone_numbers/([^/]+)/setting", true, this::settings);
        server.route("GET", "/audio/([0-9a-f]+)", false, r -> audio.containsKey(r.path[1])
                ? new Reply(200, audio.get(r.path[1]), "audio/wav") : Reply.error(404, 404, "id", "Audio", "No such recording"));
        server.route("GET", "/twilio/capability_token", true, r -> {
            int expires = r.query.containsKey("expires") ? Integer.parseInt(r.query.get("expires")) : 3600;
            JsonObject credentials = new JsonObject();
            credentials.addProperty("token", capabilityToken(r.user.get("username").getAsString(), expires));
            credentials.addProperty("expires", expires);
            credentials.addProperty("account_sid", ACCOUNT_SID);
            return Reply.ok(credentials);
        });
        server.route("GET", "/twilio/confirmations", true, r -> {
            String type = r.query.get("type");
            if (!"call".equals(type) && !"sms".equals(type)) {
                return Reply.error(422, 102, "type", "Confirmation", "Unknown type");
            }
            JsonObject number = byPhone(r.user, r.query.get("from"));
            int confirmation = confirm(r.user, number, type, r.query.get("to"));
            if (confirmation == 1 && "call".equals(type)) {
                JsonObject row = add(number.get("token").getAsString(), r.query.get("from"), r.query.get("to"), "CALL_COMPLETED", null, true);
                row.addProperty("duration", 0);
                openCalls.put(r.user.get("username").getAsString(), row);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("confirmation", confirmation);
            return Reply.ok(reply);
        });
    }

    void reset() {
        histories.clear();
        audio.clear();
        openCalls.clear();
        pushes.clear();
    }

    private Reply sendSms(Request r) {
        JsonObject number = byToken(r.user, r.path[1]);
        String to = r.json == null || !r.json.has("to") ? null : r.json.get("to").getAsString();
        String body = r.json == null || !r.json.has("body") ? null : r.json.get("body").getAsString();
        if (number == null) {
            return unknownNumber();
        }
        if (body == null || body.isEmpty()) {
            return Reply.error(422, 102, "body", "SMS", "The message is empty");
        }
        int confirmation = confirm(r.user, number, "sms", to);
        if (confirmation != 1) {
            return confirmation < 0 ? Reply.error(422, 102, "InvalidPhoneNumber", "SMS", "The phone number is not valid")
                    : Reply.error(422, 102, "to", "SMS", "Not authorised to send this SMS");
        }
        String from = number.get("phone_number").getAsString();
        server.store.credit(r.user, -server.store.catalogue.get("sms_cost").getAsDouble());
        JsonObject row = add(number.get("token").getAsString(), from, to, "SMS", body, true);
        JsonObject owner = server.store.owner(to);
        if (owner != null) {
            receiveSms(owner.get("username").getAsString(), byPhone(owner, to).get("token").getAsString(), from, body);
        }
        return Reply.ok(detail(row));
    }

    private Reply settings(Request r) {
        JsonObject number = byToken(r.user, r.path[1]);
        if (number == null) {
            return unknownNumber();
        }
        JsonObject settings = number.getAsJsonObject("phone_number_setting");
        if (r.contentType != null && r.contentType.startsWith("multipart/")) {
            byte[] greeting = part(r, "phone_number_setting[voice_mail]");
            if (greeting == null || greeting.length == 0) {
                return Reply.error(422, 102, "voice_mail", "PhoneNumberSetting", "No greeting received");
            }
            if (settings.has("voice_mail_url")) {
                audio.remove(settings.get("voice_mail_url").getAsString().replaceAll(".*/", ""));
            }
            String id = server.newToken();
            audio.put(id, greeting);
            settings.addProperty("voice_mail_url", BackendServer.URL + "/audio/" + id);
            return Reply.ok(r.user);
        }
        String forwarding = r.form.get("phone_number_setting[call_forwarding_number]");
        if (forwarding != null && !forwarding.isEmpty() && !"null".equals(forwarding) && !forwarding.matches("\\+[0-9]{6,16}")) {
            return Reply.error(422, 102, "InvalidPhoneNumber", "PhoneNumberSetting", "The forwarding number must start with +");
        }
        if (r.form.containsKey("phone_number_setting[name]")) {
            settings.addProperty("name", r.form.get("phone_number_setting[name]"));
        }
        if (r.form.containsKey("phone_number_setting[voice_mail_enabled]")) {
            settings.addProperty("voice_mail_enabled", Boolean.parseBoolean(r.form.get("phone_number_setting[voice_mail_enabled]")));
        }
        if (forwarding != null) {
            settings.addProperty("call_forwarding_number", forwarding);
        }
        return Reply.ok(r.user);
    }

    /** -1 when the number called or written to is not valid, 0 when the user may not, 1 when they may. */
    int confirm(JsonObject user, JsonObject number, String type, String to) {
        if (to == null || !to.matches("\\+?[0-9]{6,16}")) {
            return -1;
        }
        if (number == null || number.get("is_expired").getAsBoolean() || !number.get("call".equals(type) ? "can_voice" : "can_sms").getAsBoolean()) {
            return 0;
        }
        String countryCode = "+" + server.store.countryOf(number.get("phone_number").getAsString()).get("country_code").getAsString();
        if ("sms".equals(type) && to.startsWith("+") && !to.startsWith(countryCode) && !number.get("can_send_international_sms").getAsBoolean()) {
            return 0;
        }
        double cost = server.store.catalogue.get("call".equals(type) ? "call_cost_per_minute" : "sms_cost").getAsDouble();
        return user.getAsJsonObject("wallet").get("credits").getAsDouble() < cost ? 0 : 1;
    }

    /** Test helper: ends the user's confirmed outgoing call after the given seconds and charges it. */
    public JsonObject hangUp(String username, int seconds) {
        synchronized (server) {
            JsonObject row = openCalls.remove(username);
            if (row == null) {
                return null;
            }
            row.addProperty("type", seconds > 0 ? "CALL_COMPLETED" : "CALL_CANCELED");
            row.addProperty("duration", seconds);
            server.store.credit(server.users.get(username),
                    -Math.ceil(seconds / 60.0) * server.store.catalogue.get("call_cost_per_minute").getAsDouble());
            return detail(row);
        }
    }

    /**
     * Test helper, as the SMS gateway posts an SMS to a user's number: records it unread in the number's
     * history and returns the text of the "sms" push sent to the user, or null when the number is not the
     * user's, is expired or the sender is blocked.
     */
    public String receiveSms(String username, String numberToken, String from, String text) {
        synchronized (server) {
            JsonObject user = server.users.get(username);
            JsonObject number = user == null ? null : byToken(user, numberToken);
            if (number == null || number.get("is_expired").getAsBoolean() || server.agenda.isBlocked(username, from)) {
                return null;
            }
            JsonObject push = detail(add(numberToken, from, number.get("phone_number").getAsString(), "SMS", text, false));
            push.addProperty("type", "sms");
            // the app takes the push's "to" for the number's token (it opens that number's history)
            push.addProperty("to", numberToken);
            String name = server.agenda.nameOf(user, from);
            push.addProperty("message", "New SMS from " + (name == null ? from : name));
            push(username, push);
            return push.toString();
        }
    }

    /** Sends a push to the user: kept in pushes and handed to the push platform for each of the user's devices. */
    void push(String username, JsonObject push) {
        pushes.add(new String[] {username, push.toString()});
        for (JsonElement device : server.users.get(username).getAsJsonArray("devices")) {
            JsonElement id = device.getAsJsonObject().get("device_id");
            if (id != null && !id.isJsonNull()) {
                PushPlatformServer.start().pushToDevices(id.getAsString(), push);
            }
        }
    }

    /**
     * Test helper, as Twilio reports a call to a user's number: answered for answeredSeconds (> 0), else a
     * voicemail when the number has voicemail on and the caller left one, else missed. Returns the history
     * row, or null when the number is not the user's, is expired or the caller is blocked.
     */
    public JsonObject receiveCall(String username, String numberToken, String from, int answeredSeconds, byte[] voiceMail) {
        synchronized (server) {
            JsonObject user = server.users.get(username);
            JsonObject number = user == null ? null : byToken(user, numberToken);
            if (number == null || number.get("is_expired").getAsBoolean() || server.agenda.isBlocked(username, from)) {
                return null;
            }
            String to = number.get("phone_number").getAsString();
            boolean voiceMailOn = number.getAsJsonObject("phone_number_setting").get("voice_mail_enabled").getAsBoolean();
            JsonObject row;
            if (answeredSeconds > 0) {
                row = add(numberToken, from, to, "CALL_COMPLETED", null, true);
                row.addProperty("duration", answeredSeconds);
            } else if (voiceMailOn && voiceMail != null) {
                row = add(numberToken, from, to, "VOICE_MAIL", null, false);
                String id = server.newToken();
                audio.put(id, voiceMail);
                row.addProperty("voice_mail_url", BackendServer.URL + "/audio/" + id);
            } else {
                row = add(numberToken, from, to, "CALL_NO_ANSWER", null, false);
            }
            return detail(row);
        }
    }

    private JsonObject add(String numberToken, String from, String to, String type, String message, boolean read) {
        JsonObject row = new JsonObject();
        row.addProperty("from", from);
        row.addProperty("to", to);
        row.addProperty("type", type);
        row.addProperty("date", BackendServer.date(new Date()));
        row.addProperty("content_message", message);
        row.addProperty("duration", 0);
        row.addProperty("read", read);
        history(numberToken).add(row);
        return row;
    }

    List<JsonObject> history(String numberToken) {
        return histories.computeIfAbsent(numberToken, token -> new ArrayList<>());
    }

    /** A history row as HistoricalItemDetail reads it. */
    static JsonObject detail(JsonObject row) {
        JsonObject detail = row.deepCopy();
        detail.remove("read");
        return detail;
    }

    /** The other end of a history row. */
    static String party(JsonObject row, String own) {
        return own.equals(row.get("from").getAsString()) ? row.get("to").getAsString() : row.get("from").getAsString();
    }

    JsonObject byToken(JsonObject user, String token) {
        return find(user, "token", token);
    }

    JsonObject byPhone(JsonObject user, String phone) {
        return find(user, "phone_number", phone);
    }

    private static JsonObject find(JsonObject user, String key, String value) {
        for (JsonElement number : user.getAsJsonArray("phone_numbers")) {
            if (number.getAsJsonObject().get(key).getAsString().equals(value)) {
                return number.getAsJsonObject();
            }
        }
        return null;
    }

    static Reply unknownNumber() {
        return Reply.error(404, 404, "token", "PhoneNumber", "Not one of your numbers");
    }

    /** A capability token as Twilio's are made: a JWT naming the client, signed with the server's key. */
    String capabilityToken(String client, int expires) throws Exception {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", ACCOUNT_SID);
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + expires);
        claims.addProperty("scope", "scope:client:incoming?clientName=" + client + " scope:client:outgoing?clientName=" + client);
        String unsigned = base64.encodeToString("{\"typ\":\"JWT\",\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
        return unsigned + "." + base64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.US_ASCII)));
    }

    /** The content of the multipart body's part of that name, or null. */
    static byte[] part(Request r, String name) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (!m.find()) {
            return null;
        }
        for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
            int headers = part.indexOf("\r\n\r\n");
            if (headers > 0 && part.substring(0, headers).contains("name=\"" + name + "\"")) {
                String data = part.substring(headers + 4);
                return (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
