/*
 * Builds a dialog that cannot be cancelled, with the built-in under-maintenance text and an OK
 * button that calls the optional listener, then starts a MGDialogManager$MaintenanceMessageTask
 * given the URL, context and this dialog.
 */
package com.talbeza.android.sh_onepiece.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talbeza.android.sh_onepiece.R;

/**
 * メンテナンス中であることを知らせるダイアログ。
 * 本文はお知らせURLから取得し（{@link MGDialogManager$MaintenanceMessageTask}）、取得できなければ既定の文言を表示する。
 */
public class MaintenanceDialog extends AlertDialog {

    /**
     * ボタンが押されたときのリスナー
     */
    public interface BtnAlertDlgListener {
        void onClick();
    }

    /**
     * @param imageId ダイアログに表示する画像のリソースID（0以下なら表示しない）
     * @param url     お知らせ本文のURL
     */
    public MaintenanceDialog(Context context, int imageId, String url, final BtnAlertDlgListener listener) {
        super(context);
        // Ids of 0 or below leave the dialog without an icon.
        if (imageId > 0) {
            setIcon(imageId);
        }
        // Back and outside touches do not close it.
        setCancelable(false);
        // Set before the task starts, so the dialog has text from the start.
        setMessage(context.getString(R.string.MGV_DLG_MSG_UNDERMAINTENANCE));
        setButton(BUTTON_POSITIVE, context.getString(R.string.MGV_DLG_LABEL_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener may be null; the button then only closes the dialog.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        // A new task is started each time a dialog is built, before the caller shows it.
        MGDialogManager$MaintenanceMessageTask task = new MGDialogManager$MaintenanceMessageTask();
        task.url = url;
        task.context = context;
        task.dialog = this;
        task.execute();
    }
}
