/*
 * Handles the answer to the two-button dialog that offers to reopen the latest viewed contents.
 * Both answers clear the saved PPV rights id and contents id and mark LATEST_VIEWED_CONTENT done,
 * which lets the dialog queue move on. A positive answer sets hide_advertisement and resumes the
 * viewer, after a PPV rights fetch when the item still needs one. A negative answer clears the
 * saved position and, when checkPpv is set, removes the saved rights and the downloaded contents.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;

public class MainActivity$43 implements MGDialogManager.TwinBtnAlertDlgListener {

    public final MainActivity       activity;
    public final boolean            checkPpv;
    public final boolean            bypassPurchaseCheck;
    public final String             contentsId;
    public final MGOnlineContentsListItem item;

    public MainActivity$43(MainActivity mainActivity, boolean checkPpvFlag, boolean bypassFlag, String id, MGOnlineContentsListItem listItem) {
        activity = mainActivity;
        checkPpv = checkPpvFlag;
        bypassPurchaseCheck = bypassFlag;
        contentsId = id;
        item = listItem;
    }

    // MGDialogManager.TwinBtnAlertDlgListener
    public void onResult(boolean result) {
        // Read before the clear on the next line, because a negative answer needs it later to
        // delete the rights.
        String rightsId = ViewerUtil.getLatestViewedPpvRightsId(MainActivity.getSettings(activity));
        ViewerUtil.clearLatestViewedPpvRightsId(MainActivity.getSettings(activity));
        ViewerUtil.clearLatestViewedContentsId(MainActivity.getSettings(activity));
        MainDialogManager.instance.setDialogWaiting(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT, false);
        if (result) {
            MainActivity.getSettings(activity).setBoolean("hide_advertisement", true);
            // The fetch happens only for PPV items that have PPV info, are not completed-locked
            // and are not bypassed; every other case resumes straight away.
            if (checkPpv && !bypassPurchaseCheck && item.getPpvInfo() != null && !item.isCompletedLocked()) {
                MainActivity.getPpvManager(activity).getPpvRights(new MainActivity$43$3(this));
            } else {
                MainActivity.resumeViewer(activity, item);
            }
        } else {
            ViewerUtil.clearLatestViewedPosition(MainActivity.getSettings(activity));
            if (checkPpv) {
                if (!bypassPurchaseCheck && rightsId != null) {
                    // The saved id is parsed with Integer.valueOf, so it must hold a decimal
                    // integer; the deletion result is ignored.
                    MainActivity.getPpvManager(activity).deletePpvRights(Integer.valueOf(rightsId).intValue(), new PpvManager.DeletePpvRightsListener() {
                        // PpvManager.DeletePpvRightsListener
                        public void onDeletePpvRights(MGConnectionManager.MGResponse response) {
                            // 何もしない
                        }
                    });
                }
                MainActivity.getPurchaseContentsManager(activity).deleteDownloadContents(contentsId, new MainActivity$43$2(this));
            }
        }
    }
}
