/*
 * Batch download confirmation listener that, on a positive answer, checks the selected items with
 * the activity's batch downloader and starts the download only when the condition allows.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import com.talbeza.android.util.DebugLogger;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

import java.util.List;

//一括ダウンロード

public class ShelfActivity$BatchDownloadConfirmListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
/**
 * Neither field is set in this class, yet onResult reads both.
 */
public ShelfActivity activity;
public List selectedItems;
@Override
public void onResult(boolean result) {
	if (result != true) {return;}
    BookshelfBatchDownload.ConditionType state = ShelfActivity.getBatchDownload(activity).checkCondition(selectedItems);
    // Cases go by ordinal: the first three ConditionType constants start the download, and any
    // other is only logged.
    switch (state.ordinal()) {
        case 0:
        case 1:
        case 2:
            //一括ダウンロードを開始
            ShelfActivity.startBatchDownload(activity);
            break;
        default:
            DebugLogger.d("ShelfActivity:" + "requestBatchDownload()" + " batch download condition is invalid. :  ",
                    state, "PUBLIS");
            break;
    }
}
@Override
public void onCancel() {
	//do not anything.
}
}
