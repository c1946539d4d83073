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
 * Batch download observer. Any notification other than SYNC_START asks for DOWNLOAD_CONTENT_ALL
 * again, with this same observer.
 */
@Override
public void update(Observable observable, Object data) {
	final SyncNotifyData syncNotifyData = (SyncNotifyData)data;
	if(syncNotifyData.state != SyncNotifyData.State.SYNC_START){
		ShelfActivity.getSyncManager(activity).startSync(SyncConfig.SyncType.DOWNLOAD_CONTENT_ALL, this);
	}else{
		// On SYNC_START, only the already-started result shows the cancel message and requests the
		// download again.
		if(syncNotifyData.result == SyncNotifyData.Result.RESULT_NG_ALREADY_STARTED){
			Toast.makeText(activity, R.string.shelf_msg_batch_download_cancel, Toast.LENGTH_SHORT).show();
			ShelfActivity.getSyncManager(activity).startSync(SyncConfig.SyncType.DOWNLOAD_CONTENT_ALL, this);
		}
	}
}
}
