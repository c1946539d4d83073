/*
 * Activity that shows the related-works list for one special. It reads "feature_id" from the
 * launching intent, builds a SpecialCollectionTitleListView through StoreViewBuilder with the
 * application's managers, and adds that view full-size to the base container. Lifecycle events are
 * forwarded to the managers and the list view, and Back first steps back inside the list view.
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
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

/**
 * 関連作品一覧画面を表示するActivity
 */
public class SpecialCollectionRelatedActivity extends AppCompatActivity{
    /**
     * Set in onCreate; the later lifecycle methods dereference them without null checks.
     */
    public MGPurchaseContentsManager purchaseManager;
    public SyncManager syncManager;
    public NetworkConnection networkConnection;
    public SpecialCollectionTitleListView titleListView;

    @Override
    public void onBackPressed() {
        // Back is consumed by the list view while it can go back, and only then does it finish the
        // activity.
        if (titleListView != null  && titleListView.canGoBack()) {
            titleListView.goBack();
            return;
        }

        super.onBackPressed();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_activity_base_view);

        PBApplication app = (PBApplication) getApplication();

        // 各種マネージャーを取得する。
        purchaseManager = app.getPurchaseContentsManager();
        syncManager = app.getSyncManager();
        networkConnection = app.getNetworkConnection();

        // インテントを取得
        Intent intent = getIntent();
        // 関連作品一覧のために、スペシャルのIDを取得。
        String featureId = intent.getStringExtra("feature_id");
        // The activity itself is the build context. The feature id travels as the category id, and
        // a missing extra is passed on as null.
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(
                this, app.getDownloadManager(), app.getFileManager(), app.getDatabaseManager(), app.getPurchaseContentsManager(), app.getDownloadServiceManager(), app.getTaskManager(), app.getNetworkConnection(), app.getAccountManager(), app.getSyncManager(), app.getCoinManager());
        info.setCategoryId(featureId);

        // 関連作品一覧画面を構築する。
        titleListView = (SpecialCollectionTitleListView) StoreViewBuilder.instance
                .buildView(StoreConfig.StoreScreenType.SPECIAL_COLLECTION_RELATED_LIST_VIEW, info);
        // 構築したビューをアクティビティに追加する。
        ((ViewGroup) findViewById(R.id.store_activity_base_view_container)).addView(titleListView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ActivitySettingUtils.applySettings(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        purchaseManager.onActivityPause();
        networkConnection.pauseMonitoring();
        syncManager.onActivityPause();
        titleListView.onPause();

        // Settings are released only when the activity is finishing, not on a temporary pause.
        if (this.isFinishing()) {
            ActivitySettingUtils.releaseSettings(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the current contents on every resume before the purchase manager resumes.
        purchaseManager.setCurrentContents((ContentsInfo)null);
        purchaseManager.onActivityResume();
        networkConnection.resumeMonitoring();
        syncManager.onActivityResume();
        titleListView.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        titleListView.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Monitoring is started here, then paused and resumed in onPause and onResume.
        networkConnection.startMonitoring();
        purchaseManager.onActivityStart();
    }

}
