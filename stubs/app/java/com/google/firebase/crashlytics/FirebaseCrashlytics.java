// Stand-in for Firebase Crashlytics (firebase-crashlytics), which no registry reached here serves.
// It reports nothing.
package com.google.firebase.crashlytics;

/**
 * Crash reporting: only the collection switch, which changes nothing here.
 */
public class FirebaseCrashlytics {

    private boolean collectionEnabled;

    /** Turns crash report collection on or off. */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
