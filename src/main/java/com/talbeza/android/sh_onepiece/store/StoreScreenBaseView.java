package com.talbeza.android.sh_onepiece.store;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.pagerview.PagerView;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.widget.ControllableScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every store screen: a FrameLayout holding the managers, the lifecycle hooks the host
 * calls, and the stack of screens opened over it (pushView, goBack).
 *
 * A pushed screen is added to the same container as this one and this screen is hidden; going
 * back removes it and shows this screen again.
 */
public class StoreScreenBaseView extends FrameLayout {

    /** Duration (ms) of the slide when a screen is pushed or removed. */
    public static final int SCREEN_ANIMATION_DURATION = 300;

    /** A screen opened over this one. */
    public static class ChildViewInfo {
        public final StoreScreenBaseView view;
        public final ViewGroup parentView;
        public final boolean removable;

        public ChildViewInfo(StoreScreenBaseView view, ViewGroup parentView, boolean removable) {
            this.view = view;
            this.parentView = parentView;
            this.removable = removable;
        }

        public StoreScreenBaseView getView() {
            return view;
        }

        /** Container the screen was added to. */
        public ViewGroup getParentView() {
            return parentView;
        }

        /** False when back must not remove the screen. */
        public boolean isRemovable() {
            return removable;
        }
    }

    public Context context;
    public MGDownloadManager downloadManager;
    public MGFileManager fileManager;
    public MGDatabaseManager databaseManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public MGDownloadServiceManager downloadServiceManager;
    public MGTaskManager taskManager;
    public NetworkConnection networkConnection;
    public MGAccountManager accountManager;
    public SyncManager syncManager;
    public CoinManager coinManager;
    /** Purchase, download and list-update handling shared by the product screens. */
    public StoreCommon storeCommon;
    public StoreContentsArrayListCreater listCreater;

    /** Set once the screen is released or detached; late callbacks then do nothing. */
    public boolean released = false;
    /** Screens opened over this one, the current one first. */
    public final List<ChildViewInfo> childViews = new ArrayList<ChildViewInfo>();
    /** While true, back presses are not handled by this screen. */
    public boolean backBlocked = false;
    /** Screen that opened this one; null for a root screen. */
    public StoreScreenBaseView parentView = null;

    /** Host handler told (arg1) where the title bar must move: 0 shown, -headerOffset hidden. */
    public Handler handler = null;
    /** Height of the host's title bar. */
    public int headerOffset = 0;
    public boolean titlebarShown = true;
    public PagerView.PagerScrollListener pagerScrollListener = null;
    /** Told of the scrolls of the screen's own scroll view by the page holding the screen. */
    public ControllableScrollView.ScrollListener parentScrollListener = null;
    /** Set when the screen must reload when it is next shown. */
    public boolean reloadRequired = false;
    /** Set once the screen's pager tab has been selected. */
    public boolean tabSelected = false;

    /**
     * Moves the host's title bar with a list's scroll: it hides when the list scrolls down past
     * its first row and shows again when the list goes back up.
     */
    public final AbsListView.OnScrollListener titlebarScrollListener = new AbsListView.OnScrollListener() {
        public int lastFirstVisibleItem = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem > lastFirstVisibleItem && titlebarShown) {
                setTitlebarState(false);
                sendTitlebarOffset(-headerOffset);
            } else if (firstVisibleItem < lastFirstVisibleItem && !titlebarShown) {
                setTitlebarState(true);
                sendTitlebarOffset(0);
            }
            lastFirstVisibleItem = firstVisibleItem;
        }
    };

    public StoreScreenBaseView(Context context) {
        super(context);
        this.context = context;
    }

    public StoreScreenBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Sets the managers the screen works with, and makes its StoreCommon and list creater.
     */
    public void setManager(MGDownloadManager downloadManager, MGFileManager fileManager,
                           MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager,
                           MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager,
                           NetworkConnection networkConnection, MGAccountManager accountManager,
                           SyncManager syncManager, CoinManager coinManager) {
        this.downloadManager = downloadManager;
        this.fileManager = fileManager;
        this.databaseManager = databaseManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.downloadServiceManager = downloadServiceManager;
        this.taskManager = taskManager;
        this.networkConnection = networkConnection;
        this.accountManager = accountManager;
        this.syncManager = syncManager;
        this.coinManager = coinManager;
        if (storeCommon != null) {
            storeCommon.release();
        }
        storeCommon = new StoreCommon(context, downloadManager, fileManager, databaseManager, purchaseContentsManager,
                downloadServiceManager, syncManager);
        listCreater = new StoreContentsArrayListCreater(databaseManager);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setTitlebarHeight(int height) {
        headerOffset = height;
    }

    public void setTitlebarState(Boolean shown) {
        titlebarShown = shown;
    }

    /** Tells the host handler to move the title bar to the offset. */
    public final void sendTitlebarOffset(int offset) {
        if (handler != null) {
            Message m = Message.obtain();
            m.arg1 = offset;
            handler.sendMessage(m);
        }
    }

    public void setPagerScrollListener(PagerView.PagerScrollListener listener) {
        pagerScrollListener = listener;
    }

    public PagerView.PagerScrollListener getPagerScrollListener() {
        return pagerScrollListener;
    }

    public void setParentScrollListener(ControllableScrollView.ScrollListener listener) {
        parentScrollListener = listener;
    }

    public void setParentView(StoreScreenBaseView parentView) {
        this.parentView = parentView;
    }

    // ----- lifecycle, called by the host ----- //

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    /** The screen came into view. */
    public void onScreenShown() {
    }

    /** The screen went out of view. */
    public void onScreenHidden() {
    }

    /** The host resumed while this screen is its current page. */
    public void onResumeUpdate() {
    }

    /** The pager tab of this screen was selected. */
    public void onTabSelected(int selectedTabPosition) {
    }

    /** The pager is about to show this screen. */
    public void preload() {
    }

    /** Lets go of what the screen holds; it is not used again. */
    public void releaseResources() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    /** True while the screen has a state that back must undo first. */
    public boolean isActive() {
        return false;
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    /** Reloads what the screen shows: it is resumed again. */
    public void reloadScreen() {
        onResume();
    }

    /** Goes back to this screen itself, removing every screen opened over it. */
    public void resetScreen() {
        while (!childViews.isEmpty()) {
            ChildViewInfo info = childViews.remove(0);
            info.getView().releaseResources();
            info.getParentView().removeView(info.getView());
        }
        setVisibility(VISIBLE);
    }

    /**
     * Closes this screen: its opener removes it; the screen of a store activity finishes the
     * activity; any other is taken out of its container.
     */
    public void finishScreen() {
        if (parentView != null && parentView.removeChildView(this)) {
            return;
        }
        if (context instanceof StoreViewActivity && ((StoreViewActivity) context).screenView == this) {
            ((Activity) context).finish();
            return;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        released = true;
        if (storeCommon != null) {
            storeCommon.release();
        }
    }

    // ----- screens opened over this one ----- //

    /** True while a screen opened over this one is shown. */
    public boolean isSubScreenShown() {
        return !childViews.isEmpty();
    }

    public boolean isBackEnabled() {
        return !backBlocked;
    }

    /** True when back has something to do in this screen. */
    public boolean canGoBack() {
        return !childViews.isEmpty() || isActive();
    }

    /**
     * Handles back: the current opened screen goes back inside itself if it can, or is removed.
     *
     * @return true when back was handled
     */
    public boolean goBack() {
        if (backBlocked || childViews.isEmpty()) {
            return false;
        }
        ChildViewInfo current = childViews.get(0);
        if (current.getView().canGoBack()) {
            return current.getView().goBack();
        }
        if (!current.isRemovable()) {
            return false;
        }
        return removeChildView(current.getView());
    }

    /** Opens a screen over this one, sliding it in. */
    public boolean pushView(StoreScreenBaseView view) {
        return pushViewWithAnimation(view, true, null);
    }

    /**
     * Opens a screen over this one.
     *
     * @param parentView       container to add it to; null for this screen's own container
     * @param keepParentShown  true to leave this screen visible under the new one
     */
    public boolean pushView(StoreScreenBaseView view, boolean animate, ViewGroup parentView, boolean keepParentShown) {
        boolean pushed = pushViewWithAnimation(view, animate, parentView);
        if (pushed && keepParentShown) {
            setVisibility(VISIBLE);
        }
        return pushed;
    }

    public boolean pushViewWithAnimation(StoreScreenBaseView view, boolean animate, ViewGroup parentView) {
        Animation childAnimation = new TranslateAnimation(getWidth(), 0, 0, 0);
        Animation parentAnimation = new TranslateAnimation(0, -getWidth(), 0, 0);
        return addChildView(view, animate, parentView, true, childAnimation, parentAnimation);
    }

    /**
     * Adds a screen over this one and hides this screen (and the screen shown before it).
     *
     * @return false when there is no screen or no container to add it to
     */
    public boolean addChildView(StoreScreenBaseView view, boolean animate, ViewGroup parentView, boolean removable,
                                Animation childAnimation, Animation parentAnimation) {
        if (view == null) {
            return false;
        }
        ViewGroup container = parentView != null ? parentView : (ViewGroup) getParent();
        if (container == null) {
            return false;
        }
        if (!childViews.isEmpty()) {
            childViews.get(0).getView().setVisibility(GONE);
        }
        view.setParentView(this);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        childViews.add(0, new ChildViewInfo(view, container, removable));
        if (animate) {
            childAnimation.setDuration(SCREEN_ANIMATION_DURATION);
            parentAnimation.setDuration(SCREEN_ANIMATION_DURATION);
            view.startAnimation(childAnimation);
            startAnimation(parentAnimation);
        }
        setVisibility(GONE);
        return true;
    }

    /**
     * Removes a screen opened over this one; the screen shown before it (or this screen) comes
     * back.
     *
     * @return false when the screen was not opened over this one
     */
    public boolean removeChildView(StoreScreenBaseView view) {
        ChildViewInfo found = null;
        for (ChildViewInfo info : childViews) {
            if (info.getView() == view) {
                found = info;
                break;
            }
        }
        if (found == null) {
            return false;
        }
        childViews.remove(found);
        Animation animation = new TranslateAnimation(0, getWidth(), 0, 0);
        animation.setDuration(SCREEN_ANIMATION_DURATION);
        view.startAnimation(animation);
        found.getParentView().removeView(view);
        view.releaseResources();
        if (childViews.isEmpty()) {
            restoreParent(found.getParentView(), 0);
        } else {
            childViews.get(0).getView().setVisibility(VISIBLE);
        }
        return true;
    }

    /** Shows this screen again in its container after the delay (ms), and resumes it. */
    public void restoreParent(final ViewGroup container, long delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                container.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                onResume();
            }
        }, delay);
    }

    public void stopChildViews() {
        for (ChildViewInfo info : childViews) {
            info.getView().onStop();
        }
    }

    public void resumeChildViews() {
        if (!childViews.isEmpty()) {
            childViews.get(0).getView().onResume();
        }
    }

    public void releaseChildViews() {
        for (ChildViewInfo info : childViews) {
            info.getView().releaseResources();
        }
    }
}
