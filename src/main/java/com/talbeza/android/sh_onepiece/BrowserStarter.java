/*
 * Starts one of two in-app web screens for a URL, picked by BrowserType, and passes the caller's
 * options under the "extra" key. DEFAULT opens DefaultWebActivity with the caller's bundle as
 * given. The other two types open MGDefaultWebActivityForMGViewer with a copy of that bundle that
 * also carries header and footer flags.
 */
package com.talbeza.android.sh_onepiece;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talbeza.android.sh_onepiece.viewer.magazine.MGDefaultWebActivityForMGViewer;

public class BrowserStarter {

    public enum BrowserType {
    	DEFAULT,
    	WITHOUT_FOOTER,
    	WITHOUT_HEADER_FOOTER
    }

    /**
     * ブラウザ起動メソッド
     * @param context 呼び出し元のContext
     * @param url     開きたいurl
     */
    public static void open(Context context, String url, BrowserType browserType, Bundle extra) {

        // A null URL or a null type starts nothing.
        if(url == null || browserType == null) {
            return;
        }

        Intent intent;
        switch (browserType) {
        case DEFAULT:
            intent = new Intent();
            intent.setClass(context, DefaultWebActivity.class);
            intent.setData(Uri.parse(url));
            if (extra != null) {
                intent.putExtra("extra", extra);
            }
            try {
                context.startActivity(intent);
                // The open animation needs Activity's overridePendingTransition, so in this branch
                // context must be an Activity or the cast throws ClassCastException.
                if (DefaultWebActivity.class.getName().equals(intent.getComponent().getClassName()))
                    ((Activity)context).overridePendingTransition(R.anim.webview_open_animation, R.anim.webview_stay_animation);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            break;
        case WITHOUT_FOOTER:
        case WITHOUT_HEADER_FOOTER:
        	intent = new Intent();
            intent.setClass(context, MGDefaultWebActivityForMGViewer.class);
            // Like DefaultWebActivity, it reads the URL from the intent data; the footer, and for
            // WITHOUT_HEADER_FOOTER also the header, are turned off through the bundle.
            intent.setData(Uri.parse(url));
            // Working on a copy keeps the caller's bundle free of the two flags added below. For
            // example, WITHOUT_FOOTER gives withoutHeader false and withoutFooter true.
            Bundle bundle = extra != null ? new Bundle(extra) : new Bundle();
            bundle.putBoolean("withoutHeader", browserType == BrowserType.WITHOUT_HEADER_FOOTER);
            bundle.putBoolean("withoutFooter", true);
            intent.putExtra("extra", bundle);
            context.startActivity(intent);
            break;
		default:
	        break;
        }
    }
}
