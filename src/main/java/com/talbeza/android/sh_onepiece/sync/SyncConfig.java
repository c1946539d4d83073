package com.talbeza.android.sh_onepiece.sync;

/**
 * What the sync manager can sync.
 */
public class SyncConfig {

    /** Kinds of sync. Each runs on its own; one of a kind at a time. */
    public enum SyncType {
        /** The account's contents from the store (needs a signed-in user), then the main shelf. */
        CONTENT,
        /** The main shelf from the contents on storage: one entry per downloaded content. */
        MAIN_SHELF,
        /** The contents the install's account holds, from the store. */
        CONTENTSLIST_USER_DEPEND,
        /** The store's contents list. */
        CONTENTSLIST_CONTENTS_LIST_ITEM,
        /** Downloads every purchased content that is not on storage. */
        DOWNLOAD_CONTENT_ALL
    }
}
