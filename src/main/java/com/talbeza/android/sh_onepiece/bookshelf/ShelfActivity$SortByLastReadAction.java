/*
 * Menu action that sets the current shelf's sort type to LAST_OPEN_DATE and saves it with
 * bookshelfDb, leaving shelf mode unchanged.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

public class ShelfActivity$SortByLastReadAction implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$SortByLastReadAction(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
	activity.currentShelf.setSortType(Bookshelf.SortType.LAST_OPEN_DATE);
	activity.bookshelfDb.saveShelf(activity.currentShelf); return true;
}
}
