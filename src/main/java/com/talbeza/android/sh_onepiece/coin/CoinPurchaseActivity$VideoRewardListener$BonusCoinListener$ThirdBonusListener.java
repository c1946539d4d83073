/*
 * Handles the third bonus grant that BonusCoinListener starts when the second grant returned -29.
 * Error code 0 or -29 stores COUNT_ADSTIR as "3", disables the ad button and refreshes the list;
 * other codes leave them as they are. Every return sets CoinAdstirVideo.rewardGranted to true, and
 * the progress overlay is hidden unless the activity is finishing.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.view.View;

import com.talbeza.android.sh_onepiece.common.CoinHistory;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;

import java.util.List;

// 3回目のボーナスコイン付与結果を受け取るリスナ
public class CoinPurchaseActivity$VideoRewardListener$BonusCoinListener$ThirdBonusListener implements CoinManager.NotificationForBonusCoinListener {

    public final CoinPurchaseActivity$VideoRewardListener$BonusCoinListener parentListener;

    public CoinPurchaseActivity$VideoRewardListener$BonusCoinListener$ThirdBonusListener(CoinPurchaseActivity$VideoRewardListener$BonusCoinListener rewardListener2nd3rd) {
        this.parentListener = rewardListener2nd3rd;
    }

    @Override
    public void onNotificationForBonusCoin(CoinManager.CoinManagerResponse response, CoinInfo notificationForBonusCoinData, List<CoinHistory> bonusCoinDatas) {
        if (parentListener.rewardListener.coinPurchaseActivity.isFinishing()) {
            CoinAdstirVideo.rewardGranted = true;
            return;
        }

        // Both 0 and -29 lead to the final count, so from here the ad button stays off until
        // onResume finds a today later than DATE_ADSTIR.
        if (response.getErrorCode() == 0 || response.getErrorCode() == -29) {
            CoinPurchaseActivity.databaseManagerOf(parentListener.rewardListener.coinPurchaseActivity).putPreference("COUNT_ADSTIR",
                    "3");
            CoinPurchaseActivity.listAdapterOf(parentListener.rewardListener.coinPurchaseActivity).setAdstirButtonEnabled(false);
            CoinPurchaseActivity.listAdapterOf(parentListener.rewardListener.coinPurchaseActivity).notifyDataSetChanged();
        }

        CoinPurchaseActivity.progressLayoutOf(parentListener.rewardListener.coinPurchaseActivity).setVisibility(View.GONE);
        CoinAdstirVideo.rewardGranted = true;
    }
}
