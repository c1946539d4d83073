package com.talbeza.android.sh_onepiece.series;

import com.talbeza.android.sh_onepiece.store.StoreUtils;

/**
 * Result of the check for the latest contents of a subscription id. A null id opens nothing. Any
 * other id is passed to owner.openContentsDetailScreen, which queues the contents detail screen.
 */
public class SeriesScreenUriAction$1$1 implements StoreUtils.RequestCheckLatestSubContentsListener {
    public final SeriesScreenUriAction$1 owner;

    public SeriesScreenUriAction$1$1(SeriesScreenUriAction$1 owner) {
        this.owner = owner;
    }

    @Override
    public void onLatestSubContents(String contentsId) {
        if (contentsId == null) {
            return;
        }
        owner.openContentsDetailScreen(contentsId);
    }
}
