/*
 * Shows a dialog with the out-of-date message, an optional icon and one update button, and passes
 * that button's press on to an optional listener.
 */
package com.talbeza.android.sh_onepiece.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talbeza.android.sh_onepiece.R;

/**
 * アプリの更新が必要なことを知らせ、ストアへの移動を促すダイアログ
 */
public class VersionUpDialog extends AlertDialog {

    /**
     * ボタンが押されたときのリスナー
     */
    public interface BtnAlertDlgListener {
        void onClick();
    }

    /**
     * @param imageId ダイアログに表示する画像のリソースID（0以下なら表示しない）
     */
    public VersionUpDialog(Context context, int imageId, final BtnAlertDlgListener listener) {
        super(context);
        if (imageId > 0) {
            setIcon(imageId);
        }
        // Back key and outside taps do not close it, so the update button is the way out.
        setCancelable(false);
        setMessage(context.getString(R.string.subscription_google_play_old_version));
        setButton(BUTTON_POSITIVE, context.getString(R.string.button_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener may be null; the press then only closes the dialog.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }
}
