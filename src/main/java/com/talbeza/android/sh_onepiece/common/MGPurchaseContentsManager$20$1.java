package com.talbeza.android.sh_onepiece.common;

/**
 * Posted by MGPurchaseContentsManager$20.startSync when it marked the sync started: tells the
 * observers the sync started.
 */
public class MGPurchaseContentsManager$20$1 implements Runnable {
    public final MGPurchaseContentsManager$20 parent;

    public MGPurchaseContentsManager$20$1(MGPurchaseContentsManager$20 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        MGPurchaseContentsManager.notifySyncStarted(parent.outer);
    }
}
