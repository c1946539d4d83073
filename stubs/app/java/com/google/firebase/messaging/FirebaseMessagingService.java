// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): on a device,
// Google Play services hands the app its push token through onNewToken. That service isn't here, so
// nothing issues a token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The base of the app's push service; a new token arrives at {@link #onNewToken}.
 */
public class FirebaseMessagingService extends Service {

    /** Called when the push service issues a new token to the app. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
