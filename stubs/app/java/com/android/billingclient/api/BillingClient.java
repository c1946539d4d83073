/*
 * Stand-in for Google Play Billing Library (com.android.billingclient:billing), which cannot be
 * had here. It keeps the library's names for the parts the app uses. Product details come from
 * the store server's coin product list (MGConnectionManager.getCoinProducts); every purchase is
 * answered as not paid (USER_CANCELED), except the next one after a test has called
 * BillingClient.setNextPurchasePaidForTest, and even that purchase is credited only after the
 * app's server-side verification.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection to the billing service.
 */
public class BillingClient {

    /** Response codes of the billing service. */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Purchase data and signature the next purchase flow pays with; null answers USER_CANCELED. */
    private static String nextPaidToken;
    private static String nextPaidSignature;
    /** Paid purchases not consumed yet, of every client. */
    private static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * For tests only: the next purchase flow is paid, with this purchase token in its purchase
     * data and this signature. The app still has the purchase verified by the store server.
     */
    public static synchronized void setNextPurchasePaidForTest(String purchaseToken, String signature) {
        nextPaidToken = purchaseToken;
        nextPaidSignature = signature;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Details of the asked products that the store's coin product list holds, in list order.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = BillingResponseCode.OK;
                List<SkuDetails> details = new ArrayList<SkuDetails>();
                MGConnectionManager.MGResponse response = MGConnectionManager.getCoinProducts(SLIM_CONFIG.appId);
                if (MGConnectionManager.getErrorCode(response.resultCode) != 0 || response.body == null) {
                    code = BillingResponseCode.SERVICE_UNAVAILABLE;
                } else {
                    try {
                        JSONArray products = new JSONObject(new String(response.body, "UTF-8")).optJSONArray("coin_products");
                        for (int i = 0; products != null && i < products.length(); i++) {
                            JSONObject product = products.getJSONObject(i);
                            String sku = product.optString("product_id");
                            if (params.getSkusList() == null || !params.getSkusList().contains(sku)) {
                                continue;
                            }
                            JSONObject json = new JSONObject();
                            json.put("productId", sku);
                            json.put("type", params.getSkuType());
                            json.put("price", product.optString("price"));
                            json.put("title", product.optString("title"));
                            json.put("description", product.optString("description"));
                            details.add(new SkuDetails(json.toString()));
                        }
                    } catch (JSONException | java.io.UnsupportedEncodingException e) {
                        code = BillingResponseCode.ERROR;
                        details.clear();
                    }
                }
                final BillingResult billingResult = result(code, "");
                final List<SkuDetails> list = code == BillingResponseCode.OK ? details : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onSkuDetailsResponse(billingResult, list);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts a purchase flow. Its outcome goes to the PurchasesUpdatedListener: USER_CANCELED,
     * unless a test armed a paid purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSkuDetails().getSku();
        final String token;
        final String signature;
        synchronized (BillingClient.class) {
            token = nextPaidToken;
            signature = nextPaidSignature;
            nextPaidToken = null;
            nextPaidSignature = null;
        }
        Purchase purchase = null;
        if (token != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA.TEST-" + token);
                json.put("packageName", context.getPackageName());
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", token);
                purchase = new Purchase(json.toString(), signature);
            } catch (JSONException e) {
                return result(BillingResponseCode.DEVELOPER_ERROR, e.toString());
            }
            synchronized (ownedPurchases) {
                ownedPurchases.add(purchase);
            }
        }
        final List<Purchase> purchases = new ArrayList<Purchase>();
        if (purchase != null) {
            purchases.add(purchase);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchases.isEmpty()) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null);
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /** Consumes an owned purchase; ITEM_NOT_OWNED for an unknown token. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (ownedPurchases) {
            for (int i = 0; i < ownedPurchases.size(); i++) {
                if (ownedPurchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                    ownedPurchases.remove(i);
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final BillingResult billingResult = result(code, "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(billingResult, params.getPurchaseToken());
            }
        });
    }

    /** Paid purchases not consumed yet (the stand-in keeps no product types apart). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (ownedPurchases) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>(ownedPurchases));
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
