/*
 * Hosts an HTML playable in a web view that stays hidden until its first page load, with a
 * countdown label and a close label stacked in the top-right corner. Two flags gate a one-second
 * progress timer: playing is set by startPlayable and ready by the first page load, and the timer
 * runs only once both are true, whichever comes first. Each timer tick goes through
 * CountdownProgressListener, which reports to the Listener, updates the countdown, and decides
 * when the close label shows and when the playable ends. Page events and single taps reach the
 * same Listener through the other two nested classes.
 */
package com.ads.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows a playable (HTML) ad: the page is revealed once it has loaded, a countdown runs while it
 * plays, and the close button shows once the countdown is over.
 */
public class AdContainerView extends FrameLayout {

    /** What the playable tells its ad view. */
    public interface Listener {
        /** The page showed for the first time. */
        void isNativeAd();

        /** The page followed a link. */
        void isMostlyVisible();

        /** A second of play: the seconds left and the seconds played. */
        void resize(int remaining, int playbackTime);

        /** The playable is over: its length has been played, or its close button was tapped. */
        void scheduleTimer();

        /** The page was tapped once. */
        void cancelTimer();
    }

    public AdConfig config;
    public Listener listener;
    public EndCardWebView playableView;
    public TextView countdownText;
    public TextView closeButton;
    public ProgressTimer timer;
    public boolean ready = false;
    public boolean playing = false;

    public AdContainerView(Context context, AdConfig config) {
        super(context);
        this.config = config;
        playableView = new EndCardWebView(context);
        // Hidden until onPageLoaded makes it visible, so a half-loaded page is never shown.
        playableView.setVisibility(INVISIBLE);
        playableView.setListener(new PlayablePageListener(this));
        playableView.setOnClickListener(new PlayableClickListener(this));
        addView(playableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        countdownText = addLabel(context, "");
        countdownText.setVisibility(INVISIBLE);
        closeButton = addLabel(context, "Close");
        // GONE rather than INVISIBLE, so it takes no space until the countdown ends.
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null before setListener is called or after destroy.
                if (listener != null) {
                    listener.scheduleTimer();
                }
            }
        });
        timer = new ProgressTimer(1000L);
        timer.setListener(new CountdownProgressListener(this));
        AdMediaConfig adUnit = config.getPrivacyConfig();
        // The timer runs for whichever of the two settings is longer, in seconds times 1000:
        // corner 30 and delay 5 give 30000.
        timer.setDuration(Math.max(adUnit.getCorner(), adUnit.getDelay()) * 1000);
        updateLayoutParams();
        // Loading comes last, so the page-load callback finds the timer and the labels already set
        // up.
        playableView.load(config.getUrl());
    }

    private TextView addLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        // 0xCC alpha gives a translucent black backing for the white text.
        label.setBackgroundColor(0xCC000000);
        // The padding is 10 dp in pixels: at density 2.0 it is 20.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        // Both labels use the same top-right gravity, so they share one corner.
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return label;
    }

    /**
     * These static accessors give the nested listener classes access to the container's state.
     */
    public static boolean isReady(AdContainerView container) {
        return container.ready;
    }

    public static void setReady(AdContainerView container, boolean ready) {
        container.ready = ready;
    }

    public static View getPlayableView(AdContainerView container) {
        return container.playableView;
    }

    public static Listener getListener(AdContainerView container) {
        return container.listener;
    }

    public static AdMediaConfig getAdUnit(AdContainerView container) {
        return container.config.getPrivacyConfig();
    }

    public static TextView getCountdownText(AdContainerView container) {
        return container.countdownText;
    }

    /** Starts the countdown of a page that loaded after play was asked for. */
    public static void startCountdown(AdContainerView container) {
        // When play has not been asked for yet, the timer waits for startPlayable.
        if (container.playing) {
            container.timer.start();
        }
    }

    public static void updateLayoutParams(AdContainerView container) {
        container.updateLayoutParams();
    }

    public static void updateCountdownText(AdContainerView container, int delay, int playbackTime) {
        container.countdownText.setText(String.valueOf(delay - playbackTime));
        container.countdownText.setVisibility(VISIBLE);
    }

    public static void showCloseButton(AdContainerView container) {
        container.closeButton.setVisibility(VISIBLE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Takes the ad's current size. */
    public void updateLayoutParams() {
        // Reads the ad's width and height from config on each call, so a later call picks up any
        // new size.
        setLayoutParams(new LayoutParams(config.getWidth(), config.getHeight(), Gravity.CENTER));
    }

    /** Plays from the start; the countdown waits for the page when it hasn't loaded yet. */
    public void startPlayable() {
        playing = true;
        // The elapsed time is reset before the ready check, so a start that waits for the page
        // still counts from zero.
        timer.resetElapsed();
        if (ready) {
            timer.start();
        }
    }

    public void pauseCountdown() {
        timer.stop();
    }

    public void resumeCountdown() {
        // This does nothing before startPlayable or before the page has loaded.
        if (playing && ready) {
            timer.start();
        }
    }

    public void destroy() {
        // The listener is cleared first, so callbacks that arrive during teardown reach nobody.
        listener = null;
        timer.release();
        playableView.destroy();
        removeAllViews();
    }

    static final class PlayablePageListener implements EndCardWebView.EventListener2 {
        public final AdContainerView container;

        public PlayablePageListener(AdContainerView adcontainerview) {
            container = adcontainerview;
        }

        @Override
        public void onError(String url) {
        }

        @Override
        public void onPageLoaded(String pageUrl) {
            // onPageFinished can fire again when a link loads in place; this guard keeps the
            // reveal, the timer start and isNativeAd to the first load.
            if (!AdContainerView.isReady(container)) {
                AdContainerView.getPlayableView(container).setVisibility(View.VISIBLE);
                AdContainerView.startCountdown(container);
                AdContainerView.updateLayoutParams(container);
                if (AdContainerView.getListener(container) != null)
                    AdContainerView.getListener(container).isNativeAd();
                // The flag is set only after the listener call, so while isNativeAd runs, isReady
                // is still false.
                AdContainerView.setReady(container, true);
            }
        }

        @Override
        public void onUrlRedirect(String url) {
            if (AdContainerView.getListener(container) != null)
                AdContainerView.getListener(container).isMostlyVisible();
        }
    }

    static final class CountdownProgressListener implements ProgressTimer.ProgressListener {
        public final AdContainerView container;

        public CountdownProgressListener(AdContainerView adcontainerview) {
            container = adcontainerview;
        }

        @Override
        public void onProgress(int remaining, int playbackTime) {
            // With no listener, the tick is dropped entirely: the countdown, the close label and
            // scheduleTimer all stay as they are.
            if (AdContainerView.getListener(container) != null) {
                AdContainerView.getListener(container).resize(remaining, playbackTime);
                int delay = AdContainerView.getAdUnit(container).getDelay();
                if (AdContainerView.getCountdownText(container) != null)
                    if (delay > 0 && playbackTime < delay) {
                        AdContainerView.updateCountdownText(container, delay, playbackTime);
                    } else {
                        AdContainerView.getCountdownText(container).setVisibility(View.INVISIBLE);
                        AdContainerView.showCloseButton(container);
                    }
                // This fires on every tick once the play time reaches corner, not only the first.
                if (AdContainerView.getAdUnit(container).getCorner() <= playbackTime)
                    AdContainerView.getListener(container).scheduleTimer();
                // A non-looping playable shows the close label from its first tick, whatever the
                // countdown says.
                if (!AdContainerView.getAdUnit(container).isLooping())
                    AdContainerView.showCloseButton(container);
            }
        }
    }

    /**
     * DoubleClickListener delays each tap by 300 ms and drops a tap followed by a second one, so
     * cancelTimer sees only lone taps.
     */
    static final class PlayableClickListener extends DoubleClickListener {
        public final AdContainerView container;

        public PlayableClickListener(AdContainerView adcontainerview) {
            super();
            container = adcontainerview;
        }

        @Override
        public void onSingleClick(View view) {
            if (AdContainerView.getListener(container) != null)
                AdContainerView.getListener(container).cancelTimer();
        }
    }
}
