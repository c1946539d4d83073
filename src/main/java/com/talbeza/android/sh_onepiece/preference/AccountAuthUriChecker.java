/*
 * Tells whether a URI scheme opens the sign-in screen; case is ignored, and a null scheme gives
 * false.
 */
package com.talbeza.android.sh_onepiece.preference;

/**
 * アカウント認証（サインイン）画面を開くURIのスキームかどうかを判定する
 */
public class AccountAuthUriChecker {

    /** サインイン画面を開くスキーム */
    public static final String SIGNIN_SCHEME = "com-access-signin";

    /**
     * サインイン画面を開くスキームなら true（大文字・小文字は区別しない）
     */
    public boolean isAccountAuthScheme(String scheme) {
        return SIGNIN_SCHEME.equalsIgnoreCase(scheme);
    }
}
