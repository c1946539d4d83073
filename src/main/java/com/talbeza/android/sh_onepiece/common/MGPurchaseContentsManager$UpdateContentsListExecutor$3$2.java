/*
 * Runs on the executor's handler once the chained syncs end. It clears the sync thread and the
 * debug flag, then reports one of three outcomes through notifySyncResult and as the bookshelf
 * UPDATE_END notification. Cancellation is checked before success, so a cancelled executor reports
 * RESULT_OK_NOUPDATE even when success is true. Only the success path calls startNextUpdate.
 */
package com.talbeza.android.sh_onepiece.common;

import com.talbeza.android.sh_onepiece.common.MGContentsManager.UpdateBookShelfNotificationType;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result;
import com.talbeza.android.sh_onepiece.debug_window.DebugWindow;

public class MGPurchaseContentsManager$UpdateContentsListExecutor$3$2 implements Runnable {
    public final MGPurchaseContentsManager$UpdateContentsListExecutor$3 runner;
    /**
     * True only when both the user sync and the following sync ended with ordinal 0 or 1.
     */
    public final boolean success;

    public MGPurchaseContentsManager$UpdateContentsListExecutor$3$2(MGPurchaseContentsManager$UpdateContentsListExecutor$3 runner, boolean success) {
        this.runner = runner;
        this.success = success;
    }

    @Override
    public void run() {
        // Cleared before any branch, so no outcome leaves a sync thread recorded.
        MGPurchaseContentsManager.UpdateContentsListExecutor.setSyncThread(this.runner.executor, null);
        DebugWindow.setSyncRunning(false);
        if (this.runner.executor.isCancelled()) {
            MGPurchaseContentsManager.UpdateContentsListExecutor.notifySyncResult(this.runner.executor, Result.RESULT_OK_NOUPDATE, null);
            MGPurchaseContentsManager.UpdateContentsListExecutor.getContentsManager(this.runner.executor).notifyUpdateBookShelf(UpdateBookShelfNotificationType.UPDATE_END, Result.RESULT_OK_NOUPDATE);
            return;
        }
        if (!this.success) {
            MGPurchaseContentsManager.UpdateContentsListExecutor.notifySyncResult(this.runner.executor, Result.RESULT_NG_WITH_NETWORK, null);
            MGPurchaseContentsManager.UpdateContentsListExecutor.getContentsManager(this.runner.executor).notifyUpdateBookShelf(UpdateBookShelfNotificationType.UPDATE_END, Result.RESULT_NG_WITH_NETWORK);
            return;
        }
        MGPurchaseContentsManager.UpdateContentsListExecutor.notifySyncResult(this.runner.executor, Result.RESULT_OK, null);
        MGPurchaseContentsManager.UpdateContentsListExecutor.getContentsManager(this.runner.executor).notifyUpdateBookShelf(UpdateBookShelfNotificationType.UPDATE_END, Result.RESULT_OK);
        // Started only after both success notifications have been sent.
        MGPurchaseContentsManager.UpdateContentsListExecutor.startNextUpdate(this.runner.executor);
    }
}
