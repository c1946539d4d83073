package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.talbeza.android.sh_onepiece.util.ShareUtils;

public class ReaderActivity$ShareItemClickListener implements DialogInterface.OnClickListener {

    public ReaderActivity$ShareItemClickListener( ReaderActivity a , Context context , String string , Bitmap bitmap , String url ) {
            this.context = context;
            this.string = string;
            this.bitmap = bitmap;
            this.url = url;
    }


    public final Context context;
    public final String string;
    public final Bitmap bitmap;
    public final String url;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the position of the tapped item, so the dialog's item order must match these
        // cases.
        switch (which) {
        case 0:
            // Position 0 shares the text with the bitmap, 1 shares only the url, and 2 shares only
            // the text. Every call passes -1 as its last argument, and any other position does
            // nothing.
            ShareUtils.shareWithImage(context, string, bitmap, -1);
            break;
        case 1:
            ShareUtils.shareUrl(context, url, -1);
            break;
        case 2:
            ShareUtils.shareText(context, string, -1);
            break;
        default:
            break;
        }
    }

}
