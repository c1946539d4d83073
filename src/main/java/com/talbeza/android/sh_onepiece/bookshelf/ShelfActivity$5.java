package com.talbeza.android.sh_onepiece.bookshelf;

public class ShelfActivity$5 extends ShelfActivity.GenerateShelfTask {
public final ShelfActivity activity;
public ShelfActivity$5(ShelfActivity paramShelfActivity) {
	paramShelfActivity.super(null);
	activity = paramShelfActivity;
}
/**
 * Once the shelf is built, posts the refresh runnable and then clears the generate task reference.
 */
@Override
public void onPostExecute(Void result) {
	super.onPostExecute(result);
	ShelfActivity.getHandler(activity).post(ShelfActivity.getRefreshRunnable(activity));
	ShelfActivity.setGenerateTask(activity, null);
}
}
