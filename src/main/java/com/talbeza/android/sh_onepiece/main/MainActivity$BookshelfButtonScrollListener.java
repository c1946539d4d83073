/*
 * Pager scroll listener for the bookshelf button. A starting scroll asks the activity to show it,
 * and an ending scroll asks it to hide it, each only if needed.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.pagerview.PagerView;

public class MainActivity$BookshelfButtonScrollListener implements PagerView.PagerScrollListener
{
    public final MainActivity activity;
    
    public MainActivity$BookshelfButtonScrollListener(final MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onScrollEnd() {
        MainActivity.hideBookshelfButtonIfNecessary(this.activity);
    }
    
    @Override
    public void onScrollStart() {
        MainActivity.showBookshelfButtonIfNecessary(this.activity);
    }
}
