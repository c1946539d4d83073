/*
 * Sizes a cover image to fit inside a target box read from XML attributes, keeping the drawable's
 * aspect ratio. With no drawable, or when either target size is zero, it measures like a plain
 * CoverImageView.
 */
package com.talbeza.android.sh_onepiece.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.talbeza.android.sh_onepiece.R;

public class AdjustableCoverImageView extends CoverImageView {

    public int targetWidth;
    public int targetHeight;

    public AdjustableCoverImageView(Context context) {
        this(context, null);
    }

    public AdjustableCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a =
                    context.obtainStyledAttributes(attrs, R.styleable.AdjustableCoverImageView);
            // Styleable index 1 is read as the width and index 0 as the height. A missing
            // attribute leaves 0, which turns the fitting off in onMeasure.
            targetWidth = a.getDimensionPixelOffset(1, 0);
            targetHeight = a.getDimensionPixelOffset(0, 0);
            a.recycle();
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (targetWidth == 0 || targetHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int adjustedWidth;
        int adjustedHeight;

        // For a 300x400 target (ratio 0.75), a 600x400 source (ratio 1.5) is wider, giving
        // 300x200. A 200x400 source (ratio 0.5) gives 200x400.
        double targetRatio = 1.0 * targetWidth / targetHeight;
        double sourceRatio = 1.0 * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

        if (sourceRatio > targetRatio) {
            adjustedWidth = targetWidth;
            adjustedHeight = (int) (adjustedWidth / sourceRatio);
        }
        else {
            adjustedHeight = targetHeight;
            adjustedWidth = (int) (adjustedHeight * sourceRatio);
        }

        // The incoming measure specs are ignored here, so the parent's limits do not cap the
        // result.
        setMeasuredDimension(adjustedWidth, adjustedHeight);
    }
}
