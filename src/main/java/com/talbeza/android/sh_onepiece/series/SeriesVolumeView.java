/*
 * A plain GridView subclass for the volume grid; its only addition is the column count that
 * SeriesVolumeFragment uses when it computes rows and sets the grid height.
 */
package com.talbeza.android.sh_onepiece.series;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView showing the volumes of a series
 */
public class SeriesVolumeView extends GridView {
    /**
     * updateGridHeight divides the item count by this to get the number of rows.
     */
    public static final int VOLUME_COLUMN_COUNT = 3;

    public SeriesVolumeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeriesVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesVolumeView(Context context) {
        super(context);
    }

}
