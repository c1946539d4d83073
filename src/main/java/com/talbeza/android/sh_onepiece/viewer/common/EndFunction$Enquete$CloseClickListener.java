/*
 * The dialog's close button handler. It always dismisses the survey dialog and then asks the
 * viewer to finish, unless the survey was shown at start.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.DialogInterface;

/**
 * 「閉じる」について
 */
public class EndFunction$Enquete$CloseClickListener implements DialogInterface.OnClickListener
{

    public final EndFunction.Enquete enquete;

    public EndFunction$Enquete$CloseClickListener(EndFunction.Enquete enquete1)
    {
        super();

        enquete = enquete1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        enquete.dismissDialog();
        // With startMode set, or no interface set, the viewer stays open after the dialog closes.
        if(!enquete.startMode && enquete.requestInterface != null)
        {
            enquete.requestInterface.finishViewer(EndFunction.RequestInterface.FinishViewerFromType.FROM_CLOSE_BUTTON);
        }
    }
}
