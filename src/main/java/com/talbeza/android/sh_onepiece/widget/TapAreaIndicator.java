/*
 * Shows where taps turn pages by giving a view a background that colours a forward strip and a
 * backward strip, with optional arrows. show stores the layout choices in fields that the drawable
 * reads each time it draws, so refresh only has to invalidate the view. dismiss removes the
 * background and hides the view. An optional timer on the main thread calls dismiss after
 * AUTO_HIDE_DELAY and then notifies the OnAutoHideListener.
 */
package com.talbeza.android.sh_onepiece.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.talbeza.android.sh_onepiece.util.BookInfoUtils;

/**
 * ビューアで、タップでページを進める領域と戻す領域を、指定のViewに色を付けて示す。
 * 横にページを送る本では左右の端、縦にスクロールする本では上下の端が領域になる。
 */
public class TapAreaIndicator {

    /**
     * 自動で消えたことを受け取るリスナー
     */
    public interface OnAutoHideListener {
        void onAutoHide();
    }

    /** 自動で消えるまでの時間（ミリ秒） */
    private static final long AUTO_HIDE_DELAY = 3000L;

    private final int forwardArea;
    private final int backwardArea;
    private final View areaView;
    /**
     * Uses the main looper, so autoHide runs on the UI thread, where the view may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAutoHideListener onAutoHideListener = null;
    private BookInfoUtils.PageDirection direction = BookInfoUtils.PageDirection.TO_LEFT;
    private boolean verticalScroll = false;
    private boolean guideVisible = false;

    /**
     * The area is hidden before the listener is told, so the listener already sees it gone.
     */
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            dismiss();
            if (onAutoHideListener != null) {
                onAutoHideListener.onAutoHide();
            }
        }
    };

    /**
     * @param forwardArea  ページを進める領域の幅（ピクセル）
     * @param backwardArea ページを戻す領域の幅（ピクセル）
     * @param areaView     領域を描くView（画面全体を覆うもの）
     */
    public TapAreaIndicator(int forwardArea, int backwardArea, View areaView) {
        this.forwardArea = forwardArea;
        this.backwardArea = backwardArea;
        this.areaView = areaView;
    }

    public void setOnAutoHideListener(OnAutoHideListener listener) {
        onAutoHideListener = listener;
    }

    /**
     * 領域を表示する
     *
     * @param autoHideEnabled 一定時間で自動的に消すなら true
     * @param guideVisible   領域に矢印の案内も描くなら true
     * @param direction      ページを進める向き
     * @param verticalScroll 縦にスクロールする本なら true
     */
    public void show(Context context, boolean autoHideEnabled, boolean guideVisible, BookInfoUtils.PageDirection direction,
                     boolean verticalScroll) {
        this.guideVisible = guideVisible;
        this.direction = direction;
        this.verticalScroll = verticalScroll;
        areaView.setBackground(new AreaDrawable());
        areaView.setVisibility(View.VISIBLE);
        // Any pending timer is dropped first, so each show restarts the 3000 ms countdown, and a
        // show with autoHideEnabled false stays up until dismiss.
        handler.removeCallbacks(autoHide);
        if (autoHideEnabled) {
            handler.postDelayed(autoHide, AUTO_HIDE_DELAY);
        }
    }

    /**
     * 画面の大きさや向きが変わったときに描き直す
     */
    public void refresh(Context context) {
        areaView.invalidate();
    }

    /**
     * 領域の表示を消す
     */
    public void dismiss() {
        // Dropping the timer keeps a later autoHide from calling the listener after a manual
        // dismiss.
        handler.removeCallbacks(autoHide);
        areaView.setBackground(null);
        areaView.setVisibility(View.GONE);
    }

    /** 領域を塗る Drawable */
    private class AreaDrawable extends Drawable {
        private final Paint forwardPaint = new Paint();
        private final Paint backwardPaint = new Paint();
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        AreaDrawable() {
            // Both fills have alpha 80 of 255, so the page shows through: blue for forward, orange
            // for backward.
            forwardPaint.setColor(Color.argb(80, 0, 120, 255));
            backwardPaint.setColor(Color.argb(80, 255, 120, 0));
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(48f);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            Rect forward;
            Rect backward;
            String forwardArrow;
            String backwardArrow;
            // Vertical scroll takes precedence over direction. Forward is a strip forwardArea px
            // high along the bottom, and backward is backwardArea px along the top.
            if (verticalScroll) {
                forward = new Rect(b.left, b.bottom - forwardArea, b.right, b.bottom);
                backward = new Rect(b.left, b.top, b.right, b.top + backwardArea);
                forwardArrow = "\u2193";
                backwardArrow = "\u2191";
            } else if (direction == BookInfoUtils.PageDirection.TO_LEFT) {
                forward = new Rect(b.left, b.top, b.left + forwardArea, b.bottom);
                backward = new Rect(b.right - backwardArea, b.top, b.right, b.bottom);
                forwardArrow = "\u2190";
                backwardArrow = "\u2192";
            } else {
                forward = new Rect(b.right - forwardArea, b.top, b.right, b.bottom);
                backward = new Rect(b.left, b.top, b.left + backwardArea, b.bottom);
                forwardArrow = "\u2192";
                backwardArrow = "\u2190";
            }
            // Backward is drawn after forward, so where the strips overlap its colour lies on top.
            canvas.drawRect(forward, forwardPaint);
            canvas.drawRect(backward, backwardPaint);
            // Each arrow string is centred horizontally on its strip, with its baseline at the
            // strip's vertical centre.
            if (guideVisible) {
                canvas.drawText(forwardArrow, forward.exactCenterX(), forward.exactCenterY(), textPaint);
                canvas.drawText(backwardArrow, backward.exactCenterX(), backward.exactCenterY(), textPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT tells the framework that pixels behind this drawable can show through.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
