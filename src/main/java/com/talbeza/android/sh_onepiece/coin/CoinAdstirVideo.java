/*
 * Plays a rewarded video ad through either AdMob or Adstir and turns the ad events into three
 * callbacks: onStart when a load is requested, onReward when the reward was earned, and onStop
 * when the flow ends. Each constructor sets up only one backend, so loadRewardedVideo needs the
 * Context-only constructor, while loadAdstirVideo and confirmShowAd need the Adstir one. Both
 * listeners share rewarded and callback: the reward events set the flag, and the close event reads
 * it to choose between onReward plus onStop, or a toast plus onStop. A loaded ad is shown at once.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.jalreza.videoreward.AdstirVideoReward;
import com.jalreza.videoreward.AdstirVideoRewardListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class CoinAdstirVideo {
    private static final String LOG_TAG = CoinAdstirVideo.class.getName();

    public RewardedVideoAd rewardedVideoAd;
    public AdstirVideoReward adstirVideoReward;

    public Context context;
    /**
     * Set and cleared by the reward events of either backend and read when the ad closes.
     */
    public boolean rewarded = false;
    /**
     * Replaced by each load or confirm call, so only the most recent caller receives events.
     */
    public CallBackVideoRewardListener callback;

    public static boolean rewardGranted = false;

    // AdMob Listener
    public RewardedVideoAdListener rewardedAdListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            // The ad is shown as soon as it loads, so callers have no separate show step.
            getRewardedVideoAd().show();
        }

        @Override
        public void onRewardedVideoAdOpened() {
            // Clears any reward from an earlier ad, so a close without onRewarded counts as not
            // rewarded.
            rewarded = false;
        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Without a callback a close is ignored, and no toast is shown either.
            if (callback == null) {
                return;
            }
            // Closing without a reward shows the connection error toast and stops. The reward is
            // granted only when onRewarded came before the close.
            if (!rewarded) {
                Toast.makeText(context, context.getString(R.string.connect_error_msg), Toast.LENGTH_SHORT).show();
                callback.onStop();
                return;
            }
            callback.onReward();
            callback.onStop();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            rewarded = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // A load failure stops the caller and then shows the error dialog, which shows nothing
            // once destroy has cleared context.
            if (callback != null) {
                callback.onStop();
            }
            showErrorDialog();
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    // Adstir Video Reward Listener
    public AdstirVideoRewardListener adstirListener = new AdstirVideoRewardListener() {
        @Override
        public void onLoad(int i) {
            // If Adstir loaded but cannot show, the caller is stopped without any error dialog or
            // toast.
            if (adstirVideoReward != null && adstirVideoReward.canShow()) {
                adstirVideoReward.showRewardVideo();
            } else {
                if (callback != null) {
                    callback.onStop();
                }
            }
        }

        @Override
        public void onStart(int i) {

        }

        @Override
        public void onReward(int i) {
            rewarded = true;
        }

        @Override
        public void onRewardCanceled(int i) {
            // A cancelled reward undoes an earlier onReward for this video, so the close then
            // takes the toast path.
            rewarded = false;
        }

        @Override
        public void onFinished(int i) {

        }

        @Override
        public void onStartFailed(int i) {
            // Stops the caller, then shows the dialog.
            if (callback != null) {
                callback.onStop();
            }
            showErrorDialog();
        }

        @Override
        public void onFailed(int i) {
            if (callback != null) {
                callback.onStop();
            }
            showErrorDialog();
        }

        @Override
        public void onClose(int i) {
            // Same decision as the AdMob close handler: reward and then stop, but only if the flag
            // is set.
            if (callback == null) {
                return;
            }

            if (!rewarded) {
                Toast.makeText(context, context.getString(R.string.connect_error_msg), Toast.LENGTH_SHORT).show();
                callback.onStop();
                return;
            }

            callback.onReward();
            callback.onStop();
        }
    };


    public CoinAdstirVideo(final Context context) {
        this.context = context;
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(rewardedAdListener);
    }

    /**
     * context must be an Activity, because both the static init and the instance take it by cast.
     * The site id is passed to init as a one-element array.
     */
    public CoinAdstirVideo(final Context context, String appId, int siteId) {
        this.context = context;
        final int[] ids = { siteId };
        AdstirVideoReward.init((Activity)this.context, appId, ids);
        adstirVideoReward = new AdstirVideoReward((Activity)this.context, appId, siteId);
        adstirVideoReward.setAdstirVideoRewardListener(adstirListener);
    }

    /**
     * onStart fires right after the load request, before the ad has loaded or failed. The request
     * is a default PublisherAdRequest.
     */
    public void loadRewardedVideo(String adUnitId, CallBackVideoRewardListener listener) {
        this.callback = listener;
        rewardedVideoAd.loadAd(adUnitId, new PublisherAdRequest.Builder().build());
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Uses the Adstir instance, which exists only after the three-argument constructor.
     */
    public void loadAdstirVideo(CallBackVideoRewardListener listener) {
        this.callback = listener;
        adstirVideoReward.load();
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Asks the user first. adUnitId is only formatted into the message text, and an OK answer
     * loads the Adstir video through ConfirmDialogListener.
     */
    public void confirmShowAd(String adUnitId, CallBackVideoRewardListener listener) {
        this.callback = listener;
        String msg = String.format(context.getString(R.string.msg_dialog_confirm_adstir), adUnitId);
        MGDialogManager.showTwinButtonDialogWithTitle(context, context.getString(R.string.title_dialog_confirm_adstir),
                msg, context.getString(R.string.MGV_DLG_LABEL_OK), context.getString(R.string.MGV_DLG_LABEL_CANCEL), true,
                new ConfirmDialogListener(CoinAdstirVideo.this)).show();
    }

    /**
     * Releases whichever backend exists and clears context last, because the AdMob destroy call
     * still needs it. After this, showErrorDialog shows nothing.
     */
    public void destroy() {
        if (adstirVideoReward != null) {
            adstirVideoReward.destroy();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
            rewardedVideoAd = null;
        }
        context = null;
    }

    /**
     * Skipped when context is null, as after destroy; the OK button is handled by
     * ErrorDialogListener.
     */
    public void showErrorDialog() {
        if(context != null){
            String title = context.getString(R.string.title_dialog_title_error);
            String msg = context.getString(R.string.title_dialog_msg_error);
            String positiveButton = context.getString(R.string.MGV_DLG_LABEL_OK);
            MGDialogManager.showSingleButtonDialog(context, title, msg, positiveButton, new ErrorDialogListener(CoinAdstirVideo.this)).show();
        }
    }

    private RewardedVideoAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    /**
     * Events sent to the caller: onStart when a load begins, onReward only when a reward was
     * earned before the close, and onStop when the flow ends through close, failure or refusal.
     */
    public interface CallBackVideoRewardListener {
        public void onStart();

        public void onReward();

        public void onStop();
    }
}
