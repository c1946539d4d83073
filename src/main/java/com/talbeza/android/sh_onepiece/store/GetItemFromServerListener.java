/*
 * Receives the item GetItemFromServerTask looked up, or null.
 */
package com.talbeza.android.sh_onepiece.store;

import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

public interface GetItemFromServerListener {
    void onItemReceived(MGOnlineContentsListItem item);
}
