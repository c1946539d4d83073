/*
 * Handles the result of the bonus grant that VideoRewardListener.onReward starts for actionName.
 * On error code 0 it advances COUNT_ADSTIR. On -29 it moves to the next action: 1st chains to 2nd
 * through SecondBonusListener, 2nd chains to 3rd through ThirdBonusListener, and 3rd closes the
 * count at "3". Chained calls return early and leave the overlay and CoinAdstirVideo.rewardGranted
 * to the next listener; the other paths hide the progress overlay and set rewardGranted, while a
 * finishing activity only sets rewardGranted.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.text.TextUtils;
import android.view.View;

import com.talbeza.android.sh_onepiece.common.CoinHistory;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;

import java.util.List;

public class CoinPurchaseActivity$VideoRewardListener$BonusCoinListener implements CoinManager.NotificationForBonusCoinListener {
    /**
     * rewardListener gives access to the activity and to tag, the COUNT_ADSTIR value read before
     * the video was shown.
     */
    public final CoinPurchaseActivity$VideoRewardListener rewardListener;
    public final String actionName;
    public final CoinBonusEventTools bonusTools;

    public CoinPurchaseActivity$VideoRewardListener$BonusCoinListener(CoinPurchaseActivity$VideoRewardListener rewardListener, String actionName, CoinBonusEventTools bonusTools) {
        this.rewardListener = rewardListener;
        this.actionName = actionName;
        this.bonusTools = bonusTools;
    }

    @Override
    public void onNotificationForBonusCoin(CoinManager.CoinManagerResponse response, CoinInfo notificationForBonusCoinData, List<CoinHistory> bonusCoinDatas) {
        if (rewardListener.coinPurchaseActivity.isFinishing()) {
            CoinAdstirVideo.rewardGranted = true;
            return;
        }

        if (response.getErrorCode() == 0) {

            // The new count uses two readings: an empty stored count becomes "1"; otherwise the
            // tag captured before the video decides, with "1" becoming "2" and any other value
            // "3". Example: stored "1" and tag "1" store "2"; stored "2" and tag "2" store "3" and
            // disable the ad button.
            if(TextUtils.isEmpty(CoinPurchaseActivity.databaseManagerOf(rewardListener.coinPurchaseActivity).getPreference("COUNT_ADSTIR"))){
                CoinPurchaseActivity.databaseManagerOf(rewardListener.coinPurchaseActivity).putPreference("COUNT_ADSTIR", "1");
            } else if(rewardListener.tag.equals("1")){
                CoinPurchaseActivity.databaseManagerOf(rewardListener.coinPurchaseActivity).putPreference("COUNT_ADSTIR", "2");
            } else {
                CoinPurchaseActivity.databaseManagerOf(rewardListener.coinPurchaseActivity).putPreference("COUNT_ADSTIR", "3");
                CoinPurchaseActivity.listAdapterOf(rewardListener.coinPurchaseActivity).setAdstirButtonEnabled(false);
                CoinPurchaseActivity.listAdapterOf(rewardListener.coinPurchaseActivity).notifyDataSetChanged();
            }

        } else if(response.getErrorCode() == -29 && actionName.equals("op_log_menu_1st")){
            bonusTools.grantBonusCoin(rewardListener.coinPurchaseActivity,
                    CoinPurchaseActivity.coinManagerOf(rewardListener.coinPurchaseActivity),
                    null,
                    "op_log_menu_2nd",
                    "log_menu_2nd",
                    new CoinPurchaseActivity$VideoRewardListener$BonusCoinListener$SecondBonusListener(this));
            return;

        } else if(response.getErrorCode() == -29 && actionName.equals("op_log_menu_2nd")){

            bonusTools.grantBonusCoin(rewardListener.coinPurchaseActivity,
                    CoinPurchaseActivity.coinManagerOf(rewardListener.coinPurchaseActivity),
                    null,
                    "op_log_menu_3rd",
                    "log_menu_3rd",
                    new CoinPurchaseActivity$VideoRewardListener$BonusCoinListener$ThirdBonusListener(this));
            return;

        } else if(response.getErrorCode() == -29 && actionName.equals("op_log_menu_3rd")){
            CoinPurchaseActivity.databaseManagerOf(rewardListener.coinPurchaseActivity).putPreference("COUNT_ADSTIR", "3");
            CoinPurchaseActivity.listAdapterOf(rewardListener.coinPurchaseActivity).setAdstirButtonEnabled(false);
            CoinPurchaseActivity.listAdapterOf(rewardListener.coinPurchaseActivity).notifyDataSetChanged();
        }
        CoinPurchaseActivity.progressLayoutOf(rewardListener.coinPurchaseActivity).setVisibility(View.GONE);
        CoinAdstirVideo.rewardGranted = true;
    }
}
