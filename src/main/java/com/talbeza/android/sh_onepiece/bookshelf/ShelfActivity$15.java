/*
 * Reacts to a shelf edit by passing the shelf and flag to the list view's edit selection, then
 * opening the edit view and showing the shelf list.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

/**
 * フォルダの編集
 */
public class ShelfActivity$15 implements BookshelfEditView.OnEditListener {
public final ShelfActivity activity;
public ShelfActivity$15(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onEdit(Bookshelf paramBookshelf, boolean paramBoolean) {
	ShelfActivity.setAutoSyncFor(activity, true);
	ShelfActivity.getShelfListView(activity).updateEditSelection(paramBookshelf, paramBoolean);
	ShelfActivity.openEditView(activity, ShelfActivity.getEditView(activity));
	ShelfActivity.showShelfList(activity);
	// Edit mode 4 is set last, and the listener returns true whatever the input.
	ShelfActivity.getShelfListView(activity).setEditMode(4); return true;
}
}
