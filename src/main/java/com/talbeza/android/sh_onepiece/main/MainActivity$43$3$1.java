/*
 * Runnable posted to the UI thread that reopens the viewer for the item held by the dialog handler
 * two levels up.
 */
package com.talbeza.android.sh_onepiece.main;

public class MainActivity$43$3$1 implements Runnable {

    public final MainActivity$43$3 parent;

    public MainActivity$43$3$1(MainActivity$43$3 outer) {
        parent = outer;
    }

    public void run() {
        MainActivity.resumeViewer(parent.parent.activity, parent.parent.item);
    }
}
