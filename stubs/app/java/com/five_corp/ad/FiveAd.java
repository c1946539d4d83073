// Stand-in for the Five ad SDK (com.five_corp.ad), which is not available. It loads no ad.
package com.five_corp.ad;

import android.content.Context;

/**
 * The SDK's entry point: initialised once per process with the app's configuration.
 */
public final class FiveAd {
    private static FiveAd singleton;

    private final FiveAdConfig config;
    private boolean soundEnabled;

    private FiveAd(FiveAdConfig config) {
        this.config = config;
    }

    public static synchronized void initialize(Context context, FiveAdConfig config) {
        if (singleton == null) {
            singleton = new FiveAd(config);
        }
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    /** The initialised SDK; null before {@link #initialize}. */
    public static synchronized FiveAd getSingleton() {
        return singleton;
    }

    public void enableSound(boolean enabled) {
        soundEnabled = enabled;
    }
}
