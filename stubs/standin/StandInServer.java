/*
 * The HTTP plumbing that the stand-in servers share (see BackendServer and PushPlatformServer): a route
 * table of method and path pattern, form and JSON bodies, JSON replies. Not part of the app.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through serve, which calls the synchronized dispatch, so only one handler runs
 * at a time. dispatch decodes the path, query and body, then tries the routes in the order they
 * were added. It answers 405 when some pattern matched but no route had that method, and 404 when
 * no pattern matched. A route marked signedIn gets 401 unless signedInUser names a user, and that
 * method gives null unless a subclass overrides it. Any exception from a handler becomes a 500
 * error body.
 */
public abstract class StandInServer {

    /** A request as the handlers see it: path groups, query and form fields, JSON body, signed-in user. */
    public static class Request {
        public String method;
        public String[] path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> form = new HashMap<>();
        public JsonObject json;
        public byte[] body;
        public String contentType;
        public String authorization;
        public JsonObject user;
    }

    /** A reply: status and body (JSON text, or raw bytes with a content type). */
    public static class Reply {
        final int status;
        final byte[] body;
        final String contentType;

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply json(int status, JsonElement element) {
            return new Reply(status, element.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }

        static Reply ok(JsonElement element) {
            return json(200, element);
        }

        /** An error body as the app's BaseModel reads it. */
        static Reply error(int status, int code, String field, String resource, String message) {
            return error(status, code, field, resource, message, null);
        }

        static Reply error(int status, int code, String field, String resource, String message, JsonObject custom) {
            JsonObject err = new JsonObject();
            err.addProperty("code", code);
            err.addProperty("field", field);
            err.addProperty("resource", resource);
            err.add("custom", custom);
            JsonObject body = new JsonObject();
            body.addProperty("message", message);
            JsonArray errors = new JsonArray();
            errors.add(err);
            body.add("errors", errors);
            return json(status, body);
        }
    }

    public interface Handler {
        Reply handle(Request r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean signedIn;
        final Handler handler;

        Route(String method, String path, boolean signedIn, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private int port;

    /** Listens on 127.0.0.1 at the given port. */
    void listen(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Stops answering, as a host out of reach would; the data stays. */
    public synchronized void stop() {
        server.stop(0);
    }

    /** Answers again after stop(). */
    public synchronized void resume() throws IOException {
        listen(port);
    }

    /** Adds an endpoint; path is a regex whose groups reach the handler as r.path. */
    public synchronized void route(String method, String path, boolean signedIn, Handler handler) {
        routes.add(new Route(method, path, signedIn, handler));
    }

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    static Reply text(String text) {
        return new Reply(200, text.getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, 500, null, null, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply dispatch(HttpExchange ex) throws Exception {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getRawPath();
        String path = URLDecoder.decode(rawPath.length() > 1 && rawPath.endsWith("/") ? rawPath.substring(0, rawPath.length() - 1) : rawPath, "UTF-8");
        parseFields(ex.getRequestURI().getRawQuery(), r.query);
        r.body = readAll(ex.getRequestBody());
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.authorization = ex.getRequestHeaders().getFirst("Authorization");
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseFields(text, r.form);
        } else if (r.contentType != null && r.contentType.startsWith("application/json") && !text.isEmpty()) {
            JsonElement element = JsonParser.parseString(text);
            r.json = element.isJsonObject() ? element.getAsJsonObject() : null;
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(r.method)) {
                continue;
            }
            r.path = new String[m.groupCount() + 1];
            for (int i = 0; i <= m.groupCount(); i++) {
                r.path[i] = m.group(i);
            }
            if (route.signedIn) {
                r.user = signedInUser(ex);
                if (r.user == null) {
                    return Reply.json(401, new JsonObject());
                }
            }
            return route.handler.handle(r);
        }
        return pathKnown ? Reply.error(405, 405, null, null, "Method not allowed")
                : Reply.error(404, 404, null, null, "Not found: " + path);
    }

    /** The user that the request's headers sign in, or null; servers with sessions override it. */
    JsonObject signedInUser(HttpExchange ex) {
        return null;
    }

    static void parseFields(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
