/*
 * Opens the store's opinion-posting page in the shared web screen, setting the intent's data to
 * that page only when the caller gave no URL, and before super.onCreate runs.
 */
package com.talbeza.android.sh_onepiece.preference;

import android.net.Uri;
import android.os.Bundle;

import com.talbeza.android.sh_onepiece.DefaultWebActivity;
import com.talbeza.android.sh_onepiece.common.SLIM;

/**
 * 意見箱。ストアの意見投稿ページを表示する。
 */
public class OpinionBox extends DefaultWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().getData() == null) {
            getIntent().setData(Uri.parse(SLIM.buildStoreUrl("opinions/new")));
        }
        super.onCreate(savedInstanceState);
    }
}
