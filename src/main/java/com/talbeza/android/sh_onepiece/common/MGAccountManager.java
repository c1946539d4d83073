package com.talbeza.android.sh_onepiece.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.sh_onepiece.util.DidUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

/**
 * The store account of this install. The account (id and password) is registered once through
 * {@link MGConnectionManager#ACCOUNTS_URL}; signing in through {@link MGConnectionManager#SIGN_IN_URL}
 * gives the session token that API requests send. All three, and the name of the user account
 * the store has linked to it, are kept in SharedPreferences.
 */
public class MGAccountManager {

    /** SharedPreferences file of the account. */
    public static final String PREFS_NAME = "com.talbeza.android.sh_onepiece.MGAccountManager";
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String KEY_ACCOUNT_PASSWORD = "account_password";
    public static final String KEY_AUTH_TOKEN = "auth_token";
    public static final String KEY_LOGIN_ACCOUNT = "login_account";
    /** Sign-in attempts made at most when the listener asks for retries. */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Result of a registration or sign-in.
     */
    public interface AccountManagerAuthListener {
        /**
         * Called on the main thread.
         *
         * @param success    true when the server answered result code 0
         * @param errorCode  {@link MGConnectionManager#getErrorCode(String)} of the result code
         * @param resultCode the result code as the server (or the connection) gave it
         */
        void onAuthResult(boolean success, int errorCode, String resultCode);

        /**
         * Called on the signing-in thread for a failed sign-in attempt, before onAuthResult;
         * returning true tries again (at most three attempts in all).
         */
        boolean onAuthError(int errorCode, String resultCode);
    }

    /** Reply of the registration. */
    static class AccountForGson {
        String account_id;
        String password;
    }

    /** Reply of the sign-in. */
    static class SessionForGson {
        String token;
        String login_account;
    }

    public final Context context;
    public final SharedPreferences preferences;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MGAccountManager(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The store account id, or null before registration. */
    public String getAccountId() {
        return preferences.getString(KEY_ACCOUNT_ID, null);
    }

    public String getAccountPassword() {
        return preferences.getString(KEY_ACCOUNT_PASSWORD, null);
    }

    /** The session token of the last sign-in, or null. */
    public String getAuthToken() {
        return preferences.getString(KEY_AUTH_TOKEN, null);
    }

    /** The user account the store links to this account, or null when none is signed in. */
    public String getLoginAccount() {
        return preferences.getString(KEY_LOGIN_ACCOUNT, null);
    }

    /**
     * Makes sure an account exists: with one stored the listener hears success at once, otherwise
     * the install is registered (the server may answer -120 for an unsupported device or -17 when
     * the app must be updated).
     */
    public void checkAuth(final AccountManagerAuthListener listener) {
        if (getAccountId() != null) {
            postResult(listener, true, 0, "0");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceId = DidUtils.getDeviceId(context, SLIM_CONFIG.didType);
                MGConnectionManager.MGResponse response = MGConnectionManager.postApi(MGConnectionManager.ACCOUNTS_URL,
                        MGConnectionManager.form("aid", SLIM_CONFIG.appId, "device_id", deviceId));
                String resultCode = response.resultCode;
                int code = MGConnectionManager.getErrorCode(resultCode);
                if (code == 0) {
                    AccountForGson account = parse(response.body, AccountForGson.class);
                    if (account == null || account.account_id == null) {
                        resultCode = "-15";
                        code = -15;
                    } else {
                        preferences.edit()
                                .putString(KEY_ACCOUNT_ID, account.account_id)
                                .putString(KEY_ACCOUNT_PASSWORD, account.password)
                                .apply();
                    }
                }
                postResult(listener, code == 0, code, resultCode);
            }
        }).start();
    }

    /**
     * Signs in on a background thread and keeps the session token and the linked user account.
     */
    public void authenticate(final String accountId, final String password, final AccountManagerAuthListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int attempt = 1; ; attempt++) {
                    MGConnectionManager.MGResponse response = MGConnectionManager.postApi(MGConnectionManager.SIGN_IN_URL,
                            MGConnectionManager.form("aid", SLIM_CONFIG.appId, "account_id", accountId, "password", password));
                    String resultCode = response.resultCode;
                    int code = MGConnectionManager.getErrorCode(resultCode);
                    if (code == 0) {
                        SessionForGson session = parse(response.body, SessionForGson.class);
                        if (session != null && session.token != null) {
                            preferences.edit()
                                    .putString(KEY_AUTH_TOKEN, session.token)
                                    .putString(KEY_LOGIN_ACCOUNT, session.login_account)
                                    .apply();
                            postResult(listener, true, 0, resultCode);
                            return;
                        }
                        resultCode = "-15";
                        code = -15;
                    }
                    if (attempt >= MAX_ATTEMPTS || listener == null || !listener.onAuthError(code, resultCode)) {
                        postResult(listener, false, code, resultCode);
                        return;
                    }
                }
            }
        }).start();
    }

    private void postResult(final AccountManagerAuthListener listener, final boolean success, final int code, final String resultCode) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthResult(success, code, resultCode);
            }
        });
    }

    private static <T> T parse(byte[] body, Class<T> type) {
        if (body == null) {
            return null;
        }
        try {
            return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
