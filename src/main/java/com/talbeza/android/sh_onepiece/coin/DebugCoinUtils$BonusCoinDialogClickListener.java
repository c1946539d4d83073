/*
 * Lets the coin purchase screen ask the store to grant the bonus of any action code typed by hand.
 * A click opens a text dialog. The confirmed text goes through CoinBonusEventTools to the
 * CoinManager given here, which asks the store on a worker thread and calls back on the main
 * thread, where a toast reports the outcome.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.view.View;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.CoinHistory;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

import java.util.List;

/**
 * Debug builds only: the coin screen's bonus button asks for an action code and has the store
 * grant the bonus coins of that action; the store's result code is shown.
 */
public class DebugCoinUtils$BonusCoinDialogClickListener implements View.OnClickListener {
    public final CoinPurchaseActivity activity;
    public final CoinManager coinManager;

    public DebugCoinUtils$BonusCoinDialogClickListener(CoinPurchaseActivity activity, CoinManager coinManager) {
        this.activity = activity;
        this.coinManager = coinManager;
    }

    @Override
    public void onClick(View view) {
        MGDialogManager.showEditTextDialog(activity, "action code", "", activity.getString(R.string.MGV_DLG_LABEL_OK),
                activity.getString(R.string.coin_dialog_cancel_button), new MGDialogManager.AlertDlgListenerEditText() {
                    @Override
                    public void onTextConfirmed(final String actionCode) {
                        // The typed text serves as both the action code and the action name, with
                        // no content id, so one entry can test any action the store knows.
                        CoinBonusEventTools.instance.grantBonusCoin(activity, coinManager, null, actionCode, actionCode,
                                new CoinManager.NotificationForBonusCoinListener() {
                                    @Override
                                    public void onNotificationForBonusCoin(CoinManager.CoinManagerResponse response,
                                            CoinInfo coinInfo, List<CoinHistory> histories) {
                                        // The answer arrives after a round trip to the store, so
                                        // the screen may be closing by then; in that case no toast
                                        // is shown.
                                        if (!activity.isFinishing()) {
                                            // Shows the typed code, the result name and the
                                            // store's code, e.g. "first_install: RESULT_OK -29"
                                            // for a bonus granted before; the balance and grants
                                            // in the answer are ignored.
                                            Toast.makeText(activity, actionCode + ": " + response.getResult() + " "
                                                    + response.getErrorCode(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                });
    }
}
