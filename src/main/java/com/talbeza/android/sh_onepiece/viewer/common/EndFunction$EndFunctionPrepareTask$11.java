/*
 * Listener for a rental-right post. It keeps the coin info and the two flags chosen for the
 * request, and only forwards the callback to the end function's handler, where
 * EndFunction$EndFunctionPrepareTask$11$1 acts on it.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRentalRight;

/**
 * Receives the PostPpvRentalRight response.
 */
public class EndFunction$EndFunctionPrepareTask$11 implements PpvManager.PostPpvRentalRightListener
{

    public final CoinInfo info;

    public final EndFunction.EndFunctionPrepareTask task;

    public final boolean confirmed;

    /**
     * When true, a reply of 0 or -26 also stores the rental in the local database before the
     * purchase starts.
     */
    public final boolean withCoins;

    public EndFunction$EndFunctionPrepareTask$11(EndFunction.EndFunctionPrepareTask endfunctionpreparetask, CoinInfo coininfo, boolean flag, boolean flag1)
    {
        super();

        task = endfunctionpreparetask;
        info = coininfo;
        confirmed = flag;
        withCoins = flag1;
    }

    @Override
    public void onPostPpvRentalRight(int i, PpvRentalRight ppvrentalright)
    {
        task.endFunction.handler.post(new EndFunction$EndFunctionPrepareTask$11$1(this, i, ppvrentalright));
    }

}
