/*
 * Searches specials by keyword and shows the paged results in a progress list. startSearch resets
 * paging and state and requests the first page; onAddListItem asks for the next page with the
 * stored keyword. The connect field blocks overlapping requests, and searchGeneration lets
 * callbacks from superseded requests be ignored. Tapping a result opens SpecialCollectionActivity
 * for that feature.
 */
package com.talbeza.android.sh_onepiece.store.special;

import com.talbeza.android.util.DebugLogger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.connect.SpecialCollectionConnect;
import com.talbeza.android.sh_onepiece.common.connect.gson.SpecialCollectionDataForGson;
import com.talbeza.android.sh_onepiece.store.BaseSearchProgressView;
import com.talbeza.android.sh_onepiece.store.SpecialCollectionActivity;
import com.talbeza.android.sh_onepiece.widget.ProgressListView;

/**
 * スペシャルのテキスト検索を表示する画面のクラス
 */
public class SpecialCollectionTextSearchView extends BaseSearchProgressView {

    // 検索結果のリストアダプター
    public SpecialCollectionTitleListAdapter adapter;

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // リストの範囲外の位置は無視する。
            if (position >= adapter.getCount()) {
                DebugLogger.log("SpecialCollectionTextSearchView:onItemClick() out of position:", position, "PUBLIS");
                return;
            }

            // The cast assumes that every adapter item is a SpecialCollectionDataInfo.
            SpecialCollectionDataForGson.SpecialCollectionDataInfo idps = (SpecialCollectionDataForGson.SpecialCollectionDataInfo) adapter.getItem(position);
            if (idps == null) {
                Log.e("PUBLIS", "SpecialCollectionTextSearchView:onItemClick() selected invalid item.");
                return;
            }

            // スペシャル一覧画面を表示する。
            Intent intent = new Intent(context, SpecialCollectionActivity.class);
            // The chosen feature id is passed to SpecialCollectionActivity under the "FEATURE_ID"
            // extra.
            intent.putExtra("FEATURE_ID", idps.feature_id);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Non-null while a request is in flight; search returns immediately until a callback clears
     * it.
     */
    public SpecialCollectionConnect connect;
    // 最新の検索要求を識別する番号
    private int searchGeneration;
    // 次ページ取得のために検索キーワードを保持する。
    public String keyword;


    public SpecialCollectionTextSearchView(Context context) {
        super(context);
        View progressList = inflateLayout(context, R.layout.search_progress_list);
        addView(progressList);

        adapter = new SpecialCollectionTitleListAdapter(context);
        // The list view's scroll listener is set to null.
        getListView().setOnScrollListener(null);
        setListAdapter(adapter);
        setListItemClickListener(itemClickListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching drops the keyword and the items, so a reattached view stays empty until the
        // next search.
        keyword = null;
        adapter.clearItems();
    }

    public void startSearch(String str) {
        // With currentPage at 0, the first request asks for page 1.
        currentPage = 0;
        totalPages = 0;

        // 前回のキーワードを削除
        keyword = null;
        adapter.clearItems();

        ListView list = getListView();
        setListAdapter(adapter);
        list.setEnabled(true);
        list.setDividerHeight(1);

        resetSearchState();
        // Clearing connect lets the new search run even while an older request is pending; the
        // generation bump in search makes that older reply ignored.
        connect = null;
        search(str);

        AnalyticsConfig.action.sendEvent("feature_top", "features_top_view", "keywords_enter", str, null, null, null);
    }

    /**
     * Keeps the list's listener so notifyLoadResult reports to it, then loads the next page for
     * the same keyword.
     */
    @Override
    public void onAddListItem(ProgressListView.NotifyAddListItemResultListener listener) {
        this.resultListener = listener;
        search(keyword);
    }

    /**
     * Requests page currentPage + 1 with 50 items per page. For example, after two successful
     * pages currentPage is 2, so the next call asks for page 3.
     */
    public final void search(String keyword) {
        if (connect != null) {
            return;
        }
        if (released) {
            return;
        }

        this.keyword = keyword;
        showProgress();
        connect = SpecialCollectionConnect.getInstance();
        // Each request takes a new number, and only the callback holding the latest number is
        // acted on.
        final int generation = ++searchGeneration;
        connect.searchSpecials(SLIM_CONFIG.appId, keyword, currentPage + 1, 50, new SpecialCollectionConnect.GetSpecialsListener() {
            @Override
            public void onSpecialsLoaded(SpecialCollectionDataForGson specialsForGson) {
                if (generation != searchGeneration) {
                    return;
                }
                // connect is cleared before the released check, so the pending-request guard is
                // reset by the latest request.
                connect = null;
                if (released) {
                    return;
                }

                hideProgress();
                // A null reply leaves currentPage unchanged, so the next load asks for the same
                // page again.
                if (specialsForGson == null || specialsForGson.features == null) {
                    notifyLoadResult(false);
                    if (adapter.getCount() == 0) {
                        showMessage(R.string.special_top_get_error, -1);
                    }
                } else {
                    // The page counter advances only on success, and totalPages is taken from the
                    // reply.
                    currentPage++;
                    totalPages = specialsForGson.total_pages;

                    adapter.addItems(specialsForGson.features);
                    notifyLoadResult(true);
                    if (adapter.getCount() == 0) {
                        showMessage(R.string.special_top_list_empty_msg, -1);
                    }
                }
            }

            @Override
            public void onError(int errCode) {
                // Errors from superseded requests are dropped, so they don't clear the guard that
                // a newer request has set.
                if (generation != searchGeneration) {
                    return;
                }
                connect = null;
                if (released) {
                    return;
                }

                hideProgress();
                notifyLoadResult(false);
                // 0件の場合だけここでメッセージを表示、0件以外の場合は既にあるListを表示
                if (adapter.getCount() == 0) {
                    showMessage(R.string.special_top_get_error, -1);
                }
            }
        });
    }
}
