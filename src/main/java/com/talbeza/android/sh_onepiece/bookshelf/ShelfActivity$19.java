/*
 * Menu action that switches the shelf activity to mode 2 and always returns true.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

public class ShelfActivity$19 implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$19(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
	ShelfActivity.setShelfMode(activity, 2); return true;
}
}
