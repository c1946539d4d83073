/*
 * Wraps one Icon's resource in a RelativeLayout. An html icon becomes a transparent,
 * JavaScript-enabled WebView loaded from the icon's markup; any other type becomes an
 * ImageViewAsync that fetches imgSrc. The layout starts GONE, so the caller must make it visible.
 * Touches on the WebView are turned into a click on this layout, and detaching from the window
 * releases the child.
 */
package com.jalreza.nativead.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class CreativeResourceView extends RelativeLayout {

    public WebView webView;
    public ImageViewAsync imageView;

    /**
     * Leaves both webView and imageView null and adds no child.
     */
    public CreativeResourceView(Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public CreativeResourceView(Context context, Icon icon) {
        super(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        View view;
        // Any type other than exactly "html" takes the image branch.
        if (icon.getType().equals("html")) {
            webView = new WebView(context);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setHorizontalFadingEdgeEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.loadDataWithBaseURL(null, icon.getHtml(), "text/html", "UTF-8", null);
            // Every touch event is consumed, so the WebView never receives taps or scrolls. Only
            // ACTION_UP calls callOnClick on this layout, which runs its OnClickListener if one is
            // set.
            webView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        CreativeResourceView.super.callOnClick();
                    }
                    return true;
                }
            });
            view = webView;
        } else {
            imageView = new ImageViewAsync(context, icon.getImgSrc());
            view = imageView;
        }
        // Index 0 keeps the resource beneath any children added later.
        addView(view, 0, params);
        setVisibility(GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Each child is removed and torn down, but the fields are not cleared.
     */
    public void release() {
        if (webView != null) {
            removeView(webView);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.removeAllViews();
            webView.destroy();
        }

        if (imageView != null) {
            removeView(imageView);
            imageView.release();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
