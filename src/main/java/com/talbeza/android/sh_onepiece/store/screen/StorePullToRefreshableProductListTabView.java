/*
 * A product list tab that wraps its list in a pull-to-refresh container. buildStoreScreen checks
 * the create type, then constructs the view, inflates the layout with initLayout, applies the
 * build info and starts the default load. Pulling starts disabled and is switched to
 * PULL_FROM_START by a load listener, by onResume, or by a state restore after a finished load. A
 * pull calls refreshListener, which either ends the gesture at once (offline, or a load still
 * running) or reloads page 1 and ends the gesture from that load's callbacks. Mode changes and
 * refresh completion coming from load callbacks are posted through the inherited handler rather
 * than applied directly.
 */
package com.talbeza.android.sh_onepiece.store.screen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.store.ContentsDetailView;
import com.talbeza.android.sh_onepiece.store.ContentsListBaseView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.util.CoverImageCache;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.sh_onepiece.widget.ProgressListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshCustomView;

public class StorePullToRefreshableProductListTabView extends StoreProductListTabView {

    /**
     * Builder of type StoreViewBuilder.ViewBuilder; both methods report
     * PULL_TO_REFRESHABLE_PRODUCT_LIST_TAB_VIEW, and buildView returns null whenever
     * buildStoreScreen rejects the create type.
     */
    public static final StoreViewBuilder.ViewBuilder VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        public StoreScreenBaseView buildView (StoreViewBuilder.BuildViewInfo buildViewInfo) {
          return StorePullToRefreshableProductListTabView.buildStoreScreen (buildViewInfo, StoreConfig.StoreScreenType.PULL_TO_REFRESHABLE_PRODUCT_LIST_TAB_VIEW);
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType () {
            return StoreConfig.StoreScreenType.PULL_TO_REFRESHABLE_PRODUCT_LIST_TAB_VIEW;
        }
    };

    /**
     * プルダウンリフレッシュ判定用のスクロール位置情報を返すListener
     */
    public final PullToRefreshCustomView.OnScrollInfoListener scrollInfoListener = new PullToRefreshCustomView.OnScrollInfoListener() {
        public int getScrollPosition () {
            // The guard counts this container's children, while the position itself is read from
            // the list's first child; if either is missing the result is 0.
            if (StorePullToRefreshableProductListTabView.this.getChildCount() <= 0)
            {
                return 0;
            }
            View childView;
            childView = StorePullToRefreshableProductListTabView.this.listView.getChildAt (0);
            if (childView == null)
            {
                return 0;
            }
            // Top offset of the list's first visible child, relative to the list, in pixels; a row
            // scrolled 40 pixels up gives -40.
            return childView.getTop ();
        }
        public int getScrollRange (View refreshableView) {
            int viewHeight;
            View contentChild;
            ListView list;
            list = StorePullToRefreshableProductListTabView.this.listView;
            if (list.getChildCount () <= 0)
            {
                return 0;
            }
            contentChild = list.getChildAt (0);
            if (contentChild == null)
            {
                return 0;
            }
            // 最初の要素の高さが表示領域を超える分を返す（超えない場合は0）
            viewHeight = Math.max(0, contentChild.getHeight() - (refreshableView.getHeight() - refreshableView.getPaddingTop() - refreshableView.getPaddingBottom()));
            // Example: a 1200-pixel first row in a 1000-pixel view with 50 pixels of padding at
            // top and bottom gives max(0, 1200 - 900) = 300, while an 800-pixel row gives 0.
            return viewHeight;
        }
    };
    /**
     * リフレッシュを実際に行うListener
     */
    public final PullToRefreshBase.OnRefreshListener<LinearLayout> refreshListener = new PullToRefreshBase.OnRefreshListener<LinearLayout> () {
        @Override
        public void onRefresh (PullToRefreshBase<LinearLayout> refreshView) {
            String message;
            // When offline, a short toast is shown and the gesture ends immediately, so the
            // refresh indicator does not stay up with nothing loading.
            if (MGConnectionManager.isOffline ())
            {
                message = StorePullToRefreshableProductListTabView.this.context.getString (R.string.refresh_offline_message);
                Toast.makeText (StorePullToRefreshableProductListTabView.this.context, message, Toast.LENGTH_SHORT).show ();
                StorePullToRefreshableProductListTabView.this.pullToRefreshView.onRefreshComplete ();
            }
            else
            {
                // A loader that is PENDING or RUNNING is left alone: the pull simply ends and no
                // second load is started over it.
                if (StorePullToRefreshableProductListTabView.this.getLoaderStatus () != AsyncTask.Status.FINISHED)
                {
                    StorePullToRefreshableProductListTabView.this.pullToRefreshView.onRefreshComplete ();
                }
                else
                {
                    // Reloads from page 1. Completed, failed and reset loads each end the gesture
                    // through completeRefresh, and received contents update the list as they
                    // arrive.
                    StorePullToRefreshableProductListTabView.this.loadContentsPage (1, new ContentsListBaseView.ContentsLoadingListener () {
                        public void onLoadCompleted () {
                            StorePullToRefreshableProductListTabView.this.completeRefresh ();
                        }
                        public void onContentsReceived () {
                            StorePullToRefreshableProductListTabView.this.updateListView ();
                        }
                        public void onLoadFailed () {
                            StorePullToRefreshableProductListTabView.this.completeRefresh ();
                        }
                        public void onContentsReset () {
                            StorePullToRefreshableProductListTabView.this.completeRefresh ();
                        }
                        public void onLoadBegin () {
                        }
                        public void onLoadStopped () {
                        }
                        public void onCoverImagesInvalidated () {
                            CoverImageCache.instance.clear ();
                        }
                    });
                    // Set right after the load is started, not when it finishes: 600000 ms puts
                    // nextRefreshTime 10 minutes after this pull began.
                    StorePullToRefreshableProductListTabView.this.nextRefreshTime = System.currentTimeMillis () + 600000L;
                }
            }
        }
    };
    /**
     * Null until initLayout runs. The posted runnables check for null, but the direct setMode
     * calls in onRestoreInstanceState and onResume assume initLayout has already run.
     */
    public PullToRefreshCustomView pullToRefreshView;

    /**
     * Only the two loading listeners are set up here; no layout is built, so initLayout must run
     * before anything touches pullToRefreshView. buildStoreScreen does this.
     */
    public StorePullToRefreshableProductListTabView (StoreViewBuilder.BuildViewInfo buildViewInfo) {
        super (buildViewInfo);
        this.pullToRefreshView = null;
        // This listener re-enables pulling only after a completed load or a contents reset; a
        // failed load leaves the mode as it was.
        this.defaultLoadingListener = new ContentsListBaseView.ContentsLoadingListener () {
            public void onLoadCompleted () {
                StorePullToRefreshableProductListTabView.this.setPullToRefreshMode (PullToRefreshBase.Mode.PULL_FROM_START);
            }
            public void onContentsReceived () {
            }
            public void onLoadFailed () {
            }
            public void onContentsReset () {
                StorePullToRefreshableProductListTabView.this.setPullToRefreshMode (PullToRefreshBase.Mode.PULL_FROM_START);
            }
            public void onLoadBegin () {
            }
            public void onLoadStopped () {
            }
            public void onCoverImagesInvalidated () {
            }
        };
        // Used by onResume. Unlike the default listener, it pushes received contents to the list,
        // re-enables pulling on failure as well, and jumps back to the top on reset.
        this.pullLoadingListener = new ContentsListBaseView.ContentsLoadingListener () {
            public void onLoadCompleted () {
                StorePullToRefreshableProductListTabView.this.setPullToRefreshMode (PullToRefreshBase.Mode.PULL_FROM_START);
            }
            public void onContentsReceived () {
                StorePullToRefreshableProductListTabView.this.updateListView ();
            }
            public void onLoadFailed () {
                StorePullToRefreshableProductListTabView.this.setPullToRefreshMode (PullToRefreshBase.Mode.PULL_FROM_START);
            }
            public void onContentsReset () {
                // setSelectionFromTop(0, 0) places item 0 flush with the list's top edge.
                StorePullToRefreshableProductListTabView.this.listView.setSelectionFromTop (0, 0);
            }
            public void onLoadBegin () {
            }
            public void onLoadStopped () {
            }
            public void onCoverImagesInvalidated () {
                CoverImageCache.instance.clear ();
            }
        };
    }

    /**
     * Ends the refresh gesture on the handler's queue; the null check covers a call made before
     * initLayout.
     */
    private void completeRefresh ()
    {
        this.handler.post (new Runnable () {
            @Override
            public void run () {
                if (StorePullToRefreshableProductListTabView.this.pullToRefreshView != null)
                {
                    StorePullToRefreshableProductListTabView.this.pullToRefreshView.onRefreshComplete ();
                }
            }
        });
    }

    @Override
    public void initLayout () {
        LayoutInflater inflater;
        View rootView;
        inflater = (LayoutInflater) this.context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate (R.layout.store_pull_to_refreshable_product_list_tab_view, null);
        this.pullToRefreshView = (PullToRefreshCustomView) rootView.findViewById (R.id.pullToRefreshView);
        this.listView = (ProgressListView) rootView.findViewById (R.id.productList);
        this.progressBar = (CustomProgressBarLayout) rootView.findViewById (R.id.progressBar);
        // Pulling starts disabled and is turned on only once a load ends, or when restored state
        // finds the loader finished.
        this.pullToRefreshView.setMode (PullToRefreshBase.Mode.DISABLED);
        this.pullToRefreshView.setOnScrollInfoListener (this.scrollInfoListener);
        this.pullToRefreshView.setOnRefreshListener (this.refreshListener);
        this.listView.setOnScrollListener (this.titlebarScrollListener);
        errorView = rootView.findViewById (R.id.error_view);
        int iconButtonHeight = context.getResources().getDimensionPixelSize (R.dimen.bookshelf_button_height);
        int bottomMargin = context.getResources().getDimensionPixelSize (R.dimen.bookshelf_button_margin_bottom);
        // Extra bottom padding of one button height plus two margins is added to the existing
        // padding; for example, 48 + 2×8 = 64 pixels lets the last rows scroll that far above the
        // bottom edge.
        listView.setPadding (listView.getPaddingLeft(), listView.getPaddingTop(),
                             listView.getPaddingRight(), listView.getPaddingBottom()
                             + iconButtonHeight + bottomMargin * 2);
        addView (rootView);
    }

    @Override
    public void onRestoreInstanceState (Parcelable stateParcelable) {
        super.onRestoreInstanceState (stateParcelable);
        // Pulling is allowed only when the loader status is FINISHED; any other status keeps it
        // disabled.
        if (getLoaderStatus () == AsyncTask.Status.FINISHED)
        {
            this.pullToRefreshView.setMode (PullToRefreshBase.Mode.PULL_FROM_START);
        }
        else
        {
            this.pullToRefreshView.setMode (PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    public void onResume () {
        // Disabled first, so that no pull can start while the detail view resumes and loading is
        // decided.
        this.pullToRefreshView.setMode (PullToRefreshBase.Mode.DISABLED);
        if (this.isShowingDetail ())
        {
            ContentsDetailView shownDetailView = this.detailView;
            if (shownDetailView != null)
            {
                shownDetailView.onResume ();
            }
        }
        // When loading is enabled, pulling stays disabled here and pullLoadingListener turns it on
        // when the load ends. When loading is not enabled, pulling is turned on at once. The flag
        // is read again after startLoading, so any change made by that call is honoured.
        if (this.isLoadingEnabled ())
        {
            this.startLoading (this.pullLoadingListener);
        }
        if (!this.isLoadingEnabled ())
        {
            this.pullToRefreshView.setMode (PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Returns null after logging when StoreProductListView rejects the create type. Otherwise
     * initLayout runs first, so pullToRefreshView and listView exist before applyViewInfo and
     * loadDefault run.
     */
    public static StoreScreenBaseView buildStoreScreen (StoreViewBuilder.BuildViewInfo buildViewInfo, StoreConfig.StoreScreenType screenType)
    {

        StorePullToRefreshableProductListTabView productListTabView;

        if (!StoreProductListView.isAcceptableCreateType (buildViewInfo.getListCreateType ()))
        {

            Log.e ("PUBLIS", "StorePullToRefreshableProductListTabView::buildStoreScreen() unacceptable create type");
            productListTabView = null;

        }
        else
        {

            productListTabView = new StorePullToRefreshableProductListTabView (buildViewInfo);
            productListTabView.initLayout();
            productListTabView.applyViewInfo (buildViewInfo);
            productListTabView.loadDefault ();

        }

        return productListTabView;

    }

    /**
     * The mode is captured as final for the posted runnable. Changes are applied in post order, so
     * the last one posted wins.
     */
    private void setPullToRefreshMode (final PullToRefreshBase.Mode mode)
    {
        this.handler.post (new Runnable () {
            @Override
            public void run () {
                if (StorePullToRefreshableProductListTabView.this.pullToRefreshView != null)
                {
                    StorePullToRefreshableProductListTabView.this.pullToRefreshView.setMode (mode);
                }
            }
        });
    }

}
