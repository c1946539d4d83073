// Stand-in for the Five ad SDK (com.five_corp.ad), which is not available. It loads no ad.
package com.five_corp.ad;

/**
 * Receives an ad's events on the main thread.
 */
public interface FiveAdListener {

    /** Why an ad failed. */
    enum ErrorCode {
        NETWORK_ERROR,
        NO_CACHED_AD,
        NO_FILL,
        BAD_APP_ID,
        STORAGE_ERROR,
        INTERNAL_ERROR,
        UNSUPPORTED_OS_VERSION,
        INVALID_STATE,
        BAD_SLOT_ID,
        SUPPRESSED,
        CONTENT_UNAVAILABLE
    }

    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdClose(FiveAdInterface ad);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);

    /** The video has played to its end. */
    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);

    void onFiveAdImpressionImage(FiveAdInterface ad);

    void onFiveAdStall(FiveAdInterface ad);

    void onFiveAdRecover(FiveAdInterface ad);
}
