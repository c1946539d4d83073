package com.talbeza.android.sh_onepiece.common;

/**
 * Answer of the user contents list for MGPurchaseContentsManager$20.startSync: applies it, ends
 * the sync when that call marked it started, and tells the listener on the main thread.
 */
public class MGPurchaseContentsManager$20$2 implements MGTaskManager.GetUserDependedDataConnectionListener {
    public final MGPurchaseContentsManager$20 parent;
    public final boolean syncStarted;
    public final MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener listener;

    public MGPurchaseContentsManager$20$2(MGPurchaseContentsManager$20 parent, boolean syncStarted,
            MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener listener) {
        this.parent = parent;
        this.syncStarted = syncStarted;
        this.listener = listener;
    }

    /**
     * Code 0 gives RESULT_OK; a lost connection RESULT_NG_WITH_NETWORK; any other code
     * (including an unreadable body) RESULT_NG with the answer.
     */
    @Override
    public void onResponse(int httpResponseCode, byte[] body, String resultCode) {
        final MGConnectionManager.MGResponse response = new MGConnectionManager.MGResponse();
        response.statusCode = httpResponseCode;
        response.body = body;
        response.resultCode = resultCode;
        parent.outer.applyUserContents(response);
        int code = MGConnectionManager.getErrorCode(response.resultCode);
        final MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result result;
        if (code == 0) {
            result = MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result.RESULT_OK;
        } else if ("L08".equals(response.resultCode)) {
            result = MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result.RESULT_NG_WITH_NETWORK;
        } else {
            result = MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result.RESULT_NG;
        }
        if (syncStarted) {
            MGPurchaseContentsManager.finishToolsSync(parent.outer, code != 0);
        }
        MGPurchaseContentsManager.getHandler(parent.outer).post(new Runnable() {
            @Override
            public void run() {
                listener.onSyncResult(result, response);
            }
        });
    }
}
