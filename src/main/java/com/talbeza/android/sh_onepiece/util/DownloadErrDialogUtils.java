/*
 * Turns a finished-download notice into an error dialog when the download failed, and also shows
 * plain message dialogs taken from string resources.
 */
package com.talbeza.android.sh_onepiece.util;

import android.content.Context;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;

/**
 * ダウンロードの終了通知を見て、失敗していればエラーダイアログを出す
 */
public class DownloadErrDialogUtils {

    /**
     * ダウンロード終了の通知が失敗（エラーコードが0以外）ならエラーダイアログを表示する。
     * 一時停止（-11）は再開を待つので表示しない。
     *
     * @param item 通知されたコンテンツ（ダイアログの内容には使わない。null可）
     */
    public void showErrorDialog(Context context, ObserverNotificationInfo.DownloadingInfo info, MGOnlineContentsListItem item) {
        // Notices of any other type are ignored, and so is a null notice.
        if (info == null || info.notifyType != ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
            return;
        }
        if (info.errorCode == 0 || info.errorCode == -11) {
            return;
        }
        // The error code alone selects the dialog; the item is not passed on.
        MGDialogManager.showDownloadErrorDialog(context, info.errorCode, null);
    }

    /**
     * Shows an error dialog with the given message (a string resource) and an OK button.
     */
    public void showError(Context context, int messageId) {
        // The message and the OK label are both resolved from resources through the given context.
        MGDialogManager.showMessageDialog(context, context.getString(messageId),
                context.getString(R.string.MGV_DLG_LABEL_OK), null);
    }
}
