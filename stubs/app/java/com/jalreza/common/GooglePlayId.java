// Stand-in for the AdStir SDK's advertising-ID reader (the SDK's own class is missing here). The
// advertising ID comes from Google Play services, which aren't here, so it is reported as not
// available (null), as for a user who opted out.
package com.jalreza.common;

import android.content.Context;

public class GooglePlayId {
    public interface GooglePlayIdListenner {
        void returnGooglePlayId(String googlePlayId);
    }

    public static void getGooglePlayId(Context context, GooglePlayIdListenner listener) {
        listener.returnGooglePlayId(null);
    }
}
