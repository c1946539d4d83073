/*
 * Handles the answer to the confirm dialog shown by confirmShowAd: OK loads the Adstir video and
 * sends onStart, while Cancel or dismissal sends onStop. It reads the Adstir instance directly, so
 * the video must come from the Adstir constructor.
 */
package com.talbeza.android.sh_onepiece.coin;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class ConfirmDialogListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
    private final CoinAdstirVideo video;

    public ConfirmDialogListener(CoinAdstirVideo video) {
        this.video = video;
    }

    @Override
    public void onResult(boolean positive) {
        if (positive) {
            video.adstirVideoReward.load();
            if (video.callback != null) {
                video.callback.onStart();
            }
        } else {
            if (video.callback != null) {
                video.callback.onStop();
            }
        }
    }

    @Override
    public void onCancel() {
        if (video.callback != null) {
            video.callback.onStop();
        }
    }
}
