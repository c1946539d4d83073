/*
 * Delete confirmation dialog listener: a positive answer hands the current shelf's selected id
 * list to a new ContentsDeleteTask, while cancel or a negative answer does nothing.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

import java.util.ArrayList;

public class ShelfActivity$DeleteContentsDialogListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
public final ShelfActivity activity;
public ShelfActivity$DeleteContentsDialogListener(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public void onResult(boolean result) {
	// A negative answer returns before the selection is read.
	if (result != true) {return;}
	//削除するPListId、選択されたid配列を取得
	final ArrayList<String> deletePListIds = activity.currentShelf.getSelectedIdList();
	//端末からのコンテンツの削除処理
	activity.new ContentsDeleteTask(deletePListIds).execute(new Void[] { null });
}
@Override
public void onCancel() {
	//do not anything.
}
}
