package com.talbeza.android.sh_onepiece.viewer.common;

import android.os.Bundle;

import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;

/**
 * Relay screen a viewer starts as it closes: it hands the URL in its "url" extra to the app that
 * handles it, then closes too.
 */
public class ContentToDummyActivity extends CustomActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            ExtensionSchemeUtils.handleExtensionScheme(this, url);
        }
        finish();
    }
}
