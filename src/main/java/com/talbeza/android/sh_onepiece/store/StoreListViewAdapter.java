package com.talbeza.android.sh_onepiece.store;

import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

/**
 * What the store's product list adapters tell their screen.
 */
public class StoreListViewAdapter {

    /** A row of the list was tapped. */
    public interface OnListSelectedListener {
        void onListSelected(MGOnlineContentsListItem item);
    }
}
