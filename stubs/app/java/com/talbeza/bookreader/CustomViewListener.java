// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader;

import android.view.View;

/**
 * Lets the host show and hide views the book asks for, such as a full-screen video.
 */
public interface CustomViewListener {
    void onShowCustomView(View view, CustomViewHiddenCallback callback);

    void onHideCustomView();
}
