/*
 * Handles the reply to a rental-right lookup on the end function's handler and decides whether the
 * current content already has a right. After the alive check, an error code or a null list is
 * reported as a purchase result. Otherwise the list is scanned for a right whose content id equals
 * the current item's contentsId. No match leads to a coin info request for the series. A match
 * starts the purchase, first through a rental warning dialog when one is needed.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRentalRight;

import java.util.Iterator;
import java.util.List;

/**
 * Receives the GetPpvRentalRight response.
 */
public class EndFunction$EndFunctionPrepareTask$8 implements PpvManager.GetPpvRentalRightListener
{

    public final boolean confirmed;

    public final EndFunction.EndFunctionPrepareTask task;

    public EndFunction$EndFunctionPrepareTask$8(EndFunction.EndFunctionPrepareTask endfunctionpreparetask, boolean flag)
    {
        super();

        task = endfunctionpreparetask;
        confirmed = flag;
    }

    @Override
    public void onGetPpvRentalRight(final int code, final List<PpvRentalRight> rights)
    {
        task.endFunction.handler.post(new Runnable() {

            @Override
            public void run()
            {
                if(!task.endFunction.isActivityAlive())
                {
                    return;
                }
                if(code != 0)
                {
                    task.endFunction.showPurchaseResult(code, confirmed);
                    return;
                }
                if(rights == null)
                {
                    task.endFunction.showPurchaseResult(-1, confirmed);
                    return;
                }
                // The inner loop skips rights whose content id is null or different. The outer
                // body then returns after the first match, so only that right is acted on.
                Iterator iterator = rights.iterator();
                do
                {
                    String s;
                    do
                    {
                        if(!iterator.hasNext())
                        {
                            EndFunction.EndFunctionPrepareTask.requestCoinInfoForSeries(task, confirmed);
                            return;
                        }
                        PpvRentalRight ppvrentalright = (PpvRentalRight)iterator.next();
                        s = ppvrentalright.getContentId();
                    } while(s == null || !s.equals(task.endFunction.contentsItem.contentsId));
                    // needsPurchaseFor is checked against the end function's contentId, not
                    // against the id matched above.
                    if(EndFunction.EndFunctionPrepareTask.needsPurchaseFor(task, task.endFunction.contentId))
                    {
                        EndFunction.EndFunctionPrepareTask.showRentalWarningFor(task, new MGDialogManager.TwinBtnAlertDlgListener() {

                            @Override
                            public void onResult(boolean flag)
                            {
                                // Yes starts the purchase; No closes through the handler and
                                // nothing is bought.
                                if(flag)
                                {
                                    task.endFunction.startPurchase(task.endFunction.contentsItem, task.endFunction.streaming);
                                    return;
                                } else
                                {
                                    task.endFunction.handler.close();
                                    return;
                                }
                            }

                        }
);
                    } else
                    {
                        task.endFunction.startPurchase(task.endFunction.contentsItem, task.endFunction.streaming);
                        return;
                    }
                    return;
                } while(true);
            }

        }
);
    }

}
