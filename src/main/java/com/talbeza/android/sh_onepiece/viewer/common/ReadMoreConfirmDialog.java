/*
 * Shows a dialog that asks whether to read more, with a formatted price in its message when
 * arguments are given. The user's choice goes to OnButtonClickListener. Either button calls the
 * listener and then dismisses. A cancel by the back key or an outside tap is reported as a
 * negative click.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.util.StringUtils;

public class ReadMoreConfirmDialog extends DialogFragment {
    /**
     * Bundle key under which onCreateDialog reads the integer price.
     */
    public static String ARG_PRICE = "price";
    public OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling counts as declining, so the listener sees the same negative path as the
        // negative button.
        if (listener != null) {
            listener.onNegativeClick();
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState 	){
        // ダイアログの生成
        final Dialog dialog = new Dialog(getActivity());
        // タイトルを非表示
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // レイアウト設定
        dialog.setContentView(R.layout.dialog_read_more_confirm);
        // ダイアログ外タップで閉じるようにする
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An outside tap cancels, which goes through onCancel and so calls onNegativeClick.
        dialog.setCanceledOnTouchOutside(true);
        // ボタンのイベント
        dialog.findViewById(R.id.read_more_confirm_dialog_button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getCallback(ReadMoreConfirmDialog.this) != null) {
                    getCallback(ReadMoreConfirmDialog.this).onPositiveClick();
                }
                dismiss();
            }
        });
        dialog.findViewById(R.id.read_more_confirm_dialog_button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getCallback(ReadMoreConfirmDialog.this) != null) {
                    getCallback(ReadMoreConfirmDialog.this).onNegativeClick();
                }
                dismiss();
            }
        });

        TextView tvMessage = (TextView) dialog.findViewById(R.id.read_more_confirm_dialog_message);
        // Without arguments the plain message is shown; with arguments but no price key,
        // Bundle.getInt gives 0.
        if(getArguments() != null) {
            int price = getArguments().getInt(ARG_PRICE);
            tvMessage.setText(String.format(getString(R.string.coin_dialog_read_more_confirm), StringUtils.formatNumber(price)));
        } else {
            tvMessage.setText(getString(R.string.coin_dialog_read_more_confirm_simple));
        }

        return dialog;
    }

    public void setListener(OnButtonClickListener listener){
        this.listener = listener;
    }

    /**
     * Returns the listener field, which is null until setListener is called; both buttons check it
     * before calling.
     */
    public static OnButtonClickListener getCallback(ReadMoreConfirmDialog fragment) {
        return fragment.listener;
    }
}
