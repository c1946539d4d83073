/*
 * Shows one page of a paged episode list: it asks LoadingDataServer for the group at chapterIndex
 * + 1, filters the rows to the current HenItem and fills an EpisodeListAdapter that may also hold
 * a native ad row. Visibility drives the work: setUserVisibleHint makes the visible page the
 * static instance, realigns chapterIndex with its pager position, binds the ChapterbarView
 * callbacks to this page and starts ad and episode loads, or sets needsReload so onViewCreated
 * does the loading once the view exists. Loaded lists are cached per order in ascendingEpisodes
 * and descendingEpisodes. The refresh methods combine those caches with the database's read ids to
 * update the bar's read count, continue button, scroll status and the empty-state image. The
 * in-feed ad layout is one static object, and only the visible page puts it into its list.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.coin.CoinPurchaseActivity;
import com.talbeza.android.sh_onepiece.common.ChapterUtils;
import com.talbeza.android.sh_onepiece.common.LastReadContentInfo;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.store.model.AdstirItem;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;
import com.talbeza.android.sh_onepiece.store.topscreen.ChapterbarView;
import com.talbeza.android.sh_onepiece.store.topscreen.HenItem;
import com.talbeza.android.sh_onepiece.store.topscreen.ProductItem;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkItem;
import com.talbeza.android.sh_onepiece.util.CoverUtils;
import com.jalreza.nativead.AdstirNativeAd;
import com.jalreza.nativead.AdstirNativeAdListener;
import com.jalreza.nativead.AdstirNativeAdResponse;
import com.bumptech.glide.Glide;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdState;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ValidFragment")
public class ChapterFragment extends Fragment {
    /**
     * Inflated in onCreateView; onViewCreated and scrollList look up children and heights through
     * it.
     */
    public View rootView;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public EpisodeListAdapter adapter;

    public TextView errorText;
    public ImageView statusImage;
    public ProgressBar progressBar;

    public ChapterbarView chapterBar;
    public AppBarLayout appBarLayout;
    public StoreTopView storeTopView;

    /**
     * Hen whose image fills statusImage and whose rows filterByHen keeps; it is recomputed
     * whenever chapterIndex changes.
     */
    public HenItem currentHen;
    /**
     * Zero-based, while the loader and group lookups use chapterIndex + 1.
     */
    public int chapterIndex;
    public List<WorkItem> workItems;

    /**
     * Last loaded list for each order; onError, onShowReadChanged and the count and status
     * refreshes read these caches instead of reloading.
     */
    public List<MGLightContentsListItem> descendingEpisodes = new ArrayList<>();
    public List<MGLightContentsListItem> ascendingEpisodes = new ArrayList<>();

    /**
     * Pager position; chapterIndex is realigned to positionIndex % chapterCount when the two
     * differ.
     */
    public int positionIndex;

    /**
     * Selects which order, lists and store key every lookup uses; the constructor copies it from
     * chapterBar.isMonoColor().
     */
    public boolean ascending = true;
    /**
     * Set when the page becomes visible before it has a context, so onViewCreated performs the
     * loads that were skipped.
     */
    public boolean needsReload = false;

    /**
     * Compared with chapterBar.isSortReversed() in loadEpisodes to decide whether the loaded rows
     * are reversed.
     */
    public boolean previousAscending = false;
    /**
     * Updated by the app bar offset listener; when false, refreshChapterStatus reports TOP_CHAPTER
     * instead of TOP.
     */
    public boolean hasPreviousChapter = true;

    /**
     * Static, so every page shares one ad layout; updateAdapterItems hands it only to the visible
     * page and setUserVisibleHint removes it from hidden pages.
     */
    public static FiveAdCustomLayout fiveAdLayout;
    /** The page the user sees; the host clears it when it is destroyed. */
    public static ChapterFragment instance = null;
    /**
     * Chooses how updateAdapterItems builds rows and which of the two ad loaders runs; the bar can
     * change it at any time.
     */
    public EpisodeListAdapter.TypeAds adType = EpisodeListAdapter.TypeAds.FIVEADS;

    /**
     * Response kept so a tap on row 0 can report the click to the ad.
     */
    public AdstirNativeAdResponse adstirResponse;
    public AdstirNativeAd adstirAd;
    /**
     * Row model for the native ad; a blank placeholder is made in onViewCreated and replaced when
     * a response arrives.
     */
    public AdstirItem adstirItem;

    public ReadingChapter readingChapter;
    public MGDatabaseManager databaseManager;

    public boolean userVisible = false;

    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

    /**
     * Only the page the user sees reacts: it clears the loader cache, then reloads the ad and the
     * episodes so fresh data is fetched.
     */
    public BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (userVisible && context != null && getActivity() != null) {
                if (intent.getBooleanExtra("RESET_TOP_SCREEN", false)) {
                    LoadingDataServer.getInstance(getContext()).clearCache();
                    refreshFiveAd();
                    loadEpisodes();
                    loadAdstirAd();
                }
            }
        }
    };

    /**
     * Used when the system recreates the fragment, in which case the bar, app bar, store view and
     * work list are left unset.
     */
    public ChapterFragment() {}

    public ChapterFragment(int positionIndex, int chapterIndex, ChapterbarView chapterBar, AppBarLayout appBarLayout, StoreTopView storeTopView, List<WorkItem> workItems) {
        this.chapterIndex = chapterIndex;
        this.chapterBar = chapterBar;
        this.appBarLayout = appBarLayout;
        // The listener is kept in a field so onDestroy can remove it from the app bar, which
        // outlives this page.
        this.appBarLayout.addOnOffsetChangedListener(offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded, so the bar is set to
                // TOP_ALL.
                if (verticalOffset == 0) {
                    if (ChapterFragment.this.chapterBar != null) {
                        ChapterFragment.this.chapterBar.setChapterStatus(ChapterbarView.StatusChapter.TOP_ALL);
                    }
                }
                double dp = CoverUtils.pxToDp(layout.getBottom(), getContext());
                // hasPreviousChapter becomes false only when the app bar's bottom measures exactly
                // 100 dp.
                hasPreviousChapter = dp != 100;
            }
        });

        this.positionIndex = positionIndex;
        this.workItems = workItems;
        this.storeTopView = storeTopView;
        // Order and ad type follow the bar's current state; without a bar they keep their field
        // defaults.
        if (this.chapterBar != null) {
            this.ascending = this.chapterBar.isMonoColor();
            this.adType = this.chapterBar.getTypeAds();
        }
        this.currentHen = ChapterDataUtil.getHenAt(this.workItems, chapterIndex, this.ascending);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chapter_fragment, container, false);
        // Registered here and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(resetReceiver, new IntentFilter("RESET_TOP_SCREEN"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView so the receiver does not outlive the view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resetReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The native ad object is created lazily in loadAdstirAd, so it may be null here.
        if (adstirAd != null) {
            adstirAd.destroy();
        }
        if (appBarLayout != null && offsetChangedListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        }
        // The static ad layout holds the context it was created with; it is dropped only when that
        // context is this activity and the activity is finishing or changing configuration, so the
        // next page loads a new one.
        if (fiveAdLayout != null && getActivity() != null && fiveAdLayout.getContext() == getActivity()
                && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            fiveAdLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read state may change while the user is away, so read ids are reloaded and every row is
        // rebound on resume.
        if (adapter != null && databaseManager != null) {
            adapter.setReadIds(databaseManager.getAlreadyReadContentIds());
            adapter.notifyDataSetChanged();
        }
        refreshStatusImage();
        refreshChapterCount();
        refreshContinueButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Placeholder row so the ad slot exists before any response; its presence also shifts
        // scroll targets by one in scrollToCurrentEpisode.
        adstirItem = new AdstirItem("", "", "");
        if (adapter != null) {
            adapter.insertAdstirItem(adstirItem);
        }

        recyclerView = rootView.findViewById(R.id.rcv_episode);
        progressBar = rootView.findViewById(R.id.progress_bar_episode);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter is created with every view, so it starts empty until loadEpisodes or a
        // cached list fills it.
        adapter = new EpisodeListAdapter(getContext());
        adapter.setCurrentChapter(PBApplication.getCurrentChapter());
        adapter.setAdType(adType);
        recyclerView.setAdapter(adapter);

        statusImage = rootView.findViewById(R.id.img_reading_status);
        errorText = rootView.findViewById(R.id.tv_error);
        loadHenImage();

        if (recyclerView != null) {
            // The bar's status is recomputed on every scroll step so its buttons track the visible
            // range.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    refreshChapterStatus();
                }
            });
        }
        readingChapter = new ReadingChapter(getActivity());
        databaseManager = ((PBApplication) getContext().getApplicationContext()).getDatabaseManager();

        // Row 0 is the ad slot when an ad response exists; other rows open their series, named by
        // the work found at group chapterIndex + 1. A tap on row 0 with no ad response does
        // nothing.
        adapter.setOnClickItemListener(new EpisodeListAdapter.OnClickItem() {
            @Override
            public void onItemClick(MGLightContentsListItem it, int position) {
                if (position == 0 && adstirResponse != null) {
                    adstirResponse.click();
                } else if (it != null && position != 0) {
                    String contentName = ChapterDataUtil.getWorkTitle(ascending, ChapterDataUtil.findWorkAt(workItems, chapterIndex + 1, ascending));
                    readingChapter.openSeries(it.getContentsId(), ascending, contentName);
                }
            }
        });

        // Completes the loads skipped in setUserVisibleHint when the page was shown before it had
        // a context.
        if (needsReload) {
            needsReload = false;
            initChapterBar();
            refreshFiveAd();
            loadEpisodes();
            loadAdstirAd();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before any loads because refreshFiveAd, loadAdstirAd, updateAdapterItems and the
        // refresh methods all check it.
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            instance = this;
        }
        super.setUserVisibleHint(isVisibleToUser);
        // A chapter count of 0 skips realignment, avoiding the modulo by zero.
        int chapterCount = storeTopView != null ? storeTopView.getChapterCount() : 0;
        if (chapterCount != 0) {
            // Example: positionIndex 7 with 5 chapters maps to index 2; if chapterIndex is not 2,
            // rows and image are cleared and the hen is recomputed.
            boolean countChanged = chapterIndex != positionIndex % chapterCount;
            if (countChanged) {
                // Rows are cleared only for a hidden page; a visible page keeps its rows until
                // loadEpisodes replaces them.
                if (!isVisibleToUser && adapter != null) {
                    adapter.setItems(new ArrayList<>());
                }
                if (statusImage != null) {
                    statusImage.setImageBitmap(null);
                }
                chapterIndex = positionIndex % chapterCount;
                currentHen = ChapterDataUtil.getHenAt(workItems, chapterIndex, chapterBar.isMonoColor());
                loadHenImage();
            }
        }
        if (isVisibleToUser) {
            // Publishes the visible page's hen for code that reads ChapterUtils.currentHenItem.
            ChapterUtils.currentHenItem = currentHen;

            // No context means the fragment is not attached yet, so loading waits for
            // onViewCreated.
            if (getContext() == null) {
                needsReload = true;
            } else {
                initChapterBar();
                loadAdstirAd();
                refreshFiveAd();
                loadEpisodes();
            }
        } else {
            // Removes the shared in-feed layout from a page that is no longer visible so only the
            // visible page shows it.
            if (adapter != null && adType == EpisodeListAdapter.TypeAds.FIVEADS) {
                adapter.clearFiveAdLayout();
            }
        }
    }

    /**
     * True when the target product's one-based group index differs from this page's chapterIndex +
     * 1; refreshChapterCount scrolls only when it is false.
     */
    public final boolean hasNoNextChapter() {
        return ChapterDataUtil.findGroupIndex(workItems, ChapterUtils.targetProductPosition, ascending) != chapterIndex + 1;
    }

    private void initChapterBar() {
        // Runs each time this page becomes visible, so the bar's callbacks act on this page's
        // fields.
        if (chapterBar != null) {
            chapterBar.setmOnClickChapterBar(new ChapterbarView.OnClickChapterBar() {
                @Override
                public void onSort() {
                    StoreTopView topView = ChapterFragment.this.storeTopView;
                    // Position of the current hen counted over all works
                    int tabIndex = 0;
                    // Counts hens over all works, one-based, then shifts to zero-based. Example:
                    // works with 3 and 4 hens, current hen at index 1 of the second: 1 + 1 + 3 =
                    // 5, then 4 after the decrement.
                    if (workItems != null && currentHen != null) {
                        int offset = 0;
                        for (WorkItem workItem : workItems) {
                            if (workItem.getWorkId().equals(currentHen.getTitle())) {
                                tabIndex = workItem.getHens(ascending).indexOf(currentHen) + 1 + offset;
                                break;
                            }
                            offset += workItem.getHens(ascending).size();
                        }
                    }
                    tabIndex--;
                    topView.updateChapterTab(tabIndex);
                    int chapterCount = ChapterFragment.this.storeTopView.getChapterCount();
                    // Same realignment as in setUserVisibleHint, but rows are cleared here whether
                    // or not the page is visible.
                    if (chapterCount != 0 && chapterIndex != positionIndex % chapterCount) {
                        if (adapter != null) {
                            adapter.setItems(new ArrayList<>());
                        }
                        if (statusImage != null) {
                            statusImage.setImageBitmap(null);
                        }
                        chapterIndex = positionIndex % chapterCount;
                        currentHen = ChapterDataUtil.getHenAt(workItems, chapterIndex, chapterBar.isMonoColor());
                        loadHenImage();
                    }
                    loadEpisodes();
                    // Label is "asc" when the bar reports a reversed sort and "desc" otherwise.
                    String order = chapterBar.isSortReversed() ? "asc" : "desc";
                    trackEvent("list_action", "switch_sort", getStoreKey(ascending), order);
                }

                @Override
                public void onPrevious() {
                    // Direction -1 scrolls up and +1 scrolls down; scrollList works out the
                    // distance.
                    scrollList(ChapterFragment.this, -1);
                }

                @Override
                public void onNext() {
                    scrollList(ChapterFragment.this, 1);
                }

                @Override
                public void onChakuraCharge() {
                    // The event is sent before leaving for the purchase screen.
                    trackEvent("get_coin", "move_to_charge_view", null, null);
                    Intent intent = new Intent(getContext(), CoinPurchaseActivity.class);
                    getContext().startActivity(intent);
                }

                @Override
                public void onBookmark() {
                    continueReading();
                }

                @Override
                public void onShowReadChanged(boolean isChecked) {
                    // The empty-state image is hidden first; when the box is checked the cached
                    // list for the current order is shown again, otherwise refreshStatusVisibility
                    // decides.
                    statusImage.setVisibility(View.GONE);
                    if (isChecked) {
                        if (ascending) {
                            adapter.setHighlightEnabled(ascending);
                            updateAdapterItems(ascendingEpisodes);
                        } else {
                            adapter.setHighlightEnabled(ascending);
                            updateAdapterItems(descendingEpisodes);
                        }
                    } else {
                        refreshStatusVisibility();
                    }
                }

                @Override
                public void onTypeAdsChanged(EpisodeListAdapter.TypeAds typeAds) {
                    // Only the type and the adapter are updated; rows keep their old ad layout
                    // until the next updateAdapterItems call.
                    adType = typeAds;
                    if (adapter != null) {
                        adapter.setAdType(typeAds);
                    }
                }
            });
            refreshChapterStatus();
            refreshStatusImage();
            refreshChapterCount();
        }
    }

    public static void continueReading(ChapterFragment fragment) {
        fragment.continueReading();
    }

    /**
     * Picks the id list for the current order, reads the last read record, and either resumes it,
     * offers the next work, or starts from the loader's first content.
     */
    private void continueReading() {
        if (databaseManager != null && readingChapter != null) {
            List<String> bookIds = ascending ? SLIM_CONFIG.keywords : SLIM_CONFIG.blockedKeywords;
            LastReadContentInfo lastReadInfo = databaseManager.getLastReadContentsByIds(bookIds.toArray(new String[0]), 0);
            if (lastReadInfo != null) {
                // An empty content id together with a next content id equal to the work's last
                // product leads to the dialog instead of resuming; the method returns even when
                // the dialog is not shown.
                if (TextUtils.isEmpty(lastReadInfo.getContentId())) {
                    boolean matchesWorkSeries = matchesWorkSeries(lastReadInfo);
                    if (matchesWorkSeries) {
                        String[] nextWork = nextWork(lastReadInfo);
                        // Both the next work key and its first product id must exist, or no dialog
                        // is shown.
                        if (!TextUtils.isEmpty(nextWork[0]) && !TextUtils.isEmpty(nextWork[1])) {
                            MGDialogManager.showTwinButtonDialog(getContext(), getString(R.string.dialog_read_next_work_message),
                                    getString(R.string.dialog_read_next_work_btn_read), getString(R.string.dialog_cancel), new MGDialogManager.TwinBtnAlertDlgListener() {
                                        @Override
                                        public void onResult(boolean isPositiveButtonTapped) {
                                            if (isPositiveButtonTapped) {
                                                // Reverse order is enabled only around this one
                                                // openSeries call, so later opens, such as row taps,
                                                // run with it off.
                                                readingChapter.setReverseOrder(true);
                                                readingChapter.openSeries(nextWork[1], ascending, nextWork[0]);
                                                readingChapter.setReverseOrder(false);
                                            }
                                        }
                                    });
                        }
                        return;
                    }
                }
                readingChapter.setReverseOrder(true);
                readingChapter.openSeries(lastReadInfo.getContentId(), ascending, lastReadInfo.getWorkId());
                readingChapter.setReverseOrder(false);
            } else {
                // With no last read record, reading starts at the loader's first content id under
                // the first id of the chosen list; nothing opens if either is empty.
                String seriesId = LoadingDataServer.getInstance(getContext()).firstContentId;
                if (!TextUtils.isEmpty(seriesId) && !bookIds.isEmpty()) {
                    readingChapter.setReverseOrder(true);
                    readingChapter.openSeries(seriesId, ascending, bookIds.get(0));
                    // As in the other branches, reverse order is set back to false after opening.
                    readingChapter.setReverseOrder(false);
                }
            }
        }
    }

    // True when the last read record points at the series of its work
    private boolean matchesWorkSeries(LastReadContentInfo lastReadContentsInfo) {
        // Example: record work id W and next content id P give true only if the work whose key is
        // W has P as its last product for the current order.
        String workKey = lastReadContentsInfo.getWorkId();
        String seriesId = lastReadContentsInfo.getNextContentId();
        if (workItems == null || workKey == null || seriesId == null) {
            return false;
        }
        for (WorkItem workItem : workItems) {
            if (workKey.equals(workItem.getWorkKey(ascending))) {
                return seriesId.equals(workItem.getLastProductId(ascending));
            }
        }
        return false;
    }

    // Next work with contents after the last read one, wrapping around to the start
    private String[] nextWork(LastReadContentInfo lastReadContentsInfo) {
        // Index 0 holds the work key and index 1 its first product id; both stay null when nothing
        // is found.
        String[] nextWorkIds = new String[2];
        String workKey = lastReadContentsInfo.getWorkId();
        if (workItems == null || workKey == null) {
            return nextWorkIds;
        }
        WorkItem workItem = null;
        for (WorkItem candidate : workItems) {
            if (workKey.equals(candidate.getWorkKey(ascending))) {
                workItem = candidate;
                break;
            }
        }
        if (workItem == null) {
            return nextWorkIds;
        }
        int indexFound = workItems.indexOf(workItem);
        // Searches forward from the record's work first. Example: four works, record at index 2,
        // index 3 without contents and index 0 with contents gives index 0 through the wrap-around
        // pass.
        for (int i = indexFound + 1; workItems.size() > i; i++) {
            if (workItems.get(i).hasContents(ascending)) {
                nextWorkIds[0] = workItems.get(i).getWorkKey(ascending);
                nextWorkIds[1] = workItems.get(i).getFirstProductId(ascending);
                break;
            }
        }
        // Wrap-around pass, from the start up to but not including the record's own work.
        if (nextWorkIds[0] == null) {
            for (int i = 0; i < indexFound; i++) {
                if (workItems.get(i).hasContents(ascending)) {
                    nextWorkIds[0] = workItems.get(i).getWorkKey(ascending);
                    nextWorkIds[1] = workItems.get(i).getFirstProductId(ascending);
                    break;
                }
            }
        }
        return nextWorkIds;
    }

    public final void loadEpisodes() {
        // Without a work list there is nothing to filter, so no load starts and the progress bar
        // stays as it is.
        if (workItems == null) {
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        errorText.setVisibility(View.GONE);

        // Requests group chapterIndex + 1; the callback compares the number it gets back with the
        // current chapterIndex + 1.
        LoadingDataServer.getInstance(getContext()).loadChapters(chapterIndex + 1, workItems, ascending, new LoadingDataServer.LoadingCallBack() {
            @Override
            public void onLoaded(List<MGLightContentsListItem> contentList, int number) {
                // Drops a result for another group, as happens when chapterIndex changed while the
                // load was running.
                if (chapterIndex + 1 != number) {
                    return;
                }
                hideProgressBar();
                List<MGLightContentsListItem> menuContentList = new ArrayList<>();
                // Filtering happens on a new list, so the loader's list itself is not modified.
                menuContentList.addAll(ChapterDataUtil.filterByHen(contentList, workItems, chapterIndex, ascending));
                // Reversed only when previousAscending differs from the bar's reversed flag.
                if (chapterBar != null && previousAscending != chapterBar.isSortReversed()) {
                    Collections.reverse(menuContentList);
                }
                // The list is cached under the current order so onError and the refresh methods
                // can reuse it.
                if (ascending) {
                    ascendingEpisodes = menuContentList;
                } else {
                    descendingEpisodes = menuContentList;
                }
                adapter.setHighlightEnabled(ascending);
                if (chapterBar != null) {
                    adType = chapterBar.getTypeAds();
                    adapter.setAdType(adType);
                }
                updateAdapterItems(menuContentList);
                refreshStatusImage();
                refreshChapterCount();
                // Scrolling to the target row happens after the rows are set and the count is
                // updated.
                scrollToCurrentEpisode(menuContentList);
                refreshContinueButton();
            }

            @Override
            public void onError() {
                hideProgressBar();
                // On failure the last cached list for the current order is shown again; the error
                // text appears only when that cache is empty.
                if (ascending) {
                    adapter.setHighlightEnabled(ascending);
                    updateAdapterItems(ascendingEpisodes);
                    if (ascendingEpisodes.size() == 0) {
                        errorText.setVisibility(View.VISIBLE);
                    }
                } else {
                    adapter.setHighlightEnabled(ascending);
                    updateAdapterItems(descendingEpisodes);
                    if (descendingEpisodes.size() == 0) {
                        errorText.setVisibility(View.VISIBLE);
                    }
                }
                refreshStatusImage();
            }
        });
    }

    /**
     * Scrolls to the product at ChapterUtils.targetProductPosition, a one-based position over all
     * products, and only when the bar's show-read box is checked.
     */
    public final void scrollToCurrentEpisode(List<MGLightContentsListItem> contentList) {
        if (!userVisible) {
            return;
        }
        if (chapterBar == null) {
            return;
        }
        if (ChapterUtils.targetProductPosition > 0 && chapterBar.isShowReadChecked()) {
            if (appBarLayout != null) {
                if (ChapterUtils.autoScroll) {
                    appBarLayout.setExpanded(false);
                }
            }
            // The target belongs to another group; returning here leaves targetProductPosition
            // set.
            if (chapterIndex + 1 != ChapterDataUtil.findGroupIndex(workItems, ChapterUtils.targetProductPosition, ascending)) {
                return;
            }
            // Walk through works and hens to find the product at the target position
            ProductItem productItem = null;
            // Example: works with 10 and 8 products and target 13: the first work leaves 3; in the
            // second, hens with 2 and 6 products leave 1, so the second hen's first product is
            // picked.
            int currentState = ChapterUtils.targetProductPosition;
            if (workItems != null) {
                for (WorkItem workItem : workItems) {
                    if (currentState > workItem.countProducts(ascending)) {
                        currentState -= workItem.countProducts(ascending);
                        continue;
                    }
                    for (HenItem temp : workItem.getHens(ascending)) {
                        if (currentState > temp.selectProducts(ascending).size()) {
                            currentState -= temp.selectProducts(ascending).size();
                            continue;
                        }
                        productItem = temp.selectProducts(ascending).get(currentState - 1);
                        break;
                    }
                    if (productItem != null) {
                        break;
                    }
                }
            }
            int indexTemp = 0;
            if (productItem != null) {
                for (int i = 0; i < contentList.size(); i++) {
                    if (productItem.getProductId().equals(contentList.get(i).getContentsId())) {
                        indexTemp = i;
                        break;
                    }
                }
            }
            // item1 is null for an empty list. When no row matches the product, row 0 is used.
            MGLightContentsListItem item1 = contentList.isEmpty() ? null : contentList.get(indexTemp);
            // When a current chapter is set and no record exists for the order's store key, the
            // matched row seeds a last read record if it has extra text 4.
            if (databaseManager != null) {
                if (PBApplication.getCurrentChapter() > 0) {
                    String storeKey = ascending ? "ONE_PIECE_V2_COLOR" : "WORK_0000000000000225";
                    LastReadContentInfo lastReadInfo = databaseManager.getLastReadContents2(storeKey, 0);
                    if (lastReadInfo == null && item1 != null && !TextUtils.isEmpty(item1.getExtraText4())) {
                        LastReadContentInfo infoNew = new LastReadContentInfo(storeKey, 0, item1.getContentsId(), false, item1.getExtraText4());
                        databaseManager.updateLastReadContentsSafe2(infoNew);
                    }
                }
            }
            // Shifts the row index by one when the ad row is at the top of the list.
            Integer indexItem = adstirItem != null ? 1 : 0;
            if (ChapterUtils.autoScroll) {
                ChapterUtils.autoScroll = true;
                layoutManager.scrollToPositionWithOffset(indexTemp + indexItem, 0);
            }
        }
        // Cleared after the scroll, or when no target is active, so the same target is not handled
        // again.
        ChapterUtils.targetProductPosition = 0;
    }

    /**
     * Static so callers can scroll a given page; it needs laid-out children and the app bar, or it
     * does nothing.
     */
    public static void scrollList(ChapterFragment uiFragment, int dyDirection) {
        if (uiFragment.layoutManager != null && uiFragment.layoutManager.getChildAt(0) != null && uiFragment.appBarLayout != null) {
            int currentVisiblePosition = uiFragment.layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = uiFragment.layoutManager.findLastVisibleItemPosition();
            // Before the last row is visible, the distance is the Y of the child just above the
            // first child below the visible bottom, or -1 when none is found.
            if (lastVisiblePosition != uiFragment.recyclerView.getAdapter().getItemCount() - 1) {
                RecyclerView recyclerView = uiFragment.recyclerView;
                // Visible height for the list, the root height less the app bar's bottom edge.
                int bottomRecycleView = uiFragment.rootView.getHeight() - uiFragment.appBarLayout.getBottom();
                int dy = -1;
                for (int i = 0; i < uiFragment.layoutManager.getChildCount(); i++) {
                    boolean isWithInBottom = uiFragment.layoutManager.getChildAt(i).getY() > bottomRecycleView;
                    if (isWithInBottom && i > 0) {
                        dy = (int) uiFragment.layoutManager.getChildAt(i - 1).getY();
                        break;
                    }
                }
                recyclerView.smoothScrollBy(0, dy * dyDirection);
            } else {
                // Once the last row is visible, the distance is the number of visible rows times
                // the first child's height.
                uiFragment.recyclerView.smoothScrollBy(0,
                        (lastVisiblePosition - currentVisiblePosition) * (uiFragment.layoutManager.getChildAt(0).getHeight() * dyDirection));
            }
            // Scrolling up from the first row expands the app bar; every other case collapses it.
            if (dyDirection < 0 && (currentVisiblePosition == 0)) {
                uiFragment.appBarLayout.setExpanded(true);
            } else {
                uiFragment.appBarLayout.setExpanded(false);
            }
        }
    }

    /**
     * Shows the empty-state image and collapses the app bar when the adapter reports empty after
     * pruning and no error is showing; otherwise hides the image.
     */
    public final void refreshStatusVisibility() {
        if (adapter != null && adapter.pruneAndCheckEmpty() && errorText.getVisibility() != View.VISIBLE) {
            if (statusImage != null && statusImage.getVisibility() != View.VISIBLE) {
                statusImage.setVisibility(View.VISIBLE);
                appBarLayout.setExpanded(false);
            }
        } else {
            if (statusImage != null && statusImage.getVisibility() != View.GONE) {
                statusImage.setVisibility(View.GONE);
            }
        }
    }

    public final void loadHenImage() {
        // A null hen makes Glide load a null model, so the image is cleared.
        if (statusImage != null && getContext() != null) {
            Glide.with(getContext())
                    .load(currentHen != null ? currentHen.getImageUrl() : null)
                    .dontAnimate()
                    .into(statusImage);
        }
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Counts rows of the current order that are read, or that match the current chapter when one
     * is set, and shows count over total in the bar.
     */
    public final void refreshChapterCount() {
        if (!userVisible) {
            return;
        }
        if (chapterBar == null) {
            return;
        }
        if (databaseManager != null) {
            StringBuilder builder = new StringBuilder();
            List<MGLightContentsListItem> items = new ArrayList<>();
            if (ascending) {
                items = ascendingEpisodes;
            } else {
                items = descendingEpisodes;
            }
            int currentChapter = PBApplication.getCurrentChapter();
            int count = 0;
            ArrayList<String> readIds = databaseManager.getAlreadyReadContentIds();
            for (int i = 0; i < items.size(); i++) {
                // A row that matches the current chapter counts once and skips the read-id check.
                if (currentChapter > 0 && ReadingChapter.isMatchingChapter(currentChapter, items.get(i).getChapterNumber())) {
                    count++;
                    continue;
                }
                if (readIds.contains(items.get(i).getContentsId())) {
                    count++;
                }
            }
            chapterBar.setCountText(builder.append(count).append("").toString(),
                    (ascending ? ascendingEpisodes.size() : descendingEpisodes.size()) + "");
        } else {
            chapterBar.setCountText("0", (ascending ? ascendingEpisodes.size() : descendingEpisodes.size()) + "");
        }
        // Scrolls only when the target product falls in this page's group and the current list has
        // rows.
        if (!hasNoNextChapter() && ascending && ascendingEpisodes.size() > 0) {
            scrollToCurrentEpisode(ascendingEpisodes);
        } else if (!hasNoNextChapter() && !ascending && descendingEpisodes.size() > 0) {
            scrollToCurrentEpisode(descendingEpisodes);
        }
    }

    public final void refreshContinueButton() {
        if (databaseManager != null && chapterBar != null && userVisible) {
            // This uses the store key for the current order. With no record, the
            // button follows whether the loader has a first content id.
            LastReadContentInfo lastReadInfo = databaseManager.getLastReadContents2(getStoreKey(ascending), 0);
            // The button is on when the record has a content id and off when it is empty.
            if (lastReadInfo != null) {
                if (TextUtils.isEmpty(lastReadInfo.getContentId())) {
                    chapterBar.setStatusContinueButton(false);
                } else {
                    chapterBar.setStatusContinueButton(true);
                }
            } else {
                if (!TextUtils.isEmpty(LoadingDataServer.getInstance(getContext()).firstContentId)) {
                    chapterBar.setStatusContinueButton(true);
                } else {
                    chapterBar.setStatusContinueButton(false);
                }
            }
        }
    }

    public final void refreshChapterStatus() {
        if (layoutManager != null && chapterBar != null) {
            // Uses completely visible rows, so a partly shown top or bottom row does not count as
            // reached.
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
            // Empty lists and lists that fit entirely, first row 0 and last row the end, give
            // OTHER; a single row gives TOP because last must be above 0.
            if (recyclerView.getAdapter().getItemCount() < 1 || (firstVisibleItem == 0 && lastVisibleItem > 0 && lastVisibleItem == recyclerView.getAdapter().getItemCount() - 1)) {
                chapterBar.setChapterStatus(ChapterbarView.StatusChapter.OTHER);
            } else if (firstVisibleItem == 0) {
                chapterBar.setChapterStatus(ChapterbarView.StatusChapter.TOP);
                if (!hasPreviousChapter) {
                    chapterBar.setChapterStatus(ChapterbarView.StatusChapter.TOP_CHAPTER);
                }
            } else if (lastVisibleItem == recyclerView.getAdapter().getItemCount() - 1) {
                chapterBar.setChapterStatus(ChapterbarView.StatusChapter.BOTTOM);
            } else {
                chapterBar.setChapterStatus(ChapterbarView.StatusChapter.CENTER);
            }
        }
    }

    /**
     * The empty-state image is considered only after some list has loaded and while the show-read
     * box is unchecked; in every other case it is hidden.
     */
    public final void refreshStatusImage() {

        if (((descendingEpisodes.size() > 0 || ascendingEpisodes.size() > 0) && chapterBar != null && !chapterBar.isShowReadChecked())) {
            {
                refreshStatusVisibility();
            }
        } else {
            if (statusImage != null && statusImage.getVisibility() != View.GONE) {
                statusImage.setVisibility(View.GONE);
            }
        }
    }

    public static void updateAdapterItems(ChapterFragment fragment, List<MGLightContentsListItem> items) {
        fragment.updateAdapterItems(items);
    }

    /**
     * The native ad type uses its row item, the in-feed type gets the shared layout only on the
     * visible page, and any other type has no ad row.
     */
    private void updateAdapterItems(List<MGLightContentsListItem> items) {
        if (adType == EpisodeListAdapter.TypeAds.ADSTIR) {
            adapter.setItemsWithAdstir(items, adstirItem);
        } else if (adType == EpisodeListAdapter.TypeAds.FIVEADS) {
            if (userVisible) {
                adapter.setItemsWithFiveAd(items, fiveAdLayout);
            } else {
                adapter.setItems(items);
            }
        } else {
            adapter.setItems(items);
        }
    }

    /**
     * Replaces the shared layout for every page with a new one that loads asynchronously.
     */
    public void loadFiveAd() {
        fiveAdLayout = new FiveAdCustomLayout(getContext(), getContext().getString(R.string.five_id_infeed), 0);
        fiveAdLayout.loadAdAsync();
    }

    /**
     * A layout that exists and is not in the ERROR state is reused instead of loaded again.
     */
    public final void refreshFiveAd() {
        if (userVisible && adType == EpisodeListAdapter.TypeAds.FIVEADS) {
            FiveAdCustomLayout layout = ChapterFragment.fiveAdLayout;
            if (layout == null || layout.getState() == FiveAdState.ERROR) {
                loadFiveAd();
            }
        }
    }

    public final void loadAdstirAd() {
        if (userVisible && adType == EpisodeListAdapter.TypeAds.ADSTIR) {
            // The native ad object is created once per page; later calls only request a new ad.
            if (adstirAd == null) {
                adstirAd = new AdstirNativeAd(getActivity(), getString(R.string.media_id), getResources().getInteger((R.integer.frame)));
                adstirAd.setListener(new AdstirNativeAdListener() {
                    @Override
                    public void onReceive(AdstirNativeAdResponse adstirNativeAdResponse) {
                        if (getActivity() == null) {
                            return;
                        }
                        // The response is applied on the main thread because it replaces the row
                        // model the adapter binds.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adstirResponse = adstirNativeAdResponse;
                                adstirItem = new AdstirItem(adstirNativeAdResponse.getTitle(), adstirNativeAdResponse.getDescription(), adstirNativeAdResponse.getIcon());
                                if (adapter != null) {
                                    adapter.setAdstirItem(adstirItem);
                                }
                            }
                        });
                        // The impression is reported without waiting for the posted update to run.
                        adstirNativeAdResponse.impression();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
            adstirAd.getAd();
        }
    }

    /**
     * Maps the order flag to one of two fixed keys; scrollToCurrentEpisode writes the same two
     * keys inline.
     */
    public final String getStoreKey(boolean isAscending) {
        if (isAscending)
            return "ONE_PIECE_V2_COLOR";
        else
            return "WORK_0000000000000225";
    }

    /**
     * Parameters are reordered for sendEvent: label before store name, and the last two arguments
     * are left null.
     */
    public final void trackEvent(String category, String action, String activeLoadStoreName, String label) {
        AnalyticsConfig.action.sendEvent(category, action, label, activeLoadStoreName, null, null);
    }

}
