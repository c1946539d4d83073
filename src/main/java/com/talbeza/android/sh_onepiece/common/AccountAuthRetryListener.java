package com.talbeza.android.sh_onepiece.common;

public class AccountAuthRetryListener implements MGAccountManager.AccountManagerAuthListener {

    public final CoinCheckoutRetryHandler parent;

    public AccountAuthRetryListener(CoinCheckoutRetryHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onAuthResult(boolean isAuthSuccess, final int mgAuthResult, String retryAuthenticationString) {
        // On success, checkout is retried with retryCount plus one. On failure, the listener gets
        // a built response carrying the auth result code, and a null list.
        if (isAuthSuccess) {
            // 認証に成功したらチェックアウトを再試行する
            MGPurchaseContentsManager.checkoutCoinContents(parent.manager, parent.retryCount + 1, parent.contentId, parent.contentList, parent.listener);
        } else {
            if (parent.listener != null) {
                MGConnectionManager.MGResponse response = new MGConnectionManager.MGResponse();
                response.resultCode = retryAuthenticationString;
                parent.listener.onCheckoutCompleted(response, null);
            }
        }

    }

    @Override
    public boolean onAuthError(int i, String s) {
        // Auth errors are not handled here; false is always returned.
        return false;
    }

}
