/*
 * Click handler that opens the dialog info's enquete URL in a browser without header and footer,
 * passing a bundle with fullscreen set to true.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.DialogInterface;
import android.os.Bundle;

import com.talbeza.android.sh_onepiece.BrowserStarter;

/**
 * Opens the enquete URL in the browser.
 */
public class EndFunction$Enquete$1 implements DialogInterface.OnClickListener
{

    public final EndFunction.Enquete enquete;

    public EndFunction$Enquete$1(EndFunction.Enquete enquete1)
    {
        super();

        enquete = enquete1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The browser is skipped only when a request interface exists and reports the URL as
        // owned; with no interface it always opens.
        if(enquete.requestInterface == null || !enquete.requestInterface.isContentOwned(enquete.dlgInfo.enqueteUrl))
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("fullscreen", true);
            BrowserStarter.open(enquete.context, enquete.dlgInfo.enqueteUrl, BrowserStarter.BrowserType.WITHOUT_HEADER_FOOTER, bundle);
        }
    }
}
