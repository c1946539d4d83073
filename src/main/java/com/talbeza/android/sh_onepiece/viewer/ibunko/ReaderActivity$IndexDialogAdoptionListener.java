package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.IndexDialog;

/**
 * Dialog counterpart of ReaderActivity$IndexFragmentAdoptionListener. It adds the bookmark
 * without closing a drawer or showing the swipe page.
 */
public class ReaderActivity$IndexDialogAdoptionListener implements IndexDialog.OnDoneIndexAdoptionListener {

    public ReaderActivity$IndexDialogAdoptionListener( ReaderActivity a ) {
        activity = a;
    }


    public final ReaderActivity activity;


    @Override
    public void onIndexAdopted( BookMarkListItem selectedItem ) {
        activity.openBookMark(selectedItem);
    }

}
