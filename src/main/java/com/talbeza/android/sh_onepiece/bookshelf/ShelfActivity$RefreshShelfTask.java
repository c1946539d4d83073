/*
 * Shelf-generating task whose post-execute, after the base work, posts the activity's
 * refreshRunnable to its handler and then clears generateTask.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

public class ShelfActivity$RefreshShelfTask extends ShelfActivity.GenerateShelfTask {
public final ShelfActivity activity;
public ShelfActivity$RefreshShelfTask(ShelfActivity paramShelfActivity) {
	paramShelfActivity.super();
	activity = paramShelfActivity;
}
@Override
public void onPostExecute(Void result) {
	super.onPostExecute(result);
	// The runnable is queued, not run inline.
	activity.handler.post(activity.refreshRunnable);
	activity.generateTask = null;
}
}
