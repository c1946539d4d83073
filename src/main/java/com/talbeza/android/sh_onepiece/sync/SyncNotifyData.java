package com.talbeza.android.sh_onepiece.sync;

/**
 * What sync observers get: the start or the end of a sync of one type, with its result.
 */
public class SyncNotifyData {

    /** Observers compare ordinals: 0 start, 1 end. */
    public enum State {
        SYNC_START,
        SYNC_FINISH
    }

    /**
     * Observers compare ordinals, so the order is fixed. A start notice carries RESULT_OK, or
     * RESULT_NG_ALREADY_STARTED when a sync of the type was running already (no end follows).
     */
    public enum Result {
        RESULT_OK,
        /** Ended well without a change (also a sync stopped on request). */
        RESULT_OK_NOUPDATE,
        RESULT_NG,
        RESULT_NG_ALREADY_STARTED,
        /** The sync needs a signed-in account; ended at once, shown to no one. */
        RESULT_NG_NOT_SIGNED_IN,
        RESULT_NG_WITH_NETWORK
    }

    public final SyncConfig.SyncType syncType;
    public final State state;
    public final Result result;

    public SyncNotifyData(SyncConfig.SyncType syncType, State state, Result result) {
        this.syncType = syncType;
        this.state = state;
        this.result = result;
    }
}
