/*
 * Shows a paged list of sub-categories for the category id in its build info. onAddListItem is the
 * loading hook inherited from the base view. Each call fetches the next page of up to 50 entries,
 * appends it to the adapter and reports success or failure through notifyLoadResult. initialize
 * must run once after construction, because it creates the adapter that both the click handler and
 * the loader use. Taps are logged to analytics and then handed to the listener set with
 * setCategoryItemClickListener.
 */
package com.talbeza.android.sh_onepiece.store.special;

import com.talbeza.android.util.DebugLogger;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.connect.SpecialCollectionConnect;
import com.talbeza.android.sh_onepiece.common.connect.gson.SpecialCollectionSubCategoryForGson;
import com.talbeza.android.sh_onepiece.store.BaseSearchProgressView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.widget.ProgressListView;

public class SpecialCollectionCategoryListView extends BaseSearchProgressView {
    public SpecialCollectionCategoryListAdapter adapter;
    /**
     * Kept from construction so that onAddListItem can read the category id on each load.
     */
    public StoreViewBuilder.BuildViewInfo buildInfo;

    /**
     * Must be set before a tap reaches onItemClick, which calls it without a null check.
     */
    public SpecialCategoryListItemClickListener itemClickListener;

    public final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions at or past the adapter count are logged and ignored, so only data rows
            // reach the lookup below.
            if (position >= adapter.getCount()) {
                DebugLogger.log("SpecialCollectionCategoryListView:onItemClick() out of position:", position, "PUBLIS");
                return;
            }

            final SpecialCollectionSubCategoryForGson.CollectionSubCategoryInfo info =
                    (SpecialCollectionSubCategoryForGson.CollectionSubCategoryInfo) adapter.getItem(position);
            if (info == null) {
                Log.e("PUBLIS", "SpecialCollectionCategoryListView:onItemClick() selected invalid item.");
                return;
            }

            // Analytics送信
            AnalyticsConfig.action.sendEvent(
                    "feature_list", "features_list_view",
                    "features_list_tap",
                    info.category_id_token,
                    info.name,
                    info.category_id_token,
                    null
            );

            // The listener runs after the analytics event, so a tap is already logged even if the
            // listener throws.
            itemClickListener.onSubCategoryClick(info);
        }
    };

    public SpecialCollectionCategoryListView(Context context, StoreViewBuilder.BuildViewInfo info) {
        super(context);
        buildInfo = info;
    }

    public interface SpecialCategoryListItemClickListener {
        void onSubCategoryClick(SpecialCollectionSubCategoryForGson.CollectionSubCategoryInfo info);
    }

    /**
     * アイテムをタップされたハンドラをセット
     */
    public void setCategoryItemClickListener(SpecialCategoryListItemClickListener listener) {
        itemClickListener = listener;
    }

    // 追加でリクエスト結果をアダプターに追加し、画面更新
    @Override
    public void onAddListItem(ProgressListView.NotifyAddListItemResultListener listener) {
        // The listener is stored before the released check, so it is replaced even when no request
        // is sent.
        resultListener = listener;

        String categoryId = buildInfo.getCategoryId();
        // After release, nothing is requested and no progress is shown.
        if (released) {
            return;
        }

        showProgress();
        // Requests page currentPage + 1 with a page size of 50. For example, with currentPage at 2
        // it asks for page 3, and a successful reply moves currentPage to 3. Because currentPage
        // only advances in the reply, a second call made before the reply arrives asks for the
        // same page.
        SpecialCollectionConnect.getInstance().fetchSpecialSubCategory(SLIM_CONFIG.appId, categoryId, currentPage + 1, 50, new SpecialCollectionConnect.GetSpecialSubCategoryListener() {
            @Override
            public void onSubCategoryLoaded(SpecialCollectionSubCategoryForGson info) {
                // A reply that arrives after release is dropped without touching the views.
                if (released) {
                    return;
                }

                hideProgress();
                //　データ無しならば追加表示させない & リストが空ならばタイトル部に表示させる
                if (info == null || info.feature_categories.size() <= 0) {
                    // A null reply reports failure and stops here, showing the error message only
                    // when nothing is listed yet. An empty but non-null page falls through
                    // instead. The page counter still advances, notifyLoadResult is called again
                    // with true, and an empty adapter then shows the list-empty message after the
                    // error message.
                    notifyLoadResult(false);
                    if (adapter.getCount() <= 0) {
                        showMessage(R.string.special_top_get_error, -1);
                    }
                    if (info == null) {
                        return;
                    }
                }

                currentPage++;
                // totalPages is overwritten by every reply, so the latest server value wins.
                totalPages = info.total_pages;
                adapter.addSubCategories(info.feature_categories);
                notifyLoadResult(true);
                if (adapter.getCount() <= 0) {
                    showMessage(R.string.special_top_list_empty_msg, -1);
                }
            }

            @Override
            public void onError(int i) {
                // The error code is not inspected, and any error reports failure. The error
                // message appears only while the list is still empty, so a failed later page keeps
                // the rows already shown.
                if (released) {
                    return;
                }

                hideProgress();
                notifyLoadResult(false);
                // エラー & リストが空ならばタイトル部に表示させる
                if (adapter.getCount() <= 0) {
                    showMessage(R.string.special_top_get_error, -1);
                }
            }
        });
    }

    // 実際にViewを構築するViewBuilder
    public static StoreViewBuilder.ViewBuilder viewBuilder = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.SPECIAL_COLLECTION_CATEGORY_LIST_VIEW;
        }

        // The build info goes to the constructor so its category id can be read when loading.
        // setManager and initialize both run before the view is returned.
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            SpecialCollectionCategoryListView listView = new SpecialCollectionCategoryListView(info.getContext(), info);
            listView.setManager(info.getDownloadManager(), info.getFileManager(), info.getDatabaseManager(), info.getPurchaseContentsManager(),
                    info.getDownloadServiceManager(), info.getTaskManager(), info.getNetworkConnection(), info.getAccountManager(), info.getSyncManager(), info.getCoinManager());

            initialize(listView);
            return listView;
        }
    };

    /**
     * 画面構築
     */
    public static void initialize(SpecialCollectionCategoryListView view) {

        // プログレスListViewの追加
        view.addView(view.inflateLayout(view.context, R.layout.search_progress_list));

        // The adapter is created after the progress list layout is added and before it is
        // attached. onItemClickListener reads this field at tap time, so taps depend on initialize
        // having run.
        view.adapter = new SpecialCollectionCategoryListAdapter(view.context);

        // Any scroll listener already on the list is removed before the adapter and click handler
        // are attached.
        ProgressListView listView = view.getListView();
        // スクロールリスナーを解除する
        listView.setOnScrollListener(null);

        view.setListAdapter(view.adapter);

        view.setListItemClickListener(view.onItemClickListener);
    }
}
