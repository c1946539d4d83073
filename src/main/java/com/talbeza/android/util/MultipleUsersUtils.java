/*
 * Tells whether the app runs as the device's system user.
 */
package com.talbeza.android.util;

import android.content.Context;
import android.os.UserManager;

/**
 * 端末のマルチユーザーに関する共通関数
 */
public final class MultipleUsersUtils {

    private MultipleUsersUtils() {
    }

    /**
     * アプリを使えるユーザー（端末の主ユーザー）なら true。サブアカウントでは false。
     */
    public static boolean isSupportedUser(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Without a UserManager the user counts as supported, so only a user that is not the
        // system user gives false.
        return userManager == null || userManager.isSystemUser();
    }
}
