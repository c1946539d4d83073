/*
 * Shows a settings or help page in the shared web screen; a "data" string extra fills the intent's
 * data when the intent has none, before super.onCreate runs.
 */
package com.talbeza.android.sh_onepiece.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talbeza.android.sh_onepiece.DefaultWebActivity;

/**
 * 設定・ヘルプのページ（ヘルプ、アプリについて、プライバシーポリシーなど）を表示する画面。
 * URLはintentのdataか、extra "data"（文字列）で渡す。extra "title" は画面のタイトル（文字列リソースIDか文字列）。
 */
public class SettingWebViewActivity extends DefaultWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra("data");
        if (intent.getData() == null && url != null) {
            intent.setData(Uri.parse(url));
        }
        super.onCreate(savedInstanceState);
        // An Integer title is used as a string resource ID and a String is shown as is; any other
        // type, or no extras at all, leaves the title unchanged.
        Object title = intent.getExtras() == null ? null : intent.getExtras().get("title");
        if (title instanceof Integer) {
            titleView.setText((Integer) title);
        } else if (title instanceof String) {
            titleView.setText((String) title);
        }
    }
}
