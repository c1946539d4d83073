/*
 * Gates the launch of MainActivity and then forwards to it. On API level 29 and above onResume
 * forwards at once. Below that, launch needs either a stored KEY_DEVICE_ID preference or the
 * READ_PHONE_STATE permission; otherwise PermissionUtils asks for PermissionConfig.PERMISSIONS,
 * re-entering startIfAllowed with true on grant and finishing on cancel. forwardToMainActivity
 * turns away unsupported users, picks a launch URL and stores it in PBApplication, starts
 * MainActivity, optionally starts a service named by the OTHER_SERVICE extra, and finishes this
 * activity.
 */
package com.talbeza.android.sh_onepiece.main;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.permission.PermissionConfig;
import com.talbeza.android.sh_onepiece.util.PermissionUtils;
import com.talbeza.android.util.MultipleUsersUtils;

public class ToMainActivityAndOtherTranslatorActivity extends Activity {
    /**
     * アプリケーション外からMainActivityを呼び出す場合に経由するActivity。
     */
    /**
     * このActivityを起動してよいかどうかを確認してから、起動します。
     *
     * @param isContainsDeviceId KEY_DEVICE_ID　が存在する、またはパーミッションが許可されている　という意味
     */
    public final void startIfAllowed(final boolean isContainsDeviceId) {
        // Only this approved path calls PBApplication.initialize before forwarding; the API 29 and
        // above path in onResume forwards without it.
        if (isContainsDeviceId) {
            final PBApplication application = (PBApplication) getApplication();
            application.initialize();
            // MainActivityへの遷移処理
            forwardToMainActivity(this);
        } else {
            PermissionUtils.checkPermission(this, PermissionConfig.PERMISSIONS, new PermissionUtils.CheckPermissionListener() {
                @Override
                public void onGranted() {
                    // Re-enters with true so the granted path initializes the application and
                    // forwards.
                    startIfAllowedFor(ToMainActivityAndOtherTranslatorActivity.this, true);
                }

                @Override
                public void cancel() {
                    finish();
                }
            });
        }
    }

    public static void startIfAllowedFor(final ToMainActivityAndOtherTranslatorActivity activity, final boolean isContainsDeviceId) {
        activity.startIfAllowed(isContainsDeviceId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // SDK_INT above 28 means Android 10 or later, where the device-id and phone-state check is
        // skipped entirely.
        if (android.os.Build.VERSION.SDK_INT > 28) {
            forwardToMainActivity(this);
        } else {
            final SharedPreferences preference = getSharedPreferences("KEY_DEVICE_ID", Context.MODE_PRIVATE);
            final String deviceId = preference.getString("KEY_DEVICE_ID", null);
            // permissionチェック
            startIfAllowed((deviceId != null) || PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE));
        }
    }

    public static void forwardToMainActivity(final Activity activity) {
        // An unsupported user sees a toast and the activity finishes before any URL is stored or
        // activity launched.
        if (!MultipleUsersUtils.isSupportedUser(activity)) {
            Toast.makeText(activity, R.string.subaccount_not_supported, Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        Intent fromIntent = activity.getIntent();
        Uri uri = fromIntent.getData();
        // URL precedence: the url extra replaces the intent data, and the data extra, a string
        // resource id, is used only when both are absent; e.g. with no data, no url and data set
        // to a string id, that string is parsed; the default -1 and 0 fail the > 0 check.
        if (fromIntent.getExtras() != null) {
            final Bundle bundle = fromIntent.getExtras();
            final String urlFromBundle = bundle.getString("url");
            if (urlFromBundle != null) {
                uri = Uri.parse(urlFromBundle);
            }
            final int intFromBundle = fromIntent.getExtras().getInt("data", -1);
            if (intFromBundle > 0) {
                final String textFromResource = activity.getResources().getString(intFromBundle);
                if (uri == null && textFromResource != null) {
                    uri = Uri.parse(textFromResource);
                }
            }
        }
        // インテントから取得したデータ（URL）をアプリケーションに渡す
        if (uri != null) {
            String url = uri.toString();
            ((PBApplication) activity.getApplication()).setLaunchUrl(url);
        }
        // MainActivityを起動
        final Intent toIntent = new Intent(Intent.ACTION_MAIN);
        toIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        toIntent.setComponent(new ComponentName(activity, MainActivity.class));
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new one.
        toIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        activity.startActivity(toIntent);
        // OTHER_SERVICEが指定されている場合にそのサービスを起動する
        final String obj = fromIntent.getStringExtra("OTHER_SERVICE");
        // The named class is resolved inside this app's package and gets the same URI as data; an
        // IllegalStateException from startService is swallowed so MainActivity's launch still
        // stands.
        if (obj != null) {
            final Intent intent = new Intent();
            intent.setClassName(activity, obj);
            intent.setData(uri);
            try {
                activity.startService(intent);
            } catch (IllegalStateException e) {
                // 起動できない場合は無視する
            }
        }
        activity.finish();
    }
}
