package com.talbeza.android.sh_onepiece.bookshelf;

import android.widget.Toast;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;
import com.talbeza.android.sh_onepiece.sync.SyncNotifyData;

import java.util.Observable;
import java.util.Observer;

//バイナリダウンロード

public class ShelfActivity$BatchDownloadObserver implements Observer {
public final ShelfActivity activity;
public ShelfActivity$BatchDownloadObserver(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
/**
 * Batch download observer. It stops observing DOWNLOAD_CONTENT_ALL when the download ends, or when
 * its start is refused because one runs already (no end follows then).
 */
@Override
public void update(Observable observable, Object data) {
	final SyncNotifyData syncNotifyData = (SyncNotifyData)data;
	if(syncNotifyData.state != SyncNotifyData.State.SYNC_START){
		ShelfActivity.getSyncManager(activity).removeSyncObserver(this, SyncConfig.SyncType.DOWNLOAD_CONTENT_ALL);
	}else{
		// On SYNC_START, only the already-started result shows the cancel message and stops
		// observing.
		if(syncNotifyData.result == SyncNotifyData.Result.RESULT_NG_ALREADY_STARTED){
			Toast.makeText(activity, R.string.shelf_msg_batch_download_cancel, Toast.LENGTH_SHORT).show();
			ShelfActivity.getSyncManager(activity).removeSyncObserver(this, SyncConfig.SyncType.DOWNLOAD_CONTENT_ALL);
		}
	}
}
}
