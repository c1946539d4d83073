/*
 * Runs on the end function's handler after a rental-right post returns, and picks the next step
 * from the result code and the returned right. It requests a coin info refresh first, then stops
 * if the activity is gone. Code -28 opens the coin series screen. Code -26 with coins records the
 * rental locally, starts the purchase and posts a follow-up runnable. Other nonzero codes are
 * shown as a purchase result, and code 0 starts the purchase once a right is present.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.PpvRentalRight;

/**
 * Handles the PostPpvRentalRight response on the UI thread.
 */
public class EndFunction$EndFunctionPrepareTask$11$1 implements Runnable
{

    /**
     * Result code of the post; only 0 and -26 can lead to startPurchase.
     */
    public final int code;

    public final EndFunction$EndFunctionPrepareTask$11 outer;

    public final PpvRentalRight right;

    public EndFunction$EndFunctionPrepareTask$11$1(EndFunction$EndFunctionPrepareTask$11 outer1, int i, PpvRentalRight ppvrentalright)
    {
        super();

        outer = outer1;
        code = i;
        right = ppvrentalright;
    }

    @Override
    public void run()
    {
        EndFunction endfunction = outer.task.endFunction;
        // The refresh is sent before the alive check, so it goes out even when the screen has
        // already closed.
        endfunction.coinManager.requestCoinInfo(new EndFunction$15(endfunction));
        if(!outer.task.endFunction.isActivityAlive())
        {
            return;
        }
        if(code == -28)
        {
            EndFunction.EndFunctionPrepareTask.showCoinSeriesFor(outer.task, outer.info, outer.confirmed);
            return;
        }
        if(outer.withCoins && code == -26)
        {
            MGDatabaseManager mgdatabasemanager = outer.task.endFunction.databaseManager;
            outer.task.endFunction.contentsItem.getContentsId();
            mgdatabasemanager.insertRentalOfContents(outer.task.endFunction.contentsItem.getContentsId(), outer.task.endFunction.contentsItem.getExtraText4(), right.getRightId(), right.getRentalStartDate(), right.getRentalStopDate());
            outer.task.endFunction.startPurchase(outer.task.endFunction.contentsItem, outer.task.endFunction.streaming);
            outer.task.endFunction.handler.post(new EndFunction$EndFunctionPrepareTask$11$1$1(this));
            return;
        }
        // -26 is excluded here, so without coins it follows the code 0 path: withCoins false and
        // code -26 with a right ends in startPurchase.
        if(code != 0 && code != -26)
        {
            outer.task.endFunction.showPurchaseResult(code, outer.confirmed);
            return;
        }
        // A success code without a right is reported as result -1.
        if(right == null)
        {
            outer.task.endFunction.showPurchaseResult(-1, outer.confirmed);
            return;
        }
        if(outer.withCoins)
        {
            MGDatabaseManager mgdatabasemanager1 = outer.task.endFunction.databaseManager;
            outer.task.endFunction.contentsItem.getContentsId();
            mgdatabasemanager1.insertRentalOfContents(outer.task.endFunction.contentsItem.getContentsId(), outer.task.endFunction.contentsItem.getExtraText4(), right.getRightId(), right.getRentalStartDate(), right.getRentalStopDate());
        }
        outer.task.endFunction.startPurchase(outer.task.endFunction.contentsItem, outer.task.endFunction.streaming);
    }
}
