// Stand-in for the nend ad SDK (net.nend.android, video API; not served here). It has no ad:
// every load fails with 204, "no ads found".
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A video ad of a spot. */
public abstract class NendAdVideo {
    /** The answer of a load that found no ad. */
    public static final int NO_AD = 204;

    protected NendAdVideoActionListener listener;

    public NendAdVideo(Context context, int spotId, String apiKey) {
    }

    /** Reports onFailedToLoad on the main thread: there is no ad. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToLoad(NendAdVideo.this, NO_AD);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so nothing shows. */
    public void showAd(Activity activity) {
    }

    public void releaseAd() {
        listener = null;
    }
}
