/*
 * Handles the three choices of the coin-shortage dialog. Cancel only logs, the free-coin choice
 * closes the viewer handler and opens the coin manager's wall, and purchase starts the coin
 * purchase screen. Each choice logs its own label together with the option flag and content item
 * captured at construction.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.Activity;
import android.content.Intent;

import com.talbeza.android.sh_onepiece.coin.CoinLackDialog;
import com.talbeza.android.sh_onepiece.coin.CoinPurchaseActivity;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

public class EndFunctionCoinLackListener implements CoinLackDialog.CoinLackDialogClickListener {
    public final EndFunction endFunction;
    public final boolean option;
    public final MGOnlineContentsListItem contentsItem;

    public EndFunctionCoinLackListener(EndFunction endFunction, boolean z, MGOnlineContentsListItem mGOnlineContentsListItem) {
        this.endFunction = endFunction;
        this.option = z;
        this.contentsItem = mGOnlineContentsListItem;
    }

    @Override
    public void onCancelled() {
        this.endFunction.logConfirmShortage("cancel", this.option, this.contentsItem);
    }

    @Override
    public void onFreeCoinSelected() {
        this.endFunction.handler.close();
        // The context is cast to Activity, so an EndFunction built with any other kind of context
        // makes this choice throw ClassCastException.
        this.endFunction.coinManager.openWall((Activity) this.endFunction.context);
        this.endFunction.logConfirmShortage("free_bonus_coin_tap", this.option, this.contentsItem);
    }

    @Override
    public void onPurchaseSelected() {
        Intent intent = new Intent();
        intent.setClass(this.endFunction.context, CoinPurchaseActivity.class);
        this.endFunction.context.startActivity(intent);
        this.endFunction.logConfirmShortage("proceed_to_purchase_coin", this.option, this.contentsItem);
    }
}
