package com.talbeza.android.sh_onepiece.viewer.ibunko;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import com.talbeza.android.sh_onepiece.BrowserStarter;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarter;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsContainerView;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsView;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ViewUtil;
import com.talbeza.bookreader.BookPageView;

public class ReaderActivity extends CustomActivity {
    /**
     * Each constant is a distinct String instance, so actions must be compared with equals, never
     * with ==.
     */
    public static final String ACTION_CLOSE_ACTIVITY               = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_CLOSE_ACTIVITY");

    public static final String ACTION_DETECT_EMPTY_SPACE          = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_EMPTY_SPACE");

    public static final String ACTION_DETECT_BAD_CONTENT          = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_BAD_CONTENT");
    public static final String ACTION_DETECT_NO_SUCH_FILE         = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_NO_SUCH_FILE");
    public static final String ACTION_DETECT_UNCERTAIN_ERROR      = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_UNCERTAIN_ERROR");

    public int shortDelayDfpScrollMs      = 500;
    public int longDelayDfpScrollMs       = 2000;
    public int animationDurationDfpScroll = 500;

    public Context  context;

    public MGPurchaseContentsManager purchaseContentsManager;
    public MGDatabaseManager databaseManager;

    public MGOnlineContentsListItem contentsItem;
    public BookPageView       bookPageView; // 表示するデータの本体
    public DFPAdsView         dfpAdsView;
    public DFPAdsContainerView dfpAdsContainer;

    public boolean bookmarkDialogShown = false;

    public boolean isPpvContent;
    public boolean allowNativeScheme;

    public final Handler mainHandler;

    public void postDownloadingMessage(int what, ObserverNotificationInfo.DownloadingInfo downloadingInfo) {
        // A message with the same what and the same info object still in the queue is not posted
        // again, so repeated download notifications for one item collapse into a single pending
        // message.
        if (! mainHandler.hasMessages(what, downloadingInfo)) {
            Message msg = Message.obtain(mainHandler, what, downloadingInfo);
            mainHandler.sendMessage(msg);
        }
    }

    public class AdvertisementItem {
        public final String url;
        public AdvertisementView view = null;

        public AdvertisementItem(final String u) {
            url = u;
        }

        /**
         * The view is created and its URL is loaded only on the first call; later calls return the
         * same view.
         */
        public AdvertisementView getView() {
            if (null == view) {
                view = new AdvertisementView(getContext(ReaderActivity.this), null);
                view.setWebViewClient(getWebViewClient(ReaderActivity.this));
                view.setRawWebViewLayout();
                view.initWebView();
                view.setLayoutParams(new ViewGroup.LayoutParams(         // 画面いっぱいに表示する
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                view.loadAdUrl(url);
            }
            return view;
        }
    }

    public final void animateAndHideView(final View v) {
        if (null == v) {
            return;
        }

        // The view must be an ImageView; any other view type throws ClassCastException here.
        final ImageView imageView = (ImageView) v;

        final int shortDelayMs = this.shortDelayDfpScrollMs;
        final int longDelayMs = this.longDelayDfpScrollMs;
        final int animationDurationMs = this.animationDurationDfpScroll;

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null == imageView) {
                    return;
                }

                // Once the whole set ends, the view stays hidden and its image is released, so the
                // same ImageView should not be animated again.
                imageView.setAlpha(0.f);
                imageView.setVisibility(View.GONE);
                ViewUtil.releaseImageView(imageView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        Animation animationFadeIn = android.view.animation.AnimationUtils.loadAnimation(imageView.getContext(), R.anim.fade_in);
        animationFadeIn.setDuration(AnimationUtils.defaultDuration(shortDelayMs));
        Animation animationFadeOut = android.view.animation.AnimationUtils.loadAnimation(imageView.getContext(), R.anim.fade_out);
        // Both animations start together. The fade-in lasts the short delay, and the fade-out
        // waits for the long delay before it runs. All three field values pass through
        // AnimationUtils.defaultDuration first.
        animationFadeOut.setStartOffset(AnimationUtils.defaultDuration(longDelayMs));
        animationFadeOut.setDuration(AnimationUtils.defaultDuration(animationDurationMs));
        // With true, every animation in the set shares the set's interpolator.
        final AnimationSet set = new AnimationSet(true);
        set.addAnimation(animationFadeIn);
        set.addAnimation(animationFadeOut);
        AnimationUtils.setAnimationListener(set, listener);

        imageView.startAnimation(set);
    }

    public static boolean isDetectActionIntent(final Intent intent) {
        String action = intent.getAction();

        // A null or empty action is never a detect action.
        if (null == action || 0 == action.length()) {
            return false;
        }

        // 該当するアクション文字列が存在するか判定する。
        if (action.equals(ACTION_DETECT_EMPTY_SPACE)) {
            return true;
        }

        if (action.equals(ACTION_DETECT_BAD_CONTENT)) {
            return true;
        }

        if (action.equals(ACTION_DETECT_NO_SUCH_FILE)) {
            return true;
        }

        if (action.equals(ACTION_DETECT_UNCERTAIN_ERROR)) {
            return true;
        }

        return false;
    }

    /**
     * When a content id exists, the URI string is posted first. The URI is then always opened,
     * whether or not a content id exists.
     */
    public static void dispatchUri(final ReaderActivity readerActivity, final Uri uri) {
        String contentId = readerActivity.getContentId();
        if (null != contentId) {
            readerActivity.postOnUiThread(uri.toString());
        }
        readerActivity.postOpenUri(uri);
    }

    public final void openUri(final Uri u) {
        final String url = u.toString();
        // The tracking call is posted to the UI thread and does not delay link handling. Its
        // source is this Runnable, not the activity.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String genreId = MGDatabaseManager.getGenre(contentsItem);
                String actionType = MGDatabaseManager.GA_TRACKER_ACTION_TYPE_VIEWER_HYPERLINK;
                String actionLabel = url;
                Object source = this;
                MGDatabaseManager.sendGaTrackerData(context, genreId, actionType, actionLabel, source);
            }
        });

        // A "page:" link jumps inside the book; substring(5) skips the five-character prefix, so
        // "page:12" goes to page 12. A non-numeric suffix falls through and is handled by scheme
        // like any other link.
        if (url.startsWith("page:")) {
            try {
                int pageId = Integer.parseInt(url.substring(5));
                bookPageView.goPageAtNumber(pageId, null);

                return;
            }
            catch (NumberFormatException e) {
                // nop.
            }
        }

        final String scheme = u.getScheme();

        // A URI without a scheme, such as a relative link, is ignored.
        if (scheme == null) {
            return;
        }

        ExtensionSchemeUtils.ExtensionSchemeListener listener = new ExtensionSchemeUtils.ExtensionSchemeListener() {
            @Override
            public void onCheckConnect(boolean isCheckConnectSuccess) {
                // リンク先を表示する処理。
                if (!isCheckConnectSuccess) {
                    return;
                }

                Intent browser = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browser);
            }
        };

        // This runs for every link that has a scheme, including http and https, before the browser
        // handling below. The listener opens ACTION_VIEW only when the connection check succeeds.
        ExtensionSchemeUtils.handleExtensionScheme(this, url, contentsItem, isPpvContent, allowNativeScheme, listener);

        if (scheme.equalsIgnoreCase("http")||scheme.equalsIgnoreCase("https")) {

            boolean useAccessBrowser = false;

            // The query is read from the lowercased URL, so both the parameter name and "true"
            // match regardless of case. The browser still receives the original URL.
            String ss = Uri.parse(url.toLowerCase()).getQueryParameter("com-access-browser");
            if (ss != null) {
                useAccessBrowser = ss.equals("true");
            }

            if (useAccessBrowser) {
                MGDialogManager.TwinBtnAlertDlgListenerWithCancel twinButtonListener = new MGDialogManager.TwinBtnAlertDlgListenerWithCancel() {
                    @Override
                    public void onOk() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("useExtInterface", true);
                        bundle.putInt("screenOrientation", -1);

                        try {
                            BrowserStarter.open(context, u.toString(), BrowserStarter.BrowserType.DEFAULT, bundle);
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            closeViewer();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            closeViewer();
                        } catch (Resources.NotFoundException ex) {
                            ex.printStackTrace();
                            closeViewer();
                        } catch (InflateException ex) {
                            ex.printStackTrace();
                            closeViewer();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                };

                MGDialogManager.TwinBtnAlertDlgListenerWithCancel dismissListener = twinButtonListener;

                String confirmTitle = String.format(
                        context.getString(R.string.reader_move_other_confirm),
                        context.getString(R.string.reader_move_other_confirm_browser)
                );
                // A null result means no dialog was shown, so the cancel path runs at once.
                if (null == MGDialogManager.showTwinButtonDialogWithCancel(context,
                        confirmTitle,
                        context.getString(R.string.reader_ok) ,
                        context.getString(R.string.reader_cancel),
                        true ,
                        dismissListener
                )) {
                    dismissListener.onCancel();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("useExtInterface", true);
                bundle.putInt("screenOrientation", -1);

                try {
                    BrowserStarter.open(context, u.toString(), BrowserStarter.BrowserType.DEFAULT, bundle);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    closeViewer();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    closeViewer();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    closeViewer();
                } catch (InflateException e) {
                    e.printStackTrace();
                    closeViewer();
                }
            }
        }
    }

    public final void openBookMark(final BookMarkListItem item) {
        // The URL is parsed now, but dispatch runs later on mainHandler's thread.
        final Uri uri = Uri.parse(item.getUrl());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchUri(ReaderActivity.this, uri);
            }
        });
    }

    /**
     * The viewer is launched only when the content is found. The flag is set and this activity
     * finishes in either case.
     */
    public final void openContentAndFinish(String s, Bundle params) {
        MGOnlineContentsListItem contentsItem = MGContentsManager.getContentsInfo(s);
        if (null != contentsItem) {
            ViewerStarter.launchViewer(this, contentsItem, params, databaseManager, purchaseContentsManager);
        }
        bookmarkDialogShown = true;

        ViewerStarter.isFlagEnabled();

        finish();
    }

    public final void showFinishWarningDialog(MGDialogManager.TwinBtnAlertDlgListener listener) {
        MGDialogManager.showTwinButtonDialog(
                this,
                getString(R.string.finish_viewer_warning_dlg_msg),
                getString(R.string.finish_viewer_warning_dlg_finish),
                getString(R.string.dialog_cancel),
                listener);
    }

    public final boolean isV2ColorContents(MGOnlineContentsListItem contentsListItem) {
        // The null and empty checks guard the call; the value must equal the literal exactly,
        // including case.
        return null != contentsListItem && ! TextUtils.isEmpty(contentsListItem.getExtraText4())
                && contentsListItem.getExtraText4().equals("ONE_PIECE_V2_COLOR");
    }

    public final boolean isIndexZero(final int layoutIndex) {
        if (0 == layoutIndex) {
            return true;
        }
        else {
            return false;
        }
    }
}
