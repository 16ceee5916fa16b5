/*
 * Stand-in for the push platform and chat server that the bundled chat SDK (com.pelvonia.sdk) talks to,
 * which can't be had. A small working server on 127.0.0.1:8086: it registers devices of the app that
 * res/values/strings.xml names (push_appid with its push_secret), serves the app's information with the
 * chat address, keeps chat accounts with their push registration ids, takes device metrics, and queues
 * pushes whose deliveries it serves at their notification_url (GcmPusher hands them to the app as GCM
 * would). The chat server itself is ChatServer, at 127.0.0.1:8087. The system property
 * pelvonia.platform.url points the SDK's hard-coded platform hosts here.
 */
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushPlatformServer extends StandInServer {

    public static final int PORT = 8086;
    public static final String URL = "http://127.0.0.1:" + PORT;

    private static PushPlatformServer running;

    final String appId;
    final String secret;
    /** Registered devices by id: each holds its device_uuid and device_push_token. */
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** Chat accounts by jid: jid, name and api_token. */
    public final Map<String, JsonObject> chatAccounts = new LinkedHashMap<>();
    final Map<String, List<String>> registrationIds = new HashMap<>();
    /** Metric reports received. */
    public final List<JsonObject> metrics = new ArrayList<>();
    /** Deliveries by id: the notification objects served at their notification_url. */
    public final Map<String, JsonObject> deliveries = new LinkedHashMap<>();
    /** Pushes not yet handed to their device, by GCM registration token: the GCM intent extras of each. */
    final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    /** The chat server: messages, events, rosters and sockets. */
    public final ChatServer chat;

    public static synchronized PushPlatformServer start() {
        if (running == null) {
            try {
                running = new PushPlatformServer();
            } catch (Exception e) {
                throw new IllegalStateException("push platform stand-in can't start", e);
            }
            System.setProperty("pelvonia.platform.url", URL);
        }
        return running;
    }

    public static synchronized PushPlatformServer get() {
        return running;
    }

    /** Forgets every device, chat account, delivery and push, and closes the chat sockets. */
    public synchronized void reset() {
        devices.clear();
        chatAccounts.clear();
        registrationIds.clear();
        metrics.clear();
        deliveries.clear();
        pushes.clear();
        chat.reset();
    }

    private PushPlatformServer() throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        appId = stringResource(strings, "push_appid");
        secret = stringResource(strings, "push_secret");
        platformRoutes();
        chat = new ChatServer(this);
        listen(PORT);
        chat.start();
    }

    static String stringResource(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    /**
     * The app backend opens a chat account when a user picks a chat id (POST /user/push); the same name
     * (in any case) gets the same account. A jid holds no "_", which the SDK takes for a group.
     */
    public synchronized JsonObject openChatAccount(String username) {
        for (JsonObject account : chatAccounts.values()) {
            if (account.get("name").getAsString().equalsIgnoreCase(username)) {
                return account;
            }
        }
        String local = username.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.-]", "-");
        String jid = local + "@chat.127.0.0.1";
        for (int n = 2; chatAccounts.containsKey(jid); n++) {
            jid = local + "-" + n + "@chat.127.0.0.1";
        }
        JsonObject account = new JsonObject();
        account.addProperty("jid", jid);
        account.addProperty("name", username);
        account.addProperty("api_token", newToken());
        chatAccounts.put(jid, account);
        registrationIds.put(jid, new ArrayList<String>());
        return account;
    }

    public synchronized List<String> registrationIdsOf(String jid) {
        return registrationIds.get(jid);
    }

    /**
     * Queues a backend push for a device, named by the id the platform gave it (what the app keeps as its
     * push token) or by its GCM token: a delivery whose text is the app's JSON. Returns the GCM intent
     * extras (message_details with the notification_url, message_type gcm), or null for an unknown device.
     */
    public synchronized Map<String, String> pushToDevices(String deviceToken, JsonObject appPayload) {
        JsonObject notification = new JsonObject();
        notification.addProperty("text", appPayload.toString());
        return queueDelivery(deviceToken, notification);
    }

    /** Queues a campaign push (a platform notification with title, text and url) for a device, as above. */
    public synchronized Map<String, String> pushCampaign(String deviceToken, String title, String text, String url) {
        JsonObject notification = new JsonObject();
        notification.addProperty("campaign_id", newToken());
        notification.addProperty("title", title);
        notification.addProperty("alert", text);
        notification.addProperty("text", text);
        notification.addProperty("url", url);
        return queueDelivery(deviceToken, notification);
    }

    /** Hands over (and forgets) the pushes queued for a GCM registration token, oldest first. */
    public synchronized List<Map<String, String>> takePushes(String gcmToken) {
        List<Map<String, String>> queued = pushes.remove(gcmToken);
        return queued == null ? new ArrayList<Map<String, String>>() : queued;
    }

    private Map<String, String> queueDelivery(String deviceToken, JsonObject notification) {
        for (Map.Entry<String, JsonObject> device : devices.entrySet()) {
            String gcmToken = device.getValue().has("device_push_token") ? device.getValue().get("device_push_token").getAsString() : null;
            if (gcmToken != null && (device.getKey().equals(deviceToken) || gcmToken.equals(deviceToken))) {
                String id = String.valueOf(deliveries.size() + 1);
                deliveries.put(id, notification);
                JsonObject details = new JsonObject();
                details.addProperty("notification_url", URL + "/api/v1/deliveries/" + id);
                return queuePush(gcmToken, details);
            }
        }
        return null;
    }

    Map<String, String> queuePush(String gcmToken, JsonObject messageDetails) {
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("message_details", messageDetails.toString());
        extras.put("message_type", "gcm");
        List<Map<String, String>> queued = pushes.get(gcmToken);
        if (queued == null) {
            pushes.put(gcmToken, queued = new ArrayList<>());
        }
        queued.add(extras);
        return extras;
    }

    private void platformRoutes() {
        route("POST", "/api/v1/apps/([^/]+)/devices", false, r -> {
            if (!isApp(r) || r.json == null) {
                return Reply.json(401, new JsonObject());
            }
            // a device that registers again keeps its id and gets its new push token
            for (JsonObject device : devices.values()) {
                if (Objects.equals(device.get("device_uuid"), r.json.get("device_uuid"))) {
                    device.add("device_push_token", r.json.get("device_push_token"));
                    return Reply.ok(device);
                }
            }
            JsonObject device = r.json.deepCopy();
            String id = newToken();
            device.addProperty("id", id);
            devices.put(id, device);
            return Reply.ok(device);
        });
        route("GET", "/api/v1/apps/([^/]+)", false, r -> {
            if (!isApp(r)) {
                return Reply.json(401, new JsonObject());
            }
            JsonObject app = new JsonObject();
            app.addProperty("chat_enabled", true);
            app.addProperty("chat_universe_url", ChatServer.URL);
            JsonObject reply = new JsonObject();
            reply.add("app", app);
            return Reply.ok(reply);
        });
        route("GET", "/api/v1/deliveries/(\\d+)", false, r -> {
            JsonObject notification = deliveries.get(r.path[1]);
            if (!("Token token=" + secret).equals(r.authorization) || notification == null) {
                return Reply.json(notification == null ? 404 : 401, new JsonObject());
            }
            JsonObject reply = new JsonObject();
            reply.add("notification", notification);
            return Reply.ok(reply);
        });
        route("POST", "/api/device_metrics", false, r -> {
            if (r.json != null) {
                metrics.add(r.json);
            }
            return Reply.ok(new JsonObject());
        });
        route("POST", "/api/v1/user/store_registration_id", false, r -> {
            JsonObject account = accountOf(r);
            if (account == null) {
                return Reply.json(401, status("error"));
            }
            List<String> ids = registrationIds.get(account.get("jid").getAsString());
            String id = r.form.get("registration_id");
            if (id != null && !ids.contains(id)) {
                ids.add(id);
            }
            return Reply.ok(status("success"));
        });
        route("POST", "/api/v1/user/remove_registration_id", false, r -> {
            JsonObject account = accountOf(r);
            if (account == null) {
                return Reply.json(401, status("error"));
            }
            registrationIds.get(account.get("jid").getAsString()).remove(r.form.get("registration_id"));
            return Reply.ok(status("success"));
        });
    }

    private boolean isApp(Request r) {
        return r.path[1].equals(appId) && ("Token token=" + secret).equals(r.authorization);
    }

    /** The chat account whose api_token the request's form carries, or null. */
    JsonObject accountOf(Request r) {
        String token = r.form.get("api_token");
        for (JsonObject account : chatAccounts.values()) {
            if (token != null && token.equals(account.get("api_token").getAsString())) {
                return account;
            }
        }
        return null;
    }

    static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }
}
