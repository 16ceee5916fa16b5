/*
 * Part of the push platform stand-in (see PushPlatformServer): the chat server that the chat SDK
 * (com.pelvonia.sdk) reaches at the chat_universe_url, http://127.0.0.1:8087. Its REST paths
 * (/api/v1/...) are routes of PushPlatformServer; its websocket (/presence/app, Java-WebSocket) listens
 * on 127.0.0.1:8088. One port serves both, as the SDK derives both from one address: it hands each
 * connection on by its first request (a websocket upgrade or plain HTTP). It keeps rosters, stores the
 * messages accounts send each other, makes an event for the receiver of each and pokes it through its
 * socket (or queues a GCM push with the event_url while it has none), serves history and attachments,
 * and relays typing frames.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.StandInServer.Reply;

public class ChatServer {

    public static final int PORT = 8087;
    public static final String URL = "http://127.0.0.1:" + PORT;
    static final int SOCKET_PORT = 8088;

    /** Event fields by message type: event key, then the key in the message body's data. */
    private static final Map<String, String[]> EVENT_FIELDS = new HashMap<>();

    static {
        EVENT_FIELDS.put("text", new String[]{"message", "text"});
        EVENT_FIELDS.put("picture", new String[]{"picture_url", "url", "picture_thumbnail_url", "thumbnail"});
        EVENT_FIELDS.put("video", new String[]{"video_url", "url", "video_thumbnail_url", "thumbnail"});
        EVENT_FIELDS.put("location", new String[]{"map_url", "thumbnail", "position", "position"});
        EVENT_FIELDS.put("contact", new String[]{"contact_name", "name", "contact_vcard", "vcard"});
        EVENT_FIELDS.put("custom", new String[]{"custom_title", "title", "custom_description", "description",
                "custom_data", "custom_data", "custom_sharing_url", "sharing_url", "custom_thumbnail_url", "thumbnail"});
    }

    /** Keys of a history entry taken from the message body's data. */
    private static final String[] HISTORY_FIELDS = {"text", "url", "thumbnail", "position", "name", "vcard", "sharing_url", "custom_data"};

    private final PushPlatformServer platform;
    /** Every message stored, as the SDK sent it (BaseMessageModel JSON, from set to the sender), in order. */
    public final List<JsonObject> messages = new ArrayList<>();
    /** Events by the jid they are for, oldest first. */
    public final Map<String, List<JsonObject>> events = new HashMap<>();
    /** Ids of the events already handed out (through the events list or an event_url). */
    final Set<String> deliveredEvents = new HashSet<>();
    /** The chats of each account: its friends' jids. */
    public final Map<String, Set<String>> rosters = new HashMap<>();
    /** By "jid friendJid": how many messages were stored when the account destroyed that chat. */
    final Map<String, Integer> destroyedAt = new HashMap<>();
    final Map<String, Reply> files = new HashMap<>();
    final Map<String, Set<WebSocket>> sockets = new HashMap<>();
    private final Sockets socketServer = new Sockets();
    private int lastEventId;

    private interface ChatHandler {
        Reply handle(StandInServer.Request r, String me, Map<String, Part> parts) throws Exception;
    }

    /** A part of a multipart body: its file name and bytes. */
    private static class Part {
        String fileName;
        byte[] data;
    }

    ChatServer(PushPlatformServer platform) {
        this.platform = platform;
        routes();
    }

    /** Starts the websocket server and the chat port in front of it. */
    void start() throws Exception {
        socketServer.start();
        if (!socketServer.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("chat websocket did not start");
        }
        final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    daemon(() -> handOn(client));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /** Forgets messages, events, rosters and files, and closes every socket (called with the platform locked). */
    void reset() {
        messages.clear();
        events.clear();
        deliveredEvents.clear();
        rosters.clear();
        destroyedAt.clear();
        files.clear();
        List<WebSocket> open = new ArrayList<>();
        sockets.values().forEach(open::addAll);
        sockets.clear();
        open.forEach(WebSocket::close);
    }

    /** Stores a text message from one account to another, as the SDK sends it; returns its id. */
    public String sendText(String fromJid, String toJid, String text) {
        return sendText(fromJid, toJid, text, new Date());
    }

    /** As sendText, for a message sent at the given time. */
    public String sendText(String fromJid, String toJid, String text, Date sent) {
        JsonObject data = new JsonObject();
        data.addProperty("text", text);
        return sendMessage(fromJid, toJid, "text", data, sent);
    }

    /**
     * Stores a message of a type (text, picture, video, location, contact) with its body's data, as the SDK
     * sends it (picture and video: url, thumbnail; location: thumbnail, position; contact: name, vcard).
     */
    public String sendMessage(String fromJid, String toJid, String type, JsonObject data, Date sent) {
        synchronized (platform) {
            String id = System.currentTimeMillis() + "_" + toJid.split("@")[0];
            while (find(id) != null) {
                id = (Long.parseLong(id.substring(0, id.indexOf('_'))) + 1) + id.substring(id.indexOf('_'));
            }
            JsonObject body = new JsonObject();
            body.add("data", data);
            body.addProperty("type", type);
            body.addProperty("id", id);
            JsonObject message = new JsonObject();
            message.addProperty("from", fromJid);
            message.addProperty("to", toJid);
            message.addProperty("type", "chat");
            message.addProperty("date", date(sent));
            message.add("body", body);
            store(message);
            return id;
        }
    }

    /** Sends a typing frame to the friend's sockets, naming the one who types. */
    public void relayTyping(String fromJid, String friendJid, boolean begin) {
        synchronized (platform) {
            for (WebSocket socket : socketsOf(friendJid)) {
                if (socket.isOpen()) {
                    socket.send("typing:" + (begin ? "begin" : "end") + ":" + fromJid);
                }
            }
        }
    }

    public boolean isOnline(String jid) {
        synchronized (platform) {
            return !socketsOf(jid).isEmpty();
        }
    }

    private Set<WebSocket> socketsOf(String jid) {
        Set<WebSocket> open = sockets.get(jid);
        return open == null ? new HashSet<WebSocket>() : open;
    }

    private Set<String> rosterOf(String jid) {
        Set<String> roster = rosters.get(jid);
        if (roster == null) {
            rosters.put(jid, roster = new LinkedHashSet<>());
        }
        return roster;
    }

    private JsonObject find(String messageId) {
        for (JsonObject message : messages) {
            if (messageId.equals(message.getAsJsonObject("body").get("id").getAsString())) {
                return message;
            }
        }
        return null;
    }

    private static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Keeps a message, puts the chat in both rosters and makes the receiver's event. */
    private void store(JsonObject message) {
        String from = message.get("from").getAsString();
        String to = message.get("to").getAsString();
        if (!message.has("date")) {
            message.addProperty("date", date(new Date()));
        }
        messages.add(message);
        rosterOf(from).add(to);
        rosterOf(to).add(from);

        JsonObject body = message.getAsJsonObject("body");
        JsonObject data = body.has("data") ? body.getAsJsonObject("data") : new JsonObject();
        String type = body.get("type").getAsString();
        String eventId = String.valueOf(++lastEventId);
        JsonObject event = new JsonObject();
        event.addProperty("event_id", eventId);
        event.addProperty("event_type", type);
        event.addProperty("chat_type", "single");
        event.add("chat_name", platform.chatAccounts.get(from).get("name"));
        event.add("date", message.get("date"));
        event.add("message_id", body.get("id"));
        event.addProperty("source_jid", from);
        event.addProperty("target_jid", to);
        String[] fields = EVENT_FIELDS.containsKey(type) ? EVENT_FIELDS.get(type) : new String[0];
        for (int i = 0; i < fields.length; i += 2) {
            if (data.has(fields[i + 1])) {
                event.add(fields[i], data.get(fields[i + 1]));
            }
        }
        List<JsonObject> queue = events.get(to);
        if (queue == null) {
            events.put(to, queue = new ArrayList<>());
        }
        queue.add(event);

        if (isOnline(to)) {
            for (WebSocket socket : socketsOf(to)) {
                if (socket.isOpen()) {
                    socket.send("poke");
                }
            }
        } else {
            JsonObject details = new JsonObject();
            details.addProperty("event_url", URL + "/api/v1/event?event_id=" + eventId);
            for (String registrationId : platform.registrationIdsOf(to)) {
                platform.queuePush(registrationId, details);
            }
        }
    }

    private void chatRoute(String path, final ChatHandler handler) {
        platform.route("POST", "/api/v1/" + path, false, r -> {
            Map<String, Part> parts = new HashMap<>();
            if (r.contentType != null && r.contentType.startsWith("multipart/form-data")) {
                parts = multipart(r);
                if (parts.containsKey("api_token")) {
                    r.form.put("api_token", new String(parts.get("api_token").data, StandardCharsets.UTF_8));
                }
            }
            JsonObject me = platform.accountOf(r);
            return me == null ? Reply.json(401, PushPlatformServer.status("error"))
                    : handler.handle(r, me.get("jid").getAsString(), parts);
        });
    }

    private static Reply success(String key, JsonElement value) {
        JsonObject reply = PushPlatformServer.status("success");
        reply.add(key, value);
        return Reply.ok(reply);
    }

    private static Reply failure(String message) {
        JsonObject reply = PushPlatformServer.status("error");
        reply.addProperty("message", message);
        return Reply.ok(reply);
    }

    private void routes() {
        chatRoute("roster/get", (r, me, parts) -> {
            JsonArray roster = new JsonArray();
            for (String jid : rosterOf(me)) {
                JsonObject info = new JsonObject();
                info.addProperty("jid", jid);
                info.add("friend_name", platform.chatAccounts.get(jid).get("name"));
                JsonObject chat = new JsonObject();
                chat.addProperty("type", "chat");
                chat.add("info", info);
                roster.add(chat);
            }
            return success("roster", roster);
        });
        chatRoute("chat/create", (r, me, parts) -> {
            JsonObject friend = platform.chatAccounts.get(r.form.get("jid"));
            if (friend == null || friend.get("jid").getAsString().equals(me)) {
                return failure("User not found");
            }
            rosterOf(me).add(friend.get("jid").getAsString());
            JsonObject info = new JsonObject();
            info.add("jid", friend.get("jid"));
            info.add("friend_name", friend.get("name"));
            return success("chat_info", info);
        });
        chatRoute("(chat/destroy|group/leave)", (r, me, parts) -> {
            rosterOf(me).remove(r.form.get("jid"));
            destroyedAt.put(me + " " + r.form.get("jid"), messages.size());
            return Reply.ok(PushPlatformServer.status("success"));
        });
        chatRoute("messages/create", (r, me, parts) -> {
            byte[] decoded = Base64.getMimeDecoder().decode(r.form.get("messages"));
            int saved = 0;
            JsonObject failed = new JsonObject();
            for (JsonElement element : JsonParser.parseString(new String(decoded, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject message = element.getAsJsonObject();
                String id = message.getAsJsonObject("body").get("id").getAsString();
                String to = message.has("to") ? message.get("to").getAsString() : null;
                if (to == null || to.equals(me) || !platform.chatAccounts.containsKey(to)) {
                    failed.addProperty(id, "Unknown recipient");
                    continue;
                }
                message.addProperty("from", me);
                // a batch sent again after an error keeps one copy of each message
                JsonObject known = find(id);
                if (known == null || !known.get("from").getAsString().equals(me)) {
                    store(message);
                }
                saved++;
            }
            JsonObject reply = PushPlatformServer.status("success");
            reply.addProperty("saved_messages", saved);
            reply.add("failed_messages", failed);
            return Reply.ok(reply);
        });
        chatRoute("messages/history", (r, me, parts) -> {
            String jid = r.form.get("jid");
            String fromId = r.form.get("from_id");
            Integer destroyed = destroyedAt.get(me + " " + jid);
            List<JsonObject> chat = new ArrayList<>();
            int end = -1;
            for (int i = destroyed == null ? 0 : destroyed; i < messages.size(); i++) {
                JsonObject m = messages.get(i);
                String from = m.get("from").getAsString();
                String to = m.get("to").getAsString();
                if (from.equals(me) && to.equals(jid) || from.equals(jid) && to.equals(me)) {
                    if (m.getAsJsonObject("body").get("id").getAsString().equals(fromId)) {
                        end = chat.size();
                    }
                    chat.add(m);
                }
            }
            // older than from_id (nothing when from_id is not a message of this chat), at most num
            chat = chat.subList(0, fromId == null ? chat.size() : Math.max(end, 0));
            chat = chat.subList(Math.max(0, chat.size() - Integer.parseInt(r.form.get("num"))), chat.size());
            JsonArray history = new JsonArray();
            for (JsonObject m : chat) {
                JsonObject body = m.getAsJsonObject("body");
                JsonObject data = body.has("data") ? body.getAsJsonObject("data") : new JsonObject();
                JsonObject entry = new JsonObject();
                entry.add("type", body.get("type"));
                entry.add("date", m.get("date"));
                entry.add("id", body.get("id"));
                entry.add("from", m.get("from"));
                for (String key : HISTORY_FIELDS) {
                    if (data.has(key)) {
                        entry.add(key, data.get(key));
                    }
                }
                history.add(entry);
            }
            return success("messages", history);
        });
        chatRoute("events", (r, me, parts) -> {
            String after = r.form.get("event_id");
            List<JsonObject> fresh = new ArrayList<>();
            for (JsonObject event : eventsOf(me)) {
                String id = event.get("event_id").getAsString();
                if (!deliveredEvents.contains(id) && (after == null || after.isEmpty() || Long.parseLong(id) > Long.parseLong(after))) {
                    fresh.add(event);
                }
            }
            if (r.form.get("num_events") != null) {
                int num = Math.min(Integer.parseInt(r.form.get("num_events")), fresh.size());
                fresh = after == null || after.isEmpty() ? fresh.subList(fresh.size() - num, fresh.size()) : fresh.subList(0, num);
            }
            // newest first: the SDK keeps the first one's id as where to go on from
            JsonArray list = new JsonArray();
            for (int i = fresh.size() - 1; i >= 0; i--) {
                list.add(fresh.get(i));
                deliveredEvents.add(fresh.get(i).get("event_id").getAsString());
            }
            return success("events", list);
        });
        chatRoute("event", (r, me, parts) -> {
            String id = r.query.containsKey("event_id") ? r.query.get("event_id") : r.form.get("event_id");
            for (JsonObject event : eventsOf(me)) {
                if (event.get("event_id").getAsString().equals(id) && deliveredEvents.add(id)) {
                    return success("event", event);
                }
            }
            return Reply.ok(PushPlatformServer.status("success"));
        });
        chatRoute("attachments/upload-(photo|video)", (r, me, parts) -> {
            Part file = parts.get(r.path[1]);
            if (file == null) {
                return failure("No " + r.path[1] + " given");
            }
            String type = URLConnection.guessContentTypeFromName(file.fileName);
            String id = platform.newToken();
            files.put(id, new Reply(200, file.data, type != null ? type : r.path[1].equals("photo") ? "image/jpeg" : "video/mp4"));
            String url = URL + "/files/" + id + "/" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            JsonObject info = new JsonObject();
            info.addProperty("url", url);
            // a photo is its own thumbnail; a video has none
            info.addProperty("thumbnail", r.path[1].equals("photo") ? url : null);
            return success("info", info);
        });
        chatRoute("attachments/upload-map", (r, me, parts) -> {
            double lat = Double.parseDouble(r.form.get("lat"));
            double lng = Double.parseDouble(r.form.get("lng"));
            String url = URL + "/maps/map.png?lat=" + lat + "&lng=" + lng;
            JsonObject info = new JsonObject();
            info.addProperty("url", url);
            info.addProperty("thumbnail", url);
            return success("info", info);
        });
        platform.route("GET", "/files/([0-9a-f]+)/.*", false, r -> {
            Reply file = files.get(r.path[1]);
            return file != null ? file : Reply.json(404, new JsonObject());
        });
        platform.route("GET", "/maps/map.png", false, r -> new Reply(200,
                mapImage(Double.parseDouble(r.query.get("lat")), Double.parseDouble(r.query.get("lng"))), "image/png"));
    }

    private List<JsonObject> eventsOf(String jid) {
        List<JsonObject> list = events.get(jid);
        return list == null ? new ArrayList<JsonObject>() : list;
    }

    /** A small world map (equirectangular, 30 degree grid) with a marker at the position. */
    static byte[] mapImage(double lat, double lng) throws IOException {
        BufferedImage image = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xAAD3DF));
        g.fillRect(0, 0, 240, 120);
        g.setColor(new Color(0x7FA7B5));
        for (int i = 20; i < 240; i += 20) {
            g.drawLine(i, 0, i, 120);
            g.drawLine(0, i, 240, i);
        }
        g.setColor(Color.RED);
        g.fillOval((int) ((lng + 180) / 360 * 240) - 5, (int) ((90 - lat) / 180 * 120) - 5, 10, 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Part> multipart(StandInServer.Request r) {
        Map<String, Part> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[r.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.body, 0, body, 2, r.body.length);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, delimiter, 0); start >= 0; ) {
            int data = indexOf(body, blank, start);
            int next = data < 0 ? -1 : indexOf(body, delimiter, data);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, data - start, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                Part part = new Part();
                part.fileName = fileName.find() ? fileName.group(1) : name.group(1);
                part.data = Arrays.copyOfRange(body, data + 4, next);
                parts.put(name.group(1), part);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "chat stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads a connection's first request head and joins it to the websocket server or the REST server. */
    private static void handOn(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, matched = 0; matched < 4 && (b = in.read()) >= 0; ) {
                head.write(b);
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            boolean upgrade = Pattern.compile("(?im)^upgrade:\\s*websocket").matcher(head.toString("ISO-8859-1")).find();
            Socket server = new Socket("127.0.0.1", upgrade ? SOCKET_PORT : PushPlatformServer.PORT);
            server.getOutputStream().write(head.toByteArray());
            InputStream fromServer = server.getInputStream();
            daemon(() -> pipe(fromServer, server, client));
            pipe(in, client, server);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(InputStream in, Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                to.getOutputStream().write(buffer, 0, n);
                to.getOutputStream().flush();
            }
        } catch (IOException ignored) {
            // the other side has closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** The websocket server: a socket per signed-in connection, by the jid of its handshake. */
    private class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Sockets() {
            super(new InetSocketAddress("127.0.0.1", SOCKET_PORT));
            setReuseAddr(true);
            setDaemon(true);
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
            synchronized (platform) {
                JsonObject account = platform.chatAccounts.get(request.getFieldValue("jid"));
                if (account == null || !account.get("api_token").getAsString().equals(request.getFieldValue("api-token"))) {
                    throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Unknown jid or api-token");
                }
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String jid = handshake.getFieldValue("jid");
            conn.setAttachment(jid);
            synchronized (platform) {
                Set<WebSocket> open = sockets.get(jid);
                if (open == null) {
                    sockets.put(jid, open = new HashSet<>());
                }
                open.add(conn);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (platform) {
                socketsOf(conn.<String>getAttachment()).remove(conn);
            }
        }

        /** typing:begin:<friendJid> and typing:end:<friendJid> go on to the friend; hb-ack needs nothing. */
        @Override
        public void onMessage(WebSocket conn, String message) {
            String[] parts = message.split(":");
            if (parts.length == 3 && parts[0].equals("typing")) {
                relayTyping(conn.<String>getAttachment(), parts[2], parts[1].equals("begin"));
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
