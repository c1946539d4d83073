// Stand-in for Firebase's FirebaseApp (firebase-common): the crash reporting component it hands out
// (firebase-crashlytics) is served by no registry reached here, so both are stand-ins that do nothing.
package com.google.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The default Firebase app: gives out its components by class.
 */
public class FirebaseApp {

    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private final FirebaseCrashlytics crashlytics = new FirebaseCrashlytics();

    /** Returns the default app. */
    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    /**
     * Returns the component of the given class, or null when the app has none of that class.
     */
    public <T> T get(Class<T> componentClass) {
        if (componentClass == FirebaseCrashlytics.class) {
            return componentClass.cast(crashlytics);
        }
        return null;
    }
}
