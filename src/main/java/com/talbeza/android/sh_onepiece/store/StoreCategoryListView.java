/*
 * Shows the store's category list: fixed entries from SearchConfig.categoryList first, then tags
 * fetched from the server by TagGroupListConnect. loadCategories builds the adapter once and
 * starts a single tag request, showing progress until TagGroupListListener reports back. That
 * listener does its UI work on the main thread through handler, adds tags whose id is not -1, and
 * reports the total row count. Tapping the title or author entry asks the OnCategoryListListener
 * for a search screen, and tapping a tag asks it for a product list for that tag.
 */
package com.talbeza.android.sh_onepiece.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.connect.TagGroupListConnect;

import java.util.List;

public class StoreCategoryListView extends BaseSearchProgressView {

    /**
     * Null until loadCategories runs; once it is set, later calls return at once.
     */
    public SearchByListAdapter searchAdapter;
    /**
     * Non-null only while a tag request is pending; both result callbacks reset it.
     */
    public TagGroupListConnect tagGroupConnect = null;
    /**
     * Bound to the main looper, so results that may arrive on another thread update the views only
     * there.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Must be set before tag results arrive, because the result handler calls onResultCount on it
     * without a null check.
     */
    public OnCategoryListListener listener = null;

    public StoreCategoryListView(Context context) {
        super(context);
        View innerView = inflateLayout(context, R.layout.search_progress_list);
        addView(innerView);
    }

    public void setListener(OnCategoryListListener listener) {
        this.listener = listener;
    }

    public void loadCategories(Context context) {
        if (searchAdapter != null) {
            return;
        }

        //カテゴリ一覧
        searchAdapter = new SearchByListAdapter(context, SearchConfig.categoryList);
        setListAdapter(searchAdapter);
        setListItemClickListener(itemClickListener);

        //タグ一覧の取得
        if (tagGroupConnect == null) {
            // The progress UI is shown only when a request actually starts here.
            showProgress(); //ロード中UIを有効にする
            tagGroupConnect = new TagGroupListConnect();
            // Asks for the search-list tag group sorted by name ascending. The listener holds this
            // view so that it can update it later.
            tagGroupConnect.requestTagGroupList(SLIM_CONFIG.appId, "2.2.1",
                    SLIM_CONFIG.TagGroupType.SEARCH_LIST_ITEMS.getTagName(), "name asc", 1, 200,
                    new TagGroupListListener(this));
        }
    }

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (listener == null) {
                Log.e("PUBLIS", "StoreCategoryListView::onItemClick() not set listener.");
                return;
            }

            // Recognises the title and author entries by matching their label resources; any other
            // label is handled as a tag.
            String item = (String) searchAdapter.getItem(position);
            if (item.equals(view.getContext().getText(R.string.search_category_title))) {
                openSeriesSearch();
            } else if (item.equals(view.getContext().getText(R.string.search_category_author))) {
                openAuthorSearch();
            } else {
                Integer tagId = searchAdapter.getTagId(position);

                // タグIDが-1の場合は何もしない
                if (tagId != -1) {
                    // Carries the tag's id, label, value, group and category as the parameter for
                    // the product-list screen.
                    TagSearchItem tagSearchItem = new TagSearchItem();
                    tagSearchItem.setTagId(tagId);
                    tagSearchItem.setName(item);
                    tagSearchItem.setTagValue(searchAdapter.getTagValue(position));
                    tagSearchItem.setTagGroup(searchAdapter.getTagGroup(position));
                    tagSearchItem.setTagCategory(searchAdapter.getTagCategory(position));
                    listener.onScreenRequested(StoreConfig.StoreScreenType.PROGRESSIVE_PRODUCT_LIST_VIEW, tagSearchItem);
                }
            }
        }
    };

    private void openSeriesSearch() {
        listener.onScreenRequested(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_SERIES_LIST_VIEW_WITH_TABS, null);
    }

    private void openAuthorSearch() {
        listener.onScreenRequested(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_AUTHORS_LIST_VIEW_WITH_TABS, null);
    }

    /**
     * onResultCount gets the adapter count after the tags are merged. onScreenRequested names the
     * screen to open with its parameter, which is null for both search screens.
     */
    interface OnCategoryListListener {
        void onResultCount(int count);
        void onScreenRequested(StoreConfig.StoreScreenType screenType, Object parameter);
    }

    /**
     * タグ一覧取得の結果を受け取るリスナ
     */
    static final class TagGroupListListener implements TagGroupListConnect.GetTagGroupListener {
        public final StoreCategoryListView view;

        public TagGroupListListener(StoreCategoryListView view) {
            this.view = view;
        }

        @Override
        public void onGetTagGroupList(int errorCode, final List<TagGroupListConnect.TagGetItemInfo> rssItemList, final int status) {
            view.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared first, so the view no longer records a pending request, whatever the
                    // outcome.
                    view.tagGroupConnect = null;
                    view.hideProgress(); //ロード中UIを無効にする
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
                            // OR-ing keeps updateNeeded true once any addItem reports a change, so
                            // the list refreshes just once after the loop.
                            updateNeeded |= view.searchAdapter.addItem(item);
                        }
                    }

                    if (updateNeeded) {
                        view.searchAdapter.notifyDataSetChanged();
                    }

                    // Includes the fixed category entries, so zero means the adapter holds no rows
                    // at all.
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
            // Only status -24 picks the connection-error text. Other codes leave message null, and
            // the code below falls back to the generic error, as it also does for an empty
            // message.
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
}
