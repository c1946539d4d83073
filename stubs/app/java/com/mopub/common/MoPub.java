// Stand-in for the MoPub SDK (com.mopub, 5.x). The served 5.17.0 AARs can't be used: the vendored
// adapter reads the SDK's private members, and the AARs need androidx.media2, which isn't served.
// It has no ad: initialization ends at once and every native request fails with no fill.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

/** The SDK's entry point. */
public class MoPub {
    public static boolean sSdkInitialized = false;
    /** No consent is managed here. */
    public static PersonalInfoManager sPersonalInfoManager = null;

    /** Initializes at once and tells the listener on the main thread. */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        sSdkInitialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFinished();
            }
        });
    }
}
