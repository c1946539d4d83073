/*
 * Shelf-generating task that runs the base post-execute, then clears the activity's refreshTask
 * field rather than generateTask.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

public class ShelfActivity$RefreshSearchTask extends ShelfActivity.GenerateShelfTask {
public final ShelfActivity activity;
public ShelfActivity$RefreshSearchTask(ShelfActivity paramShelfActivity) {
	paramShelfActivity.super();
	activity = paramShelfActivity;
}
@Override
public void onPostExecute(Void result) {
	super.onPostExecute(result);
	activity.refreshTask = null;
}
}
