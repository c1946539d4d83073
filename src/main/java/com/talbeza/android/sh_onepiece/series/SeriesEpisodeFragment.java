/*
 * Shows a work's episode list inside the series screen. It loads pages from WorksInfoConnect and
 * sizes the list view to its full content height, so the enclosing SeriesScreenFragment does the
 * scrolling. Each load's listener compares a captured request id with the current field, so only
 * the newest load changes episodeList or the adapter. When a focused episode is passed in, pages
 * of 200 keep loading until every page is in, and then the screen scrolls to that episode. The
 * viewer-start methods prefer a canceled pay-per-view content; otherwise they start the viewer for
 * downloadable work ids or hand off to billing confirmation.
 */
package com.talbeza.android.sh_onepiece.series;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.LastReadContentInfo;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.WorksInfo;
import com.talbeza.android.sh_onepiece.common.connect.WorksInfoConnect;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * シリーズ画面の話一覧を表示するFragment。
 */
public class SeriesEpisodeFragment extends Fragment {

    private String workId; // 作品ID
    private View rootView;
    private SeriesEpisodeView listView;
    private SeriesEpisodeAdapter adapter;
    /**
     * Holds the loaded episodes in display order. A first-page load replaces the reference and
     * later pages append to it; the list is passed to the adapter constructor in setUpAdapter.
     */
    private List<WorksInfo.EpisodeData> episodeList = new ArrayList<WorksInfo.EpisodeData>();
    /**
     * Holds the episode number to scroll to, read from the arguments. -1 means none, and it also
     * selects 50-row pages instead of 200.
     */
    private int focusedEpisode;
    /**
     * Holds the content ids the database reports as currently downloadable. Episodes whose ids are
     * in it go to the viewer, and the others go to billing confirmation.
     */
    private List<String> workIdList;
    private ProgressBar progressBar;
    private FrameLayout whiteLayout;
    /**
     * Is sent with each page request and decides which neighbouring row scrollToEpisode targets;
     * it starts as descending.
     */
    private boolean descending = true;
    /**
     * Comes from the first episode of the latest successful response; loadMoreEpisodes stops once
     * computeLoadedPages reaches it.
     */
    private int totalPages;
    /** 続きから読む用のアイテム取得タスク */
    private GetItemFromServerTask continuationTask;
    /** アイテム選択時用のアイテム取得タスク */
    private GetItemFromServerTask fetchTask;
    /**
     * Set in onActivityCreated together with purchaseManager; the read-state, viewer and billing
     * paths all depend on it.
     */
    private MGDatabaseManager databaseManager;
    private MGPurchaseContentsManager purchaseManager;

    /**
     * 現在のリクエストID
     * コールバックの時点で最新か否かを判断するのに使う
     */
    private int requestId = 0;

    /**
     * Is non-null while the start-from-beginning request is pending, and that is what blocks a
     * second start.
     */
    private Dialog progressDialog;
    /**
     * Set in onAttach when the activity is not yet created; onCreateView and onActivityCreated
     * then skip all their work.
     */
    private boolean removed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null for a removed fragment. Otherwise it reads the arguments, inflates the layout,
     * and either rebuilds the adapter from episodes kept from an earlier view or starts loading
     * page 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (removed) {
            return null;
        }
        Bundle bundle = getArguments();
        // The arguments bundle is required, because it is dereferenced without a null check.
        workId = bundle.getString("KEY_WORK_ID_TOKEN");
        focusedEpisode = bundle.getInt("KEY_FOCUSED_EPISODE", -1);

        // Viewのinflate
        rootView = inflater.inflate(R.layout.series_episode_list, container, false);
        whiteLayout = (FrameLayout)rootView.findViewById(R.id.series_episode_white);
        progressBar = (ProgressBar)rootView.findViewById(R.id.series_episode_progressbar);
        // SRC_ATOP keeps the spinner's shape and replaces its colour with the dialog colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.dialog_color), PorterDuff.Mode.SRC_ATOP);

        // 話一覧の生成
        if (!episodeList.isEmpty()) {
            // The episodes stay in the field when only the view is recreated, so the list is
            // rebuilt without a network call.
            setUpAdapter();
        } else {
            // フォーカスする話がある場合は200件/ページ、ない場合は50件/ページで読み込む
            if (focusedEpisode != -1) {
                int idForBeginning = 1;
                int idForLast = 200;
                // Incrementing requestId before the load makes the listener of any older request
                // ignore its result.
                requestId++;
                loadEpisodes(false, idForBeginning, idForLast);
            } else {
                int idForBeginning = 1;
                int idForLast = 50;
                requestId++;
                loadEpisodes(false, idForBeginning, idForLast);
            }
        }

        return rootView;
    }

    /**
     * Delegates to the adapter's reset and does nothing before the adapter exists.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.reset();
        }
    }

    /**
     * ListViewの高さを調整します。
     */
    private void adjustListHeight() {
        // ListItemの高さを算出
        View itemView = adapter.createItemView();
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the item reports its natural
        // height, and every row is assumed to be that tall.
        itemView.measure(0, 0);
        int measuredHeight = itemView.getMeasuredHeight();
        int itemHeight = 0;
        // This equals measuredHeight times the row count; for example, 50 rows of 120px give 6000.
        for (int i = 0; i < adapter.getCount(); i++) {
            itemHeight += measuredHeight;
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        int dividerHeight = listView.getDividerHeight();
        // Adds one divider between each pair of rows: 50 rows with 2px dividers give 6000 + 49 × 2
        // = 6098.
        layoutParams.height = itemHeight + (adapter.getCount() - 1) * dividerHeight;
        // The explicit height makes every row laid out at once, so the enclosing screen scrolls
        // rather than the list, which is what scrollToEpisode relies on.
        listView.setLayoutParams(layoutParams);
    }

    /**
     * 表示順を切り替えて一覧を読み込み直す
     */
    public void toggleOrder() {
        if (descending) {
            descending = false;
        } else {
            descending = true;
        }
        // Before the list exists only the flag changes, and the next load reads it.
        if (adapter != null && listView != null) {
            adapter.clear();
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // Collapsing the height to 0 hides the emptied list until the reload rebuilds and
            // resizes it through setUpAdapter.
            layoutParams.height = 0;
            listView.setLayoutParams(layoutParams);
            requestId++;
            // Always restarts at page 1, with 200 rows per page when an episode is focused and 50
            // otherwise.
            loadEpisodes(false, 1, focusedEpisode != -1 ? 200 : 50);
        }
    }

    /**
     * ListViewのAdapterを生成する
     */
    private void setUpAdapter() {
        // Load callbacks can arrive after the fragment has detached, and without an activity no
        // adapter is built.
        if (getActivity() == null) {
            return;
        }
        adapter = new SeriesEpisodeAdapter(getActivity(), R.layout.series_episode_item, episodeList, workIdList);

        adapter.setAnchor(focusedEpisode, descending);
        listView = (SeriesEpisodeView)rootView.findViewById(R.id.episode_list_view);

        adapter.setShowStatus(PBApplication.isMonoColorMode());
        adapter.setShowStatus(SLIM_CONFIG.keywords.contains(workId));

        listView.setAdapter(adapter);
        // Read-state ids come from the database; onResume refreshes them after the user returns.
        adapter.setFilterList(databaseManager.getAlreadyReadContentIds());

        // ListViewの高さを調整
        adjustListHeight();
    }

    /**
     * Shows the overlay and spinner, hides any earlier error, and requests `size` episodes in the
     * current order. Callers pass 1 or loadedPages + 1 in firstEpisodeId. loadMore appends rows;
     * otherwise the list is replaced and the adapter rebuilt. Callers increment requestId first,
     * because the listener snapshots it.
     */
    private void loadEpisodes(final boolean loadMore, int firstEpisodeId, int size) {
        whiteLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        TextView errorMessage = (TextView)rootView.findViewById(R.id.error_message);
        errorMessage.setVisibility(View.GONE);
        // The order is captured now, so the request uses the order in effect when it was sent.
        final boolean descendingForThread = descending;
        WorksInfoConnect.GetWorksEpisodeListListener listener = new WorksInfoConnect.GetWorksEpisodeListListener() {
            // This snapshot is compared with the field on callback. Any later load or order toggle
            // increments the field and makes this response stale.
            private final int requestId = SeriesEpisodeFragment.this.requestId; // このリクエスト生成時のリクエストID
            @Override
            public void onSuccess(int handle, List<WorksInfo.EpisodeData> episodeDataList) {
                if (episodeDataList == null || episodeDataList.size() <= 0 || getActivity() == null) {
                    Log.e("PUBLIS", "SeriesEpisodeFragment::updateLayout() episodeDataList is null.");
                    progressBar.setVisibility(View.GONE);
                    showNoItemError();
                    return;
                }
                // Prices are written to the cached content items even for stale responses, because
                // this runs before the staleness check.
                updateContentItems(episodeDataList);
                if (requestId != SeriesEpisodeFragment.this.requestId) {
                    return; // すでに新しいリクエストが送出されている
                }
                if (loadMore) {
                    episodeList.addAll(episodeDataList);
                    adjustListHeight();
                } else {
                    episodeList = episodeDataList;
                    setUpAdapter();
                }
                // The page total is read from the first episode; for example, 430 episodes at 200
                // per page report 3.
                totalPages = episodeList.get(0).getTotalPages();
                if (focusedEpisode != -1) {
                    // With a focused episode, pages load one after another until all are in, so
                    // the target row exists before scrolling. A total of 3 pages triggers two more
                    // 200-row requests.
                    int loadedPages = computeLoadedPages();
                    if (loadedPages < totalPages) {
                        SeriesEpisodeFragment.this.requestId++;
                        loadMoreEpisodes();
                        // Leaving early keeps the overlay and spinner up until the final page
                        // arrives.
                        return; // プログレスを消さずにreturn
                    } else {
                        scrollToEpisode(focusedEpisode);
                    }
                }
                // レイアウトを調整
                whiteLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int handle) {
                // Stale failures are dropped, so they cannot show an error over a newer load.
                if (requestId != SeriesEpisodeFragment.this.requestId) {
                    return; // すでに新しいリクエストが送出されている
                }
                progressBar.setVisibility(View.GONE);
                showNoItemError();
            }
        };
        WorksInfoConnect worksInfoConnect = WorksInfoConnect.INSTANCE;
        worksInfoConnect.requestGetWorksEpisodeList(descendingForThread, workId, firstEpisodeId, size, false, listener);
    }

    /**
     * Hides the overlay but not the spinner, so callers hide the spinner themselves first.
     */
    private void showNoItemError() {
        TextView errorMessageTextView = (TextView)rootView.findViewById(R.id.error_message);
        errorMessageTextView.setText(R.string.no_item_found);
        errorMessageTextView.setVisibility(View.VISIBLE);
        whiteLayout.setVisibility(View.GONE);
    }

    /**
     * For each episode that already has a cached online content item, stores its price as the
     * locked order code and saves the item back through addContents. Episodes without a cached
     * item are skipped.
     */
    private void updateContentItems(List<WorksInfo.EpisodeData> episodeDataList) {
        for (WorksInfo.EpisodeData episodeData : episodeDataList) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(episodeData.getContentsId());
            if (item == null) {
                continue;
            }
            item.setOrderCodeLocked(String.valueOf(episodeData.getPrice()));
            MGContentsManager.addContents(item);
        }
    }

    /**
     * 読み込み済みのページ数を返す
     * focusedEpisodeがセットされている時は200/ページ、セットされていない時は50/ページで読み込んでいる。
     */
    private int computeLoadedPages() {
        // Rounds up so that a partial page counts: 230 rows at 200 per page give 2, and 0 rows
        // give 0. The page size follows focusedEpisode, as the callers of loadEpisodes do.
        int loadedPages;
        if (focusedEpisode != -1) {
            loadedPages = (int) Math.ceil(adapter.getCount() / 200.0);

        } else {
            loadedPages = (int) Math.ceil(adapter.getCount() / 50.0);
        }
        return loadedPages;
    }

    /**
     * Finds the parent SeriesScreenFragment by its class simple name used as a tag. It then picks
     * the row next to the target episode as the scroll anchor: the row before it in descending
     * order, or the row after it in ascending order. When no such row exists, it uses the target
     * row and sets isBottom.
     */
    private void scrollToEpisode(final int episodeId) {
        // 指定の話が表示されるようにシリーズ画面をスクロールする
        SeriesScreenFragment fragment = (SeriesScreenFragment) getFragmentManager().findFragmentByTag(SeriesScreenFragment.class.getSimpleName());
        if (fragment == null) {
            return;
        }
        int index = -1;
        boolean isBottom = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            WorksInfo.EpisodeData itemData = adapter.getItem(i);
            if (itemData == null) {
                // A null item ends the search, so an episode beyond it leaves index at -1.
                break;
            }
            int itemEpisodeId = itemData.getEpisodeNumber();
            if (episodeId == itemEpisodeId) {
                if (descending) { // 新しい順に表示の場合
                    if (i == 0) { // 先頭の話
                        index = i;
                        isBottom = true;
                    } else {
                        index = i - 1;
                    }
                } else { // 古い順に表示の場合
                    if (i == adapter.getCount() - 1) { // 末尾の話
                        index = i;
                        isBottom = true;
                    } else {
                        index = i + 1;
                    }
                }
                break;
            }
        }
        if (index == -1) {
            Log.e("PUBLIS", "SeriesEpisodeFragment::couldn't find episode that the target of scroll.");
            return;
        }
        final int targetIndex = index;
        // adjustForBottom marks the last row in ascending order, and alignToTop marks the first
        // row in descending order.
        final boolean adjustForBottom = (isBottom && !descending);
        final boolean alignToTop = (isBottom && descending);
        final SeriesScreenFragment screenFragment = fragment;
        // Child offsets are known only after layout, so the scroll runs in a global-layout
        // listener that removes itself after its first pass.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        View initialView = listView.getChildAt(targetIndex);
                        int localTop = initialView.getTop();
                        int fixedTop = localTop + listView.getDividerHeight();
                        int dstheight;
                        if (alignToTop) { // 新しい順に表示の場合
                            // For the first row in descending order, the scroll backs off by the
                            // vertical margin so the list's top margin stays in view.
                            screenFragment.scrollToOffset(0, fixedTop - getActivity().getResources().getDimensionPixelSize(R.dimen.series_episode_margin_vertical));
                        } else if (isDescending() || adjustForBottom) {
                            // The anchor row's top, plus one divider, goes to the top of the
                            // screen.
                            screenFragment.scrollToOffset(0, fixedTop);
                        } else { // 古い順に表示の場合
                            int height = getActivity().findViewById(android.R.id.content).getHeight();
                            int singleItemHeight = initialView.getHeight() + listView.getDividerHeight();
                            // For example, with a content height of 1000 and a row plus divider of
                            // 120: 120 × (8 − 1) + 40 = 880. The anchor's top then lands 880px
                            // down, so its bottom meets the bottom of the content area.
                            dstheight = singleItemHeight * (height / singleItemHeight - 1) + height % singleItemHeight;
                            screenFragment.scrollToOffset(0, fixedTop - dstheight);
                        }
                        // 1回実行すれば良い
                        if(listView.getViewTreeObserver().isAlive()){
                            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    public boolean isDescending() {
        return descending;
    }

    /**
     * Unlike toggleOrder, this only sets the flag and does not reload.
     */
    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    /**
     * 1話目からビューアを開始する
     */
    public void startViewerFromBeginning2() {
        // Requests a single episode from page 1 in ascending order, which is the first episode.
        // The progress dialog is what blocks repeated calls while the request is pending.
        if (progressDialog != null && progressDialog.isShowing()) {
            // プログレスダイアログ表示中の多重起動ガード
            Log.e("PUBLIS", "SeriesEpisodeFragment::startViewerFromBeginning() progress dialog is showing.");
            return;
        }
        progressDialog = MGDialogManager.createSeriesProgressDialog(getActivity());
        progressDialog.show();
        WorksInfoConnect.GetWorksEpisodeListListener listener = new WorksInfoConnect.GetWorksEpisodeListListener() {
            @Override
            public void onSuccess(int handle, List<WorksInfo.EpisodeData> episodeDataList) {
                // The dialog is dismissed on every path, including when the activity is gone.
                if (getActivity() == null) {
                    dismissProgressDialog();
                    return;
                }
                if (episodeDataList == null || episodeDataList.size() <= 0) {
                    dismissProgressDialog();
                    showConnectError();
                    return;
                }
                dismissProgressDialog();
                final WorksInfo.EpisodeData firstEpisodeData = episodeDataList.get(0);

                ((SeriesScreenActivity) getActivity()).removeMismatchedDownloads();
                // -2 is the value passed as freeViewerTransferredNum on every viewer path in this
                // class.
                int freeViewerTransferredNum = -2;
                String ppvContentsId = ViewerUtil.getCanceledPpvContentId(databaseManager);
                String workId = SeriesUtils.toFreeWorkId(firstEpisodeData.getContentsId());
                if (ppvContentsId != null) {
                    // The stored rights id must be numeric, because Integer.valueOf throws
                    // NumberFormatException otherwise. A canceled content takes priority over
                    // episode 1.
                    int canceledPpvRightsId = Integer.valueOf(ViewerUtil.getCanceledPpvRightsId(databaseManager));
                    // The free work id is kept only when the first episode is downloadable;
                    // otherwise the raw contents id is passed.
                    if (!SeriesUtils.containsWorkId(workIdList, firstEpisodeData.getContentsId())) {
                        workId = firstEpisodeData.getContentsId();
                    }
                    ((SeriesScreenActivity) getActivity()).openEpisode(ppvContentsId, workId, null, canceledPpvRightsId, firstEpisodeData, null, freeViewerTransferredNum);
                } else {
                    // A downloadable first episode opens the viewer; otherwise the episode data
                    // goes to billing confirmation.
                    if (SeriesUtils.containsWorkId(workIdList, firstEpisodeData.getContentsId())) {
                        ((SeriesScreenActivity) getActivity()).prepareToStartViewer2(workId, freeViewerTransferredNum);
                    } else {
                        WorksInfo.EpisodeData innerEpisodeData = firstEpisodeData;
                        ((SeriesScreenActivity) getActivity()).prepareToBillingConfirm(null, innerEpisodeData, null);
                    }
                }
            }

            @Override
            public void onFailure(int handle) {
                // The dialog is dismissed before the activity check, so it never outlives the
                // request.
                dismissProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                showConnectError();
            }
        };
        WorksInfoConnect worksInfoConnect = WorksInfoConnect.INSTANCE;
        worksInfoConnect.requestGetWorksEpisodeList(false, workId, 1, 1, false, listener);
    }

    /**
     * 最後に読んだコンテンツからビューアを開始する
     */
    public void startViewerFromLastRead(LastReadContentInfo contentInfo) {
        // Uses the cached item for the last-read content when there is one. Otherwise it fetches
        // the item in a task kept in continuationTask, and a null result is logged and dropped.
        String contentsId = contentInfo.getContentId();
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            continuationTask = new GetItemFromServerTask(getActivity(), contentsId, purchaseManager, new GetItemFromServerListener() {
                @Override
                public void onItemFetched(MGOnlineContentsListItem item) {
                    if (item == null) {
                        Log.e("PUBLIS", "SeriesEpisodeFragment::startViewerFromContinuation() item is null.");
                        return;
                    }
                    startViewerForItem(item);
                }
            });
            continuationTask.execute();
        } else {
            startViewerForItem(item);
        }
    }

    /**
     * Serves as the public paging hook and is also called by the focused-episode loop. It does
     * nothing before the list exists or once every page is loaded. With 50 rows loaded and no
     * focus, it requests page 2 of 50.
     */
    public void loadMoreEpisodes() {
        if (adapter == null || listView == null) {
            return;
        }
        int loadedPages = computeLoadedPages();
        if (loadedPages >= totalPages) {
            return;
        }
        requestId++;
        if (focusedEpisode != -1) {
            loadEpisodes(true, loadedPages + 1, 200);
        } else {
            loadEpisodes(true, loadedPages + 1, 50);
        }
    }

    /**
     * 指定されたアイテムのビューアを開始します。
     */
    public void startViewerForItem(final MGOnlineContentsListItem item) {
        String cancelContentsId = ViewerUtil.getCanceledPpvContentId(databaseManager);
        if (cancelContentsId != null) {
            // 購入キャンセルされたコンテンツがある場合はそちらを優先して開く
            int canceledPpvRightsId = Integer.valueOf(ViewerUtil.getCanceledPpvRightsId(databaseManager));
            WorksInfo.EpisodeData episodeData = null;
            String workId = null;
            // An item with files maps its first file name to a work id; otherwise its contents id
            // is used. The episode with that id must already be in the loaded list, or nothing
            // opens.
            if (item.getFileNames().length > 0) {
                workId = SeriesUtils.normalizeWorkId(databaseManager.getCurrentDownloadableContentIds(), item.getFileNames()[0]);
            } else {
                workId = item.contentsId;
            }
            for (WorksInfo.EpisodeData data : episodeList) {
                if (data.getContentsId().equals(workId)) {
                    episodeData = data;
                    break;
                }
            }
            if (episodeData == null) {
                Log.e("PUBLIS", "SeriesEpisodeFragment::EpisodeData not exists.");
                return;
            }
            int freeViewerTransferredNum = -2;
            ((SeriesScreenActivity) getActivity()).openEpisode(cancelContentsId, workId, null, canceledPpvRightsId, episodeData, null, freeViewerTransferredNum);
        } else {
            if (item.getFileNames().length > 0) {
                // Only one fetch runs at a time. fetchTask is cleared in its callback, so a second
                // call made meanwhile is logged and ignored.
                if (fetchTask != null) {
                    Log.e("PUBLIS", "SeriesEpisodeFragment::prepareToStartViewer() mDoTask is exist.");
                } else {
                    String workId = SeriesUtils.normalizeWorkId(databaseManager.getCurrentDownloadableContentIds(), item.getFileNames()[0]);
                    fetchTask = new GetItemFromServerTask(getActivity(), workId, purchaseManager, new GetItemFromServerListener() {
                        @Override
                        public void onItemFetched(MGOnlineContentsListItem fetchedItem) {
                            setFetchTask(null);
                            if (fetchedItem == null) {
                                startViewerIfNecessary2(item, -2);
                            }
                            startViewerIfNecessary2(fetchedItem, -2);
                        }
                    });
                    fetchTask.execute();
                }
            } else {
                // An item without files is handled directly, with no server fetch.
                startViewerIfNecessary2(item, -2);
            }
        }
    }

    /**
     * Logs and ignores a null item. A downloadable item starts the viewer with its free work id;
     * any other item goes to billing confirmation with its contents id as the pack id.
     */
    private void startViewerIfNecessary2(MGOnlineContentsListItem newItem, int freeViewerTransferredNum) {
        if (newItem == null) {
            Log.e("PUBLIS", "SeriesEpisodeFragment::startViewerIfNecessary() item is null.");
            return;
        }
        String workId = newItem.getContentsId();
        String episodeNo = newItem.getOrderCode();
        if (episodeNo != null) {
            Integer.parseInt(episodeNo);
        }
        String myWorkId = SeriesUtils.toFreeWorkId(workId);
        if (SeriesUtils.containsWorkId(workIdList, workId)) {
            ((SeriesScreenActivity)getActivity()).prepareToStartViewer2(myWorkId, freeViewerTransferredNum);
        } else {
            String pack_id = workId;
            ((SeriesScreenActivity)getActivity()).prepareToBillingConfirm(pack_id, null, null);
        }
    }

    private void setFetchTask(GetItemFromServerTask getItemFromServerTask) {
        fetchTask = getItemFromServerTask;
    }

    /**
     * Clearing the field lets the guard in startViewerFromBeginning2 allow a later start.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows a one-button message dialog whose confirm action adds nothing beyond closing it.
     */
    private void showConnectError() {
        MGDialogManager.showMessageDialog(getActivity(), getResources().getString(R.string.connect_error_msg), getResources().getString(R.string.dialog_ok),
                new MGDialogManager.SingleBtnAlertDlgListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the read ids so that episodes read in the viewer show their new state when the
        // user returns.
        if (adapter != null) {
            adapter.setFilterList(databaseManager.getAlreadyReadContentIds());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be a SeriesScreenActivity, or the cast throws. If its creation has not
        // finished, the fragment removes itself and sets removed.
        if (!((SeriesScreenActivity) getActivity()).isCreated()) {
            getFragmentManager().beginTransaction().remove(this).commit();
            removed = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (removed) {
            return;
        }

        databaseManager = ((SeriesScreenActivity)getActivity()).getDatabaseManager();
        purchaseManager = ((SeriesScreenActivity) getActivity()).getPurchaseContentsManager();

        // Captured once here, this list decides viewer versus billing on every later start path.
        workIdList = databaseManager.getCurrentDownloadableContentIds();

        // status is "true" or "false" according to membership in keywords. It is written under
        // MONO_COLOR only when the work is in either list and the stored value differs; for
        // example, a work listed only in blockedKeywords stores "false".
        String status = "" + SLIM_CONFIG.keywords.contains(workId);
        if (!TextUtils.isEmpty(workId) && databaseManager != null && (SLIM_CONFIG.keywords.contains(workId) || SLIM_CONFIG.blockedKeywords.contains(workId))) {
            // 対象の作品IDがSLIM_CONFIGに設定されている
            if (!status.equals(databaseManager.getPreference("MONO_COLOR"))) {
                // これまでのステータスと異なる場合には更新する
                databaseManager.putPreference("MONO_COLOR", status);
            }
        }
    }

    /**
     * Orders episodes by number in the fragment's current direction; fragment must be set before
     * the first comparison.
     */
    public static class EpisodeNumberComparator implements Comparator<WorksInfo.EpisodeData> {

        SeriesEpisodeFragment fragment;

        @Override
        public int compare(WorksInfo.EpisodeData lhs, WorksInfo.EpisodeData rhs) {
            if(fragment.isDescending() == true){
                return rhs.getEpisodeNumber() - lhs.getEpisodeNumber();
            }
            return lhs.getEpisodeNumber() - rhs.getEpisodeNumber();
        }

    }
}
