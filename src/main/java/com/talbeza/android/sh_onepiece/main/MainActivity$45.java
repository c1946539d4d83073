/*
 * Receives the result of the PPV rights check made before the resume dialog and acts on it on the
 * UI thread. The resume dialog is shown only when the request succeeded and the first returned
 * rights belong to the item. Otherwise the LATEST_VIEWED_CONTENT step is marked done and the saved
 * rights and contents ids are cleared. The downloaded contents are then deleted, and a second
 * deletion starts once the first completes.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRights;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;

public class MainActivity$45 implements PpvManager.GetPpvRightsListener {

    public final MainActivity       activity;
    public final MGOnlineContentsListItem item;

    public MainActivity$45(MainActivity mainActivity, MGOnlineContentsListItem listItem) {
        activity = mainActivity;
        item = listItem;
    }

    // PpvManager.GetPpvRightsListener
    public void onGetPpvRights(final MGConnectionManager.MGResponse response, final PpvRights ppvRights[]) {
        activity.runOnUiThread(new Runnable()  {
            public void run() {
                // Only element 0 is compared. For example, error code 0 with one rights entry for
                // a different contents id takes the else branch, and so do an empty array and a
                // null array.
                if (MGConnectionManager.getErrorCode(response.resultCode) == 0 && ppvRights != null && ppvRights.length >= 1 && item.contentsId.equals(ppvRights[0].getContentsId())) {
                    MainActivity.showResumeDialog(activity, item, false);
                } else {
                    // Marking the step done lets the dialog queue move on, since no resume dialog
                    // will be shown.
                    MainDialogManager.instance.setDialogWaiting(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT, false);
                    ViewerUtil.clearLatestViewedPpvRightsId(MainActivity.getSettings(activity));
                    ViewerUtil.clearLatestViewedContentsId(MainActivity.getSettings(activity));
                    MainActivity.getPurchaseContentsManager(activity).deleteDownloadContents(item.contentsId, new MGPurchaseContentsManager.DeleteDownloadContentsListener()  {
                        // MGPurchaseContentsManager.DeleteDownloadContentsListener
                        public void onDeleteDownloadContents() {
                            MainActivity.getPurchaseContentsManager(activity).deleteDownloadContents(item.contentsId, new MGPurchaseContentsManager.DeleteDownloadContentsListener()  {
                                // MGPurchaseContentsManager.DeleteDownloadContentsListener
                                public void onDeleteDownloadContents() {
                                    // 何もしない
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
