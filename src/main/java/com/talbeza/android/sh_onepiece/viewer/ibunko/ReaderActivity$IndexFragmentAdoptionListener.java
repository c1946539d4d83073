/*
 * On an index selection, it closes the drawers when a drawer layout exists, switches to the next
 * swipe page, and then opens the chosen bookmark, in that order.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.IndexFragment;

/** DrawerでindexのUIを選択した時の処理を行います */
public class ReaderActivity$IndexFragmentAdoptionListener implements IndexFragment.OnDoneIndexAdoptionListener {

    public ReaderActivity$IndexFragmentAdoptionListener( ReaderActivity a ) {
        activity = a;
    }


    public final ReaderActivity activity;


    @Override
    public void onIndexAdopted( BookMarkListItem selectedItem ) {
        // drawerLayout can be null, and the close step is then skipped.
        if ( activity.drawerLayout != null ) {
            activity.drawerLayout.closeDrawers();
        }
        activity.showNextSwipePage();
        activity.openBookMark(selectedItem);
    }

}
