package com.ads.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talbeza.android.util.CommonUtils;

/**
 * The sound button in the top-left corner: a white disc marked "ON" while the sound plays, a grey
 * one marked "OFF" while it is muted.
 */
public class MuteButton extends ImageView {
    public Bitmap soundOn;
    public Bitmap soundOff;
    public int margin;

    public MuteButton(Context context) {
        super(context);
        int size = (int) CommonUtils.dpToPx(context, 30);
        margin = (int) CommonUtils.dpToPx(context, 5);
        soundOn = disc(size, Color.WHITE, "ON");
        soundOff = disc(size, Color.GRAY, "OFF");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP);
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
        setMuted(false);
    }

    private static Bitmap disc(int size, int color, String word) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(word, size / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        return bitmap;
    }

    /** Shows the sound as on (true) or off. */
    public void setMuted(boolean on) {
        setImageBitmap(on ? soundOn : soundOff);
    }

    /** Moves the button down by the margin, below other controls of the corner. */
    public void shiftTop(int shift) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.topMargin = margin + shift;
        setLayoutParams(params);
    }

    public void clearBitmaps() {
        setImageBitmap(null);
        soundOn = null;
        soundOff = null;
    }
}
