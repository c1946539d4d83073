package com.talbeza.android.sh_onepiece.store.screen;

import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;

/**
 * A product list shown as a page of a tab pager: it reloads from the first page when it comes
 * back after its refresh time, and a reload replaces the items shown.
 */
public class StoreProductListTabView extends StoreProductListView {

    /** Time (ms) a loaded list stays before it is loaded again. */
    public static final long REFRESH_INTERVAL = 600000L;

    /** Hears the reloads started when the view comes back. */
    public ContentsLoadingListener pullLoadingListener = null;
    /** Time (System.currentTimeMillis) after which the list is loaded again. */
    public long nextRefreshTime = 0L;

    public StoreProductListTabView(StoreViewBuilder.BuildViewInfo buildViewInfo) {
        super(buildViewInfo);
    }

    /** True when no load runs, the list may load, and its refresh time has come. */
    public boolean isLoadingEnabled() {
        return !loaded && getLoaderStatus() == AsyncTask.Status.FINISHED && System.currentTimeMillis() >= nextRefreshTime;
    }

    /** Loads the list again from its first page. */
    public void startLoading(ContentsLoadingListener listener) {
        nextRefreshTime = System.currentTimeMillis() + REFRESH_INTERVAL;
        loadContentsPage(1, listener);
        progressBar.show();
    }

    /** True while a detail screen opened from the list is shown. */
    public boolean isShowingDetail() {
        return detailView != null && detailView.getParent() != null && detailView.getVisibility() == VISIBLE;
    }

    public void updateListView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A first page that arrives while items are shown replaces them: the listener hears
     * onCoverImagesInvalidated before and onContentsReset after.
     */
    @Override
    public void onContentListLoaded(BaseContentListLoader.ContentList result) {
        ContentsLoadingListener listener = loadingListener;
        boolean reset = result instanceof ServerContentListLoader.ItemBaseContentList
                && ((ServerContentListLoader.ItemBaseContentList) result).getCurrentPage() == 1
                && !contentsList.isEmpty();
        if (reset) {
            if (listener != null) {
                listener.onCoverImagesInvalidated();
            }
            clearList();
        }
        super.onContentListLoaded(result);
        if (reset && listener != null) {
            listener.onContentsReset();
        }
    }
}
