/*
 * Listener for a rental-right lookup that remembers the item and the confirmation flag. It posts
 * the reply to the end function's handler, where EndFunction$EndFunctionPrepareTask$3$1 acts on
 * it.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRentalRight;

import java.util.List;

/**
 * getPpvRentalRight
 */
public class EndFunction$EndFunctionPrepareTask$3 implements PpvManager.GetPpvRentalRightListener
{

    public final boolean confirmed;

    public final MGOnlineContentsListItem item;

    public final EndFunction.EndFunctionPrepareTask task;

    public EndFunction$EndFunctionPrepareTask$3(EndFunction.EndFunctionPrepareTask endfunctionpreparetask, MGOnlineContentsListItem mgonlinecontentslistitem, boolean flag)
    {
        super();

        task = endfunctionpreparetask;
        item = mgonlinecontentslistitem;
        confirmed = flag;
    }

    @Override
    public void onGetPpvRentalRight(int i, List<PpvRentalRight> list)
    {
        // Only the code and the list are passed on; all decisions happen on the handler.
        task.endFunction.handler.post(new EndFunction$EndFunctionPrepareTask$3$1(this, i, list));
    }

}
