/*
 * Connection listener that reports, for the content id currently held by the ContentBuyDlg in dlg,
 * a -7 after a user cancel as the cancel message and any other nonzero error as the error-code
 * dialog, returning true when it has posted a message. dlg must be set before the first
 * notification, since it is dereferenced unconditionally.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;

import java.util.List;

public class ContentBuyDlgConnectionListener implements MGTaskManager.ConnectionNotifyListener {
    public ContentBuyDlg dlg;

    @Override
    public boolean onConnectionNotify(int notifyType, int errorCode, String contentsId,
                     MGLightContentsListItem contentsListItem, List<MGTaskManager.ConnectionNotifyListener.SubContent> subContentList) {

        if (null != dlg.contentsId && dlg.contentsId.equals(contentsId)) {
            if (errorCode == -7) {
                if (dlg.userCancelled) {
                    dlg.sendUserCanceledMessage();
                    return true;
                }
                return false;
            }
            // Unregistering the download observer first stops it from also reporting this attempt.
            if (errorCode != 0) {
                // エラーを通知する
                dlg.downloadServiceManager.deleteObserver(dlg.downloadObserver);
                dlg.sendErrorCodeMessage(errorCode);
                return true;
            }
        }
        return false;
    }
}
