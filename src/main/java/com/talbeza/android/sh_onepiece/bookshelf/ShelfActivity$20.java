/*
 * Menu action that stores scroll position 0 along with the slide layout's current width, restores
 * it, then returns the activity to shelf mode 0.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

public class ShelfActivity$20 implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$20(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
	ShelfActivity.setScrollPositionFor(activity, 0, ShelfActivity.getPseudoSlideLayout(activity).getWidth());
	ShelfActivity.restoreScrollPosition(activity);
	ShelfActivity.setShelfMode(activity, 0); return true;
}
}
