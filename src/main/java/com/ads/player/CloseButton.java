/*
 * Shows the end-card close icon in a transparent, square ImageView anchored at the bottom-left of
 * a FrameLayout, with all sizes converted from dp when it is constructed.
 */
package com.ads.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talbeza.android.util.CommonUtils;

/*
 * Ad close button helper. Extends ImageView.
 */
public class CloseButton extends ImageView {
    // Public reference variables:
    public int buttonHeight;
    public int buttonWidth;
    public Context context;
    public AdConfig config;

    public CloseButton(Context ctx, AdConfig config) {
        super(ctx);
        context = ctx;
        this.config = config;
        setup();
    }

    public void setup() {
        this.setBackgroundColor(Color.argb(0, 0, 0, 0));
        int size = (int) CommonUtils.dpToPx(context, 20);
        int margin = (int) CommonUtils.dpToPx(context, 5);
        // Two 20dp halves plus a 5dp margin make a 45dp square, used for both width and height.
        int buttonSize = size * 2 + margin;
        buttonHeight = buttonWidth = buttonSize;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                buttonWidth, buttonHeight, Gravity.LEFT | Gravity.BOTTOM);
        params.setMargins(margin, params.topMargin, params.rightMargin, margin);
        // CENTER keeps the 20dp icon at its own size in the middle of the larger square instead of
        // stretching it.
        this.setScaleType(ImageView.ScaleType.CENTER);
        this.setLayoutParams(params);
        int px = (int) CommonUtils.dpToPx(context, 20);
        // setup dereferences the end-card config and scales its icon, so both must be present
        // before construction.
        Bitmap xIcon = config.getEndCardConfig().getIcon();
        Bitmap resized = Bitmap.createScaledBitmap(xIcon, px, px, true);
        this.setImageBitmap(resized);
    }

    public int getButtonWidth() {
        return buttonWidth;
    }

    public int getButtonHeight() {
        return buttonHeight;
    }

    /**
     * Clears the image and the references; setup must not be called afterwards.
     */
    public void recycle() {
        setImageBitmap(null);
        config = null;
        context = null;
    }
}
