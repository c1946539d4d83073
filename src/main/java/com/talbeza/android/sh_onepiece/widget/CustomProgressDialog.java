/*
 * A ProgressDialog that adds nothing beyond its base class.
 */
package com.talbeza.android.sh_onepiece.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * アプリのダイアログテーマで表示する進捗ダイアログ
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }
}
