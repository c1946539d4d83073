/*
 * Shows a paged list of store contents fetched from a server and keeps it current as downloads and
 * purchases change. A subclass supplies one loader per page through createLoader. loadContents
 * asks for page 1, and the list view's onAddListItem asks for currentPage + 1. Each result reaches
 * onContentListLoaded, which filters the items, records the paging, appends them to contentsList
 * and the adapter, and then reports to the waiting listeners through finishListLoading. The loader
 * field marks a request in flight, and loaded blocks every fetch. initLayout must run before
 * applyViewInfo, because initAdapter wires the adapter into listView.
 */
package com.talbeza.android.sh_onepiece.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.ContentsListStatus;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.store.screen.BaseContentListLoader;
import com.talbeza.android.sh_onepiece.store.screen.ServerContentListLoader;
import com.talbeza.android.sh_onepiece.store.view.CoverImageView;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.sh_onepiece.widget.ProgressListView;
import com.talbeza.android.util.ImageViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * コンテンツ一覧画面の基底ViewContainer
 */
public abstract class ContentsListBaseView extends StoreScreenBaseUseDownloadView
    implements BaseContentListLoader.OnLoadContentListListener, ProgressListView.AddListItemListener, ServerContentListLoader.ServerRequestListener
{
    /**
     * Items gathered across every page loaded so far. It is kept in step with the adapter, and
     * onSaveInstanceState packs it.
     */
    public final List<MGLightContentsListItem> contentsList = new ArrayList<>();

    public ProgressListView listView = null;
    public View errorView = null;
    public CustomProgressBarLayout progressBar = null;

    public ContentsListAdapter adapter = null;
    public TextView titleText = null;
    public ContentsDetailView detailView = null;

    /**
     * Paging values are taken from the last server result. currentPage stays 0 until the first
     * page arrives, which hasMorePages treats as "more to load".
     */
    public int currentPage = 0;
    public int pageCount = 0;

    /**
     * Bound to the main looper, so posted adapter refreshes run on the UI thread whichever thread
     * posts them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only while a page request is pending. onContentListLoaded and onDetachedFromWindow
     * set it back to null.
     */
    public ServerContentListLoader loader = null;
    /**
     * The list view's callback for the current "load more" request. finishListLoading answers it
     * once and then drops it.
     */
    public ProgressListView.NotifyAddListItemResultListener addItemResultListener = null;

    /**
     * When true, loadContents and loadContentsPage report onLoadFailed and start no request.
     * applyViewInfo sets it from the build info, and onRestoreInstanceState clears it.
     */
    public boolean loaded = false;

    /**
     * Progress callbacks for one load. In a successful load they arrive as onLoadBegin,
     * onContentsReceived, onLoadCompleted. A failed load gets onLoadFailed, and the loader's stop
     * event is forwarded as onLoadStopped.
     */
    public interface ContentsLoadingListener
    {
        void onLoadFailed();
        void onContentsReceived();
        void onLoadBegin();
        void onLoadCompleted();
        void onLoadStopped();
        void onContentsReset();
        void onCoverImagesInvalidated();
    }

    public StoreContentsArrayListCreater.ListCreateType listCreateType;

    public ContentsLoadingListener loadingListener = null;
    public ContentsLoadingListener defaultLoadingListener = null;

    /**
     * Registered with storeCommon in setManager and removed in onDetachedFromWindow. It turns
     * store-wide update events into list refreshes for this view.
     */
    public final StoreCommon.NotifyUpdateListener updateListener = new StoreCommon.NotifyUpdateListener()
    {
        @Override
        public boolean isDestroyed()
        {
            // Reports released, so the notifier can tell this view has been torn down.
            return released;
        }

        @Override
        public void onUpdateList(String contentsId)
        {
            // A list-level change only triggers a redraw, posted to the main thread.
            postNotifyDataChanged(ContentsListBaseView.this);
        }

        @Override
        public void onUpdateContents(String contentsId)
        {
            onContentsUpdated();
        }

        @Override
        public void onUpdateBegin()
        {
        }

        @Override
        public void onUpdateAll()
        {
            // A finished bulk update is handled like a completed download.
            onDownloadComplete();
        }

        @Override
        public void onUpdateItem(MGLightContentsListItem lightItem)
        {
            // A single-item change copies the item's issue number into contentsList and passes the
            // item to the adapter.
            updateItem(ContentsListBaseView.this, lightItem);
        }

        @Override
        public void onUpdateEnd()
        {
        }
    };

    /**
     * A row tap builds a detail screen for the tapped item and keeps it in detailView, so onStart,
     * onPause and onResume reach it.
     */
    public final StoreListViewAdapter.OnListSelectedListener listSelectedListener = new StoreListViewAdapter.OnListSelectedListener()
    {
        @Override
        public void onListSelected(MGOnlineContentsListItem item)
        {
            StoreScreenBaseView newDetailView = createScreenView(ContentsListBaseView.this, StoreConfig.StoreScreenType.CONTENTS_DETAIL_VIEW, item, null);
            detailView = (ContentsDetailView) newDetailView;

            StoreContentsArrayListCreater.ListCreateType lt = listCreateType;
            // Lists opened by author, series or sub-contents reset the detail buttons. The other
            // list types keep them as built.
            if (lt == StoreContentsArrayListCreater.ListCreateType.AUTHOR
                    || lt == StoreContentsArrayListCreater.ListCreateType.SERIES
                    || lt == StoreContentsArrayListCreater.ListCreateType.SUB_CONTENTS)
            {
                detailView.resetDetailButtons();
            }
            // The subclass decides through shouldShowDetailView whether the new detail screen
            // becomes visible.
            if (shouldShowDetailView(detailView))
            {
                detailView.setVisibility(VISIBLE);
            }
        }
    };

    public final StoreCommon.OnPriceButtonClickedListener priceButtonListener = new StoreCommon.OnPriceButtonClickedListener()
    {
        @Override
        public void onPriceButtonClicked(MGOnlineContentsListItem item, StoreUtils.ScreenType screenType)
        {
            // Nothing happens, not even logging, unless storeCommon and its price listener are
            // both set. When they are, the analytics event is sent before the click is forwarded.
            if (storeCommon != null && storeCommon.priceButtonListener != null)
            {
                handlePriceButtonClick(ContentsListBaseView.this, item);
                storeCommon.priceButtonListener.onPriceButtonClicked(item, screenType);
            }
        }
    };

    public final StoreCommon.OnLookInsideButtonClickedListener lookInsideButtonListener = new StoreCommon.OnLookInsideButtonClickedListener()
    {
        @Override
        public void onLookInsideButtonClicked(MGOnlineContentsListItem item, StoreUtils.ScreenType screenType)
        {
            // Uses the same guard and order as the price button: log first, then forward to
            // storeCommon.
            if (storeCommon != null && storeCommon.lookInsideButtonListener != null)
            {
                handleLookInsideButtonClick(ContentsListBaseView.this, item);
                storeCommon.lookInsideButtonListener.onLookInsideButtonClicked(item, screenType);
            }
        }
    };

    // リストビューのスクロール中かどうかのフラグ
    public boolean scrolling = false;
    /**
     * Cover images ask this flag whether the list is moving.
     */
    public final CoverImageView.ListViewScrollListener coverScrollListener = new CoverImageView.ListViewScrollListener() {
        @Override
        public boolean isScrolling() { return scrolling; }
    };

    public final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only touch-scroll and idle are handled. A fling that follows a touch scroll leaves
            // scrolling true until the idle state arrives.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    onScrollStarted();
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    onScrollStopped();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };

    public ContentsListBaseView(Context context)
    {
        super(context);
    }

    public ContentsListBaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Does nothing if initLayout has not set errorView. An imageResId of -1 means "text only": the
     * image view is left exactly as it was.
     */
    public void showErrorMessage(int textResId, int imageResId)
    {
        if (errorView == null) {
            return;
        }
        errorView.setVisibility(VISIBLE);
        TextView errorText = (TextView) errorView.findViewById(R.id.error_text);
        errorText.setText(textResId);
        if (imageResId == -1)
        {
            return;
        }
        ImageView errorImage = (ImageView) errorView.findViewById(R.id.error_image);
        errorImage.setImageResource(imageResId);
        errorImage.setVisibility(VISIBLE);
    }

    public void showConnectError()
    {
        showErrorMessage(R.string.connect_error_msg, -1);
    }

    public void showNoItemMessage()
    {
        showErrorMessage(R.string.no_item_found_product_list, -1);
    }

    /**
     * Inflates the list layout and keeps its list, title, progress bar and error views. It must
     * run before initAdapter, which uses listView.
     */
    public void initLayout()
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.store_product_list_view, null);
        listView = (ProgressListView)view.findViewById(R.id.productList);
        titleText = (TextView)view.findViewById(R.id.titleText);
        progressBar = (CustomProgressBarLayout)view.findViewById(R.id.progressBar);
        errorView = (View)view.findViewById(R.id.error_view);
        addView(view);
    }

    public abstract ServerContentListLoader createLoader(int pageNumber);

    /**
     * Loads page 1 with the listener that was configured as the default. Restore uses this when
     * saved state cannot be reused.
     */
    public void loadDefault()
    {
        loadContents(defaultLoadingListener);
    }

    public void loadContents(ContentsLoadingListener listener)
    {
        // A view already marked loaded never refetches. The caller hears about this only through
        // onLoadFailed.
        if (loaded)
        {
            if (listener != null)
            {
                listener.onLoadFailed();
            }
            return;
        }

        // The progress bar is shown after the page-1 request has been started.
        loadContentsPage(1, listener);
        progressBar.show();
    }

    public void loadContentsPage(int pageNumber, ContentsLoadingListener listener)
    {
        if (loaded)
        {
            if (listener != null)
            {
                listener.onLoadFailed();
            }
            return;
        }

        // The listener is stored before the loader is created, so every callback from that loader
        // reaches it.
        loadingListener = listener;
        loader = createLoader(pageNumber);
        // A subclass may return null to load nothing. In that case no request listener is
        // attached.
        if (loader == null)
        {
            return;
        }
        loader.setRequestListener(this);
        loader.startLoad(true);
    }

    @Override
    public boolean hasMorePages()
    {
        // True before any page has arrived (currentPage 0), and while pages remain. For example,
        // pageCount 3 and currentPage 2 gives true, while 3 and 3 gives false.
        return currentPage == 0 || pageCount > currentPage;
    }

    public AsyncTask.Status getLoaderStatus()
    {
        // With no loader, the status reads as FINISHED, so callers treat "no request" the same as
        // a finished one.
        if (loader == null)
        {
            return AsyncTask.Status.FINISHED;
        }
        return loader.getStatus();
    }

    public void clearList()
    {
        contentsList.clear();
        adapter.clear();
    }

    /**
     * リスト中のアイテムの表示内容をアップデートする
     */
    @Override
    public void refreshItems()
    {
        // For each row, the manager's latest copy of the item is refreshed when it has one;
        // otherwise the listed item is refreshed.
        for (MGOnlineContentsListItem item : contentsList)
        {
            MGOnlineContentsListItem contentsItem = MGContentsManager.getOnlineContentsItem(item.contentsId);
            if (contentsItem != null)
            {
                item = contentsItem;
            }
            StoreUtils.refreshItem(item, listCreater);
        }
        // The redraw is posted to the main thread and skipped if the view was released before it
        // runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 当viewのリスト中に待機中のダウンロードがあるかを判断する.
     *
     * @return 待機中のダウンロードのあるアイテムが存在する場合はtrueを、存在しない場合はfalseを返す.
     */
    @Override
    public boolean hasWaitingDownload() {
        for(MGOnlineContentsListItem item : contentsList) {
            // 最新のアイテム情報があればそちらで状態を判断する
            MGOnlineContentsListItem contents = MGContentsManager.getOnlineContentsItem(item.contentsId);
            if(contents != null) {
                item = contents;
            }
            // The status is read from the manager's newer copy when one exists, because the list
            // copy may be out of date.
            ContentsListStatus.ContentsStatus status = item.getStatusLocked();
            if(status == ContentsListStatus.ContentsStatus.DOWNLOAD_WAITING) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当viewのリスト中にダウンロード可のアイテムがあるかを判断する.
     *
     * @return ダウンロード可のアイテムが存在する場合はtrueを、存在しない場合はfalseを返す.
     */
    @Override
    public boolean hasDownloadableItem() {
        for(MGOnlineContentsListItem item : contentsList) {
            // 最新のアイテム情報があればそちらで状態を判断する
            MGOnlineContentsListItem contents = MGContentsManager.getOnlineContentsItem(item.contentsId);
            if(contents != null) {
                item = contents;
            }
            if(StoreUtils.isDownloadable(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLoadStarted()
    {
        if (loadingListener != null)
        {
            loadingListener.onLoadBegin();
        }
    }

    @Override
    public void onLoadStopped()
    {
        if (loadingListener != null)
        {
            loadingListener.onLoadStopped();
        }
    }

    /**
     * Called once at the end of every load result. It sends onLoadFailed only on failure and then
     * clears loadingListener, so later loader events reach no listener.
     */
    public final void finishListLoading(boolean successful)
    {
        if (!successful && loadingListener != null)
        {
            loadingListener.onLoadFailed();
        }
        loadingListener = null;

        if (addItemResultListener == null)
        {
            return;
        }

        // The list view's "load more" request gets the outcome, and the callback is cleared so it
        // is answered only once.
        addItemResultListener.notifyResult(successful);
        addItemResultListener = null;
    }

    public void appendItems(List<MGLightContentsListItem> items)
    {
        addItemsToAdapter(items);
    }

    @Override
    public void onContentListLoaded(final BaseContentListLoader.ContentList result)
    {
        if (released)
        {
            return;
        }
        // The progress bar is hidden before the result is checked, so it goes away on failure as
        // well.
        progressBar.hide();

        // This must be cleared before any early return, because onAddListItem refuses to start a new
        // page while loader is non-null.
        loader = null;
        if (result == null)
        {
            // A failed page keeps whatever is already shown. The connection error appears only
            // when nothing has been loaded at all.
            finishListLoading(false);
            if (contentsList.isEmpty())
            {
                showConnectError();
            }
            return;
        }

        // The cast assumes the loader from createLoader returns item-based lists.
        ServerContentListLoader.ItemBaseContentList itemList = (ServerContentListLoader.ItemBaseContentList) result;

        List<MGLightContentsListItem> items = itemList.getItems();
        if (items == null)
        {
            finishListLoading(false);
            if (contentsList.isEmpty())
            {
                showConnectError();
            }
            return;
        }

        Date now = new Date();
        Iterator<MGLightContentsListItem> ii = items.iterator();
        while (ii.hasNext())
        {
            MGOnlineContentsListItem item = (MGOnlineContentsListItem)ii.next();
            // The result list is filtered in place before anything uses it. An item is dropped if
            // it is not visible, if it is hidden, or if its createdDate is later than now. For
            // example, an item created tomorrow is left out until that time.
            if (!StoreUtils.isVisibleItem(item) || item.isHiddenContent() || item.createdDate.compareTo(now) > 0)
            {
                ii.remove();
            }
        }

        if (loadingListener != null)
        {
            loadingListener.onContentsReceived();
        }

        // 現在のページ数と総ページ数を取得
        pageCount = itemList.getPageCount();
        currentPage = itemList.getCurrentPage();
        contentsList.addAll(items);

        appendItems(items);
        if (loadingListener != null)
        {
            loadingListener.onLoadCompleted();
        }

        // After the append, a result list that is still empty shows the "no items" message;
        // otherwise a stale error view is hidden.
        if (contentsList.isEmpty())
        {
            showNoItemMessage();
        } else if (errorView != null)
        {
            errorView.setVisibility(GONE);
        }
        finishListLoading(true);
    }

    // ------------------------------
    // リストビューのスクロール開始、終了
    public void onScrollStarted()
    {
        scrolling = true;
    }

    /**
     * Setting the flag back and redrawing lets covers held back during scrolling be drawn once the
     * list stops.
     */
    public void onScrollStopped()
    {
        scrolling = false;
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    public void setAdapter(final ContentsListAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * Requires the managers from setManager and listView from initLayout. It connects the
     * adapter's tap, price, look-inside and scroll callbacks to this view's listener fields.
     */
    public void initAdapter()
    {
        setAdapter(new ContentsListAdapter(context, syncManager, purchaseContentsManager));
        adapter.setListSelectedListener(listSelectedListener);
        adapter.setPriceButtonListener(priceButtonListener);
        adapter.setLookInsideListener(lookInsideButtonListener);
        adapter.setScrollListener(coverScrollListener);

        listView.setErrorMessageForFailToAddItem(context.getString(R.string.connect_error_msg));
        listView.setAdapter(adapter);
        listView.setAddListItemListener(this);
        listView.setOnScrollListener(scrollListener);
        listView.setUseFooterProgressBar(false);
    }

    @Override
    public void onStart()
    {
        // The detail view is started only while this view is attached. Pause and resume are passed
        // on whenever a detail view exists.
        if (isAttached() && detailView != null)
        {
            detailView.onStart();
        }
    }

    @Override
    public void onPause()
    {
        if (detailView != null)
        {
            detailView.onPause();
        }
    }

    @Override
    public void onResume()
    {
        if (detailView != null)
        {
            detailView.onResume();
        }
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();

        // Scroll position is saved as the first visible row plus its pixel offset. For example,
        // row 12 scrolled 40px above the top saves 12 and -40, and setSelectionFromTop restores
        // both.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int topOffset = 0;
        if (listView.getChildCount() > 0)
        {
            View firstVisibleChild = listView.getChildAt(0);
            topOffset = firstVisibleChild.getTop();
        }

        // The whole list is packed into bytes together with its item count, which unpackItems
        // needs to rebuild it.
        byte[] data = listCreater.packItems(contentsList);
        return new ProductListSavedState(superState, currentPage, pageCount, firstVisiblePosition, topOffset, contentsList.size(), data);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // Cleared first so that the loadDefault fallbacks below are not blocked by the loaded
        // check.
        loaded = false;

        if (!(state instanceof ProductListSavedState))
        {
            Log.e("PUBLIS", "ContentsListBaseView:onRestoreInstanceState state is invalid instance");
            super.onRestoreInstanceState(state);
            loadDefault();
            return;
        }

        ProductListSavedState savedState = (ProductListSavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        byte[] data = savedState.savedData;
        int itemCount = savedState.savedItemCount;

        List<MGLightContentsListItem> items = listCreater.unpackItems(data, itemCount);
        // If the bytes cannot be rebuilt into at least one item, the list is fetched again from
        // page 1.
        if (items == null || items.isEmpty())
        {
            Log.e("PUBLIS", "ContentsListBaseView:onRestoreInstanceState fail to restore content list");
            loadDefault();
            return;
        }

        currentPage = savedState.savedCurrentPage;
        pageCount = savedState.savedPageCount;
        contentsList.addAll(items);
        // Restored items go into contentsList and the adapter directly, without the visibility
        // filter used for server results.
        adapter.addItems(items);
        listView.setSelectionFromTop(savedState.savedFirstVisiblePosition, savedState.savedTopOffset);

        // Refreshes the restored rows as if a download had just finished.
        onDownloadComplete();
    }

    @Override
    public void setManager(MGDownloadManager downloadManager, MGFileManager fileManager, MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager, MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager, NetworkConnection connection, MGAccountManager accountManager, SyncManager syncManager, CoinManager coinManager)
    {
        super.setManager(downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, connection, accountManager, syncManager, coinManager);
        // storeCommon is expected to be set by the super call, since the update listener is
        // registered on it right away.
        storeCommon.setNotifyUpdateListener(updateListener);
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Unregisters from storeCommon, releases detail images, cancels any pending request and
        // releases the adapter. After this, adapter and storeCommon are null.
        super.onDetachedFromWindow();
        if (storeCommon != null)
        {
            storeCommon.setNotifyUpdateListener(null);
            storeCommon = null;
        }
        if (detailView != null)
        {
            ImageViewUtil.releaseImages(detailView);
            detailView = null;
        }
        if (loader != null)
        {
            loader.cancelLoad();
            loader = null;
        }
        if (adapter != null)
        {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void onAddListItem(ProgressListView.NotifyAddListItemResultListener listener)
    {
        // The callback is stored even when a request is already pending, so the load in progress
        // answers it in finishListLoading.
        addItemResultListener = listener;
        if (loader != null)
        {
            return;
        }
        // Asks for the page after the last one received. No request listener or loading listener
        // is set for these follow-up pages.
        loader = createLoader(currentPage + 1);
        if (loader == null)
        {
            return;
        }
        loader.startLoad(true);
        progressBar.show();
    }

    public void addItemsToAdapter(List<MGLightContentsListItem> items)
    {
        adapter.addItems(items);
    }

    public void addSearchIndexItems(List<SearchIndexContentsItem> items)
    {
        adapter.setItems(items);
    }

    /**
     * Builds a child screen that shares this view's managers. For CONTENTS_DETAIL_VIEW, extra1
     * must be an MGOnlineContentsListItem. extra2 is not read here.
     */
    public final StoreScreenBaseView createScreen(StoreConfig.StoreScreenType screenType, Object extra1, Object extra2)
    {
        final StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(context, downloadManager, fileManager, databaseManager, purchaseContentsManager,
                downloadServiceManager, taskManager, networkConnection, accountManager, syncManager, coinManager);
        switch (screenType)
        {
            case CONTENTS_DETAIL_VIEW:
            {
                MGOnlineContentsListItem item = (MGOnlineContentsListItem)extra1;
                info.setContentsId(item.contentsId);
                break;
            }
        }
        return StoreViewBuilder.instance.buildView(screenType, info);
    }

    /**
     * The order of steps matters: setManager registers the update listener, and initAdapter needs
     * its sync and purchase managers. A null title becomes an empty string.
     */
    public void applyViewInfo(StoreViewBuilder.BuildViewInfo info)
    {
        loaded = info.isLoaded();
        String title = info.getTitle();
        if (title == null) {
            title = "";
        }
        if (titleText != null) {
            titleText.setText(title);
        }
        setManager(info.getDownloadManager(), info.getFileManager(), info.getDatabaseManager(),
                info.getPurchaseContentsManager(), info.getDownloadServiceManager(),
                info.getTaskManager(), info.getNetworkConnection(), info.getAccountManager(), info.getSyncManager(), info.getCoinManager());
        initAdapter();
        // Items from the build info are added once the managers are set and the adapter exists.
        addItemsToAdapter(info.getContentsList());
    }

    /**
     * Saved list state. The Parcel constructor must read the fields in exactly the order
     * writeToParcel writes them.
     */
    private static class ProductListSavedState extends BaseSavedState
    {
        public final int savedCurrentPage;
        public final int savedPageCount;
        public final int savedFirstVisiblePosition;
        public final int savedTopOffset;
        public final int savedItemCount;
        public final int savedDataLength;
        public final byte[] savedData;

        public ProductListSavedState(Parcelable superState, int currentPage, int pageCount, int firstVisiblePosition, int topOffset, int itemCount, byte[] data)
        {
            super(superState);
            savedCurrentPage = currentPage;
            savedPageCount = pageCount;
            savedFirstVisiblePosition = firstVisiblePosition;
            savedTopOffset = topOffset;
            savedItemCount = itemCount;
            // A null array is recorded as length 0.
            savedDataLength = (data == null) ? 0 : data.length;
            savedData = data;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeInt(savedCurrentPage);
            out.writeInt(savedPageCount);
            out.writeInt(savedFirstVisiblePosition);
            out.writeInt(savedTopOffset);
            out.writeInt(savedItemCount);
            out.writeInt(savedDataLength);
            // The byte array is written only when the length is positive. Otherwise only the 0
            // length goes into the parcel, and reading it back gives null data.
            if (savedDataLength > 0 && savedData != null) {
                out.writeByteArray(savedData);
            }
        }

        public ProductListSavedState(Parcel in)
        {
            super(in);
            savedCurrentPage = in.readInt();
            savedPageCount = in.readInt();
            savedFirstVisiblePosition = in.readInt();
            savedTopOffset = in.readInt();
            savedItemCount = in.readInt();
            savedDataLength = in.readInt();
            // The buffer is sized from the stored length before reading, so the read matches what
            // was written.
            if (savedDataLength > 0) {
                savedData = new byte[savedDataLength];
                in.readByteArray(savedData);
            } else {
                savedData = null;
            }
        }

        public static final Creator<ProductListSavedState> CREATOR = new Creator<ProductListSavedState>()
        {
            @Override
            public ProductListSavedState createFromParcel(Parcel source)
            {
                return new ProductListSavedState(source);
            }

            @Override
            public ProductListSavedState[] newArray(int size)
            {
                return new ProductListSavedState[size];
            }
        };
    }

    /**
     * Static helpers give other store classes access to this view's detail view, scroll flag,
     * adapter and actions.
     */
    public static ContentsDetailView setDetailView(final ContentsListBaseView view, ContentsDetailView detailView) {
        view.detailView = detailView;
        return detailView;
    }

    public static ContentsDetailView getDetailView(final ContentsListBaseView view) {
        return view.detailView;
    }

    public static boolean isScrolling(final ContentsListBaseView view) {
        return view.scrolling;
    }

    public static ContentsListAdapter getAdapter(final ContentsListBaseView view) {
        return view.adapter;
    }

    public static StoreScreenBaseView createScreenView(final ContentsListBaseView view, StoreConfig.StoreScreenType screenType, Object extra1, Object extra2) {
        return view.createScreen(screenType, extra1, extra2);
    }

    public static void handlePriceButtonClick(final ContentsListBaseView view, MGOnlineContentsListItem item) {
        view.logPriceButtonClick(item);
    }

    public static void handleLookInsideButtonClick(final ContentsListBaseView view, MGOnlineContentsListItem item) {
        view.logLookInsideButtonClick(item);
    }

    /**
     * Posts a redraw to the main thread. The released check runs when the task executes, since the
     * view may be torn down after posting.
     */
    public static void postNotifyDataChanged(final ContentsListBaseView view) {
        view.handler.post(new Runnable() {
            @Override
            public void run() {
                if (view.released) {
                    return;
                }
                if (view.adapter != null) {
                    view.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Only the first row with the same contentsId gets the new issue number string. The adapter is
     * told about the item whether or not a row matched.
     */
    public static void updateItem(final ContentsListBaseView view, MGLightContentsListItem lightItem) {

        Iterator<MGLightContentsListItem> iterator = view.contentsList.iterator();
        while(iterator.hasNext()) {
            MGOnlineContentsListItem item = (MGOnlineContentsListItem) iterator.next();
            if(item.contentsId.equals(lightItem.contentsId)) {
                item.setIssueNumberLocked(lightItem.getIssueNumberStringLocked());
                break;
            }
        }

        view.adapter.updateItem(lightItem);
    }

    /**
     * 「立ち読みボタン」押下時のアクションログを採取します
     */
    public final void logLookInsideButtonClick(MGOnlineContentsListItem item) {
        String action = null;
        // ボタン状態の序数で判定する
        switch (item.getMainButtonStatus().ordinal()) {
            case 1:
                action = "lookinside";
                break;

            case 5:
                action = "read";
                break;

            default:
                break;
        }

        if (action != null) {
            AnalyticsConfig.action.sendEvent("list", action, item.contentsId, item.getTitleFallback(), null, null);
        }
    }

    /**
     * 「購入ボタン」押下時のアクションログを採取します
     */
    public final void logPriceButtonClick(MGOnlineContentsListItem item) {
        String action = null;
        // ボタン状態の序数で判定する
        switch (item.getDownloadButtonStatus().ordinal()) {
            case 2:
                if (item.getCodeLocked().equals("0") || item.isCompletedLocked()) {
                    action = "download";
                } else {
                    action = "purchase";
                }
                break;

            case 5:
                action = "read";
                break;

            default:
                break;
        }

        if (action != null) {
            AnalyticsConfig.action.sendEvent("list", action, item.contentsId, item.getTitleFallback(), null, null);
        }
    }
}
