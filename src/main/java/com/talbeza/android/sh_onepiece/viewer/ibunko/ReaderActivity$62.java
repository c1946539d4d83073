/*
 * Decides, after a contents-list fetch, whether a viewer button stays visible. The item for
 * contentsId is looked up, and the button is hidden when the item is missing, cannot be purchased,
 * is a look-inside item, or is hidden but not completed-locked. For an item that passes these
 * checks, right-to-left binding shows the button. Otherwise the button may be hidden, and the
 * opposite navigation button is shown with a swapped drawable.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.view.View;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreUtils;

public class ReaderActivity$62 implements MGTaskManager.GetContentsListConnectionListener {

    /**
     * No constructor sets these three fields, so the caller must assign all of them before the
     * callback fires, or the checks below throw a NullPointerException.
     */
    public String contentsId;
    public View button;
    public ReaderActivity activity;


    @Override
    public void onGetContentsList(int result, String message) {
        if (activity.isFinishing()) {
            // 既にビューアが閉じられた場合は何もしない
            return;
        }

        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            // データがない場合は非表示に
            button.setVisibility(View.INVISIBLE);
            return;
        }
        if (!StoreUtils.isPurchasable(item)) {
            button.setVisibility(View.INVISIBLE);
            return;
        }
        if (StoreConfig.isLookInsideItem(item)) {
            button.setVisibility(View.INVISIBLE);
            return;
        }
        if (item.isHiddenContent() && (!item.isCompletedLocked())) {
            button.setVisibility(View.INVISIBLE);
            return;
        }

        if (activity.isRightToLeft()) {
            button.setVisibility(View.VISIBLE);
        } else {
            // Hidden unless both flags are set. For example, before=true and next=false hides the
            // button.
            if (!ReaderActivity.isBeforeContentFlag(activity)
                    || !ReaderActivity.isNextContentFlag(activity)) {

                button.setVisibility(View.INVISIBLE);
            }

            // 左綴じでは反対側のボタンを表示し直す
            if (ReaderActivity.getForwardButton(activity) == button) {
                ReaderActivity.getBackButton(activity).setVisibility(View.VISIBLE);
                ReaderActivity.getBackButton(activity).setBackgroundResource(
                        R.drawable.btn_next_right);
            }
            if (ReaderActivity.getBackButton(activity) == button) {
                ReaderActivity.getForwardButton(activity).setVisibility(View.VISIBLE);
                ReaderActivity.getForwardButton(activity).setBackgroundResource(
                        R.drawable.btn_before_right);
            }
        }
    }

}
