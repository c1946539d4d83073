/*
 * Picks at most one news item per call, the first in feed order that matches the requested kind,
 * has a guid, is unread and has not been announced, and shows its title in a one-button dialog.
 * Announced guids are stored under their own key in the RSS preference file that RSSItemCache also
 * uses.
 */
package com.talbeza.android.sh_onepiece.news;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;

import java.util.ArrayList;

/**
 * お知らせの中の新しい項目を、起動時にダイアログで知らせる。
 * 一度知らせた項目は guid で記録し、二度は知らせない。
 * 分類（category）が "get_coin" の項目はコイン獲得の知らせで、OKを押すとその項目のURLを処理する。
 */
public class RssNotification {

    private static final String PREFERENCE_NAME = "RSS";
    private static final String KEY_NOTIFIED_IDS = "notified_ids";

    /**
     * まだ知らせていない、コイン獲得のお知らせがあれば表示する。終わったら（なければすぐ） onFinished を実行する。
     */
    public void showCoinNotification(Activity activity, Runnable onFinished) {
        show(activity, true, onFinished);
    }

    /**
     * まだ知らせていない、コイン獲得以外の未読のお知らせがあれば表示する。終わったら（なければすぐ） onFinished を実行する。
     */
    public void showNotification(Activity activity, Runnable onFinished) {
        show(activity, false, onFinished);
    }

    private void show(final Activity activity, boolean coin, final Runnable onFinished) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final String notified = preferences.getString(KEY_NOTIFIED_IDS, "");
        ArrayList<String> readIds = RSSItemCache.getReadNewsIds();
        RSSTextView.RssItem target = null;
        for (RSSTextView.RssItem item : RSSItemCache.getNewsItems()) {
            boolean isCoin = "get_coin".equals(item.getCategory());
            // The stored list is wrapped in newlines on both sides so only whole entries match:
            // with stored entries a and bb, guid b is not matched even though bb contains it.
            if (isCoin == coin && item.getGuid() != null && !readIds.contains(item.getGuid())
                    && !("\n" + notified + "\n").contains("\n" + item.getGuid() + "\n")) {
                target = item;
                break;
            }
        }
        if (target == null || activity.isFinishing()) {
            onFinished.run();
            return;
        }
        final RSSTextView.RssItem item = target;
        // The guid is recorded before the dialog appears, so an item is announced once even if OK
        // is never pressed; the first entry is written without a leading newline.
        preferences.edit().putString(KEY_NOTIFIED_IDS, notified.length() == 0 ? item.getGuid() : notified + "\n" + item.getGuid()).apply();
        MGDialogManager.showMessageDialog(activity, item.getTitle(), activity.getString(R.string.MGV_DLG_LABEL_OK),
                new MGDialogManager.SingleBtnAlertDlgListener() {
                    @Override
                    public void onConfirm() {
                        if (coin) {
                            ExtensionSchemeUtils.handleExtensionScheme(activity, item.getUrl());
                        }
                        // onFinished runs only after OK; for coin items the item's URL goes to the
                        // extension scheme handler first.
                        onFinished.run();
                    }
                });
    }
}
