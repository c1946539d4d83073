package com.talbeza.android.sh_onepiece.bookshelf;

import android.view.View;

public class ShelfActivity$12 implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$12(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
/**
 * Clears search, filter and sort together, so the shelf goes back to showing everything.
 */
@Override
public boolean onAction() {
		ShelfActivity.getCurrentShelf(activity).resetSearch();
		ShelfActivity.getCurrentShelf(activity).resetFilter();
		ShelfActivity.getCurrentShelf(activity).setSortType(Bookshelf.SortType.NONE);
		// The shelf is saved only after all three resets, so the stored state is fully reset.
		ShelfActivity.getBookshelfDb(activity).saveShelf(ShelfActivity.getCurrentShelf(activity));
		// Only the search box of the view on screen is cleared, grid or list.
		if (ShelfActivity.getGridView(activity).getVisibility() == View.VISIBLE) {
			ShelfActivity.getGridSearchText(activity).setText("");
		} else {
			ShelfActivity.getListSearchText(activity).setText("");
		}
		ShelfActivity.setShelfMode(activity, 3); return true;
	}
}
