/*
 * Draws a decorative outline from two large concentric ovals. A thick white band is painted along
 * the inner oval first, then 10 px strokes in the tab bar colour trace both ovals over it. Their
 * size comes from the view width times zoomScale, and their vertical placement from heightRatio
 * and strokeWidth.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talbeza.android.sh_onepiece.R;

public class FormTabView extends View {
    public Paint paint;
    public float zoomScale = ChapterTabView.initialScale;
    public float heightRatio = 0.5f;
    public int strokeWidth = 10;

    public FormTabView(Context context) {
        super(context);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public FormTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FormTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float widthF = canvas.getWidth();
        int width = canvas.getWidth();
        float heightF = canvas.getHeight();
        int height = canvas.getHeight();

        // The outer oval measures 2 * width * zoomScale on each side and is centred on width / 2
        // (integer division). Its top sits at (height - height * heightRatio) / 2 - strokeWidth.
        // With width 1000, height 100 and the defaults, it spans -1500..2500 across and 15..4015
        // down.
        RectF recOuter = new RectF(-(widthF *zoomScale - width /2), (heightF - heightF * heightRatio) / 2 - strokeWidth,
                widthF * zoomScale - width /2 +  widthF, (heightF - heightF * heightRatio ) / 2  + 2 * (widthF * zoomScale) - strokeWidth);

        // The inner oval is inset by height * heightRatio on the left and right. With the same
        // sizes, it spans -1450..2450 across and 85..3915 down.
        RectF recInner = new RectF(-(widthF *zoomScale - width/2) + heightF * heightRatio,
                (heightF * heightRatio) + ((heightF - heightF * heightRatio) / 2) + strokeWidth,
                widthF * zoomScale - width /2 +  widthF - (heightF * heightRatio),
                (2 * (widthF * zoomScale)) - ((heightF * heightRatio) + (heightF - heightF * heightRatio) / 2) - strokeWidth);

        // The white stroke is 4 * strokeWidth + height, which is 140 px for a 100 px view. It is
        // drawn first so the coloured outlines stay on top.
        paint.setStrokeWidth(4 * strokeWidth + height);
        paint.setColor(Color.WHITE);
        canvas.drawArc(recInner, 0, 360, false, paint);
        paint.setStrokeWidth(10.0f);
        paint.setColor(getResources().getColor(R.color.tabbar_chapter));
        canvas.drawArc(recOuter, 0, 360, false, paint);
        canvas.drawArc(recInner, 0, 360, false, paint);
    }
}
