/*
 * Deferred task that records a viewer link event with the contents id, the fallback title and the
 * stored url. contentsItem must be non-null when it runs.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;

public class ReaderActivity$LinkAnalyticsRunnable implements Runnable {

    public ReaderActivity$LinkAnalyticsRunnable( ReaderActivity a, String s ) {
        activity = a;
        url = s;
    }


    public final ReaderActivity activity;
    public final String url;


    @Override
    public void run() {
        AnalyticsConfig.action.sendEvent(
                "viewer",
                "link",
                activity.contentsItem.contentsId,
                activity.contentsItem.getTitleFallback(),
                url,
                null );
    }

}
