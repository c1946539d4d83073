/*
 * Activity that hosts one special-collection screen, chosen by the tag group name in its intent.
 * onCreate reads the extras, packs the application's managers and the extras into a BuildViewInfo,
 * maps the tag group to a screen type, has StoreViewBuilder build the screen and adds it full-size
 * to the base layout. onStart, onResume, onPause and onRestart forward to the purchase, network
 * and sync managers and to the screen view. Back presses go to the screen's own back history
 * first.
 */
package com.talbeza.android.sh_onepiece.store.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.ContentsInfo;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

/**
 * 特集　一覧画面のActivity
 *
 */
public class SpecialCollectionListActivity extends AppCompatActivity {
    public MGPurchaseContentsManager purchaseContentsManager;
    public SyncManager syncManager;
    public NetworkConnection networkConnection;

    // メイン画面
    public StoreScreenBaseView screenView;

    /**
     * The activity closes only when the screen view reports it cannot go back any further.
     */
    @Override
    public void onBackPressed() {
        if (screenView != null && screenView.canGoBack()) {
            screenView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent nothing is laid out, no manager is fetched and no screen is built.
        if (intent == null) {
            return;
        }
        setContentView(R.layout.store_activity_base_view);
        PBApplication pbApplication = (PBApplication)getApplication();
        this.purchaseContentsManager = pbApplication.getPurchaseContentsManager();
        this.syncManager = pbApplication.getSyncManager();
        this.networkConnection = pbApplication.getNetworkConnection();

        // インテントから取得します。
        final String featureCategoryTokenId = intent.getStringExtra("extra_feature_category_token_id");
        // Kept as a string so a missing extra can be told apart from an explicit "false".
        String isMinimumString = intent.getStringExtra("extra_is_minimum");
        final String tagGroupName = intent.getStringExtra("extra_tag_group_name");
        final String firstCharacter = intent.getStringExtra("extra_first_character");

        // BuildViewInfo(画面構築に必要な引数をまとめて渡すためのもの)を生成
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(this
                , pbApplication.getDownloadManager(), pbApplication.getFileManager(), pbApplication.getDatabaseManager(), pbApplication.getPurchaseContentsManager(),
                pbApplication.getDownloadServiceManager(), pbApplication.getTaskManager(), pbApplication.getNetworkConnection(),
                pbApplication.getAccountManager(), pbApplication.getSyncManager(), pbApplication.getCoinManager());

        boolean isMinimum;
        // A missing or empty value defaults to true. Otherwise parseBoolean gives true only for
        // "true" in any letter case, so "yes" gives false.
        if (isMinimumString == null || isMinimumString.isEmpty()) {
            isMinimum = true;
        } else {
            isMinimum = Boolean.parseBoolean(isMinimumString);
        }

        buildViewInfo.setMinimum(isMinimum);
        buildViewInfo.setTagGroupName(tagGroupName);
        buildViewInfo.setFirstCharacter(firstCharacter);
        buildViewInfo.setCategoryId(featureCategoryTokenId);

        // 画面種別を決めます。
        StoreConfig.StoreScreenType storeScreenType = null;
        // The tag group extra is required, because it is dereferenced here. "50on", "birthday" and
        // "wanted" pick their own screens, and any other value gets the category container.
        if (tagGroupName.equals("50on")) {
            storeScreenType = StoreConfig.StoreScreenType.SPECIAL_COLLECTION_FIFTY_ON_VIEW;
        } else if (tagGroupName.equals("birthday")) {
            storeScreenType = StoreConfig.StoreScreenType.SPECIAL_COLLECTION_MONTH_BIRTHDAY_VIEW;
        } else if (tagGroupName.equals("wanted")) {
            storeScreenType = StoreConfig.StoreScreenType.SPECIAL_COLLECTION_WANTED_VIEW;
        } else {
            storeScreenType = StoreConfig.StoreScreenType.SPECIAL_COLLECTION_CATEGORY_CONTAINER_VIEW;
        }
        // 画面を生成します。
        screenView = StoreViewBuilder.instance.buildView(storeScreenType, buildViewInfo);

        // Only the category container gets a top-bar back listener, and it routes back to
        // onBackPressed so the screen's own goBack is tried first.
        if (screenView instanceof SpecialCollectionCategoryContainerView) {
            // カテゴリ作品一覧画面TopNavigationBarリスナー
            ((SpecialCollectionCategoryContainerView) screenView).setTopNavigationBarListener(new SpecialCollectionCategoryContainerView.TopNavigationBarListener() {
                @Override
                public void onBack() {
                    SpecialCollectionListActivity.this.onBackPressed();
                }
            });
        }

        ViewGroup container = (ViewGroup) findViewById(R.id.store_activity_base_view_container);
        // The built screen fills the base layout's container.
        container.addView(screenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Activityの設定を適用する。
        ActivitySettingUtils.applySettings(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing mirrors onResume: the managers stop, then the screen view is told.
        purchaseContentsManager.onActivityPause();
        networkConnection.pauseMonitoring();
        syncManager.onActivityPause();                // SyncManagerの一時停止
        screenView.onPause();

        // Settings are released only when the activity is finishing, so a plain pause keeps them
        // for the next resume.
        if (isFinishing()){
            ActivitySettingUtils.releaseSettings(this);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        screenView.onRestart(); // screenViewに通知
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the current contents on every resume before the purchase manager resumes.
        purchaseContentsManager.setCurrentContents((ContentsInfo)null);
        purchaseContentsManager.onActivityResume();
        networkConnection.resumeMonitoring();
        syncManager.onActivityResume();                // SyncManagerの再開
        screenView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Monitoring starts here; onPause and onResume then pause and resume it.
        networkConnection.startMonitoring();
        purchaseContentsManager.onActivityStart();
    }
}
