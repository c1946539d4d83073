/*
 * Menu action that clears search and filter on the current shelf, sets sort type NONE, saves the
 * shelf, empties a search box and sets shelf mode 3.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import android.view.View;

public class ShelfActivity$FreeOrderAction implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$FreeOrderAction(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
		activity.currentShelf.resetSearch();
		activity.currentShelf.resetFilter();
		activity.currentShelf.setSortType(Bookshelf.SortType.NONE);
		activity.bookshelfDb.saveShelf(activity.currentShelf);
		// Only the search field of the visible view, grid or list, is cleared.
		if (activity.gridView.getVisibility() == View.VISIBLE) {
			activity.gridSearchText.setText("");
		} else {
			activity.listSearchText.setText("");
		}
		activity.setShelfMode(3); return true;
	}
}
