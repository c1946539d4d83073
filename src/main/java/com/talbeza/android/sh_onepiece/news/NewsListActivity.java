/*
 * Builds the news list screen through the store view builder, handing it every manager the
 * application holds, and forwards the activity's resume, stop and destroy callbacks to that view.
 * The back key is offered to the view first, and the screen finishes only when the view has
 * nothing of its own to close.
 */
package com.talbeza.android.sh_onepiece.news;

import android.os.Bundle;
import android.view.KeyEvent;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;

/**
 * お知らせ一覧を一画面で表示するActivity
 */
public class NewsListActivity extends CustomActivity {

    public NewsPvListView newsView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PBApplication application = (PBApplication) getApplication();
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(this,
                application.getDownloadManager(), application.getFileManager(), application.getDatabaseManager(),
                application.getPurchaseContentsManager(), application.getDownloadServiceManager(),
                application.getTaskManager(), application.getNetworkConnection(), application.getAccountManager(),
                application.getSyncManager(), application.getCoinManager());
        // Set on the info before buildView is called, so the view built from it receives the
        // news-list type.
        info.setNewsPvListType(NewsPvListView.NewsPvListType.NEWS_LIST);
        StoreScreenBaseView view = StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.NEWS_PV_LIST_VIEW, info);
        // The cast holds only while the builder returns a NewsPvListView for NEWS_PV_LIST_VIEW;
        // the lifecycle methods below use newsView without a null check, so they rely on onCreate
        // having completed.
        newsView = (NewsPvListView) view;
        setContentView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        newsView.onResume();
    }

    @Override
    public void onStop() {
        newsView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        newsView.releaseResources();
        super.onDestroy();
    }

    /**
     * 戻るキーは、一覧の上に開いた画面があればそれを閉じ、なければこの画面を閉じる
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!newsView.handleBack()) {
                finish();
            }
            // True is returned in both cases, so the back key never reaches the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
