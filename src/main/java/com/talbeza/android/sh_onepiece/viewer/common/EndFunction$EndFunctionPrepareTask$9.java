/*
 * Handles the coin info reply for the current work and moves on to billing confirmation when
 * medals are held. It returns at once if the activity is gone. A null response or a result that is
 * not OK is reported as -1, and a nonzero error code is reported as is. Medal info is looked up by
 * the current item's extra text 4. A missing entry or a count of 0 opens the coin series screen
 * instead of billing.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

/**
 * Receives the GetCoinInfo response.
 */
public class EndFunction$EndFunctionPrepareTask$9 implements CoinManager.GetCoinInfoListener
{

    public final boolean confirmed;

    public final EndFunction.EndFunctionPrepareTask task;

    public EndFunction$EndFunctionPrepareTask$9(EndFunction.EndFunctionPrepareTask endfunctionpreparetask, boolean flag)
    {
        super();

        task = endfunctionpreparetask;
        confirmed = flag;
    }

    @Override
    public void onGetCoinInfo(CoinManager.CoinManagerResponse coinmanagerresponse, final CoinInfo coininfo)
    {
        if(!task.endFunction.isActivityAlive())
        {
            return;
        }
        if(coinmanagerresponse == null)
        {
            task.endFunction.showPurchaseResult(-1, confirmed);
            return;
        }
        int i = coinmanagerresponse.getErrorCode();
        if(i != 0)
        {
            task.endFunction.showPurchaseResult(i, confirmed);
            return;
        }
        // Both RESULT_OK and a non-null coin info are needed; RESULT_OK with null info still ends
        // in result -1.
        if(coinmanagerresponse.getResult() == CoinManager.CoinManagerResult.RESULT_OK && coininfo != null)
        {
            final CoinInfo.WorkMedalInfo workmedalinfo = coininfo.getWorkMedalInfo(task.endFunction.contentsItem.getExtraText4());
            if(workmedalinfo == null)
            {
                EndFunction.EndFunctionPrepareTask.showCoinSeriesFor(task, coininfo, confirmed);
                return;
            }
            if(workmedalinfo.getMedalCount() == 0)
            {
                EndFunction.EndFunctionPrepareTask.showCoinSeriesFor(task, coininfo, confirmed);
                return;
            }
            // Both branches make the same requestBillingConfirmFor call with the medal id; they
            // differ only in whether the warning dialog comes first.
            if(EndFunction.EndFunctionPrepareTask.needsPurchaseFor(task, task.endFunction.contentId))
            {
                EndFunction.EndFunctionPrepareTask.showRentalWarningFor(task, new MGDialogManager.TwinBtnAlertDlgListener() {

                    @Override
                    public void onResult(boolean flag)
                    {
                        if(flag)
                        {
                            EndFunction.EndFunctionPrepareTask.requestBillingConfirmFor(task, false, workmedalinfo.getMedalId(), coininfo, confirmed);
                            return;
                        } else
                        {
                            // Declining the warning closes through the handler, and no billing
                            // request is sent.
                            task.endFunction.handler.close();
                            return;
                        }
                    }

                }
);
                return;
            } else
            {
                EndFunction.EndFunctionPrepareTask.requestBillingConfirmFor(task, false, workmedalinfo.getMedalId(), coininfo, confirmed);
                return;
            }
        } else
        {
            task.endFunction.showPurchaseResult(-1, confirmed);
            return;
        }
    }
}
