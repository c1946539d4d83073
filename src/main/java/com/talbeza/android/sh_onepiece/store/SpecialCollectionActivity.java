/*
 * Shows one feature collection: it fetches the collection record from the server for the feature
 * id passed in the intent, then loads that collection's content items page by page into a
 * RecyclerView adapter. Control runs from loadCollection through GetSpecialCollectionTask to
 * specialCollectionListener, which calls loadLightContents; GetLightContentsListTask then reports
 * to lightContentListener, which replaces or appends the items. The isLoading flag is shared by
 * all entry points (first load, swipe refresh, the 15-minute timer and scrolling to the end) so
 * that only one fetch chain runs at a time. refreshPending decides whether the next page result
 * replaces the list or is appended to it.
 */
package com.talbeza.android.sh_onepiece.store;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.store.model.SpecialCollection;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.ReadingChapter;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

public class SpecialCollectionActivity extends CustomActivity implements SpecialListAdapter.OnClickItem {


    /**
     * Set only after a successful collection fetch; the scroll listener checks it for null so
     * paging cannot start before the first fetch has succeeded.
     */
    public SpecialCollection collection;
    public SwipeRefreshLayout refreshLayout;
    /**
     * True from the start of a fetch until its final callback ends it, whether the fetch succeeds
     * or fails; while it is true, refresh and paging requests are ignored.
     */
    public boolean isLoading = false;
    /**
     * Starts true, so the first page result replaces the list instead of being appended; every
     * path that finishes a refresh clears it.
     */
    public boolean refreshPending = true;
    public TextView errorText;
    public String featureId;
    public RecyclerView recyclerView;
    /**
     * Counts the pages already shown. Paging stops once currentPage reaches totalPages, which is
     * taken from each successful page result.
     */
    public int currentPage = 1;
    public int totalPages = 1;
    public ImageButton backButton;
    public LinearLayout headerContainer;
    public MGDatabaseManager databaseManager;
    public SpecialListAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ProgressBar progressBar;
    public ReadingChapter readingChapter;
    public MGPurchaseContentsManager purchaseManager;
    public GetSpecialCollectionTask specialCollectionTask;
    public GetLightContentsListTask lightContentsTask;

    //初回のみAnalyticsの処理を行う
    public boolean trackAnalytics = true;

    public Handler handler = new Handler();
    /**
     * Runs a refresh, then reposts itself every 15 minutes until onDestroy removes it. The spinner
     * is shown only when no load is running. If a load is running, refreshData returns at once and
     * the timer is simply rescheduled.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isLoading) {
                refreshPending = true;
                refreshLayout.setRefreshing(true);
            }
            refreshData();
            handler.postDelayed(refreshRunnable, 15 * 60 * 1000);
        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // Upward scrolls and layout passes with dy of zero never trigger paging.
            if (dy <= 0) {
                return;
            }

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisible = layoutManager.findFirstVisibleItemPosition();

            // The last item counts as visible when first position plus child count reaches the
            // item count. For example, first 190 plus 10 children against 200 items meets the
            // test. If currentPage is 1 and totalPages is 3, this requests page 2.
            if (!isLoading && (visibleItemCount + firstVisible
                    >= totalItemCount) && totalPages > currentPage && collection != null) {

                // isLoading is set here, before the task starts, so further scroll events during
                // the fetch do not queue duplicate page requests.
                isLoading = true;
                showProgress();
                loadLightContents(collection, currentPage+1);
            }
        }
    };

    public SwipeRefreshLayout.OnRefreshListener refreshListener
            = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull made while a load is already running is dropped, and its spinner is stopped
            // at once.
            if (!isLoading) {
                refreshPending = true;
                refreshData();
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    // GetSpecialCollectionTaskの処理終了時に呼び出されるコールバックを受け付けるためのリスナ。
    interface GetSpecialCollectionListener {
        /**
         *
         * @param resultCode (0=成功, それ以外=失敗)
         */
        void onResult(int resultCode, SpecialCollection collections);
    }

    /**
     * Receives a page of items on the UI thread. A null result means the contents lookup produced
     * nothing.
     */
    interface GetLightContentListener {
        void onLoaded(MGContentsManager.LightContentsList result);
    }

    // スペシャルコレクションを取得するためのAsyncTask
    private static class GetSpecialCollectionTask extends AsyncTask<String, Void, SpecialCollection> {
        /**
         * Called from onPostExecute. AsyncTask skips onPostExecute for a cancelled task, so
         * onDestroy's cancel keeps this callback from running.
         */
        public GetSpecialCollectionListener listener;
        /**
         * Written on the background thread and read in onPostExecute. It stays 0 unless a response
         * check sets it.
         */
        public int resultCode;

        public GetSpecialCollectionTask(GetSpecialCollectionListener listener) {
            this.listener = listener;
        }

        @Override
        public SpecialCollection doInBackground(String... params) {
            // paramsが想定外であればnullを返す
            if (params.length == 0 || isCancelled()) {
                return null;
            }
            String featureId = params[0];
            // サーバへの問い合わせ
            MGConnectionManager.MGResponse response = MGConnectionManager.requestSpecialCollection(SLIM_CONFIG.appId, featureId);

            // -4 marks a request that returned no response at all. Any other failure takes its
            // code from the server's result code.
            if (response == null) {
                // レスポンスが取得できなければ-4を設定する
                resultCode = -4;
                return null;
            }
            // サーバからのレスポンスコードをresultCodeに設定する
            resultCode = MGConnectionManager.getErrorCode(response.resultCode);
            // Only code 0 parses the body; other codes are passed on with a null collection, and
            // the listener's switch handles -39 separately.
            if (resultCode == 0) {
                // 正常終了であればレスポンスのJSONを解析して返す
                JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(response.body)));
                return new Gson().fromJson(reader, SpecialCollection.class);
            }
            // 通信に失敗したらnullを返す
            return null;
        }

        @Override
        public void onPostExecute(SpecialCollection result) {
            super.onPostExecute(result);
            // doInBackground()の終了時にUIスレッド上で通知される
            listener.onResult(resultCode, result);
        }
    }

    /**
     * Fetches one page (up to 200 items) of the collection's contents through the purchase
     * contents manager on a background thread.
     */
    private static class GetLightContentsListTask extends AsyncTask<SpecialCollection, Void, MGContentsManager.LightContentsList> {

        public GetLightContentListener listener;
        public MGPurchaseContentsManager purchaseManager;
        public int page = 1;


        public GetLightContentsListTask(GetLightContentListener listener, MGPurchaseContentsManager manager, int page) {
            this.listener = listener;
            this.purchaseManager = manager;
            this.page = page;
        }


        @Override
        public MGContentsManager.LightContentsList doInBackground(SpecialCollection... params) {
            // paramsが想定外であればnullを返す
            if (params.length == 0 || isCancelled()) {
                return null;
            }
            SpecialCollection collection = params[0];
            String featureId = collection.getFeatureId();
            String tag = collection.getTag();

            // The filter is a nested array holding one featureId and tag pair. Items are sorted by
            // tag sort code and then by name, and the page size is fixed at 200.
            return purchaseManager.getLightContentsList("[[\"" + featureId + "\",\"" + tag + "\"]]", null, "tag_sort_code ASC, name2 ASC", page, 200);
        }

        @Override
        public void onPostExecute(MGContentsManager.LightContentsList result) {
            super.onPostExecute(result);
            listener.onLoaded(result);
        }
    }


    /**
     * Wires up the views and listeners, then starts the first fetch. isLoading is set before
     * refreshRunnable.run(), so that run only schedules the timer and does not refetch;
     * loadCollection performs the actual first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_collection_activity);
        featureId = getIntent().getStringExtra("FEATURE_ID");
        backButton = (ImageButton) findViewById(R.id.back);
        progressBar = findViewById(R.id.progressbar);
        recyclerView = findViewById(R.id.rcv_special);
        refreshLayout = findViewById(R.id.refresh_layout);
        headerContainer = findViewById(R.id.header_container);
        databaseManager = ((PBApplication) getApplication()).getDatabaseManager();
        purchaseManager = ((PBApplication) getApplication()).getPurchaseContentsManager();

        refreshLayout.setOnRefreshListener(refreshListener);

        errorText = (TextView) findViewById(R.id.tv_error);
        // Tints the indeterminate spinner drawable with the dialog colour.
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.dialog_color),
                PorterDuff.Mode.SRC_ATOP);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialCollectionActivity.this.onBackPressed();
            }
        });
        adapter = new SpecialListAdapter(this, featureId);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        readingChapter = new ReadingChapter(this);
        adapter.setOnClickItemListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The listener must be attached for end-of-list paging to run at all.
        recyclerView.setOnScrollListener(scrollListener);
        layoutManager.setAutoMeasureEnabled(true);
        isLoading = true;
        refreshRunnable.run();
        // progressbarを表示して、情報取得中ということをユーザに示す
        showProgress();
        loadCollection();
    }


    /**
     * 実行中の非同期処理をキャンセルする。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the repeating timer. Without this, it would keep posting refreshes against a
        // destroyed activity.
        handler.removeCallbacks(refreshRunnable);
        // Cancelling and dropping both tasks keeps their onPostExecute callbacks from touching
        // views after destruction.
        if (specialCollectionTask != null) {
            specialCollectionTask.cancel(true);
            specialCollectionTask = null;
        }
        if (lightContentsTask != null) {
            lightContentsTask.cancel(true);
            lightContentsTask = null;
        }
    }

    /**
     * Reloads the read content ids each time the screen returns to the foreground, so items read
     * elsewhere show as read in the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            if (databaseManager != null) {
                adapter.setReadItemIds(databaseManager.getAlreadyReadContentIds());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Entry point for swipe and timer refreshes. Offline, it shows a toast and stops the spinner
     * only when a refresh was pending. Online, it refetches the collection record, and that chain
     * then reloads page 1.
     */
    public void refreshData() {

        if (isLoading) {
            return;
        }
        if (MGConnectionManager.isOffline()) {
            Toast.makeText(SpecialCollectionActivity.this, getResources().getString(R.string.msg_connection_failed), Toast.LENGTH_SHORT).show();
            if (refreshLayout != null && refreshPending) {
                refreshLayout.setRefreshing(false);
                refreshPending = false;
            }
            return;
        } else {
            loadCollection();
        }
    }

    // スペシャルコレクションの情報を読み込む処理
    public void loadCollection() {
        // インターネット接続をチェック
        if (MGConnectionManager.isOffline()) {
            // 接続されていなければエラーを表示
            hideProgress();
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.msg_connection_failed));
            isLoading = false;
            return;
        }

        isLoading = true;
        // 非同期でスペシャルコレクション情報取得
        specialCollectionTask = new GetSpecialCollectionTask(specialCollectionListener);
        specialCollectionTask.execute(featureId);
    }

    /**
     * Overwrites the lightContentsTask reference, so onDestroy cancels only the latest page task.
     * Callers set isLoading before they call this.
     */
    public void loadLightContents(SpecialCollection collection, int page) {
        lightContentsTask = new GetLightContentsListTask(lightContentListener, purchaseManager, page);
        lightContentsTask.execute(collection);
    }

    /**
     * Handles the collection result on the UI thread and moves on to page 1 on success.
     */
    public GetSpecialCollectionListener specialCollectionListener = new GetSpecialCollectionListener() {
        @Override
        public void onResult(int resultCode, SpecialCollection collection) {
            // 呼び出し時にはすでに画面を閉じている可能性があるのでチェック
            if (isFinishing()) {
                return;
            }
            switch (resultCode) {
                // On success isLoading stays true and the progress bar stays visible until the
                // page load reports back through lightContentListener.
                case 0:
                    headerContainer.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    SpecialCollectionActivity.this.collection = collection;
                    adapter.setCollection(collection);
                    loadLightContents(collection, 1);

                    // The screen view is sent only after the first successful fetch; later
                    // refreshes skip it.
                    if (trackAnalytics) {
                        AnalyticsConfig.action.sendScreenView("feature", collection.getTitle(), featureId);
                        trackAnalytics = false;
                    }
                    break;
                case -39:
                    // ページが取得できなかった旨を表示する
                    isLoading = false;
                    hideProgress();
                    headerContainer.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.msg_could_not_get_page));
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                        refreshPending = false;
                    }
                    break;
                // If the pull-to-refresh spinner is showing, only a toast appears and the current
                // list stays visible. Otherwise the error text replaces the header.
                default:
                    isLoading = false;
                    hideProgress();
                    // isRefreshing must be read before setRefreshing(false) below; that call
                    // resets it.
                    if (refreshLayout.isRefreshing()) {
                        Toast.makeText(SpecialCollectionActivity.this, getString(R.string.msg_connection_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        headerContainer.setVisibility(View.GONE);
                        errorText.setText(getString(R.string.msg_connection_failed));
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                        refreshPending = false;
                    }
                    break;
            }
        }
    }; // GetSpecialCollectionTaskのコールバック

    /**
     * Handles each page result: it ends the load, filters the items, and then either reports an
     * error row or replaces or appends items.
     */
    public GetLightContentListener lightContentListener = new GetLightContentListener() {
        @Override
        public void onLoaded(MGContentsManager.LightContentsList result) {
            // 呼び出し時にはすでに画面を閉じている可能性があるのでチェック
            if (isFinishing()) {
                return;
            }
            // progressbarを消す
            hideProgress();
            isLoading = false;

            // Items without content info are removed before the emptiness check, so a page whose
            // items all lack info is treated as empty.
            if(result != null && result.getItems() != null) {
                Iterator<MGLightContentsListItem> iter = result.getItems().iterator();
                while(iter.hasNext()) {
                    if(iter.next().getContentInfo() == null) {
                        iter.remove();
                    }
                }
            }
            // 書籍リストが空、もしくは取得に失敗した場合はエラーメッセージを記載して終了する
            if (result == null || result.getItems() == null || result.getItems().size() == 0) {
                // Computed from the item count before setErrorMessage runs; the scroll then
                // targets the position just past the items that were already shown.
                int bottom = adapter.getItemCount() -1;
                // A null result gets the connection error message; an empty or fully filtered page
                // gets the no-page message.
                if (result == null) {
                    adapter.setErrorMessage(getString(R.string.connect_error_msg));
                } else {
                    adapter.setErrorMessage(getString(R.string.msg_there_is_no_page));
                }
                recyclerView.scrollToPosition(bottom + 1);
                // Only a failed refresh clears the list and resets paging. A failed append leaves
                // currentPage unchanged, so the next scroll to the end requests the same page
                // again.
                if (refreshLayout != null && refreshPending) {
                    adapter.clearItems();
                    currentPage = 1;
                    refreshLayout.setRefreshing(false);
                    refreshPending = false;
                }
                return;
            }
            adapter.clearErrorMessage();
            totalPages = result.getTotalPages();
            if (refreshPending) {
                // 更新時は一覧を置き換える
                // A refresh always starts again from the first page.
                currentPage = 1;
                adapter.replaceItems(result.getItems(), result.getTotalCount());
            } else {
                // Taken before appending, so the scroll below lands on the first newly added item.
                int lastIndex = adapter.getItemCount() - 1;
                // currentPage advances only when a page is appended. On refresh, it is reset to 1
                // when the list is replaced.
                currentPage++;
                adapter.appendItems(result.getItems());
                recyclerView.scrollToPosition(lastIndex + 1);
            }
            // Runs after both replace and append, which ends any pull-to-refresh. Later results
            // are then treated as appends until another refresh sets refreshPending.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
                refreshPending = false;
            }
        }
    }; // GetLightContentListener(LightContents取得完了の通知を受け取るリスナ)

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Opens the tapped item's series through ReadingChapter, passing its contents id, a false flag
     * and the item's fourth extra text.
     */
    @Override
    public void onItemClick(MGLightContentsListItem item) {
        readingChapter.openSeries(item.getContentsId(), false, item.getExtraText4());
    }
}
