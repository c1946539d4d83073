/*
 * ListView subclass for the episode list that adds no behavior. Its three constructors pass
 * straight to ListView, so it can be built in code or inflated from XML.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * エピソード一覧表示用ListView
 */
public class EpisodeListView extends ListView {
    public EpisodeListView(Context context) {
        super(context);
    }

    public EpisodeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpisodeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
