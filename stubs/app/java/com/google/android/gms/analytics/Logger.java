// Stand-in for Google Analytics v4 (play-services-analytics), which no served registry has.
package com.google.android.gms.analytics;

/**
 * Logger of the analytics library.
 */
public interface Logger {
    /** Sets the log level. */
    void setLogLevel(int level);
}
