/*
 * A RelativeLayout that shows one AdstirNativeVideo, either as a fallback image or as a
 * NativeVideoView. load clears the layout, then shows the image when the video supplies one, and
 * otherwise creates and loads a video view. The listener is held here and forwarded to the current
 * video view. Detaching from the window releases whichever child was shown.
 */
package com.jalreza.nativead.video;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

public class AdstirNativeVideoView extends RelativeLayout {

    public Context context;
    public AdstirNativeVideoListener listener;

    public SurfaceView sv;
    public NativeVideoView nativeVideoView;
    public ImageViewAsync imageView;

    public AdstirNativeVideoView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public AdstirNativeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public AdstirNativeVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    /**
     * On API 22 and below, a zero-height SurfaceView is added through runOnUiThread. The context
     * is cast to Activity, so on those levels the view must be built with an Activity context or a
     * ClassCastException follows.
     */
    private void initView(final Context context) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk <= 22) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sv = new SurfaceView(context);
                    LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
                    addView(sv, param);
                }
            });
        }
    }

    public void load (AdstirNativeVideo video) {
        // This also removes the SurfaceView added by initView, although sv still references it.
        removeAllViews();

        // A null video is reported to the listener as VIDEO_NOT_SPECIFIED, if a listener is set.
        if (video == null) {
            if (listener != null) {
                listener.onFailed(ErrorCode.VIDEO_NOT_SPECIFIED);
            }
            return;
        }

        // A non-null image from createImageView takes precedence over video playback.
        ImageViewAsync iv = video.createImageView(context);
        if (iv == null) {
            showVideo(video);
        } else {
            showAltImage(iv);
        }

    }

    private void showAltImage (ImageViewAsync iv) {
        imageView = iv;
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.addRule(CENTER_IN_PARENT);
        addView(iv, param);
    }

    private void showVideo (AdstirNativeVideo video) {
        nativeVideoView = new NativeVideoView(context);
        // The listener is attached before load, so callbacks raised while loading reach it.
        nativeVideoView.setAdstirNativeVideoListener(listener);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.addRule(CENTER_IN_PARENT);
        addView(nativeVideoView, param);
        nativeVideoView.load(video);
    }

    /**
     * Calling this after load also updates the video view that already exists.
     */
    public void setAdstirNativeVideoListener (AdstirNativeVideoListener listener) {
        this.listener = listener;
        if (nativeVideoView != null) {
            nativeVideoView.setAdstirNativeVideoListener(this.listener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Each child is removed before it is released. removeAllViewsInLayout then clears any
     * remaining children without requesting a layout pass. The fields keep their references.
     */
    public void release () {
        if (imageView != null) {
            removeView(imageView);
            imageView.release();
        }
        if (nativeVideoView != null) {
            removeView(nativeVideoView);
            nativeVideoView.release();
        }
        if (sv != null) {
            removeView(sv);
        }
        removeAllViewsInLayout();
    }
}
