package com.talbeza.android.sh_onepiece.common;

/**
 * Retries a coin checkout the store refused with -5: signs the account in again, and
 * AccountAuthRetryListener then repeats the checkout (or tells the listener the sign-in failed).
 */
public class CoinCheckoutRetryHandler {
    public final MGPurchaseContentsManager manager;
    /** Retries made before this one. */
    public final int retryCount;
    /** Content ids of the checkout, comma-separated. */
    public final String contentId;
    /** Coin prices of the checkout, comma-separated. */
    public final String contentList;
    public final MGPurchaseContentsManager.ConnectCoinCheckoutsListener listener;

    public CoinCheckoutRetryHandler(MGPurchaseContentsManager manager, int retryCount, String contentId, String contentList,
            MGPurchaseContentsManager.ConnectCoinCheckoutsListener listener) {
        this.manager = manager;
        this.retryCount = retryCount;
        this.contentId = contentId;
        this.contentList = contentList;
        this.listener = listener;
    }

    /** Signs the stored account in again. */
    public void retry() {
        MGAccountManager accountManager = ((com.talbeza.android.sh_onepiece.PBApplication) manager.context).getAccountManager();
        accountManager.authenticate(accountManager.getAccountId(), accountManager.getAccountPassword(), new AccountAuthRetryListener(this));
    }
}
