/*
 * Reply handler for the first-install bonus coin request made by MainActivity$21. It keeps the
 * first-install dialog waiting on an offline failure and refreshes the coin balance. It then
 * either retries the first-install coin step or moves on to the coin bonus check.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.common.CoinHistory;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;

import java.util.List;

public class MainActivity$21$1 implements CoinManager.NotificationForBonusCoinListener
{
    public final MainActivity$21 showDialogTask;
    
    public MainActivity$21$1(final MainActivity$21 showDialogTask) {
        this.showDialogTask = showDialogTask;
    }
    
    @Override
    public void onNotificationForBonusCoin(final CoinManager.CoinManagerResponse coinManagerResponse, final CoinInfo coinInfo, final List<CoinHistory> list) {
        // Replies that arrive while the activity is finishing are ignored.
        if (this.showDialogTask.activity.isFinishing()) {
            return;
        }
        // Only an offline failure counts here. Any other result, success or not, clears the
        // waiting flag and goes on to runCheckCoinBonus.
        final boolean b = coinManagerResponse.getResult() == CoinManager.CoinManagerResult.RESULT_FAILED_OFFLINE;
        this.showDialogTask.dialogManager.setDialogWaiting(MainDialogConfig.MainDialogType.COIN_FOR_FIRST_INSTALL, b);
        MainActivity.runRefreshCoinBalance(this.showDialogTask.activity, false);
        if (b) {
            MainActivity.runShowCoinForFirstInstall(this.showDialogTask.activity, this.showDialogTask.tools);
            return;
        }
        MainActivity.runCheckCoinBonus(this.showDialogTask.activity);
    }
}
