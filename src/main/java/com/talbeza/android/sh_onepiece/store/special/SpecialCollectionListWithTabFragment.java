/*
 * Fragment page that shows one title list inside a special-collection pager. newInstance packs the
 * category id, first character and parent screen type into arguments. onCreate restores them, with
 * saved state taking precedence, and caches the managers from PBApplication. onViewCreated maps
 * the parent screen type to its list screen type and builds that list through StoreViewBuilder,
 * using the cached managers. It places the list in the layout's container, and leaves the
 * container as inflated for any type it does not map.
 */
package com.talbeza.android.sh_onepiece.store.special;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

/**
 * 作品一覧画面を表示するフラグメントクラス
 *
 */
public class SpecialCollectionListWithTabFragment extends Fragment {
    public String categoryTokenId;
    public String firstCharacter;
    /**
     * The parent screen's type, not the list's; onViewCreated maps it to the list type.
     */
    public StoreConfig.StoreScreenType screenType;

    // PBApplicationから取得したマネージャ
    public MGDownloadManager downloadManager;
    public MGFileManager fileManager;
    public MGDatabaseManager databaseManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public MGDownloadServiceManager downloadServiceManager;
    public MGTaskManager taskManager;
    public SyncManager syncManager;
    public NetworkConnection networkConnection;
    public MGAccountManager accountManager;
    public CoinManager coinManager;

    /*
     * 新しい SpecialCollectionListWithTabFragmentのインスタンス
     */
    @NonNull
    public static SpecialCollectionListWithTabFragment newInstance(@Nullable String categoryTokenId, @Nullable String firstCharacter, @NonNull StoreConfig.StoreScreenType screenType) {
        SpecialCollectionListWithTabFragment instance = new SpecialCollectionListWithTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_category_token_id", categoryTokenId);
        bundle.putString("key_first_character", firstCharacter);
        bundle.putSerializable("key_list_type", screenType);
        instance.setArguments(bundle);
        return instance;
    }

    /*
     * Fragment が作成される時に呼ばれる
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // App復帰で再構成された時
        if (savedInstanceState != null) {
            categoryTokenId = savedInstanceState.getString("key_category_token_id");
            firstCharacter = savedInstanceState.getString("key_first_character");
            screenType = (StoreConfig.StoreScreenType) savedInstanceState.getSerializable("key_list_type");
        } else if (getArguments() != null) {
            // 通常の遷移で再構成された時
            categoryTokenId = getArguments().getString("key_category_token_id");
            firstCharacter = getArguments().getString("key_first_character");
            screenType = (StoreConfig.StoreScreenType) getArguments().getSerializable("key_list_type");
        }

        // Fragment 内のフィールド変数の初期化
        PBApplication app = (PBApplication)getContext().getApplicationContext();
        if (app != null) {
            downloadManager = app.getDownloadManager(); // * ダウンロード管理(MGDownloadManager)インスタンスを取得
            fileManager = app.getFileManager(); // * ファイル管理(MGFileManager)インスタンスを取得
            databaseManager = app.getDatabaseManager(); // * DB管理(MGDatabaseManager)インスタンスを取得
            purchaseContentsManager = app.getPurchaseContentsManager(); // * MGPurchaseContentsManagerのインスタンスの取得
            downloadServiceManager = app.getDownloadServiceManager(); // * ダウンロードサービス管理(MGDownloadServiceManager)インスタンスを取得
            taskManager = app.getTaskManager(); // * タスク管理(MGTaskManager)を取得
            syncManager = app.getSyncManager(); // * SyncManagerのインスタンスの取得
            networkConnection = app.getNetworkConnection(); // * NetworkConnectionのインスタンス取得
            accountManager = app.getAccountManager(); // * MGAccountManagerのインスタンスの取得
            coinManager = app.getCoinManager(); // * CoinManagerのインスタンス取得
        }
    }

    /*
     *  Fragmentのレイアウトを配置する
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.special_collection_base_view, container, false);
        return view;
    }

    /*
     * この時点で表示されているデータを保存する
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Uses the argument keys, so onCreate restores the same three fields whichever bundle it
        // reads.
        outState.putString("key_category_token_id", categoryTokenId);
        outState.putString("key_first_character", firstCharacter);
        outState.putSerializable("key_list_type", screenType);
    }

    /*
     * 画面再構成を行う
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Fifty-on, month birthday and wanted each map to their list screen type. Any other value,
        // the category container for example, stays null.
        StoreConfig.StoreScreenType type = null;
        if (screenType == StoreConfig.StoreScreenType.SPECIAL_COLLECTION_FIFTY_ON_VIEW) {
            type = StoreConfig.StoreScreenType.SPECIAL_COLLECTION_FIFTY_ON_LIST_VIEW;
        } else if (screenType == StoreConfig.StoreScreenType.SPECIAL_COLLECTION_MONTH_BIRTHDAY_VIEW) {
            type = StoreConfig.StoreScreenType.SPECIAL_COLLECTION_MONTH_BIRTHDAY_LIST_VIEW;
        } else if (screenType == StoreConfig.StoreScreenType.SPECIAL_COLLECTION_WANTED_VIEW) {
            type = StoreConfig.StoreScreenType.SPECIAL_COLLECTION_WANTED_LIST_VIEW;
        }

        // With no list type, the view keeps whatever the inflated layout holds and no list is
        // built.
        if (type == null)
            return;

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.view_container);
        // Clears whatever the inflated layout placed in the container, so the built list is its
        // only child.
        linearLayout.removeAllViews();

        // BuildViewInfo(画面構築に必要な引数をまとめて渡すためのもの)を生成
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(getContext()
                , downloadManager, fileManager, databaseManager, purchaseContentsManager,
                downloadServiceManager, taskManager, networkConnection, accountManager,
                syncManager, coinManager);
        buildViewInfo.setCategoryId(categoryTokenId);
        buildViewInfo.setFirstCharacter(firstCharacter);
        // The cast expects StoreViewBuilder to return a SpecialCollectionTitleListView for all
        // three list screen types; anything else throws ClassCastException here.
        SpecialCollectionTitleListView titleListView = (SpecialCollectionTitleListView) StoreViewBuilder.instance.buildView(type, buildViewInfo);
        linearLayout.addView(titleListView);
    }
}
