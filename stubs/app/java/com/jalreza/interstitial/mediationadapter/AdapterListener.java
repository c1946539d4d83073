// Stand-in for the AdStir interstitial SDK's listener of a mediation adapter (the SDK's own class
// is missing here).
package com.jalreza.interstitial.mediationadapter;

import com.jalreza.common.AdstirErrorCode;
import com.jalreza.videoreward.AdstirVideoRewardResult;

public interface AdapterListener {
    void onLoad(int spot);

    void onFailed(int spot, AdstirErrorCode code);

    void onStart();

    void onStartFailed(int spot, AdstirErrorCode code);

    void onFinished(AdstirVideoRewardResult result);

    void onReward();

    void onRewardCanceled();

    void onClicked();

    void onClose();
}
