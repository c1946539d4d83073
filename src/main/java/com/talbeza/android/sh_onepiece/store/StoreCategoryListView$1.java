package com.talbeza.android.sh_onepiece.store;

import android.util.Log;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.connect.TagGroupListConnect;

import java.util.List;

/**
 * タグ一覧取得の結果を受け取るリスナ
 */
public class StoreCategoryListView$1 implements TagGroupListConnect.GetTagGroupListener {
    public final StoreCategoryListView view;

    public StoreCategoryListView$1(StoreCategoryListView view) {
        this.view = view;
    }

    @Override
    public void onGetTagGroupList(int errorCode, final List<TagGroupListConnect.TagGetItemInfo> rssItemList, final int status) {
        // The result may arrive off the main thread, so all view work is posted to the main-looper
        // handler.
        view.handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first on every path, so the request is no longer marked in flight.
                view.tagGroupConnect = null;
                view.hideProgress(); //ロード中UIを無効にする
                // A null list is treated as a failed fetch. The fixed categories stay shown.
                if (rssItemList == null) {
                    Log.e("PUBLIS", "StoreCategoryListView::onGetTagGroupList() failed to get the tag list");
                    view.showMessage(R.string.search_result_get_error, -1);
                    return;
                }
                boolean updateNeeded = false;
                for (TagGroupListConnect.TagGetItemInfo rssItem : rssItemList) {
                    TagSearchItem item = new TagSearchItem(rssItem.tag);

                    //タグIDが-1のものは追加しない
                    if (item.getTagId() != -1) {
                        // addItem reports whether the list changed, and one notifyDataSetChanged
                        // then covers every addition.
                        updateNeeded |= view.searchAdapter.addItem(item);
                    }
                }

                if (updateNeeded) {
                    view.searchAdapter.notifyDataSetChanged();
                }

                // The total includes the fixed category entries, not only fetched tags.
                int totalCount = view.searchAdapter.getCount();
                view.listener.onResultCount(totalCount);

                if (totalCount == 0) {
                    view.showMessage(R.string.search_result_none, -1);
                }
            }
        });
    }

    @Override
    public void onError(int statusCode) {
        // Only status -24 uses the connection error text. Other codes, and an empty message, fall
        // back to the generic error string.
        final String message = ((statusCode == -24) ?
                view.getConnectionErrorMessage() : null);

        //UIスレッドで画面を更新する
        view.handler.post(new Runnable() {
            @Override
            public void run() {
                view.tagGroupConnect = null;
                view.hideProgress(); //ロード中UIを無効にする
                Log.e("PUBLIS", "StoreCategoryListView::onGetTagGroupList() failed to get the tag list");
                // 何かエラーが起きたので画面出力する
                if (message != null && !message.equals("")) {
                    view.showMessage(message, -1);
                } else {
                    view.showMessage(R.string.search_result_get_error, -1);
                }
            }
        });
    }
}
