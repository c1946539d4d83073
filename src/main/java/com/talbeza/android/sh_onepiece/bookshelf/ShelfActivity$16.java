/*
 * Item click handler for the function menu list, where a tap that the menu accepts loads the
 * default shelf and returns to the main view.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import android.view.View;
import android.widget.AdapterView;

public class ShelfActivity$16 implements AdapterView.OnItemClickListener {
public final ShelfActivity activity;
public ShelfActivity$16(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public void onItemClick(AdapterView<?> paramAdapterView, View paramView,int paramInt, long paramLong) {
	// A false result from select leaves the current shelf and screen unchanged.
	if (ShelfActivity.getFunctionMenuView(activity).select(paramInt)) {
		ShelfActivity.updateShelfFor(activity, ShelfUtils.getDefaultShelf()); 
		activity.setContentView(ShelfActivity.getMainView(activity));
	}
}
}
