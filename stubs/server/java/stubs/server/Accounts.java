// Stand-in for the store's content server: the account side. Accounts (registered with a
// generated id and password), sessions (random Bearer tokens), coin balances, coin histories,
// coin products and bonuses, purchases with coins, PPV rights, PPV rentals, subscriptions and
// daily free episode settings, all kept in memory for one run. It serves the paths that need a
// signed-in account (answering -5 without a known token), the account's contents list (V1, with
// ETag and gzip) and holdings, and the inquiry form post. Starting coins and medals, coin
// products, bonuses, rental hours and reward URLs come from store.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import stubs.server.StoreServer.Fail;
import stubs.server.StoreServer.Reply;
import stubs.server.StoreServer.Req;
import static stubs.server.StoreServer.num;
import static stubs.server.StoreServer.str;

/**
 * Accounts and what they hold. Every path handler runs under this object's lock.
 */
final class Accounts {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** One registered account. */
    static final class Account {
        final String id;
        final String password;
        final String deviceId;
        /** The e-mail and password of the user account linked to this account, or null. */
        String email;
        String emailPassword;
        int freeCoin;
        int chargedCoin;
        int limitedCoin;
        int bonusCoin;
        /** Medals by work id. */
        final Map<String, Integer> medals = new LinkedHashMap<String, Integer>();
        /** Bought contents and their purchase dates. */
        final Map<String, Date> owned = new LinkedHashMap<String, Date>();
        final List<JsonObject> histories = new ArrayList<JsonObject>();
        /** Open PPV rights by id. */
        final Map<Integer, JsonObject> ppvRights = new LinkedHashMap<Integer, JsonObject>();
        /** Rentals by id (also the ended ones). */
        final Map<Integer, JsonObject> rentals = new LinkedHashMap<Integer, JsonObject>();
        /** Daily free episode setting: work_id_token, start (millis), start_volume; or null. */
        JsonObject daily;
        final Set<String> grantedBonuses = new HashSet<String>();
        final Set<String> usedPurchaseTokens = new HashSet<String>();
        final Set<String> subscriptions = new LinkedHashSet<String>();

        Account(String id, String password, String deviceId) {
            this.id = id;
            this.password = password;
            this.deviceId = deviceId;
        }
    }

    private final StoreServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byId = new HashMap<String, Account>();
    private final Map<String, Account> byToken = new HashMap<String, Account>();
    private final Map<String, Account> byEmail = new HashMap<String, Account>();
    private final List<JsonObject> inquiries = new ArrayList<JsonObject>();
    private int nextHistoryId = 1;
    private int nextRightId = 1;

    Accounts(StoreServer server) {
        this.server = server;
    }

    void addRoutes(StoreServer s) {
        s.route("POST", "/api/v1/accounts", this::register);
        s.route("POST", "/api/v1/sessions", this::signIn);
        s.route("GET", "/api/v1/contents_list", this::contentsList);
        s.route("GET", "/api/v1/users/([^/]+)/contents", this::userContents);
        s.route("POST", "/api/v1/coin_checkouts", this::coinCheckout);
        s.route("POST", "/api/v1/subscription_purchases", this::subscriptionPurchase);
        s.route("POST", "/api/v1/bookshelves/reset", (r, m) -> {
            r.requireAccount();
            return Reply.ok(new JsonObject());
        });
        s.route("GET", "/api/v1/daily_episodes/setting", this::getDailySetting);
        s.route("POST", "/api/v1/daily_episodes/setting", this::setDailySetting);
        s.route("GET", "/api/v1/coins", (r, m) -> Reply.ok(coinInfo(r.requireAccount())));
        s.route("GET", "/api/v1/coin_products", this::coinProducts);
        s.route("POST", "/api/v1/coin_purchases", this::coinPurchase);
        s.route("GET", "/api/v1/coin_histories", this::coinHistories);
        s.route("POST", "/api/v1/coin_bonuses", this::coinBonus);
        s.route("GET", "/api/v1/reward", this::reward);
        s.route("GET", "/api/v1/ppv_rights", this::ppvRights);
        s.route("POST", "/api/v1/ppv_rights", this::buyPpvRights);
        s.route("DELETE", "/api/v1/ppv_rights/(\\d+)", this::releasePpvRights);
        s.route("GET", "/api/v1/ppv_rental_rights", this::rentals);
        s.route("GET", "/api/v1/ppv_rental_rights/(\\d+)", this::rental);
        s.route("POST", "/api/v1/ppv_rental_rights", this::rent);
        s.route("POST", "/inquiries/create_with_name_email", this::inquiry);
    }

    synchronized Account byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ----- registration and sign-in ----- //

    private synchronized Reply register(Req r, Matcher m) {
        String deviceId = r.p("device_id");
        if (deviceId == null) {
            throw new Fail(-120, "unsupported device");
        }
        String id;
        do {
            id = "A" + (100000000 + random.nextInt(900000000));
        } while (byId.containsKey(id));
        Account account = new Account(id, randomHex(8), deviceId);
        JsonObject start = server.catalog.store.getAsJsonObject("starting_coins");
        account.freeCoin = num(start, "free_coin", 0);
        account.chargedCoin = num(start, "charged_coin", 0);
        account.limitedCoin = num(start, "limited_coin", 0);
        for (JsonElement e : server.catalog.store.getAsJsonArray("starting_medals")) {
            account.medals.put(str(e.getAsJsonObject(), "work_id"), num(e.getAsJsonObject(), "medal_count", 0));
        }
        int startTotal = account.freeCoin + account.chargedCoin + account.limitedCoin;
        if (startTotal > 0) {
            history(account, startTotal, "Welcome coins", "bonus");
        }
        byId.put(id, account);
        JsonObject o = new JsonObject();
        o.addProperty("account_id", id);
        o.addProperty("password", account.password);
        return Reply.ok(o);
    }

    /**
     * Signs in with an account id, or with an e-mail: a linked one signs in to its account, an
     * unknown one is linked (with the password) to the account of the Bearer token when that has none.
     */
    private synchronized Reply signIn(Req r, Matcher m) {
        String id = r.p("account_id");
        String password = r.p("password");
        boolean byMail = id != null && id.contains("@");
        Account account = id == null ? null : byMail ? byEmail.get(id) : byId.get(id);
        if (byMail && account == null && r.account != null && r.account.email == null && password != null && !password.isEmpty()) {
            account = r.account;
            account.email = id;
            account.emailPassword = password;
            byEmail.put(id, account);
        }
        if (account == null || !(byMail ? account.emailPassword : account.password).equals(password)) {
            throw new Fail(-5, "unknown account or wrong password");
        }
        String token = randomHex(16);
        byToken.put(token, account);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("login_account", account.email);
        return Reply.ok(o);
    }

    // ----- what an account holds ----- //

    /** When the account came to hold a content: its purchase, else its daily free delivery; null when it holds neither. */
    synchronized Date purchaseDate(Account account, String contentId) {
        Date bought = account.owned.get(contentId);
        if (bought != null || account.daily == null) {
            return bought;
        }
        for (JsonElement e : dailyDownloadable(account)) {
            if (contentId.equals(str(e.getAsJsonObject(), "content_id_token"))) {
                long day = num(e.getAsJsonObject(), "serial_volume", 0) - num(account.daily, "start_volume", 1);
                return new Date(account.daily.get("start").getAsLong() + day * DAY_MS);
            }
        }
        return null;
    }

    /** True when the account may read the whole content: free now, bought, an open PPV right, a running rental or a daily free episode. */
    synchronized boolean canRead(Account account, JsonObject c) {
        String id = str(c, "content_id");
        return Catalog.isFreeNow(c) || purchaseDate(account, id) != null || openRight(account, id) != null || activeRental(account, id) != null;
    }

    private JsonObject openRight(Account account, String contentId) {
        for (JsonObject right : account.ppvRights.values()) {
            if (contentId.equals(str(right, "content_id"))) {
                return right;
            }
        }
        return null;
    }

    private JsonObject activeRental(Account account, String contentId) {
        for (JsonObject rental : account.rentals.values()) {
            if ((contentId == null || contentId.equals(str(rental, "content_id"))) && isActive(rental)) {
                return rental;
            }
        }
        return null;
    }

    private static boolean isActive(JsonObject rental) {
        Date stop = StoreServer.parseDate(str(rental, "rental_stop_date"));
        return stop != null && stop.after(new Date());
    }

    private synchronized Reply contentsList(Req r, Matcher m) {
        r.requireAccount();
        Set<String> formats = null;
        if (r.p("formats") != null) {
            formats = new HashSet<String>();
            for (String f : r.p("formats").split(",")) {
                formats.add(f.trim());
            }
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject c : server.catalog.contents.values()) {
            String format = c.has("format") ? str(c, "format") : Packages.DEFAULT_FORMAT;
            if (formats == null || formats.contains(format)) {
                items.add(server.catalog.itemJson(r, c));
            }
        }
        JsonObject page = StoreServer.page(r, items, 50, "contents", new JsonObject());
        Reply reply = Reply.ok(page);
        String etag = "\"" + StoreServer.sha256Hex(reply.body).substring(0, 32) + "\"";
        if (etag.equals(r.header("If-None-Match"))) {
            reply = Reply.bytes(11, null, null);
        } else {
            reply.gzipOk = true;
        }
        reply.headers.put("ETag", etag);
        return reply;
    }

    private synchronized Reply userContents(Req r, Matcher m) {
        Account account = r.requireAccount();
        if (!account.id.equals(r.group(m, 1))) {
            throw new Fail(-39, "not this account's contents");
        }
        JsonArray array = new JsonArray();
        for (Map.Entry<String, Date> entry : account.owned.entrySet()) {
            JsonObject c = server.catalog.contents.get(entry.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("contents_id", entry.getKey());
            o.addProperty("product_id", entry.getKey().toLowerCase());
            o.addProperty("title", str(c, "name"));
            o.addProperty("contents_type", str(c, "kind"));
            o.addProperty("publish_date", str(c, "created_date"));
            o.addProperty("price", String.valueOf(Catalog.coinPrice(c, "price_in_coin")));
            o.addProperty("status", "available");
            o.addProperty("version", c.has("content_version") ? str(c, "content_version") : "1");
            JsonObject purchase = new JsonObject();
            purchase.addProperty("purchase_date", StoreServer.formatDate(entry.getValue()));
            purchase.addProperty("store", "coin");
            o.add("purchase_info", purchase);
            o.addProperty("dependable", false);
            o.add("child_contents_ids", new JsonArray());
            o.add("depended_contents_id", com.google.gson.JsonNull.INSTANCE);
            o.add("metadata", c.has("tags") ? c.get("tags") : new JsonObject());
            JsonObject previous = server.catalog.neighbour(c, -1);
            JsonObject next = server.catalog.neighbour(c, 1);
            o.addProperty("previous_contents_id", previous != null ? str(previous, "content_id") : null);
            o.addProperty("next_contents_id", next != null ? str(next, "content_id") : null);
            o.addProperty("delivered_by_subscription", false);
            o.addProperty("purchased_in_ext_store", false);
            array.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("contents", array);
        return Reply.ok(o);
    }

    // ----- coins ----- //

    JsonObject coinInfo(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("total_coin", a.freeCoin + a.chargedCoin);
        o.addProperty("charged_coin", a.chargedCoin);
        o.addProperty("free_coin", a.freeCoin);
        o.addProperty("bonus_coin", a.bonusCoin);
        o.addProperty("limited_coin", a.limitedCoin);
        o.addProperty("e1_count", 0);
        o.addProperty("r1_count", 0);
        JsonArray medals = new JsonArray();
        for (Map.Entry<String, Integer> medal : a.medals.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("work_id", medal.getKey());
            m.addProperty("medal_id", "medal-" + medal.getKey());
            m.addProperty("medal_count", medal.getValue());
            medals.add(m);
        }
        o.add("work_medals", medals);
        return o;
    }

    private JsonObject history(Account a, int amount, String description, String kind) {
        JsonObject h = new JsonObject();
        h.addProperty("id", nextHistoryId++);
        h.addProperty("date", StoreServer.formatDate(new Date()));
        h.addProperty("amount", amount);
        h.addProperty("description", description);
        h.addProperty("kind", kind);
        a.histories.add(h);
        return h;
    }

    /**
     * Takes coins: limited coins first (when they may pay), then free, then charged.
     *
     * @return false (taking none) when the account has too few
     */
    private boolean spend(Account a, int cost, boolean limitedAllowed, String description) {
        int available = a.freeCoin + a.chargedCoin + (limitedAllowed ? a.limitedCoin : 0);
        if (cost > available) {
            return false;
        }
        int left = cost;
        if (limitedAllowed) {
            int use = Math.min(left, a.limitedCoin);
            a.limitedCoin -= use;
            left -= use;
        }
        int use = Math.min(left, a.freeCoin);
        a.freeCoin -= use;
        left -= use;
        a.bonusCoin = Math.min(a.bonusCoin, a.freeCoin);
        a.chargedCoin -= left;
        if (cost > 0) {
            history(a, -cost, description, "use");
        }
        return true;
    }

    private synchronized Reply coinProducts(Req r, Matcher m) {
        r.requireAccount();
        JsonObject o = new JsonObject();
        o.add("coin_products", server.catalog.store.getAsJsonArray("coin_products"));
        return Reply.ok(o);
    }

    private JsonObject coinProduct(String productId) {
        for (JsonElement e : server.catalog.store.getAsJsonArray("coin_products")) {
            if (str(e.getAsJsonObject(), "product_id").equals(productId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The product id and purchase token of Play's purchase data; -31 when it is not such JSON. */
    private static String[] purchaseData(String data) {
        try {
            JsonObject o = JsonParser.parseString(data).getAsJsonObject();
            String token = o.has("purchaseToken") ? str(o, "purchaseToken") : str(o, "orderId");
            if (token == null) {
                throw new Fail(-31, "purchase data without token");
            }
            return new String[] {str(o, "productId"), token};
        } catch (RuntimeException e) {
            if (e instanceof Fail) {
                throw e;
            }
            throw new Fail(-31, "purchase data not verified");
        }
    }

    private synchronized Reply coinPurchase(Req r, Matcher m) {
        Account a = r.requireAccount();
        String productId = r.p("product_id");
        JsonObject product = productId != null ? coinProduct(productId) : null;
        if (product == null) {
            throw new Fail(-39, "no such coin product");
        }
        String[] data = purchaseData(r.p("purchase_data") != null ? r.p("purchase_data") : "");
        if (data[0] != null && !data[0].equals(productId)) {
            throw new Fail(-31, "purchase data of another product");
        }
        if (!a.usedPurchaseTokens.add(data[1])) {
            throw new Fail(-26, "purchase already credited");
        }
        int coins = num(product, "coins", 0);
        a.chargedCoin += coins;
        history(a, coins, "Purchase of " + str(product, "title"), "purchase");
        return Reply.ok(coinInfo(a));
    }

    private synchronized Reply coinHistories(Req r, Matcher m) {
        Account a = r.requireAccount();
        String kind = r.p("kind");
        int lastId = r.intP("last_id", Integer.MAX_VALUE);
        int limit = Math.max(1, r.intP("limit", 20));
        JsonArray array = new JsonArray();
        for (int i = a.histories.size() - 1; i >= 0 && array.size() < limit; i--) {
            JsonObject h = a.histories.get(i);
            if (num(h, "id", 0) < lastId && (kind == null || kind.equals(str(h, "kind")))) {
                array.add(h);
            }
        }
        JsonObject o = new JsonObject();
        o.add("histories", array);
        o.add("coin", coinInfo(a));
        return Reply.ok(o);
    }

    private synchronized Reply coinBonus(Req r, Matcher m) {
        Account a = r.requireAccount();
        String action = r.p("action_code");
        JsonObject bonuses = server.catalog.store.getAsJsonObject("bonuses");
        if (action == null || !bonuses.has(action)) {
            throw new Fail(-39, "no bonus for this action");
        }
        String key = action + "/" + (r.p("content_id") != null ? r.p("content_id") : "");
        if (!a.grantedBonuses.add(key)) {
            throw new Fail(-29, "bonus already granted");
        }
        int coins = num(bonuses, action, 0);
        a.freeCoin += coins;
        a.bonusCoin += coins;
        JsonArray granted = new JsonArray();
        granted.add(history(a, coins, r.p("action_name") != null ? r.p("action_name") : action, "bonus"));
        JsonObject o = new JsonObject();
        o.add("coin", coinInfo(a));
        o.add("histories", granted);
        return Reply.ok(o);
    }

    /** The reward walls of the account: its id, the id's hash and, as value (the walls' dpid), its device id's hash. */
    private synchronized Reply reward(Req r, Matcher m) {
        Account a = r.requireAccount();
        JsonObject urls = server.catalog.store.getAsJsonObject("reward");
        JsonObject ca = new JsonObject();
        ca.addProperty("user_id", a.id);
        ca.addProperty("hashed_user_id", StoreServer.sha256Hex(a.id.getBytes(StandardCharsets.UTF_8)));
        ca.addProperty("offerwall_url", str(urls, "offerwall_url"));
        ca.addProperty("detail_url", str(urls, "detail_url"));
        ca.addProperty("anywall_url", str(urls, "anywall_url"));
        JsonObject ad = new JsonObject();
        ad.add("ca_reward", ca);
        JsonObject o = new JsonObject();
        o.add("ad", ad);
        o.addProperty("value", StoreServer.sha256Hex(a.deviceId.getBytes(StandardCharsets.UTF_8)));
        return Reply.ok(o);
    }

    // ----- purchases ----- //

    private synchronized Reply coinCheckout(Req r, Matcher m) {
        Account a = r.requireAccount();
        String[] ids = r.p("content_ids") != null ? r.p("content_ids").split(",") : new String[0];
        String[] prices = r.p("prices") != null ? r.p("prices").split(",") : new String[0];
        if (ids.length == 0 || ids.length != prices.length) {
            throw new Fail(-31, "content_ids and prices do not pair");
        }
        List<JsonObject> toBuy = new ArrayList<JsonObject>();
        List<JsonObject> already = new ArrayList<JsonObject>();
        int cost = 0;
        for (int i = 0; i < ids.length; i++) {
            JsonObject c = server.catalog.product(ids[i].trim());
            if (c == null) {
                throw new Fail(-31, "not on sale: " + ids[i]);
            }
            int price = Catalog.coinPrice(c, "price_in_coin");
            if (!String.valueOf(price).equals(prices[i].trim())) {
                throw new Fail(-27, "price changed: " + ids[i] + " costs " + price);
            }
            if (a.owned.containsKey(str(c, "content_id"))) {
                already.add(c);
            } else if (!toBuy.contains(c)) {
                toBuy.add(c);
                cost += price;
            }
        }
        if (toBuy.isEmpty()) {
            throw new Fail(-26, "already owned", server.catalog.itemsJson(r, already));
        }
        StringBuilder names = new StringBuilder();
        for (JsonObject c : toBuy) {
            names.append(names.length() == 0 ? "" : ", ").append(str(c, "name"));
        }
        if (!spend(a, cost, false, "Purchase: " + names)) {
            throw new Fail(-28, "lack of coins: " + cost + " needed");
        }
        Date now = new Date();
        for (JsonObject c : toBuy) {
            a.owned.put(str(c, "content_id"), now);
        }
        return Reply.json(already.isEmpty() ? 0 : 6, server.catalog.itemsJson(r, toBuy));
    }

    /** The receipt (Play's purchase JSON) must name the sku. */
    private synchronized Reply subscriptionPurchase(Req r, Matcher m) {
        Account a = r.requireAccount();
        String sku = r.p("sku");
        boolean known = false;
        for (JsonElement e : server.catalog.store.getAsJsonArray("subscriptions")) {
            known |= e.getAsString().equals(sku);
        }
        if (!known) {
            throw new Fail(-39, "no such subscription");
        }
        String[] data = purchaseData(r.p("receipt") != null ? r.p("receipt") : "");
        if (data[0] != null && !data[0].equals(sku)) {
            throw new Fail(-31, "receipt of another product");
        }
        a.subscriptions.add(sku);
        return Reply.ok(new JsonObject());
    }

    // ----- PPV ----- //

    private JsonObject ppvContent(Req r) {
        JsonObject c = server.catalog.content(r.p("content_id") != null ? r.p("content_id") : "");
        if (!c.has("price_in_coin_for_ppv") || Catalog.isFreeNow(c)) {
            throw new Fail(-31, "not sold by PPV: " + str(c, "content_id"));
        }
        return c;
    }

    private static JsonObject rightOf(JsonObject c, int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("content_id", str(c, "content_id"));
        o.addProperty("content_name", str(c, "name"));
        return o;
    }

    private synchronized Reply ppvRights(Req r, Matcher m) {
        Account a = r.requireAccount();
        JsonArray array = new JsonArray();
        for (JsonObject right : a.ppvRights.values()) {
            array.add(right);
        }
        JsonObject o = new JsonObject();
        o.add("ppv_rights", array);
        return Reply.ok(o);
    }

    private synchronized Reply buyPpvRights(Req r, Matcher m) {
        Account a = r.requireAccount();
        JsonObject c = ppvContent(r);
        String id = str(c, "content_id");
        JsonObject open = openRight(a, id);
        if (open != null) {
            throw new Fail(-26, "rights already open", open);
        }
        if (a.owned.containsKey(id) || activeRental(a, id) != null) {
            throw new Fail(-26, "already owned", rightOf(c, 0));
        }
        if (!a.ppvRights.isEmpty()) {
            throw new Fail(-38, "rights of another content are open", a.ppvRights.values().iterator().next());
        }
        int price = num(c, "price_in_coin_for_ppv", 0);
        if (!String.valueOf(price).equals(r.p("price"))) {
            throw new Fail(-27, "price changed: " + price);
        }
        if (!spend(a, price, true, "PPV: " + str(c, "name"))) {
            throw new Fail(-28, "lack of coins: " + price + " needed");
        }
        JsonObject right = rightOf(c, nextRightId++);
        a.ppvRights.put(num(right, "id", 0), right);
        return Reply.ok(right);
    }

    private synchronized Reply releasePpvRights(Req r, Matcher m) {
        Account a = r.requireAccount();
        if (a.ppvRights.remove(Integer.valueOf(m.group(1))) == null) {
            throw new Fail(-39, "no such rights");
        }
        return Reply.ok(new JsonObject());
    }

    private synchronized Reply rentals(Req r, Matcher m) {
        Account a = r.requireAccount();
        String workId = r.p("work_id");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject rental : a.rentals.values()) {
            JsonObject c = server.catalog.find(str(rental, "content_id"));
            if (isActive(rental) && (workId == null || workId.equals(str(c, "work_id_token")))) {
                list.add(rental);
            }
        }
        return Reply.ok(StoreServer.page(r, list, 20, "ppv_rental_rights", new JsonObject()));
    }

    private synchronized Reply rental(Req r, Matcher m) {
        Account a = r.requireAccount();
        JsonObject rental = a.rentals.get(Integer.valueOf(m.group(1)));
        if (rental == null || !isActive(rental)) {
            throw new Fail(-39, "no such running rental");
        }
        JsonArray array = new JsonArray();
        array.add(rental);
        JsonObject o = new JsonObject();
        o.addProperty("total_pages", 1);
        o.add("ppv_rental_rights", array);
        return Reply.ok(o);
    }

    private synchronized Reply rent(Req r, Matcher m) {
        Account a = r.requireAccount();
        JsonObject c = ppvContent(r);
        String id = str(c, "content_id");
        String workId = str(c, "work_id_token");
        if (r.p("work_id") != null && !r.p("work_id").equals(workId)) {
            throw new Fail(-39, "content not of work " + r.p("work_id"));
        }
        JsonObject running = activeRental(a, id);
        if (running != null) {
            throw new Fail(-26, "already rented", running);
        }
        if (a.owned.containsKey(id)) {
            throw new Fail(-26, "already owned", rightOf(c, 0));
        }
        String medalWork = r.p("medal_work_id");
        if (medalWork != null) {
            if (!medalWork.equals(workId)) {
                throw new Fail(-31, "medal of another work");
            }
            int medals = a.medals.getOrDefault(medalWork, 0);
            if (medals <= 0) {
                throw new Fail(-28, "no medal of " + medalWork);
            }
            a.medals.put(medalWork, medals - 1);
        } else if (!spend(a, num(c, "price_in_coin_for_ppv", 0), true, "Rental: " + str(c, "name"))) {
            throw new Fail(-28, "lack of coins");
        }
        Date start = new Date();
        long hours = num(server.catalog.store, "rental_hours", 72);
        JsonObject rental = rightOf(c, nextRightId++);
        rental.addProperty("rental_start_date", StoreServer.formatDate(start));
        rental.addProperty("rental_stop_date", StoreServer.formatDate(new Date(start.getTime() + hours * 3600 * 1000)));
        a.rentals.put(num(rental, "id", 0), rental);
        return Reply.ok(rental);
    }

    // ----- daily free episodes ----- //

    /** Episodes delivered so far (their free editions): one a day from the start volume, up to the latest. */
    private JsonArray dailyDownloadable(Account a) {
        String workId = str(a.daily, "work_id_token");
        JsonObject series = server.catalog.dailySeriesOfWork(workId);
        long days = (System.currentTimeMillis() - a.daily.get("start").getAsLong()) / DAY_MS;
        int first = num(a.daily, "start_volume", 1);
        JsonArray array = new JsonArray();
        for (JsonObject c : server.catalog.contentsOf(str(series, "work"), "episode")) {
            int volume = num(c, "serial_volume", 0);
            if (volume >= first && volume <= first + days) {
                JsonObject o = new JsonObject();
                o.addProperty("work_id_token", workId);
                o.addProperty("serial_volume", volume);
                o.addProperty("content_id_token", Catalog.freeEdition(str(c, "content_id")));
                o.addProperty("individual_sequential_delivery_id", str(series, "individual_sequential_delivery_id"));
                array.add(o);
            }
        }
        return array;
    }

    private JsonObject dailySettingJson(Account a) {
        JsonArray delivered = dailyDownloadable(a);
        int latest = server.catalog.latestEpisode(str(server.catalog.dailySeriesOfWork(str(a.daily, "work_id_token")), "work"));
        int last = delivered.size() == 0 ? 0 : num(delivered.get(delivered.size() - 1).getAsJsonObject(), "serial_volume", 0);
        JsonObject o = new JsonObject();
        o.addProperty("work_id_token", str(a.daily, "work_id_token"));
        o.addProperty("start_date", StoreServer.formatDate(new Date(a.daily.get("start").getAsLong())));
        o.addProperty("state", last >= latest ? "completed" : "delivering");
        o.addProperty("start_volume", num(a.daily, "start_volume", 1));
        o.add("current_downloadable_contents", delivered);
        return o;
    }

    private JsonObject selectableSerials(Req r) {
        JsonArray array = new JsonArray();
        for (JsonElement e : server.catalog.store.getAsJsonArray("daily_series")) {
            array.add(server.catalog.dailySeriesJson(r, e.getAsJsonObject()));
        }
        JsonObject o = new JsonObject();
        o.add("selectable_serials", array);
        return o;
    }

    private Account dailyAccount(Req r) {
        Account a = r.requireAccount();
        if (r.p("account_id") != null && !r.p("account_id").equals(a.id)) {
            throw new Fail(-5, "token of another account");
        }
        return a;
    }

    private synchronized Reply getDailySetting(Req r, Matcher m) {
        Account a = dailyAccount(r);
        if (a.daily == null) {
            throw new Fail(-39, "no daily episode setting", selectableSerials(r));
        }
        return Reply.ok(dailySettingJson(a));
    }

    private synchronized Reply setDailySetting(Req r, Matcher m) {
        Account a = dailyAccount(r);
        String workId = r.p("work_id_token");
        if (workId == null || server.catalog.dailySeriesOfWork(workId) == null) {
            throw new Fail(-39, "not a daily episode series", selectableSerials(r));
        }
        int startVolume = r.intP("start_volume", 1);
        if (startVolume < 1 || startVolume > server.catalog.latestEpisode(str(server.catalog.dailySeriesOfWork(workId), "work"))) {
            throw new Fail(-19, "no such start volume: " + startVolume);
        }
        JsonObject daily = new JsonObject();
        daily.addProperty("work_id_token", workId);
        daily.addProperty("start", System.currentTimeMillis());
        daily.addProperty("start_volume", startVolume);
        a.daily = daily;
        return Reply.ok(dailySettingJson(a));
    }

    // ----- inquiries ----- //

    private synchronized Reply inquiry(Req r, Matcher m) {
        if (r.p("inquiry[subject]") == null || r.p("inquiry[message]") == null) {
            throw new Fail(-19, "subject and message are needed");
        }
        String category = r.p("inquiry[inquiry_category_id_token]");
        if (category != null) {
            boolean known = false;
            for (JsonElement e : server.catalog.store.getAsJsonArray("inquiry_categories")) {
                known |= category.equals(str(e.getAsJsonObject(), "inquiry_category_id_token"));
            }
            if (!known) {
                throw new Fail(-39, "no such inquiry category");
            }
        }
        JsonObject inquiry = new JsonObject();
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            inquiry.addProperty(p.getKey(), p.getValue());
        }
        inquiries.add(inquiry);
        JsonObject o = new JsonObject();
        o.addProperty("inquiry_id", inquiries.size());
        return Reply.ok(o);
    }
}
