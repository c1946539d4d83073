/*
 * A plain ListView subclass that adds nothing beyond the two standard constructors used from code
 * and from XML inflation.
 */
package com.talbeza.android.sh_onepiece.series;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SeriesEpisodeView extends ListView {

    public SeriesEpisodeView(Context context) {
        super(context);
    }

    public SeriesEpisodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
