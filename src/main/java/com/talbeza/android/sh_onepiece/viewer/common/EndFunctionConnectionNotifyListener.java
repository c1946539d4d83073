/*
 * Filters task-manager connection notifications down to the content the EndFunction is currently
 * handling. It turns a non-zero code into either a cancel or an error report. It returns true when
 * the code led to a cancel or an error, and false for other content, a missing item or code 0.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;

import java.util.List;

public class EndFunctionConnectionNotifyListener implements MGTaskManager.ConnectionNotifyListener {
    /**
     * Must be assigned before the first notification arrives, because every call locks on it and
     * reads through it.
     */
    public EndFunction endFunction;

    @Override
    public boolean onConnectionNotify(int i, int i2, String str, MGLightContentsListItem mGLightContentsListItem, List<MGTaskManager.ConnectionNotifyListener.SubContent> list) {
        // Locking on the EndFunction keeps the content fields from being replaced while they are
        // compared.
        synchronized (this.endFunction) {
            if (this.endFunction.contentItem == null) {
                return false;
            }
            if (!this.endFunction.contentsItem.contentsId.equals(str)) {
                return false;
            }
            if (EndFunction.handleErrorCode(this.endFunction, i2)) {
                Log.e("PUBLIS", "EndFunctionDlg mSelectOnConnectionNotify.OnConnectionNotify() Cancel");
                return true;
            } else if (i2 != 0) {
                this.endFunction.observable.deleteObserver(this.endFunction.observer);
                this.endFunction.handler.notifyError(i2);
                return true;
            } else {
                return false;
            }
        }
    }
}
