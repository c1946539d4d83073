package com.talbeza.android.sh_onepiece.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.talbeza.android.sh_onepiece.util.StringUtils;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Static HTTP client for the store API (java.net.HttpURLConnection).
 * <p>
 * Paths are relative to the store host: a URL that starts with "/" is sent to
 * {@code SLIM_CONFIG.storeScheme + "://" + SLIM_CONFIG.storeHost}, read at request time; any other
 * URL is used as it is. Every answer becomes an {@link MGResponse}. Its {@code resultCode} is the
 * server's result code: the {@code X-Result-Code} response header when present, otherwise "0" for
 * HTTP 2xx, "11" for 304 and "H" plus the status for any other status. Local outcomes are "L08"
 * (no connection), "-7" (cancelled), "-1000" (disk full) and "-1001" (write failed).
 * {@link #getErrorCode(String)} turns a result code into the int the callers switch on.
 */
public class MGConnectionManager {

    // ----- store API paths ----- //

    /** Light contents list; format arguments: cover width, cover height. */
    public static final String lightContentsListUrl = "/api/v1/contents?width=%d&height=%d";
    /** Contents of one serial; format arguments: URL-encoded serial name, width, height. */
    public static final String serialContentsListUrl = "/api/v1/serials/%s/contents?width=%d&height=%d";
    /** Contents of one issue; format arguments: URL-encoded issue name, width, height. */
    public static final String issueContentsListUrl = "/api/v1/issues/%s/contents?width=%d&height=%d";
    /** Contents of one sequential delivery; format arguments: URL-encoded delivery id, width, height. */
    public static final String deliveryContentsListUrl = "/api/v1/deliveries/%s/contents?width=%d&height=%d";
    /** Paths under this prefix are filtered by serial already, so no authors are sent with them. */
    public static final String AUTHORLESS_PATH_PREFIX = "/api/v1/serials/";
    /** Contents list filtered by query parameters (serial_name, tags, type ...). */
    public static final String SERIAL_CONTENTS_URL = "/api/v1/contents";
    /** Sub-contents of a meta content; format argument: content id. */
    public static final String META_CONTENT_URL_FORMAT = "/api/v1/contents/%s/sub_contents";
    /** One content; format argument: content id. */
    public static final String CONTENT_URL_FORMAT = "/api/v1/contents/%s";
    /** Next content after a content; format argument: content id. */
    public static final String NEXT_CONTENT_URL_FORMAT = "/api/v1/contents/%s/next";
    /** Contents list of the account (V1 list with metadata), paged. */
    public static final String CONTENTS_LIST_URL = "/api/v1/contents_list";
    /** Contents the signed-in account holds; format argument: account id. */
    public static final String USER_CONTENTS_URL_FORMAT = "/api/v1/users/%s/contents";
    /** Feature (special collection) search and listing. */
    public static final String SPECIAL_COLLECTIONS_URL = "/api/v1/features";
    /** One feature; format argument: feature id. */
    public static final String SPECIAL_COLLECTION_DETAIL_URL_FORMAT = "/api/v1/features/%s";
    /** Features of a feature category; format argument: category id. */
    public static final String SPECIAL_COLLECTION_URL_FORMAT = "/api/v1/feature_categories/%s/features";
    /** Sub-categories of a feature category; format argument: category id. */
    public static final String SPECIAL_SUB_CATEGORY_URL_FORMAT = "/api/v1/feature_categories/%s/sub_categories";
    /** Works by id list. */
    public static final String WORKS_URL = "/api/v1/works";
    /** One work; format argument: work id token. */
    public static final String WORK_URL_FORMAT = "/api/v1/works/%s";
    /** Episodes of a work; format argument: work id token. */
    public static final String WORK_EPISODES_URL_FORMAT = "/api/v1/works/%s/episodes";
    /** Volumes of a work; format argument: work id token. */
    public static final String WORK_VOLUMES_URL_FORMAT = "/api/v1/works/%s/volumes";
    /** Work search. */
    public static final String WORK_SEARCH_URL = "/api/v1/works_search";
    /** Concluded works. */
    public static final String CONCLUDED_WORKS_URL = "/api/v1/concluded_works";
    /** Rankings. */
    public static final String RANKINGS_URL = "/api/v1/rankings";
    /** Tags of a tag group; format argument: tag group name. */
    public static final String TAG_GROUP_TAGS_URL_FORMAT = "/api/v1/tag_groups/%s/tags";
    /** Daily free episode setting of an account (GET reads, POST writes). */
    public static final String DAILY_EPISODE_SETTING_URL = "/api/v1/daily_episodes/setting";
    /** Series selectable for the daily free episode. */
    public static final String DAILY_EPISODE_SERIES_URL = "/api/v1/daily_episodes/series";
    /** Free download. */
    public static final String freeDownloadUrl = "/api/v1/free_downloads";
    /** Free download of special contents. */
    public static final String specialFreeDownloadUrl = "/api/v1/special_free_downloads";
    /** Inquiry categories. */
    public static final String CATEGORY_LIST_URL = "/api/v1/inquiry_categories";
    /** Purchase of contents with coins (POST). */
    public static final String COIN_CHECKOUT_URL = "/api/v1/coin_checkouts";
    /** Verification of a store subscription purchase (POST). */
    public static final String SUBSCRIPTION_PURCHASE_URL = "/api/v1/subscription_purchases";
    /** Account registration (POST). */
    public static final String ACCOUNTS_URL = "/api/v1/accounts";
    /** Sign-in (POST); answers the session token. */
    public static final String SIGN_IN_URL = "/api/v1/sessions";
    /** Bookshelves of the account were reset on this device (POST). */
    public static final String BOOKSHELF_RESET_URL = "/api/v1/bookshelves/reset";

    /** Int for the result code "L08" (no connection). */
    private static final int ERROR_OFFLINE = -1108;
    /** Int for a result code that is neither a number nor a known local code. */
    private static final int ERROR_UNKNOWN = -15;
    private static final int DEFAULT_TIMEOUT = 30000;

    private static Context context;
    /** Cookies sent with, and taken from, requests that use cookies. */
    private static HashMap<String, String> cookieStore = new HashMap<String, String>();
    private static volatile HttpURLConnection activeConnection;
    private static volatile HttpURLConnection abortedConnection;

    /**
     * One answer of the server, or of a request that got none.
     */
    public static class MGResponse {
        /** HTTP status; 0 when no HTTP answer came. */
        public int statusCode;
        /** Result code (see the class comment); null for a response no request filled. */
        public String resultCode;
        /** Body bytes. */
        public byte[] body;
        /** Next page of a paged list (X-Next-Page header); 0 when there is none. */
        public int page;
        /** Last-Modified header. */
        public String lastModified;
        /** Cookies after the request, for requests that use cookies. */
        public HashMap<String, String> cookieStore;
    }

    /**
     * Progress of {@link #download}.
     */
    public interface DownloadProgressNotifycationListener {
        /** Percent of the body written, 0 to 100. */
        void onProgress(int progress);
    }

    public static void initialize(Context context) {
        MGConnectionManager.context = context.getApplicationContext();
    }

    /** True when the device has no connected network. */
    public static boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    // ----- result codes ----- //

    /**
     * The int of a result code: null gives -4 (no response), "L08" the offline code, a number its
     * value (0 ok, -5 re-authenticate, -7 cancelled, -39 no data, 11 unchanged ...), anything else
     * -15 (server error).
     */
    public static int getErrorCode(String resultCode) {
        if (resultCode == null) {
            return -4;
        }
        if ("L08".equals(resultCode)) {
            return ERROR_OFFLINE;
        }
        try {
            return Integer.parseInt(resultCode.trim());
        } catch (NumberFormatException e) {
            return ERROR_UNKNOWN;
        }
    }

    /** The code text shown to users for an int code: "L08" for the offline code, else the number. */
    public static String getErrorCodeString(int errorCode) {
        if (errorCode == ERROR_OFFLINE) {
            return "L08";
        }
        return String.valueOf(errorCode);
    }

    // ----- generic requests ----- //

    /**
     * GET of a URL (a store path or a full URL).
     *
     * @param lastModified   sent as If-Modified-Since when not null
     * @param useCookies     sends the cookie store and keeps the cookies the answer sets
     * @param withAuth       sends the account's session token
     * @param connectTimeout milliseconds, -1 for the default
     * @param readTimeout    milliseconds, -1 for the default
     */
    public static MGResponse connectApi(String url, String lastModified, boolean useCookies, boolean withAuth, int connectTimeout, int readTimeout) {
        return execute("GET", url, null, lastModified, null, false, useCookies, withAuth, connectTimeout, readTimeout);
    }

    /** POST of a form body (application/x-www-form-urlencoded) to a store path, with the session token. */
    public static MGResponse postApi(String url, String formBody) {
        return execute("POST", url, formBody, null, null, false, false, true, -1, -1);
    }

    /** Replaces the cookie store (null empties it). */
    public static synchronized void setCookieStore(HashMap cookies) {
        cookieStore = new HashMap<String, String>();
        if (cookies != null) {
            cookieStore.putAll(cookies);
        }
    }

    /** Disconnects the request most recently started; it ends with result code "-7". */
    public static void abort() {
        HttpURLConnection connection = activeConnection;
        if (connection != null) {
            abortedConnection = connection;
            connection.disconnect();
        }
    }

    /**
     * Downloads a URL into a file.
     *
     * @param outPath       file path (relative paths are under the download target)
     * @param lastModified  sent as If-Modified-Since when not null
     * @param withAuth      sends the account's session token
     * @param listener      progress, may be null
     * @param cancellable   polled while reading; a cancel ends with "-7" and deletes the file
     * @param fileManager   file manager of the app
     * @param stopRequested true ends at once with "-7"
     */
    public static MGResponse download(String url, String outPath, String lastModified, boolean withAuth,
            DownloadProgressNotifycationListener listener, MGTaskManager.Cancellable cancellable,
            MGFileManager fileManager, int connectTimeout, int readTimeout, boolean stopRequested) {
        MGResponse response = new MGResponse();
        if (stopRequested) {
            response.resultCode = "-7";
            return response;
        }
        File file = new File(MGFileManager.toFullPath(outPath, false));
        HttpURLConnection connection = null;
        boolean fileOpened = false;
        try {
            connection = open("GET", url, lastModified, null, false, false, withAuth, connectTimeout, readTimeout);
            readHead(connection, response, false);
            if (response.statusCode < 200 || response.statusCode >= 300) {
                response.body = readAll(connection, response.statusCode);
                return response;
            }
            long length = connection.getContentLength();
            if (length > 0 && !MGFileManager.hasFreeSpace(length)) {
                response.resultCode = "-1000";
                return response;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(file);
                fileOpened = true;
            } catch (IOException e) {
                in.close();
                response.resultCode = "-1001";
                return response;
            }
            try {
                byte[] buffer = new byte[8192];
                long written = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancellable != null && cancellable.isCancelled()) {
                        response.resultCode = "-7";
                        break;
                    }
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        response.resultCode = MGFileManager.hasFreeSpace(n) ? "-1001" : "-1000";
                        break;
                    }
                    written += n;
                    if (listener != null && length > 0) {
                        int progress = (int) (written * 100 / length);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            listener.onProgress(progress);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!"0".equals(response.resultCode)) {
                file.delete();
            } else if (listener != null && length <= 0) {
                listener.onProgress(100);
            }
        } catch (IOException e) {
            Log.w("PUBLIS", "MGConnectionManager:download failed " + url, e);
            response.resultCode = (connection != null && connection == abortedConnection) ? "-7" : "L08";
            if (fileOpened) {
                file.delete();
            }
        } finally {
            finish(connection);
        }
        return response;
    }

    // ----- store API ----- //

    /** Works by id. */
    public static MGResponse getWorkDataList(String appId, List<String> workIds, boolean isPostPurchase) {
        StringBuilder ids = new StringBuilder();
        for (String id : workIds) {
            if (ids.length() != 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        return get(query(WORKS_URL, "aid", appId, "ids", ids.toString(), "post_purchase", flag(isPostPurchase)));
    }

    /** One work in detail. */
    public static MGResponse getWorkDataShow(String appId, String workIdToken, boolean isPostPurchase) {
        return get(query(String.format(WORK_URL_FORMAT, encode(workIdToken)), "aid", appId, "post_purchase", flag(isPostPurchase)));
    }

    /** Episodes of a work from an offset. */
    public static MGResponse getWorksEpisodeList(String appId, String workIdToken, int offset) {
        return get(query(String.format(WORK_EPISODES_URL_FORMAT, encode(workIdToken)), "aid", appId, "offset", String.valueOf(offset)));
    }

    /** One page of the episodes of a work, "asc" or "desc" by serial volume. */
    public static MGResponse getSortedWorksEpisodeList(String appId, String workIdToken, String order, int page, int perPage, boolean isPostPurchase) {
        return get(query(String.format(WORK_EPISODES_URL_FORMAT, encode(workIdToken)), "aid", appId, "order", order,
                "page", String.valueOf(page), "per_page", String.valueOf(perPage), "post_purchase", flag(isPostPurchase)));
    }

    /** One page of the volumes of a work, "asc" or "desc" by serial volume. */
    public static MGResponse getWorksVolumeList(String appId, String workIdToken, String order, int page, int perPage) {
        return get(query(String.format(WORK_VOLUMES_URL_FORMAT, encode(workIdToken)), "aid", appId, "order", order,
                "page", String.valueOf(page), "per_page", String.valueOf(perPage)));
    }

    /** One page of a ranking. */
    public static MGResponse getRankingData(String appId, String appVersion, int type, String code, int page) {
        return get(query(RANKINGS_URL, "aid", appId, "app_version", appVersion, "type", String.valueOf(type), "code", code,
                "page", String.valueOf(page)));
    }

    /** Concluded works. */
    public static MGResponse getSeriesEndList(String appId, String appVersion, String token, String filter, int offset, int limit) {
        return get(query(CONCLUDED_WORKS_URL, "aid", appId, "app_version", appVersion, "token", token, "filter", filter,
                "offset", String.valueOf(offset), "limit", String.valueOf(limit)));
    }

    /** Work search by text and/or filter, by page. */
    public static MGResponse getSeriesListForSearch(String appId, String appVersion, String query, String filter, int page, int perPage) {
        return get(query(WORK_SEARCH_URL, "aid", appId, "app_version", appVersion, "q", query, "filter", filter,
                "page", String.valueOf(page), "per_page", String.valueOf(perPage)));
    }

    /** Work search by search token, by offset. */
    public static MGResponse searchWorkDataList(String appId, int offset, int limit, String searchToken) {
        return get(query(WORK_SEARCH_URL, "aid", appId, "token", searchToken, "offset", String.valueOf(offset),
                "limit", String.valueOf(limit)));
    }

    /** Daily free episode setting of an account. */
    public static MGResponse getDailyEpisodeSetting(String appId, String appVersion, String accountId) {
        return get(query(DAILY_EPISODE_SETTING_URL, "aid", appId, "app_version", appVersion, "account_id", accountId));
    }

    /** Chooses the daily free episode series of an account and the volume it starts from. */
    public static MGResponse setDailyEpisodeSetting(String appId, String appVersion, String accountId, String workIdToken, int startVolume) {
        return postApi(DAILY_EPISODE_SETTING_URL, form("aid", appId, "app_version", appVersion, "account_id", accountId,
                "work_id_token", workIdToken, "start_volume", String.valueOf(startVolume)));
    }

    /** Series selectable for the daily free episode. */
    public static MGResponse getDailyEpisodeSeries(String appId, String appVersion) {
        return get(query(DAILY_EPISODE_SERIES_URL, "aid", appId, "app_version", appVersion));
    }

    /** One feature. */
    public static MGResponse requestSpecialCollection(String appId, String featureId) {
        return get(query(String.format(SPECIAL_COLLECTION_DETAIL_URL_FORMAT, encode(featureId)), "aid", appId));
    }

    /** One page of the sub-categories of a feature category. */
    public static MGResponse connectGetSpecialSubCategory(String appId, String categoryId, int page, int perPage) {
        return get(query(String.format(SPECIAL_SUB_CATEGORY_URL_FORMAT, encode(categoryId)), "aid", appId,
                "page", String.valueOf(page), "per_page", String.valueOf(perPage)));
    }

    /**
     * Serials list at a path.
     *
     * @param params     extra query ("k=v&k2=v2"), may be null or empty
     * @param contentIds sent comma-joined, may be null
     */
    public static MGResponse connectGetSerials(String path, String params, String order, String serialName, List<String> contentIds, int page, int perPage) {
        String ids = null;
        if (contentIds != null) {
            StringBuilder sb = new StringBuilder();
            for (String id : contentIds) {
                if (sb.length() != 0) {
                    sb.append(',');
                }
                sb.append(id);
            }
            ids = sb.toString();
        }
        String url = query(path, "aid", SLIM_CONFIG.appId, "order", order, "serial_name", serialName, "content_ids", ids,
                "page", String.valueOf(page), "per_page", String.valueOf(perPage));
        return get(appendParams(url, params));
    }

    /**
     * Contents list of a serial filtered by extra query parameters.
     *
     * @param order  sort order, such as "serial_volume"
     * @param params extra query ("k=v&k2=v2"), may be null or empty
     */
    public static MGResponse requestWebApi(String appId, String order, String params, String serialName) {
        return get(appendParams(query(SERIAL_CONTENTS_URL, "aid", appId, "order", order, "serial_name", serialName), params));
    }

    /** One content (same JSON as an entry of the contents list). */
    public static MGResponse getContent(String appId, String contentId) {
        return get(query(String.format(CONTENT_URL_FORMAT, encode(contentId)), "aid", appId));
    }

    /**
     * Buys contents with coins.
     *
     * @param contentIds content ids, comma-separated
     * @param prices     coin prices in the same order, comma-separated
     */
    public static MGResponse postCoinCheckout(String appId, String contentIds, String prices) {
        return postApi(COIN_CHECKOUT_URL, form("aid", appId, "content_ids", contentIds, "prices", prices));
    }

    /**
     * Has the store verify and record a subscription bought in the app store.
     *
     * @param receipt   the purchase's original JSON
     * @param signature its signature
     */
    public static MGResponse postSubscriptionPurchase(String appId, String sku, String receipt, String signature) {
        return postApi(SUBSCRIPTION_PURCHASE_URL, form("aid", appId, "sku", sku, "receipt", receipt, "signature", signature));
    }

    /**
     * The content that follows a content. The body is the next content id as text; result code -1
     * means there is none.
     */
    public static MGResponse request(String contentId) {
        return get(query(String.format(NEXT_CONTENT_URL_FORMAT, encode(contentId)), "aid", SLIM_CONFIG.appId));
    }

    /**
     * Tells the store that the bookshelves of this device were reset, on a background thread. The
     * answer is not used.
     */
    public static void notifyBookshelfReset() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postApi(BOOKSHELF_RESET_URL, form("aid", SLIM_CONFIG.appId));
            }
        }).start();
    }

    // ----- helpers ----- //

    /** The store base URL, read from SLIM_CONFIG at call time. */
    public static String getStoreBaseUrl() {
        return SLIM_CONFIG.storeScheme + "://" + SLIM_CONFIG.storeHost;
    }

    private static MGResponse get(String url) {
        return connectApi(url, null, true, true, -1, -1);
    }

    /** Appends name=value pairs (values URL-encoded, null values left out) to a path. */
    public static String query(String path, String... namesAndValues) {
        StringBuilder sb = new StringBuilder(path);
        char separator = path.indexOf('?') < 0 ? '?' : '&';
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] == null) {
                continue;
            }
            sb.append(separator).append(namesAndValues[i]).append('=').append(encode(namesAndValues[i + 1]));
            separator = '&';
        }
        return sb.toString();
    }

    /** A form body of name=value pairs (values URL-encoded, null values left out). */
    public static String form(String... namesAndValues) {
        String query = query("", namesAndValues);
        return query.isEmpty() ? query : query.substring(1);
    }

    private static String appendParams(String url, String params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + params;
    }

    private static String encode(String value) {
        try {
            return StringUtils.encodeUrl(value);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    /** The session token of the account, from the account manager's preferences. */
    private static String getAuthToken() {
        SharedPreferences prefs = context.getSharedPreferences(MGAccountManager.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(MGAccountManager.KEY_AUTH_TOKEN, null);
    }

    private static MGResponse execute(String method, String url, String formBody, String lastModified, String ifNoneMatch,
            boolean gzip, boolean useCookies, boolean withAuth, int connectTimeout, int readTimeout) {
        MGResponse response = new MGResponse();
        HttpURLConnection connection = null;
        try {
            connection = open(method, url, lastModified, ifNoneMatch, gzip, useCookies, withAuth, connectTimeout, readTimeout);
            if (formBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(formBody.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            readHead(connection, response, useCookies);
            response.body = readAll(connection, response.statusCode);
        } catch (IOException e) {
            Log.w("PUBLIS", "MGConnectionManager:" + method + " failed " + url + " : " + e);
            response.resultCode = (connection != null && connection == abortedConnection) ? "-7" : "L08";
        } finally {
            finish(connection);
        }
        return response;
    }

    /**
     * Like {@link #connectApi}, with an If-None-Match value and, when gzip is true, a gzip-encoded
     * answer accepted.
     */
    public static MGResponse connectApi(String url, String lastModified, String ifNoneMatch, boolean gzip,
            boolean useCookies, boolean withAuth) {
        return execute("GET", url, null, lastModified, ifNoneMatch, gzip, useCookies, withAuth, -1, -1);
    }

    /**
     * The URL with the characters a URL may not hold as they are (such as spaces, and the quotes
     * and brackets of a JSON query value) percent-encoded as UTF-8; escapes already there are kept.
     */
    private static URL toSafeUrl(String url) throws IOException {
        StringBuilder safe = new StringBuilder(url.length());
        for (byte b : url.getBytes("UTF-8")) {
            char c = (char) (b & 0xff);
            if (c > 0x20 && c < 0x7f && "\"<>[]\\^`{|}".indexOf(c) < 0) {
                safe.append(c);
            } else {
                safe.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return new URL(safe.toString());
    }

    private static HttpURLConnection open(String method, String url, String lastModified, String ifNoneMatch, boolean gzip,
            boolean useCookies, boolean withAuth, int connectTimeout, int readTimeout) throws IOException {
        String fullUrl = url.startsWith("/") ? getStoreBaseUrl() + url : url;
        HttpURLConnection connection = (HttpURLConnection) toSafeUrl(fullUrl).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(connectTimeout < 0 ? DEFAULT_TIMEOUT : connectTimeout);
        connection.setReadTimeout(readTimeout < 0 ? DEFAULT_TIMEOUT : readTimeout);
        connection.setUseCaches(false);
        if (lastModified != null) {
            connection.setRequestProperty("If-Modified-Since", lastModified);
        }
        if (ifNoneMatch != null) {
            connection.setRequestProperty("If-None-Match", ifNoneMatch);
        }
        if (gzip) {
            connection.setRequestProperty("Accept-Encoding", "gzip");
        }
        if (useCookies) {
            String cookies = getCookieHeader();
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
        }
        if (withAuth) {
            String token = getAuthToken();
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
        }
        activeConnection = connection;
        return connection;
    }

    private static void readHead(HttpURLConnection connection, MGResponse response, boolean useCookies) throws IOException {
        response.statusCode = connection.getResponseCode();
        response.lastModified = connection.getHeaderField("Last-Modified");
        String nextPage = connection.getHeaderField("X-Next-Page");
        if (nextPage != null) {
            try {
                response.page = Integer.parseInt(nextPage.trim());
            } catch (NumberFormatException e) {
                response.page = 0;
            }
        }
        String resultCode = connection.getHeaderField("X-Result-Code");
        if (resultCode != null) {
            response.resultCode = resultCode.trim();
        } else if (response.statusCode >= 200 && response.statusCode < 300) {
            response.resultCode = "0";
        } else if (response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            response.resultCode = "11";
        } else {
            response.resultCode = "H" + response.statusCode;
        }
        if (useCookies) {
            Map<String, List<String>> headers = connection.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Set-Cookie")) {
                    for (String cookie : entry.getValue()) {
                        storeCookie(cookie);
                    }
                }
            }
            synchronized (MGConnectionManager.class) {
                response.cookieStore = new HashMap<String, String>(cookieStore);
            }
        }
    }

    private static byte[] readAll(HttpURLConnection connection, int statusCode) throws IOException {
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return null;
        }
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        try {
            return ByteStreams.toByteArray(in);
        } finally {
            in.close();
        }
    }

    private static void finish(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        if (activeConnection == connection) {
            activeConnection = null;
        }
        if (abortedConnection == connection) {
            abortedConnection = null;
        }
        connection.disconnect();
    }

    private static synchronized String getCookieHeader() {
        if (cookieStore.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : cookieStore.entrySet()) {
            if (sb.length() != 0) {
                sb.append("; ");
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /** Keeps the name=value part of a Set-Cookie header. */
    private static synchronized void storeCookie(String setCookie) {
        String pair = setCookie.split(";", 2)[0];
        int eq = pair.indexOf('=');
        if (eq > 0) {
            cookieStore.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
    }

    // ----- contents packages (download manager) ----- //

    /**
     * Package (zip) of a content, GET with the session token; format argument: content id. Query:
     * aid, look_inside (1 for the look-inside part, else 0). The answer is the zip.
     */
    public static final String CONTENTS_PACKAGE_URL_FORMAT = "/api/v1/contents/%s/package";
    /**
     * Contents info of a content (the JSON its package holds as contents_info.json), GET with the
     * session token; format argument: content id. Query: aid, look_inside.
     */
    public static final String CONTENTS_INFO_URL_FORMAT = "/api/v1/contents/%s/contents_info";

    /** Path of a content's package (the whole content, or its look-inside part), for {@link #download}. */
    public static String getContentsPackageUrl(String appId, String contentId, boolean lookInside) {
        return query(String.format(CONTENTS_PACKAGE_URL_FORMAT, encode(contentId)), "aid", appId, "look_inside", flag(lookInside));
    }

    /** Downloads the contents info of a content into a file. */
    public static MGResponse downloadContentsInfo(String appId, String contentId, boolean lookInside, String outPath,
            MGFileManager fileManager) {
        return download(query(String.format(CONTENTS_INFO_URL_FORMAT, encode(contentId)), "aid", appId, "look_inside", flag(lookInside)),
                outPath, null, true, null, null, fileManager, -1, -1, false);
    }

    // ----- coins and PPV (coin and PPV managers) ----- //

    /** Coin balance of the account (CoinInfo). */
    public static final String COINS_URL = "/api/v1/coins";
    /** Coin products on sale ({"coin_products":[{product_id, title, description, price}]}). */
    public static final String COIN_PRODUCTS_URL = "/api/v1/coin_products";
    /** Verification of a paid coin product, which credits its coins (POST; answers CoinInfo). */
    public static final String COIN_PURCHASES_URL = "/api/v1/coin_purchases";
    /** Coin history of the account, newest first ({"histories":[...]}). */
    public static final String COIN_HISTORIES_URL = "/api/v1/coin_histories";
    /** Grant of the bonus coins of an action (POST; answers CoinInfo and "histories"). */
    public static final String COIN_BONUSES_URL = "/api/v1/coin_bonuses";
    /** Reward (offer wall) settings of the account (RewardInfo). */
    public static final String REWARD_URL = "/api/v1/reward";
    /** PPV rights of the account: GET lists them ({"ppv_rights":[...]}), POST buys one with coins (PpvRights). */
    public static final String PPV_RIGHTS_URL = "/api/v1/ppv_rights";
    /** One PPV right, DELETE releases it; format argument: right id. */
    public static final String PPV_RIGHT_URL_FORMAT = "/api/v1/ppv_rights/%d";
    /** PPV rental rights: GET lists those of a work ({"total_pages", "ppv_rental_rights":[...]}), POST rents a content (PpvRentalRight). */
    public static final String PPV_RENTAL_RIGHTS_URL = "/api/v1/ppv_rental_rights";
    /** One PPV rental right ({"total_pages", "ppv_rental_rights":[right]}); format argument: right id. */
    public static final String PPV_RENTAL_RIGHT_URL_FORMAT = "/api/v1/ppv_rental_rights/%d";

    /** Coin balance of the account. */
    public static MGResponse getCoinInfo(String appId) {
        return get(query(COINS_URL, "aid", appId));
    }

    /** Coin products on sale. */
    public static MGResponse getCoinProducts(String appId) {
        return get(query(COIN_PRODUCTS_URL, "aid", appId));
    }

    /** Has the store verify a paid coin product (Play's purchase data and signature) and credit its coins. */
    public static MGResponse postCoinPurchase(String appId, String productId, String purchaseData, String signature) {
        return postApi(COIN_PURCHASES_URL, form("aid", appId, "product_id", productId, "purchase_data", purchaseData,
                "signature", signature));
    }

    /** One page of the coin history; kind and lastId (the last entry already shown) may be null. */
    public static MGResponse getCoinHistories(String appId, String kind, Integer lastId, int limit) {
        return get(query(COIN_HISTORIES_URL, "aid", appId, "kind", kind, "last_id", lastId == null ? null : String.valueOf(lastId),
                "limit", String.valueOf(limit)));
    }

    /** Asks for the bonus coins of an action; contentId may be null. */
    public static MGResponse postBonusCoin(String appId, String actionCode, String actionName, String contentId) {
        return postApi(COIN_BONUSES_URL, form("aid", appId, "action_code", actionCode, "action_name", actionName,
                "content_id", contentId));
    }

    /** Reward (offer wall) settings of the account. */
    public static MGResponse getRewardInfo(String appId) {
        return get(query(REWARD_URL, "aid", appId));
    }

    /** Open PPV rights of the account. */
    public static MGResponse getPpvRights(String appId) {
        return get(query(PPV_RIGHTS_URL, "aid", appId));
    }

    /** Buys PPV rights of a content with coins, at the price shown. */
    public static MGResponse postPpvRights(String appId, String contentId, String price) {
        return postApi(PPV_RIGHTS_URL, form("aid", appId, "content_id", contentId, "price", price));
    }

    /** Releases PPV rights. */
    public static MGResponse deletePpvRights(String appId, int rightsId) {
        return execute("DELETE", query(String.format(PPV_RIGHT_URL_FORMAT, rightsId), "aid", appId), null, null, null, false, false,
                true, -1, -1);
    }

    /** One page of the rental rights of a work. */
    public static MGResponse getPpvRentalRights(String appId, String workId, int page) {
        return get(query(PPV_RENTAL_RIGHTS_URL, "aid", appId, "work_id", workId, "page", String.valueOf(page)));
    }

    /** One rental right. */
    public static MGResponse getPpvRentalRight(String appId, int rightId) {
        return get(query(String.format(PPV_RENTAL_RIGHT_URL_FORMAT, rightId), "aid", appId));
    }

    /** Rents a content of a work, with a medal of medalWorkId when given (else coins). */
    public static MGResponse postPpvRentalRight(String appId, String medalWorkId, String workId, String contentId) {
        return postApi(PPV_RENTAL_RIGHTS_URL, form("aid", appId, "medal_work_id", medalWorkId, "work_id", workId,
                "content_id", contentId));
    }

    /** Contents of a work that are read on the web (URL_LINK); format argument: work id token. */
    public static final String WORK_LINK_CONTENTS_URL_FORMAT = "/api/v1/works/%s/link_contents";

    /** The link contents of a work: {"content_ids":[id, ...]}, by serial volume. */
    public static MGResponse getLinkContents(String appId, String workIdToken) {
        return get(query(String.format(WORK_LINK_CONTENTS_URL_FORMAT, encode(workIdToken)), "aid", appId));
    }
}
