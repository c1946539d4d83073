/*
 * Drives a content purchase from connection notifications through to checkout. onConnectionNotify
 * reads the manager's per-content buy info, may register an auto-renewable item or let an order
 * check claim the result, and for request ids 5 and 6 starts the purchase with startBuyContent.
 * startBuyContent either sends a coin checkout, for one item or for the manager's multi-checkout
 * ids, whose callbacks come back through postResult, or starts a billing subscription purchase.
 * Other outcomes remove the buy info and forward to the proxy listener kept in that buy info.
 */
package com.talbeza.android.sh_onepiece.common;

import android.util.Log;

import com.talbeza.android.sh_onepiece.inapp_billing.BillingPurchaseResult;
import com.talbeza.android.sh_onepiece.store.StoreSubscriptionItem;
import com.talbeza.android.sh_onepiece.store.StoreUtils;

import java.util.List;

/**
 * コンテンツ購入時の通信結果を処理する ConnectionNotifyListener です。
 */
public class PurchaseNotifyListener implements MGTaskManager.ConnectionNotifyListener {
    /**
     * Shared with the checkout callbacks and PurchaseResultRunnable, which reach the manager's buy
     * info, handler and listeners through this field.
     */
    public final MGPurchaseContentsManager manager;

    public PurchaseNotifyListener(MGPurchaseContentsManager manager) {
        this.manager = manager;
    }

    /**
     * Returns whatever the proxy listener returns when the call is forwarded, true when the
     * purchase is started or an order check claims the result, and false otherwise.
     */
    @Override
    public boolean onConnectionNotify(int connectionStatus, int requestId, String contentId, MGLightContentsListItem addDownloadContent, List<MGTaskManager.ConnectionNotifyListener.SubContent> downloadContentsList) {
        MGPurchaseContentsManager.BuyContentsInfo buyContentsInfo
                = MGPurchaseContentsManager.getBuyContentsInfo(manager, contentId);
        // Any nonzero connection status skips all purchase handling and is passed straight to the
        // proxy listener, and the buy info is kept.
        if (connectionStatus != 0) {
            if (buyContentsInfo != null) {
                MGTaskManager.ConnectionNotifyListener proxyListener = buyContentsInfo.notifyListener;
                if (proxyListener != null) {
                    return proxyListener.onConnectionNotify(connectionStatus, requestId, contentId, addDownloadContent, downloadContentsList);
                }
            }
            return false;
        }

        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        // Auto-renewable items are registered with the billing manager under the buy info's
        // product id, but only when requestId is 0.
        if (buyContentsInfo != null && item != null && item.isAutoRenewable()
                && requestId == 0) {
            MGPurchaseContentsManager.getBillingManager(manager).registerAutoRenewableItem(
                    buyContentsInfo.productId, item);
        }
        // If the order check returns true it has taken over the result, so the buy info is dropped
        // and no further handling or forwarding happens.
        if (buyContentsInfo != null && buyContentsInfo.isOrderChecked == false) {
            if (buyContentsInfo.checkOrderListener.onCheckOrder(requestId,
                    MGPurchaseContentsManager.OnCheckOrderNotifyListener.CheckOrderType.PUBLIS_CHECK_ORDER,
                    downloadContentsList)) {
                manager.removeBuyContentsInfo(contentId);
                return true;
            }
        }
        // Request ids 5 and 6 start the purchase and keep the buy info for the checkout result.
        // Any other id except -11 removes it, and -11 keeps it only when a resumed download is in
        // progress.
        if (requestId != -11) {
            if (requestId == 5 || requestId == 6) {
                if (5 == requestId) {
                    // For 5 only: a coin-payable item whose purchase process is a recheckout
                    // target first requests coin info, passing an MGPurchaseContentsManager$23$1
                    // built from this listener and contentId instead of buying at once.
                    if (item != null && item.isCoinPayable() && buyContentsInfo != null && buyContentsInfo.purchaseProcess.isRecheckoutTarget()) {
                        MGPurchaseContentsManager.getCoinManager(manager).requestCoinInfo(
                                new MGPurchaseContentsManager$23$1(this, contentId));
                    } else {
                        startBuyContent(contentId);
                    }
                } else {
                    startBuyContent(contentId);
                }
                return true;
            }
            manager.removeBuyContentsInfo(contentId);
        } else if (buyContentsInfo == null || !buyContentsInfo.resumeDownload) {
            manager.removeBuyContentsInfo(contentId);
        }
        // Reached after removal, so the local buyContentsInfo is still used to find the proxy
        // listener.
        if (buyContentsInfo != null) {
            MGTaskManager.ConnectionNotifyListener proxyListener = buyContentsInfo.notifyListener;
            if (proxyListener != null) {
                return proxyListener.onConnectionNotify(connectionStatus, requestId, contentId, addDownloadContent, downloadContentsList);
            }
        }
        return false;
    }

    /**
     * Reports result -7 for contentId. The buy info is read before it is removed so its notify
     * listener can still receive the report.
     */
    public static void notifyFailure(PurchaseNotifyListener parent, String contentId, MGOnlineContentsListItem item) {
        MGPurchaseContentsManager.BuyContentsInfo buyContentsInfo = 
            MGPurchaseContentsManager.getBuyContentsInfo(parent.manager, contentId);
        parent.manager.removeBuyContentsInfo(contentId);
        MGTaskManager.ConnectionNotifyListener proxyListener = buyContentsInfo == null ? null
                : buyContentsInfo.notifyListener;
        MGPurchaseContentsManager.notifyPurchaseResult(parent.manager, -7, item, null, proxyListener);
    }

    /**
     * チェックアウトの結果をメインスレッドで処理します。
     */
    public static void postResult(PurchaseNotifyListener parent, int resultCode, String contentId, List contentList) {
    	// The runnable takes its arguments in the order parent, contentId, contentList,
    	// resultCode, which differs from this method's order.
    	MGPurchaseContentsManager.getHandler(parent.manager).post(
            new PurchaseResultRunnable(parent, contentId, contentList, resultCode));
    }
    
    /**
     * Iterates the given list, so it must not be null. Ids with no online item are skipped, and
     * the rest are unhidden and have their download error reset.
     */
    public final void resetItemsState(List<String> volumeIds) {
        for (String volumeId : volumeIds) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(volumeId);
            if (item != null) {
                item.setHiddenLocked(false);
                item.resetDownloadError();
            }
        }
    }

    /**
     * コンテンツの購入処理を開始します。
     */
    public final void startBuyContent(String contentId) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        if (item == null) {
            Log.e("PUBLIS", "MGPurchaseContentsManager:startBuyContent item is null");
            return;
        }
        if (MGPurchaseContentsManager.getActivity(manager) == null) {
            Log.e("PUBLIS", "MGPurchaseContentsManager:startBuyContent top activity is null");
            return;
        }
        // Coin-payable items go through a coin checkout, while the others are unlocked, unhidden,
        // given sort order 0 and bought as a subscription through the billing manager.
        if (item.isCoinPayable()) {
            if (MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) == null) {
                // 無料のコンテンツは金額を0とする
                String priceOfItem = item.getIssueNumberStringLocked();
                if (item.isAvailableForPurchase()) {
                    priceOfItem = "0";
                }
                // Retry count starts at 0; the auth retry path calls checkoutCoinContents again
                // with a higher count.
                MGPurchaseContentsManager.checkoutCoinContents(manager, 0, item.getProductId(), priceOfItem,
                    new SingleItemCheckoutCallback(this, contentId));
            } else {
                // まとめ買い
                StringBuilder volumeIds = new StringBuilder("");
                // Builds parallel comma-joined id and price strings. For example, ids [a, b, c]
                // where b has no item and a is available for purchase give "a,c" and "0," followed
                // by c's issue number string.
                StringBuilder prices = new StringBuilder("");
                for (String volumeId : (List<String>) MGPurchaseContentsManager.getMultiCheckoutContentIds(manager)) {
                    MGOnlineContentsListItem volume = MGContentsManager.getOnlineContentsItem(volumeId);
                    if (volume == null) {
                        continue;
                    }
                    // Tests volumeIds rather than a counter so that skipped leading ids never
                    // leave a stray comma.
                    if (!volumeIds.toString().equals("")) {
                        volumeIds.append(",");
                        prices.append(",");
                    }
                    volumeIds.append(volumeId);
                    if (volume.isAvailableForPurchase()) {
                        prices.append("0");
                    } else {
                        prices.append(volume.getIssueNumberStringLocked());
                    }
                }
                // The callback is keyed by the single contentId that started the purchase, not by
                // the joined ids.
                MGPurchaseContentsManager.checkoutCoinContents(manager, 0, volumeIds.toString(),
                    prices.toString(), new MultiItemCheckoutCallback(this, contentId));
            }
        } else {
            item.setLockedLocked(false);
            item.setHiddenLocked(false);
            item.setSortOrderLocked(0);
            // The item has already been unlocked above when a missing subscription makes this
            // method return.
            StoreSubscriptionItem subscription = StoreUtils.findSubscriptionItem(item.getProductId());
            if (subscription == null) {
                Log.e("PUBLIS", "MGPurchaseContentsManager:startBuyContent this item is not subscription");
                return;
            }
            MGPurchaseContentsManager.getBillingManager(manager).purchase(subscription.getSku(),
                new BillingPurchaseResult.PurchasedData(subscription.getProductId(), null, -1, null, null));
        }
    }
}
