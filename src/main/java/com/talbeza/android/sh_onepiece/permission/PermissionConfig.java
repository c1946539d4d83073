/*
 * Holds the permission arrays requested at run time; the private constructor keeps the class from
 * being created.
 */
package com.talbeza.android.sh_onepiece.permission;

import android.Manifest;

/**
 * 実行時に許可を求めるパーミッションの組
 */
public final class PermissionConfig {

    private PermissionConfig() {
    }

    /** カメラ撮影に必要なパーミッション */
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /** 起動時に必要なパーミッション（端末IDの取得） */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
}
