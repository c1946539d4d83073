/*
 * Waiting screen that ViewerStarter.launchViewer targets: on each resume it copies the launch
 * extras from its intent into the stored item's extras bundle. It then polls on its handler until
 * ViewerStarter.isViewableOffline passes, calls openContent and finishes. Pausing stops the
 * polling, resuming starts it again, and back presses are ignored.
 */
package com.talbeza.android.sh_onepiece.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.util.WindowUtil;

/**
 * ビューワ起動待機画面
 * コンテンツが閲覧可能になるまで待機させておく画面
 */
public class ViewerStarterDummyActivity extends CustomActivity {
    /**
     * Belongs to this activity; every check it has queued is removed in onPause.
     */
    public final Handler handler = new Handler();

    /**
     * Static accessor the polling Runnable uses to post itself again.
     */
    public static Handler getHandler(ViewerStarterDummyActivity activity) {
        return activity.handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtil.setFullScreen(getWindow(), true);
    }

    @Override
    public void onResume() {
        super.onResume();

        final PBApplication application = (PBApplication) getApplication();
        final MGDatabaseManager databaseManager = application.getDatabaseManager();
        final MGContentsManager contentsManager = application.getContentsManager();
        final MGDownloadManager downloadManager = application.getDownloadManager();
        final SyncManager syncManager = application.getSyncManager();

        // Any missing piece (intent, CONTENT_ID, item or the item's extras bundle) finishes the
        // screen without opening anything.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String contentId = intent.getStringExtra("CONTENT_ID");
        if (contentId == null) {
            finish();
            return;
        }

        final MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        if (item == null) {
            finish();
            return;
        }

        Bundle bundle = item.getExtrasLocked();
        if (bundle == null) {
            finish();
            return;
        }
        // Written into the item's own bundle because openContent reads extras from the item, not
        // from this intent; the keys and the START_POS default of -1 match createViewerIntent.
        bundle.putBoolean("isLookInside", intent.getBooleanExtra("isLookInside", false));
        bundle.putBoolean("IsStreaming", intent.getBooleanExtra("IsStreaming", false));
        bundle.putString("START_INDEX", intent.getStringExtra("START_INDEX"));
        bundle.putInt("START_POS", intent.getIntExtra("START_POS", -1));

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The first check runs on a later turn of the message loop; each failed check
                // posts this same Runnable again 100 ms later, with no limit on attempts.
                if (ViewerStarter.isViewableOffline(item, contentsManager, downloadManager)) {
                    ViewerStarter.openContent(ViewerStarterDummyActivity.this, item, databaseManager, contentsManager, syncManager);
                    finish();
                } else {
                    // 閲覧可能になるまでhandler経由で定期的にチェックする
                    getHandler(ViewerStarterDummyActivity.this).postDelayed(this, 100);
                }
            }
        });
    }

    @Override
    public void onPause() {
        // 画面を離れる間はチェックを止める（再開時にonResumeで再度登録される）
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // この画面では、ユーザ操作による戻る動作を無視する
    }
}
