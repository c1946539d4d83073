/*
 * Menu action that sets the current shelf's sort type to SERIES and saves it with bookshelfDb,
 * leaving shelf mode unchanged.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

public class ShelfActivity$SortBySeriesAction implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$SortBySeriesAction(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
	activity.currentShelf.setSortType(Bookshelf.SortType.SERIES);
	activity.bookshelfDb.saveShelf(activity.currentShelf); return true;
}
}
