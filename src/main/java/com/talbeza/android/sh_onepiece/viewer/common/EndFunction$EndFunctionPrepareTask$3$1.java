/*
 * Handles, on the handler, the reply to a rental-right lookup for one item. A nonzero code shows
 * the rental-finished message with the item's id and fallback title. Code 0 records the rental
 * with the start date of the first returned right, then goes on to the item purchase step.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.PpvRentalRight;

import java.util.List;

/**
 * Handles the GetPpvRentalRight response on the UI thread.
 */
public class EndFunction$EndFunctionPrepareTask$3$1 implements Runnable
{

    public final int code;

    public final EndFunction$EndFunctionPrepareTask$3 outer;

    public final List rights;

    public EndFunction$EndFunctionPrepareTask$3$1(EndFunction$EndFunctionPrepareTask$3 outer1, int i, List list)
    {
        super();

        outer = outer1;
        code = i;
        rights = list;
    }

    @Override
    public void run()
    {
        if(code != 0)
        {
            EndFunction.EndFunctionPrepareTask.showRentalFinishedFor(outer.task, outer.item.getContentsId(), outer.item.getTitleFallback(), outer.confirmed);
            return;
        } else
        {
            outer.task.endFunction.purchaseManager.rentContent(outer.item, ((PpvRentalRight)rights.get(0)).getRentalStartDate());
            EndFunction.EndFunctionPrepareTask.handleItemPurchaseFor(outer.task, outer.item, outer.confirmed);
            return;
        }
    }
}
