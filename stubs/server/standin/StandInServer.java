/*
 * Stand-in for the app's own server (the product's back end, which cannot be had here).
 * A small HTTP server on 127.0.0.1:PORT (R.string.BASE_URL points at it) that answers the app's calls
 * in the shapes the app parses, from the data files in stubs/server/data, and keeps
 * the state the app changes (accounts, logins, purchases, submissions). Each area of the app registers its
 * calls in a class of its own beside this one.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInServer {
    public static final int PORT = 8765;
    public static final String AREAS = "AuthRoutes ExamRoutes DashboardRoutes DrawerRoutes HomeRoutes MyTestsRoutes TestRoutes ResultRoutes QuizRoutes";
    private static StandInServer running;

    public interface Handler {
        Reply handle(Exchange ex) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] pattern;

        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(String method, String[] segments) {
            if (!this.method.equals(method) || pattern.length != segments.length) return false;
            for (int i = 0; i < pattern.length; i++)
                if (!pattern[i].equals("*") && !pattern[i].equals(segments[i])) return false;
            return true;
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    /** Accounts by e-mail, each a users.json object (name, email, phone, password, id, coi, image, bought). */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Login cookie (X-Device-Logged-In-Auth) to account e-mail. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Kept submissions of tests and quizzes, in order; a submission's report id is its index + 1. */
    public final List<JsonObject> submissions = new ArrayList<>();

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::serve);
        reset();
        http.start();
    }

    /** Starts the server once for this JVM and answers it; later calls answer the running one. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server cannot listen on " + PORT, e);
            }
        }
        return running;
    }

    /** Drops every change a test made and registers the areas' calls afresh from the data files. */
    public synchronized void reset() {
        routes.clear();
        users.clear();
        sessions.clear();
        submissions.clear();
        for (JsonElement user : data("users.json").getAsJsonArray())
            users.put(user.getAsJsonObject().get("email").getAsString(), user.getAsJsonObject());
        for (String area : AREAS.split(" ")) {
            try {
                Class.forName("standin." + area).getMethod("register", StandInServer.class).invoke(null, this);
            } catch (ClassNotFoundException ignored) {
                // an area left out of this build
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
    }

    /** Registers a call; a pattern segment "*" matches any one path segment. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Registers a call ahead of the areas' own, as a test does to make one fail; reset() drops it. */
    public void override(String method, String pattern, Handler handler) {
        routes.add(0, new Route(method, pattern, handler));
    }

    /** Parses a data file from stubs/server/data afresh (callers may change what they get). */
    public static JsonElement data(String name) {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name);
        if (in == null) throw new IllegalArgumentException("no data file " + name);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /** Logs an account in and answers its new cookie. */
    public String login(String email) {
        String cookie = UUID.randomUUID().toString();
        sessions.put(cookie, email);
        return cookie;
    }

    private synchronized void serve(HttpExchange he) throws IOException {
        Reply reply;
        try {
            Exchange ex = new Exchange(this, he);
            Route found = null;
            for (Route r : routes) if (r.matches(ex.method, ex.segments)) { found = r; break; }
            reply = found == null ? Reply.notFound() : found.handler.handle(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "{\"error\":\"" + e + "\"}");
        }
        if (reply.httpCode == 0) { // Reply.drop(): the connection ends with no answer, as when the network fails
            he.close();
            return;
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) he.getResponseHeaders().add(h.getKey(), h.getValue());
        he.getResponseHeaders().add("Content-Type", reply.contentType);
        he.sendResponseHeaders(reply.httpCode, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = he.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One request as the handlers read it. */
    public static final class Exchange {
        public final String method, path;
        public final String[] segments;
        private final StandInServer server;
        private final Map<String, String> query = new HashMap<>();
        private final Map<String, String> fields = new HashMap<>();
        private final HttpExchange he;
        private final String body;

        Exchange(StandInServer server, HttpExchange he) throws IOException {
            this.server = server;
            this.he = he;
            method = he.getRequestMethod();
            path = he.getRequestURI().getRawPath();
            segments = path.split("/");
            parsePairs(he.getRequestURI().getRawQuery(), query);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = he.getRequestBody();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parsePairs(body, fields);
            else if (type != null && type.startsWith("multipart/form-data")) parseMultipart(type.substring(type.indexOf("boundary=") + 9));
        }

        private static void parsePairs(String text, Map<String, String> into) throws IOException {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(String boundary) {
            for (String part : body.split("--" + boundary)) {
                int nameAt = part.indexOf("name=\"");
                int split = part.indexOf("\r\n\r\n");
                if (nameAt < 0 || split < 0) continue;
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(split + 4);
                fields.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }

        /** The path segment at index i ("" first, so /api/v1/x has "api" at 1). */
        public String segment(int i) {
            return segments[i];
        }

        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            return he.getRequestHeaders().getFirst(name);
        }

        /** A field of a form-urlencoded or multipart body. */
        public String field(String name) {
            return fields.get(name);
        }

        public String body() {
            return body;
        }

        /** The JSON body (an empty object when there is none). */
        public JsonObject json() {
            JsonElement e = body.trim().isEmpty() ? null : JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The logged-in account sending the request, or null. */
        public JsonObject user() {
            String email = server.sessions.get(header("X-Device-Logged-In-Auth"));
            return email == null ? null : server.users.get(email);
        }
    }

    /** An answer: the app's envelope {status, msg, code, result: {data, user}}, or a raw body. */
    public static final class Reply {
        final int httpCode;
        final String body;
        String contentType = "application/json; charset=utf-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int httpCode, String body) {
            this.httpCode = httpCode;
            this.body = body;
        }

        public static Reply envelope(boolean status, String msg, int code, JsonElement data) {
            JsonObject env = new JsonObject();
            env.addProperty("status", status);
            env.addProperty("msg", msg);
            env.addProperty("code", code);
            if (data != null) {
                JsonObject result = new JsonObject();
                result.add("data", data);
                result.add("user", new JsonObject());
                env.add("result", result);
            } else {
                env.add("result", com.google.gson.JsonNull.INSTANCE);
            }
            return new Reply(200, env.toString());
        }

        public static Reply ok(JsonElement data) {
            return envelope(true, "success", 200, data);
        }

        public static Reply ok(Object data) {
            return ok(new Gson().toJsonTree(data));
        }

        public static Reply fail(String msg) {
            return envelope(false, msg, 400, null);
        }

        public static Reply fail(int code, String msg, JsonElement data) {
            return envelope(false, msg, code, data);
        }

        public static Reply raw(JsonElement json) {
            return new Reply(200, json.toString());
        }

        public static Reply page(String html) {
            Reply r = new Reply(200, html);
            r.contentType = "text/html; charset=utf-8";
            return r;
        }

        /** No answer at all: the connection is closed, as when the network fails. */
        public static Reply drop() {
            return new Reply(0, "");
        }

        public static Reply notFound() {
            return new Reply(404, "");
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
