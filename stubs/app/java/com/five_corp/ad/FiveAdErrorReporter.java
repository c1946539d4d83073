// Stand-in for the Five ad SDK's internal error hook (obfuscated in the decompiled app, called
// around its public calls), which is not available.
package com.five_corp.ad;

import android.util.Log;

/**
 * Records an error thrown inside an SDK call before it is rethrown to the app.
 */
public final class FiveAdErrorReporter {
    private FiveAdErrorReporter() {
    }

    public static void report(Throwable error) {
        Log.e("FiveAd", "SDK call failed", error);
    }
}
