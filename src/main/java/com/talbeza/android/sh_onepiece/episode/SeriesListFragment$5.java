package com.talbeza.android.sh_onepiece.episode;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

/** 最新のデイリーエピソードシリーズ情報一覧を取得しなおすか否かの選択ダイアログの選択結果を受け取るリスナ */
public class SeriesListFragment$5 implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
    /**
     * Must be set before a result arrives, because a positive result passes it to loadSeriesList.
     */
    public SeriesListFragment fragment;

    @Override
    public void onResult(boolean isPositiveResult) {
        // Only a positive answer fetches the list again.
        if (isPositiveResult) {
            SeriesListFragment.loadSeriesList(fragment);
        }
    }

    @Override
    public void onCancel() {
        // Cancelling counts as a negative answer, so nothing is fetched.
        onResult(false);
    }
}
