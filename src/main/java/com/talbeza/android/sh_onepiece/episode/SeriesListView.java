/*
 * A ListView subclass with only the three standard constructors, so it can be named in layouts and
 * otherwise behaves as a plain ListView.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SeriesListView extends ListView {

    public SeriesListView(Context context) {
        super(context);
    }

    public SeriesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
