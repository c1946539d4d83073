/*
 * Builds one card and wires its web view's page events back through CardPageListener, which
 * updates the loading and loaded flags before telling the listener. Nothing loads until reload is
 * called; reload picks the page from the card type and is blocked while a load is in progress.
 * Both buttons start hidden until configureButtons shows them, and destroy drops the listener so
 * later events and taps go nowhere.
 */
package com.ads.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A web card over the ad: the end card (the ad's HTML), the clickable card (the call to action's
 * page) or the privacy card (the privacy icon's page). It loads its page, shows a replay and a
 * close button where the ad allows them, and reports to its listener.
 */
public class AdLoader extends FrameLayout {

    /**
     * Each load ends in exactly one onLoadFinished call, sent after the loading flag is already
     * false, so the listener can call reload from inside it.
     */
    public interface Listener {
        void onLoadFinished(String url, boolean loaded);

        void onRedirect(String url);

        void onReplay();

        void onClose();
    }

    public AdConfig config;
    /**
     * Chooses what reload loads; any type other than the clickable and privacy cards loads the
     * ad's HTML.
     */
    public EndCardWebView.CardType type;
    public EndCardWebView webView;
    public TextView replayButton;
    public TextView closeButton;
    public Listener listener;
    /**
     * Set by reload and cleared by CardPageListener on a finished or failed load; while it is
     * true, reload returns without loading.
     */
    public boolean loading = false;
    /**
     * True after the last load finished and false after an error; a card that was never loaded
     * also reads false.
     */
    public boolean loaded = false;

    public AdLoader(Context context, AdConfig config, EndCardWebView.CardType type) {
        super(context);
        this.config = config;
        this.type = type;
        // The web view has a transparent background, so the card's black shows behind the page.
        setBackgroundColor(Color.BLACK);
        webView = new EndCardWebView(context);
        webView.setListener(new CardPageListener(this));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Replay sits top-left and close sits top-right; addButton creates both hidden.
        replayButton = addButton(context, "Replay", Gravity.TOP | Gravity.LEFT);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // After destroy the listener is null, so a tap does nothing.
                if (listener != null) {
                    listener.onReplay();
                }
            }
        });
        closeButton = addButton(context, "Close", Gravity.TOP | Gravity.RIGHT);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Gives the card the ad's width and height, centred, right away.
        updateLayout();
    }

    private TextView addButton(Context context, String word, int gravity) {
        TextView button = new TextView(context);
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xCC000000);
        // The padding is 10 dp in pixels; at density 2.0 it is 20 px on each side.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setVisibility(GONE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public static void setLoading(AdLoader loader, boolean loading) {
        loader.loading = loading;
    }

    public static void setLoaded(AdLoader loader, boolean loaded) {
        loader.loaded = loaded;
    }

    public static boolean isLoaded(AdLoader loader) {
        return loader.loaded;
    }

    public static Listener getListener(AdLoader loader) {
        return loader.listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each flag sets only its own button: true shows it and false removes it from layout.
     */
    public void configureButtons(boolean replay, boolean close) {
        replayButton.setVisibility(replay ? VISIBLE : GONE);
        closeButton.setVisibility(close ? VISIBLE : GONE);
    }

    /** Loads the card's page again, unless a load is on its way. */
    public void reload() {
        // A second call during a load would start the page over, so it is ignored.
        if (loading) {
            return;
        }
        loading = true;
        // EndCardWebView.load treats text that is not a URL as HTML, so the end card's HTML
        // content and the two URLs share one call.
        if (EndCardWebView.CardType.CLICKABLE_CARD == type) {
            webView.load(config.getCta().getUrl());
        } else if (EndCardWebView.CardType.PRIVACY_CARD == type) {
            webView.load(config.getEndCardConfig().getName());
        } else {
            webView.load(config.getHtmlContent());
        }
    }

    /**
     * Passes resume and pause on to the WebView's own onResume and onPause.
     */
    public void resume() {
        webView.onResume();
    }

    public void pause() {
        webView.onPause();
    }

    /** Takes the ad's current size. */
    public void updateLayout() {
        setLayoutParams(new LayoutParams(config.getWidth(), config.getHeight(), Gravity.CENTER));
    }

    /**
     * The listener is cleared first so no event raised while the web view is torn down is
     * forwarded.
     */
    public void destroy() {
        listener = null;
        webView.destroy();
        removeAllViews();
    }

    static final class CardPageListener implements EndCardWebView.EventListener2 {
        public final AdLoader loader;

        public CardPageListener(AdLoader adloader) {
            loader = adloader;
        }

        /**
         * Both outcomes clear the loading flag before notifying. The flag passed on is read back from
         * the loader, so it matches the state just set.
         */
        @Override
        public void onError(String url) {
            AdLoader.setLoading(loader, false);
            AdLoader.setLoaded(loader, false);
            if (AdLoader.getListener(loader) != null)
                AdLoader.getListener(loader).onLoadFinished(url, AdLoader.isLoaded(loader));
        }

        @Override
        public void onPageLoaded(String pageUrl) {
            AdLoader.setLoading(loader, false);
            AdLoader.setLoaded(loader, true);
            if (AdLoader.getListener(loader) != null)
                AdLoader.getListener(loader).onLoadFinished(pageUrl, AdLoader.isLoaded(loader));
        }

        /**
         * Redirects are forwarded without touching the loading flags.
         */
        @Override
        public void onUrlRedirect(String url) {
            if (AdLoader.getListener(loader) != null)
                AdLoader.getListener(loader).onRedirect(url);
        }
    }
}
