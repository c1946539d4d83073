/*
 * Deferred dialog step that MainDialogManager runs through show(). It asks CoinBonusEventTools for
 * the first-install bonus coins, passing both of the activity's coin manager objects and a
 * MainActivity$21$1 to handle the reply.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.coin.CoinBonusEventTools;

public class MainActivity$21 implements MainDialogManager.ShowDialogInterface
{
    public final MainActivity activity;
    /**
     * Kept so the reply handler can set the first-install dialog's waiting state.
     */
    public final MainDialogManager dialogManager;
    public final CoinBonusEventTools tools;
    
    public MainActivity$21(final MainActivity activity, final CoinBonusEventTools tools, final MainDialogManager dialogManager) {
        this.activity = activity;
        this.tools = tools;
        this.dialogManager = dialogManager;
    }
    
    @Override
    public void show() {
        this.tools.requestBonusCoinForFirstInstall(this.activity, MainActivity.getCoinManagerOf(this.activity), MainActivity.getCoinManager(this.activity), new MainActivity$21$1(this));
    }
}
