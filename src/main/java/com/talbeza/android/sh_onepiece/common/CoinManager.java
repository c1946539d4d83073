package com.talbeza.android.sh_onepiece.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talbeza.android.sh_onepiece.BrowserStarter;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.inapp_billing.BillingManager;
import com.talbeza.android.sh_onepiece.inapp_billing.BillingSkuDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The account's coins: the balance (kept until it may have changed), the coin products and their
 * purchase through Play billing (credited by the store after it verifies the purchase), bonus
 * coins, the coin history and the reward (offer) walls. Coins change on the store only.
 * Listeners are called on the main thread.
 */
public class CoinManager {

    /** How a request to the store went. */
    public enum CoinManagerResult {
        /** The store answered; its result code is the response's error code. */
        RESULT_OK,
        /** No connection. */
        RESULT_FAILED_OFFLINE,
        /** No usable answer (HTTP error or unreadable body). */
        RESULT_FAILED_HTTP_ERROR
    }

    /**
     * How the purchase of a coin product ended. The coin purchase screen reads the ordinal (2, 3, 5
     * and 6 show a message; 7 and 8 end silently), so the order is fixed.
     */
    public enum PurchaseProductResult {
        /** Paid, verified and credited. */
        RESULT_OK,
        /** Play billing is not available on the device. */
        RESULT_FAILED_BILLING_UNAVAILABLE,
        RESULT_FAILED_OFFLINE,
        RESULT_FAILED_ALREADY_RUNNING_PURCHASE_PROCESS,
        /** The product is not sold. */
        RESULT_FAILED_ITEM_UNAVAILABLE,
        /** The purchase flow failed. */
        RESULT_FAILED_PURCHASE,
        /** The store did not accept the purchase; nothing was credited. */
        RESULT_FAILED_VERIFY,
        /** The user did not pay. */
        RESULT_CANCELED,
        /** Credited, but the purchase could not be consumed. */
        RESULT_FAILED_CONSUME
    }

    /** Outcome of one request: how it went, the store's result code and its message. */
    public static class CoinManagerResponse {
        private final CoinManagerResult result;
        private final int errorCode;
        private final String errorMessage;

        public CoinManagerResponse(CoinManagerResult result, int errorCode, String errorMessage) {
            this.result = result;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public CoinManagerResult getResult() {
            return result;
        }

        /** The store's result code (MGConnectionManager.getErrorCode): 0 ok, -29 already granted ... */
        public int getErrorCode() {
            return errorCode;
        }

        /** The store's message for a failed request ("message" of its answer), or null. */
        public String getErrorMessage() {
            return errorMessage;
        }
    }

    public interface GetCoinInfoListener {
        /** @param coinInfo null unless the store answered 0 */
        void onGetCoinInfo(CoinManagerResponse response, CoinInfo coinInfo);
    }

    public interface GetCoinProductInfoListener {
        /** @param products the products on sale, in the store's order; null on failure */
        void onGetCoinProductInfo(CoinManagerResponse response, List<BillingSkuDetail> products);
    }

    public interface PurchaseCoinProductListener {
        void onPurchaseCoinProduct(PurchaseProductResult result, String productCode);
    }

    public interface GetRewardInfoListener {
        void onGetRewardInfo(CoinManagerResponse response, RewardInfo rewardInfo);
    }

    public interface NotificationForBonusCoinListener {
        /** @param histories the grants made (empty when none) */
        void onNotificationForBonusCoin(CoinManagerResponse response, CoinInfo coinInfo, List<CoinHistory> histories);
    }

    public interface GetCoinHistoriesListener {
        void onGetCoinHistories(CoinManagerResponse response, CoinInfo coinInfo, List<CoinHistory> histories);
    }

    private static final String KEY_LOGIN_RECOMMEND_COUNT = "LOGIN_RECOMMEND_COUNT";

    public final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private volatile CoinInfo cachedCoinInfo;
    private volatile WeakReference<Activity> activity = new WeakReference<Activity>(null);
    private BillingManager billingManager;

    public CoinManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private MGDatabaseManager databaseManager() {
        return ((PBApplication) context).getDatabaseManager();
    }

    private synchronized BillingManager billingManager() {
        if (billingManager == null) {
            billingManager = new BillingManager(context);
        }
        return billingManager;
    }

    /** The activity wall pages are opened from when a caller gives none. */
    public void setActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    /** Ends the billing connection. */
    public synchronized void release() {
        if (billingManager != null) {
            billingManager.release();
            billingManager = null;
        }
    }

    // ----- balance ----- //

    /** The balance last read, or null when it must be read again. */
    public CoinInfo getCachedCoinInfo() {
        return cachedCoinInfo;
    }

    /** Forgets the balance (it changed on the store). */
    public void clearCache() {
        cachedCoinInfo = null;
    }

    /** The balance: the one last read, or read from the store when none is kept. */
    public void getCoinInfo(final GetCoinInfoListener listener) {
        final CoinInfo cached = cachedCoinInfo;
        if (cached == null) {
            requestCoinInfo(listener);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetCoinInfo(new CoinManagerResponse(CoinManagerResult.RESULT_OK, 0, null), cached);
            }
        });
    }

    /** Reads the balance from the store. */
    public void requestCoinInfo(final GetCoinInfoListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Answer answer = answer(MGConnectionManager.getCoinInfo(SLIM_CONFIG.appId));
                final CoinInfo info = answer.ok() ? CoinInfo.fromJson(answer.json) : null;
                if (info != null) {
                    cachedCoinInfo = info;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetCoinInfo(answer.response, info);
                    }
                });
            }
        });
    }

    // ----- coin products ----- //

    /** The coin products on sale: the store's list, with Play's details of each. */
    public void getCoinProductInfo(final GetCoinProductInfoListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Answer answer = answer(MGConnectionManager.getCoinProducts(SLIM_CONFIG.appId));
                if (!answer.ok()) {
                    post(listener, answer.response, null);
                    return;
                }
                final List<String> skus = new ArrayList<String>();
                JSONArray products = answer.json.optJSONArray("coin_products");
                for (int i = 0; products != null && i < products.length(); i++) {
                    JSONObject product = products.optJSONObject(i);
                    if (product != null && product.optString("product_id", "").length() != 0) {
                        skus.add(product.optString("product_id"));
                    }
                }
                billingManager().querySkuDetails(skus, BillingClient.SkuType.INAPP, new BillingManager.SkuDetailsCallback() {
                    @Override
                    public void onSkuDetails(int responseCode, List<SkuDetails> details) {
                        if (responseCode != BillingClient.BillingResponseCode.OK || details == null) {
                            listener.onGetCoinProductInfo(new CoinManagerResponse(CoinManagerResult.RESULT_FAILED_HTTP_ERROR, -1, null), null);
                            return;
                        }
                        List<BillingSkuDetail> list = new ArrayList<BillingSkuDetail>();
                        for (String sku : skus) {
                            for (SkuDetails detail : details) {
                                if (sku.equals(detail.getSku())) {
                                    list.add(new BillingSkuDetail(detail));
                                }
                            }
                        }
                        listener.onGetCoinProductInfo(answer.response, list);
                    }
                });
            }
        });
    }

    private void post(final GetCoinProductInfoListener listener, final CoinManagerResponse response,
            final List<BillingSkuDetail> products) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetCoinProductInfo(response, products);
            }
        });
    }

    /**
     * Buys a coin product: Play's purchase flow, then the store verifies the purchase and credits
     * the coins, then the purchase is consumed. Nothing is credited without the store's
     * verification.
     */
    public void purchaseCoinProduct(final BillingSkuDetail product, final PurchaseCoinProductListener listener) {
        final String productCode = product.getProductId();
        if (MGConnectionManager.isOffline()) {
            postPurchase(listener, PurchaseProductResult.RESULT_FAILED_OFFLINE, productCode);
            return;
        }
        boolean started = billingManager().purchaseCoin(product.skuDetails, new BillingManager.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(int responseCode, final Purchase purchase) {
                if (responseCode != BillingClient.BillingResponseCode.OK || purchase == null) {
                    postPurchase(listener, toPurchaseResult(responseCode), productCode);
                    return;
                }
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        verifyAndConsume(purchase, productCode, listener);
                    }
                });
            }
        });
        if (!started) {
            postPurchase(listener, PurchaseProductResult.RESULT_FAILED_ALREADY_RUNNING_PURCHASE_PROCESS, productCode);
        }
    }

    private void verifyAndConsume(Purchase purchase, final String productCode, final PurchaseCoinProductListener listener) {
        MGConnectionManager.MGResponse response = MGConnectionManager.postCoinPurchase(SLIM_CONFIG.appId, purchase.getSku(),
                purchase.getOriginalJson(), purchase.getSignature());
        Answer answer = answer(response);
        if (answer.response.getResult() == CoinManagerResult.RESULT_FAILED_OFFLINE) {
            postPurchase(listener, PurchaseProductResult.RESULT_FAILED_OFFLINE, productCode);
            return;
        }
        if (!answer.ok()) {
            Log.w("PUBLIS", "CoinManager: purchase not verified " + productCode + " " + response.resultCode);
            postPurchase(listener, PurchaseProductResult.RESULT_FAILED_VERIFY, productCode);
            return;
        }
        cachedCoinInfo = CoinInfo.fromJson(answer.json);
        billingManager().consume(purchase, new BillingManager.ConsumeCallback() {
            @Override
            public void onConsumed(int responseCode) {
                listener.onPurchaseCoinProduct(responseCode == BillingClient.BillingResponseCode.OK
                        ? PurchaseProductResult.RESULT_OK : PurchaseProductResult.RESULT_FAILED_CONSUME, productCode);
            }
        });
    }

    private static PurchaseProductResult toPurchaseResult(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return PurchaseProductResult.RESULT_CANCELED;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return PurchaseProductResult.RESULT_FAILED_ITEM_UNAVAILABLE;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return PurchaseProductResult.RESULT_FAILED_BILLING_UNAVAILABLE;
            default:
                return PurchaseProductResult.RESULT_FAILED_PURCHASE;
        }
    }

    private void postPurchase(final PurchaseCoinProductListener listener, final PurchaseProductResult result, final String productCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseCoinProduct(result, productCode);
            }
        });
    }

    // ----- bonus coins and history ----- //

    /**
     * Asks the store to grant the bonus coins of an action (it answers -29 when it already
     * granted them). The balance is read again afterwards.
     *
     * @param contentId the content the action concerns, or null
     */
    public void grantBonusCoin(final String actionCode, final String actionName, final String contentId,
            final NotificationForBonusCoinListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Answer answer = answer(MGConnectionManager.postBonusCoin(SLIM_CONFIG.appId, actionCode, actionName, contentId));
                final CoinInfo info = answer.ok() ? CoinInfo.fromJson(answer.json) : null;
                final List<CoinHistory> histories = answer.json != null ? CoinHistory.listFromJson(answer.json) : new ArrayList<CoinHistory>();
                if (info != null) {
                    cachedCoinInfo = info;
                } else if (answer.response.getResult() == CoinManagerResult.RESULT_OK) {
                    clearCache();
                }
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNotificationForBonusCoin(answer.response, info, histories);
                        }
                    });
                }
            }
        });
    }

    /**
     * One page of the coin history, newest first.
     *
     * @param kind   kind of entries, or null for all
     * @param lastId id of the last entry already shown, or null for the first page
     */
    public void getCoinHistories(final String kind, final Integer lastId, final int limit, final GetCoinHistoriesListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Answer answer = answer(MGConnectionManager.getCoinHistories(SLIM_CONFIG.appId, kind, lastId, limit));
                final List<CoinHistory> histories = answer.ok() ? CoinHistory.listFromJson(answer.json) : new ArrayList<CoinHistory>();
                final CoinInfo info = answer.ok() && answer.json.has("coin") ? CoinInfo.fromJson(answer.json) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetCoinHistories(answer.response, info, histories);
                    }
                });
            }
        });
    }

    /** How many times the coin screen has considered the sign-in recommendation. */
    public int getLoginRecommendCount() {
        String value = databaseManager().getPreference(KEY_LOGIN_RECOMMEND_COUNT);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void incrementLoginRecommendCount() {
        databaseManager().putPreference(KEY_LOGIN_RECOMMEND_COUNT, String.valueOf(getLoginRecommendCount() + 1));
    }

    // ----- reward walls ----- //

    /** The account's reward (offer wall) settings from the store. */
    public void getRewardInfo(final GetRewardInfoListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                MGConnectionManager.MGResponse response = MGConnectionManager.getRewardInfo(SLIM_CONFIG.appId);
                Answer answer = answer(response);
                RewardInfo info = null;
                CoinManagerResponse coinResponse = answer.response;
                if (answer.ok()) {
                    try {
                        info = new Gson().fromJson(new String(response.body, "UTF-8"), RewardInfo.class);
                    } catch (JsonParseException | UnsupportedEncodingException e) {
                        coinResponse = new CoinManagerResponse(CoinManagerResult.RESULT_FAILED_HTTP_ERROR, -1, null);
                    }
                }
                final CoinManagerResponse result = coinResponse;
                final RewardInfo rewardInfo = info;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetRewardInfo(result, rewardInfo);
                    }
                });
            }
        });
    }

    /** Opens the offer wall, where free coins are earned. */
    public void openWall(final Activity activity) {
        openCaReward(activity, new CaRewardUrl() {
            @Override
            public String build(RewardInfo.Ad.CaReward reward, String dpid) {
                return appendUser(reward.getOfferwallUrl(), reward, dpid).build().toString();
            }
        });
    }

    /**
     * Opens the "any wall" page with the query of the link that asked for it (e.g.
     * "target_php=a&x=1").
     */
    public void openAnyWall(final Activity activity, final String query) {
        openCaReward(activity, new CaRewardUrl() {
            @Override
            public String build(RewardInfo.Ad.CaReward reward, String dpid) {
                Uri.Builder builder = appendUser(reward.getAnywallUrl(), reward, dpid);
                if (query != null) {
                    for (String pair : query.split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            builder.appendQueryParameter(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
                        }
                    }
                }
                return builder.build().toString();
            }
        });
    }

    /** Opens the detail page of one offer. */
    public void openRewardDetail(final Activity activity, final String ad, final String lpId) {
        openCaReward(activity, new CaRewardUrl() {
            @Override
            public String build(RewardInfo.Ad.CaReward reward, String dpid) {
                Uri.Builder builder = appendUser(reward.getDetailUrl(), reward, dpid);
                if (ad != null) {
                    builder.appendQueryParameter("ad", ad);
                }
                if (lpId != null) {
                    builder.appendQueryParameter("lp_id", lpId);
                }
                return builder.build().toString();
            }
        });
    }

    /** Opens a wall page in the app's browser. */
    public void openRewardWall(String url, Context context) {
        BrowserStarter.open(context != null ? context : activity.get(), url, BrowserStarter.BrowserType.DEFAULT, null);
    }

    private interface CaRewardUrl {
        String build(RewardInfo.Ad.CaReward reward, String dpid);
    }

    private void openCaReward(final Activity activity, final CaRewardUrl url) {
        getRewardInfo(new GetRewardInfoListener() {
            @Override
            public void onGetRewardInfo(CoinManagerResponse response, RewardInfo rewardInfo) {
                if (response.getResult() != CoinManagerResult.RESULT_OK || response.getErrorCode() != 0 || rewardInfo == null
                        || rewardInfo.getAd() == null || rewardInfo.getAd().getCaReward() == null) {
                    Log.e("PUBLIS", "CoinManager: no reward info " + response.getErrorCode());
                    return;
                }
                String page = url.build(rewardInfo.getAd().getCaReward(), rewardInfo.getValue());
                if (activity != null && !activity.isFinishing()) {
                    openRewardWall(page, activity);
                }
            }
        });
    }

    private static Uri.Builder appendUser(String base, RewardInfo.Ad.CaReward reward, String dpid) {
        Uri.Builder builder = Uri.parse(base != null ? base : "").buildUpon()
                .appendQueryParameter("user_id", reward.getUserId())
                .appendQueryParameter("crypt", reward.getHashedUserId());
        if (dpid != null) {
            builder.appendQueryParameter("dpid", dpid);
        }
        return builder;
    }

    // ----- answers ----- //

    /** A store answer read as JSON. */
    static class Answer {
        final CoinManagerResponse response;
        final JSONObject json;

        Answer(CoinManagerResponse response, JSONObject json) {
            this.response = response;
            this.json = json;
        }

        boolean ok() {
            return response.getResult() == CoinManagerResult.RESULT_OK && response.getErrorCode() == 0 && json != null;
        }
    }

    /**
     * "L08" is offline; an HTTP error without a result code, or a code-0 answer whose body is no
     * JSON object, is an HTTP error; anything else is the store's result code.
     */
    static Answer answer(MGConnectionManager.MGResponse response) {
        if ("L08".equals(response.resultCode)) {
            return new Answer(new CoinManagerResponse(CoinManagerResult.RESULT_FAILED_OFFLINE, MGConnectionManager.getErrorCode(response.resultCode), null), null);
        }
        if (response.resultCode == null || response.resultCode.startsWith("H")) {
            return new Answer(new CoinManagerResponse(CoinManagerResult.RESULT_FAILED_HTTP_ERROR, MGConnectionManager.getErrorCode(response.resultCode), null), null);
        }
        int code = MGConnectionManager.getErrorCode(response.resultCode);
        JSONObject json = null;
        if (response.body != null && response.body.length != 0) {
            try {
                json = new JSONObject(new String(response.body, "UTF-8"));
            } catch (JSONException | UnsupportedEncodingException e) {
                json = null;
            }
        }
        if (code == 0 && json == null) {
            return new Answer(new CoinManagerResponse(CoinManagerResult.RESULT_FAILED_HTTP_ERROR, -1, null), null);
        }
        return new Answer(new CoinManagerResponse(CoinManagerResult.RESULT_OK, code, json != null ? json.optString("message", null) : null), json);
    }
}
