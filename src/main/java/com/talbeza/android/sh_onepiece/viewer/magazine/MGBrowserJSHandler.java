package com.talbeza.android.sh_onepiece.viewer.magazine;

import android.app.Activity;

/**
 * The object page scripts of an {@link MGBrowser} reach as "AndroidMagazineViewer". Like the
 * handler WebViewWithFooter registers, it offers the scripts no methods of its own.
 */
public class MGBrowserJSHandler {
    /** The browser screen the handler belongs to. */
    public final Activity activity;

    public MGBrowserJSHandler(Activity activity) {
        this.activity = activity;
    }
}
