/*
 * Menu action that sets the current shelf's sort type to GENRE and saves it with bookshelfDb,
 * leaving shelf mode unchanged.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

public class ShelfActivity$SortByGenreAction implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$SortByGenreAction(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
	activity.currentShelf.setSortType(Bookshelf.SortType.GENRE);
	activity.bookshelfDb.saveShelf(activity.currentShelf); return true;
}
}
