/*
 * Receives the ad-video callbacks armed by onStatusChanged through confirmShowAd. onStart shows
 * the progress overlay, and onStop hides it and re-enables the list. onReward picks the bonus
 * action from the stored daily count and asks CoinBonusEventTools.instance to grant it, with
 * BonusCoinListener handling the result. tag holds the COUNT_ADSTIR value read before the ad was
 * shown, which BonusCoinListener later uses to choose the next count.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.view.View;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;

// 広告動画視聴のコールバックを受け取るリスナ
public class CoinPurchaseActivity$VideoRewardListener implements CoinAdstirVideo.CallBackVideoRewardListener {
    public final CoinPurchaseActivity coinPurchaseActivity;
    public final CoinPurchaseListItem item;
    public final String tag;

    public CoinPurchaseActivity$VideoRewardListener(CoinPurchaseActivity coinPurchaseActivity, CoinPurchaseListItem item, String tag) {
        this.coinPurchaseActivity = coinPurchaseActivity;
        this.item = item;
        this.tag = tag;
    }

    @Override
    public void onReward() {
        // When offline no grant is attempted: a toast is shown, the overlay is hidden and the
        // stored count stays as it was.
        if(MGConnectionManager.isOffline()){
            //接続無効
            Toast.makeText(coinPurchaseActivity, coinPurchaseActivity.getString(R.string.connect_error_msg), Toast.LENGTH_SHORT).show();
            CoinPurchaseActivity.progressLayoutOf(coinPurchaseActivity).setVisibility(View.GONE);
            return;
        }
        //コインをサーバー側に登録する処理.

        //まずはどの広告を見たか調べる。
        String actionName = "op_log_menu_1st";
        String terminationAction = "log_menu_1st";
        // COUNT_ADSTIR is read again here instead of reusing tag: null or empty maps to the 1st
        // actions, "1" to the 2nd and "2" to the 3rd, while any other value, e.g. "3", disables
        // the ad button and grants nothing.
        String videoTag = CoinPurchaseActivity.databaseManagerOf(coinPurchaseActivity).getPreference("COUNT_ADSTIR");
        if(videoTag == null || videoTag.equals("")){
            actionName = "op_log_menu_1st";
            terminationAction = "log_menu_1st";
        }
        else if(videoTag.equals("1")){
            actionName = "op_log_menu_2nd";
            terminationAction = "log_menu_2nd";
        }
        else if(videoTag.equals("2")) {
            actionName = "op_log_menu_3rd";
            terminationAction = "log_menu_3rd";
        }
        else {
            CoinPurchaseActivity.listAdapterOf(coinPurchaseActivity).setAdstirButtonEnabled(false);
            CoinPurchaseActivity.listAdapterOf(coinPurchaseActivity).notifyDataSetChanged();
            CoinPurchaseActivity.progressLayoutOf(coinPurchaseActivity).setVisibility(View.GONE);
            return;
        }
        item.setStatus(CoinPurchaseListItem.CoinPurchaseListItemStatus.AVAILABE_PURCHASE);
        // The same instance is handed to BonusCoinListener so that chained grants for the 2nd and
        // 3rd actions also go through it.
        final CoinBonusEventTools bone = CoinBonusEventTools.instance;
        // コインボーナスを付与
        bone.grantBonusCoin(coinPurchaseActivity,
                CoinPurchaseActivity.coinManagerOf(coinPurchaseActivity),
                null,
                actionName,
                terminationAction,
                new CoinPurchaseActivity$VideoRewardListener$BonusCoinListener(this, actionName, bone));

    }
    /**
     * ビデオ視聴開始時のコールバック.
     */
    @Override
    public void onStart() {
        CoinPurchaseActivity.progressLayoutOf(coinPurchaseActivity).setVisibility(View.VISIBLE);
        item.setStatus(CoinPurchaseListItem.CoinPurchaseListItemStatus.AVAILABE_PURCHASE);
    }
    /**
     * ビデオ視聴終了時のコールバック.
     */
    @Override
    public void onStop() {
        CoinPurchaseActivity.progressLayoutOf(coinPurchaseActivity).setVisibility(View.GONE);
        CoinPurchaseActivity.listAdapterOf(coinPurchaseActivity).setEnabled(true);
        item.setStatus(CoinPurchaseListItem.CoinPurchaseListItemStatus.AVAILABE_PURCHASE);
    }
}
