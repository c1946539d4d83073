package com.ads.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbeza.android.util.CommonUtils;

/**
 * Web view of an ad's card or playable page. It loads a URL or HTML text and tells its listener
 * when the page loaded or failed and when the page follows a link. Web links load in place; other
 * schemes (a store link) open outside the app.
 */
public class EndCardWebView extends WebView {

    public enum CardType {
        END_CARD, CLICKABLE_CARD, PRIVACY_CARD
    }

    public interface EventListener2 {
        void onError(String url);

        void onPageLoaded(String pageUrl);

        void onUrlRedirect(String url);
    }

    public EventListener2 listener;
    public boolean failed = false;

    public EndCardWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null && !failed) {
                    listener.onPageLoaded(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                if (listener != null) {
                    listener.onError(failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    listener.onUrlRedirect(url);
                }
                if (CommonUtils.isUrl(url)) {
                    return false;
                }
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // No app takes the link; the page stays.
                }
                return true;
            }
        });
    }

    public void setListener(EventListener2 listener) {
        this.listener = listener;
    }

    /** Loads the URL, or the text as an HTML page when it is no URL. */
    public void load(String content) {
        failed = false;
        if (CommonUtils.isUrl(content)) {
            loadUrl(content);
        } else {
            loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }
}
