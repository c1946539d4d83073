package com.talbeza.android.sh_onepiece.store;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes and keeps the item lists of the product screens: it packs a list for a saved state and
 * restores it, and refreshes an item's state.
 */
public class StoreContentsArrayListCreater {

    /** What a product list shows. */
    public enum ListCreateType {
        /** The contents of a tag of a tag group. */
        TAGGROUP,
        /** The contents of a series. */
        SERIES,
        /** The contents of an author. */
        AUTHOR,
        /** The sub contents of a bulk-buying content. */
        SUB_CONTENTS,
        /** The sequels of a content. */
        NOTIFIED_SEQUEL_CONTENTS
    }

    public final MGDatabaseManager databaseManager;

    public StoreContentsArrayListCreater(MGDatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * Packs the items' content ids, one a line.
     *
     * @return the packed ids; null for an empty list
     */
    public byte[] packItems(List<MGLightContentsListItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (MGLightContentsListItem item : items) {
            if (sb.length() != 0) {
                sb.append('\n');
            }
            sb.append(item.contentsId);
        }
        try {
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Restores packed items from the contents registry; ids it no longer knows are left out.
     *
     * @param count number of items packed
     * @return the items, or null when nothing was packed
     */
    public List<MGLightContentsListItem> unpackItems(byte[] data, int count) {
        if (data == null || count <= 0) {
            return null;
        }
        String[] ids;
        try {
            ids = new String(data, "UTF-8").split("\n");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        List<MGLightContentsListItem> items = new ArrayList<MGLightContentsListItem>();
        for (int i = 0; i < ids.length && i < count; i++) {
            MGOnlineContentsListItem item = StoreUtils.findItem(ids[i]);
            if (item == null) {
                continue;
            }
            items.add(item instanceof MGLightContentsListItem ? (MGLightContentsListItem) item : new MGLightContentsListItem(item));
        }
        return items;
    }

    /** Reads the item's purchase and download state again. */
    public void refreshItem(MGOnlineContentsListItem item) {
        item.refreshStatus();
        if (MGContentsManager.isPurchased(item.contentsId)) {
            item.setCompletedLocked(true);
        }
    }
}
