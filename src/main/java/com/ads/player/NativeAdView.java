/*
 * A FrameLayout that plays one ad, either a video or an HTML playable, with optional children
 * layered over it that the constructor builds from AdConfig: a backdrop, an end card, a privacy
 * icon with a full-screen privacy card, a skip button, a call-to-action overlay and card, and a
 * sound button. A PlaybackState field moves through PLAY, PLAYBACK, PAUSE and RESUME to FINISH or
 * CLOSE, driven by playOrResume, startPlayback, pauseInternal, resumeInternal, complete and
 * dismiss, while the nested player listeners feed progress and completion back in. Each overlay is
 * revealed once progress reaches its config's delay. For native video ads, a background
 * HandlerThread checks visibility every second and pauses or resumes playback on the UI thread.
 * The PlaybackControl listener receives events, errors and progress, and destroy releases the
 * children, quits the thread and nulls the fields.
 */
package com.ads.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.talbeza.android.util.CommonUtils;

public class NativeAdView extends FrameLayout {

    public enum AdEvent {
        MOVIE_DISPLAY, CLICKABLE_EVENT, CLICKABLE_CARD, CLICKABLE_CARD_LOAD, END_CARD, END_CARD_LOAD, PRIVACY_EVENT, PRIVACY_CARD, PRIVACY_CARD_LOAD, PLAYABLE
    }

    public enum ErrorType {
        NETWORK_ERROR, MOVIE_PLAYER_ERROR, END_CARD_INVALID_URL, END_CARD_LOAD_ERROR, CLICKABLE_CARD_INVALID_URL, CLICKABLE_CARD_LOAD_ERROR, PRIVACY_CARD_INVALID_URL, PRIVACY_CARD_LOAD_ERROR, PLAY_STORE_LOAD_ERROR, UNEXPECTED_ERROR
    }

    enum PlaybackState {
        NONE, PLAY, PLAYBACK, PAUSE, RESUME, SKIP, FINISH, CLOSE, ERROR
    }

    public AdConfig config;
    /**
     * Starts at NONE, where startPlayback does nothing until playOrResume sets PLAY; destroy sets
     * it to null.
     */
    public PlaybackState state = PlaybackState.NONE;

    public PlaybackControl listener;

    /**
     * Created only for native video ads, on its own thread; scheduleTimer and cancelTimer skip all
     * other ads, so the handler stays null for them.
     */
    public Handler handler;

    /**
     * Set once startPlayback actually starts the media; from then on the visibility checker
     * resumes rather than starting again.
     */
    public boolean playbackStarted = false;

    public VideoPlayerView videoPlayer;
    public AdContainerView htmlView;
    /**
     * True for HTML ads only. resume and pauseIfPlaying touch playback only when it is set, and
     * startPlayback's FINISH guard does not apply to it.
     */
    public boolean htmlEnabled = false;

    // Semi-transparent backdrop for flexible native ads.
    public FrameLayout backdrop;
    /**
     * endCard follows the media, fullScreenCard is the privacy card shown in its own window, and
     * clickableCard opens from the call to action for http and https links.
     */
    public AdLoader endCard;
    public AdLoader fullScreenCard;
    public AdLoader clickableCard;

    public CloseButton privacyIcon;
    /**
     * Each of these flags latches once its overlay's delay is reached, so the matching show method
     * acts only once; reset clears them when it hides the matching views.
     */
    public boolean startIconShown = false;
    public boolean privacyIconShown = false;

    /**
     * clicked is true while the clickable card covers the video, and fullScreen is true while the
     * privacy card is up; playOrResume, resume and pauseIfPlaying do nothing during either.
     */
    public boolean clicked = false;
    public boolean fullScreen = false;
    public MuteButton soundButton;

    // Call to action overlay.
    public CallToAction clickableOverlay;
    public boolean clickableShown = false;
    /**
     * Cleared when the visibility checker pauses an off-screen native ad, so resume leaves it
     * paused until the checker sees the view again and sets the flag back.
     */
    public boolean canPause = true;
    public boolean soundOn = false;
    /**
     * Sizes of the privacy icon and skip button, passed to the skip button and call-to-action
     * constructors; they stay 0 when those views are absent.
     */
    public int privacyWidth;
    public int privacyHeight;
    public int skipWidth;
    public int skipHeight;

    public SkipButtonView skipButton;

    public Context context;
    /**
     * Set the first time the privacy card enters full screen. A non-null value also means the card
     * was added to the window, so later entries reuse it and destroy removes it.
     */
    public WindowManager windowManager;

    public NativeAdView(Context context, AdConfig config) {
        super(context);
        this.context = context;
        this.config = config;
        // The view takes its size from the config and is centered in its parent.
        setLayoutParams(new LayoutParams(this.config.getWidth(), this.config.getHeight(), Gravity.CENTER));
        // Only native video ads poll their visibility, so only they get the background thread
        // whose looper runs visibilityChecker.
        if (isNativeAd() && !isHtmlAd()) {
            HandlerThread handlerThread = new HandlerThread("example_native_ad_view");
            handlerThread.start();
            this.handler = new Handler(handlerThread.getLooper());
        }
        // A flexible native ad stays transparent behind a black backdrop at half opacity; every
        // other ad gets an opaque black background.
        if (AdConfig.AdType.NATIVE_AD_FLEX == this.config.getView()) {
            setBackgroundColor(0x00000000);
            backdrop = new FrameLayout(this.context);
            backdrop.setBackgroundColor(0xFF000000);
            backdrop.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            backdrop.setAlpha(0.5f);
            addView(backdrop);
        } else {
            setBackgroundColor(0xFF000000);
        }
        // Preloaded and HTML ads play no video, so they get no player. A tap on the player is
        // handled like a call-to-action tap.
        if (!this.config.isPreloaded() && !isHtmlAd()) {
            videoPlayer = new VideoPlayerView(this.context, this.config);
            videoPlayer.setListener(new VideoListener(this));
            videoPlayer.setOnClickListener(new VideoClickListener(this));
            addView(videoPlayer);
        }

        if (isHtmlAd()) {
            htmlEnabled = true;
            htmlView = new AdContainerView(this.context, this.config);
            htmlView.setListener(new HtmlListener(this));
            addView(htmlView);
        }
        // End card.
        if (!(isHtmlAd() && AdConfig.AdType.NATIVE_AD == this.config.getView()) && CommonUtils.isNotEmpty(this.config.getHtmlContent())) {
            // Reached only when HTML content exists and the ad is not an HTML native ad.
            endCard = new AdLoader(this.context, this.config, EndCardWebView.CardType.END_CARD);
            endCard.setVisibility(INVISIBLE);
            // The first button flag is true only for a video ad that is not preloaded; the second
            // is true for every view kind except NATIVE_AD.
            boolean allowCheckout = !(this.config.isPreloaded() || isHtmlAd());
            endCard.configureButtons(allowCheckout, (AdConfig.AdType.NATIVE_AD != this.config.getView()));
            endCard.setListener(new EndCardListener(this));
            addView(endCard);
        }

        AppIcon privacyIconConfig = this.config.getEndCardConfig();
        // The privacy icon and its card exist only with a named icon config. showPrivacyAt(0)
        // shows the icon immediately when the config's size value is 0 or less.
        if (privacyIconConfig != null && CommonUtils.isNotEmpty(privacyIconConfig.getName()) && privacyIconConfig.getIcon() != null) {
            fullScreenCard = new AdLoader(this.context, this.config, EndCardWebView.CardType.PRIVACY_CARD);
            fullScreenCard.configureButtons(false, true);
            fullScreenCard.setListener(new FullScreenListener(this));
            fullScreenCard.setVisibility(GONE);
            privacyIcon = new CloseButton(this.context, this.config);
            privacyIcon.setOnClickListener(new PrivacyClickListener(this));
            privacyIcon.setVisibility(INVISIBLE);
            addView(privacyIcon);
            showPrivacyAt(0);
        }

        // Skip button.
        if (!this.config.isPreloaded() && !isHtmlAd()) {

            // Read before the skip button is built, because its constructor takes them.
            if (null != privacyIcon) {
                privacyWidth = privacyIcon.getButtonWidth();
                privacyHeight = privacyIcon.getButtonHeight();
            }

            MediaConfig media = this.config.getSkipConfig();
            if (media != null && media.isValid()) {
                skipButton = new SkipButtonView(this.context, this.config, privacyWidth, privacyHeight);
                skipButton.setOnClickListener(new SkipClickListener(this));
                skipButton.setVisibility(INVISIBLE);
                addView(skipButton);
            }
            // Shows the skip button immediately if its delay is 0 or less.
            showIconAt(0);
        }

        if (!this.config.isPreloaded() && !isHtmlAd()) {
            OverlayConfig callToActionConfig = this.config.getCta();
            if (callToActionConfig != null && callToActionConfig.isValid() && CommonUtils.isNotEmpty(callToActionConfig.getUrl())) {
                String url = callToActionConfig.getUrl();
                // Only these five prefixes produce a call to action; any other link leaves both
                // the card and the overlay unbuilt.
                boolean isValidUrl = url.startsWith("http://") || url.startsWith("https://") || url.startsWith("sugar://") || url.startsWith("sugars://") || url.startsWith("sugarstore://");
                if (isValidUrl) {
                    String urlString = callToActionConfig.getUrl();

                    // http and https links open inside clickableCard. The other accepted schemes
                    // get no card, so a click hands them to openUrl instead.
                    boolean isAppLink = urlString.startsWith("http://") || urlString.startsWith("https://");
                    if (isAppLink) {
                        clickableCard = new AdLoader(this.context, this.config, EndCardWebView.CardType.CLICKABLE_CARD);
                        clickableCard.setVisibility(INVISIBLE);
                        clickableCard.configureButtons(false, true);
                        clickableCard.setListener(new ClickableListener(this));
                        addView(clickableCard);
                    }

                    // A FULL_SCREEN corner builds no overlay button, which leaves the tap on the
                    // video as the only trigger.
                    if (OverlayConfig.ScreenCorner.FULL_SCREEN != callToActionConfig.getCorner()) {
                        // The skip button's outer size is passed to the overlay's constructor;
                        // both values stay 0 when there is no skip button.
                        if (null != skipButton) {
                            skipWidth = skipButton.getOuterWidth();
                            skipHeight = skipButton.getOuterHeight();
                        }
                        clickableOverlay = new CallToAction(this.context, this.config, privacyWidth, privacyHeight, skipWidth, skipHeight);
                        clickableOverlay.setOnClickListener(new OverlayClickListener(this));
                        clickableOverlay.setVisibility(INVISIBLE);
                        addView(clickableOverlay);
                    }

                    showClickableAt(0);
                }
            }
        }

        // Sound control.
        if (!this.config.isPreloaded() && !isHtmlAd() && this.config.isSoundEnabled()) {
            // Built only for a sound-enabled video ad that is not preloaded.
            soundButton = new MuteButton(this.context);

            // Set sound control position.
            int buttonMargin = 0;

            // The sound button moves down by the size of each other control in the left top
            // corner. For example, a skip button of outer height 60 and a call to action of size
            // 48 give a margin of 108.
            if (skipButton != null && this.config.getSkipConfig() != null && this.config.getSkipConfig().getCorner().equals(MediaConfig.ViewCorner.LEFT_TOP)) {
                buttonMargin += skipButton.getOuterHeight();
            }

            if (clickableOverlay != null && this.config.getCta() != null && this.config.getCta().getCorner().equals(OverlayConfig.ScreenCorner.LEFT_TOP)) {
                buttonMargin += clickableOverlay.getButtonSize();
            }
            setSountButtonMargin(buttonMargin);
            if (null != videoPlayer && !videoPlayer.isAudible()) {
                videoPlayer.setMuted(videoPlayer.isAudible());
                if (listener != null) {
                    listener.setAudible(videoPlayer.isAudible());
                }
                soundButton.setMuted(videoPlayer.isAudible());
            }

            soundButton.setOnClickListener(new SoundClickListener(this));
            addView(soundButton);
        }
    }

    /**
     * Shows the privacy card in a full screen window and pauses playback.
     */
    public static void enterFullScreen(NativeAdView adView) {
        // A second call while the card is already up does nothing.
        if (!adView.fullScreen) {
            adView.fullScreen = true;
            // Pausing also cancels the visibility timer, so the checker cannot resume the video
            // behind the card.
            adView.pauseInternal(true);
            adView.fullScreenCard.resume();
            adView.fullScreenCard.reload();
            // The card is added to the window only once; later entries just make it visible again,
            // because exitFullScreen hides it without removing it.
            if (null == adView.windowManager) {
                adView.windowManager = (WindowManager) adView.context.getSystemService(Context.WINDOW_SERVICE);
                // TYPE_APPLICATION covering the whole window. FLAG_NOT_TOUCH_MODAL passes touches
                // outside this window to the windows behind, and TRANSLUCENT keeps transparent
                // areas see-through.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                adView.windowManager.addView(adView.fullScreenCard, params);
            }
            adView.fullScreenCard.setVisibility(VISIBLE);
            adView.fullScreenCard.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Method returns back player from fullscreen mode.
     */
    public static void exitFullScreen(NativeAdView adView) {
        // resumeInternal restarts the video and the timer only from the PAUSE state that
        // enterFullScreen set.
        adView.fullScreen = false;
        adView.resumeInternal(true);
        adView.fullScreenCard.pause();
        adView.fullScreenCard.setVisibility(GONE);
    }

    /**
     * Method skips video ad.
     */
    public static void skip(NativeAdView adView) {
        // Pause if playing.
        if (adView.videoPlayer != null) {
            adView.videoPlayer.pause();
        }
        if (adView.listener != null) {
            adView.listener.close();
        }
        // SKIP is set after the listener has been told to close, so later complete and pause
        // calls, which need PLAYBACK, are ignored.
        adView.state = NativeAdView.PlaybackState.SKIP;
        // The skip button exists only with a valid skip config, so getSkipConfig is non-null here.
        // A looping config with CommonUtils.isAvailable true leads to the end card, or to
        // dismissal when there is no end card.
        boolean canShowEndCard = adView.config.getSkipConfig().isLooping() && CommonUtils.isAvailable(adView.context);
        if (!canShowEndCard) {
            // Dismiss the view.
            adView.dismiss();
        } else {
            adView.showEndCardOrDismiss();
        }
    }

    /**
     * Method closes the clickable card and returns to the video player.
     */
    public static void closeClickableCard(NativeAdView adView) {
        // Clearing clicked lets playOrResume, resume and pauseIfPlaying act again; resumeInternal
        // continues from the PAUSE state that onClickableClicked set.
        adView.clicked = false;
        adView.resumeInternal(true);
        // Show video player.
        adView.videoPlayer.setVisibility(VISIBLE);
        // Hide clickable card view.
        adView.clickableCard.setVisibility(INVISIBLE);
        adView.clickableCard.pause();
    }

    /**
     * Method invokes when clickable overlay view clicked.
     */
    public static void onClickableClicked(NativeAdView adView) {
        // Clicks before the call to action's delay has passed are ignored and report nothing,
        // including taps on the video itself.
        if (adView.clickableShown) {
            adView.reportEvent(AdEvent.CLICKABLE_EVENT);
            if (adView.clickableCard != null) {
                // A second click while the card is open does nothing.
                if (!adView.clicked) {
                    adView.clicked = true;
                    // Pause video player.
                    adView.pauseInternal(true);
                    // Hide video player view.
                    adView.videoPlayer.setVisibility(INVISIBLE);
                    // Show clickable card view.
                    adView.clickableCard.setVisibility(VISIBLE);
                    // bringToFront lifts the card above the overlay and sound button, which the
                    // constructor added after it.
                    adView.clickableCard.bringToFront();
                    adView.clickableCard.resume();
                    adView.clickableCard.reload();
                }
            } else {
                // Without a card, the link is normalized and handed to openUrl, which starts an
                // ACTION_VIEW activity.
                OverlayConfig config = adView.config.getCta();
                String url = config.getUrl();
                adView.openUrl(EndCardWebView.CardType.CLICKABLE_CARD, CommonUtils.normalizeUrl(url));
            }
        }
    }

    public final void startPlayback() {
        // Ignored after a video has finished; an HTML ad may start again from FINISH.
        if (!htmlEnabled && PlaybackState.FINISH == state) {
            return;
        }
        // Hides and reloads the end card so that a replay begins without it on screen.
        if (endCard != null) {
            endCard.setVisibility(INVISIBLE);
            endCard.reload();
        }
        if (videoPlayer != null) {
            videoPlayer.refreshVideoSize();
        }

        // From PAUSE this only resumes, and from NONE nothing happens, so playOrResume must set
        // PLAY first. Every other state schedules the visibility timer and starts the media if at
        // least half of the view is visible; otherwise the state stays as it is, and for a native
        // video the checker calls startPlayback again once the view is seen.
        if (PlaybackState.PAUSE == state) {
            resume();
        } else if ((PlaybackState.NONE != state)) {
            scheduleTimer();
            // Playback starts only when the view is mostly visible or is an HTML ad.
            if (isMostlyVisible() || isHtmlAd()) {
                // listener.hide is called only when starting from PLAY, which covers both a first
                // start and a replay after reset.
                if (PlaybackState.PLAY == state) {
                    if (null != listener){
                        listener.hide();
                    }
                }
                if (null != videoPlayer) {
                    videoPlayer.play();
                }
                if (htmlView != null) {
                    htmlView.startPlayable();
                }
                state = PlaybackState.PLAYBACK;
                playbackStarted = true;
            }
        }
    }

    public final void complete() {
        // Acts only during PLAYBACK, so a repeated completion, or one that arrives after a skip or
        // an error, is ignored. The timer is stopped before FINISH so the checker cannot resume a
        // finished video.
        if (PlaybackState.PLAYBACK != state) {
            return;
        }
        cancelTimer();
        state = PlaybackState.FINISH;
        if (null != listener) {
            listener.setMuted(true);
        }
        showEndCardOrDismiss();
    }

    /**
     * Tells the listener whether the ad ended normally, that is in FINISH, before CLOSE overwrites
     * the state.
     */
    public final void dismiss() {
        if (null != listener) {
            listener.setLooping(PlaybackState.FINISH == state);
        }

        // The view must still be attached, since it removes itself from its parent.
        state = PlaybackState.CLOSE;
        ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Requires endCard to be non-null; showEndCardOrDismiss and playOrResume check that before
     * calling.
     */
    public final void showEndCard() {
        if (videoPlayer != null) {
            videoPlayer.setVisibility(INVISIBLE);
        }
        endCard.setVisibility(VISIBLE);
        endCard.bringToFront();
        endCard.resume();
    }

    public final void showEndCardOrDismiss() {
        if (endCard != null) {
            showEndCard();
        } else {
            dismiss();
        }
    }

    /**
     * Method checks whether ad view is visible to user and at least 50% of it is visible.
     */
    public final boolean isMostlyVisible() {
        // getGlobalVisibleRect gives the clipped on-screen part of the view. The view counts as
        // mostly visible when that part is at least half of its full area: 300x100 visible out of
        // 300x200 gives 30000*100 >= 60000*50, which is true. A root view with no parent, or a
        // view of zero size, gives false.
        Rect screen = new Rect();
        boolean ret = false;
        if (getVisibility() == View.VISIBLE && (getRootView() == null || getRootView().getParent() != null) && getGlobalVisibleRect(screen)) {
            long partialDrawArea = screen.width() * screen.height();
            long drawArea = getWidth() * getHeight();
            if (drawArea > 0) {
                ret = ((partialDrawArea * 100) >= (drawArea * 50));
            }
        }
        return ret;
    }

    /**
     * Runs on the handler thread once a second while the view sits in an Activity, has a parent
     * and has a video player; all view work is posted to the UI thread. When any of those
     * conditions fails it does not reschedule itself, so polling stops until scheduleTimer posts
     * it again.
     */
    public Runnable visibilityChecker = new Runnable() {
        @Override
        public void run() {
            if (context != null && context instanceof Activity && getParent() != null && videoPlayer != null) {
                Activity activity = (Activity) context;
                if (isMostlyVisible()) {
                    CommonUtils.runOnUiThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            // Acts only on a player that is neither playing nor carrying the
                            // paused mark set by suspend, so a pause from suspend holds.
                            if (videoPlayer != null && !videoPlayer.isPlaying() && !videoPlayer.isPaused()) {
                                if (!playbackStarted) {
                                    startPlayback();
                                } else {
                                    // resumeInternal(false) keeps this running timer rather than
                                    // posting a second one.
                                    resumeInternal(false);
                                }
                                canPause = true;
                            }
                        }
                    });
                } else {
                    CommonUtils.runOnUiThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            // pauseInternal(false) leaves the timer running so the checker can
                            // resume the video when it is seen again; canPause false meanwhile
                            // stops resume from restarting it.
                            if (videoPlayer != null && videoPlayer.isPlaying() && !videoPlayer.isPaused()) {
                                pauseInternal(false);
                                canPause = false;
                            }
                        }
                    });
                }
                // Schedule the next visibility check.
                CommonUtils.postDelayed(handler, visibilityChecker, 1000L);
            }
        }
    };

    /**
     * Does nothing before the view has layout params, or for a size that is not positive.
     * Otherwise it stores the size in the config and relays out every child that depends on it.
     */
    public void resize(int width, int height) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params == null) {
            return;
        }
        if (width > 0 && height > 0) {
            this.config.setWidth(width);
            this.config.setHeight(height);
            params = new LayoutParams(this.config.getWidth(), this.config.getHeight(), Gravity.CENTER);
            this.setLayoutParams(params);
            if (backdrop != null) {
                backdrop.setLayoutParams(params);
            }
            if (endCard != null) {
                endCard.updateLayout();
            }
            if (clickableCard != null) {
                clickableCard.updateLayout();
            }
            if (clickableOverlay != null) {
                clickableOverlay.fitToWidth(width);
            }
            if (videoPlayer != null) {
                videoPlayer.resizeToVideo();
            }
            if (htmlView != null) {
                htmlView.updateLayoutParams();
            }
        }
    }

    public void applySize(int width, int height) {
        // Unlike resize, this applies any size without checks.
        this.config.setWidth(width);
        this.config.setHeight(height);

        ViewGroup.LayoutParams params = new LayoutParams(this.config.getWidth(), this.config.getHeight(), Gravity.CENTER);
        this.setLayoutParams(params);
        if (backdrop != null) {
            backdrop.setLayoutParams(params);
        }
        if (endCard != null) {
            endCard.updateLayout();
        }
        if (clickableCard != null) {
            clickableCard.updateLayout();
        }
        if (clickableOverlay != null) {
            clickableOverlay.fitToWidth(width);
        }
        if (videoPlayer != null) {
            videoPlayer.refreshVideoSize();
        }
        if (htmlView != null) {
            htmlView.updateLayoutParams();
        }
    }

    /**
     * Called with the elapsed time on every progress tick, and with 0 from the constructor. For
     * example, a size value of 5 shows the icon on the first tick with elapsed time 5 or more, and
     * the latched flag makes later ticks return early.
     */
    public final void showPrivacyAt(int time) {
        AppIcon iconConfig = config.getEndCardConfig();
        if (privacyIconShown || iconConfig == null) {
            return;
        }
        if (iconConfig.getSize() <= time) {
            if (privacyIcon != null) {
                privacyIcon.setVisibility(VISIBLE);
            }
            privacyIconShown = true;
        }
    }

    /**
     * Uses the call to action's delay, and an invalid config never shows it. The flag latches even
     * when there is no overlay view, which is what lets a tap on the video count as a
     * call-to-action click.
     */
    public final void showClickableAt(int time) {
        OverlayConfig callToActionConfig = config.getCta();
        if (clickableShown || callToActionConfig == null || !callToActionConfig.isValid()) {
            return;
        }
        if (callToActionConfig.getDelay() <= time) {
            if (clickableOverlay != null) {
                clickableOverlay.setVisibility(VISIBLE);
            }
            clickableShown = true;
        }
    }

    /**
     * Same pattern for the skip button, using the skip config's delay.
     */
    public final void showIconAt(int time) {
        MediaConfig videoConfig = config.getSkipConfig();
        if (startIconShown || videoConfig == null || !videoConfig.isValid()) {
            return;
        }
        if (videoConfig.getDelay() <= time) {
            if (skipButton != null) {
                skipButton.setVisibility(VISIBLE);
            }
            startIconShown = true;
        }
    }

    /**
     * Does nothing while the clickable or privacy card is open. After FINISH it shows the end card
     * again, and from PAUSE it clears the player's paused mark before resume.
     */
    public void playOrResume() {
        if (clicked || fullScreen) {
            return;
        }

        if (PlaybackState.FINISH == state) {
            if (this.endCard != null) {
                showEndCard();
            }
        } else if (PlaybackState.PAUSE== state){
            if (this.videoPlayer != null){
                this.videoPlayer.setPaused(false);
            }
            resume();
        } else {
            // A preloaded ad has no player and goes straight to its end card in FINISH; without an
            // end card nothing changes.
            if (config.isPreloaded()) {
                if (this.endCard != null) {
                    state = PlaybackState.FINISH;
                    this.endCard.reload();
                    showEndCard();
                    if (null != listener) {
                        listener.hide();
                        listener.setMuted(false);
                    }
                }
            } else {
                state = PlaybackState.PLAY;
                startPlayback();
            }
        }
    }

    /**
     * Does nothing while the clickable or privacy card is open.
     */
    public void resume() {
        if (clicked || fullScreen) {
            return;
        }
        // For a native ad, the visibility checker's pause wins while canPause is false. Only an
        // HTML ad's playback is resumed here; otherwise this only resumes a finished ad's end
        // card.
        if (!isNativeAd() || canPause) {
            if (endCard != null && PlaybackState.FINISH == state) {
                endCard.resume();
            }
            if (htmlEnabled) {
                resumeInternal(true);
            }
        }
    }

    /**
     * The player's paused mark makes resumeInternal and the visibility checker leave it paused
     * until playOrResume clears the mark.
     */
    public void suspend() {
        if (pauseIfPlaying()) {
            if (videoPlayer != null) {
                videoPlayer.setPaused(true);
            }
        }
    }

    public void setAdViewListener(PlaybackControl listener) {
        this.listener = listener;
    }

    /**
     * Only PLAYBACK can be paused, and the listener is notified. The result is the player's own
     * answer for video, true for an HTML countdown, and false with neither; closeTimer is false
     * only for the visibility checker, which has to keep polling.
     */
    public final boolean pauseInternal(boolean closeTimer) {
        if (PlaybackState.PLAYBACK != state) {
            return false;
        }
        state = PlaybackState.PAUSE;
        if (null != listener) {
            listener.resume();
        }
        if (closeTimer) {
            cancelTimer();
        }
        if (null != videoPlayer) {
            return videoPlayer.pause();
        } else if (htmlView != null) {
            htmlView.pauseCountdown();
            return true;
        }
        return false;
    }

    /**
     * Continues only from PAUSE. The state passes through RESUME and reaches PLAYBACK once a
     * player or HTML view restarts, and with neither it stays RESUME.
     */
    public final void resumeInternal(boolean addTimer) {
        if (PlaybackState.PAUSE != state) {
            return;
        }
        // A player carrying the paused mark set by suspend stays paused.
        if (videoPlayer != null && videoPlayer.isPaused()) {
            return;
        }
        state = PlaybackState.RESUME;
        if (null != listener) {
            listener.release();
        }
        if (videoPlayer != null) {
            videoPlayer.playOrOpen();
            state = PlaybackState.PLAYBACK;
        }
        if (htmlView != null) {
            htmlView.resumeCountdown();
            state = PlaybackState.PLAYBACK;
        }
        if (addTimer) {
            scheduleTimer();
        }
    }

    /**
     * Does nothing while the clickable or privacy card is open. Otherwise it pauses a finished
     * ad's end card, and pauses media only for HTML ads, which is what the return value reports.
     */
    public boolean pauseIfPlaying() {
        if (clicked || fullScreen) {
            return false;
        }

        if (endCard != null && PlaybackState.FINISH == state) {
            endCard.pause();
        }

        if (htmlEnabled) {
            return pauseInternal(true);
        }

        return false;
    }

    /**
     * The same value goes to the button and the player; SoundClickListener flips it.
     */
    public void setSoundState(boolean on) {
        soundOn = on;
        if (soundButton != null) {
            soundButton.setMuted(soundOn);
        }
        if (videoPlayer != null) {
            videoPlayer.setAudible(soundOn);
        }
    }

    /**
     * The shift is posted to the UI thread, which requires the context to be an Activity.
     */
    public void setSountButtonMargin(final int margin) {
        if (soundButton != null){
            CommonUtils.runOnUiThread((Activity)context, new Runnable() {
            @Override
            public void run() {
                soundButton.shiftTop(margin);
            }
        });
        }
    }

    public void setStartPlayPosition(int position) {
        if (videoPlayer != null) {
            videoPlayer.setSeekPosition(position);
        }
    }

    /**
     * Prepares a replay: it returns to PLAY, hides every overlay and clears the matching flags so
     * the delays apply again, then restarts the player. EndCardListener.onReplay follows it with
     * startPlayback. Without a player it does nothing.
     */
    public void reset() {
        if (videoPlayer == null) {
            return;
        }
        state = PlaybackState.PLAY;
        if (skipButton != null) {
            startIconShown = false;
            skipButton.setVisibility(INVISIBLE);
        }
        if (privacyIcon != null) {
            privacyIconShown = false;
            privacyIcon.setVisibility(INVISIBLE);
        }
        if (listener != null) {
            listener.reset();
        }
        if (clickableOverlay != null) {
            clickableOverlay.setVisibility(INVISIBLE);
        }
        if (endCard != null) {
            endCard.setVisibility(INVISIBLE);
        }
        videoPlayer.restart();
        videoPlayer.setVisibility(VISIBLE);
        clickableShown = false;
    }

    /**
     * Returns 0 when there is no player.
     */
    public int getCurrentPosition() {
        int ret = 0;
        if (videoPlayer != null) {
            ret = videoPlayer.getElapsedSeconds();
        }
        return ret;
    }

    public final boolean isNativeAd() {
        return AdConfig.AdType.NATIVE_AD == config.getView();
    }

    public final boolean isHtmlAd() {
        return AdConfig.MediaType.HTML == config.getMediaType();
    }

    /**
     * Cancels before posting, so at most one check is pending; the first check runs one second
     * later.
     */
    public final void scheduleTimer() {
        if (isNativeAd() && !isHtmlAd()) {
            cancelTimer();
            CommonUtils.postDelayed(handler, visibilityChecker, 1000L);
        }
    }

    /**
     * Mirrors scheduleTimer's condition, so it does nothing for ads that never start the timer.
     */
    public final void cancelTimer() {
        if (!isNativeAd() || isHtmlAd()) {
            return;
        }
        if (handler != null && visibilityChecker != null) {
            handler.removeCallbacks(visibilityChecker);
        }
    }

    /**
     * The timer is stopped first so the checker cannot touch released views. Each child then
     * releases its own resources, the handler thread's looper quits, and the shared fields are
     * nulled, so any later call reaching config, context or state finds null.
     */
    public void destroy() {
        cancelTimer();

        if (videoPlayer != null) {
            videoPlayer.releaseAll();
            videoPlayer = null;
        }
        if (htmlView != null) {
            htmlView.destroy();
            htmlView = null;
        }
        if (endCard != null) {
            endCard.destroy();
            endCard = null;
        }
        if (clickableCard != null) {
            clickableCard.destroy();
            clickableCard = null;
        }
        if (fullScreenCard != null) {
            // The privacy card lives in the window manager rather than in this view, so
            // removeAllViews would not detach it.
            if (windowManager != null) {
                windowManager.removeViewImmediate(fullScreenCard);
            }
            fullScreen = false;
            fullScreenCard.pause();
            fullScreenCard.setVisibility(GONE);
            fullScreenCard.destroy();
            fullScreenCard = null;
        }
        if (privacyIcon != null) {
            privacyIcon.recycle();
            privacyIcon = null;
        }
        if (skipButton != null) {
            skipButton.recycle();
            skipButton = null;
        }
        if (clickableOverlay != null) {
            clickableOverlay.release();
            clickableOverlay = null;
        }
        if (soundButton != null) {
            soundButton.clearBitmaps();
            soundButton = null;
        }
        removeAllViews();

        if (handler != null) {
            handler.getLooper().quit();
        }
        handler = null;
        state = null;
        listener = null;
        config = null;
        context = null;
        CommonUtils.clear();
    }

    public final void reportEvent(AdEvent event) {
        if (null != listener){
            listener.setState(event);
        }
    }

    /**
     * Reporting an error also stops the visibility timer, which ends polling.
     */
    public final void reportError(NativeAdView.ErrorType type, String details) {
        if (null != listener){
            listener.load(type, details);
        }
        cancelTimer();
    }

    public final synchronized void openUrl(EndCardWebView.CardType type, String url) {
        try {
            Context context = this.context;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception exception) {
            if (CommonUtils.isNotEmpty(url) && url.startsWith("market://")) {
                reportError(NativeAdView.ErrorType.PLAY_STORE_LOAD_ERROR, url);
            } else if (EndCardWebView.CardType.END_CARD == type) {
                reportError(NativeAdView.ErrorType.END_CARD_LOAD_ERROR, url);
            } else {
                reportError(NativeAdView.ErrorType.CLICKABLE_CARD_LOAD_ERROR, url);
            }
        }
    }

    /** Reports the video player's events: progress reveals the overlays, the end completes the ad. */
    static class VideoListener implements VideoPlayerView.PlayerListener {
        final NativeAdView adView;

        VideoListener(NativeAdView adView) {
            this.adView = adView;
        }

        @Override
        public void onCompletion2() {
            adView.complete();
        }

        @Override
        public void onError2() {
            // ERROR leaves PLAYBACK, so later complete and pause calls are ignored.
            adView.state = PlaybackState.ERROR;
            adView.reportError(ErrorType.MOVIE_PLAYER_ERROR, adView.config.getUrl());
        }

        @Override
        public void onPrepared2() {
            adView.videoPlayer.refreshVideoSize();
            adView.reportEvent(AdEvent.MOVIE_DISPLAY);
        }

        /**
         * Each tick reveals any overlay whose delay has passed and reports progress with total =
         * elapsed + remaining; 5 elapsed and 25 remaining give 5 of 30.
         */
        @Override
        public void onProgress(int remainingTime, int elapsedTime) {
            adView.showPrivacyAt(elapsedTime);
            adView.showIconAt(elapsedTime);
            adView.showClickableAt(elapsedTime);
            if (adView.listener != null) {
                adView.listener.updateProgress(elapsedTime, elapsedTime + remainingTime);
            }
        }

        @Override
        public void onPosition(int remainingTime) {
            // The timer now follows the player; the next tick reports it.
        }

        @Override
        public void onSeekComplete2() {
            // Playback asked for before the player was ready starts once it stands at its position.
            if (PlaybackState.PLAYBACK == adView.state && !adView.videoPlayer.isPlaying()) {
                adView.videoPlayer.play();
            }
        }
    }

    /**
     * Handles a tap on the video exactly like a tap on the call-to-action overlay.
     */
    static class VideoClickListener implements OnClickListener {
        final NativeAdView adView;

        VideoClickListener(NativeAdView adView) {
            this.adView = adView;
        }

        @Override
        public void onClick(View view) {
            onClickableClicked(adView);
        }
    }

    /** Reports the playable's events; the playable being over completes the ad. */
    static class HtmlListener implements AdContainerView.Listener {
        final NativeAdView adView;

        HtmlListener(NativeAdView adView) {
            this.adView = adView;
        }

        @Override
        public void isNativeAd() {
            adView.reportEvent(AdEvent.PLAYABLE);
        }

        @Override
        public void isMostlyVisible() {
            adView.reportEvent(AdEvent.CLICKABLE_CARD);
        }

        /**
         * Progress arrives as remaining and elapsed time; the listener gets the elapsed time and
         * their sum as the total.
         */
        @Override
        public void resize(int remaining, int playbackTime) {
            if (adView.listener != null) {
                adView.listener.updateProgress(playbackTime, playbackTime + remaining);
            }
        }

        /**
         * Completes the ad, which shows the end card or dismisses the view.
         */
        @Override
        public void scheduleTimer() {
            adView.complete();
        }

        @Override
        public void cancelTimer() {
            adView.reportEvent(AdEvent.CLICKABLE_EVENT);
        }
    }

    /** The end card: replay plays the video again, close dismisses the ad. */
    static class EndCardListener implements AdLoader.Listener {
        final NativeAdView adView;

        EndCardListener(NativeAdView adView) {
            this.adView = adView;
        }

        /**
         * A failed load is reported as an error, which also stops the visibility timer.
         */
        @Override
        public void onLoadFinished(String url, boolean loaded) {
            if (loaded) {
                adView.reportEvent(AdEvent.END_CARD_LOAD);
            } else {
                adView.reportError(ErrorType.END_CARD_LOAD_ERROR, url);
            }
        }

        @Override
        public void onRedirect(String url) {
            adView.reportEvent(AdEvent.END_CARD);
        }

        /**
         * reset returns the state to PLAY, so the startPlayback that follows runs the video again
         * from the start.
         */
        @Override
        public void onReplay() {
            adView.reset();
            adView.startPlayback();
        }

        @Override
        public void onClose() {
            adView.dismiss();
        }
    }

    /** The privacy card; close returns to the ad. */
    static class FullScreenListener implements AdLoader.Listener {
        final NativeAdView adView;

        FullScreenListener(NativeAdView adView) {
            this.adView = adView;
        }

        @Override
        public void onLoadFinished(String url, boolean loaded) {
            if (loaded) {
                adView.reportEvent(AdEvent.PRIVACY_CARD_LOAD);
            } else {
                adView.reportError(ErrorType.PRIVACY_CARD_LOAD_ERROR, url);
            }
        }

        @Override
        public void onRedirect(String url) {
            adView.reportEvent(AdEvent.PRIVACY_CARD);
        }

        @Override
        public void onReplay() {
        }

        @Override
        public void onClose() {
            exitFullScreen(adView);
        }
    }

    /** The call to action's card; close returns to the video. */
    static class ClickableListener implements AdLoader.Listener {
        final NativeAdView adView;

        ClickableListener(NativeAdView adView) {
            this.adView = adView;
        }

        @Override
        public void onLoadFinished(String url, boolean loaded) {
            if (loaded) {
                adView.reportEvent(AdEvent.CLICKABLE_CARD_LOAD);
            } else {
                adView.reportError(ErrorType.CLICKABLE_CARD_LOAD_ERROR, url);
            }
        }

        @Override
        public void onRedirect(String url) {
            adView.reportEvent(AdEvent.CLICKABLE_CARD);
        }

        @Override
        public void onReplay() {
        }

        @Override
        public void onClose() {
            closeClickableCard(adView);
        }
    }

    static class PrivacyClickListener implements OnClickListener {
        final NativeAdView adView;

        PrivacyClickListener(NativeAdView adView) {
            this.adView = adView;
        }

        /**
         * The event is reported before the card opens, so repeated taps report again even though
         * enterFullScreen ignores them.
         */
        @Override
        public void onClick(View view) {
            adView.reportEvent(AdEvent.PRIVACY_EVENT);
            enterFullScreen(adView);
        }
    }

    static class SkipClickListener implements OnClickListener {
        final NativeAdView adView;

        SkipClickListener(NativeAdView adView) {
            this.adView = adView;
        }

        @Override
        public void onClick(View view) {
            skip(adView);
        }
    }

    static class OverlayClickListener implements OnClickListener {
        final NativeAdView adView;

        OverlayClickListener(NativeAdView adView) {
            this.adView = adView;
        }

        @Override
        public void onClick(View view) {
            onClickableClicked(adView);
        }
    }

    /** Turns the sound on or off. */
    static class SoundClickListener implements OnClickListener {
        final NativeAdView adView;

        SoundClickListener(NativeAdView adView) {
            this.adView = adView;
        }

        @Override
        public void onClick(View view) {
            // Flips soundOn through setSoundState, then passes the same new value to the player's
            // muted flag and to the listener.
            adView.setSoundState(!adView.soundOn);
            if (adView.videoPlayer != null) {
                adView.videoPlayer.setMuted(adView.soundOn);
            }
            if (adView.listener != null) {
                adView.listener.setAudible(adView.soundOn);
            }
        }
    }
}
