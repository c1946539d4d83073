// Stand-in for the store's content server: the catalogue side. It reads works.json,
// contents.json, features.json and store.json of the data directory and serves the works
// (list, show, search, concluded, rankings), their episodes, volumes and link contents (those
// read on the web through a url_link tag), the contents lists
// (filtered by tags, authors, serial, issue, delivery, type, dates; sorted and paged), single
// contents and the next one, serials, features and feature categories, tag groups, the daily
// episode series, the inquiry categories, the solid-colour cover PNGs under /covers/ and the
// store top XML (/009/top.xml) built from the works, episodes and features, and the news feed
// (/articles/feed.rss: the newest episode of each work, newest first). Episode ids start
// with "SHSA" and hold "FREE" (free episodes) or "PAY0" (paid ones); each episode also answers
// to its other edition's id (FREE and PAY0 swapped), the FREE edition of a paid episode being
// the one its daily free delivery gives. A content free now (is_free, not past its
// free_to_ppv_until) is served at price 0; after that date it is sold by PPV at its price.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import stubs.server.StoreServer.Fail;
import stubs.server.StoreServer.Reply;
import stubs.server.StoreServer.Req;
import static stubs.server.StoreServer.bool;
import static stubs.server.StoreServer.num;
import static stubs.server.StoreServer.str;

/**
 * The catalogue data and the paths that read it.
 */
final class Catalog {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final StoreServer server;
    final JsonObject store;
    final Map<String, JsonObject> works = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> contents = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> features = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> categories = new LinkedHashMap<String, JsonObject>();

    Catalog(StoreServer server) throws IOException {
        this.server = server;
        this.store = server.readJson("store.json").getAsJsonObject();
        for (JsonElement e : server.readJson("works.json").getAsJsonArray()) {
            works.put(str(e.getAsJsonObject(), "work_id_token"), e.getAsJsonObject());
        }
        for (JsonElement e : server.readJson("contents.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject work = works.get(str(c, "work_id_token"));
            if (work == null) {
                throw new IOException("content " + str(c, "content_id") + " names an unknown work");
            }
            if (!c.has("serial_name")) {
                c.addProperty("serial_name", str(work, "serial_name"));
            }
            if (!c.has("sort_code")) {
                c.addProperty("sort_code", num(c, "serial_volume", 0));
            }
            contents.put(str(c, "content_id"), c);
        }
        JsonObject f = server.readJson("features.json").getAsJsonObject();
        for (JsonElement e : f.getAsJsonArray("features")) {
            features.put(str(e.getAsJsonObject(), "feature_id"), e.getAsJsonObject());
        }
        for (JsonElement e : f.getAsJsonArray("categories")) {
            categories.put(str(e.getAsJsonObject(), "category_id_token"), e.getAsJsonObject());
        }
    }

    void addRoutes(StoreServer s) {
        s.route("GET", "/api/v1/works", this::works);
        s.route("GET", "/api/v1/works/([^/]+)", (r, m) -> Reply.ok(workJson(r, work(r.group(m, 1)))));
        s.route("GET", "/api/v1/works/([^/]+)/episodes", this::episodes);
        s.route("GET", "/api/v1/works/([^/]+)/volumes", this::volumes);
        s.route("GET", "/api/v1/works/([^/]+)/link_contents", this::linkContents);
        s.route("GET", "/api/v1/works_search", this::worksSearch);
        s.route("GET", "/api/v1/concluded_works", this::concludedWorks);
        s.route("GET", "/api/v1/rankings", this::rankings);
        s.route("GET", "/api/v1/contents", (r, m) -> contentsList(r, null));
        s.route("GET", "/api/v1/contents/([^/]+)", this::content);
        s.route("GET", "/api/v1/contents/([^/]+)/next", this::next);
        s.route("GET", "/api/v1/contents/([^/]+)/sub_contents", this::subContents);
        s.route("GET", "/api/v1/serials/([^/]+)/contents", (r, m) -> contentsList(r, bySerial(r.group(m, 1))));
        s.route("GET", "/api/v1/issues/([^/]+)/contents", (r, m) -> contentsList(r, byIssue(r.group(m, 1))));
        s.route("GET", "/api/v1/deliveries/([^/]+)/contents", (r, m) -> contentsList(r, byDelivery(r.group(m, 1))));
        s.route("GET", "/api/v1/serials", this::serials);
        s.route("GET", "/api/v1/features", this::featureSearch);
        s.route("GET", "/api/v1/features/([^/]+)", this::feature);
        s.route("GET", "/api/v1/feature_categories/([^/]+)/features", this::categoryFeatures);
        s.route("GET", "/api/v1/feature_categories/([^/]+)/sub_categories", this::subCategories);
        s.route("GET", "/api/v1/tag_groups/([^/]+)/tags", this::tags);
        s.route("GET", "/api/v1/daily_episodes/series", this::dailySeries);
        s.route("GET", "/api/v1/inquiry_categories", (r, m) -> {
            JsonObject o = new JsonObject();
            o.add("inquiry_categories", store.getAsJsonArray("inquiry_categories"));
            return Reply.ok(o);
        });
        s.route("GET", "/covers/([^/]+)\\.png", this::cover);
        s.route("GET", "/009/top\\.xml", this::topXml);
        s.route("GET", "/articles/feed\\.rss", this::feedRss);
    }

    // ----- lookups ----- //

    JsonObject work(String id) {
        JsonObject w = works.get(id);
        if (w == null) {
            throw new Fail(-39, "no such work: " + id);
        }
        return w;
    }

    JsonObject content(String id) {
        JsonObject c = find(id);
        if (c == null) {
            throw new Fail(-39, "no such content: " + id);
        }
        return c;
    }

    /** A content by id, or null; the other edition of an SHSA episode is a copy of it under that id. */
    JsonObject find(String id) {
        JsonObject c = contents.get(id);
        String other = otherEdition(id);
        if (c != null || other == null || !contents.containsKey(other)) {
            return c;
        }
        JsonObject edition = contents.get(other).deepCopy();
        edition.addProperty("content_id", id);
        return edition;
    }

    /** A catalogue content by content id or product id (the content id in lower case), or null. */
    JsonObject product(String id) {
        for (JsonObject c : contents.values()) {
            if (str(c, "content_id").equals(id) || str(c, "content_id").toLowerCase(Locale.US).equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The id of the other edition of an SHSA episode ("FREE" and "PAY0" swapped), or null. */
    static String otherEdition(String id) {
        if (!id.startsWith("SHSA")) {
            return null;
        }
        return id.contains("FREE") ? id.replace("FREE", "PAY0") : id.contains("PAY0") ? id.replace("PAY0", "FREE") : null;
    }

    /** The id of the free edition of a content: "PAY0" made "FREE" in an SHSA episode id. */
    static String freeEdition(String id) {
        return id.startsWith("SHSA") ? id.replace("PAY0", "FREE") : id;
    }

    /** Contents of a work of one kind ("episode" or "volume"), by serial volume. */
    List<JsonObject> contentsOf(String workId, String kind) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : contents.values()) {
            if (workId.equals(str(c, "work_id_token")) && (kind == null || kind.equals(str(c, "kind")))) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingInt(c -> num(c, "serial_volume", 0)));
        return list;
    }

    /** The content before (-1) or after (+1) a content (by serial volume) within its work and kind, or null. */
    JsonObject neighbour(JsonObject c, int step) {
        List<JsonObject> list = contentsOf(str(c, "work_id_token"), str(c, "kind"));
        for (int i = 0; i < list.size(); i++) {
            if (num(list.get(i), "serial_volume", 0) == num(c, "serial_volume", 0)) {
                return i + step >= 0 && i + step < list.size() ? list.get(i + step) : null;
            }
        }
        return null;
    }

    /** Free now: marked free and not past its free_to_ppv_until. */
    static boolean isFreeNow(JsonObject c) {
        if (!bool(c, "is_free")) {
            return false;
        }
        Date until = StoreServer.parseDate(str(c, "free_to_ppv_until"));
        return until == null || new Date().before(until);
    }

    /** A price field of a content in coins (price_in_coin, price_in_coin_for_ppv): 0 while it is free. */
    static int coinPrice(JsonObject c, String field) {
        return isFreeNow(c) ? 0 : num(c, field, 0);
    }

    /** The daily series of a delivery id, or null. */
    JsonObject dailySeries(String deliveryId) {
        for (JsonElement e : store.getAsJsonArray("daily_series")) {
            if (deliveryId.equals(str(e.getAsJsonObject(), "individual_sequential_delivery_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The daily series of its work id ("MAINICHI_" and the id of the work it delivers), or null. */
    JsonObject dailySeriesOfWork(String workId) {
        for (JsonElement e : store.getAsJsonArray("daily_series")) {
            if (workId.equals(str(e.getAsJsonObject(), "work_id_token"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    int latestEpisode(String workId) {
        int latest = 0;
        for (JsonObject c : contentsOf(workId, "episode")) {
            latest = Math.max(latest, num(c, "serial_volume", 0));
        }
        return latest;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** URL of the cover PNG of an id (content, work or feature) on this server. */
    static String coverUrl(Req r, String id, int width, int height) {
        String url = r.base + "/covers/" + enc(id) + ".png";
        return width > 0 && height > 0 ? url + "?w=" + width + "&h=" + height : url;
    }

    // ----- JSON of works and contents ----- //

    JsonObject workJson(Req r, JsonObject w) {
        String id = str(w, "work_id_token");
        JsonObject o = new JsonObject();
        o.addProperty("work_id_token", id);
        o.addProperty("title", str(w, "title"));
        o.addProperty("title_pronunciation", str(w, "title_pronunciation"));
        o.addProperty("description", str(w, "description"));
        o.addProperty("concluded", bool(w, "concluded"));
        o.addProperty("episode_count", contentsOf(id, "episode").size());
        o.add("image", urlObject(coverUrl(r, id, 0, 0)));
        o.add("image3", urlObject(coverUrl(r, id, 240, 240)));
        o.add("landscape_image", urlObject(coverUrl(r, id, 320, 180)));
        o.add("authors", w.has("authors") ? w.get("authors") : new JsonArray());
        o.add("custom_fields", w.has("custom_fields") ? w.get("custom_fields") : new JsonObject());
        return o;
    }

    private static JsonObject urlObject(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        return o;
    }

    private String authorsOf(JsonObject w) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement a : w.getAsJsonArray("authors")) {
            if (sb.length() != 0) {
                sb.append('/');
            }
            sb.append(str(a.getAsJsonObject(), "name"));
        }
        return sb.toString();
    }

    /** A content as an item of the contents lists (as the app's OnlineContentsJsonParser reads it). */
    JsonObject itemJson(Req r, JsonObject c) {
        String id = str(c, "content_id");
        JsonObject w = works.get(str(c, "work_id_token"));
        boolean free = isFreeNow(c);
        Date purchased = r.account != null ? server.accounts.purchaseDate(r.account, id) : null;
        JsonObject o = new JsonObject();
        o.addProperty("content_id", id);
        o.addProperty("product_id", id.toLowerCase(Locale.US));
        o.addProperty("name", str(c, "name"));
        o.addProperty("name_pronunciation", str(c, "name_pronunciation"));
        o.addProperty("cover_url", coverUrl(r, id, r.intP("width", 0), r.intP("height", 0)));
        o.addProperty("content_version", c.has("content_version") ? str(c, "content_version") : "1");
        o.addProperty("size_bytes", server.packages.size(id));
        o.addProperty("total_count", num(c, "pages", num(store, "default_pages", 4)));
        o.addProperty("price", free ? "0" : c.has("price") ? str(c, "price") : String.valueOf(num(c, "price_in_coin", 0)));
        o.addProperty("currency", 2);
        o.addProperty("price_in_coin", String.valueOf(coinPrice(c, "price_in_coin")));
        if (c.has("price_in_coin_for_ppv")) {
            o.addProperty("price_in_coin_for_ppv", String.valueOf(coinPrice(c, "price_in_coin_for_ppv")));
        }
        o.addProperty("subtitle", str(w, "title"));
        o.addProperty("author", authorsOf(w));
        o.addProperty("description", c.has("description") ? str(c, "description") : str(w, "description"));
        o.addProperty("sort_code", num(c, "sort_code", 0));
        o.addProperty("created_date", str(c, "created_date"));
        o.addProperty("billing_type", "nonconsumable");
        if (c.has("parent_id")) {
            o.addProperty("parent_id", str(c, "parent_id"));
        }
        o.add("tags", c.has("tags") ? c.get("tags") : new JsonObject());
        o.addProperty("locked", false);
        o.addProperty("purchased", purchased != null);
        if (purchased != null) {
            o.addProperty("purchased_date", StoreServer.formatDate(purchased));
        }
        o.addProperty("available", true);
        o.add("sub_tags", new JsonArray());
        o.addProperty("finished", bool(w, "concluded") && neighbour(c, 1) == null);
        o.addProperty("subscribed", false);
        o.addProperty("serial_name", str(c, "serial_name"));
        if (c.has("free_to_ppv_until")) {
            o.addProperty("free_to_ppv_until", str(c, "free_to_ppv_until"));
        }
        o.addProperty("reward_coin_of_reading", String.valueOf(num(c, "reward_coin_of_reading", 0)));
        o.addProperty("serial_volume", num(c, "serial_volume", 0));
        o.addProperty("work_id_token", str(c, "work_id_token"));
        o.addProperty("is_ppv", !free && c.has("price_in_coin_for_ppv"));
        o.addProperty("is_free", free);
        return o;
    }

    /** {"contents":[items]} of a list of contents (no paging). */
    JsonObject itemsJson(Req r, List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject c : list) {
            array.add(itemJson(r, c));
        }
        JsonObject o = new JsonObject();
        o.add("contents", array);
        return o;
    }

    // ----- works ----- //

    private Reply works(Req r, Matcher m) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        String ids = r.p("ids");
        if (ids == null) {
            list.addAll(works.values());
        } else {
            for (String id : ids.split(",")) {
                JsonObject w = works.get(id.trim());
                if (w != null) {
                    list.add(w);
                }
            }
        }
        if (list.isEmpty()) {
            throw new Fail(-39, "no such works");
        }
        return Reply.ok(worksPage(r, list, 50));
    }

    private JsonObject worksPage(Req r, List<JsonObject> list, int perPage) {
        List<JsonObject> json = new ArrayList<JsonObject>();
        for (JsonObject w : list) {
            json.add(workJson(r, w));
        }
        return StoreServer.page(r, json, perPage, "works", new JsonObject());
    }

    private Reply episodes(Req r, Matcher m) {
        JsonObject w = work(r.group(m, 1));
        String workId = str(w, "work_id_token");
        List<JsonObject> list = contentsOf(workId, "episode");
        boolean includeFree = r.flag("include_free", true);
        int latest = latestEpisode(workId);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject c : list) {
            boolean free = isFreeNow(c);
            if (free && !includeFree) {
                continue;
            }
            int price = c.has("price_in_coin_for_ppv") ? coinPrice(c, "price_in_coin_for_ppv") : -1;
            JsonObject o = new JsonObject();
            o.addProperty("content_id", str(c, "content_id"));
            o.addProperty("cover_url", coverUrl(r, str(c, "content_id"), 0, 0));
            o.addProperty("serial_volume", num(c, "serial_volume", 0));
            o.addProperty("name", "[" + (free ? "Free" : price + " coins") + "]" + str(c, "name"));
            if (price >= 0) {
                o.addProperty("price_in_coin_for_ppv", price);
            }
            Date created = StoreServer.parseDate(str(c, "created_date"));
            boolean recent = created != null && System.currentTimeMillis() - created.getTime() < 14 * DAY_MS;
            o.addProperty("is_new", recent || num(c, "serial_volume", 0) == latest);
            o.addProperty("is_free", free);
            if (c.has("free_to_ppv_until")) {
                o.addProperty("free_to_ppv_until", str(c, "free_to_ppv_until"));
            }
            o.addProperty("update_notification_date", str(c, "created_date"));
            o.addProperty("reward_coin_of_reading", num(c, "reward_coin_of_reading", 0));
            JsonObject tags = new JsonObject();
            JsonObject links = new JsonObject();
            JsonObject contentTags = c.getAsJsonObject("tags");
            if (contentTags != null && contentTags.has("ca_url_link")) {
                int i = 0;
                for (JsonElement link : contentTags.getAsJsonArray("ca_url_link")) {
                    links.addProperty(link.getAsString(), i++);
                }
            }
            tags.add("ca_url_link", links);
            o.add("tags", tags);
            items.add(o);
        }
        items.sort(StoreServer.order(r.p("order") != null ? r.p("order") : "asc", "serial_volume"));
        return Reply.ok(StoreServer.page(r, items, 20, "contents", new JsonObject()));
    }

    /** {"content_ids":[...]}: the work's contents read on the web (with a url_link tag), by serial volume. */
    private Reply linkContents(Req r, Matcher m) {
        JsonObject w = work(r.group(m, 1));
        JsonArray ids = new JsonArray();
        for (JsonObject c : contentsOf(str(w, "work_id_token"), null)) {
            JsonObject tags = c.getAsJsonObject("tags");
            if (tags != null && tags.has("url_link") && tags.getAsJsonArray("url_link").size() != 0) {
                ids.add(str(c, "content_id"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("content_ids", ids);
        return Reply.ok(o);
    }

    private Reply volumes(Req r, Matcher m) {
        JsonObject w = work(r.group(m, 1));
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject c : contentsOf(str(w, "work_id_token"), "volume")) {
            JsonObject o = new JsonObject();
            o.addProperty("content_id", str(c, "content_id"));
            o.addProperty("cover_url", coverUrl(r, str(c, "content_id"), 0, 0));
            o.addProperty("serial_volume", num(c, "serial_volume", 0));
            o.addProperty("name", str(c, "name"));
            o.addProperty("price_in_coin", coinPrice(c, "price_in_coin"));
            items.add(o);
        }
        items.sort(StoreServer.order(r.p("order") != null ? r.p("order") : "asc", "serial_volume"));
        return Reply.ok(StoreServer.page(r, items, 20, "contents", new JsonObject()));
    }

    /** Works whose tags hold a filter or token value, and whose title, reading or author holds q. */
    private List<JsonObject> searchWorks(Req r, boolean concludedOnly) {
        String q = r.p("q");
        String tag = r.p("filter") != null ? r.p("filter") : r.p("token");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject w : works.values()) {
            if (concludedOnly && !bool(w, "concluded")) {
                continue;
            }
            if (tag != null && !contains(w.getAsJsonArray("tags"), tag)) {
                continue;
            }
            if (q != null && !matchesText(w, q)) {
                continue;
            }
            list.add(w);
        }
        list.sort(StoreServer.order(r.p("order"), "title_pronunciation"));
        return list;
    }

    private boolean matchesText(JsonObject w, String q) {
        String needle = q.toLowerCase(Locale.ROOT);
        if (lower(str(w, "title")).contains(needle) || lower(str(w, "title_pronunciation")).contains(needle)) {
            return true;
        }
        for (JsonElement a : w.getAsJsonArray("authors")) {
            JsonObject author = a.getAsJsonObject();
            if (lower(str(author, "name")).contains(needle) || lower(str(author, "name_kana")).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static boolean contains(JsonArray array, String value) {
        if (array == null) {
            return false;
        }
        for (JsonElement e : array) {
            if (e.getAsString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private Reply worksSearch(Req r, Matcher m) {
        return Reply.ok(worksPage(r, searchWorks(r, false), 20));
    }

    private Reply concludedWorks(Req r, Matcher m) {
        return Reply.ok(worksPage(r, searchWorks(r, true), 20));
    }

    private Reply rankings(Req r, Matcher m) {
        int type = r.intP("type", 1);
        String code = r.p("code");
        for (JsonElement e : store.getAsJsonArray("rankings")) {
            JsonObject ranking = e.getAsJsonObject();
            if (num(ranking, "type", 0) == type && (code == null || code.equals(str(ranking, "code")))) {
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonElement id : ranking.getAsJsonArray("work_ids")) {
                    list.add(work(id.getAsString()));
                }
                return Reply.ok(worksPage(r, list, 20));
            }
        }
        throw new Fail(-39, "no such ranking: " + type + "/" + code);
    }

    // ----- contents lists ----- //

    private List<JsonObject> bySerial(String serialName) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : contents.values()) {
            if (serialName.equals(str(c, "serial_name"))) {
                list.add(c);
            }
        }
        return list;
    }

    private List<JsonObject> byIssue(String issueName) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : contents.values()) {
            if (issueName.equals(str(c, "issue_name"))) {
                list.add(c);
            }
        }
        return list;
    }

    private List<JsonObject> byDelivery(String deliveryId) {
        JsonObject series = dailySeries(deliveryId);
        if (series == null) {
            throw new Fail(-39, "no such delivery: " + deliveryId);
        }
        return contentsOf(str(series, "work"), "episode");
    }

    /**
     * One page of contents: those of {@code base} (all when null) that pass the query's filters,
     * sorted by its order.
     */
    private Reply contentsList(Req r, List<JsonObject> base) {
        List<JsonObject> list = new ArrayList<JsonObject>(base != null ? base : contents.values());
        List<String[]> tags = tagPairs(r.p("tags"));
        List<String[]> excluded = tagPairs(r.p("excluded_tags"));
        List<String> authors = stringList(r.p("authors"));
        String serialName = r.p("serial_name");
        String delivery = r.p("individual_sequential_delivery_id");
        List<JsonObject> deliveryContents = delivery != null ? byDelivery(delivery) : null;
        String type = r.p("type");
        int fromStart = r.intP("within_days_from_start_date", -1);
        int beforeStop = r.intP("within_days_before_stop_date", -1);
        long now = System.currentTimeMillis();
        List<JsonObject> kept = new ArrayList<JsonObject>();
        for (JsonObject c : list) {
            if (tags != null && !matchesAny(c, tags)) {
                continue;
            }
            if (excluded != null && matchesAny(c, excluded)) {
                continue;
            }
            if (authors != null && !hasAuthor(works.get(str(c, "work_id_token")), authors)) {
                continue;
            }
            if (serialName != null && !serialName.equals(str(c, "serial_name"))) {
                continue;
            }
            if (deliveryContents != null && !deliveryContents.contains(c)) {
                continue;
            }
            if (type != null && !type.equals(kindType(c))) {
                continue;
            }
            if (fromStart >= 0) {
                Date created = StoreServer.parseDate(str(c, "created_date"));
                if (created == null || now - created.getTime() > fromStart * DAY_MS) {
                    continue;
                }
            }
            if (beforeStop >= 0) {
                Date stop = StoreServer.parseDate(str(c, "stop_date"));
                if (stop == null || stop.getTime() < now || stop.getTime() - now > beforeStop * DAY_MS) {
                    continue;
                }
            }
            kept.add(c);
        }
        kept.sort(StoreServer.order(r.p("order"), "serial_volume"));
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject c : kept) {
            items.add(itemJson(r, c));
        }
        return Reply.ok(StoreServer.page(r, items, 50, "contents", new JsonObject()));
    }

    /** "sub" for episodes (contents that are parts of a volume-sized whole), "main" for volumes. */
    private static String kindType(JsonObject c) {
        return "episode".equals(str(c, "kind")) ? "sub" : "main";
    }

    /**
     * Tag filter pairs of a JSON array such as [["store_front","new"]]; a plain string (not JSON)
     * gives comma-separated tags matched in any group (group null). Null when absent.
     */
    private static List<String[]> tagPairs(String raw) {
        if (raw == null) {
            return null;
        }
        List<String[]> pairs = new ArrayList<String[]>();
        try {
            JsonElement parsed = JsonParser.parseString(raw);
            if (parsed.isJsonArray()) {
                for (JsonElement e : parsed.getAsJsonArray()) {
                    if (e.isJsonArray() && e.getAsJsonArray().size() >= 2) {
                        pairs.add(new String[] {e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString()});
                    } else if (e.isJsonPrimitive()) {
                        pairs.add(new String[] {null, e.getAsString()});
                    }
                }
                return pairs;
            }
        } catch (RuntimeException e) {
            // not JSON: a plain tag list
        }
        for (String tag : raw.split(",")) {
            pairs.add(new String[] {null, tag.trim()});
        }
        return pairs;
    }

    private static List<String> stringList(String raw) {
        if (raw == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        try {
            JsonElement parsed = JsonParser.parseString(raw);
            if (parsed.isJsonArray()) {
                for (JsonElement e : parsed.getAsJsonArray()) {
                    list.add(e.getAsString());
                }
                return list;
            }
        } catch (RuntimeException e) {
            // not JSON: a comma list
        }
        for (String s : raw.split(",")) {
            list.add(s.trim());
        }
        return list;
    }

    /**
     * True when one pair matches: the content's tag group holds the tag, or, for a group that is
     * a feature id (or none), any of its tag groups does.
     */
    private boolean matchesAny(JsonObject c, List<String[]> pairs) {
        JsonObject tags = c.getAsJsonObject("tags");
        if (tags == null) {
            return false;
        }
        for (String[] pair : pairs) {
            if (pair[0] != null && !features.containsKey(pair[0])) {
                if (contains(tags.getAsJsonArray(pair[0]), pair[1])) {
                    return true;
                }
                continue;
            }
            for (Map.Entry<String, JsonElement> group : tags.entrySet()) {
                if (group.getValue().isJsonArray() && contains(group.getValue().getAsJsonArray(), pair[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasAuthor(JsonObject w, List<String> names) {
        for (JsonElement a : w.getAsJsonArray("authors")) {
            if (names.contains(str(a.getAsJsonObject(), "name"))) {
                return true;
            }
        }
        return false;
    }

    private Reply content(Req r, Matcher m) {
        List<JsonObject> one = new ArrayList<JsonObject>();
        one.add(content(r.group(m, 1)));
        return Reply.ok(itemsJson(r, one));
    }

    private Reply next(Req r, Matcher m) {
        JsonObject next = neighbour(content(r.group(m, 1)), 1);
        if (next == null) {
            throw new Fail(-1, "no content after " + r.group(m, 1));
        }
        return Reply.bytes(0, str(next, "content_id").getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private Reply subContents(Req r, Matcher m) {
        String parent = str(content(r.group(m, 1)), "content_id");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : contents.values()) {
            if (parent.equals(str(c, "parent_id"))) {
                list.add(c);
            }
        }
        return contentsList(r, list);
    }

    private Reply serials(Req r, Matcher m) {
        String serialName = r.p("serial_name");
        List<String> contentIds = r.p("content_ids") != null ? stringList(r.p("content_ids")) : null;
        Map<String, JsonObject> serials = new LinkedHashMap<String, JsonObject>();
        for (JsonObject c : contents.values()) {
            String name = str(c, "serial_name");
            if (serialName != null && !serialName.equals(name)) {
                continue;
            }
            JsonObject serial = serials.get(name);
            if (serial == null) {
                JsonObject w = works.get(str(c, "work_id_token"));
                serial = new JsonObject();
                serial.addProperty("serial_name", name);
                serial.addProperty("title", str(w, "title"));
                serial.addProperty("image_url", coverUrl(r, str(w, "work_id_token"), 0, 0));
                serial.addProperty("contents_count", 0);
                serial.addProperty("matched", contentIds == null);
                serials.put(name, serial);
            }
            serial.addProperty("contents_count", num(serial, "contents_count", 0) + 1);
            if (contentIds != null && contentIds.contains(str(c, "content_id"))) {
                serial.addProperty("matched", true);
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject serial : serials.values()) {
            if (bool(serial, "matched")) {
                serial.remove("matched");
                list.add(serial);
            }
        }
        list.sort(StoreServer.order(r.p("order"), "serial_name"));
        return Reply.ok(StoreServer.page(r, list, 20, "serials", new JsonObject()));
    }

    // ----- features ----- //

    private JsonObject featureListItem(Req r, JsonObject f) {
        JsonObject o = new JsonObject();
        o.addProperty("feature_id", str(f, "feature_id"));
        o.addProperty("title", str(f, "title"));
        o.addProperty("title_pronunciation", str(f, "title_pronunciation"));
        o.addProperty("supplementary_info", str(f, "supplementary_info"));
        o.addProperty("list_image_url", coverUrl(r, str(f, "feature_id"), 320, 120));
        return o;
    }

    private JsonObject featuresPage(Req r, List<JsonObject> list) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject f : list) {
            items.add(featureListItem(r, f));
        }
        items.sort(StoreServer.order(r.p("order"), "title_pronunciation"));
        return StoreServer.page(r, items, 20, "features", new JsonObject());
    }

    private Reply featureSearch(Req r, Matcher m) {
        String q = r.p("q");
        String first = r.p("first_character");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject f : features.values()) {
            String reading = lower(str(f, "title_pronunciation"));
            if (q != null && !lower(str(f, "title")).contains(q.toLowerCase(Locale.ROOT)) && !reading.contains(q.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (first != null && !reading.startsWith(first.toLowerCase(Locale.ROOT))) {
                continue;
            }
            list.add(f);
        }
        return Reply.ok(featuresPage(r, list));
    }

    private Reply feature(Req r, Matcher m) {
        String id = r.group(m, 1);
        JsonObject f = features.get(id);
        if (f == null) {
            throw new Fail(-39, "no such feature: " + id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("feature_id", id);
        o.addProperty("tag", str(f, "tag"));
        o.addProperty("title", str(f, "title"));
        o.addProperty("description", str(f, "description"));
        o.addProperty("image_url", coverUrl(r, id, 640, 240));
        o.addProperty("work_title_visible", bool(f, "work_title_visible"));
        return Reply.ok(o);
    }

    private JsonObject category(String id) {
        JsonObject c = categories.get(id);
        if (c == null) {
            throw new Fail(-39, "no such feature category: " + id);
        }
        return c;
    }

    private Reply categoryFeatures(Req r, Matcher m) {
        String id = r.group(m, 1);
        if (features.containsKey(id)) {
            return Reply.ok(featuresPage(r, relatedFeatures(id)));
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement fid : category(id).getAsJsonArray("feature_ids")) {
            JsonObject f = features.get(fid.getAsString());
            if (f != null) {
                list.add(f);
            }
        }
        return Reply.ok(featuresPage(r, list));
    }

    /** The related features of a feature (asked for in place of a category): those sharing a category with it. */
    private List<JsonObject> relatedFeatures(String featureId) {
        Set<JsonObject> related = new LinkedHashSet<JsonObject>();
        for (JsonObject c : categories.values()) {
            List<String> ids = new ArrayList<String>();
            for (JsonElement e : c.getAsJsonArray("feature_ids")) {
                ids.add(e.getAsString());
            }
            if (ids.contains(featureId)) {
                for (String other : ids) {
                    if (!other.equals(featureId) && features.containsKey(other)) {
                        related.add(features.get(other));
                    }
                }
            }
        }
        return new ArrayList<JsonObject>(related);
    }

    private Reply subCategories(Req r, Matcher m) {
        String id = str(category(r.group(m, 1)), "category_id_token");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : categories.values()) {
            if (id.equals(str(c, "parent"))) {
                JsonObject o = new JsonObject();
                o.addProperty("category_id_token", str(c, "category_id_token"));
                o.addProperty("name", str(c, "name"));
                o.addProperty("is_minimum", bool(c, "is_minimum"));
                o.addProperty("list_image_url", coverUrl(r, str(c, "category_id_token"), 320, 120));
                list.add(o);
            }
        }
        return Reply.ok(StoreServer.page(r, list, 20, "feature_categories", new JsonObject()));
    }

    // ----- tag groups, daily series, covers ----- //

    private Reply tags(Req r, Matcher m) {
        String group = r.group(m, 1);
        Set<String> names = new LinkedHashSet<String>();
        for (JsonObject c : contents.values()) {
            JsonObject tags = c.getAsJsonObject("tags");
            if (tags != null && tags.has(group)) {
                for (JsonElement tag : tags.getAsJsonArray(group)) {
                    names.add(tag.getAsString());
                }
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (String name : names) {
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            list.add(o);
        }
        list.sort(StoreServer.order(r.p("order"), "name"));
        return Reply.ok(StoreServer.page(r, list, 50, "tags", new JsonObject()));
    }

    private Reply dailySeries(Req r, Matcher m) {
        JsonArray array = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("daily_series")) {
            array.add(dailySeriesJson(r, e.getAsJsonObject()));
        }
        return Reply.ok(array);
    }

    JsonObject dailySeriesJson(Req r, JsonObject series) {
        JsonObject w = work(str(series, "work"));
        JsonObject o = new JsonObject();
        o.addProperty("individual_sequential_delivery_id", str(series, "individual_sequential_delivery_id"));
        o.addProperty("latest_serial_volume", latestEpisode(str(w, "work_id_token")));
        JsonObject work = new JsonObject();
        work.addProperty("work_id_token", str(series, "work_id_token"));
        work.addProperty("title", str(w, "title"));
        work.add("image", urlObject(coverUrl(r, str(w, "work_id_token"), 0, 0)));
        o.add("work", work);
        return o;
    }

    /** A solid-colour PNG: the colour of the content, work or feature of that id, else one made from the id. */
    private Reply cover(Req r, Matcher m) {
        String id = r.group(m, 1);
        String color = null;
        JsonObject c = find(id);
        if (c != null) {
            color = str(c, "color");
        } else if (works.containsKey(id)) {
            color = str(works.get(id), "color");
        }
        int rgb = color != null ? Integer.parseInt(color.substring(1), 16) : (id.hashCode() & 0x7f7f7f) | 0x404040;
        int width = Math.min(1000, Math.max(1, r.intP("w", 120)));
        int height = Math.min(1000, Math.max(1, r.intP("h", 170)));
        return Reply.bytes(0, Packages.png(width, height, rgb), "image/png");
    }

    // ----- store top XML ----- //

    /**
     * The store top as the app's StoreTopContentXmlParser reads it: a navigation root with
     * sections (title = section type, link_url = top_menu sub type); banners are content
     * elements; the chapter bar section holds one work per work with episodes, one hen each, its
     * episodes as products under mono and those of its colour work (else its own) under color.
     */
    private Reply topXml(Req r, Matcher m) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<navigation>\n");
        x.append(" <section").append(attr("title", "top_banner")).append(">\n");
        for (JsonObject w : works.values()) {
            String id = str(w, "work_id_token");
            String catchphrase = str(w.getAsJsonObject("custom_fields"), "catchphrase");
            x.append("  <content").append(attr("image_url", coverUrl(r, id, 720, 322))).append(attr("width", "720"))
                    .append(attr("height", "322")).append(attr("caption", str(w, "title")))
                    .append(attr("summary", catchphrase == null || catchphrase.isEmpty() ? str(w, "description") : catchphrase))
                    .append(attr("link_url", "com-access-store://works?work_id=" + enc(id))).append("/>\n");
        }
        x.append(" </section>\n");
        x.append(" <section").append(attr("title", "top_menu")).append(attr("link_url", "chakra_meter")).append("/>\n");
        x.append(" <section").append(attr("title", "daily_episode")).append(attr("image_url", "Daily episode"))
                .append(attr("type", "One episode free every day")).append("/>\n");
        x.append(" <section").append(attr("title", "special")).append(attr("scroll_interval", "0")).append(">\n");
        for (JsonObject f : features.values()) {
            String id = str(f, "feature_id");
            x.append("  <content").append(attr("image_url", coverUrl(r, id, 320, 120))).append(attr("width", "320"))
                    .append(attr("height", "120")).append(attr("caption", str(f, "title")))
                    .append(attr("link_url", "com-access-feature://?id=" + enc(id))).append("/>\n");
        }
        x.append(" </section>\n");
        x.append(" <section").append(attr("title", "author")).append(attr("color", "small")).append(attr("image_url", "Works"))
                .append(">\n");
        for (JsonObject w : works.values()) {
            String id = str(w, "work_id_token");
            x.append("  <content").append(attr("image_url", coverUrl(r, id, 300, 200))).append(attr("width", "300"))
                    .append(attr("height", "200")).append(attr("summary", str(w, "title")))
                    .append(attr("link_url", "com-access-store://works?work_id=" + enc(id))).append("/>\n");
        }
        x.append(" </section>\n");
        x.append(" <section").append(attr("title", "top_menu")).append(attr("link_url", "bottom_menu")).append("/>\n");
        x.append(" <section").append(attr("title", "top_menu")).append(attr("link_url", "chapter_bar"))
                .append(attr("show_title", "OFF")).append(attr("show_description", "OFF")).append(">\n");
        for (JsonObject w : works.values()) {
            String id = str(w, "work_id_token");
            List<JsonObject> episodes = contentsOf(id, "episode");
            if (episodes.isEmpty()) {
                continue;
            }
            String colorId = str(w.getAsJsonObject("custom_fields"), "color_work_id_token");
            List<JsonObject> colorEpisodes = colorId == null || colorId.isEmpty() || !works.containsKey(colorId)
                    ? episodes : contentsOf(colorId, "episode");
            x.append("  <work").append(attr("work_id", id)).append(attr("title", str(w, "title")))
                    .append(attr("subtitle", str(w, "title"))).append(">\n");
            x.append("   <hen").append(attr("work_id", id)).append(attr("thumb_url", coverUrl(r, id, 120, 120)))
                    .append(attr("banner_url", coverUrl(r, id, 720, 200))).append(attr("image_url", coverUrl(r, id, 720, 320)))
                    .append(">\n");
            x.append("    <mono>\n");
            for (JsonObject c : episodes) {
                x.append("     <product").append(attr("product_id", str(c, "content_id").toLowerCase(Locale.US))).append("/>\n");
            }
            x.append("    </mono>\n    <color>\n");
            for (JsonObject c : colorEpisodes) {
                x.append("     <product").append(attr("product_id", str(c, "content_id").toLowerCase(Locale.US))).append("/>\n");
            }
            x.append("    </color>\n   </hen>\n  </work>\n");
        }
        x.append(" </section>\n");
        x.append(" <section").append(attr("title", "top_menu")).append(attr("link_url", "chapter_list")).append("/>\n");
        x.append("</navigation>\n");
        return Reply.bytes(0, x.toString().getBytes(StandardCharsets.UTF_8), "application/xml; charset=utf-8");
    }

    /**
     * The news feed (RSS 2.0): one "article" item per work announcing its newest episode, newest
     * first; the link opens the episode in the store, the guid is the content id.
     */
    private Reply feedRss(Req r, Matcher m) {
        List<JsonObject> newest = new ArrayList<JsonObject>();
        for (String workId : works.keySet()) {
            List<JsonObject> episodes = contentsOf(workId, "episode");
            if (!episodes.isEmpty()) {
                newest.add(episodes.get(episodes.size() - 1));
            }
        }
        newest.sort(StoreServer.order("created_date desc", "created_date"));
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        x.append(" <title>News</title>\n <link>").append(text(r.base)).append("</link>\n");
        for (JsonObject c : newest) {
            JsonObject w = works.get(str(c, "work_id_token"));
            Date created = StoreServer.parseDate(str(c, "created_date"));
            x.append(" <item>\n  <title>").append(text(str(w, "title") + ": " + str(c, "name") + " is out")).append("</title>\n")
                    .append("  <description>").append(text(str(w, "description"))).append("</description>\n")
                    .append("  <link>").append(text("com-access-store://?id=" + enc(str(c, "content_id")))).append("</link>\n")
                    .append("  <guid>").append(text(str(c, "content_id"))).append("</guid>\n")
                    .append("  <category>article</category>\n");
            if (created != null) {
                x.append("  <pubDate>").append(rfc822.format(created)).append("</pubDate>\n");
            }
            x.append(" </item>\n");
        }
        x.append("</channel>\n</rss>\n");
        return Reply.bytes(0, x.toString().getBytes(StandardCharsets.UTF_8), "application/rss+xml; charset=utf-8");
    }

    /** XML text, escaped. */
    private static String text(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;");
    }

    /** One XML attribute, escaped, with a leading space. */
    private static String attr(String name, String value) {
        String v = value == null ? "" : value;
        v = v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        return " " + name + "=\"" + v + "\"";
    }
}
