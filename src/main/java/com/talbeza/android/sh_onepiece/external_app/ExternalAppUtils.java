/*
 * Opens another app by trying three intents in turn: a view intent for the scheme limited to the
 * package, then the package's launch intent, then the store page for the package.
 */
package com.talbeza.android.sh_onepiece.external_app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 外部アプリの起動
 */
public final class ExternalAppUtils {

    private ExternalAppUtils() {
    }

    /**
     * 外部アプリを起動する。スキームの指定があればそのスキームのURIで、なければパッケージの起動画面で開く。
     * パッケージがインストールされていなければ、ストアのそのパッケージのページを開く。
     *
     * @param packageName 起動するアプリのパッケージ名
     * @param scheme      起動に使うURIのスキーム（null可）
     */
    public static void launchApp(Context context, String packageName, String scheme) {
        PackageManager pm = context.getPackageManager();
        Intent intent = null;
        if (scheme != null && !scheme.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme.contains(":") ? scheme : scheme + "://"));
            intent.setPackage(packageName);
            // Dropped when no activity in that package handles the URI, so the launch intent is
            // tried next.
            if (intent.resolveActivity(pm) == null) {
                intent = null;
            }
        }
        if (intent == null) {
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        // Needed to start an activity when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If nothing handles the final intent, such as a store link on a device without a
            // store app, the error is printed and nothing opens.
            e.printStackTrace();
        }
    }
}
