/*
 * Receives the result of end-function preparation and replays it on mainHandler's thread. For PPV
 * content it rebuilds the purchase buttons and, on success with a known id, stores
 * existedContentsId as the next content id. If a request was pending and endReached is set, it
 * sends message 5 to mainHandler.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.os.Message;

import com.talbeza.android.sh_onepiece.viewer.common.EndFunctionUtils;

public class ReaderActivity$EndFunctionPrepareFinishedListener implements EndFunctionUtils.OnPrepareFinishedListener {

    public ReaderActivity$EndFunctionPrepareFinishedListener( ReaderActivity a ) {
        activity = a;
    }


    public final ReaderActivity activity;


    @Override
    public void onPrepareFinished(EndFunctionUtils header, boolean successed, String existedContentsId) {
        // The work is posted rather than done inline, so the fields and buttons are changed on the
        // handler's thread, not on the caller's.
        activity.mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    if (activity.isPpvContent) {
                        activity.setupPurchaseButtons();

                        if ( activity.endFunctionUtils != null && successed && existedContentsId != null ) {
                            activity.endFunctionUtils.nextContentId = existedContentsId;
                        }
                    }

                    if ( ! activity.endFunctionPending ) {
                        return;
                    }

                    // The flag is cleared before endReached is checked. A pending request is
                    // therefore used up even when nothing is sent, and a later callback cannot
                    // send the message again.
                    activity.endFunctionPending = false;

                    if ( activity.endReached ) {
                        Message msg = new Message();
                        msg.what = 5;
                        activity.mainHandler.sendMessage(msg);
                    }
                }
            }
        );
    }
}
