package com.talbeza.android.sh_onepiece.inapp_billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * The app's use of Play billing: subscriptions (purchase and restore, reported to the observers
 * as {@link BillingPurchaseResult}) and coin products (through callbacks). A paid subscription is
 * reported purchased only after the store has verified it.
 */
public class BillingManager extends Observable implements PurchasesUpdatedListener {

    /** Details of products. */
    public interface SkuDetailsCallback {
        /** @param details null unless responseCode is BillingClient.BillingResponseCode.OK */
        void onSkuDetails(int responseCode, List<SkuDetails> details);
    }

    /** End of a coin product's purchase flow. */
    public interface PurchaseCallback {
        /** @param purchase the paid purchase when responseCode is OK, else null */
        void onPurchaseFinished(int responseCode, Purchase purchase);
    }

    /** End of a consume. */
    public interface ConsumeCallback {
        void onConsumed(int responseCode);
    }

    public final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BillingClient client;
    /** Actions waiting for the connection, each with the action run when it fails. */
    private final List<Runnable[]> waitingForConnection = new ArrayList<Runnable[]>();
    private boolean connecting;
    /** Content of each subscription product, as registerAutoRenewableItem gave it. */
    private final Map<String, String> contentsOfProduct = Collections.synchronizedMap(new HashMap<String, String>());
    /** The purchase flow running: a coin callback, or the subscription's data. Only one runs. */
    private PurchaseCallback coinFlow;
    private BillingPurchaseResult.PurchasedData subscriptionFlow;

    public BillingManager(Context context) {
        this.context = context.getApplicationContext();
        this.client = BillingClient.newBuilder(this.context).setListener(this).enablePendingPurchases().build();
    }

    /** Runs the action once the billing service is connected; failure runs it with no connection. */
    private void whenConnected(final Runnable action, final Runnable failure) {
        if (client.isReady()) {
            action.run();
            return;
        }
        synchronized (waitingForConnection) {
            waitingForConnection.add(new Runnable[]{action, failure});
            if (connecting) {
                return;
            }
            connecting = true;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                List<Runnable[]> actions;
                synchronized (waitingForConnection) {
                    connecting = false;
                    actions = new ArrayList<Runnable[]>(waitingForConnection);
                    waitingForConnection.clear();
                }
                boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                for (Runnable[] waiting : actions) {
                    waiting[ok ? 0 : 1].run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                synchronized (waitingForConnection) {
                    connecting = false;
                }
            }
        });
    }

    /** Details of products of a type (BillingClient.SkuType), on the main thread. */
    public void querySkuDetails(final List<String> skus, final String skuType, final SkuDetailsCallback callback) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                callback.onSkuDetails(billingResult.getResponseCode(), skuDetailsList);
                            }
                        });
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onSkuDetails(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null);
            }
        });
    }

    /**
     * Runs the purchase flow of a coin product. The callback hears the paid purchase (still to be
     * verified by the store and consumed) or the billing service's code.
     *
     * @return false when another purchase flow runs
     */
    public synchronized boolean purchaseCoin(final SkuDetails skuDetails, final PurchaseCallback callback) {
        if (coinFlow != null || subscriptionFlow != null) {
            return false;
        }
        coinFlow = callback;
        whenConnected(new Runnable() {
            @Override
            public void run() {
                BillingResult result = client.launchBillingFlow(activity(), BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    finishCoinFlow(result.getResponseCode(), null);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                finishCoinFlow(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null);
            }
        });
        return true;
    }

    private void finishCoinFlow(int responseCode, Purchase purchase) {
        PurchaseCallback callback;
        synchronized (this) {
            callback = coinFlow;
            coinFlow = null;
        }
        if (callback != null) {
            callback.onPurchaseFinished(responseCode, purchase);
        }
    }

    /** Consumes a coin purchase the store has credited, so the product can be bought again. */
    public void consume(final Purchase purchase, final ConsumeCallback callback) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                callback.onConsumed(billingResult.getResponseCode());
                            }
                        });
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onConsumed(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
            }
        });
    }

    /** Remembers the content a subscription product belongs to. */
    public void registerAutoRenewableItem(String productId, MGOnlineContentsListItem item) {
        if (productId != null && item != null) {
            contentsOfProduct.put(productId, item.contentsId);
        }
    }

    /**
     * Runs the purchase flow of a subscription product; the observers hear the outcome with
     * REQUEST_PURCHASE.
     *
     * @param data the product (and content) being bought
     */
    public void purchase(final String sku, final BillingPurchaseResult.PurchasedData data) {
        synchronized (this) {
            if (coinFlow != null || subscriptionFlow != null) {
                report(new BillingPurchaseResult(BillingConsts.REQUEST_PURCHASE, BillingClient.BillingResponseCode.ERROR,
                        new ArrayList<BillingPurchaseResult.PurchasedData>()));
                return;
            }
            subscriptionFlow = data;
        }
        querySkuDetails(Collections.singletonList(sku), BillingClient.SkuType.SUBS, new SkuDetailsCallback() {
            @Override
            public void onSkuDetails(int responseCode, List<SkuDetails> details) {
                if (details == null || details.isEmpty()) {
                    finishSubscriptionFlow(responseCode == BillingClient.BillingResponseCode.OK
                            ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : responseCode, null);
                    return;
                }
                BillingResult result = client.launchBillingFlow(activity(),
                        BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    finishSubscriptionFlow(result.getResponseCode(), null);
                }
            }
        });
    }

    /** Ends the subscription flow: a paid one is verified by the store first (on a worker thread). */
    private void finishSubscriptionFlow(final int responseCode, final List<Purchase> purchases) {
        final BillingPurchaseResult.PurchasedData data;
        synchronized (this) {
            data = subscriptionFlow;
            subscriptionFlow = null;
        }
        if (responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            report(new BillingPurchaseResult(BillingConsts.REQUEST_PURCHASE, responseCode,
                    new ArrayList<BillingPurchaseResult.PurchasedData>()));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<BillingPurchaseResult.PurchasedData> verified = verify(purchases, data != null ? data.promotionId : null);
                int code = verified.size() == purchases.size() ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.ERROR;
                report(new BillingPurchaseResult(BillingConsts.REQUEST_PURCHASE, code, verified));
            }
        }).start();
    }

    /**
     * Restores the subscriptions the Play account owns (each verified by the store); the
     * observers hear requestCode, or requestCode + REQUEST_FAILED_OFFSET when the service failed.
     */
    public void restoreTransactions(final int requestCode) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                final Purchase.PurchasesResult owned = client.queryPurchases(BillingClient.SkuType.SUBS);
                if (owned.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    report(new BillingPurchaseResult(requestCode + BillingConsts.REQUEST_FAILED_OFFSET, owned.getResponseCode(),
                            new ArrayList<BillingPurchaseResult.PurchasedData>()));
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<Purchase> purchases = owned.getPurchasesList() != null ? owned.getPurchasesList() : new ArrayList<Purchase>();
                        report(new BillingPurchaseResult(requestCode, BillingClient.BillingResponseCode.OK, verify(purchases, null)));
                    }
                }).start();
            }
        }, new Runnable() {
            @Override
            public void run() {
                report(new BillingPurchaseResult(requestCode + BillingConsts.REQUEST_FAILED_OFFSET,
                        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, new ArrayList<BillingPurchaseResult.PurchasedData>()));
            }
        });
    }

    /** The purchases the store accepted (result code 0), as purchased data; others are left out. */
    private List<BillingPurchaseResult.PurchasedData> verify(List<Purchase> purchases, String promotionId) {
        List<BillingPurchaseResult.PurchasedData> verified = new ArrayList<BillingPurchaseResult.PurchasedData>();
        for (Purchase purchase : purchases) {
            MGConnectionManager.MGResponse response = MGConnectionManager.postSubscriptionPurchase(SLIM_CONFIG.appId,
                    purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
            if (MGConnectionManager.getErrorCode(response.resultCode) != 0) {
                Log.w("PUBLIS", "BillingManager: subscription not verified " + purchase.getSku() + " " + response.resultCode);
                continue;
            }
            verified.add(new BillingPurchaseResult.PurchasedData(purchase.getSku(), contentsOfProduct.get(purchase.getSku()),
                    BillingConsts.PurchaseState.PURCHASED.ordinal(), promotionId, purchase.getPurchaseToken()));
        }
        return verified;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        boolean coin;
        synchronized (this) {
            coin = coinFlow != null;
        }
        int code = billingResult.getResponseCode();
        if (coin) {
            finishCoinFlow(code, code == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()
                    ? purchases.get(0) : null);
        } else {
            finishSubscriptionFlow(code, purchases);
        }
    }

    /** Sends a result to the observers on the main thread. */
    private void report(final BillingPurchaseResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(result);
            }
        });
    }

    private Activity activity() {
        return MGPurchaseContentsManager.getActivity(((PBApplication) context).getPurchaseContentsManager());
    }

    /** Ends the connection to the billing service. */
    public void release() {
        client.endConnection();
    }
}
