// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader;

/**
 * Tells the engine that a custom view it asked to show (e.g. a full-screen video) is gone.
 */
public interface CustomViewHiddenCallback {
    void onCustomViewHidden();
}
