/*
 * Runnable that reports a failed download. It looks up the online contents item by the
 * notification's content id and passes it, with the downloading info, to the activity's download
 * error dialog helper.
 */
package com.talbeza.android.sh_onepiece.main;

import android.content.Context;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;

public class MainActivity$40 implements Runnable {

    public final MainActivity activity;
    public final ObserverNotificationInfo info;
    /**
     * The context the error dialog is shown with. It is kept apart from the activity field.
     */
    public final Context context;

    public MainActivity$40(final MainActivity activity, final ObserverNotificationInfo info, final Context context) {
        this.activity = activity;
        this.info = info;
        this.context = context;
    }

    @Override
    public void run() {
        // The lookup happens when run() executes, not when the runnable is built.
        MGOnlineContentsListItem contentsListItem = MGContentsManager.getOnlineContentsItem(this.info.downloadingInfo.contentId);
        MainActivity.getDownloadErrDialogUtils(activity).showDownloadError(context, this.info.downloadingInfo, contentsListItem);
    }
}
