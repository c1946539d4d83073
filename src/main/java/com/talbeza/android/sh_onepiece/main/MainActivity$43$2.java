/*
 * Runs once the first deletion of the downloaded contents for the dialog's contents id has
 * finished, and then starts a second deletion of the same id whose completion is ignored.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;

public class MainActivity$43$2 implements MGPurchaseContentsManager.DeleteDownloadContentsListener {

    public final MainActivity$43 parent;

    public MainActivity$43$2(MainActivity$43 outer) {
        parent = outer;
    }

    // MGPurchaseContentsManager.DeleteDownloadContentsListener
    public void onDeleteDownloadContents() {
        // Reads activity and contentsId from the enclosing dialog handler, so it deletes the same
        // contents the dialog was about.
        MainActivity.getPurchaseContentsManager(parent.activity).deleteDownloadContents(parent.contentsId, new MGPurchaseContentsManager.DeleteDownloadContentsListener() {
            // MGPurchaseContentsManager.DeleteDownloadContentsListener
            public void onDeleteDownloadContents() {
                // 何もしない
            }
        });
    }
}
