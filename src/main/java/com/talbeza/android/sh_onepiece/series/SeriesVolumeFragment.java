/*
 * Shows a paged grid of volumes for the work ID passed in the fragment arguments, and starts the
 * viewer or the store for a volume through the host SeriesScreenActivity, which every such path
 * casts getActivity() to. loadVolumeList requests a page from WorksInfoConnect and either replaces
 * the list and rebuilds the grid, or appends to it, which is what loadNextPage does. pageNumber
 * works as a generation counter: onCreateView and toggleSortOrder increment it before a replacing
 * load, and each listener drops failures, and non-empty successes, whose captured value no longer
 * matches. Because the grid's height is set by hand from its row count, updateGridHeight runs
 * after each change to the list.
 */
package com.talbeza.android.sh_onepiece.series;

import android.app.Dialog;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.LastReadContentInfo;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.WorksInfo.VolumeData;
import com.talbeza.android.sh_onepiece.common.connect.WorksInfoConnect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment to display a list of available volumes for a series
 */
public class SeriesVolumeFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView and sent with every volume list request.
     */
    public String workId;

    public View rootView;
    public SeriesVolumeView volumeGridView;
    /**
     * Both stay null until populateGrid runs after a successful replacing load, so methods that
     * use them check for null first.
     */
    public SeriesVolumeAdapter volumeAdapter;

    /** Volume info retrieved from server. */
    public List<VolumeData> volumeDataList = new ArrayList<VolumeData>();

    /**
     * Non-null while a server fetch runs; prepareToStartViewer3 refuses to start a second fetch
     * until the listener resets it.
     */
    public GetItemFromServerTask getItemTask;

    /**
     * Created by startViewerFromBeginning3 and set back to null by dismissProgressDialog, so a
     * showing dialog blocks repeated starts.
     */
    public Dialog progressDialog;

    public FrameLayout whiteOverlay;
    /**
     * loadVolumeList shows the overlay and the spinner together and treats "both visible" as a
     * load in progress when deciding whether to skip an append.
     */
    public ProgressBar loadingProgressBar;

    // True if get data from end to beginning.
    public boolean volumeListSortDescending = true;
    // Incremented on each reload; responses of older requests are dropped
    public int pageNumber = 0;
    /**
     * Copied from the first volume of each successful response; loadNextPage stops once the pages
     * held reach this count.
     */
    public int totalPageCount;
    // Number of volumes requested per page
    private static final int PAGE_MAX_COUNT = 50;
    /**
     * Size of the first request; later replacing loads use PAGE_MAX_COUNT.
     */
    private static final int INITIAL_DATA_COUNT = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the work ID passed in the arguments
        Bundle bundle = getArguments();
        workId = bundle.getString("KEY_WORK_ID_TOKEN");

        rootView = inflater.inflate(R.layout.series_volume, container, false);
        whiteOverlay = (FrameLayout) rootView.findViewById(R.id.series_volume_white);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.series_volume_progressbar);
        // If the list still holds data from an earlier view, the grid is rebuilt from it without a
        // new request.
        if (volumeDataList.size() > 0) {
            populateGrid();
        } else {
            // The generation is bumped before the request so that the listener created inside
            // loadVolumeList captures the new value.
            ++pageNumber;
            loadVolumeList(false, 1, INITIAL_DATA_COUNT);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's clear() recycles the cover bitmaps it holds and empties its tracking lists
        // when the view goes away.
        if (volumeAdapter != null) {
            volumeAdapter.clear();
        }
    }

    /**
     * Move to first volume/page starting up viewer
     */
    public void startViewerFromBeginning3() {
        // A showing dialog means a start is already in progress, so repeated taps do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.e("PUBLIS", "SeriesVolumeFragment::startViewerFromBeginning() progress dialog is showing.");
            return;
        }
        progressDialog = MGDialogManager.createSeriesProgressDialog(getActivity());
        progressDialog.show();

        WorksInfoConnect.GetWorksVolumeListListener listener = new WorksInfoConnect.GetWorksVolumeListListener() {
            @Override
            public void onSuccess(int responseCode, List<VolumeData> volumeDataList) {
                // The fragment may have detached while the request ran, and later steps need the
                // activity.
                if (getActivity() == null) {
                    dismissProgressDialog();
                    return;
                }
                if (volumeDataList == null || volumeDataList.size() <= 0) {
                    // can't get series data
                    dismissProgressDialog();
                    showConnectError();
                    return;
                }

                // Start viewer
                VolumeData firstVolData = volumeDataList.get(0);
                MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(
                                                    firstVolData.getContentsId());
                // && binds tighter than ||, so this is price <= 0 OR (item exists AND
                // item.isAvailableForPurchase()); for example, a price of 100 with no local item
                // gives false and the store opens.
                boolean isPurchasedOrTrial = firstVolData.getPrice() <= 0 ||
                                                item != null && item.isAvailableForPurchase();
                if (isPurchasedOrTrial) {
                    ((SeriesScreenActivity) getActivity())
                        .prepareToStartViewer2(firstVolData.getContentsId(), 1);
                } else {
                    ((SeriesScreenActivity) getActivity()).openStoreForWork(firstVolData.getContentsId());
                }
                // The dialog is dismissed only after the viewer or the store has been asked to
                // open.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode) {
                // Dismissed before the detach check so the dialog never stays up, even when no
                // error can be shown.
                dismissProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                showConnectError();
            }
        };
        // Asks for ascending order, page 1, one item per page, so the single volume returned is
        // the first in ascending order.
        WorksInfoConnect.INSTANCE.requestGetWorksVolumeList(
                false, workId, 1, 1, listener);
    }

    /**
     * Open viewer at page used for continuation volume
     */
    public void startViewerFromContinuation2(LastReadContentInfo lastReadContentInfo) {
        String contentsId = lastReadContentInfo.getContentId();
        // Get item from Hadanan ID
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        // The continuation content must be known to MGContentsManager; if it is not, the call only
        // logs.
        if (item == null) {
            // Error: Unknown work ID
            Log.e("PUBLIS", "SeriesVolumeFragment::startViewerFromContinuation() item is null.");
            return;
        }
        // When reading ended on the last page, the item is refetched by its first file name and
        // opened at page 1; otherwise the same content opens at page 0.
        if (lastReadContentInfo.isLastPage()) {
            // An empty file name array falls back to opening the stored content at page 0, which
            // also keeps prepareToStartViewer3 from indexing an empty array.
            String fileName = (item.getFileNames().length > 0) ? item.getFileNames()[0] : null;
            if (fileName == null) {
                startViewerIfNecessary3(contentsId, 0);
                return;
            }
            prepareToStartViewer3(item, 1);
        } else {
            startViewerIfNecessary3(contentsId, 0);
        }
    }

    /**
     * Fetch the item from the server, then start the viewer.
     * @param contentsItem Online content item to display
     */
    public void prepareToStartViewer3(MGOnlineContentsListItem contentsItem, int page) {
        // Only one fetch may run at a time; a second call while one is pending is dropped with a
        // log line.
        if (getItemTask != null) {
            Log.e("PUBLIS", "SeriesVolumeFragment::prepareToStartViewer() mDoTask is exist.");
            return;
        }

        MGPurchaseContentsManager pcm = ((SeriesScreenActivity) getActivity()).getPurchaseContentsManager();
        final int finalPage = page;
        // Precondition: contentsItem must have at least one file name, since element 0 is read
        // without a check.
        getItemTask = new GetItemFromServerTask(getActivity(), contentsItem.getFileNames()[0], pcm,
                new GetItemFromServerListener() {
                    @Override
                    public void onItemFetched(MGOnlineContentsListItem item) {
                        // Clear download task
                        getItemTask = null;
                        if (item == null) {
                            // If the item can't be fetched, start viewer with the original item
                            ((SeriesScreenActivity) getActivity()).startViewer(contentsItem, 0);
                            return;
                        }
                        startViewerIfNecessary3(item.getContentsId(), finalPage);
                    }
                });
        getItemTask.execute();
    }

    /**
     * Start viewer with page
     * @param contentId Work ID to open
     */
    public final void startViewerIfNecessary3(String contentId, int page) {
        // The content must be known to MGContentsManager; if it is not, this only logs and opens
        // nothing.
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        if (item == null) {
            // Error: Unknown work ID
            Log.e("PUBLIS", "SeriesVolumeFragment::startViewerIfNecessary() item is null. ");
            return;
        }
        // The store opens only when the item is neither available for purchase nor
        // completed-locked; for example, if isAvailableForPurchase() is true, the viewer path is
        // taken whatever the lock state.
        boolean needDownload = !item.isAvailableForPurchase() && !item.isCompletedLocked();
        if (needDownload) {
            ((SeriesScreenActivity) getActivity()).openStoreForWork(contentId);
        } else {
            ((SeriesScreenActivity) getActivity()).prepareToStartViewer2(contentId, page);
        }
    }

    /**
     * show connect error message
     */
    private void showConnectError() {
        // The dialog has one OK button, and confirming it needs no follow-up.
        MGDialogManager.SingleBtnAlertDlgListener listener = new MGDialogManager.SingleBtnAlertDlgListener() {
            @Override
            public void onConfirm() {
                // NOP: Don't have to do anything
            }
        };
        MGDialogManager.showMessageDialog(SeriesVolumeFragment.this.getActivity(),
                getResources().getString(R.string.connect_error_msg),
                getResources().getString(R.string.dialog_ok),
                listener);
    }

    /**
     * The row count is the item count divided by the column count, rounded up, and the height is
     * rows times the cell height; for example, 50 volumes with 3 columns gives ceil(16.67) = 17
     * rows. It needs volumeAdapter and volumeGridView, so it is only called after populateGrid.
     */
    public final void updateGridHeight() {

        double dGridCount = Math.ceil(volumeAdapter.getCount() / (double) SeriesVolumeView.VOLUME_COLUMN_COUNT);
        int nGridCount = (int)dGridCount;

        Resources resource = getResources();
        int cellHeight = resource.getDimensionPixelSize(
                                R.dimen.series_volume_grid_view_item_height);
        int newGridHeight = nGridCount * cellHeight;
        ViewGroup.LayoutParams layout_params = volumeGridView.getLayoutParams();
        layout_params.height = newGridHeight;
        volumeGridView.setLayoutParams(layout_params);
    }

    private void dismissProgressDialog() {
        // Safe to call repeatedly: nulling the field makes a second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds a fresh adapter over the current volumeDataList on each call; when the fragment is
     * detached it returns before touching any views.
     */
    public final void populateGrid() {
        if (getActivity() == null) {
            return;
        }
        volumeAdapter = new SeriesVolumeAdapter(
                                            getActivity(),
                                            R.layout.series_volume_item,
                                            volumeDataList);
        volumeGridView = (SeriesVolumeView) rootView.findViewById(R.id.volume_grid_view);
        volumeGridView.setAdapter(volumeAdapter);
        volumeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the store opens, the selected volume's price is cached as a string under
                // its contents ID.
                VolumeData volumeData = (VolumeData) parent.getItemAtPosition(position);
                // Cache info of the selected volume
                SeriesInfoTemporaryCache.getInstance().put(volumeData.getContentsId(), String.valueOf(volumeData.getPrice()));
                // Open store screen for selected volume
                SeriesScreenActivity activity = ((SeriesScreenActivity) getActivity());
                activity.openStoreForWork(volumeData.getContentsId());
            }
        });
        // The height has to be recomputed after the adapter is set, or the grid keeps its old
        // size.
        updateGridHeight();
    }

    /**
     * isNew true appends a page to the existing list; false replaces the list and rebuilds the
     * grid. Appends are skipped while the overlay and spinner are both visible, but replacing
     * loads always go ahead so a new sort order can override a pending load.
     */
    public final void loadVolumeList(final boolean isNew, int fetchPage, int pageItemCount) {
        if (whiteOverlay.getVisibility() == View.VISIBLE
            && loadingProgressBar.getVisibility() == View.VISIBLE
            && isNew == true) {
            return;
        }
        whiteOverlay.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);

        ((TextView) rootView.findViewById(R.id.error_message)).setVisibility(View.GONE);

        // The sort flag is read when the request is made, so toggling it later does not change
        // this request.
        boolean descendingFlag = volumeListSortDescending;
        WorksInfoConnect.GetWorksVolumeListListener listener =
                new WorksInfoConnect.GetWorksVolumeListListener() {
            // Captures the generation at request time; loadNextPage does not increment it, so an
            // append shares the generation of the load it extends.
            private final int requestedPageNumber = pageNumber;

            @Override
            public void onSuccess(int responseCode, List<VolumeData> volumeDataList) {
                if (volumeDataList != null
                    && volumeDataList.size() > 0
                    && !(SeriesVolumeFragment.this.getActivity() == null)) {
                    if (this.requestedPageNumber != pageNumber) {
                        // ソート順が変わっていた場合は何もしない
                        return;
                    }
                    // An append only grows the list and resizes the grid, while a replace swaps
                    // the list reference and builds a new adapter over it.
                    if (isNew) {
                        SeriesVolumeFragment.this.volumeDataList.addAll(volumeDataList);
                        updateGridHeight();
                    } else {
                        SeriesVolumeFragment.this.volumeDataList = volumeDataList;
                        populateGrid();
                    }

                    // Every response is expected to carry the total page count on its first
                    // element.
                    SeriesVolumeFragment.this.totalPageCount = SeriesVolumeFragment.this.volumeDataList.get(0).getTotalPageCount();
                    loadingProgressBar.setVisibility(View.GONE);
                    whiteOverlay.setVisibility(View.GONE);
                    return;
                } else {
                    Log.e("PUBLIS", "SeriesVolumeFragment::updateLayout() volumeDataList is null.");
                }
                // Reached on an empty or null list or a detached fragment: the spinner is hidden
                // here and the overlay inside showNoItemFound.
                loadingProgressBar.setVisibility(View.GONE);
                showNoItemFound();
            }

            @Override
            public void onFailure(int statusCode) {
                // A failure from an earlier generation leaves the current screen as it is.
                if (this.requestedPageNumber != pageNumber) {
                    return;
                }
                loadingProgressBar.setVisibility(View.GONE);
                showNoItemFound();
            }
        };
        WorksInfoConnect.INSTANCE.requestGetWorksVolumeList(descendingFlag, workId, fetchPage, pageItemCount, listener);
    }

    /**
     * Hides the overlay but not the spinner, so each caller hides the spinner first.
     */
    private void showNoItemFound() {
        TextView errorView = (TextView) rootView.findViewById(R.id.error_message);
        errorView.setText(R.string.no_item_found);
        errorView.setVisibility(View.VISIBLE);
        whiteOverlay.setVisibility(View.GONE);
    }

    public boolean isSortDescending() {
        return volumeListSortDescending;
    }

    /**
     * Only stores the flag; the grid reloads in the new order only through toggleSortOrder.
     */
    public void setSortDescending(boolean sorted) {
        volumeListSortDescending = sorted;
    }

    /**
     * Load images if not loaded.
     */
    public void loadVisibleCovers() {
        // Does nothing until populateGrid has created the adapter.
        if (volumeAdapter != null) {
            volumeAdapter.loadVisibleCovers();
        }
    }

    /**
     * Toggle sort order
     */
    public void toggleSortOrder() {
        if (volumeListSortDescending == true) {
            volumeListSortDescending = false;
        } else {
            volumeListSortDescending = true;
        }
        // Before the grid exists only the flag flips, and the next load uses the new order.
        if (volumeAdapter == null || volumeGridView == null) {
            return;
        }
        // The adapter is cleared and the grid collapsed to zero height before the new generation
        // loads page 1, so old covers are released and nothing stale stays on screen.
        volumeAdapter.clear();
        ViewGroup.LayoutParams layoutParams = volumeGridView.getLayoutParams();
        layoutParams.height = 0;
        volumeGridView.setLayoutParams(layoutParams);

        pageNumber++;
        loadVolumeList(false, 1, PAGE_MAX_COUNT);
    }

    public void notifyAdapterChanged() {
        volumeAdapter.notifyDataSetChanged();
    }

    public void loadNextPage() {
        if (volumeAdapter == null || volumeGridView == null) {
            return;
        }
        // The pages already held are the item count divided by the page size, rounded up; for
        // example, 120 items gives ceil(2.4) = 3, so page 4 is requested if totalPageCount is
        // above 3.
        double dTotalPage = Math.ceil((double)volumeAdapter.getCount() / (double)PAGE_MAX_COUNT);
        int currentPage   = (int) dTotalPage;
        if (currentPage < totalPageCount) {
            loadVolumeList(true, currentPage+1, PAGE_MAX_COUNT);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Comparator class to sort volume list by volume number in the current sort order. */
    public class VolumeDataComparator implements Comparator<VolumeData> {
        /**
         * Descending order returns b minus a; for volumes 3 and 5 that gives 2, so volume 5 sorts
         * before volume 3.
         */
        @Override
        public int compare(VolumeData a, VolumeData b) {
            if(volumeListSortDescending){
                return b.getVolumeNumber() - a.getVolumeNumber();
            } else {
                return a.getVolumeNumber() - b.getVolumeNumber();
            }
        }
    }
}
