/*
 * Hosts the special-collection top screen. onCreate takes shared managers from the application
 * object, has StoreViewBuilder build the SPECIAL_COLLECTION_TOP_VIEW and adds it at full size to
 * the container. Lifecycle callbacks forward to the managers and to topView: onStart starts
 * network monitoring, onResume resumes the managers, and onPause pauses them and releases
 * topView's resources. Back presses go to topView while it can go back. onPause, onRestart and
 * onResume use topView without a null check, so they depend on onCreate having built it.
 */
package com.talbeza.android.sh_onepiece.store.special;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.ContentsInfo;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

/**
 * 特集商品の一覧を表示するアクティビティ。
 */
public class SpecialCollectionTopActivity extends AppCompatActivity {
    /**
     * The three managers are cached in onCreate so the lifecycle callbacks can pause and resume
     * them.
     */
    public SyncManager syncManager;
    public NetworkConnection networkConnection;
    public MGPurchaseContentsManager contentsManager;
    public SpecialCollectionTopView topView = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_activity_base_view);

        // The application object is cast to PBApplication to reach the shared managers that every
        // store view also receives through BuildViewInfo.
        PBApplication app = (PBApplication)getApplication();
        contentsManager = app.getPurchaseContentsManager();
        syncManager = app.getSyncManager();
        networkConnection = app.getNetworkConnection();

        // StoreViewBuilder経由のTopViewの作成
        topView = (SpecialCollectionTopView) StoreViewBuilder.instance.buildView(
                StoreConfig.StoreScreenType.SPECIAL_COLLECTION_TOP_VIEW,
                new StoreViewBuilder.BuildViewInfo(
                        this,
                        app.getDownloadManager(),
                        app.getFileManager(),
                        app.getDatabaseManager(),
                        app.getPurchaseContentsManager(),
                        app.getDownloadServiceManager(),
                        app.getTaskManager(),
                        app.getNetworkConnection(),
                        app.getAccountManager(),
                        app.getSyncManager(),
                        app.getCoinManager()));
        ViewGroup vg = (ViewGroup)findViewById(R.id.store_activity_base_view_container);
        // The top view fills the container in both directions.
        vg.addView(topView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Paired with releaseSettings in onPause, which runs only when the activity is finishing.
        ActivitySettingUtils.applySettings(this);

        // Analytics
        AnalyticsConfig.action.sendScreenView("feature_top", getString(R.string.special_top_title), getString(R.string.special_top_title));
    }

    @Override
    public void onBackPressed() {

        // Back first navigates inside the top view's own screens, and leaves the activity only
        // when the top view has nothing to go back to.
        if (topView != null && topView.canGoBack()) {
            topView.goBack();
        } else {
            // バックキー押下による呼び出しOverrideのため、
            // 明示的にスーパークラスの呼び出し
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        contentsManager.onActivityPause();
        networkConnection.pauseMonitoring();
        syncManager.onActivityPause();
        // Resources are released on every pause, not only when the activity is finishing.
        topView.releaseResources();

        // Activityが終了する場合のみ設定を解除する
        if (isFinishing()) {
            ActivitySettingUtils.releaseSettings(this);
        }
    }

    @Override
    public void onRestart() {
        // Runs when the activity returns from the stopped state, and tells the top view that its
        // screen is shown again.
        super.onRestart();
        // TopViewのonShow()を呼ぶ
        topView.onScreenShown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing null clears the current contents; the cast fixes the parameter type of the null
        // argument.
        contentsManager.setCurrentContents((ContentsInfo)null);
        contentsManager.onActivityResume();
        networkConnection.resumeMonitoring();
        syncManager.onActivityResume();
        // TopViewのonHide()を呼ぶ
        topView.onScreenHidden();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Monitoring is started here, resumed in onResume and paused in onPause.
        networkConnection.startMonitoring();
        contentsManager.onActivityStart();
    }
}
