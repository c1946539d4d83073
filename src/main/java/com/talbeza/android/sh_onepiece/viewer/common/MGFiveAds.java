/*
 * Shows a download progress dialog that carries a video ad, and decides whether that ad may be
 * shown. showProgressDialog builds the dialog on the UI thread and initializes the ad SDK if
 * needed. After layout it adds an ad view that stays hidden until loaded, and updateButtonState
 * later swaps the cancel button for a Read button. Ad events reach the caller through
 * OnCallBackFiveAdsListener and button taps through DialogOnClickListener. The static flags are
 * set by updateShowFlag or updateShouldShow, read once by consumeShouldShow, and the pending date
 * is stored by saveShowDate.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.util.TimeUtils;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdErrorReporter;
import com.five_corp.ad.FiveAd;

import java.util.EnumSet;

public class MGFiveAds {
    /**
     * Static, so shared by every instance; starts true, is set by updateShowFlag or
     * updateShouldShow, and is put back to true each time consumeShouldShow reads it.
     */
    public static boolean shouldShowAd = true;
    /**
     * Set only when updateShowFlag allows an ad because no date or an older date is stored;
     * saveShowDate then writes today's date and clears it.
     */
    public static boolean dateUpdatePending = false;
    public Activity activity = null;
    public ProgressDialog progressDialog = null;
    public DialogOnClickListener dialogClickListener;
    public DialogOnShowListener dialogShowListener;
    /**
     * Created inside showProgressDialog after the dialog's layout pass and null until then;
     * updateButtonState reads null here as no ad view.
     */
    public FiveAdCustomLayout customLayout;
    /**
     * Both buttons, tvDownloaded and llDownloaded are looked up only in showProgressDialog's
     * runnable, so they are null before it has run.
     */
    public Button posbutton, negbutton;
    public TextView tvDownloaded;
    public LinearLayout llDownloaded;
    public OnCallBackFiveAdsListener callbackListener;

    /**
     * Only the load, view-through and error events are acted on; the other callbacks are empty.
     */
    public FiveAdListener adListener = new FiveAdListener() {
        @Override
        public void onFiveAdLoad(FiveAdInterface adInterface) {
            // The ad view is added as GONE, so it becomes visible only once the SDK reports the
            // LOADED state, and only then is onLoaded sent.
            if (customLayout != null && customLayout.getState() == FiveAdState.LOADED) {
                //広告が表示された時の処理。
                customLayout.setVisibility(View.VISIBLE);
                if (callbackListener != null) {
                    callbackListener.onLoaded();
                }
            }
        }

        @Override
        public void onFiveAdClick(FiveAdInterface adInterface) {
        }

        @Override
        public void onFiveAdClose(FiveAdInterface adInterface) {
        }

        @Override
        public void onFiveAdReplay(FiveAdInterface adInterface) {
        }

        @Override
        public void onFiveAdStart(FiveAdInterface adInterface) {
        }

        @Override
        public void onFiveAdPause(FiveAdInterface adInterface) {
        }

        @Override
        public void onFiveAdResume(FiveAdInterface adInterface) {
        }

        @Override
        public void onFiveAdImpressionImage(FiveAdInterface adInterface) {
        }

        @Override
        public void onFiveAdViewThrough(FiveAdInterface adInterface) {
            //広告再生が完了した時の処理。
            if (callbackListener != null && !isActivityGone()) {
                callbackListener.onAdFinished();
            }
        }

        @Override
        public void onFiveAdStall(FiveAdInterface adInterface) {
        }

        @Override
        public void onFiveAdRecover(FiveAdInterface adInterface) {
        }

        @Override
        public void onFiveAdError(FiveAdInterface adInterface, FiveAdListener.ErrorCode code) {
            //広告の読み込みに失敗した時の処理。
            switch (code) {
                case NETWORK_ERROR:
                    break;
                case NO_CACHED_AD:
                    break;
                case NO_FILL:
                    break;
                case BAD_APP_ID:
                    break;
                case STORAGE_ERROR:
                    break;
                case INTERNAL_ERROR:
                    break;
                case UNSUPPORTED_OS_VERSION:
                    break;
                case INVALID_STATE:
                    break;
                case BAD_SLOT_ID:
                    break;
                case SUPPRESSED:
                    break;
                case CONTENT_UNAVAILABLE:
                    break;
            }
            // Every error code, listed or not, ends here, so the caller gets onAdError for any
            // failure while the activity is still alive.
            if (callbackListener != null && !isActivityGone()) {
                callbackListener.onAdError();
            }
        }
    };

    public MGFiveAds(Activity context) {
        this.activity = context;

        boolean canNotShow = progressDialog != null? true:false;

        if (!canNotShow) {
            progressDialog = new ProgressDialog(activity);
            // Returning true for the back key consumes it, so back cannot close the dialog; other
            // keys keep their default handling.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    /**
     * Guards dialog work and listener callbacks against a null or finishing activity.
     */
    public final boolean isActivityGone() {
        return (activity == null || activity.isFinishing());
    }

    public boolean isProgressShowing() {
        return progressDialog == null ? false : progressDialog.isShowing();
    }

    @SuppressWarnings("deprecation")
    public void showProgressDialog() {
        if (progressDialog == null) return;
        if (isActivityGone()) return;
        // All view work runs on the UI thread, so this may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
                // setContentView comes after show(), once the ProgressDialog has built its own
                // content, so the custom layout replaces that content.
                MGDialogManager.fitWindow(activity, progressDialog.getWindow());

                progressDialog.setContentView(R.layout.custom_loading_download);
                if (Build.VERSION.SDK_INT < 21) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }

                boolean initialized;
                // A throw is handed to FiveAdErrorReporter.report and then rethrown, so it leaves this runnable.
                try {
                    initialized = FiveAd.isInitialized();
                } catch (Throwable t) {
                    FiveAdErrorReporter.report(t);
                    throw t;
                }
                // The SDK is initialized lazily, the first time a dialog is shown, with the same
                // activity as context.
                if (!initialized) {
                    initFiveAds(activity);
                }

                final LinearLayout linProgress = (LinearLayout) progressDialog.findViewById(R.id.lin_progress_bar);
                // Posted so the sizing runs after layout, when linProgress has its real width and
                // height.
                linProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        // Needed height is an ad area at a 300:250 ratio to the row's width, plus
                        // the row's own height; width 900 and height 100 give 900/300*250+100 =
                        // 850.
                        int boundHeight = (int) (linProgress.getWidth() / 300f * 250f + linProgress.getHeight());
                        float boundWidth = linProgress.getWidth();

                        // Shorter screen side, so the test holds in either orientation.
                        int minDisplaySize = getMinDisplaySize(activity);
                        //画面幅が広告に足りない場合、広告サイズに合わせてダイアログの横幅縮小
                        if (minDisplaySize < boundHeight) {
                            if (activity instanceof ReaderActivity) {
                                if (progressDialog != null && progressDialog.getWindow() != null) {
                                    // Solves the same ratio backwards for a width that fits, with
                                    // a 0.9 margin: shorter side 800 and row height 100 give
                                    // (800-100)/250*300*0.9 = 756. Only ReaderActivity dialogs are
                                    // narrowed.
                                    int width = (int) ((minDisplaySize - linProgress.getHeight()) / 250f * 300f * 0.9f);
                                    MGDialogManager.setDialogSize(progressDialog.getWindow(),(int)(width),WindowManager.LayoutParams.MATCH_PARENT);
                                }
                            }
                        }

                        // A new ad view is built each time the dialog is shown; it loads
                        // asynchronously and stays GONE until onFiveAdLoad reveals it.
                        customLayout = new FiveAdCustomLayout(activity, activity.getString(R.string.five_id_video), 0);
                        customLayout.setListener(adListener);
                        customLayout.loadAdAsync();
                        customLayout.setVisibility(View.GONE);
                        RelativeLayout relativeLayout = (RelativeLayout) progressDialog.findViewById(R.id.ads);
                        relativeLayout.addView(customLayout);
                    }
                });
                TextView textLoading = (TextView) progressDialog.findViewById(R.id.tv_loading);
                textLoading.setText(activity.getString(R.string.title_dowloading));
                ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.ProgressBar);
                progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.dialog_color), PorterDuff.Mode.SRC_ATOP);
                posbutton = (Button) progressDialog.findViewById(R.id.dialog_positive_button);

                llDownloaded = (LinearLayout) progressDialog.findViewById(R.id.ll_dowload);
                tvDownloaded = (TextView) progressDialog.findViewById(R.id.tv_dowloaded);

                // The Read button stays disabled until updateButtonState(true) is called.
                posbutton.setEnabled(false);
                progressDialog.setCanceledOnTouchOutside(false);

                posbutton.setText(activity.getString(R.string.STORE_BTN_READ));
                // Each button first tells dialogClickListener, then closes the dialog only if it
                // is still showing.
                posbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogClickListener != null) {
                            dialogClickListener.onPositiveClick();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                negbutton = (Button) progressDialog.findViewById(R.id.dialog_negative_button);
                negbutton.setText(activity.getString(R.string.MGV_DLG_LABEL_CANCEL));
                negbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogClickListener != null) {
                            dialogClickListener.onNegativeClick();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });

                // Starts in the downloading state: cancel button and progress row shown, Read
                // button and finished text hidden.
                updateButtonState(false);
            }

        });
    }

    // 表示制限のための、動画再生しなくても回数が減らない場合
    public static void updateShouldShow(MGDatabaseManager manager, MGOnlineContentsListItem currentContent, CoinInfo current, CoinInfo last) {
        // Cleared first, so any early return leaves the ad suppressed.
        shouldShowAd = false;
        // ①前回チェック時よりもE1または、R1が減っていたら表示しない
        if (current != null && last != null) {
            int diffE1 = current.getE1Count();
            int diffR1 = current.getR1Count();

            // 減ってたらスルー
            if ((diffE1 > 0 && diffE1 > last.getE1Count()) || (diffR1 > 0 && diffR1 > last.getR1Count())) {
                // If both counts are given and the current E1 or R1 count is positive and above
                // the last one, no ad is shown; last E1 2 and current E1 3 end here. Otherwise the
                // daily rule in updateShowFlag decides.
                return;
            }
        }
        // ②既に1回見てていつもの条件なら表示しない
        updateShowFlag(manager, currentContent);
    }

    // 表示制限のための、動画再生制限
    public static void updateShowFlag(MGDatabaseManager manager, MGOnlineContentsListItem currentContent) {
        // Defaults to no ad; each branch below that allows one returns at once.
        shouldShowAd = false;
        // ①我が友
        if (currentContent != null && currentContent.hasTag(SLIM_CONFIG.TagGroupType.ADVERTISEMENT, SLIM_CONFIG.TagGroupType.HAS_ONE_PIECE_LAUNCH.toString())) {
            // Content with the launch tag under the advertisement group always allows the ad and
            // leaves the date untouched.
            shouldShowAd = true;
            return;
        }

        // ②通常
        //0時に更新される
        String showDate = manager.getPreference("DATE_SHOW_FIVE");

        //未登録
        if (TextUtils.isEmpty(showDate)) {
            // No stored date yet, so the ad is allowed and today's date is marked for saving.
            shouldShowAd = true;
            dateUpdatePending = true;
            return;
        }

        //登録済みの日付より進んでいたら表示
        int currentTime = TimeUtils.toDateNumber(TimeUtils.getToday());
        int lastTime = TimeUtils.toDateNumber(showDate);
        // Dates are compared as numbers from TimeUtils.toDateNumber; a stored date equal to or
        // later than today leaves shouldShowAd false.
        if (currentTime > lastTime) {
            shouldShowAd = true;
            dateUpdatePending = true;
            return;
        }
    }

    /**
     * Read and reset: a false from the update methods suppresses only the next caller, after which
     * the flag is true again.
     */
    public static boolean consumeShouldShow() {
        boolean res = shouldShowAd;
        shouldShowAd = true;
        return res;
    }

    /**
     * Writes today's date under DATE_SHOW_FIVE only when updateShowFlag left an update pending,
     * and clears the flag first, so repeated calls write once.
     */
    public void saveShowDate(MGDatabaseManager manager) {
        if (manager != null) {
            if (dateUpdatePending) {
                dateUpdatePending = false;
                manager.putPreference("DATE_SHOW_FIVE", TimeUtils.getToday());
            }
        }
    }

    /**
     * showProgressDialog's runnable must have run first, since it assigns the buttons and download
     * views used here.
     */
    public void updateButtonState(final boolean enable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                posbutton.setEnabled(enable);
                if (enable) {
                    if (dialogShowListener != null) {
                        dialogShowListener.onShow();
                    }
                    posbutton.setVisibility(View.VISIBLE);
                    negbutton.setVisibility(View.GONE);
                    llDownloaded.setVisibility(View.GONE);
                    tvDownloaded.setVisibility(View.VISIBLE);

                    // With a click listener but no ad view ever created, the caller gets
                    // onNegativeClick and the dialog closes at once.
                    if (dialogClickListener != null && customLayout == null) {
                        dialogClickListener.onNegativeClick();
                        progressDialog.dismiss();
                    }
                } else {
                    posbutton.setVisibility(View.GONE);
                    negbutton.setVisibility(View.VISIBLE);
                    llDownloaded.setVisibility(View.VISIBLE);
                    tvDownloaded.setVisibility(View.GONE);
                }
            }
        });
    }

    public interface DialogOnClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }

    public void setDialogClickListener(DialogOnClickListener clickListener) {
        dialogClickListener = clickListener;
    }

    /**
     * Told when the dialog turns to its downloaded state (the Read button) and when it goes away.
     */
    public interface DialogOnShowListener {
        void onShow();
        void onDismiss();
    }

    /**
     * The dismiss hook reads dialogShowListener when it fires, so a later call that replaces the
     * listener takes effect; without a dialog only the field is stored.
     */
    public void setDialogOnShowListener(final DialogOnShowListener showListener) {
        dialogShowListener = showListener;
        if (progressDialog == null) {
            return;
        }
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogShowListener != null) {
                    dialogShowListener.onDismiss();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        if (progressDialog == null) return;
        if (isActivityGone()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Pixel length of the default display's shorter side, e.g. 1080 for a 1080x1920 screen.
     */
    public final int getMinDisplaySize(Context context) {
        Display windowManager = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getMetrics(displayMetrics);
        int width = windowManager.getWidth() < windowManager.getHeight() ? windowManager.getWidth() : windowManager.getHeight();

        return width;
    }

    public void setCallbackListener(OnCallBackFiveAdsListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * Sets the app id for custom-layout ads only, outside test mode, then turns on ad sound
     * through the SDK singleton once initialization returns.
     */
    public static void initFiveAds(Context context) {
        FiveAdConfig config = new FiveAdConfig(context.getString(R.string.five_appId));
        config.formats = EnumSet.of(FiveAdFormat.CUSTOM_LAYOUT);
        config.isTest = false;
        // A throw is handed to FiveAdErrorReporter.report and rethrown to the caller.
        try {
            FiveAd.initialize(context, config);
        } catch (Throwable t) {
            FiveAdErrorReporter.report(t);
            throw t;
        }
        FiveAd.getSingleton().enableSound(true);
    }

    /**
     * onLoaded follows a LOADED ad; onAdFinished and onAdError are sent only while the activity is
     * alive.
     */
    public interface OnCallBackFiveAdsListener {
        void onLoaded();
        void onAdFinished();
        void onAdError();
    }
}
