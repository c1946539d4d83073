/*
 * Opens the about-coin web page through CoinPurchaseActivity.openUrl on click; the public activity
 * field must be assigned before the first click.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.view.View;

import com.talbeza.android.sh_onepiece.R;

// コインについてのページを開くリスナ
public class CoinPurchaseActivity$AboutCoinClickListener implements View.OnClickListener {
    public CoinPurchaseActivity activity;
    @Override
    public void onClick(View view) {
        CoinPurchaseActivity.openUrl(activity,
                activity.getString(R.string.coin_purchase_url_about_coin));
    }

}
