/*
 * Runnable that runs the startup task for the activity passed in, through
 * MainActivity.runStartupTask, when executed.
 */
package com.talbeza.android.sh_onepiece.main;

public class MainActivity$7 implements Runnable {

    public final MainActivity activity;

    public MainActivity$7(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void run() {
        MainActivity.runStartupTask(activity);
        if (activity.isFinishing()) {
            return;
        } else {
            return;
        }
    }
}
