/*
 * Reply handler for the sequence sign-in bonus coin request made by MainActivity$22. An offline
 * failure keeps the sign-in dialog waiting and retries through runShowCoinForSequenceSignIn. Any
 * other result clears the waiting state. The coin balance is refreshed in both cases.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.common.CoinHistory;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;

import java.util.List;

public class MainActivity$22$1 implements CoinManager.NotificationForBonusCoinListener
{
    public final MainActivity$22 showDialogTask;
    
    public MainActivity$22$1(final MainActivity$22 showDialogTask) {
        this.showDialogTask = showDialogTask;
    }
    
    @Override
    public void onNotificationForBonusCoin(final CoinManager.CoinManagerResponse coinManagerResponse, final CoinInfo coinInfo, final List<CoinHistory> list) {
        // Replies that arrive while the activity is finishing are ignored.
        if (this.showDialogTask.activity.isFinishing()) {
            return;
        }
        final boolean b = coinManagerResponse.getResult() == CoinManager.CoinManagerResult.RESULT_FAILED_OFFLINE;
        this.showDialogTask.dialogManager.setDialogWaiting(MainDialogConfig.MainDialogType.COIN_FOR_SEQUENCE_SIGNIN, b);
        MainActivity.runRefreshCoinBalance(this.showDialogTask.activity, false);
        // Unlike the first-install handler, nothing follows a result that is not an offline
        // failure.
        if (b) {
            MainActivity.runShowCoinForSequenceSignIn(this.showDialogTask.activity, this.showDialogTask.tools);
        }
    }
}
