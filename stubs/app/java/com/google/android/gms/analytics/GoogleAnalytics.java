// Stand-in for Google Analytics v4 (play-services-analytics), which no served registry has. It sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of the analytics library: hands out trackers. Nothing is ever sent.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger() {
        private int level;

        @Override
        public void setLogLevel(int level) {
            this.level = level;
        }
    };

    /** Returns the process-wide instance. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Returns the library's logger. */
    public Logger getLogger() {
        return logger;
    }

    /** Creates a tracker configured from the given XML resource (the resource is not read). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
