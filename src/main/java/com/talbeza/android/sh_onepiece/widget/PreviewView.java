/*
 * A Gallery that lays out preview images in a row and reports the selected position.
 */
package com.talbeza.android.sh_onepiece.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 作品詳細の試し読み画像を横に並べて見せるギャラリー
 */
@SuppressWarnings("deprecation")
public class PreviewView extends Gallery {

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 選択中の画像の位置を返す
     */
    public int getCurrentPosition() {
        // Returns AdapterView.INVALID_POSITION (-1) when nothing is selected.
        return getSelectedItemPosition();
    }
}
