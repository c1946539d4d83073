/*
 * Click handler that launches an external app for the dialog info's twitterUrl.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.DialogInterface;

import com.talbeza.android.sh_onepiece.external_app.ExternalAppUtils;

/**
 * 「ツイート」について
 */
public class EndFunction$Enquete$3 implements DialogInterface.OnClickListener
{

    public final EndFunction.Enquete enquete;

    public EndFunction$Enquete$3(EndFunction.Enquete enquete1)
    {
        super();

        enquete = enquete1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // This check uses isContentReadable; the app is launched only when no interface is set or
        // that check returns false.
        if(enquete.requestInterface == null || !enquete.requestInterface.isContentReadable(enquete.dlgInfo.twitterUrl))
        {
            ExternalAppUtils.launchApp(enquete.context, enquete.dlgInfo.twitterUrl, "twitter");
        }
    }
}
