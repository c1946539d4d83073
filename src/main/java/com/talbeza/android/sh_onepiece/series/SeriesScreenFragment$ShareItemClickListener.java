/*
 * Passes a tap in the share dialog's list to ShareUtils, using the text, image and URL captured
 * when showShareDialog built the dialog.
 */
package com.talbeza.android.sh_onepiece.series;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.talbeza.android.sh_onepiece.util.ShareUtils;

public class SeriesScreenFragment$ShareItemClickListener implements DialogInterface.OnClickListener {
    /**
     * Share message plus a newline and the URL, or only the URL when there is no message.
     */
    public final String shareText;
    public final Context context;
    public final Bitmap shareImage;
    public final String shareUrl;

    public SeriesScreenFragment$ShareItemClickListener(SeriesScreenFragment seriesScreenFragment, Context context, String shareText, Bitmap shareImage, String shareUrl) {
        this.context = context;
        this.shareText = shareText;
        this.shareImage = shareImage;
        this.shareUrl = shareUrl;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        // share according to the chosen sns item
        switch (position) {
            // Position follows the R.array.default_share_sns order: 0 sends text with the header
            // bitmap (null when the header held none), 1 the URL, 2 the text alone; any other
            // index does nothing.
            case 0:
                ShareUtils.shareWithImage(context, shareText, shareImage, -1);
                break;
            case 1:
                ShareUtils.shareUrl(context, shareUrl, -1);
                break;
            case 2:
                ShareUtils.shareText(context, shareText, -1);
                break;
        }
    }
}
