package com.talbeza.android.sh_onepiece.bookshelf;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bookshelf shown as a grid: a list whose rows are lines of covers ({@link BookGridAdapter}).
 */
public class BookGridView extends BookListView {

    public BookGridView(Context context) {
        super(context);
    }

    public BookGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
