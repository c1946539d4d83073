/*
 * Builds the content detail screen for the content named by the starting intent's content_id
 * extra.
 */
package com.talbeza.android.sh_onepiece.store;

/**
 * The detail screen of a content (extra content_id).
 */
public class ContentsDetailViewActivity extends StoreViewActivity {
    @Override
    public StoreScreenBaseView buildScreen(StoreViewBuilder.BuildViewInfo info) {
        // When the extra is absent, getStringExtra returns null and the builder receives null.
        info.setContentsId(getIntent().getStringExtra("content_id"));
        return StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.CONTENTS_DETAIL_VIEW, info);
    }
}
