package com.talbeza.android.sh_onepiece.sync.contents;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;

/**
 * Something synced with the store (the user's contents, the contents that follow them).
 */
public interface SyncTargetContents {

    /** Hears the end of one sync. */
    interface SyncListener {

        /** The first two values mean the sync succeeded. */
        enum Result {
            RESULT_OK,
            RESULT_OK_NOUPDATE,
            RESULT_NG,
            RESULT_NG_WITH_NETWORK
        }

        /**
         * @param listener this listener
         * @param response the store's answer, or null when none came
         */
        void onSyncFinished(SyncListener listener, Result result, MGConnectionManager.MGResponse response);
    }
}
