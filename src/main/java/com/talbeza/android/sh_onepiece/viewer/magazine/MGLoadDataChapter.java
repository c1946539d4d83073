package com.talbeza.android.sh_onepiece.viewer.magazine;

import android.content.Context;

import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkItem;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.LoadingDataServer;
import com.talbeza.android.sh_onepiece.viewer.callback.OnCallbackLoadDataAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the chapters of one hen of a work for the viewer's chapter menu. The request is the one
 * the store's chapter list makes: it runs through a {@link LoadingDataServer} of its own, limited
 * to the single page asked for.
 */
public class MGLoadDataChapter implements LoadingDataServer.LoadingCallBack {
    public final Context context;
    public final boolean isPpvContent;
    /** 1-based position of the hen inside the work. */
    public final int page;
    /** Hens of the works listed before this one. */
    public final int pageCount;
    public final WorkItem workItem;
    public final boolean ascending;
    public final OnCallbackLoadDataAsyncTask<List<MGLightContentsListItem>> callback;
    /** Set once the callback has been given its result. */
    public boolean finished = false;

    public MGLoadDataChapter(Context context, boolean isPpvContent, int page, int pageCount, WorkItem workItem,
                             boolean ascending, OnCallbackLoadDataAsyncTask<List<MGLightContentsListItem>> callback) {
        this.context = context;
        this.isPpvContent = isPpvContent;
        this.page = page;
        this.pageCount = pageCount;
        this.workItem = workItem;
        this.ascending = ascending;
        this.callback = callback;
    }

    /**
     * Starts the load on the main thread. The callback hears onPreLoad at once and onLoaded when
     * the page has arrived (null when it failed).
     */
    public void execute() {
        callback.onPreLoad();
        List<WorkItem> workItems = new ArrayList<>();
        workItems.add(workItem);
        LoadingDataServer server = new LoadingDataServer(context);
        server.callBack = this;
        // The step is set so the server's neighbour sequence ends right after this page.
        server.startIndex = page;
        server.currentIndex = page;
        server.pendingStep = 2;
        server.loadPage(page, ascending, workItems);
    }

    @Override
    public void onLoaded(List<MGLightContentsListItem> list, int index) {
        if (finished || index != page) {
            return;
        }
        finished = true;
        callback.onLoaded(list);
    }

    @Override
    public void onError() {
        if (finished) {
            return;
        }
        finished = true;
        callback.onLoaded(null);
    }
}
