// Stand-in for the store's content server (the maker's server can't be had). It serves the store
// API paths the app's MGConnectionManager names (works, episodes, volumes, contents lists,
// features, tag groups, daily episodes, inquiry categories, accounts and sessions, coins, coin
// checkouts, PPV rights and rentals, content packages) from the JSON files of a data directory,
// plus solid-colour cover PNGs under /covers/. Accounts, sessions, coins and rights live in
// memory for one run. This class holds the HTTP side: start/stop, routing, request reading, the
// X-Result-Code header, paging and sorting; Catalog, Accounts and Packages do the rest.
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * The stand-in store server. {@code new StoreServer(dataDir).start(0)} serves on a free port of
 * this machine and returns it; {@link #stop()} ends it.
 */
public class StoreServer {

    /** Date format of the store API (as the app's DateUtils.dateFormat). */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    final File dataDir;
    final Catalog catalog;
    final Accounts accounts;
    final Packages packages;
    /** A test's hold: while set, requests whose path holds heldPath wait for the latch. */
    public volatile String heldPath;
    public volatile java.util.concurrent.CountDownLatch held;
    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer server;
    private ExecutorService executor;

    public StoreServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.catalog = new Catalog(this);
        this.accounts = new Accounts(this);
        this.packages = new Packages(this);
        catalog.addRoutes(this);
        accounts.addRoutes(this);
        packages.addRoutes(this);
    }

    public StoreServer(Path dataDir) throws IOException {
        this(dataDir.toFile());
    }

    /**
     * Starts serving on this machine.
     *
     * @param port the port, 0 for any free one
     * @return the port bound
     */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    /** The port bound by {@link #start(int)}. */
    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Runs the server: args are the port (default 8080) and the data directory (default stubs/server/data). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        int bound = new StoreServer(dir).start(port);
        System.out.println("Store stand-in serving " + dir.getAbsolutePath() + " on http://localhost:" + bound);
    }

    // ----- routing ----- //

    /** Handles one request of a route; throws {@link Fail} for an answer with a non-zero result code. */
    interface Handler {
        Reply handle(Req req, Matcher path) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** Adds a route; the path pattern matches the raw path, its groups are decoded by {@link Req#group}. */
    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = new Req(this, exchange);
            reply = dispatch(req);
        } catch (Fail fail) {
            reply = Reply.fail(fail);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(-15, error(-15, String.valueOf(e)));
        }
        send(exchange, req, reply);
    }

    private Reply dispatch(Req req) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(req.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(req.method)) {
                if (heldPath != null && req.path.contains(heldPath)) {
                    held.await();
                }
                return route.handler.handle(req, m);
            }
        }
        Reply reply = Reply.json(-39, error(-39, pathKnown ? "method not allowed" : "no such path"));
        reply.status = pathKnown ? 405 : 404;
        return reply;
    }

    private static void send(HttpExchange exchange, Req req, Reply reply) throws IOException {
        byte[] body = reply.body != null ? reply.body : new byte[0];
        if (req != null) {
            reply.headers.putAll(req.replyHeaders);
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("X-Result-Code", String.valueOf(reply.code));
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        int status = reply.status != 0 ? reply.status : statusOf(reply.code);
        if (status == 304 || "HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        if (reply.gzipOk && req != null && req.acceptsGzip() && body.length > 0) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(zipped);
            gz.write(body);
            gz.close();
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** HTTP status of a result code. */
    static int statusOf(int code) {
        switch (code) {
            case 0:
            case 6:
                return 200;
            case 11:
                return 304;
            case -5:
                return 401;
            case -30:
                return 403;
            case -1:
            case -39:
                return 404;
            case -28:
                return 402;
            case -26:
            case -29:
            case -38:
                return 409;
            default:
                return 400;
        }
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", code);
        o.addProperty("message", message);
        return o;
    }

    // ----- requests and replies ----- //

    /** One request: method, raw path, query and form parameters, the signed-in account and the base URL. */
    static final class Req {
        final StoreServer server;
        final HttpExchange exchange;
        final String method;
        final String path;
        /** Query and form parameters; the first value of a name wins. */
        final Map<String, String> params = new LinkedHashMap<String, String>();
        /** The account of the Bearer token, or null when there is no known token. */
        final Accounts.Account account;
        /** "http://host:port" as the client addressed this server. */
        final String base;
        final Map<String, String> replyHeaders = new LinkedHashMap<String, String>();

        Req(StoreServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            parseParams(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parseParams(new String(body, StandardCharsets.UTF_8), params);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "localhost:" + exchange.getLocalAddress().getPort();
            }
            this.base = "http://" + host;
            this.account = server.accounts.byToken(bearer());
        }

        private String bearer() {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
                return auth.substring(7).trim();
            }
            return null;
        }

        /** The account of the request; -5 when the token is missing or unknown. */
        Accounts.Account requireAccount() {
            if (account == null) {
                throw new Fail(-5, "sign in again");
            }
            return account;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        boolean acceptsGzip() {
            String accept = header("Accept-Encoding");
            return accept != null && accept.toLowerCase().contains("gzip");
        }

        /** A parameter; null when absent or empty. */
        String p(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        int intP(String name, int def) {
            String value = p(name);
            if (value == null) {
                return def;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new Fail(-19, "bad number: " + name);
            }
        }

        /** A 1/0 (or true/false) parameter. */
        boolean flag(String name, boolean def) {
            String value = p(name);
            return value == null ? def : value.equals("1") || value.equalsIgnoreCase("true");
        }

        /** A path group, URL-decoded. */
        String group(Matcher m, int i) {
            return decode(m.group(i));
        }

        void header(String name, String value) {
            replyHeaders.put(name, value);
        }
    }

    /** An answer: result code, body, content type, extra headers; status from the code unless set. */
    static final class Reply {
        int code;
        int status;
        byte[] body;
        String type;
        boolean gzipOk;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        static Reply json(int code, JsonElement body) {
            Reply reply = new Reply();
            reply.code = code;
            reply.body = new GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8);
            reply.type = "application/json; charset=utf-8";
            return reply;
        }

        static Reply ok(JsonElement body) {
            return json(0, body);
        }

        static Reply bytes(int code, byte[] body, String type) {
            Reply reply = new Reply();
            reply.code = code;
            reply.body = body;
            reply.type = type;
            return reply;
        }

        static Reply fail(Fail fail) {
            return json(fail.code, fail.body != null ? fail.body : error(fail.code, fail.getMessage()));
        }
    }

    /** An answer with a non-zero result code, and its body (an error object when none is given). */
    static final class Fail extends RuntimeException {
        final int code;
        final JsonElement body;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, JsonElement body) {
            super(message);
            this.code = code;
            this.body = body;
        }
    }

    // ----- paging and sorting ----- //

    /**
     * Puts one page of a list into the reply object under {@code key}, with total_entries and
     * total_pages, and sets X-Next-Page (0 on the last page). The page comes from offset/limit
     * when offset is given, else from page/per_page (page from 1).
     */
    static JsonObject page(Req req, List<? extends JsonElement> all, int defaultPerPage, String key, JsonObject into) {
        int total = all.size();
        int from;
        int size;
        int page;
        if (req.p("offset") != null) {
            from = Math.max(0, req.intP("offset", 0));
            size = Math.max(1, req.intP("limit", defaultPerPage));
            page = from / size + 1;
        } else {
            page = Math.max(1, req.intP("page", 1));
            size = Math.max(1, req.intP("per_page", defaultPerPage));
            from = (page - 1) * size;
        }
        int totalPages = (total + size - 1) / size;
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(total, from + size); i++) {
            items.add(all.get(i));
        }
        into.add(key, items);
        into.addProperty("total_entries", total);
        into.addProperty("total_pages", totalPages);
        req.header("X-Next-Page", String.valueOf(page < totalPages ? page + 1 : 0));
        return into;
    }

    /**
     * A comparator for an order parameter such as "name asc", "serial_volume desc",
     * "tag_sort_code ASC, name2 ASC", or just "asc"/"desc" (by {@code defaultField}). Unknown
     * fields sort as equal; name2 means name_pronunciation and tag_sort_code sort_code.
     */
    static Comparator<JsonObject> order(String order, String defaultField) {
        Comparator<JsonObject> result = null;
        if (order == null) {
            order = defaultField;
        }
        for (String part : order.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String field;
            boolean desc;
            if (words[0].equalsIgnoreCase("asc") || words[0].equalsIgnoreCase("desc")) {
                field = defaultField;
                desc = words[0].equalsIgnoreCase("desc");
            } else {
                field = words[0];
                desc = words.length > 1 && words[1].equalsIgnoreCase("desc");
            }
            if (field.equals("name2")) {
                field = "name_pronunciation";
            } else if (field.equals("tag_sort_code")) {
                field = "sort_code";
            }
            final String f = field;
            Comparator<JsonObject> c = (a, b) -> compareValues(a.get(f), b.get(f));
            if (desc) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result != null ? result : (a, b) -> 0;
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        boolean aNull = a == null || a.isJsonNull();
        boolean bNull = b == null || b.isJsonNull();
        if (aNull || bNull) {
            return aNull == bNull ? 0 : (aNull ? 1 : -1);
        }
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        String x = a.isJsonPrimitive() ? a.getAsString() : a.toString();
        String y = b.isJsonPrimitive() ? b.getAsString() : b.toString();
        return x.compareToIgnoreCase(y);
    }

    // ----- small helpers ----- //

    static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!into.containsKey(name)) {
                into.put(name, value);
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String name, int def) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static String sha256Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
