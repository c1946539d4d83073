/*
 * Posts an inquiry form on a worker thread and handles the outcome on this handler's thread. A
 * SEND message starts the worker, which answers with SENT or FAILED through this same handler, so
 * the activity is touched only here. The sending flag drops other SEND messages until the outcome
 * arrives.
 */
package com.talbeza.android.sh_onepiece.preference;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

import java.lang.ref.WeakReference;

/**
 * お問い合わせの送信を受け持つHandler。
 * what 0 のメッセージの obj（{@link InquiryMessage}）をフォームとしてPOSTし、
 * 送れたら画面を閉じ、送れなければエラーダイアログを出す。
 */
public class InquirySendingHandler extends Handler {

    private static final int SEND = 0;
    private static final int SENT = 1;
    private static final int FAILED = 2;

    /**
     * The activity is held weakly so a pending post does not keep the screen alive; once it is
     * gone, the outcome is dropped.
     */
    private final WeakReference<Activity> activityRef;
    private boolean sending = false;

    public InquirySendingHandler(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        final Activity activity = activityRef.get();
        switch (msg.what) {
            case SEND:
                // A SEND whose obj is not an InquiryMessage is ignored and leaves sending false.
                if (sending || !(msg.obj instanceof InquiryMessage)) {
                    return;
                }
                sending = true;
                final InquiryMessage inquiry = (InquiryMessage) msg.obj;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MGConnectionManager.MGResponse response = MGConnectionManager.postApi(inquiry.url, inquiry.message);
                        // A null response, or a non-zero error code derived from its result code,
                        // counts as failure.
                        boolean ok = response != null && MGConnectionManager.getErrorCode(response.resultCode) == 0;
                        sendEmptyMessage(ok ? SENT : FAILED);
                    }
                }, "InquirySending").start();
                break;
            case SENT:
                // sending is cleared before the activity check, so a later SEND still works even
                // if the screen is gone.
                sending = false;
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                break;
            case FAILED:
                sending = false;
                if (activity != null && !activity.isFinishing()) {
                    MGDialogManager.showMessageDialog(activity, activity.getString(R.string.connect_error_msg),
                            activity.getString(R.string.MGV_DLG_LABEL_OK), null);
                }
                break;
            default:
                break;
        }
    }
}
