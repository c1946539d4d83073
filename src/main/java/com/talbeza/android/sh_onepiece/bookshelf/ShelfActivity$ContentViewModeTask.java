/*
 * Shelf-generating task that runs the base post-execute work, then clears the activity's
 * generateTask field.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

public class ShelfActivity$ContentViewModeTask extends ShelfActivity.GenerateShelfTask {
public final ShelfActivity activity;
public ShelfActivity$ContentViewModeTask(ShelfActivity paramShelfActivity) {
	// The qualified super call binds the inner GenerateShelfTask base to this activity.
	paramShelfActivity.super();
	activity = paramShelfActivity;
}
@Override
public void onPostExecute(Void result) {
	super.onPostExecute(result);
	activity.generateTask = null;
}
}
