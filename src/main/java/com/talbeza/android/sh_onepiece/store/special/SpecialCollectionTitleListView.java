/*
 * Builds a paged list screen of special collections for five screen types, each exposed as a
 * ViewBuilder that passes its own type to createView. createView wires the managers from
 * BuildViewInfo, inflates the progress list layout, and attaches the adapter and the click
 * listener. When the base list asks for more rows through onAddListItem, the screen type picks the
 * request: a first-character search for the fifty-sound list, a category fetch for the related
 * list, and a sorted sub-category page for the wanted list and every other type. A success
 * advances currentPage, stores totalPages, appends entries and reports true; a failure reports
 * false. The released flag is checked before sending and in every callback. Tapping a row sends an
 * analytics event and opens SpecialCollectionActivity for that entry's feature_id.
 */
package com.talbeza.android.sh_onepiece.store.special;

import com.talbeza.android.util.DebugLogger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.connect.SpecialCollectionConnect;
import com.talbeza.android.sh_onepiece.common.connect.gson.SpecialCollectionDataForGson;
import com.talbeza.android.sh_onepiece.store.BaseSearchProgressView;
import com.talbeza.android.sh_onepiece.store.SpecialCollectionActivity;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.widget.ProgressListView;
import com.talbeza.android.util.StringUtils;

/**
 * スペシャルメイン画面のリスト表示を実装するクラス。
 */
public class SpecialCollectionTitleListView extends BaseSearchProgressView {
    /**
     * Kept so that onAddListItem can later read the first character or the category ID for each
     * page request.
     */
    public StoreViewBuilder.BuildViewInfo buildInfo;
    public SpecialCollectionTitleListAdapter adapter;
    /**
     * Chooses which request onAddListItem sends; it is fixed when the view is built.
     */
    public StoreConfig.StoreScreenType screenType;
    public SpecialCollectionTitleListView(Context con) {
        super(con);
    }

    @Override
    public void onDetachedFromWindow() {
        // Drops the adapter reference once the view has left the window.
        super.onDetachedFromWindow();
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * The managers are set before the layout is inflated, and the adapter is created before
     * setListAdapter. The itemClickListener field is already initialized here because field
     * initializers run inside the constructor.
     */
    public static SpecialCollectionTitleListView createView(StoreViewBuilder.BuildViewInfo buildInfo, StoreConfig.StoreScreenType screenType) {
        SpecialCollectionTitleListView view = new SpecialCollectionTitleListView(buildInfo.getContext());
        view.setManager(buildInfo.getDownloadManager(), buildInfo.getFileManager(), buildInfo.getDatabaseManager(),
                        buildInfo.getPurchaseContentsManager(), buildInfo.getDownloadServiceManager(),
                        buildInfo.getTaskManager(), buildInfo.getNetworkConnection(),
                        buildInfo.getAccountManager(), buildInfo.getSyncManager(), buildInfo.getCoinManager());
        view.buildInfo = buildInfo;
        view.screenType = screenType;

        // リスト表示用のレイアウトを追加する
        view.addView(view.inflateLayout(view.context, R.layout.search_progress_list));
        view.adapter = new SpecialCollectionTitleListAdapter(view.context);

        view.getListView().setOnScrollListener(null);
        view.setListAdapter(view.adapter);
        view.setListItemClickListener(view.itemClickListener);

        return view;
    }
    // 50件ずつ読み込む
    private static final int COUNT_PER_PAGE = 50;

    /**
     * The five builders differ only in getScreenType; each buildView passes its own getScreenType
     * to createView, so the built view and its builder always agree on the screen type.
     */
    public static final StoreViewBuilder.ViewBuilder monthBirthdayListBuilder = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo buildInfo) {
            return SpecialCollectionTitleListView.createView(buildInfo, getScreenType());
        }
        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.SPECIAL_COLLECTION_MONTH_BIRTHDAY_LIST_VIEW;
        }
    };

    public static final StoreViewBuilder.ViewBuilder fiftyListBuilder = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo buildInfo) {
            return SpecialCollectionTitleListView.createView(buildInfo, getScreenType());
        }
        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.SPECIAL_COLLECTION_FIFTY_ON_LIST_VIEW;
        }
    };

    public static final StoreViewBuilder.ViewBuilder normalListBuilder = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo buildInfo) {
            return SpecialCollectionTitleListView.createView(buildInfo, getScreenType());
        }
        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.SPECIAL_COLLECTION_NORMAL_LIST_VIEW;
        }
    };

    public static final StoreViewBuilder.ViewBuilder wantedListBuilder = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo buildInfo) {
            return SpecialCollectionTitleListView.createView(buildInfo, getScreenType());
        }
        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.SPECIAL_COLLECTION_WANTED_LIST_VIEW;
        }
    };

    public static final StoreViewBuilder.ViewBuilder relatedListBuilder = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo buildInfo) {
            return SpecialCollectionTitleListView.createView(buildInfo, getScreenType());
        }
        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.SPECIAL_COLLECTION_RELATED_LIST_VIEW;
        }
    };
    @Override
    public void onAddListItem(ProgressListView.NotifyAddListItemResultListener listener) {
        // 追加読み込み実行のための準備
        resultListener = listener;
        // resultListener is stored first because the asynchronous callbacks report through
        // notifyLoadResult, which needs the listener of this particular load.
        prepareLoading();
        if (screenType == StoreConfig.StoreScreenType.SPECIAL_COLLECTION_FIFTY_ON_LIST_VIEW) {
            String fiftyChar = buildInfo.getFirstCharacter();
            // 停止していない場合のみ読み込みを行う
            if (!released) {
                // showProgress runs only when a request is actually sent, so each hideProgress
                // below pairs with it.
                showProgress();
                // The first character is turned into its pronunciation form before it is sent as
                // the search key.
                String fiftyCharPronunciation = StringUtils.toPronunciation(fiftyChar);
                // Pages are requested from currentPage + 1 with 50 entries each: with currentPage
                // at 0 this asks for page 1, and after a success currentPage becomes 1, so the
                // next call asks for page 2.
                SpecialCollectionConnect.getInstance().requestSpecialsByFirstCharacter(SLIM_CONFIG.appId, fiftyCharPronunciation, currentPage + 1, COUNT_PER_PAGE, new SpecialCollectionConnect.GetSpecialsListener() {
                    @Override
                    public void onSpecialsLoaded(SpecialCollectionDataForGson res) {
                        // 停止済みの場合は何もしない
                        if (released) {
                            // The view may be stopped while the request is in flight; returning
                            // here skips hideProgress, notifyLoadResult and every adapter change.
                            return;
                        }
                        // 読み込み完了処理
                        hideProgress();
                        // A null response or null features counts as a failure. The error message
                        // appears only while the list is empty, so a failed later page keeps the
                        // rows already shown.
                        if (res == null || res.features == null) {
                            notifyLoadResult(false);
                            if (adapter.getCount() == 0 ) {
                                showMessage(R.string.special_top_get_error, -1);
                            }
                            return;
                        }

                        // currentPage grows only on success, so a failed page is requested again
                        // on the next load.
                        currentPage++;
                        // totalPages is overwritten by each response, so it always matches the
                        // latest page that was received.
                        totalPages = res.total_pages;
                        adapter.addItems(res.features);

                        notifyLoadResult(true);
                        // The empty message appears only when a successful response leaves the
                        // adapter with no rows at all, for example when the first page has zero
                        // features.
                        if (adapter.getCount() == 0) {
                            showMessage(R.string.special_top_list_empty_msg, -1);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (released) {
                            return;
                        }
                        hideProgress();
                        notifyLoadResult(false);
                        if (adapter.getCount() == 0) {
                            showMessage(R.string.special_top_get_error, -1);
                        }
                    }
                });
            }
        } else if (screenType == StoreConfig.StoreScreenType.SPECIAL_COLLECTION_RELATED_LIST_VIEW) {
            // The related list fetches by category ID; its callbacks follow the same success and
            // failure rules as the fifty-sound branch.
            String categoryId = buildInfo.getCategoryId();
            // 停止していない場合のみ読み込みを行う
            if (!released) {
                showProgress();
                SpecialCollectionConnect.getInstance().requestSpecialCollections(SLIM_CONFIG.appId, categoryId, currentPage + 1, COUNT_PER_PAGE, new SpecialCollectionConnect.GetSpecialsListener() {
                    @Override
                    public void onSpecialsLoaded(SpecialCollectionDataForGson res) {
                        // 停止済みの場合は何もしない
                        if (released) {
                            return;
                        }
                        // 読み込み完了処理
                        hideProgress();
                        if (res == null || res.features == null) {
                            notifyLoadResult(false);
                            if (adapter.getCount() == 0) {
                               showMessage(R.string.special_top_get_error, -1);
                            }
                            return;
                        }
                        currentPage++;
                        totalPages = res.total_pages;
                        adapter.addItems(res.features);

                        notifyLoadResult(true);
                        if (adapter.getCount() == 0) {
                            showMessage(R.string.special_top_list_empty_msg, -1);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (released) {
                            return;
                        }
                        hideProgress();
                        notifyLoadResult(false);
                        if (adapter.getCount() == 0) {
                            showMessage(R.string.special_top_get_error, -1);
                        }
                    }
                });
            }
        }else if (screenType == StoreConfig.StoreScreenType.SPECIAL_COLLECTION_WANTED_LIST_VIEW) {
            // The wanted list sorts supplementary_info descending, while every other remaining
            // type sorts it ascending; both then sort by title pronunciation ascending.
            loadSpecialsSorted(buildInfo.getCategoryId(), "supplementary_info desc, title_pronunciation asc");
        } else {
            loadSpecialsSorted(buildInfo.getCategoryId(), "supplementary_info asc, title_pronunciation asc");
        }
    }


    /**
     * 指定されたカテゴリIDを持つスペシャルの一覧データを指定の並び順で取得し、リストに追加する。
     * @param categoryId 読み込むスペシャルリストのカテゴリID
     * @param order 並び順のパラメータ
     */
    public final void loadSpecialsSorted(final String categoryId, final String order) {
        // 停止していない場合のみ読み込みを行う
        if (released) {
            // A stopped view returns before showProgress, so no request is sent and the stored
            // listener gets no result for this load.
            return;
        }
        showProgress();
        // The order string is sent along unchanged as the sort parameter of the sub-category page
        // request.
        SpecialCollectionConnect.getInstance().requestSpecialSubCategoryPage(
                SLIM_CONFIG.appId, categoryId, currentPage + 1, COUNT_PER_PAGE, order, new SpecialCollectionConnect.GetSpecialsListener() {
            @Override
            public void onSpecialsLoaded(SpecialCollectionDataForGson res) {
                // 停止済みの場合は何もしない
                if (released) {
                    return;
                }

                // 読み込み完了処理
                hideProgress();
                // Unlike the other two requests, this path treats only a null response as a
                // failure; res.features goes straight to addItems.
                if (res == null) {
                    notifyLoadResult(false);
                    if (adapter.getCount() == 0) {
                        showMessage(R.string.special_top_get_error, -1);
                    }
                    return;
                }

                currentPage++;
                totalPages = res.total_pages;
                adapter.addItems(res.features);
                notifyLoadResult(true);

                if (adapter.getCount() == 0) {
                    showMessage(R.string.special_top_list_empty_msg, -1);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (released) {
                    return;
                }
                hideProgress();
                notifyLoadResult(false);
                if (adapter.getCount() == 0) {
                    showMessage(R.string.special_top_get_error, -1);
                }
            }
        });
    }
    /**
     * Set as the list's item click listener in createView.
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions at or past the adapter's count are logged and ignored.
            if (position >= adapter.getCount()) {
                DebugLogger.log("SpecialCollectionTitleListView:onItemClick() out of position:", position, "PUBLIS");
                return;
            }
            SpecialCollectionDataForGson.SpecialCollectionDataInfo item =
                    (SpecialCollectionDataForGson.SpecialCollectionDataInfo)adapter.getItem(position);
            // getItem returns null for a negative position or a null entry, and such taps are
            // logged and dropped.
            if (item == null) {
                Log.e("PUBLIS", "SpecialCollectionTitleListView:onItemClick() selected invalid item.");
                return;
            }
            // feature_id is sent both as the label and as the value, together with the entry's
            // title.
            AnalyticsConfig.action.sendEvent(
                    "feature_top",
                    "features_list_view",
                    "features_list_tap",
                    item.feature_id,
                    item.title,
                    item.feature_id,
                    null);
            Intent launchIntent = new Intent(context, SpecialCollectionActivity.class);
            // FEATURE_ID is the extra key that carries the selected feature to
            // SpecialCollectionActivity.
            launchIntent.putExtra("FEATURE_ID", item.feature_id);
            // FEATURE_IDからのスペシャルを立ち上げ
            try {
                // If no activity can handle the intent, the exception is printed and the user
                // stays on this list.
                context.startActivity(launchIntent);

            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    };
}
