// Stand-in for the MoPub SDK (com.mopub, 5.x). The served 5.17.0 AARs can't be used: the vendored
// adapter reads the SDK's private members, and the AARs need androidx.media2, which isn't served.
// It has no ad: initialization ends at once and every native request fails with no fill.
package com.mopub.common.logging;

import android.util.Log;

/** The SDK's log, written to the Android log under the tag "MoPub" up to its level. */
public class MoPubLog {
    public enum LogLevel {
        NONE, INFO
    }

    public enum SdkLogEvent {
        INIT_FAILED
    }

    public static final MoPubLog sInstance = new MoPubLog();

    public LogLevel sLogLevel = LogLevel.INFO;

    public static void setLogLevel(LogLevel level) {
        sInstance.sLogLevel = level;
    }

    public static void log(SdkLogEvent event, String message, Throwable error) {
        if (sInstance.sLogLevel != LogLevel.NONE) {
            Log.e("MoPub", event + ": " + message, error);
        }
    }

    public static void logDeprecated(String message, Throwable error) {
        if (sInstance.sLogLevel != LogLevel.NONE) {
            Log.w("MoPub", message, error);
        }
    }
}
