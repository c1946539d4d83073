/*
 * Connects ad playback callbacks to the EndFunction. On finish, the ad manager is given the
 * viewer; on start, nothing happens; on failure, only the EndFunction's fiveAdsFailed flag is set.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

public class EndFunctionFiveAdsListener implements MGFiveAds.OnCallBackFiveAdsListener {
    public final EndFunction endFunction;

    public EndFunctionFiveAdsListener(EndFunction endFunction) {
        this.endFunction = endFunction;
    }

    @Override
    public void onAdFinished() {
        EndFunction endFunction = this.endFunction;
        endFunction.fiveAdsManager.handleAdFinished(endFunction.viewer);
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onAdFailed() {
        this.endFunction.fiveAdsFailed = true;
    }
}
