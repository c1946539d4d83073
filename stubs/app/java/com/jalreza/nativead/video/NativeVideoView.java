// Stand-in for the AdStir native video SDK's video player view (the SDK's own class is missing
// here). The SDK's player isn't here, so it plays nothing and tells its listener that the player
// is unavailable.
package com.jalreza.nativead.video;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeVideoView extends FrameLayout {
    private AdstirNativeVideoListener listener;

    public NativeVideoView(Context context) {
        super(context);
    }

    public void setAdstirNativeVideoListener(AdstirNativeVideoListener listener) {
        this.listener = listener;
    }

    public void load(AdstirNativeVideo video) {
        if (listener != null) {
            listener.onFailed(ErrorCode.PLAYER_UNAVAILABLE_ERROR);
        }
    }

    public void release() {
        listener = null;
    }
}
