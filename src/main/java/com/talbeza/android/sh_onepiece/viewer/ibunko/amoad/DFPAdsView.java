/*
 * Wraps a Google Mobile Ads PublisherAdView in a white layout whose first child is a
 * WebViewWithFooter showing a local fallback page. loadPublisherAd creates the ad view and
 * requests orientation-dependent sizes. On load it notifies the listener and then adds the ad
 * above the web view, and on failure it notifies the listener and logs the error code. Both
 * callbacks are skipped while the hosting activity is finishing. A configuration change
 * re-requests the ad with sizes for the new orientation.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko.amoad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.WebViewWithFooter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class DFPAdsView extends RelativeLayout {
    public Context context;
    public AdSize adSizes[];
    public PublisherAdView publisherAdView;
    public PublisherAdRequest adRequest;
    public RelativeLayout.LayoutParams adLayoutParams;
    public String adUnitId;
    public OnLoadListener loadListener;

    /**
     * When true, onInterceptTouchEvent claims every touch, so neither the web view nor the ad
     * receives it.
     */
    public boolean interceptTouches;
    public WebViewWithFooter webView;

    /**
     * These layout constructors leave the unit id, sizes, request, listener and web view unset.
     * Only the four-argument constructor prepares them.
     */
    public DFPAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DFPAdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DFPAdsView(final Context context, String unitId, OnLoadListener listener, boolean interceptsTouches) {
        super(context);
        adUnitId = unitId;
        this.context = context;
        /* ロード完了/エラーの通知先 */
        loadListener = listener;
        adLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        /*
         * メインのView(広告枠として利用)
         */
        this.setBackgroundColor(context.getResources().getColor(R.color.white));

        // Built once and reused for every reload, including reloads from onConfigurationChanged.
        adRequest = new PublisherAdRequest.Builder().build();

        adSizes = createAdSizes();

        interceptTouches = interceptsTouches;

        webView = new WebViewWithFooter(context, null);
        webView.setRawWebViewLayout();
        webView.initWebView();
        // The web view is added first, so an ad view added later is drawn on top of it.
        webView.loadPage(getResources().getString(R.string.webview_local_error_viewer_ad_url));

        LinearLayout.LayoutParams webViewLayout = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);

        addView(webView, webViewLayout);
    }

    public void loadPublisherAd() {
        // A new ad view is created on each call, and it is attached only after a successful load.
        publisherAdView = new PublisherAdView(this.context);
        publisherAdView.setAdSizes(adSizes);
        publisherAdView.setAdUnitId(adUnitId);

        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The cast requires an Activity context. The check skips callbacks once that
                // activity is finishing.
                if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                    // The listener runs before the ad is added, so the container attaches this
                    // view first and the ad then appears inside it.
                    loadListener.onSuccess();
                    addView(publisherAdView, adLayoutParams);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                    loadListener.onError();

                    // This switch only logs. Other error codes are reported to the listener but
                    // not logged.
                    switch (errorCode) {
                        case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                            Log.w("PUBLIS", "DFPAModView:onAdFailedToLoad: ERROR_CODE_INTERNAL_ERROR");
                            break;
                        case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                            Log.w("PUBLIS", "DFPAModView:onAdFailedToLoad: ERROR_CODE_INVALID_REQUEST");
                            break;
                        case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                            Log.w("PUBLIS", "DFPAModView:onAdFailedToLoad: ERROR_CODE_NETWORK_ERROR");
                            break;
                        case PublisherAdRequest.ERROR_CODE_NO_FILL:
                            Log.w("PUBLIS", "DFPAModView:onAdFailedToLoad: ERROR_CODE_NO_FILL");
                            break;
                    }
                }
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });

        publisherAdView.loadAd(adRequest);
    }

    public void showWebView() {
        webView.setVisibility(VISIBLE);
    }

    public void hideWebView() {
        webView.setVisibility(GONE);
    }

    // Reload the ad with sizes fitting the new orientation
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only after loadPublisherAd has run. The ad is removed here and re-added by
        // onAdLoaded, which also calls the listener's onSuccess again.
        if (publisherAdView != null && adRequest != null) {
            publisherAdView.setAdSizes(createAdSizes());
            removeView(publisherAdView);
            publisherAdView.loadAd(adRequest);
        }
    }

    public final AdSize[] createAdSizes() {
        AdSize mediumRectangleBanner = AdSize.MEDIUM_RECTANGLE;

        // Portrait offers a 300x250 medium rectangle or a 320x480 unit. Landscape offers only the
        // medium rectangle.
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            return new AdSize[]{AdSize.MEDIUM_RECTANGLE, new AdSize(320, 480)};
        } else {
            return new AdSize[]{mediumRectangleBanner};
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptTouches || super.onInterceptTouchEvent(event);
    }

    public View getVisibleAdView() {
        // Returns the ad only while it is attached to this view and visible, otherwise null.
        return (publisherAdView != null && publisherAdView.getParent() == this
            && publisherAdView.getVisibility() == VISIBLE) ? publisherAdView : null;
    }

    /**
     * Expects screen coordinates, because the bounds are moved to the ad's on-screen position. An
     * ad at screen (100,400) sized 300x250 covers (100,400) to (400,650), so a touch at (150,500)
     * returns true.
     */
    public boolean isTouchOnAd(float x, float y) {
        if (publisherAdView == null) {
            return false;
        }
        Rect bounds = new Rect();
        int[] offsetInWindow = new int[2];
        publisherAdView.getDrawingRect(bounds);
        publisherAdView.getLocationOnScreen(offsetInWindow);
        bounds.offset(offsetInWindow[0], offsetInWindow[1]);
        return bounds.contains((int) x, (int) y);
    }

    public interface OnLoadListener {
        void onSuccess();

        void onError();
    }
}
