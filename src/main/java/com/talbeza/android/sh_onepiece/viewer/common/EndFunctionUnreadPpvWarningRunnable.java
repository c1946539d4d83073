/*
 * Shows a yes/no warning that names unread pay-per-view content, or a connection error when
 * offline. The answer goes to EndFunctionUnreadPpvDialogListener, which reads the content id and
 * EndFunction back from this runnable.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.Context;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class EndFunctionUnreadPpvWarningRunnable implements Runnable {
    public final EndFunction endFunction;
    /**
     * The name is only shown in the message; the id is what the later lookup and license check
     * use.
     */
    public final String contentName;
    public final String contentId;

    public EndFunctionUnreadPpvWarningRunnable(EndFunction endFunction, String str, String str2) {
        this.endFunction = endFunction;
        this.contentName = str;
        this.contentId = str2;
    }

    @Override
    public void run() {
        if (MGConnectionManager.isOffline()) {
            EndFunction.showConnectError(this.endFunction);
            return;
        }
        Context applicationContext = this.endFunction.context.getApplicationContext();
        // The content name fills the warning string's format placeholder. The strings come from
        // the application context, while the dialog is shown on the EndFunction's context.
        MGDialogManager.showTwinButtonDialogWithCancel(this.endFunction.context, String.format(applicationContext.getString(R.string.unread_ppv_content_warning), new Object[]{this.contentName}), this.endFunction.context.getApplicationContext().getString(R.string.unread_ppv_content_warning_dialog_yes), this.endFunction.context.getApplicationContext().getString(R.string.unread_ppv_content_warning_dialog_no), false, new EndFunctionUnreadPpvDialogListener(this));
    }
}
