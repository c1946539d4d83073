/*
 * Shows the store detail screen for one contents item: title, description, cover, download
 * progress, price and look-inside buttons, an optional banner web view, a preview image gallery,
 * and buttons that open series, author or sub-contents list screens. setContentsId is the entry
 * point. It builds a ContentsDetail over the inflated views, then binds a cached item through
 * bindItem, or requests the contents list and binds when the reply arrives. Later changes come in
 * through the NotifyUpdateListListener callbacks, the cover and purchase observers, and the
 * preview listener, which mostly hand view work to detailHandler. A shared lock guards
 * isDestroyed, which most callbacks check first; releaseResources sets it, and detaching clears
 * listeners, observers and the URI action registration.
 */
package com.talbeza.android.sh_onepiece.store;

import com.talbeza.android.util.DebugLogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.UriAction;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.ContentsListStatus;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.series.SeriesInfoTemporaryCache;
import com.talbeza.android.sh_onepiece.store.screen.ContentListLoadingParams;
import com.talbeza.android.sh_onepiece.store.screen.SeriesAuthorListView;
import com.talbeza.android.sh_onepiece.store.screen.StoreSearchSeriesListView;
import com.talbeza.android.sh_onepiece.store.screen.StoreProductListView;
import com.talbeza.android.sh_onepiece.store.screen.SubContentsListView;
import com.talbeza.android.sh_onepiece.store.view.PreviewRenderer;
import com.talbeza.android.sh_onepiece.store.view.StoreSimpleWebView;
import com.talbeza.android.sh_onepiece.store.view.SubContentsCoverGalleryView;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.CoverRenderer;
import com.talbeza.android.sh_onepiece.util.CoverUtils;
import com.talbeza.android.sh_onepiece.util.StringUtils;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderUtils;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.sh_onepiece.widget.PreviewView;
import com.talbeza.android.util.ImageViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Extends the download-capable store screen and also takes list-update callbacks; setManager
 * registers this instance with storeCommon so the callbacks below start arriving.
 */
public class ContentsDetailView extends StoreScreenBaseUseDownloadView implements StoreCommon.NotifyUpdateListListener {

    /**
     * 詳細画面を生成するビルダー
     */
    public static final StoreViewBuilder.ViewBuilder VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            // The root of R.layout.detail_view must be a ContentsDetailView or the cast fails.
            // setManager has to run before setContentsId, because setContentsId may call
            // purchaseContentsManager.requestContentsList when the item is not cached yet.
            ContentsDetailView view = (ContentsDetailView) ((LayoutInflater) info.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.detail_view, null);
            view.setManager(info.getDownloadManager(), info.getFileManager(), info.getDatabaseManager(),
                    info.getPurchaseContentsManager(), info.getDownloadServiceManager(), info.getTaskManager(),
                    info.getNetworkConnection(), info.getAccountManager(), info.getSyncManager(),
                    info.getCoinManager());
            view.setContentsId(info.getContentsId());
            return view;
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.CONTENTS_DETAIL_VIEW;
        }
    };

    /**
     * Both constructors add the inner layout at once, so the views ContentsDetail later looks up
     * by id exist before setContentsId runs.
     */
    public ContentsDetailView(Context context) {
        super(context);
        inflateLayout();
    }

    public ContentsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    /**
     * Created once per view; registerUriAction gives it its managers and action interface the
     * first time the screen registers.
     */
    public final ExtendUriAction extendUriAction = new ExtendUriAction(context);

    /**
     * Bound to the looper of the thread that builds the view; refreshes and preview insertions are
     * funnelled through it.
     */
    public final DetailHandler detailHandler = new DetailHandler();
    /**
     * Built anew in bindItem for items that are neither bulk_buying nor auto-renewable, and stays
     * null for those two kinds.
     */
    public PreviewRenderer previewRenderer = null;

    /** UriActionへの登録状況を管理する */
    public boolean isUriActionRegistered = false;

    /**
     * Detail画面に表示するプレビュー画像を読み込むためリスナー
     */
    public final PreviewRenderer.PreviewLoadedListener previewLoadedListener = new PreviewRenderer.PreviewLoadedListener() {
        @Override
        public void onPreviewLoaded(String url, ImageView pView) {
            // The contains check drops images for another item: loadPreview names images as
            // contentsId plus "_preview", so for contentsId "A1" a url such as "A1_preview.jpg"
            // passes while "B2_preview.jpg" does not. Accepted images are queued to the handler
            // rather than added to the gallery here.
            synchronized (lock) {
                if (isDestroyed || !url.contains(contentsId)) {
                    return;
                }
                detailHandler.queuePreviewImage(url, pView);
            }
        }
    };

    /**
     * Message code 1 refreshes the button and progress state (scheduleRefresh); code 2 carries a
     * PreviewImg to add to the gallery (queuePreviewImage).
     */
    class DetailHandler extends Handler {
        /**
         * 取得したプレビュー画像をリスト表示するためのデータホルダ
         */
        private class PreviewImg {
            public final String url;
            public final ImageView view;

            public PreviewImg(String url, ImageView view) {
                this.url = url;
                this.view = view;
            }
        }

        // Messageのobjとして PreviewImg を保持する
        public final void queuePreviewImage(String url, ImageView view) {
            // A zero delay still queues the message behind anything already pending, so images are
            // added in arrival order on the handler's thread.
            sendMessageDelayed(Message.obtain(this, 2, new PreviewImg(url, view)), 0L);
        }

        @Override
        public void handleMessage(Message msg) {
            // released is inherited state; once it is set, queued refreshes and images are dropped
            // instead of touching views.
            if (released) {
                return;
            }
            switch (msg.what) {
                case 1:
                    detail.refreshStatus();
                    break;
                case 2:
                    final PreviewImg prevImg = (PreviewImg) msg.obj;
                    // isInItemSubList accepts only the image whose url matches the next unfilled
                    // slot, so a duplicate or out-of-order delivery is discarded rather than added
                    // twice.
                    if (detail.isInItemSubList(prevImg.url)) {
                        detail.addPreviewImage(prevImg.url, prevImg.view);
                    }
                    break;
                default:
                    break;
            }
        }

        // 遅延メッセージを送信
        public void sendDelayedMessage(int what, long delay) {
            sendMessageDelayed(obtainMessage(what), delay);
        }

        // 指定したメッセージが保留中なら破棄
        public final void removePendingMessage(int what) {
            if (hasMessages(what)) {
                removeMessages(what);
            }
        }

        // 保留中のメッセージを全て破棄
        public void cancelAllMessages() {
            // releaseResources calls this so no refresh or image insertion runs after the screen
            // is destroyed.
            removePendingMessage(0);
            removePendingMessage(1);
            removePendingMessage(2);
        }
    }

    @Override
    public void onContentsRemoved(String pContentsID) {
        // Removal of any contents reloads the whole screen through the inherited reloadScreen; the
        // id argument is not compared.
        reloadScreen();
    }

    @Override
    public void onLightContentsUpdated(MGLightContentsListItem pContentsItem) {}

    @Override
    public void onContentsStatusChanged(String pContentsID) {
        // The refresh is deferred through the handler instead of being run inline, so it happens
        // on the handler's thread.
        scheduleRefresh();
    }

    @Override
    public void onUpdateFinished(int pAuthorListAuthor) {
        // Paired with onUpdateStarted: the list update's start shows the loading overlay and its
        // end hides it.
        detail.setSubContentsState(View.GONE);
    }

    @Override
    public void onContentsListUpdated() {
        synchronized (lock) {
            if (isDestroyed) {
                return;
            }
        }

        // The item is rebound only when it exists, needs no reload and the screen is visible; a
        // hidden screen is not rebound here.
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if(item == null || item.needsReload()) {
            return;
        }
        if(getVisibility() != View.VISIBLE) {
            return;
        }
        // bindItem uses the current detailLayout and detail fields, so it binds into whatever
        // ContentsDetail setContentsId last created.
        bindItem(item, detailLayout, detail);
    }

    @Override
    public void onStatusChanged() {
        scheduleRefresh();
    }

    @Override
    public void onContentsListReset() {
        // A list reset goes through the inherited resetScreen.
        resetScreen();
    }

    @Override
    public void onUpdateStarted() {
        detail.setSubContentsState(View.VISIBLE);
    }

    /**
     * Holds the looked-up views, the listener slots and per-screen flags for one contents id;
     * setContentsId creates a fresh one each time the id changes. Click handlers set in
     * bindButtons read the listener fields at click time, so bindItem may fill those fields after
     * bindButtons without rebinding.
     */
    class ContentsDetail {
        public StoreCommon.OnPriceButtonClickedListener priceButtonListener = null;
        public OnAuthorsListButtonClickListener authorsListener = null;
        public OnSeriesListButtonClickListener seriesListener = null;
        public OnSubContentsListButtonClickListener subContentsListener = null;
        public StoreCommon.OnLookInsideButtonClickedListener lookInsideListener = null;
        public OnBackButtonClickedListener backButtonListener = null;
        public final PreviewImageAdapter previewAdapter;
        public PreviewImageRenderer previewImageRenderer = null;
        /**
         * Set when loadPreview starts a request and cleared by hidePreviewAdapter, so each bind
         * cycle requests previews at most once.
         */
        public boolean isPreviewRequested = false;
        public boolean isCoverShown = false;
        /**
         * These two flags are cleared by resetDetailButtons; afterwards the visibility setters
         * refuse to make the author or series button VISIBLE.
         */
        public boolean isSeriesButtonEnabled = true;
        public boolean isAuthorButtonEnabled = true;
        public final CustomProgressBarLayout progressLayout;
        public final LinearLayout bannerView;
        public final View returnToTopButton;

        public final Button allSeriesButton;
        public final Button allAuthorButton;
        public final Button selectedBulkBuyingButton;
        public final Button subContentsListButton;
        public final ImageButton backButton;
        public final TextView titleView;
        public final TextView titleTextView;
        public final TextView descriptionView;
        public final ImageView descriptionMoreIcon;
        public final ImageView coverImage;
        public final ProgressBar progressBar;
        public final ImageView categoryIcon;
        public final Button freePreviewButton;
        public final Button priceButton;
        public final Button aboutSubsButton;
        public final ProgressBar subsPriceProgressBar;
        private static final String TAG = "PUBLIS";
        public boolean isExpanded;
        public TextView notesTextView;
        /**
         * Lets the Runnable posted from addPreviewImage pass this ContentsDetail to
         * showDetailHeight.
         */
        public final ContentsDetail self = this;

        public final Observer coverObserver = new Observer() {
            @Override
            public void update(Observable pObservable, Object pData) {
                // pData is expected to be the contents id whose cover finished; notifications for
                // other ids are ignored.
                final String contentsId = (String) pData;

                synchronized (lock) {
                    if (isDestroyed) {
                        return;
                    }
                }
                if (contentsId == null || !contentsId.equals(ContentsDetailView.this.contentsId)) {
                    return;
                }
                final MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
                if (item == null) {
                    return;
                }

                // The observer detaches itself from the item's CoverRenderer on the first matching
                // notification; bindCover attaches it again on the next bind.
                ContentsDetail.this.removeCoverObserver(item);

                // The bitmap is applied through the handler so the ImageView is updated on its
                // thread.
                detailHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCoverBitmap(item.getCoverBitmap());
                    }
                });
            }
        };

        /**
         * Registered through updatePriceButton only for auto-renewable items. It waits for a
         * subscription-info update that lists the displayed contents id, then stops observing and
         * redraws the price button once.
         */
        public final Observer statusObserver = new Observer() {
            @Override
            public void update(Observable pObservable, Object pData) {
                if (pData == null || !(pData instanceof ObserverNotificationInfo)) {
                    // 通知データが null もしくは ObserverNotificationInfo 型 でなければ無視する。
                    return;
                }
                ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo) pData;
                if (observerNotificationInfo.type != ObserverNotificationInfo.ObserverType.UPDATE_SUBSCRIPTION_INFO_OBSERVER) {
                    // サブスク情報更新ではなければ無視する。
                    return;
                }
                ObserverNotificationInfo.UpdateSubscriptionInfo updateSubscriptionInfo = observerNotificationInfo.updateSubscriptionInfo;
                if (updateSubscriptionInfo == null || updateSubscriptionInfo.contentsIds == null) {
                    // サブスク情報更新対象(contentsId)のリスト取得に失敗した場合は、無視する。
                    return;
                }
                List<String> contentsIdList = updateSubscriptionInfo.contentsIds;
                // contentsId here is the enclosing view's field, the id currently displayed.
                if (!contentsIdList.contains(contentsId)) {
                    // サブスク情報更新対象(contentsId)に表示中のコンテンツ情報が含まれていない場合は、無視する。
                    return;
                }

                // 表示中のコンテンツ情報が更新されたので各ボタンの内容を変更する。
                purchaseContentsManager.deleteObserver(this);

                // The observer has already removed itself, so a missing item leaves the button as
                // it was until the next refreshStatus or bindItem.
                MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
                if (item == null) {
                    return;
                }

                MGOnlineContentsListItem.AutoRenewable autoRenewable = StoreUtils.getAutoRenewable(item);

                // 各ボタンの内容を変更する
                StoreScreenBaseView view = outer();
                // A null observer is passed so this redraw does not register again.
                StoreUtils.updatePriceButton(view.context, priceButton, subsPriceProgressBar, item, StoreUtils.ScreenType.SCREEN_TYPE_DETAIL, autoRenewable, view.purchaseContentsManager, null);
            }
        };

        /**
         * 説明文の行数に応じて「もっと見る」アイコンの表示を切り替えるリスナー
         */
        public final ViewTreeObserver.OnGlobalLayoutListener descriptionLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Registered in bindItem and run after each layout pass. While isExpanded is true
                // the more icon is shown only when descriptionView reports more than five lines;
                // otherwise it stays hidden.
                if (isExpanded) {
                    descriptionMoreIcon.setVisibility(descriptionView.getLineCount() > 5 ? View.VISIBLE : View.GONE);
                } else {
                    descriptionMoreIcon.setVisibility(View.GONE);
                }
            }
        };

        ContentsDetail() {
            // Must run after inflateLayout, since every view comes from findViewById. It also
            // assigns the outer fields separatorView, previewView and subContentsGalleryView, so
            // each new ContentsDetail refreshes those references.
            titleView = findViewById(R.id.contents_detail_title);
            coverImage = findViewById(R.id.detail_cover_image);
            progressBar = findViewById(R.id.detail_progree_bar);
            categoryIcon = findViewById(R.id.detail_category_icon);
            titleTextView = findViewById(R.id.detail_title);
            //body
            final TextView authorView = (TextView) findViewById(R.id.detail_author);
            descriptionView = findViewById(R.id.detail_description);
            descriptionMoreIcon = findViewById(R.id.detail_description_more);
            separatorView = findViewById(R.id.detail_separator);
            //footer
            previewView = findViewById(R.id.detail_preview);
            subContentsGalleryView = findViewById(R.id.subcontents_gallery);
            //buttons
            freePreviewButton = findViewById(R.id.detail_free_preview_btn);
            priceButton = findViewById(R.id.detail_price);
            aboutSubsButton = findViewById(R.id.detail_about_subs_btn);
            subsPriceProgressBar = findViewById(R.id.detail_subs_price_progressBar);
            allSeriesButton = findViewById(R.id.detail_all_series_btn);
            allAuthorButton = findViewById(R.id.detail_all_author_btn);
            selectedBulkBuyingButton = findViewById(R.id.detail_selected_bulk_buying_btn);
            subContentsListButton = findViewById(R.id.detail_sub_contents_list_btn);
            previewAdapter = new PreviewImageAdapter(context);
            progressLayout = findViewById(R.id.contents_detail_progress_bar);
            bannerView = findViewById(R.id.detail_banner_view);
            returnToTopButton = findViewById(R.id.detail_return_to_top_button);
            // The return-to-top button, author button, category icon, banner and separator all
            // start hidden; bindButtons decides later whether the author button and banner appear.
            returnToTopButton.setVisibility(GONE);
            returnToTopButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap passes this fixed scheme string to ExtensionSchemeUtils, which handles
                    // it.
                    ExtensionSchemeUtils.handleExtensionScheme(context, "com-access-store://");
                }
            });

            notesTextView = findViewById(R.id.notes_text);

            backButton = (ImageButton) findViewById(R.id.detail_back_button);

            allAuthorButton.setVisibility(GONE);
            categoryIcon.setVisibility(GONE);

            bannerView.setVisibility(GONE);

            separatorView.setVisibility(GONE);
        }

        /**
         * @brief プレビュー画像を非表示にします。
         */
        public void hidePreviewAdapter() {
            // Does nothing unless a preview was requested; clearing isPreviewRequested lets the
            // next bindDetail call loadPreview again after the images were released.
            if (isPreviewRequested && previewAdapter != null) {
                ImageViewUtil.releaseImages(outer().previewView);
                previewAdapter.clearItems();
                isPreviewRequested = false;
            }
        }

        /**
         * @brief 引数で指定されたアイテムの CoverRenderer から、表紙のサイズ変更をするObserverを削除する。
         * @param item 対象のアイテム。
         */
        public final void removeCoverObserver(MGOnlineContentsListItem item) {
            if (item == null) {
                return;
            }
            // The cover observer is only attached to the item's CoverRenderer, so a missing
            // renderer is logged and nothing is removed.
            CoverRenderer observable = (CoverRenderer) item.getCoverRenderer();
            if (observable == null) {
                DebugLogger.appendAndLog(DebugLogger.newBuilder("ContentsDetailView:ContentsDetail#deleteCoverRendererObserver CoverRenderer is null! content id = "),
                        item.contentsId, TAG);
                return;
            }
            observable.deleteObserver(coverObserver);
        }

        public final void loadPreview(MGOnlineContentsListItem item) {
            String previewUrl = item.getPreviewUrl();
            // The request also needs a previewImageRenderer, which only exists once bindItem has
            // run for a non-bulk, non-auto-renewable item.
            if (isPreviewRequested || previewImageRenderer == null || previewUrl == null || item.isPreviewLoading()) {
                // すでにプレビュー要求済み、もしくはプレビュー読込中の時は何もしない
                return;
            }
            // Marked before any load starts, so repeated calls from bindDetail do not start
            // duplicate loads.
            isPreviewRequested = true;

            // Builds the cache key from the id and the url suffix. For contentsId "A1", a url
            // ending in "png" gives "A1_preview.png" and "jpg" gives "A1_preview.jpg"; any other
            // image suffix leaves the key as "A1_preview".
            StringBuilder sb = new StringBuilder(item.contentsId);
            sb.append("_preview");

            if (previewUrl.endsWith("json")) {
                // jsonの場合
                sb.append(".json");
                // For a json url the renderer loads from the item itself; the images it produces
                // arrive later through previewLoadedListener.
                previewImageRenderer.startPreviewLoad(item);
            } else {
                // 画像の場合

                if (previewUrl.endsWith("jpg")) {
                    sb.append(".jpg");
                } else if (previewUrl.endsWith("png")) {
                    sb.append(".png");
                }
                ImageView iv = new ImageView(context);
                // A cache hit fills the new ImageView, which goes straight into the gallery; on a
                // miss the renderer loads the image and delivers it through previewLoadedListener
                // and detailHandler.
                if (previewImageRenderer.tryShowPreview(sb.toString(), iv)) {
                    // キャッシュが見つかったImageViewを使う
                    addPreviewImage(sb.toString(), iv);
                    ContentsDetailView.this.previewView.setVisibility(VISIBLE);
                } else {
                    previewImageRenderer.startPreviewLoad(item);
                }
            }
        }

        /**
         * 詳細画面の各ボタンにリスナを登録します。
         * @param layout 各ボタンが含まれているレイアウト。
         */
        public final void bindButtons(LinearLayout layout) {
            // Runs twice in a normal load: from bindLayoutDetail, where it returns early if the
            // item is not cached yet, and again from bindItem. Each run replaces the click
            // listeners, which capture the item read here.
            synchronized (lock) {
                if (isDestroyed) {
                    return;
                }
            }
            final MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
            if (item == null) {
                return;
            }

            freePreviewButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentsDetailView.this.onLookInsideClicked(item);
                    if (lookInsideListener != null) {
                        lookInsideListener.onLookInsideButtonClicked(item, StoreUtils.ScreenType.SCREEN_TYPE_DETAIL);
                    }
                }
            });
            priceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentsDetailView.this.onPriceClicked(item);
                    if (priceButtonListener != null) {
                        priceButtonListener.onPriceButtonClicked(item, StoreUtils.ScreenType.SCREEN_TYPE_DETAIL);
                    }
                }
            });
            // A tap toggles isExpanded; setExpanded applies the matching line limit and icon.
            if (descriptionMoreIcon != null) {
                descriptionMoreIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setExpanded(!isExpanded);
                    }
                });
            }

            // A content hidden in the store shows no related lists, so the series button is hidden. Otherwise the button is dimmed and
            // disabled when there is no series name. An alpha of 100 out of 255 is about 39%
            // opacity, against 255 for fully opaque.
            if (item.isHiddenContent()) {
                setSubContentsVisibility(GONE);
            } else if (item.getSeriesName() == null) {
                allSeriesButton.setEnabled(false);
                allSeriesButton.getBackground().setAlpha(100);
            } else {
                allSeriesButton.setEnabled(true);
                allSeriesButton.getBackground().setAlpha(255);
            }
            allSeriesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSeriesAnalytics(item);
                    if (seriesListener != null) {
                        seriesListener.onSeriesClicked(item);
                    }
                }
            });

            // Same three-way rule as the series button: hidden content hides the author button, a
            // missing author dims and disables it, otherwise it is enabled at full opacity.
            if (item.isHiddenContent()) {
                setAuthorVisibility(GONE);
            } else if (item.getAuthor() == null) {
                allAuthorButton.setEnabled(false);
                allAuthorButton.getBackground().setAlpha(100);
            } else {
                allAuthorButton.setEnabled(true);
                allAuthorButton.getBackground().setAlpha(255);
            }
            allAuthorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAuthorAnalytics(item);
                    if (authorsListener != null) {
                        authorsListener.onAuthorsClicked(item);
                    }
                }
            });

            // Selected bulk buying is always hidden on this screen.
            selectedBulkBuyingButton.setVisibility(GONE);

            // For hidden content the sub-contents button stays visible but dimmed and disabled,
            // unlike the series and author buttons.
            if (item.isHiddenContent()) {
                subContentsListButton.setEnabled(false);
                subContentsListButton.getBackground().setAlpha(100);
            } else {
                subContentsListButton.setEnabled(true);
                subContentsListButton.getBackground().setAlpha(255);
            }

            // The about-subscription button appears only for auto-renewable items. COMPLEX_UNIT_PX
            // is used because getDimensionPixelSize already returns pixels, so the size is not
            // scaled a second time.
            if (item.isAutoRenewable()) {
                aboutSubsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.detail_about_subscription_text_size));
                aboutSubsButton.setText(context.getString(R.string.about_subscription_title));
                aboutSubsButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                aboutSubsButton.setVisibility(View.VISIBLE);
            } else {
                aboutSubsButton.setVisibility(View.GONE);
            }

            subContentsListButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentsDetailView.this.onSubContentsAnalytics(item);
                    if (subContentsListener != null) {
                        subContentsListener.onSubContentsClicked(item);
                    }
                }
            });

            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backButtonListener != null) {
                        backButtonListener.onBackClicked();
                    }
                }
            });

            // バナー表示を行う
            MGOnlineContentsListItem.TagGroupInfo bannerURLTGInfo = item.findTagGroupInfo(SLIM_CONFIG.TagGroupType.BANNER_URL_IN_DETAILVIEW, "TagNameAtFirst");
            // The banner shows only when the item has a BANNER_URL_IN_DETAILVIEW tag whose name is
            // a web or local url. Before loading, the first "%app_id%" is replaced by
            // SLIM_CONFIG.appId and the first "%content_id%" by the item's id; later repeats of a
            // placeholder stay as they are.
            boolean isNeedDisplayBanner = false;
            // URLのタグがあるかチェック
            String bannerUrl = null;
            if (bannerURLTGInfo != null) {
                bannerUrl = bannerURLTGInfo.tagName;
                // URLの形式になっているかチェック
                if (bannerUrl != null) {
                    if (StringUtils.isWebUrl(bannerUrl) || StringUtils.isLocalUrl(bannerUrl)) {
                        // %app_id% 、 %content_id% を自前の ID に書き換える
                        if (bannerUrl.contains("%app_id%")) {
                            bannerUrl = bannerUrl.replaceFirst("%app_id%", SLIM_CONFIG.appId);
                        }
                        if (bannerUrl.contains("%content_id%")) {
                            bannerUrl = bannerUrl.replaceFirst("%content_id%", item.getContentsId());
                        }
                        isNeedDisplayBanner = true;
                    }
                }
            }
            // バナーの表示・非表示
            if (isNeedDisplayBanner) {
                // The web view is configured at once, but its height and page load wait for post
                // so that getWidth returns the laid-out width.
                final StoreSimpleWebView v = findViewById(R.id.detail_webview_banner);

                // バナー表示失敗の場合は、代替画像を表示
                v.setLocalErrorPageUrl("file:///android_asset/store/detail_banner_android/index.html");
                v.setUseCustomErrorPage(true);

                // 設定
                final WebSettings settings = v.getWebSettings();
                settings.setSupportZoom(false);
                bannerView.setVisibility(View.VISIBLE);
                final String pageUrl = bannerUrl;
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        int viewWidth = v.getWidth();

                        // デバイスの種類（スマホ・タブレット）によって処理を分ける
                        if (settings.getUserAgentString().contains("Mobile")) {
                            // スマホ処理
                            v.setDefaultHeight((int) (viewWidth * 0.229));
                        } else {
                            // タブレット処理
                            v.setDefaultHeight((int) (viewWidth * 0.148));
                        }

                        v.setLayoutForDefaultHeight();
                        v.loadPage(pageUrl);
                    }
                });

                v.setVisibility(View.VISIBLE);
                bannerView.invalidate();
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }

        /**
         * 各ボタンの表示状態を更新します。
         */
        public final void refreshStatus() {
            // Reads the item again on each call, so it always reflects the latest cached state;
            // scheduleRefresh and window or view visibility changes call it.
            synchronized (lock) {
                if (isDestroyed) {
                    return;
                }
            }
            final MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
            if (item == null) {
                return;
            }

            // The progress bar shows for any of six statuses, downloading, queued or
            // notify-waiting, for either the full contents or the look-inside; any other status
            // hides it.
            if (item.checkLocked(new MGOnlineContentsListItem.ContentsStatusCheckable() {
                @Override
                public boolean check(MGOnlineContentsListItem item) {
                    ContentsListStatus.ContentsStatus status = item.getStatus();
                    boolean isDownloading = (status == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING) ||
                                            (status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADING) ||
                                            (status == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOAD_QUEUING) ||
                                            (status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING) ||
                                            (status == ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING) ||
                                            (status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING);
                    return isDownloading;
                }
            })) {
                // ダウンロード中であればプログレスバーを有効化
                progressBar.setProgress(item.getProgressLocked());
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // ダウンロード中でなければプログレスバーを無効化
                progressBar.setVisibility(View.GONE);
            }

            // Only auto-renewable items pass statusObserver, so only they redraw the price button
            // when subscription info changes.
            if (item.isAutoRenewable()) {
                MGOnlineContentsListItem.AutoRenewable autoRenewable = StoreUtils.getAutoRenewable(item);
                StoreScreenBaseView view = outer();
                StoreUtils.updatePriceButton(view.context, priceButton, subsPriceProgressBar, item, StoreUtils.ScreenType.SCREEN_TYPE_DETAIL, autoRenewable, view.purchaseContentsManager, statusObserver);
            } else {
                StoreScreenBaseView view = outer();
                StoreUtils.updatePriceButton(view.context, priceButton, subsPriceProgressBar, item, StoreUtils.ScreenType.SCREEN_TYPE_DETAIL, MGOnlineContentsListItem.AutoRenewable.NONE, view.purchaseContentsManager, null);
            }
            {
                StoreScreenBaseView view = outer();
                StoreUtils.updateFreePreviewButton(view.context, freePreviewButton, item, StoreUtils.ScreenType.SCREEN_TYPE_DETAIL);
            }
        }

        /**
         * カバー画像を表示します。
         */
        public void bindCover(MGOnlineContentsListItem item) {
            // The observer is attached before any bitmap is set, so a cover finishing later
            // replaces the placeholder. For a dynamic cover (a custom image), the loading placeholder is shown and
            // isCoverShown blocks a second registration. For a static cover, isCoverShown stays
            // false, so each bindDetail calls this again.
            if (!isCoverShown && item.getCoverRenderer() != null) {
                ((CoverRenderer) item.getCoverRenderer()).addObserver(coverObserver);
                if (item.getImageInfo() == null) {
                    setCoverBitmap(item.getCoverBitmap());
                } else {
                    // 一時的な画像を表示しておく。
                    setCoverBitmap(CoverUtils.getSelfLoadingCover(outer().context));
                    isCoverShown = true;
                }
            }
        }

        /**
         * The bitmap must be non-null, since its size is read first. The cover fits a 162 by 243
         * dp box, a height to width ratio of 1.5. At density 2, a 600 by 1000 bitmap (ratio 1.67)
         * keeps the 486 px height and gets width 291; an 800 by 1000 bitmap (ratio 1.25) keeps the
         * 324 px width and gets height 405.
         */
        public final void setCoverBitmap(Bitmap bitmap) {
            int width = dpToPx(162);
            int height = dpToPx(243);

            float scale = (float) bitmap.getHeight() / bitmap.getWidth();
            if (scale > 1.5F) {
                // 縦に長い画像 -> 高さを固定
                width = (int)(height / scale);
            } else {
                // それ以外 -> 幅を固定
                height = (int)(width * scale);
            }

            // レイアウトパラメータを更新
            ViewGroup.LayoutParams param = coverImage.getLayoutParams();
            param.height = height;
            param.width = width;
            coverImage.setLayoutParams(param);

            coverImage.setImageBitmap(bitmap);
        }

        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating; 162 dp at density 2.625 is
         * 425.25, which becomes 425.
         */
        public final int dpToPx(int dp) {
            float density = getResources().getDisplayMetrics().density;
            int px = (int)(dp * density + 0.5F);
            return px;
        }

        /**
         * 現在ダウンロード中の場合は、進捗バーを表示します。
         */
        public void setProgressState(boolean bIsDownloading, int progress) {
            // Same rule as refreshStatus but with the caller supplying the state; progress is only
            // applied when the bar is shown.
            if(bIsDownloading) {
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * true caps the description at five lines and shows the more icon; false lifts the cap,
         * removes ellipsizing and hides the icon. Because the hidden icon cannot be tapped, one
         * tap reveals the full text for good until bindItem sets it back to true.
         */
        public final void setExpanded(boolean isExpanded) {
            this.isExpanded = isExpanded;
            if (isExpanded) {
                descriptionMoreIcon.setVisibility(VISIBLE);
                descriptionMoreIcon.setImageResource(R.drawable.comic_btn_more);
                descriptionView.setMaxLines(5);
            } else {
                descriptionMoreIcon.setVisibility(GONE);
                descriptionMoreIcon.setImageDrawable(null);
                descriptionView.setMaxLines(Integer.MAX_VALUE);
                descriptionView.setEllipsize(null);
            }
        }

        /**
         * @brief 画面サイズに合わせてプレビュー画像の表示サイズを設定します。
         */
        public final void configureGallery(PreviewImageAdapter adapter) {
            // Each gallery cell is 80% of the view's size; a 1080 by 1920 view gives 864 by 1536
            // cells. The orientation and start position set here make addItem append images and
            // keep the current selection.
            double factor = 0.8;
            adapter.setGalleryParams(new Gallery.LayoutParams(
                (int)((double) viewWidth * factor),
                (int)((double) viewHeight * factor)));
            adapter.setOrientation(OrientationType.ORIENTATION_LEFT_TO_RIGHT);
            adapter.setStartPosition(StartPositionType.START_POSITION_LEFT_END);
        }

        /**
         * ギャラリーに表示するプレビュー画像を追加します。
         * @param url 画像を識別するURL文字列。
         * @param view ギャラリーに追加するImageView。
         */
        public final void addPreviewImage(String url, ImageView view) {
            // Images from this path are always flagged local, which is the only kind addItem
            // inserts.
            PrevImg item = new PrevImg(url, view, true);
            previewAdapter.addItem(item);
            previewAdapter.notifyDataSetChanged();

            // The gallery is made visible after the adapter change has been queued, so it appears
            // once it has content.
            detailHandler.post(new Runnable() {
                @Override
                public void run() {
                    ContentsDetail.this.outer().showDetailHeight(self);
                }
            });
        }

        /**
         * ロードプログレスバーの表示・非表示を切り替えます。
         */
        public void setSubContentsState(int visible) {
            // Any value other than View.VISIBLE, such as GONE or INVISIBLE, hides the loading
            // overlay.
            if (visible == View.VISIBLE) {
                progressLayout.show();
            } else {
                progressLayout.hide();
            }
        }

        /**
         * @brief ボタンを押せないようにします。
         */
        public void disableSeriesButton() {
            allSeriesButton.setEnabled(false);
            allSeriesButton.getBackground().setAlpha(100);
        }

        /**
         * @brief ボタンを表示・非表示します。
         */
        public final void setAuthorVisibility(int visibility) {
            // Once isAuthorButtonEnabled is false, VISIBLE requests are ignored while GONE and
            // INVISIBLE still apply, so a reset button stays hidden.
            if (! isAuthorButtonEnabled) {
                // 作者ボタンが無効の場合は VISIBLE にしない。
                if (visibility == View.VISIBLE) {
                    return;
                }
            }
            allAuthorButton.setVisibility(visibility);
        }

        /**
         * @brief ボタンを押せないようにします。
         */
        public void disableAuthorButton() {
            allAuthorButton.setEnabled(false);
            allAuthorButton.getBackground().setAlpha(100);
        }

        /**
         * @brief ボタンを押せないようにします。
         */
        public void disableSubContentsButton() {
            subContentsListButton.setEnabled(false);
            subContentsListButton.getBackground().setAlpha(100);
        }

        /**
         * 次に読み込むべきプレビュー画像が、引数で指定された画像かを検査します。
         * @param  url 表示可能か検査する画像を識別する文字列。
         * @return   引数で指定された画像が表示可能なら true、表示可能でなければ false を返します。
         */
        public final boolean isInItemSubList(String url) {
            // Images must arrive in the order of getPreviewUrls. With three preview urls and one
            // image already in the adapter, only a url contained in the second entry is accepted;
            // with three images present, or an empty list, nothing is.
            synchronized (lock) {
                if (isDestroyed) {
                    return false;
                }
            }
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
            if(item == null) {
                return false;
            }
            String[] subList = item.getPreviewUrls();
            if (subList == null) {
                return false;
            }
            int imageCount = previewAdapter.getCount();
            if (subList.length == 0 || subList.length <= imageCount) {
                // プレビュー画像用のURLが無い、もしくは全て入手済みなら表示対象ではない
                return false;
            } else {
                // 読み込み済みの画像数が直近リクエスト分なら表示対象
                return (subList[imageCount].contains(url));
            }
        }

        /**
         * バナー領域の表示状態を返します
         */
        public int getVisibilityState() {
            // registerUriAction uses this, so URI actions are only registered while the banner
            // area is visible.
            return bannerView.getVisibility();
        }

        /**
         * 本クラスを包括するクラス（ContentsDetailView）のインスタンスを返します。
         */
        private ContentsDetailView outer() {
            return ContentsDetailView.this;
        }

        /**
         * 同シリーズボタンを表示・非表示します。
         */
        public final void setSubContentsVisibility(int visibility) {
            // Applies to allSeriesButton; once isSeriesButtonEnabled is false it refuses VISIBLE
            // but still accepts GONE and INVISIBLE.
            if (! isSeriesButtonEnabled) {
                // シリーズボタンが無効の場合は VISIBLE にしない。
                if (visibility == View.VISIBLE) {
                    return;
                }
            }

            allSeriesButton.setVisibility(visibility);
        }

        /**
         * プレビュー画像を１ページ単位で保持するためのデータホルダ
         */
        private class PrevImg {
            /**
             * isLocal decides whether addItem accepts the image; addPreviewImage always sets it.
             */
            public String url;
            public ImageView view;
            public boolean isLocal;

            public PrevImg(String url, ImageView view, boolean isLocal) {
                this.url = url;
                this.view = view;
                this.isLocal = isLocal;
            }
        }

        /**
         * プレビュー画像を表示するためのアダプタ
         */
        private class PreviewImageAdapter extends BaseAdapter {

            /**
             * Keeps its own list of PrevImg entries, each with its own ImageView, for the gallery
             * in previewView.
             */
            public final Context context;
            public Gallery.LayoutParams galleryParams = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
            public OrientationType orientation = OrientationType.ORIENTATION_LEFT_TO_RIGHT;
            public StartPositionType startPosition = StartPositionType.START_POSITION_LEFT_END;
            public final ArrayList<PrevImg> items;

            public PreviewImageAdapter(Context context) {
                this.context = context;
                items = new ArrayList<PrevImg>();
            }

            public void clearItems() {
                items.clear();
            }

            public void setGalleryParams(Gallery.LayoutParams params) {
                galleryParams = params;
            }

            public void setOrientation(OrientationType type) {
                orientation = type;
            }

            public void setStartPosition(StartPositionType type) {
                startPosition = type;
            }

            public void addItem(PrevImg item) {
                // Left-to-right appends and right-to-left prepends. With a right-end start the
                // selection moves one forward, so after a prepend the same image stays selected.
                // Items not flagged local are dropped without being added.
                int position = detail().outer().previewView.getCurrentPosition();
                int adjustPosition;
                int last = items.size();
                int insertPosition;

                if (item.isLocal) {
                    if (orientation == OrientationType.ORIENTATION_LEFT_TO_RIGHT) {
                        insertPosition = last;
                    } else {
                        insertPosition = 0;
                    }
                    if (startPosition == StartPositionType.START_POSITION_LEFT_END) {
                        adjustPosition = position;
                    } else {
                        adjustPosition = position + 1;
                    }
                    items.add(insertPosition, item);
                    detail().outer().previewView.setSelection(adjustPosition);
                }
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int pPosition) {
                return items.get(pPosition);
            }

            @Override
            public long getItemId(int pPosition) {
                return pPosition;
            }

            @Override
            public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
                // Positions past the list yield an empty ImageView instead of throwing.
                if (pPosition >= items.size()) {
                    return new ImageView(context);
                }
                PrevImg item = items.get(pPosition);

                // convertView is ignored; each entry keeps and returns its own ImageView, created
                // on first use.
                if (item.view == null) {
                    item.view = new ImageView(this.context);
                }

                // Gallery params and scaling are applied only when the renderer could fill the
                // view; otherwise the view goes back unchanged.
                if (previewImageRenderer.tryShowPreview(item.url, item.view)) {
                    item.view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    item.view.setLayoutParams(galleryParams);
                }
                return item.view;
            }

            private ContentsDetail detail() {
                return ContentsDetail.this;
            }
        }

    }

    /**
     * ギャラリーの開始位置
     */
    private enum StartPositionType {
        /** ギャラリーを右から始める */
        START_POSITION_RIGHT_END,
        /** ギャラリーを左から始める */
        START_POSITION_LEFT_END;
    }

    /**
     * ギャラリーの表示方向
     */
    private enum OrientationType {
        /** ギャラリーを右から左に表示する */
        ORIENTATION_RIGHT_TO_LEFT,
        /** ギャラリーを左から右に表示する */
        ORIENTATION_LEFT_TO_RIGHT;
    }

    /**
     * volatile because observer and network callbacks read it from other threads; it is cleared on
     * detach.
     */
    public volatile String contentsId;
    public LinearLayout detailLayout;
    public ContentsDetail detail;
    public View detailAlphaView;
    public ImplExtendActionInterfaceStoreScreenBaseView extendActionView;
    /**
     * Updated by onSizeChanged; configureGallery sizes gallery cells from these values.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * The last list screen pushed from this screen; lifecycle calls are passed on to it, and its
     * images are released with this screen's.
     */
    public StoreScreenBaseView subScreenView = null;

    public View separatorView = null;
    public PreviewView previewView = null;
    public SubContentsCoverGalleryView subContentsGalleryView = null;

    /**
     * Read and written under lock. releaseResources is the only place here that sets it, and it is
     * never set back to false.
     */
    public boolean isDestroyed = false;
    public final Object lock = new Object();

    public final ImplExtendActionInterfaceStoreScreenBaseView.ExtendActionStoreScreenBaseViewListener extendActionListener = new ImplExtendActionInterfaceStoreScreenBaseView.ExtendActionStoreScreenBaseViewListener() {
        @Override
        public boolean openScreen(final StoreConfig.StoreScreenType pScreenType, final StoreViewBuilder.BuildViewInfo pViewInfo) {
            // Builds and pushes the screen a URI action asks for; after a successful push this
            // screen stops handling URI actions so the new screen on top can register its own. The
            // result is true whether or not the push succeeded.
            StoreScreenBaseView screenView = StoreViewBuilder.instance.buildView(pScreenType, pViewInfo);

            if (ContentsDetailView.this.pushView(screenView, true, null, false)) {
                ContentsDetailView.this.unregisterUriAction();
            }
            return true;
        }
    };

    //画面呼び出しリスナー
    interface OnBackButtonClickedListener {
        void onBackClicked();
    }
    interface OnSeriesListButtonClickListener {
        void onSeriesClicked(MGOnlineContentsListItem listItem);
    }
    interface OnSubContentsListButtonClickListener {
        void onSubContentsClicked(MGOnlineContentsListItem listItem);
    }
    interface OnAuthorsListButtonClickListener {
        void onAuthorsClicked(MGOnlineContentsListItem listItem);
    }
    /**
     * startPreviewLoad begins fetching previews for an item; tryShowPreview returns true when it
     * could fill the given view for that key, which decides between showing a cached image and
     * loading.
     */
    public interface PreviewImageRenderer {
        void startPreviewLoad(MGOnlineContentsListItem contentsItem);
        boolean tryShowPreview(String extras, ImageView view);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // レイアウト関連メソッド
    //////////////////////////////////////////////////////////////////////////////////
    public final void inflateLayout() {
        // Adds inside_detail_view as a child of this view; the constructors call it before any
        // ContentsDetail is built.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.inside_detail_view, null);
        addView(layout);
    }

    public final void scheduleRefresh() {
        detailHandler.sendDelayedMessage(1, 0L);
    }

    /**
     * Only makes the preview gallery visible; the ContentsDetail argument supplies the enclosing
     * view.
     */
    public final void showDetailHeight(ContentsDetail detail) {
        detail.outer().previewView.setVisibility(View.VISIBLE);
    }

    /**
     * Placeholder state while the item is being fetched: a loading cover and disabled series,
     * author and sub-contents buttons, until bindItem replaces them.
     */
    public final void bindLayoutDetail(LinearLayout detailLayout, ContentsDetail detail) {
        synchronized (lock) {
            if (isDestroyed) {
                return;
            }
        }
        detail.bindButtons(detailLayout);
        detail.setCoverBitmap(CoverUtils.getSelfLoadingCover(detail.outer().context));
        detail.disableSeriesButton();
        detail.disableAuthorButton();
        detail.disableSubContentsButton();
    }

    /**
     * 画像やリスナーを解放し、以降の処理を停止します。
     */
    public final void releaseResources() {
        synchronized (lock) {
            // The flag is set first, so callbacks already in flight return early before the
            // listeners and images below are torn down.
            isDestroyed = true;
        }
        detailHandler.cancelAllMessages();
        if (previewRenderer != null) {
            previewRenderer.setPreviewLoadedListener(null);
        }
        // The item's preview listener is only cleared while a preview load is pending, the only
        // case where bindItem attached one.
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (item != null && item.isPreviewLoading()) {
            item.setPreviewListener(null);
        }
        if (detail != null) {
            detail.hidePreviewAdapter();
            if (detail.isCoverShown || detail.coverImage != null) {
                detail.coverImage.setImageDrawable(null);
                detail.isCoverShown = false;
            }
        }
        ImageViewUtil.releaseImages(this);
        if (subScreenView != null) {
            ImageViewUtil.releaseImages(subScreenView);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Android標準メソッド
    //////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDetachedFromWindow() {
        // Teardown order matters: the purchase observer is removed through detail before
        // releaseResources; the cover observer needs contentsId, so it goes before contentsId is
        // cleared; the URI action is unregistered last.
        synchronized (lock) {
            if (isDestroyed) {
                return;
            }
        }

        if (storeCommon != null) {
            storeCommon.setNotifyUpdateListListener(null);
            storeCommon = null;
        }
        purchaseContentsManager.deleteObserver(detail.statusObserver);

        // 保留中の削除対象がこのコンテンツならクリアする。
        MGOnlineContentsListItem removeItem = StoreUtils.getPendingRemoveItem();
        // Clears the pending-remove item only when it is the item this screen showed.
        if ((removeItem != null) && (removeItem.contentsId.equals(contentsId))) {
            StoreUtils.setPendingRemoveItem(null);
        }

        // 画像やリスナーを解放する。
        releaseResources();

        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (detail != null && item != null) {
            detail.removeCoverObserver(item);
            detail = null;
        }
        contentsId = null;
        unregisterUriAction();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSizeChanged(int pW, int pH, int pOldW, int pOldH) {
        super.onSizeChanged(pW, pH, pOldW, pOldH);

        viewWidth = pW;
        viewHeight = pH;

        // The gallery is configured only once both dimensions are non-zero, after the first real
        // layout.
        if (detail != null && detail.outer().viewWidth != 0 && detail.outer().viewHeight != 0) {
            detail.configureGallery(detail.previewAdapter);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            detail.refreshStatus();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the view refreshes buttons, rebinds images and registers URI actions; hiding it
        // releases preview and cover images and unregisters.
        if (visibility == View.VISIBLE) {
            detail.refreshStatus();
            bindDetail();
            registerUriAction();
        } else {
            unbindDetail();
            unregisterUriAction();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // 本クラス固有の setter を提供するメソッド
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * 使用する Manager の登録を行います。
     */
    @Override
    public void setManager(
            MGDownloadManager mgDownloadManager, MGFileManager mgFileManager,
            MGDatabaseManager mgDatabaseManager, MGPurchaseContentsManager mgPurchaseContentsManager,
            MGDownloadServiceManager mgDownloadServiceManager, MGTaskManager mgTaskManager,
            NetworkConnection networkConnection, MGAccountManager mgAccountManager,
            SyncManager syncManager, CoinManager coinManager) {
        super.setManager(mgDownloadManager, mgFileManager, mgDatabaseManager, mgPurchaseContentsManager, mgDownloadServiceManager, mgTaskManager, networkConnection,
                mgAccountManager, syncManager, coinManager);

        // super.setManager is expected to have created storeCommon; this view then receives its
        // list-update callbacks.
        storeCommon.setNotifyUpdateListListener((StoreCommon.NotifyUpdateListListener) this);
    }

    /**
     * 表示するコンテンツのIDを設定します。
     */
    public void setContentsId(final String contentsId) {
        synchronized (lock) {
            // A null id is ignored, and so is the id already shown when a detail exists, so
            // repeated calls with the same id do not rebuild the screen.
            if (contentsId == null || isDestroyed) {
                return;
            }

            if (detail != null && contentsId.equals(this.contentsId)) {
                return;
            }
            this.contentsId = contentsId;

            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);

            detailLayout = (LinearLayout) this.findViewById(R.id.detail_linear_layout);
            detailAlphaView = this.findViewById(R.id.detail_alpha_view);
            // A new id always gets a fresh ContentsDetail; objects still holding the previous one
            // keep working against it.
            detail = new ContentsDetail();
            // リストにアイテムが無い場合は通信を行い、取得後にデータを設定します。
            if (item == null || item.needsReload()) {
                bindLayoutDetail(detailLayout , detail);
                // The reply hides the overlay of the detail that started the request but binds
                // into whatever detail the field holds when it arrives.
                final ContentsDetail loadingDetail = detail;
                loadingDetail.progressLayout.show();
                purchaseContentsManager.requestContentsList(contentsId, new MGTaskManager.GetContentsListConnectionListener() {
                    @Override
                    public void onGetContentsList(int resultCode, String jsonDataStr) {
                        synchronized (lock) {
                            if (isDestroyed) {
                                return;
                            }
                        }

                        loadingDetail.setSubContentsState(View.GONE);

                        MGOnlineContentsListItem onlineContentsListItem = MGContentsManager.getOnlineContentsItem(contentsId);
                        // Binding needs both a zero result code and the item now present in
                        // MGContentsManager; anything else shows a dialog.
                        if (resultCode == 0 && onlineContentsListItem != null) {
                            bindItem(onlineContentsListItem, detailLayout, detail);
                        } else {
                            MGDialogManager.SingleBtnAlertDlgListener singleBtnAlertDlgListener = new MGDialogManager.SingleBtnAlertDlgListener() {
                                @Override
                                public void onConfirm() {
                                    finishScreen();
                                }
                            };

                            // Result code -17 shows the maintenance dialog, -24 the version-up
                            // dialog, anything else the generic list error. Every dialog closes
                            // this screen on confirm, and the generic one on cancel as well.
                            if (resultCode == -17) {
                                MGDialogManager.showMaintenanceDialog(getContext(), singleBtnAlertDlgListener);
                            } else if (resultCode == -24) {
                                MGDialogManager.showVersionUpDialog(getContext(), singleBtnAlertDlgListener);
                            } else {
                                int resourceId = R.string.error_msg_receiving_contents_list;
                                MGDialogManager.showMessageDialogWithCancel(getContext(), getContext().getString(resourceId), getContext().getString(R.string.browse_ok),
                                                                            true, new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
                                            @Override
                                            public void onConfirm() {
                                                finishScreen();
                                            }

                                            @Override
                                            public void onCancel() {
                                                onConfirm();
                                            }
                                        });
                            }
                        }
                    }
                });
            } else {
                // アイテムが存在する場合は、アイテム情報を設定
                bindItem(item, detailLayout, detail);
            }
        }
    }

    /**
     * 詳細画面表示に必要なデータを各項目に設定します。
     */
    public final void bindItem(final MGOnlineContentsListItem item,
                          final LinearLayout detailLayout,
                          final ContentsDetail detail) {
        // Fills every part of the screen from item: title, description, cover, progress, price and
        // look-inside buttons, then the layout for its kind (bulk_buying, auto-renewable or
        // plain), preview loading, URI actions and an analytics screen view.
        synchronized (lock) {
            if (isDestroyed) {
                return;
            }
        }
        // 一時キャッシュにシリーズ名があれば反映する
        String seriesName = SeriesInfoTemporaryCache.getInstance().get(item.getContentsId());
        if (seriesName != null) {
            item.setSeriesName(seriesName);
        }
        //プログレスバーを隠す
        detail.progressLayout.hide();

        // 各ボタンにリスナーを設定する。
        detail.bindButtons(detailLayout);

        boolean isNotBulkBuying;
        // An unavailable item is covered by the alpha view brought to the front, and its relation
        // buttons are disabled with no listeners set.
        if (StoreConfig.isUnavailable(item)) {
            isNotBulkBuying = false;
            detailAlphaView.bringToFront();
            detailAlphaView.setVisibility(View.VISIBLE);
        } else {
            isNotBulkBuying = true;
            detailAlphaView.setVisibility(View.GONE);
        }

        // Title
        String title = item.getTitle();
        detail.titleView.setText(title);
        detail.titleTextView.setText(title);

        // Description
        String desciption = item.getDescription();
        if (detail.descriptionView != null) {
            if (desciption == null) {
                detail.descriptionView.setText("");
            } else {
                detail.descriptionView.setText(desciption);
            }
        }
        if (detail.descriptionMoreIcon != null) {
            detail.setExpanded(true);
            // Removing before adding keeps repeated bindItem calls from stacking copies of the
            // layout listener.
            detail.outer().detailLayout.getViewTreeObserver().removeOnGlobalLayoutListener(detail.descriptionLayoutListener);
            detail.outer().detailLayout.getViewTreeObserver().addOnGlobalLayoutListener(detail.descriptionLayoutListener);
        }

        // =======================
        // 作品説明ページ
        // =======================
        detail.bindCover(item);

        // =======================
        // DL進捗
        // =======================
        if (item.checkLocked(new MGOnlineContentsListItem.ContentsStatusCheckable() {
            @Override
            public boolean check(MGOnlineContentsListItem item) {
                ContentsListStatus.ContentsStatus status = item.getStatus();
                boolean isDownloading = (status == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING) ||
                                    (status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADING) ||
                                    (status == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOAD_QUEUING) ||
                                    (status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING) ||
                                    (status == ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING) ||
                                    (status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING);
                return isDownloading;
            }
        })) {
            detail.setProgressState(true, item.getProgressLocked());
        } else {
            detail.setProgressState(false, item.getProgressLocked());
        }

        StoreScreenBaseView view = detail.outer();
        Context context = view.context;
        detail.priceButton.setVisibility(View.VISIBLE);
        detail.notesTextView.setVisibility(View.VISIBLE);

        if (item.isAutoRenewable()) {
            MGOnlineContentsListItem.AutoRenewable autoRenewable = StoreUtils.getAutoRenewable(item);
            StoreUtils.updatePriceButton(context,
                                 detail.priceButton,
                                 detail.subsPriceProgressBar,
                                 item,
                                 StoreUtils.ScreenType.SCREEN_TYPE_DETAIL,
                                 autoRenewable,
                                 detail.outer().purchaseContentsManager,
                                 detail.statusObserver);
        } else {
            StoreUtils.updatePriceButton(context,
                                 detail.priceButton,
                                 detail.subsPriceProgressBar,
                                 item,
                                 StoreUtils.ScreenType.SCREEN_TYPE_DETAIL,
                                 MGOnlineContentsListItem.AutoRenewable.NONE,
                                 detail.outer().purchaseContentsManager,
                                 null);
        }

        // 試し読みボタンの表示を更新します。
        detail.freePreviewButton.setVisibility(View.VISIBLE);
        {
            StoreScreenBaseView view2 = detail.outer();
            StoreUtils.updateFreePreviewButton(view2.context, detail.freePreviewButton, item, StoreUtils.ScreenType.SCREEN_TYPE_DETAIL);
        }

        if (isNotBulkBuying) {
            //詳細画面ボタン用リスナー設定
            detail.priceButtonListener = storeCommon.priceButtonListener;
            detail.lookInsideListener = storeCommon.lookInsideButtonListener;

            detail.seriesListener = new OnSeriesListButtonClickListener() {
                @Override
                public void onSeriesClicked(MGOnlineContentsListItem item) {
                    showSeriesAuthorListView2(item, SeriesAuthorListView.ListType.SERIES_LIST_DISABLE_NEXT_LIST_BUTTON);
                }
            };
            detail.authorsListener = new OnAuthorsListButtonClickListener() {
                @Override
                public void onAuthorsClicked(MGOnlineContentsListItem listItem) {
                    showSeriesAuthorListView2(listItem, SeriesAuthorListView.ListType.AUTHOR_LIST_DISABLE_NEXT_LIST_BUTTON);
                }
            };
            detail.subContentsListener = new OnSubContentsListButtonClickListener() {
                @Override
                public void onSubContentsClicked(MGOnlineContentsListItem pListItem) {
                    showSeriesAuthorListView2(pListItem, SeriesAuthorListView.ListType.SUBCONTENTS_LIST);
                }
            };

        } else {
            detail.disableAuthorButton();
            detail.disableSeriesButton();
            detail.disableSubContentsButton();
        }

        detail.backButtonListener = new OnBackButtonClickedListener() {
            @Override
            public void onBackClicked() {
                // A download left waiting is resumed before the screen closes, so leaving does not
                // strand it.
                if (isDownloadWaiting()) {
                    resumeWaitingDownload();
                }
                finishScreen();
            }
        };

        // A bulk_buying item shows only the sub-contents list button and, when its covers are
        // known, the sub-contents gallery; author, series and free preview are hidden and no
        // preview gallery is set up.
        if (item.getContentsType() == MGOnlineContentsListItem.ContentsType.bulk_buying) {
            detail.subContentsListButton.setVisibility(View.VISIBLE);

            detail.setAuthorVisibility(View.GONE);
            detail.setSubContentsVisibility(View.GONE);

            detail.freePreviewButton.setVisibility(View.GONE);

            if (subContentsGalleryView != null) {
                String bulkContentsId = item.getContentsId();
                // サブコンテンツ一覧をロックして取得
                MGContentsManager.subContentsLock.lock();
                MGOnlineContentsListItem.V2StyleSubContents[] subContents;
                try {
                    subContents = MGContentsManager.subContentsMap.get(bulkContentsId);
                } finally {
                    MGContentsManager.subContentsLock.unlock();
                }
                if (subContents != null) {
                    subContentsGalleryView.setManager(databaseManager, taskManager, purchaseContentsManager, accountManager, fileManager);
                    subContentsGalleryView.setSubContents(subContents);
                    subContentsGalleryView.setVisibility(View.VISIBLE);
                }
            }

        } else if (item.isAutoRenewable()) {
            // Auto-renewable items hide the same controls as the plain case but get no preview
            // gallery.
            hideSubContents(detail);
        } else {
            hideSubContents(detail);
            // The free preview button shows only when the item has look-inside, it is not
            // restricted and the reader supports the item. Without look-inside it is INVISIBLE,
            // keeping its space; with look-inside in an unsupported reader it stays GONE from
            // hideSubContents.
            if (item.hasLookInside()
                    && !StoreConfig.isLookInsideRestricted(item)
                ) {
                if (! ReaderUtils.isReaderUnsupported(item)) {
                    detail.freePreviewButton.setVisibility(View.VISIBLE);
                }
            } else {
                detail.freePreviewButton.setVisibility(View.INVISIBLE);
            }
            // プレビュー読み込み
            detail.outer().previewView.setAdapter(detail.previewAdapter);
            detail.configureGallery(detail.previewAdapter);
            previewRenderer = new PreviewRenderer(context, fileManager, taskManager, purchaseContentsManager);
            detail.previewImageRenderer = previewRenderer;
            previewRenderer.setPreviewLoadedListener(previewLoadedListener);
            // While the item is still loading its preview data, loadPreview would return early, so
            // a listener waits for the change, removes itself and posts loadPreview to the
            // handler.
            if (item.isPreviewLoading()) {
                item.setPreviewListener(new MGOnlineContentsListItem.PreviewLoadingListener() {
                    @Override
                    public void onPreviewChanged(final MGOnlineContentsListItem item) {
                        synchronized (lock) {
                            if (isDestroyed) {
                                return;
                            }
                        }

                        if (!item.contentsId.equals(contentsId)) {
                            return;
                        }
                        item.setPreviewListener(null);
                        detailHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    if (isDestroyed) {
                                        return;
                                    }
                                }
                                detail.loadPreview(item);
                            }
                        });
                    }
                });
            } else {
                detail.loadPreview(item);
            }
        }

        // registerUriAction is still a no-op unless the banner area ended up visible.
        registerUriAction();
        detailLayout.setVisibility(View.VISIBLE);

        // ----- アナリティクスにコンテンツID、タイトルを送信 -----
        AnalyticsConfig.action.sendScreenView("detail", "[" + contentsId + "]" + item.getTitle(), null);
    }

    /**
     * 試し読みボタンが押された場合に呼ばれるメソッド。
     */
    public final void onLookInsideClicked(MGOnlineContentsListItem item) {}

    /**
     * 購入ボタンが押された場合に呼ばれるメソッド。
     */
    public final void onPriceClicked(MGOnlineContentsListItem item) {}

    /**
     * Opens a list screen for the item and, when pushView succeeds, shows it and releases this
     * screen's images. bulk_buying items always open their sub-contents list with a page size of
     * 50 and classNumber as the list type. Other items support series and author lists; any other
     * list type is only logged.
     */
    public final void showSeriesAuthorListView2(final MGOnlineContentsListItem item, SeriesAuthorListView.ListType classNumber) {
        if (item.getContentsType() == MGOnlineContentsListItem.ContentsType.bulk_buying) {
            // bulk_buying のサブコンテンツ一覧を表示

            StoreViewBuilder.BuildViewInfo viewInfo = SubContentsListView.createBuildViewInfo(
                    context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager,
                    taskManager, networkConnection, accountManager, syncManager, coinManager, item.getContentsId(), 50);
            viewInfo.setListCreateType(StoreContentsArrayListCreater.ListCreateType.SUB_CONTENTS);
            viewInfo.setListType(classNumber);

            subScreenView = StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.SUBCONTENTS_LIST_VIEW, viewInfo);
            boolean showSubScreen = pushView(subScreenView);
            if (showSubScreen) {
                subScreenView.setVisibility(View.VISIBLE);
                unbindDetail();
            }
        } else {
            switch(classNumber) {
                case SERIES_LIST_DISABLE_NEXT_LIST_BUTTON:
                    String seriesName = item.getSeriesName();
                    if (seriesName == null) {
                        DebugLogger.appendAndLog(DebugLogger.newBuilder("ContentsDetailView:showSeriesAuthorListView() content list has no series name. id = "),
                                item.contentsId, "PUBLIS");
                        return;
                    }
                    // The series list is loaded by series name with the default sort order and a
                    // page size of 50.
                    ContentListLoadingParams paramsClass = new ContentListLoadingParams(null, null,
                                        null, seriesName, StoreConfig.DEFAULT_SORT_ORDERS, 50);
                    StoreViewBuilder.BuildViewInfo params = new StoreProductListView.StoreProductListViewBuildInfo(
                            context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager,
                            taskManager, networkConnection, accountManager, syncManager, coinManager, paramsClass);

                    params.setListCreateType(StoreContentsArrayListCreater.ListCreateType.SERIES);
                    params.setListType(classNumber);
                    params.setTitle(context.getString(R.string.series_list));
                    subScreenView = StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.PROGRESSIVE_PRODUCT_LIST_VIEW, params);
                    boolean justShow;
                    justShow = pushView(subScreenView);
                    if (justShow) {
                        subScreenView.setVisibility(View.VISIBLE);
                        unbindDetail();
                    }
                    break;
                case AUTHOR_LIST_DISABLE_NEXT_LIST_BUTTON:
                    String author = item.getAuthor();
                    if (author == null) {
                        DebugLogger.appendAndLog(DebugLogger.newBuilder("ContentsDetailView:showSeriesAuthorListView() content list has no author. id = "),
                                item.contentsId, "PUBLIS");
                        return;
                    }

                    // Multiple authors are separated by "/": "X/Y" becomes the list [X, Y]. An
                    // author of just "/" splits to an empty array and is logged instead.
                    String[] seperated = author.split("/");
                    if (seperated == null || seperated.length < 1) {
                        DebugLogger.appendAndLog(DebugLogger.newBuilder("ContentsDetailView:showSeriesAuthorListView() content list has no author. id = "),
                                item.contentsId, "PUBLIS");
                        return;
                    }

                    List<String> ownerList = Arrays.asList(seperated);

                    params = new StoreSearchSeriesListView.StoreSearchSeriesListViewBuildInfo(context, downloadManager, fileManager,
                            databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection,
                            accountManager, syncManager, coinManager);

                    params.setListCreateType(StoreContentsArrayListCreater.ListCreateType.AUTHOR);
                    params.setListType(classNumber);
                    params.setAuthorList(ownerList);
                    params.setTitle(context.getString(R.string.authors_list));
                    subScreenView = StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_SERIES_LIST_VIEW, params);
                    justShow = pushView(subScreenView);
                    if (justShow) {
                        subScreenView.setVisibility(View.VISIBLE);
                        unbindDetail();
                    }
                    break;
                default:
                    DebugLogger.logWithValue("ContentsDetailView:showSeriesAuthorListView() non-supported ListType : ", classNumber, "PUBLIS");
            }
        }
    }

    /**
     * Sent on a series-button tap before the listener runs; the event label is the series name.
     */
    public final void sendSeriesAnalytics(MGOnlineContentsListItem item) {
        // アナリティクスにシリーズ一覧の表示を送信
        AnalyticsConfig.action.sendEvent("detail", "series_list", null,  item.getSeriesName(), null, null);
    }

    public final void sendAuthorAnalytics(MGOnlineContentsListItem item) {
        // アナリティクスに作者一覧の表示を送信
        AnalyticsConfig.action.sendEvent("detail", "author_list", null,  item.getAuthor(), null, null);
    }

    public final void onSubContentsAnalytics(MGOnlineContentsListItem item) {
        // アナリティクスにサブコンテンツ一覧の表示を送信
        AnalyticsConfig.action.sendEvent("detail", "sub_contents_list", item.contentsId,  item.getTitle(), null, null);
    }

    @Override
    public void onPause() {
        // All three lifecycle methods return early before setContentsId has built a detail.
        if (detail == null) {
            // 詳細が未生成の場合は何もしない。
            return;
        }
        if (subScreenView != null) {
            subScreenView.onPause();
        }
        // Pausing releases preview and cover images and gives up URI actions, even while a sub
        // screen is on top.
        unbindDetail();
        unregisterUriAction();
    }

    @Override
    public void onStop() {
        if (detail == null) {
            // 詳細が未生成の場合は何もしない。
            return;
        }
        if (subScreenView != null) {
            subScreenView.onStop();
        }
    }

    @Override
    public void onResume() {
        if (detail == null) {
            // 詳細が未生成の場合は何もしない。
            return;
        }
        // With a sub screen on top, only the sub screen resumes; otherwise this screen reloads its
        // images and registers URI actions again.
        if (isSubScreenShown()) {
            if (subScreenView != null) {
                subScreenView.onResume();
            }
        } else {
            bindDetail();
            registerUriAction();
        }
    }

    @Override
    public boolean canCancelDownload() {
        synchronized (lock) {
            if (isDestroyed) {
                return false;
            }
        }
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        // Cancellation is allowed only when the item is cached and StoreUtils.isDownloadCancelable
        // accepts it; a destroyed screen never allows it.
        return (item != null) && (StoreUtils.isDownloadCancelable(item));
    }

    @Override
    public boolean isDownloadWaiting() {
        synchronized (lock) {
            if (isDestroyed) {
                return false;
            }
        }

        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        // True only for the DOWNLOAD_WAITING status; the back button uses this to resume such a
        // download before closing.
        return item != null && item.getStatus() == ContentsListStatus.ContentsStatus.DOWNLOAD_WAITING;
    }

    @Override
    public void resumeWaitingDownload() {
        synchronized (lock) {
            if (isDestroyed) {
                return;
            }
        }
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if(item == null) {
            return;
        }
        StoreUtils.resumeDownload(item, purchaseContentsManager);
        // A refresh is queued so the buttons and progress bar show the resumed state.
        scheduleRefresh();
    }

    /**
     * Counterpart of unbindDetail: it reattaches the preview listener and reloads the preview
     * (except for bulk_buying), the cover and the sub-contents covers, which loadPreview and
     * bindCover can do again because unbinding cleared isPreviewRequested and isCoverShown.
     */
    public final void bindDetail() {
        synchronized (lock) {
            if (isDestroyed) {
                return;
            }
        }
        if (previewRenderer != null) {
            previewRenderer.setPreviewLoadedListener(this.previewLoadedListener);
        }

        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            return;
        }
        if (item.getContentsType() != MGOnlineContentsListItem.ContentsType.bulk_buying) {
            detail.loadPreview(item);
        }
        detail.bindCover(item);
        if (subContentsGalleryView != null) {
            subContentsGalleryView.bindCovers();
        }
    }

    public final void unbindDetail() {
        if (previewRenderer != null) {
            previewRenderer.setPreviewLoadedListener(null);
        }

        // notifyDataSetChanged after clearing makes the gallery drop the released image views.
        detail.hidePreviewAdapter();
        detail.previewAdapter.notifyDataSetChanged();
        if (detail.isCoverShown || detail.coverImage != null) {
            // isCoverShown is cleared so the next bindCover registers the cover observer and sets
            // the cover again.
            detail.coverImage.setImageDrawable(null);
            detail.isCoverShown = false;
        }
        if (subContentsGalleryView != null) {
            subContentsGalleryView.unbindCovers();
        }
    }

    @Override
    public boolean isReleased() {
        // Exposes the same inherited flag that makes DetailHandler drop messages.
        return released;
    }

    /**
     * Hides the sub-contents button, author button, series button and free preview; the author and
     * series setters accept GONE even after resetDetailButtons.
     */
    public final void hideSubContents(ContentsDetail detail) {
        detail.subContentsListButton.setVisibility(View.GONE);
        detail.setAuthorVisibility(View.GONE);
        detail.setSubContentsVisibility(View.GONE);
        detail.freePreviewButton.setVisibility(View.GONE);
    }

    public final void registerUriAction() {
        // Registration needs a detail and a visible banner area and happens at most once until
        // unregistered. extendActionView is built once and reused, with extendActionListener
        // deciding how requested screens are opened.
        if (isUriActionRegistered) {
            return;
        }
        if (detail == null) {
            return;
        }
        if (detail.getVisibilityState() != View.VISIBLE) {
            return;
        }
        if (extendActionView == null) {
            extendActionView = new ImplExtendActionInterfaceStoreScreenBaseView(this, fileManager, purchaseContentsManager,
                    databaseManager, downloadManager, downloadServiceManager, taskManager, networkConnection,
                    accountManager, syncManager, coinManager);
            extendActionView.setListener(extendActionListener);
            extendUriAction.setManagers(purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager,
                    fileManager, accountManager, syncManager, coinManager);
            extendUriAction.setExtendActionInterface(extendActionView);
        }
        UriAction.registerExtendInterface(extendUriAction);
        isUriActionRegistered = true;
    }

    /**
     * The action is taken straight out of UriAction.extendInterfaces; the flag keeps repeated calls
     * from doing anything.
     */
    public final void unregisterUriAction() {
        if (!isUriActionRegistered) {
            return;
        }
        UriAction.extendInterfaces.remove(extendUriAction);
        isUriActionRegistered = false;
    }

    /**
     * 同作者・同シリーズボタンを無効にし、非表示にします。
     */
    public void resetDetailButtons() {
        // The flags are cleared before hiding, so any later VISIBLE request through
        // setAuthorVisibility or setSubContentsVisibility is ignored and both buttons stay hidden.
        detail.isAuthorButtonEnabled = false;
        detail.isSeriesButtonEnabled = false;
        detail.setAuthorVisibility(View.GONE);
        detail.setSubContentsVisibility(View.GONE);
    }

}
