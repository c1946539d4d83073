/*
 * Shows a one-button message saying the content is already rented. The context comes through the
 * rental listener chain from the prepare task's EndFunction.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.Context;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class EndFunctionPrepareTaskRunnable implements Runnable {
    public final EndFunctionPrepareTaskRentalListener rentalListener;

    public EndFunctionPrepareTaskRunnable(EndFunctionPrepareTaskRentalListener endFunctionPrepareTaskRentalListener) {
        this.rentalListener = endFunctionPrepareTaskRentalListener;
    }

    @Override
    public void run() {
        Context context = this.rentalListener.rentalCallback.task.endFunction.context;
        MGDialogManager.showMessageDialog(context, context.getString(R.string.content_rental_already),
                this.rentalListener.rentalCallback.task.endFunction.context.getString(R.string.MGV_DLG_LABEL_OK),
                new MGDialogManager.SingleBtnAlertDlgListener() {
            // Confirming does nothing more, so the flow stops at this message.
            @Override
            public void onConfirm() {
            }
        });
    }
}
