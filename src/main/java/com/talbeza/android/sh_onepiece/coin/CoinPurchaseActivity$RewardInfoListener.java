/*
 * Receives the reward info requested by onStatusChanged and, on success, opens the reward wall
 * through the coin manager using a URL built from the returned data. A failed request is only
 * logged. After a logged failure or an opened wall, the item returns to AVAILABE_PURCHASE and the
 * list adapter that onStatusChanged disabled is re-enabled.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.net.Uri;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.RewardInfo;

public class CoinPurchaseActivity$RewardInfoListener implements CoinManager.GetRewardInfoListener {

    public final CoinPurchaseActivity activity;
    public final CoinPurchaseListItem item;

    public CoinPurchaseActivity$RewardInfoListener(CoinPurchaseActivity activity, CoinPurchaseListItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onGetRewardInfo(CoinManager.CoinManagerResponse response, RewardInfo rewardInfo) {
        // Success needs both RESULT_OK and a non-null rewardInfo; the wall URL is read through
        // getAd().getCaReward().
        if (response.getResult() == CoinManager.CoinManagerResult.RESULT_OK && rewardInfo != null) {
            // リワード情報の取得に成功
            String wallUrl = rewardInfo.getAd().getCaReward().getOfferwallUrl();
            if (wallUrl == null || wallUrl.isEmpty()) {
                Log.e("PUBLIS", "CoinPurchaseActivity::getRewardInfoFromServerIfNecessary() wallUrl is null.");
                return;
            }
            // リワードウォールのURLを組み立てる
            Uri wallUrlUri = Uri.parse(wallUrl);
            // buildUpon keeps the wall URL's path and any query it already has and appends
            // user_id, crypt and dpid in that order, URL-encoding each value; e.g. a URL with
            // query a=1 ends with a=1&user_id=…&crypt=…&dpid=….
            String url = wallUrlUri.buildUpon()
                    .appendQueryParameter("user_id", rewardInfo.getAd().getCaReward().getUserId())
                    .appendQueryParameter("crypt", rewardInfo.getAd().getCaReward().getHashedUserId())
                    .appendQueryParameter("dpid", rewardInfo.getValue())
                    .build().toString();
            CoinPurchaseActivity.coinManagerOf(activity).openRewardWall(url, activity);
        } else {
            Log.e("PUBLIS", "CoinPurchaseActivity::initView. onGetRewardInfo() response.getCoinManagerResult() != RESULT_OK");
        }

        item.setStatus(CoinPurchaseListItem.CoinPurchaseListItemStatus.AVAILABE_PURCHASE);
        CoinPurchaseActivity.listAdapterOf(activity).setEnabled(true);
    }
}
