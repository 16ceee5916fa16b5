/*
 * Stand-in for the push platform and chat server that the bundled chat SDK (com.pelvonia.sdk) talks to,
 * which can't be had. A small working server on 127.0.0.1:8086: it registers devices of the app that
 * res/values/strings.xml names (push_appid with its push_secret), serves the app's information with the
 * chat address, keeps chat accounts with their push registration ids, and takes device metrics. The system
 * property pelvonia.platform.url points the SDK's hard-coded platform hosts here.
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
import java.util.Map;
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
    /** Chat accounts by jid: username, api_token and the push registration ids stored for them. */
    public final Map<String, JsonObject> chatAccounts = new LinkedHashMap<>();
    final Map<String, List<String>> registrationIds = new HashMap<>();
    /** Metric rows received. */
    public final List<JsonObject> metrics = new ArrayList<>();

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

    private PushPlatformServer() throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        appId = stringResource(strings, "push_appid");
        secret = stringResource(strings, "push_secret");
        platformRoutes();
        chatRoutes();
        listen(PORT);
    }

    static String stringResource(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    /** The app backend opens a chat account when a user picks a chat id (POST /user/push). */
    public synchronized JsonObject openChatAccount(String username) {
        String jid = username.toLowerCase() + "@chat.127.0.0.1";
        JsonObject account = chatAccounts.get(jid);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("jid", jid);
            account.addProperty("name", username);
            account.addProperty("api_token", newToken());
            chatAccounts.put(jid, account);
            registrationIds.put(jid, new ArrayList<String>());
        }
        return account;
    }

    public synchronized List<String> registrationIdsOf(String jid) {
        return registrationIds.get(jid);
    }

    private void platformRoutes() {
        route("POST", "/api/v1/apps/([^/]+)/devices", false, r -> {
            if (!isApp(r)) {
                return Reply.json(401, new JsonObject());
            }
            JsonObject device = r.json == null ? new JsonObject() : r.json.deepCopy();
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
            app.addProperty("chat_universe_url", URL);
            JsonObject reply = new JsonObject();
            reply.add("app", app);
            return Reply.ok(reply);
        });
        route("POST", "/api/device_metrics", false, r -> {
            if (r.json != null) {
                metrics.add(r.json);
            }
            return Reply.ok(new JsonObject());
        });
    }

    private boolean isApp(Request r) {
        return r.path[1].equals(appId) && ("Token token=" + secret).equals(r.authorization);
    }

    private void chatRoutes() {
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
