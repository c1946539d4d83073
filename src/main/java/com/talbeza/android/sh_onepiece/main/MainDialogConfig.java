/*
 * Lists the dialog types of the main screen, and the items MainDialogManager walks in priority
 * order to show them one at a time. The items are static, so their status and listener are shared
 * by every use of MainDialogManager.
 */
package com.talbeza.android.sh_onepiece.main;

import java.util.ArrayList;
import java.util.List;

public class MainDialogConfig {
    public static enum MainDialogType {
        EULA, // ライセンス同意
        TUTORIAL, // チュートリアル
        MOVE_CONTENT_LIST_DATA_TO_NEW_DB,
        FORCE_SIGNIN, // サインイン
        SELECT_SERIES, // 作品選択
        COIN_FOR_FIRST_INSTALL, // 新規インストールコイン
        COIN_FOR_SEQUENCE_SIGNIN,
        RSS_NOTIFICATION, // RSS通知
        RSS_GET_COIN_NOTIFICATION,
        LATEST_VIEWED_CONTENT, // 最後に見ていたコンテンツの復帰
        FCM_TOKEN
    };

    public static final List<MainDialogManager.DialogItem> dialogItems = new ArrayList<MainDialogManager.DialogItem>();

    static {
        /* MainDialogManager.DialogItemはここに書いた順の優先順位で表示されます */
        dialogItems.add(new MainDialogManager.DialogItem(MainDialogType.EULA));
        // Only eight types get an item; SELECT_SERIES, COIN_FOR_FIRST_INSTALL and
        // COIN_FOR_SEQUENCE_SIGNIN have none, so requests for them are logged and ignored.
        dialogItems.add(new MainDialogManager.DialogItem(MainDialogType.TUTORIAL));
        dialogItems.add(new MainDialogManager.DialogItem(MainDialogType.MOVE_CONTENT_LIST_DATA_TO_NEW_DB));
        dialogItems.add(new MainDialogManager.DialogItem(MainDialogType.FORCE_SIGNIN));
        // RSS_GET_COIN_NOTIFICATION sits ahead of RSS_NOTIFICATION, so it shows first when both
        // are requested.
        dialogItems.add(new MainDialogManager.DialogItem(MainDialogType.RSS_GET_COIN_NOTIFICATION));
        dialogItems.add(new MainDialogManager.DialogItem(MainDialogType.RSS_NOTIFICATION));
        dialogItems.add(new MainDialogManager.DialogItem(MainDialogType.LATEST_VIEWED_CONTENT));
        dialogItems.add(new MainDialogManager.DialogItem(MainDialogType.FCM_TOKEN));
    }

    /**
     * Linear search by type; it returns null for a type with no item.
     */
    public static MainDialogManager.DialogItem findDialogItem(MainDialogType type) {
        for (MainDialogManager.DialogItem item : dialogItems) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }
}
