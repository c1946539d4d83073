/*
 * Builds the special collection top screen: a search field with a cancel button above one
 * container that shows either the category button list or the text search results. The IME search
 * action switches to the results and starts a search, and cancel or back switches back and clears
 * the field. Category taps come back through openScreen, which builds the chosen screen with
 * StoreViewBuilder and pushes it. A pushed category container gets this view as its navigation bar
 * listener. VIEW_BUILDER lets StoreViewBuilder create this screen for SPECIAL_COLLECTION_TOP_VIEW
 * and inject the managers.
 */
package com.talbeza.android.sh_onepiece.store.special;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.store.BaseSearchProgressView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

/**
 *  スペシャルコレクションのTopView
 *  文字列検索をするsearch_edit_textと、
 *  キャンセルするためのsearch_cancel_buttonを追加で持つ
 *
 */
public class SpecialCollectionTopView extends BaseSearchProgressView
    implements SpecialCollectionTopCategoryListView.OnCategoryListListener,
               SpecialCollectionCategoryContainerView.TopNavigationBarListener {

    public EditText searchEditText;
    public Button searchCancelButton;
    public View searchEditTextMask;
    public LinearLayout searchListLayout;
    public TextView searchTitleView;
    public SpecialCollectionTextSearchView textSearchView;
    public SpecialCollectionTopCategoryListView categoryListView;
    /**
     * True while search results replace the category list; isActive and goBack read it, and only
     * setSearching changes it.
     */
    public boolean searching = false;

    public SpecialCollectionTopView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView = (LinearLayout)inflater.inflate(R.layout.special_collection_top_layout, null);

        //検索入力欄のマスク
        searchEditTextMask = contentView.findViewById(R.id.search_edit_text_mask);

        //文字列入力エリア
        searchEditText = (EditText)contentView.findViewById(R.id.search_edit_text);
        // Editor, touch and focus listeners together drive search start, cancel button visibility
        // and keyboard hiding.
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.setOnTouchListener(touchListener);
        searchEditText.setOnFocusChangeListener(focusChangeListener);

        //[キャンセル]ボタン
        searchCancelButton = (Button)contentView.findViewById(R.id.search_cancel_button);
        searchCancelButton.setOnClickListener(cancelClickListener);

        //[検索一覧] or [検索結果]表示
        searchListLayout = (LinearLayout) contentView.findViewById(R.id.search_list_search_linear);
        searchTitleView = (TextView) searchListLayout.findViewById(R.id.tv_search_category_list_search);

        //textSearchView初期化
        textSearchView = new SpecialCollectionTextSearchView(this.context);
        // Both children live in searchListLayout, and setSearching keeps exactly one of them
        // visible, starting with the category list.
        textSearchView.setVisibility(GONE);
        searchListLayout.addView(textSearchView);

        //categoryListView初期化
        categoryListView = new SpecialCollectionTopCategoryListView(this.context);
        categoryListView.setVisibility(VISIBLE);
        // Category taps are routed to openScreen on this view.
        categoryListView.setCategoryListListener(this);
        searchListLayout.addView(categoryListView);

        // Focuses the field and schedules the keyboard, so the keyboard opens as soon as the
        // screen is built.
        showSearchInput();
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.setEnabled(true);
        // The mask is hidden so touches reach the edit text.
        searchEditTextMask.setVisibility(GONE);
        addView(contentView);
    }

    @Override
    public boolean isActive() {
        // Reports busy while the inherited progress indicator shows or while a search result is
        // displayed.
        return super.isProgressShowing() || searching;
    }

    @Override
    public void setManager(MGDownloadManager downloadManager,
                           MGFileManager fileManager,
                           MGDatabaseManager dbManager,
                           MGPurchaseContentsManager pCntManager,
                           MGDownloadServiceManager downloadserviceManager,
                           MGTaskManager taskManager,
                           NetworkConnection networkConnection,
                           MGAccountManager accountManager,
                           SyncManager syncManager,
                           CoinManager coinManager) {
        super.setManager(downloadManager, fileManager, dbManager, pCntManager, downloadserviceManager,
                         taskManager, networkConnection, accountManager, syncManager, coinManager);
        // The search result view gets the same managers so its searches can use them.
        this.textSearchView.setManager(downloadManager, fileManager, dbManager, pCntManager, downloadserviceManager,
                                       taskManager, networkConnection, accountManager, syncManager, coinManager);
    }

    @Override
    public boolean goBack() {
        // The base class handles back first; a search is cleared only when the base declines.
        if (super.goBack()) {
            return true;
        }

        if (searching) {
            clearSearch();
            return true;
        }
        // Back is consumed here only when a search was cleared.
        return false;
    }

    @Override
    public void onBack() {
        // The consumed flag from goBack is discarded.
        goBack();
    }

    public final void setSearching(boolean searching, String keyword) {
        // Returns early when the state is unchanged. For example, a second search while already
        // searching sends no screen view and leaves the views as they are, though the editor
        // listener still calls startSearch with the new keyword.
        if (this.searching == searching) {
            return;
        }

        this.searching = searching;
        if (searching) {
            // A screen view is logged with the keyword on each switch into search mode.
            AnalyticsConfig.action.sendScreenView("feature_list", "features_top_view", keyword);
            categoryListView.setVisibility(GONE);
            textSearchView.setVisibility(VISIBLE);
            searchTitleView.setText(R.string.search_result);
            searchTitleView.setVisibility(VISIBLE);
        } else {
            textSearchView.setVisibility(GONE);
            categoryListView.setVisibility(VISIBLE);
            // The title is reset while hidden so the next switch starts from the list label.
            searchTitleView.setText(R.string.search_list);
            searchTitleView.setVisibility(GONE);
        }
    }

    /**
     *  指定された画面を生成して遷移する。
     *  カテゴリコンテナの画面の場合は、自身をナビゲーションバーのListenerに設定する
     */
    @Override
    public void openScreen(StoreConfig.StoreScreenType storeScreenType, String title, String categoryId, boolean showSubCategorySpinners) {
        // The new screen shares this view's managers. The title, category id and spinner flag come
        // from the category button that was tapped.
        StoreViewBuilder.BuildViewInfo params = new StoreViewBuilder.BuildViewInfo(getContext(), downloadManager, fileManager,
                databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection,
                accountManager, syncManager, coinManager);
        params.setCategoryId(categoryId);
        params.setShowSubCategorySpinners(showSubCategorySpinners);
        params.setTitle(title);
        final StoreScreenBaseView view = StoreViewBuilder.instance.buildView(storeScreenType, params);

        // Only a category container needs this view as its navigation bar listener.
        if (view instanceof SpecialCollectionCategoryContainerView) {
            SpecialCollectionCategoryContainerView container = (SpecialCollectionCategoryContainerView) view;
            container.setTopNavigationBarListener(this);
        }
        pushView(view);
    }

    public final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Other IME actions are ignored. Returning false lets the default editor handling
            // continue.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = v.getText().toString();
                // Only an exactly empty keyword counts as no search. A single space searches,
                // while an empty submit returns to the list but leaves the cancel button and focus
                // as they are.
                boolean isSearching = !keyword.equals("");
                setSearching(isSearching, keyword);

                //isSearchingがtrueの時に、textSearchViewを動かしたい
                if (isSearching) {
                    textSearchView.startSearch(keyword);
                }
            }
            return false;
        }
    };

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch shows cancel. Returning false lets the edit text still handle the touch
            // and take focus.
            searchCancelButton.setVisibility(View.VISIBLE);
            return false;
        }
    };

    public final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                //検索時にキーボードが出ている為、フォーカスが外れた時キーボードを消すようにする。
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Runs when clearSearch drops focus, so cancelling also hides the keyboard.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    public final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearSearch();
        }
    };

    //検索解除処理
    public final void clearSearch(){
        // The text is emptied first, so a later search action sees no old keyword. Clearing focus
        // then hides the keyboard through the focus listener, and setSearching(false) restores the
        // category list.
        searchEditText.setText("");
        searchCancelButton.setVisibility(View.GONE);
        searchEditText.clearFocus();
        setSearching(false, "");
    }

    public void showSearchInput() {
        // editText
        searchEditText.setFocusable(true);
        searchEditText.setCursorVisible(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.setEnabled(true);
        // Focus must be taken before the keyboard is requested, or showSoftInput has no focused
        // field to serve.
        searchEditText.requestFocus();
        // キャンセルボタン
        searchCancelButton.setVisibility(View.VISIBLE);
        // キーボード表示
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(searchEditText, 0);
                }
            }
        }, 100);
    }

    /**
     * The child category list's own releaseResources is not called from here.
     */
    @Override
    public void releaseResources() {
        // 現状、処理なし
    }

    @Override
    public void onScreenShown() {
    }

    @Override
    public void onScreenHidden() {
    }

    /**
     * Factory that StoreViewBuilder uses to create this screen: it constructs the view from the
     * context in the params and injects every manager through setManager.
     */
    public static final StoreViewBuilder.ViewBuilder VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo params) {
            SpecialCollectionTopView sContentView = new SpecialCollectionTopView(params.getContext());
            sContentView.setManager(params.getDownloadManager(), params.getFileManager(),
                                    params.getDatabaseManager(), params.getPurchaseContentsManager(),
                                    params.getDownloadServiceManager(), params.getTaskManager(),
                                    params.getNetworkConnection(), params.getAccountManager(),
                                    params.getSyncManager(), params.getCoinManager());
            return sContentView;
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            // Key under which this builder produces the special collection top screen.
            return StoreConfig.StoreScreenType.SPECIAL_COLLECTION_TOP_VIEW;
        }
    };
}
