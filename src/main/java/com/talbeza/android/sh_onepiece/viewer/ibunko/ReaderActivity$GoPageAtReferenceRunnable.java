/*
 * Deferred task that moves the book page view to the page referenced by the stored Uri, passing
 * null as the second argument.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.net.Uri;

public class ReaderActivity$GoPageAtReferenceRunnable implements Runnable {

    public ReaderActivity$GoPageAtReferenceRunnable( ReaderActivity a, Uri u ) {
        activity = a;
        uri = u;
    }


    public final ReaderActivity activity;
    public final Uri uri;


    @Override
    public void run() {
        activity.bookPageView.goPageAtReference(uri, null);
    }

}
