/*
 * Base for HTML cards built from JSON and shown in a WebView that is created lazily. The
 * constructor accepts only type "html" and stores its markup. createCardView builds the hidden
 * WebView once, showCard loads the markup and makes the view visible, hideCard hides it, and
 * release destroys it. createCardView must run first, or showCard returns false.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Card {

    public String type;
    public String html;

    public WebView view;

    /**
     * The WebView is built only once and then reused. It starts GONE, so it stays hidden until
     * showCard.
     */
    public WebView createCardView (Context context) {
        if (view == null) {
            view = new WebView(context);
            view.setBackgroundColor(Color.TRANSPARENT);
            WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportMultipleWindows(true);
            settings.setSupportZoom(true);
            // 8388608 bytes is an 8 MiB app cache limit.
            settings.setAppCacheMaxSize(8388608L);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            int sdk = Build.VERSION.SDK_INT;
            // Lets media in the card play without a user tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
            view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            view.setHorizontalScrollBarEnabled(false);
            view.setHorizontalFadingEdgeEnabled(false);
            view.setVerticalScrollBarEnabled(false);
            view.setVisibility(View.GONE);
        }
        return view;
    }

    public boolean showCard () {
        if (view != null && type.equals("html")) {
            // A null base URL is used, and the markup is reloaded on every call, not only the
            // first.
            view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            view.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    public boolean hideCard () {
        if (view == null) {
            return false;
        }
        // Returns true only when a visible view was actually hidden.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Destroys the WebView and clears the field, so a later createCardView builds a new one.
     */
    public void release () {
        view.stopLoading();
        view.setWebViewClient(null);
        view.setWebChromeClient(null);
        view.removeAllViews();
        view.destroy();
        view = null;
    }

    public String getHtml() {
        return html;
    }

    public String getType() {
        return type;
    }

    public WebView getView() {
        return view;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A JSONException, including a missing "html" key, is wrapped in InstantiationException, so
     * callers handle a single exception type.
     */
    public Card (JSONObject cardJson) throws InstantiationException {
        try {
            String t = cardJson.getString("type");
            if (t == null || !t.equals("html")) {
                throw new InstantiationException("Card type is not html.");
            }

            setType("html");
            setHtml(cardJson.getString("html"));

        } catch (JSONException e) {
            throw new InstantiationException("JSON parse error:" + e);
        }
    }

}
