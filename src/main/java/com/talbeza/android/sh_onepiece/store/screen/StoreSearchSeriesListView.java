/*
 * Shows the store's series that match a list of search texts, as rows of a plain ArrayAdapter.
 * Each builder picks the texts: the info's author list, or its search condition when that is a
 * String. createView then wires the managers, layout, adapter and click listener, and asks for the
 * first page. onAddListItem runs at most one AsyncTask at a time. The task calls requestWorks to
 * fetch and parse a page, and on the main thread records currentPage and totalPages and appends
 * the rows. Once a text's pages are used up, the next call moves queryIndex to the next text.
 * releaseResources cancels the task in flight, and a released view ignores late results.
 */
package com.talbeza.android.sh_onepiece.store.screen;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.series.SeriesScreenActivity;
import com.talbeza.android.sh_onepiece.store.BaseSearchProgressView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of the store's series (works) found by a search text, such as a keyword or an author's
 * name; it is loaded page by page. Tapping a series opens its series screen.
 */
public class StoreSearchSeriesListView extends BaseSearchProgressView {

    /** Builds the series of the info's authors. */
    public static final StoreViewBuilder.ViewBuilder VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            // A missing author list becomes an empty list, which later searches with a null text,
            // that is, over all series.
            List<String> queries = info.getAuthorList() != null ? info.getAuthorList() : new ArrayList<String>();
            return createView(new StoreSearchSeriesListView(info.getContext()), info, queries);
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_SERIES_LIST_VIEW;
        }
    };

    /** Builds the series found by the info's search condition (a keyword). */
    public static final StoreViewBuilder.ViewBuilder SEARCH_RESULT_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            List<String> queries = new ArrayList<String>();
            // Only a String condition becomes a search text; any other condition leaves the list
            // empty, so all series are searched.
            if (info.getSearchCondition() instanceof String) {
                queries.add((String) info.getSearchCondition());
            }
            return createView(new StoreSearchSeriesListView(info.getContext()), info, queries);
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.STORE_SERVER_EXNTENDED_SEARCH_RESULT_VIEW;
        }
    };

    /** Build info of a series list. */
    public static class StoreSearchSeriesListViewBuildInfo extends StoreViewBuilder.BuildViewInfo {
        public StoreSearchSeriesListViewBuildInfo(Context context, MGDownloadManager downloadManager, MGFileManager fileManager,
                                                  MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager,
                                                  MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager,
                                                  NetworkConnection networkConnection, MGAccountManager accountManager,
                                                  SyncManager syncManager, CoinManager coinManager) {
            super(context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager,
                    taskManager, networkConnection, accountManager, syncManager, coinManager);
        }
    }

    /** One series of a search answer. */
    public static class WorkEntry {
        /**
         * Passed to the series screen under KEY_WORK_ID_TOKEN when the row is tapped.
         */
        public final String workIdToken;
        public final String title;
        public final List<String> authors;

        public WorkEntry(String workIdToken, String title, List<String> authors) {
            this.workIdToken = workIdToken;
            this.title = title;
            this.authors = authors;
        }

        @Override
        public String toString() {
            // The adapter's simple_list_item_1 rows show each item's toString, so this is the text
            // of the row.
            return title;
        }
    }

    /** A page of a search answer. */
    public static class WorksPage {
        public final List<WorkEntry> works;
        /**
         * Taken from the answer's total_pages; it is 0 when the field is missing.
         */
        public final int totalPages;

        public WorksPage(List<WorkEntry> works, int totalPages) {
            this.works = works;
            this.totalPages = totalPages;
        }
    }

    /**
     * Page size sent with every search request.
     */
    public static final int PER_PAGE = 20;

    /** Search texts, searched one after the other; an empty list searches all series. */
    public List<String> queries = new ArrayList<String>();
    /**
     * Position in queries of the text now being paged; it stays 0 when queries is empty.
     */
    public int queryIndex = 0;
    /**
     * Filled in step with the adapter by addWorks.
     */
    public final List<WorkEntry> works = new ArrayList<WorkEntry>();
    public ArrayAdapter<Object> adapter;
    public TextView titleView;
    /**
     * Non-null while a page request runs; onAddListItem starts nothing while it is set.
     */
    public AsyncTask<Void, Void, WorksPage> task = null;

    public StoreSearchSeriesListView(Context context) {
        super(context);
    }

    /** Sets the view up for the info and the search texts, and loads the first page. */
    public static StoreScreenBaseView createView(StoreSearchSeriesListView view, StoreViewBuilder.BuildViewInfo info,
                                                 List<String> queries) {
        view.setManager(info.getDownloadManager(), info.getFileManager(), info.getDatabaseManager(),
                info.getPurchaseContentsManager(), info.getDownloadServiceManager(), info.getTaskManager(),
                info.getNetworkConnection(), info.getAccountManager(), info.getSyncManager(), info.getCoinManager());
        // The given list is used as it is, so later changes by the caller show up in the search
        // order.
        view.queries = queries;
        View layout = view.inflateLayout(view.context, R.layout.store_product_list_view);
        view.titleView = (TextView) layout.findViewById(R.id.titleText);
        // The layout may lack a title view, and the info may lack a title; either way the title is
        // left as inflated.
        if (view.titleView != null && info.getTitle() != null) {
            view.titleView.setText(info.getTitle());
        }
        view.addView(layout);
        view.adapter = new ArrayAdapter<Object>(view.context, android.R.layout.simple_list_item_1);
        view.setListAdapter(view.adapter);
        view.setListItemClickListener(view.itemClickListener);
        // Starts the first page with no listener to notify.
        view.onAddListItem(null);
        return view;
    }

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside the adapter's rows are ignored.
            if (position < 0 || position >= adapter.getCount()) {
                return;
            }
            onRowClicked(adapter.getItem(position));
        }
    };

    /** Opens the series screen of a tapped series. */
    public void onRowClicked(Object row) {
        // Rows that are not series do nothing.
        if (!(row instanceof WorkEntry)) {
            return;
        }
        Intent intent = new Intent(context, SeriesScreenActivity.class);
        intent.putExtra("KEY_WORK_ID_TOKEN", ((WorkEntry) row).workIdToken);
        context.startActivity(intent);
    }

    /** Adds the series of a page to the rows. */
    public void addWorks(List<WorkEntry> page) {
        for (WorkEntry work : page) {
            works.add(work);
            adapter.add(work);
        }
    }

    /** Once a page has loaded, the store's page count is known; it is 0 for a search that finds nothing. */
    @Override
    public boolean hasMorePages() {
        // For example, with two texts and queryIndex 0 this is true whatever the pages are. On the
        // last text it is true before any page loads (currentPage 0), true at page 2 of 3, and
        // false at page 3 of 3. A text that finds nothing gives totalPages 0, so after page 1 it
        // is false. With no texts, size() - 1 is -1 and only the page checks count.
        return queryIndex < queries.size() - 1 || currentPage == 0 || currentPage < totalPages;
    }

    /** Loads the next page: of the current search text, or the first of the next one. */
    @Override
    public void onAddListItem(final com.talbeza.android.sh_onepiece.widget.ProgressListView.NotifyAddListItemResultListener listener) {
        // Stored before the early returns, so the listener of the latest call is kept even when no
        // new request starts.
        resultListener = listener;
        if (task != null || released) {
            return;
        }
        // The current text is used up. The next text starts from page 1: for example, texts
        // ["a","b"] with "a" at page 2 of 2 move to page 1 of "b". On the last text the load just
        // reports false.
        if (currentPage != 0 && currentPage >= totalPages) {
            if (queryIndex >= queries.size() - 1) {
                notifyLoadResult(false);
                return;
            }
            queryIndex++;
            currentPage = 0;
            totalPages = 0;
        }
        // An empty text list searches with a null text, that is, over all series.
        final String query = queries.isEmpty() ? null : queries.get(queryIndex);
        // Fixed before the task starts. currentPage moves only on success, so a failed page is
        // asked for again on the next call.
        final int page = currentPage + 1;
        showProgress();
        task = new AsyncTask<Void, Void, WorksPage>() {
            @Override
            public WorksPage doInBackground(Void... params) {
                return requestWorks(query, page);
            }

            @Override
            public void onPostExecute(WorksPage result) {
                // Cleared first, so a later call can start a new request even when this result is
                // dropped.
                task = null;
                // A released view gets no more UI updates.
                if (released) {
                    return;
                }
                hideProgress();
                // A failed page reports false; the error message appears only when no rows are
                // shown yet, so earlier pages stay visible.
                if (result == null) {
                    notifyLoadResult(false);
                    if (adapter.getCount() == 0) {
                        showMessage(R.string.connect_error_msg, -1);
                    }
                    return;
                }
                currentPage = page;
                totalPages = result.totalPages;
                addWorks(result.works);
                notifyLoadResult(true);
                // The none message appears only when no rows were added and no text or page is
                // left.
                if (adapter.getCount() == 0 && !hasMorePages()) {
                    showMessage(R.string.search_result_none, -1);
                }
            }
        };
        // Runs on the shared thread pool, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        if (task != null) {
            // A cancelled AsyncTask does not reach onPostExecute, so task is cleared here instead.
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Asks the store for a page of the series whose title or author holds the text (all series
     * for null). Runs on the calling thread.
     *
     * @return the page, or null when the request failed
     */
    public static WorksPage requestWorks(String query, int page) {
        MGConnectionManager.MGResponse response = MGConnectionManager.getSeriesListForSearch(SLIM_CONFIG.appId, null,
                query, null, page, PER_PAGE);
        // A nonzero error code or a missing body counts as a failed request and gives null.
        if (MGConnectionManager.getErrorCode(response.resultCode) != 0 || response.body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(response.body, "UTF-8"));
            // A missing works array gives an empty page that still carries total_pages.
            JSONArray array = json.optJSONArray("works");
            List<WorkEntry> works = new ArrayList<WorkEntry>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject work = array.getJSONObject(i);
                List<String> authors = new ArrayList<String>();
                JSONArray authorArray = work.optJSONArray("authors");
                for (int j = 0; authorArray != null && j < authorArray.length(); j++) {
                    JSONObject author = authorArray.optJSONObject(j);
                    // Author entries that are not objects or have no name are skipped.
                    if (author != null && author.optString("name", null) != null) {
                        authors.add(author.optString("name"));
                    }
                }
                // A missing token or title becomes an empty string, optString's default.
                works.add(new WorkEntry(work.optString("work_id_token"), work.optString("title"), authors));
            }
            return new WorksPage(works, json.optInt("total_pages", 0));
        } catch (JSONException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
