// Stand-in for the AdStir SDK's log helper (the SDK's own class is missing here): writes to the
// Android log under the tag "adstir", with the stack trace of a Throwable.
package com.jalreza.common;

public class Log {
    private static final String TAG = "adstir";

    public static void d(Object message) {
        if (message instanceof Throwable) {
            android.util.Log.d(TAG, String.valueOf(message), (Throwable) message);
        } else {
            android.util.Log.d(TAG, String.valueOf(message));
        }
    }

    public static void i(Object message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }

    public static void e(Object message) {
        if (message instanceof Throwable) {
            android.util.Log.e(TAG, String.valueOf(message), (Throwable) message);
        } else {
            android.util.Log.e(TAG, String.valueOf(message));
        }
    }
}
