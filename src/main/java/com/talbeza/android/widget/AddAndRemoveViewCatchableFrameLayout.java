/*
 * Plain FrameLayout subclass with the code constructor and the attribute-set constructor used when
 * inflating from XML; it adds no behavior of its own.
 */
package com.talbeza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 画面を重ねて追加・削除していくためのFrameLayout
 */
public class AddAndRemoveViewCatchableFrameLayout extends FrameLayout {

    public AddAndRemoveViewCatchableFrameLayout(Context context) {
        super(context);
    }

    public AddAndRemoveViewCatchableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
