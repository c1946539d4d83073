/*
 * Chains two syncs and reports one combined outcome. The user contents sync runs first, and the
 * following contents sync runs only if the first one succeeds. Each outcome, whether cancel,
 * failure or success, ends in exactly one $3$2 runnable posted to the executor's handler. That
 * runnable checks cancellation again, so a cancelled executor ends as RESULT_OK_NOUPDATE whatever
 * success value is posted.
 */
package com.talbeza.android.sh_onepiece.common;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager.MGResponse;
import com.talbeza.android.sh_onepiece.sync.contents.SyncTargetContents.SyncListener;
import com.talbeza.android.sh_onepiece.sync.contents.SyncTargetContents.SyncListener.Result;

public class MGPurchaseContentsManager$UpdateContentsListExecutor$3 implements Runnable {
    public final MGPurchaseContentsManager.UpdateContentsListExecutor executor;

    public MGPurchaseContentsManager$UpdateContentsListExecutor$3(MGPurchaseContentsManager.UpdateContentsListExecutor executor) {
        this.executor = executor;
    }

    /**
     * Moves the outcome from the sync callback onto the executor's handler, so $3$2 runs on that
     * handler's thread and not on the thread that delivered the callback.
     */
    public static void postSyncResult(MGPurchaseContentsManager$UpdateContentsListExecutor$3 runner, boolean success) {
        MGPurchaseContentsManager.UpdateContentsListExecutor.getHandler(runner.executor).post(new MGPurchaseContentsManager$UpdateContentsListExecutor$3$2(runner, success));
    }

    @Override
    public void run() {
        if (this.executor.isCancelled()) {
            // Same effect as postSyncResult(this, false); no sync is started.
            MGPurchaseContentsManager.UpdateContentsListExecutor.getHandler(this.executor).post(new MGPurchaseContentsManager$UpdateContentsListExecutor$3$2(this, false));
        } else {
            MGPurchaseContentsManager.UpdateContentsListExecutor.startUserContentsSync(this.executor, new SyncListener() {
                @Override
                public void onSyncFinished(SyncListener syncListener, Result syncResult, MGResponse response) {
                    // A cancel that happens during the user sync stops the chain before the
                    // following sync starts.
                    if (MGPurchaseContentsManager$UpdateContentsListExecutor$3.this.executor.isCancelled()) {
                        MGPurchaseContentsManager$UpdateContentsListExecutor$3.postSyncResult(MGPurchaseContentsManager$UpdateContentsListExecutor$3.this, false);
                        return;
                    }
                    // The first two result values mean the sync succeeded
                    int ordinal = syncResult.ordinal();
                    if (ordinal != 0 && ordinal != 1) {
                        MGPurchaseContentsManager$UpdateContentsListExecutor$3.postSyncResult(MGPurchaseContentsManager$UpdateContentsListExecutor$3.this, false);
                        return;
                    }
                    // Reached only when the user sync ended with ordinal 0 or 1; for example,
                    // ordinal 2 posts false and the following sync is never started.
                    MGPurchaseContentsManager.UpdateContentsListExecutor.startFollowingContentsSync(MGPurchaseContentsManager$UpdateContentsListExecutor$3.this.executor, new SyncListener() {
                        @Override
                        public void onSyncFinished(SyncListener syncListener, Result syncResult, MGResponse response) {
                            int ordinal = syncResult.ordinal();
                            if (ordinal != 0 && ordinal != 1) {
                                MGPurchaseContentsManager$UpdateContentsListExecutor$3.postSyncResult(MGPurchaseContentsManager$UpdateContentsListExecutor$3.this, false);
                            } else {
                                // Only this branch posts true.
                                MGPurchaseContentsManager$UpdateContentsListExecutor$3.postSyncResult(MGPurchaseContentsManager$UpdateContentsListExecutor$3.this, true);
                            }
                        }
                    });
                }
            });
        }
    }
}
