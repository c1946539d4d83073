package com.talbeza.android.sh_onepiece.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view for a banner inside a store screen: it loads one page at a fixed height, and shows
 * a local page instead when the page cannot be loaded.
 */
public class StoreSimpleWebView extends WebView {
    public String localErrorPageUrl = null;
    public boolean useCustomErrorPage = false;
    public int defaultHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public StoreSimpleWebView(Context context) {
        this(context, null);
    }

    public StoreSimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }
        });
    }

    /** Local page (file:///android_asset/...) shown when a page fails. */
    public void setLocalErrorPageUrl(String url) {
        localErrorPageUrl = url;
    }

    public void setUseCustomErrorPage(boolean use) {
        useCustomErrorPage = use;
    }

    public WebSettings getWebSettings() {
        return getSettings();
    }

    public void setDefaultHeight(int height) {
        defaultHeight = height;
    }

    /** Gives the view its default height. */
    public void setLayoutForDefaultHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);
        } else {
            params.height = defaultHeight;
        }
        setLayoutParams(params);
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    public final void showErrorPage() {
        if (useCustomErrorPage && localErrorPageUrl != null) {
            loadUrl(localErrorPageUrl);
        }
    }
}
