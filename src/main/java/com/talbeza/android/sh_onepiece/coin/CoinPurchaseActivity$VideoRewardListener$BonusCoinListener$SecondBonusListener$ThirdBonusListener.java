/*
 * Handles the result of the third bonus grant that SecondBonusListener starts after its own grant
 * returned -29, reaching the activity through topListener.parentListener.rewardListener. Error
 * code 0 or -29 records COUNT_ADSTIR as "3", disables the ad button and refreshes the list; any
 * other code leaves the stored count unchanged. Every return sets CoinAdstirVideo.rewardGranted to
 * true, and the progress overlay is hidden unless the activity is finishing.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.view.View;

import com.talbeza.android.sh_onepiece.common.CoinHistory;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;

import java.util.List;

// 3回目のボーナスコイン付与結果を受け取るリスナ
public class CoinPurchaseActivity$VideoRewardListener$BonusCoinListener$SecondBonusListener$ThirdBonusListener implements CoinManager.NotificationForBonusCoinListener {

    public final CoinPurchaseActivity$VideoRewardListener$BonusCoinListener$SecondBonusListener topListener;

    public CoinPurchaseActivity$VideoRewardListener$BonusCoinListener$SecondBonusListener$ThirdBonusListener(CoinPurchaseActivity$VideoRewardListener$BonusCoinListener$SecondBonusListener rewardListener2nd3rd) {
        this.topListener = rewardListener2nd3rd;
    }

    @Override
    public void onNotificationForBonusCoin(CoinManager.CoinManagerResponse response, CoinInfo notificationForBonusCoinData, List<CoinHistory> bonusCoinDatas) {
        if (topListener.parentListener.rewardListener.coinPurchaseActivity.isFinishing()) {
            CoinAdstirVideo.rewardGranted = true;
            return;
        }

        if (response.getErrorCode() == 0 || response.getErrorCode() == -29) {
            CoinPurchaseActivity.databaseManagerOf(topListener.parentListener.rewardListener.coinPurchaseActivity).putPreference("COUNT_ADSTIR",
                    "3");
            CoinPurchaseActivity.listAdapterOf(topListener.parentListener.rewardListener.coinPurchaseActivity).setAdstirButtonEnabled(false);
            // notifyDataSetChanged redraws the list so the disabled ad button shows at once.
            CoinPurchaseActivity.listAdapterOf(topListener.parentListener.rewardListener.coinPurchaseActivity).notifyDataSetChanged();
        }

        CoinPurchaseActivity.progressLayoutOf(topListener.parentListener.rewardListener.coinPurchaseActivity).setVisibility(View.GONE);
        CoinAdstirVideo.rewardGranted = true;
    }
}
