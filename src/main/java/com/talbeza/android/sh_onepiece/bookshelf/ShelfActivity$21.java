/*
 * Menu action that saves the current shelf's id as the current shelf id setting through
 * ShelfUtils, then returns to shelf mode 0.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

public class ShelfActivity$21 implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$21(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
	ShelfUtils.setCurrentShelfId(activity, ShelfActivity.getCurrentShelf(activity).getId());
	ShelfActivity.setShelfMode(activity, 0); return true;
}
}
