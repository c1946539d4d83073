/*
 * Opens the survey page whose id arrives in the "enqueteId" extra, with the external interface on
 * and the footer hidden.
 */
package com.talbeza.android.sh_onepiece;

import android.net.Uri;
import android.os.Bundle;

import com.talbeza.android.sh_onepiece.common.SLIM;

/**
 * アンケートのページを表示する画面。extra "enqueteId" のアンケートを開く。
 */
public class EnqueteActivity extends DefaultWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // DefaultWebActivity はintentのdataのURLを開くので、その前にアンケートのURLを設定する
        String enqueteId = getIntent().getStringExtra("enqueteId");
        // A missing id yields the bare "enquetes/" path; otherwise the id is escaped so its
        // characters cannot change the path.
        String url = SLIM.buildStoreUrl("enquetes/" + (enqueteId == null ? "" : Uri.encode(enqueteId)));
        getIntent().setData(Uri.parse(url));
        Bundle extra = new Bundle();
        extra.putBoolean("useExtInterface", true);
        extra.putBoolean("withoutFooter", true);
        getIntent().putExtra("extra", extra);
        super.onCreate(savedInstanceState);
    }
}
