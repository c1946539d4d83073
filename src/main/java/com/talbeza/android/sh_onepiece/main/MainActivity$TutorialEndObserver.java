/*
 * Observer for the end of the tutorial. It handles the first-install bonus coin notice, removes
 * itself from the tutorial tools, and clears the tutorial dialog's waiting state. It finishes the
 * activity when the notified value is false.
 */
package com.talbeza.android.sh_onepiece.main;

import android.text.TextUtils;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.coin.CoinBonusEventTools;
import com.talbeza.android.sh_onepiece.util.TutorialTools;

import java.util.Observable;
import java.util.Observer;

public class MainActivity$TutorialEndObserver implements Observer
{
    public final MainActivity activity;
    public final TutorialTools tutorialTools;
    public final MainDialogManager dialogManager;
    
    public MainActivity$TutorialEndObserver(final MainActivity activity, final TutorialTools tutorialTools, final MainDialogManager dialogManager) {
        this.activity = activity;
        this.tutorialTools = tutorialTools;
        this.dialogManager = dialogManager;
    }
    
    public void update(final Observable observable, final Object o) {
        // The event dialog appears only when the balance code is at least 245 and BOUNUS_COIN is
        // empty. For example, 300 with no flag shows it, while 100 just stores the flag.
        if (MainActivity.getCoinBalanceCode(this.activity) >= 245 && TextUtils.isEmpty(MainActivity.getDatabaseManager(this.activity).getPreference("BOUNUS_COIN"))) {
            CoinBonusEventTools.instance.showEventDialog(this.activity, String.format(this.activity.getString(R.string.events_get_coin_completion_initial_install_message), new Object[] { "7" }), new Runnable() {
                @Override
                public void run() {
                    // The flag is stored only when this callback runs, not when the dialog opens.
                    MainActivity.getDatabaseManager(MainActivity$TutorialEndObserver.this.activity).putPreference("BOUNUS_COIN", "true");
                }
            });
        }
        else if (MainActivity.getCoinBalanceCode(this.activity) > -1) {
            MainActivity.getDatabaseManager(this.activity).putPreference("BOUNUS_COIN", "true");
        }
        // Removing itself here means a later notification from the tutorial tools does not reach
        // this observer.
        this.tutorialTools.deleteObserver(this);
        this.dialogManager.setDialogWaiting(MainDialogConfig.MainDialogType.TUTORIAL, false);
        // o must be a Boolean, and false finishes the activity after the cleanup above.
        if (!(Boolean)o) {
            this.activity.finish();
        }
    }
}
