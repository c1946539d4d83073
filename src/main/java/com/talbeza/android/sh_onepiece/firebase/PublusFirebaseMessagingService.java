/*
 * Holds FCM tokens until they are registered. onNewToken writes the token under key FCM_TOKEN in
 * the FCM_TOKEN preferences and clears the force flag. requestToken only sets that flag.
 * registerToken writes the given token, work id and login account to a database preference, then
 * deletes the pending token.
 */
package com.talbeza.android.sh_onepiece.firebase;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;

/**
 * プッシュ通知（FCM）のトークンを受け取り、登録するサービス。
 * 受け取ったトークンは登録されるまで設定 "FCM_TOKEN" に保留しておく。
 */
public class PublusFirebaseMessagingService extends FirebaseMessagingService {

    /** 保留中のトークンと強制取得フラグを置く設定の名前 */
    private static final String PREFERENCE_NAME = "FCM_TOKEN";
    /** 登録済みのトークンを記録する、データベースの設定のキー */
    private static final String KEY_REGISTERED_TOKEN = "fcm_registered_token";

    /**
     * 通知の受信の準備をする（保留中の設定を開けておく）
     */
    public static void initialize(Context context) {
        // The result is discarded; the call only obtains the preferences object.
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * トークンの取得を要求する。トークンは {@link #onNewToken} に届き、そこで保留される。
     */
    public static void requestToken(Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // apply writes asynchronously, so the flag may be lost if the process dies right after.
        preference.edit().putBoolean("IS_FORCE_GET_FCM_TOKEN", true).apply();
    }

    /**
     * 新しいトークンを受け取ったとき、登録するまで保留しておく
     */
    @Override
    public void onNewToken(String token) {
        SharedPreferences preference = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Storing a new token also clears the force flag set by requestToken.
        preference.edit().putString("FCM_TOKEN", token).putBoolean("IS_FORCE_GET_FCM_TOKEN", false).apply();
    }

    /**
     * 保留中のトークンを、作品とアカウントに結びつけて登録する。登録したら保留を消す。
     */
    public static void registerToken(Context context, MGAccountManager accountManager, MGDatabaseManager databaseManager,
                                     String workId, String token) {
        // A null account is stored as an empty string.
        String account = accountManager.getLoginAccount();
        // Stored as one comma-joined string: token "t1", work "w9" and no login give "t1,w9,".
        databaseManager.putPreference(KEY_REGISTERED_TOKEN, token + "," + workId + "," + (account == null ? "" : account));
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Only the pending token is removed; the force flag stays as it was. The stored value
        // comes from the token argument, not from this preference.
        preference.edit().remove("FCM_TOKEN").apply();
    }
}
