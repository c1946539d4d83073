/*
 * Debug helpers gated by the enabled flag. They show messages in a debug window on the main
 * thread, use the volume keys to toggle that window or start a list update, and build Glide URLs
 * that turn credentials embedded in a URL into a Basic authorization header. resetDebugSettings
 * restores the default top XML address and clears the override flag.
 */
package com.talbeza.android.sh_onepiece.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.debug_window.DebugWindow;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;

import java.net.MalformedURLException;
import java.net.URL;

public class DebugUtils {

    /**
     * When false, showDebugMessage does nothing and handleDebugKey passes every key through.
     */
    public static boolean enabled;

    public static String topXmlUrl = "https://www.manga-reader.example/009/top.xml";

    /**
     * Cleared by resetDebugSettings together with restoring topXmlUrl.
     */
    public static boolean urlOverridden;

    public static boolean debugOption;

    // エラーメッセージが設定されない場合に表示するデフォルトのメッセージ
    public static String defaultErrorMessage = "Error";

    public static void resetDebugSettings() {
        topXmlUrl = "https://www.manga-reader.example/009/top.xml";
        urlOverridden = false;
    }

    public static void showDebugMessage(String message) {
        if (!enabled) {
            return;
        }
        final String errorMessage = (message == null ? defaultErrorMessage : message);
        // Posting to the main looper lets callers on any thread use this, while the window itself
        // is updated on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                DebugWindow.instance.showMessage(errorMessage);
            }
        });
    }

    public static boolean handleDebugKey(Activity activity, MGPurchaseContentsManager purchaseContentsManager, NetworkConnection networkConnection, KeyEvent event) {
        if (!enabled) {
            return false;
        }
        // Both the down and up events return true so the whole press counts as handled; the work
        // happens only on ACTION_UP, once per press. Volume up is handled only while a debug
        // window instance exists.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) && (DebugWindow.instance != null)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                DebugWindow.instance.toggle();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // A manual fetch first turns off auto update; a sync already running is left alone
                // and only reported in a toast.
                if (purchaseContentsManager.isSyncing()) {
                    Toast.makeText(activity, "list.jsonは取得中です", Toast.LENGTH_SHORT).show();
                } else {
                    networkConnection.setAutoUpdate(false);
                    networkConnection.startListUpdate();
                    Toast.makeText(activity, "list.json取得を開始しました", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static GlideUrl buildGlideUrl(String url) {
        try {
            URL fileUrl = new URL(url);
            // The user info is the part of the URL before the @; it is Base64-encoded without line
            // breaks into the Basic header.
            if (!TextUtils.isEmpty(fileUrl.getUserInfo())) {
                // ベーシック認証のヘッダーに変換する
                final byte[] userInfo = fileUrl.getUserInfo().getBytes();
                final String auth = "Basic " + new String(Base64.encode(userInfo, Base64.NO_WRAP));
                return new GlideUrl(fileUrl, new LazyHeaders.Builder()
                        .addHeader("Authorization", auth)
                        .build());
            } else {
                return new GlideUrl(url, Headers.DEFAULT);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // An unparsable URL is still handed to Glide as a plain string with default headers.
            return new GlideUrl(url, Headers.DEFAULT);
        }
    }

    /**
     * デバッグウィンドウを閉じる
     */
    public static void releaseDebugWindow() {
        DebugWindow.instance.hide();
    }
}
