/*
 * Handles the second bonus grant that BonusCoinListener starts after the first grant returned -29.
 * Error code 0 records COUNT_ADSTIR as "2"; -29 chains to a third grant with actions
 * op_log_menu_3rd and log_menu_3rd and hands the cleanup to the nested ThirdBonusListener; other
 * codes store nothing. When it does not chain, it sets CoinAdstirVideo.rewardGranted to true and
 * hides the progress overlay unless the activity is finishing.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.view.View;

import com.talbeza.android.sh_onepiece.common.CoinHistory;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;

import java.util.List;

// 2回目のボーナスコイン付与結果を受け取るリスナ
public class CoinPurchaseActivity$VideoRewardListener$BonusCoinListener$SecondBonusListener implements CoinManager.NotificationForBonusCoinListener {

    public final CoinPurchaseActivity$VideoRewardListener$BonusCoinListener parentListener;

    public CoinPurchaseActivity$VideoRewardListener$BonusCoinListener$SecondBonusListener(CoinPurchaseActivity$VideoRewardListener$BonusCoinListener rewardListener2nd3rd) {
        this.parentListener = rewardListener2nd3rd;
    }

    @Override
    public void onNotificationForBonusCoin(CoinManager.CoinManagerResponse response, CoinInfo notificationForBonusCoinData, List<CoinHistory> bonusCoinDatas) {
        if (parentListener.rewardListener.coinPurchaseActivity.isFinishing()) {
            CoinAdstirVideo.rewardGranted = true;
            return;
        }

        if (response.getErrorCode() == 0) {
            CoinPurchaseActivity.databaseManagerOf(parentListener.rewardListener.coinPurchaseActivity).putPreference("COUNT_ADSTIR",
                    "2");
        } else if (response.getErrorCode() == -29) {

            // bonusTools is the CoinBonusEventTools instance that VideoRewardListener passed down
            // through BonusCoinListener, so the whole chain uses one instance.
            CoinBonusEventTools banCo3rdTools = parentListener.bonusTools;
            // コインボーナスを付与
            banCo3rdTools.grantBonusCoin(parentListener.rewardListener.coinPurchaseActivity,
                    CoinPurchaseActivity.coinManagerOf(parentListener.rewardListener.coinPurchaseActivity),
                    null,
                    "op_log_menu_3rd",
                    "log_menu_3rd",
                    new CoinPurchaseActivity$VideoRewardListener$BonusCoinListener$SecondBonusListener$ThirdBonusListener(this));
            // Returning here leaves the progress overlay visible and rewardGranted unchanged until
            // the third grant's listener reports.
            return;

        }
        CoinPurchaseActivity.progressLayoutOf(parentListener.rewardListener.coinPurchaseActivity).setVisibility(View.GONE);
        CoinAdstirVideo.rewardGranted = true;
    }
}
