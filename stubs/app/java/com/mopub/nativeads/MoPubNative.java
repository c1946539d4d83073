// Stand-in for the MoPub SDK (com.mopub, 5.x). The served 5.17.0 AARs can't be used: the vendored
// adapter reads the SDK's private members, and the AARs need androidx.media2, which isn't served.
// It has no ad: initialization ends at once and every native request fails with no fill.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Requests native ads of an ad unit. */
public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    /** Reports onNativeFail on the main thread: there is no ad. */
    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeFail(NativeErrorCode.NO_FILL);
            }
        });
    }
}
