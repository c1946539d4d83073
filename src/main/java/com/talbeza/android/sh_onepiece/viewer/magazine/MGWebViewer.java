package com.talbeza.android.sh_onepiece.viewer.magazine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

/**
 * Opens a content that is read on the web (its URL_LINK) in the viewer's web screen,
 * {@link MGDefaultWebActivityForMGViewer}.
 */
public class MGWebViewer {

    private MGWebViewer() {
    }

    /**
     * Records the content as read and opens its page.
     *
     * @param context         context to start the screen from
     * @param item            the content read on the web
     * @param databaseManager where the read mark is stored
     * @param url             the page to open
     */
    public static void open(Context context, MGOnlineContentsListItem item, MGDatabaseManager databaseManager, String url) {
        if (item != null && databaseManager != null) {
            databaseManager.markAlreadyRead(item.getContentsId(), item.getExtraText4());
        }
        Intent intent = new Intent(context, MGDefaultWebActivityForMGViewer.class);
        intent.setData(Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
