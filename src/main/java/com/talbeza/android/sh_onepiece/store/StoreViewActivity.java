/*
 * Builds a store screen in onCreate by asking the subclass for it with a BuildViewInfo whose
 * managers all come from the application, places it to fill the layout's container, and finishes
 * at once when no screen comes back. onStart, onResume and onPause first tell the shared purchase,
 * network and sync managers, then forward to the screen. Every forward checks screenView for null,
 * since it stays null after a failed build. The screen's resources and the activity settings are
 * released in onPause, and only when the activity is finishing.
 */
package com.talbeza.android.sh_onepiece.store;

import android.os.Bundle;
import android.view.ViewGroup;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.ContentsInfo;
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;

/**
 * An activity showing one store screen, built from its intent. The screen gets the back key
 * first and follows the activity's lifecycle.
 */
public abstract class StoreViewActivity extends CustomActivity {
    public PBApplication application;
    public StoreScreenBaseView screenView;

    /** The screen type to build and its arguments (set on the info) from the intent. */
    public abstract StoreScreenBaseView buildScreen(StoreViewBuilder.BuildViewInfo info);

    /**
     * Reads application, so it works only once onCreate has set that field; called earlier it
     * throws NullPointerException.
     */
    public final StoreViewBuilder.BuildViewInfo createBuildViewInfo() {
        return new StoreViewBuilder.BuildViewInfo(this, application.getDownloadManager(), application.getFileManager(),
                application.getDatabaseManager(), application.getPurchaseContentsManager(),
                application.getDownloadServiceManager(), application.getTaskManager(), application.getNetworkConnection(),
                application.getAccountManager(), application.getSyncManager(), application.getCoinManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity_base_view);
        // Must be set before buildScreen runs, because the screen gets its managers through
        // createBuildViewInfo.
        application = (PBApplication) getApplication();
        screenView = buildScreen(createBuildViewInfo());
        // With no screen the activity finishes before the container gets a view or any settings
        // are applied, leaving screenView null.
        if (screenView == null) {
            finish();
            return;
        }
        ViewGroup container = (ViewGroup) findViewById(R.id.store_activity_base_view_container);
        container.addView(screenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ActivitySettingUtils.applySettings(this);
    }

    @Override
    public void onBackPressed() {
        // The screen takes the back key only when it can go back and goBack reports success;
        // otherwise the activity's default back handling runs.
        if (screenView != null && screenView.canGoBack() && screenView.goBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getNetworkConnection().startMonitoring();
        application.getPurchaseContentsManager().onActivityStart();
        if (screenView != null) {
            screenView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the purchase manager's current content each time a store screen comes back to the
        // front.
        application.getPurchaseContentsManager().setCurrentContents((ContentsInfo) null);
        application.getPurchaseContentsManager().onActivityResume();
        application.getNetworkConnection().resumeMonitoring();
        application.getSyncManager().onActivityResume();
        if (screenView != null) {
            screenView.onResume();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (screenView != null) {
            screenView.onRestart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        application.getPurchaseContentsManager().onActivityPause();
        application.getNetworkConnection().pauseMonitoring();
        application.getSyncManager().onActivityPause();
        if (screenView != null) {
            screenView.onPause();
        }
        // Release happens only when finishing, so a pause the activity comes back from keeps the
        // screen's resources.
        if (isFinishing()) {
            if (screenView != null) {
                screenView.releaseResources();
            }
            ActivitySettingUtils.releaseSettings(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (screenView != null) {
            screenView.onStop();
        }
    }
}
