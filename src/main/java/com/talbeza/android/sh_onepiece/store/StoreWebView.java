/*
 * A store screen that stacks a centered title bar above a WebView. VIEW_BUILDER creates the
 * screen, gives it the managers, sets an optional first title and loads an optional URL. While a
 * page loads, the title bar shows its URL; when the page finishes, it shows the page title. The
 * optional listener can claim URLs, and it receives errors and finish events. Back is first
 * handled by the base view and only then by the page history.
 */
package com.talbeza.android.sh_onepiece.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A store screen showing a web page under a title bar that shows the page's title. Back goes
 * back in the page history first.
 */
public class StoreWebView extends StoreScreenBaseView {

    /** Told of the page's loading; a listener may keep a URL out of the web view. */
    public interface OnLoadPageFinishListener {
        /** @return true when the URL is handled and must not be loaded */
        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageFinished(WebView view, String url);
    }

    public static final StoreViewBuilder.ViewBuilder VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            StoreWebView view = new StoreWebView(info.getContext());
            view.setManager(info.getDownloadManager(), info.getFileManager(), info.getDatabaseManager(),
                    info.getPurchaseContentsManager(), info.getDownloadServiceManager(), info.getTaskManager(),
                    info.getNetworkConnection(), info.getAccountManager(), info.getSyncManager(), info.getCoinManager());
            // A null title leaves the bar empty until the first page starts loading.
            if (info.getTitle() != null) {
                view.titleView.setText(info.getTitle());
            }
            // Without a URL the web view stays blank until loadUrl is called on it directly.
            if (info.getUrl() != null) {
                view.webView.loadUrl(info.getUrl());
            }
            return view;
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.STORE_WEBVIEW_WITH_TITLE;
        }
    };

    public final TextView titleView;
    public final WebView webView;
    /**
     * While this is null, every link loads in the web view, and errors and finish events only
     * update the title.
     */
    public OnLoadPageFinishListener loadPageFinishListener = null;

    public StoreWebView(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The title takes only the height of its text, and the web view gets the rest.
        layout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns false when no listener is set, so the WebView loads the URL itself; it
                // returns true only when the listener claims the URL.
                return loadPageFinishListener != null && loadPageFinishListener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The URL is shown only until onPageFinished replaces it with the page title.
                titleView.setText(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (loadPageFinishListener != null) {
                    loadPageFinishListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When the page has no title, the bar keeps showing the URL set in onPageStarted.
                if (view.getTitle() != null) {
                    titleView.setText(view.getTitle());
                }
                if (loadPageFinishListener != null) {
                    loadPageFinishListener.onPageFinished(view, url);
                }
            }
        });
        // A height of 0 with weight 1 makes the web view fill whatever height the title bar
        // leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));
        addView(layout);
    }

    public void setShowTitle(boolean show) {
        // GONE removes the bar from the layout, so the weighted web view grows to the full height.
        titleView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnLoadPageFinishListener(OnLoadPageFinishListener listener) {
        loadPageFinishListener = listener;
    }

    @Override
    public boolean canGoBack() {
        // True when either the base view or the web history has somewhere to go back to.
        return webView.canGoBack() || super.canGoBack();
    }

    @Override
    public boolean goBack() {
        // The base view's back is tried before the page history. For example, if the base cannot
        // go back but the page has history, the page goes back one step and true is returned.
        if (super.canGoBack()) {
            return super.goBack();
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // Stops any page still loading once the base resources are released.
        webView.stopLoading();
    }
}
