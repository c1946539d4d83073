package com.talbeza.android.sh_onepiece.store;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base of the store screens that show contents which can be downloaded: the host asks them about
 * waiting and cancelable downloads, and they refresh their items when downloads change.
 */
public class StoreScreenBaseUseDownloadView extends StoreScreenBaseView {

    public StoreScreenBaseUseDownloadView(Context context) {
        super(context);
    }

    public StoreScreenBaseUseDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True when the screen's content has a download that can be cancelled. */
    public boolean canCancelDownload() {
        return false;
    }

    /** True when the screen's content waits for its download to go on. */
    public boolean isDownloadWaiting() {
        return false;
    }

    /** Goes on with the screen's waiting download. */
    public void resumeWaitingDownload() {
    }

    /** True when an item of the screen waits for its download to go on. */
    public boolean hasWaitingDownload() {
        return false;
    }

    /** True when an item of the screen can be downloaded. */
    public boolean hasDownloadableItem() {
        return false;
    }

    /** True while the screen's list has pages not loaded yet. */
    public boolean hasMorePages() {
        return false;
    }

    /** Redraws the items from their latest state. */
    public void refreshItems() {
    }

    /** Contents of the screen changed. */
    public void onContentsUpdated() {
        refreshItems();
    }

    /** A download ended, or the items' purchase state may have changed. */
    public void onDownloadComplete() {
        refreshItems();
    }

    /**
     * Opens a detail screen over this one.
     *
     * @return true when it was opened, so it is to be shown
     */
    public boolean shouldShowDetailView(ContentsDetailView detailView) {
        return pushView(detailView);
    }
}
