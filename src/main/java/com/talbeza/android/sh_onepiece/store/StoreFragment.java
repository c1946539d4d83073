/*
 * Hosts one store screen as a page of the main pager. FRAGMENT_BUILDER creates the fragment, hands
 * it the managers and takes the screen type from its StoreTopFragmentInfo argument. onCreateView
 * then has StoreViewBuilder build the screen from those fields, so they must be set before the
 * view is created. Pager selection, lifecycle and back key calls are passed on to the screen, each
 * guarded against a screen that was never built or was dropped in onDestroyView. The screen
 * reports its own scrolling into scrollY through pageScrollListener.
 */
package com.talbeza.android.sh_onepiece.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.main.MainPagerFragmentBuilder;
import com.talbeza.android.sh_onepiece.main.MainPagerFragmentConfig;
import com.talbeza.android.sh_onepiece.pagerview.PagerFragment;
import com.talbeza.android.sh_onepiece.pagerview.PagerView;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.widget.ControllableScrollView;

/**
 * A page of the main pager showing a store screen (the argument StoreTopFragmentInfo says
 * which). The screen follows the page's selection and lifecycle and gets the back key first.
 */
public class StoreFragment extends PagerFragment {

    public static final MainPagerFragmentBuilder.FragmentBuilder FRAGMENT_BUILDER = new MainPagerFragmentBuilder.FragmentBuilder() {
        // The argument is cast to StoreTopFragmentInfo without a check, so any other argument type
        // fails here; its screen type decides which screen onCreateView builds.
        @Override
        public PagerFragment buildFragment(MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager,
                                           MGDatabaseManager databaseManager, MGFileManager fileManager,
                                           MGPurchaseContentsManager purchaseContentsManager, MGTaskManager taskManager,
                                           MGAccountManager accountManager, SyncManager syncManager, CoinManager coinManager,
                                           NetworkConnection networkConnection, String pagerKey, ViewGroup container,
                                           Object argument) {
            StoreFragment fragment = new StoreFragment();
            fragment.downloadManager = downloadManager;
            fragment.downloadServiceManager = downloadServiceManager;
            fragment.databaseManager = databaseManager;
            fragment.fileManager = fileManager;
            fragment.purchaseContentsManager = purchaseContentsManager;
            fragment.taskManager = taskManager;
            fragment.accountManager = accountManager;
            fragment.syncManager = syncManager;
            fragment.coinManager = coinManager;
            fragment.networkConnection = networkConnection;
            fragment.screenType = ((StoreTopFragmentInfo) argument).getScreenType();
            return fragment;
        }

        @Override
        public MainPagerFragmentConfig.FragmentType getFragmentType() {
            // Marks every page made by this builder as a store fragment.
            return MainPagerFragmentConfig.FragmentType.STORE_FRAGMENT;
        }
    };

    public MGDownloadManager downloadManager;
    public MGDownloadServiceManager downloadServiceManager;
    public MGDatabaseManager databaseManager;
    public MGFileManager fileManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public MGTaskManager taskManager;
    public MGAccountManager accountManager;
    public SyncManager syncManager;
    public CoinManager coinManager;
    public NetworkConnection networkConnection;
    public StoreConfig.StoreScreenType screenType;
    /**
     * Null until onCreateView and again after onDestroyView; buildView may also give null, so
     * every use checks it first.
     */
    public StoreScreenBaseView screenView = null;
    /** Last scroll position the screen reported. */
    public int scrollY = 0;

    /** Keeps the scroll position of the screen's scroll view. */
    public final ControllableScrollView.ScrollListener pageScrollListener = new ControllableScrollView.ScrollListener() {
        @Override
        public void onScroll(int y) {
            scrollY = y;
        }

        @Override
        public void onScrollChanged(int oldY, int y) {
            // Both callbacks store only the new position, so scrollY holds whichever report came
            // last.
            scrollY = y;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view info carries the managers the builder copied in, so the screen works with the
        // same managers as its fragment.
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(getActivity(), downloadManager, fileManager,
                databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection,
                accountManager, syncManager, coinManager);
        // Hands over the pager scroll listener the fragment holds at this point; one set later
        // reaches the screen through setScrollListener.
        info.setPagerScrollListener(scrollListener);
        screenView = StoreViewBuilder.instance.buildView(screenType, info);
        if (screenView != null) {
            screenView.setParentScrollListener(pageScrollListener);
            // A page selected before its view existed still gets onTabSelected here, so the screen
            // does not miss its selection.
            if (selectedPosition >= 0) {
                screenView.onTabSelected(selectedPosition);
            }
        }
        // May be null when the builder makes no screen for the type.
        return screenView;
    }

    @Override
    public void setScrollListener(PagerView.PagerScrollListener listener) {
        super.setScrollListener(listener);
        // Before onCreateView there is no screen yet, so only the superclass call runs.
        if (screenView != null) {
            screenView.setPagerScrollListener(listener);
        }
    }

    @Override
    public void select(int position) {
        super.select(position);
        if (screenView != null) {
            screenView.onTabSelected(position);
        }
    }

    @Override
    public void deselect() {
        super.deselect();
        if (screenView != null) {
            // Leaving the page pauses the screen as a lifecycle pause does; coming back sends
            // onTabSelected through select, not onResume.
            screenView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a selected page refreshes its screen on resume, so pages not selected in the pager
        // stay idle.
        if (screenView != null && selectedPosition >= 0) {
            screenView.onResumeUpdate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (screenView != null) {
            screenView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (screenView != null) {
            // Releasing before dropping the reference lets the screen mark itself released; the
            // null then makes every later call skip it.
            screenView.releaseResources();
            screenView = null;
        }
    }

    @Override
    public View getContentView() {
        return screenView;
    }

    /** Scrolls the store top back to its start. */
    @Override
    public void resetScroll() {
        // Only the store top has a scroll view to move; for any other screen only scrollY is
        // reset.
        if (screenView instanceof StoreTopView && ((StoreTopView) screenView).scrollView != null) {
            ((StoreTopView) screenView).scrollView.scrollTo(0, 0);
        }
        scrollY = 0;
    }

    @Override
    public void removeSubView() {
        if (screenView != null) {
            // Closes every screen opened over the fragment's screen and shows that screen again.
            screenView.resetScreen();
        }
    }

    @Override
    public boolean consumeBackKey() {
        // goBack runs only when canGoBack is true, and it can still return false, as when back is
        // blocked or the opened screen is not removable; then the key is not consumed.
        return screenView != null && screenView.canGoBack() && screenView.goBack();
    }

    /** Back goes back inside the screen; with nothing to go back to, the activity closes. */
    @Override
    public void onBackKeyDown() {
        // A fragment without an activity does nothing when the screen does not take the key.
        if (!consumeBackKey() && getActivity() != null) {
            getActivity().finish();
        }
    }
}
