/*
 * Checks runtime permissions and, when any is missing, asks the user through a fragment without a
 * view that is added to the calling activity. checkPermission answers at once when every
 * permission is held or when the context is not an activity. Otherwise RequestFragment issues the
 * request in onCreate, receives the answer, removes itself and calls the listener.
 */
package com.talbeza.android.sh_onepiece.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 実行時パーミッションの確認と要求
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * パーミッション確認の結果を受け取るリスナー
     */
    public interface CheckPermissionListener {
        /** すべて許可された */
        void onGranted();

        /** 許可されなかった */
        void cancel();
    }

    /**
     * パーミッションが許可されているなら true
     */
    public static boolean hasPermission(Context context, String permission) {
        // Context.checkSelfPermission is available from API level 23.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * パーミッションがすべて許可されていれば onGranted を呼ぶ。足りなければ、contextがActivityなら
     * ユーザーに許可を求め、その結果で onGranted か cancel を呼ぶ。Activityでなければ cancel。
     */
    public static void checkPermission(Context context, String[] permissions, CheckPermissionListener listener) {
        boolean granted = true;
        // The loop stops at the first missing permission; an empty array leaves granted true, so
        // onGranted is called.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                granted = false;
                break;
            }
        }
        if (granted) {
            listener.onGranted();
            return;
        }
        // Only an activity can host the fragment that makes the request.
        if (!(context instanceof Activity)) {
            listener.cancel();
            return;
        }
        FragmentManager fm = ((Activity) context).getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        // These are set as plain fields rather than as arguments, so they are not kept if the
        // system recreates the fragment.
        fragment.permissions = permissions;
        fragment.listener = listener;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state.
        fm.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * 画面を持たず、パーミッションを要求して結果をリスナーに渡すFragment
     */
    public static class RequestFragment extends Fragment {
        static final String TAG = "PermissionUtils.RequestFragment";
        /**
         * The request code is not checked in onRequestPermissionsResult, since this fragment makes
         * only one request.
         */
        static final int REQUEST_CODE = 1;

        String[] permissions;
        CheckPermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // 再生成された場合は要求元がいないので何もしない
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
            // An empty result, as when the request is interrupted, counts as refused.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            // The fragment removes itself whatever the answer.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener == null) {
                return;
            }
            if (granted) {
                listener.onGranted();
            } else {
                listener.cancel();
            }
        }
    }
}
