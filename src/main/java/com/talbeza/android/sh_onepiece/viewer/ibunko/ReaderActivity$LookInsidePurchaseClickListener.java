/*
 * Click handler for the look-inside purchase button. It checks whether the current contents id is
 * already purchased and opens the buy dialog tagged FROM_LOOKINSIDE_VIEWER with that result. It
 * then records an analytics event for the click.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.view.View;

import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;

public class ReaderActivity$LookInsidePurchaseClickListener implements View.OnClickListener {

    public ReaderActivity$LookInsidePurchaseClickListener( ReaderActivity a ) {
        activity = a;
    }


    public final ReaderActivity activity;


    @Override
    public void onClick( View view ) {

        // contentsItem must be non-null. The id read here is reused for the purchase check, both
        // dialog calls and the event.
        String contentsId = activity.contentsItem.getContentsId();
        // Purchase state is read from MGContentsManager by id, not from the item, and is passed as
        // the third argument.
        boolean boughtContents = MGContentsManager.isPurchased( contentsId );

        // The fourth showContentBuyDialog argument is true only when the item is completed-locked or
        // available for purchase. All other arguments are the same in both branches.
        if ( activity.contentsItem.isCompletedLocked()
                || activity.contentsItem.isAvailableForPurchase() ) {

            ReaderActivity.showContentBuyDialog( activity,
                    contentsId,
                    boughtContents,
                    true,
                    MGPurchaseContentsManager.PurchaseProcess.FROM_LOOKINSIDE_VIEWER,
                    true );
        } else {

            ReaderActivity.showContentBuyDialog( activity,
                    contentsId, boughtContents, false,
                    MGPurchaseContentsManager.PurchaseProcess.FROM_LOOKINSIDE_VIEWER,
                    true );
        }
        // This is logged after showContentBuyDialog in either branch.
        AnalyticsConfig.action.sendEvent(
                "viewer",
                "look_inside_purchase",
                contentsId,
                activity.contentsItem.getTitleFallback(),
                null,
                null);
    }

}
