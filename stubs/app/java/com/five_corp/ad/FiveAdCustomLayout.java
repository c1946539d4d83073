// Stand-in for the Five ad SDK (com.five_corp.ad), which is not available. It loads no ad.
package com.five_corp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * An ad view of a given width for one ad slot. The stand-in has no ad to give: loading ends in
 * {@link FiveAdState#ERROR} and {@link FiveAdListener.ErrorCode#NO_FILL}.
 */
public class FiveAdCustomLayout extends FrameLayout implements FiveAdInterface {
    private final String slotId;
    private FiveAdListener listener;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        this.slotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    @Override
    public FiveAdState getState() {
        return state;
    }

    /** Requests an ad; the listener is told the outcome later, on the main thread. */
    public void loadAdAsync() {
        state = FiveAdState.ERROR;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFiveAdError(FiveAdCustomLayout.this, FiveAdListener.ErrorCode.NO_FILL);
                }
            }
        });
    }
}
