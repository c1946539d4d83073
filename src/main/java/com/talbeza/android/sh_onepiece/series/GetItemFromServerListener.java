/*
 * Receives the contents item fetched by GetItemFromServerTask, possibly null.
 */
package com.talbeza.android.sh_onepiece.series;

import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

public interface GetItemFromServerListener {
    void onItemFetched(MGOnlineContentsListItem contentsListItem);
}
