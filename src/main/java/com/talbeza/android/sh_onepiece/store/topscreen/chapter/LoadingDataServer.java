/*
 * Fetches pages of chapter list items from the "serial_volume" web API on background AsyncTasks.
 * It caches each page by its index in one of two maps, chosen by the reverse flag. loadChapters
 * resets the paging state, restarts a one-hour timer that empties both caches, loads the requested
 * page and prefetches page 1 of the opposite order. loadPage serves a page from cache or fetches
 * it, reports it through LoadingCallBack, then calls loadNextPage, which chains loads of the
 * neighbouring pages. PrefetchTask fills the cache without callbacks and may also write a
 * continue-reading record to the database.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.LastReadContentInfo;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.store.topscreen.HenItem;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkItem;
import com.talbeza.android.sh_onepiece.util.GeneralWebApiParamCreater;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class LoadingDataServer {
    public AsyncTask<Void, Void, List<MGLightContentsListItem>> loadTask;
    public AsyncTask<Void, Void, List<MGLightContentsListItem>> prefetchTask;
    public LoadingCallBack callBack;
    /**
     * Content ID of the first item of page 1 in reverse order; it is filled only while empty and
     * is reset to empty when loadChapters changes the order.
     */
    public String firstContentId = "";

    public HashMap<Integer, List<MGLightContentsListItem>> primaryCache = new HashMap<>();
    public HashMap<Integer, List<MGLightContentsListItem>> secondaryCache = new HashMap<>();
    /**
     * Order of the last loadChapters call. Its value is passed as the reverse argument of
     * loadPage, so true reads and fills primaryCache.
     */
    public boolean ascending = true;
    /**
     * Page index the current chain of loads started from; loadNextPage stops once currentIndex
     * reaches startIndex + 2.
     */
    public int startIndex;
    public int currentIndex;
    /**
     * Amount added to currentIndex by the next loadNextPage call: -1 right after loadChapters,
     * then 2.
     */
    public int pendingStep = -1;
    public CountDownTimer expiryTimer;
    public static LoadingDataServer instance = null;
    public Context context;

    public LoadingDataServer(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on the first call only; later calls return it with the context
     * from that first call and ignore their argument.
     */
    public static LoadingDataServer getInstance(Context context) {
        if (instance == null) {
            instance = new LoadingDataServer(context);
        }
        return instance;
    }

    public void clearCache() {
        primaryCache.clear();
        secondaryCache.clear();
    }

    /**
     * Starts a new paging run at startIndex and replaces the callback; pages loaded earlier stay
     * cached until the timer or clearCache empties them.
     */
    public void loadChapters(int startIndex, List<WorkItem> workItems, boolean ascending, LoadingCallBack callBack) {
        // A change of order clears firstContentId, so the next page 1 fetched in reverse order
        // sets it again.
        if (this.ascending != ascending) {
            firstContentId = "";
        }
        this.currentIndex = startIndex;
        this.startIndex = startIndex;
        this.ascending = ascending;
        this.callBack = callBack;
        // Makes the first loadNextPage step back one page before the later steps move forward.
        pendingStep = -1;
        // Only one expiry timer runs: each call cancels the old one and restarts the full hour
        // from now.
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
        expiryTimer = new CountDownTimer(60 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                primaryCache.clear();
                secondaryCache.clear();
            }
        }.start();
        loadPage(this.currentIndex, ascending, workItems);
        // The first page of the other order is fetched ahead, so switching the order finds it
        // cached and its continue-reading record exists.
        prefetchPage(1, !ascending, workItems);
    }

    /**
     * Fetches a page into the cache in the background, without callbacks (PrefetchTask).
     * A prefetch still running is cancelled first.
     */
    public void prefetchPage(int index, boolean reverse, List<WorkItem> workItems) {
        if (prefetchTask != null) {
            prefetchTask.cancel(true);
        }
        PrefetchTask task = new PrefetchTask();
        task.server = this;
        task.items = workItems;
        task.index = index;
        task.reverse = reverse;
        // Stored before it runs, because PrefetchTask reads server.prefetchTask to check for
        // cancellation.
        prefetchTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void loadPage(final int index, final boolean reverse, final List<WorkItem> workItems) {
        // On a cache hit the callback fires at once on the calling thread, any running load is
        // cancelled, and the chain still moves on to the next page.
        if (getCache(reverse).get(index) != null) {
            cancelLoading();
            if (callBack != null) {
                callBack.onLoaded(getCache(reverse).get(index), index);
            }
            loadNextPage(reverse, workItems);
            return;
        }
        // Only one load task is kept; a newer page request cancels the previous one.
        cancelLoading();
        loadTask = new AsyncTask<Void, Void, List<MGLightContentsListItem>>() {
            @Override
            public List<MGLightContentsListItem> doInBackground(Void... params) {
                if (loadTask.isCancelled()) return null;
                WorkItem workItem = ChapterDataUtil.findWorkAt(workItems, index, reverse);
                String title = ChapterDataUtil.getWorkTitle(reverse, workItem);
                // Without a title for the work at this index, no request is made and the result is
                // null.
                if (title == null) return null;
                MGConnectionManager.MGResponse result = MGConnectionManager.requestWebApi(SLIM_CONFIG.appId, "serial_volume", GeneralWebApiParamCreater.createParams(buildRequestParams(index, workItems, reverse)), title);
                if (result == null)
                    return null;
                // Only error code 0 counts as success. Any other code, a null response or a
                // context that is not a PBApplication yields null.
                int errorCode = MGConnectionManager.getErrorCode(result.resultCode);
                if (errorCode == 0) {
                    if (context != null) {
                        Context applicationContext = context.getApplicationContext();
                        if (applicationContext != null && applicationContext instanceof PBApplication) {
                            List<MGLightContentsListItem> correctList = ((PBApplication) applicationContext).getPurchaseContentsManager()
                                    .createLightContentsListTask(result.body, (MGTaskManager.Cancellable) null).getResult();
                            // firstContentId is taken only from page 1 in reverse order, and only
                            // when that page's first item is non-null.
                            if (index == 1 && reverse && correctList != null && !correctList.isEmpty() && correctList.get(0) != null) {
                                if (TextUtils.isEmpty(firstContentId)) {
                                    firstContentId = correctList.get(0).getContentsId();
                                }
                            }
                            return correctList;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(List<MGLightContentsListItem> list) {
                // A null or empty result ends the chain and reports onError instead of onLoaded.
                if (list != null && !loadTask.isCancelled() && list.size() > 0) {
                    // The first list cached for an index is kept. The callback gets the cached
                    // list, which may be one stored earlier by a prefetch.
                    if (getCache(reverse).get(index) == null) {
                        getCache(reverse).put(index, list);
                    }
                    // Fire callback immediately
                    if (callBack != null) callBack.onLoaded(getCache(reverse).get(index), index);
                    // Proceed to next page load
                    loadNextPage(reverse, workItems);
                } else {
                    if (callBack != null) callBack.onError();
                }
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels with interruption; a task that is already cancelled is left alone.
     */
    public void cancelLoading() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    /**
     * Builds the request parameters for one page: the work item at index maps its parameter name
     * to the work ID of the hen at index - 1, so page 3 uses hen position 2. An index below 1 is
     * first replaced by ChapterDataUtil.countHens. If either lookup returns null, the map is
     * empty.
     */
    public final LinkedHashMap<String, String> buildRequestParams(int index, List<WorkItem> workItems, boolean reverse) {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        if (index < 1) {
            index = ChapterDataUtil.countHens(workItems, reverse);
        }
        WorkItem workItem = ChapterDataUtil.findWorkAt(workItems, index, reverse);
        HenItem henAt = ChapterDataUtil.getHenAt(workItems, index - 1, reverse);
        if (workItem != null && henAt != null) {
            linkedHashMap.put(workItem.getParamName(), henAt.getWorkId());
        }
        return linkedHashMap;
    }

    /**
     * Moves currentIndex by pendingStep and loads that page while it stays below startIndex + 2
     * and not above the hen count. From startIndex 5 the run loads 5, then 4 (step -1), then 6
     * (step 2), and stops at 8. Because loadPage calls back here after each success, the chain
     * ends after these pages or at the first error. From startIndex 1 the step back gives 0, which
     * buildRequestParams turns into the hen count.
     */
    public final void loadNextPage(final boolean reverse, final List<WorkItem> workItems) {
        currentIndex += pendingStep;
        pendingStep = 2;
        if (currentIndex < startIndex + 2 && currentIndex <= ChapterDataUtil.countHens(workItems,reverse)) {
            loadPage(currentIndex, reverse, workItems);
        }
    }

    /**
     * reverse true selects primaryCache and false selects secondaryCache.
     */
    public HashMap<Integer, List<MGLightContentsListItem>> getCache(boolean reverse) {
        return reverse ? primaryCache : secondaryCache;
    }

    /**
     * Receives each page, from cache or network, together with its index; onError is reported when
     * a fetch yields no items.
     */
    public interface LoadingCallBack {
        void onLoaded(List<MGLightContentsListItem> list, int index);
        void onError();
    }

    /**
     * Uses the same request path as loadPage's task, but the result only goes into the cache and
     * may then seed a last-read record.
     */
    public static class PrefetchTask extends AsyncTask<Void, Void, List<MGLightContentsListItem>> {

        public LoadingDataServer server;
        public List items;
        public int index;
        public boolean reverse;

        @Override
        public List<MGLightContentsListItem> doInBackground(Void... params) {
            // Checks the server's current prefetchTask, which prefetchPage sets to this task
            // before executing it.
            if (this.server.prefetchTask.isCancelled()) return null;
            WorkItem henItem = ChapterDataUtil.findWorkAt(this.items, this.index, this.reverse);
            final String title = ChapterDataUtil.getWorkTitle(this.reverse, henItem);
            if (title == null) return null;
            final MGConnectionManager.MGResponse apiResponse = MGConnectionManager.requestWebApi(SLIM_CONFIG.appId, "serial_volume", GeneralWebApiParamCreater.createParams(this.server.buildRequestParams(this.index, this.items, this.reverse)), title);
            if (apiResponse == null)
                return null;
            int openApiError = MGConnectionManager.getErrorCode(apiResponse.resultCode);
            if (openApiError == 0) {
                if (this.server.context != null) {
                    final Context applicationContext = this.server.context.getApplicationContext();
                    if (applicationContext != null && applicationContext instanceof PBApplication) {
                        return ((PBApplication) applicationContext).getPurchaseContentsManager()
                                .createLightContentsListTask(apiResponse.body, (MGTaskManager.Cancellable) null).getResult();
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(List<MGLightContentsListItem> list) {
            if (list != null && !this.server.prefetchTask.isCancelled() && list.size() > 0) {
                if (this.server.getCache(this.reverse).get(this.index) == null) {
                    this.server.getCache(this.reverse).put(this.index, list);
                }
                // Chapter number to match. Values above 700 are reduced by 700, so 705 becomes 5.
                long thumbCID = PBApplication.getCurrentChapter();
                if (thumbCID > 700L) {
                    thumbCID -= 700L;
                }
                for (int i = 0; i < list.size(); i++) {
                    MGLightContentsListItem item = list.get(i);
                    // Each item whose chapter number matches, or whose chapter number is 1, is
                    // considered.
                    if (item != null && (item.getChapterNumber() == thumbCID || item.getChapterNumber() == 1)) {
                        final LoadingDataServer server = this.server;
                        final boolean reverse = this.reverse;
                        // Assumes the application context is a PBApplication; doInBackground only
                        // returns a list when it is.
                        final Context applicationContext2 = server.context.getApplicationContext();
                        MGDatabaseManager databaseManager = ((PBApplication) applicationContext2).getDatabaseManager();
                        if (databaseManager != null) {
                            // One of two fixed work IDs, chosen by the reverse flag of this
                            // prefetch.
                            String comicModId = reverse ? "ONE_PIECE_V2_COLOR" : "WORK_0000000000000225";
                            LastReadContentInfo lastReadContent = databaseManager.getLastReadContents2(comicModId, 0);
                            // A record is written only when none exists yet for that work ID and
                            // the item has non-empty extra text 4; an existing record is never
                            // overwritten here.
                            if (lastReadContent == null && !TextUtils.isEmpty(item.getExtraText4())) {
                                String contentID = item.getExtraText4();
                                // For chapter 1, the item's own content ID is used in place of its
                                // extra text.
                                if (item.getChapterNumber() == 1) {
                                    contentID = item.getContentsId();
                                }
                                LastReadContentInfo info = new LastReadContentInfo(comicModId, 0, item.getContentsId(), false, contentID);
                                databaseManager.updateLastReadContentsSafe2(info);
                            }
                        }
                    }
                }
            }
        }
    }
}
