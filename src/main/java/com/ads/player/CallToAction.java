/*
 * Builds an ad's call-to-action label as a single-line, white-on-black TextView with a 2dp white
 * outline, and anchors it in a FrameLayout corner. Native ad types always sit bottom-right. Other
 * types use the corner from the ad's CTA config, and the top and bottom offsets are added to the
 * margins. When the context is an Activity, fitToWidth runs first with the screen width. It caps
 * the label width and may clear topOffset, and that result feeds the margin calculation that
 * follows.
 */
package com.ads.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbeza.android.util.CommonUtils;

/*
 * CTA display View. Extends TextView
 */
public class CallToAction extends TextView {
    public Context context;
    public AdConfig ad;
    public int buttonSize = 0;
    /**
     * fitToWidth converts cornerReserve from dp, but subtracts sideReserve as a pixel value.
     */
    public int cornerReserve;
    public int bottomOffset;
    public int sideReserve;
    public int topOffset;

    public CallToAction(Context ctx, AdConfig config, int cornerWidth, int bottomPx, int sidePx, int topPx) {
        super(ctx);
        context = ctx;
        ad = config;
        cornerReserve = cornerWidth;
        bottomOffset = bottomPx;
        sideReserve = sidePx;
        topOffset = topPx;
        // Basic setup:
        setText(ad.getCta().getLabel());
        setTextColor(Color.WHITE);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        GradientDrawable outlineDrawable = new GradientDrawable();
        outlineDrawable.setColor(Color.BLACK);
        outlineDrawable.setStroke((int) CommonUtils.dpToPx(ctx, 2), Color.WHITE);
        final int sdk = Build.VERSION.SDK_INT;
        setBackground(outlineDrawable);
        // Setup maximum button width if possible:
        if (ctx instanceof Activity)
            fitToWidth(CommonUtils.getScreenSize((Activity) ctx)[0]);
        // Setup overall button size:
        int size = (int) CommonUtils.dpToPx(ctx, 30);
        int margin = (int) CommonUtils.dpToPx(ctx, 5);
        // The height is 30dp plus 5dp above and below, so 40dp in pixels; getButtonSize returns
        // this value.
        buttonSize = size + margin * 2;
        // Setup button margins with margins aware positioning.
        margin = (int) CommonUtils.dpToPx(ctx, 5);
        FrameLayout.LayoutParams params;
        // Native ads ignore the CTA corner and always use bottom-right, with 5dp right and bottom
        // margins.
        if (AdConfig.AdType.NATIVE_AD_FLEX == ad.getView() || AdConfig.AdType.NATIVE_AD == ad.getView()) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, buttonSize, Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(params.leftMargin, params.topMargin, margin, margin);
        } else {
            // LEFT_BOTTOM adds both offsets to the bottom margin. UNDEFINED, RIGHT_BOTTOM and
            // FULL_SCREEN all fall to the default bottom-right case, which adds only topOffset.
            OverlayConfig.ScreenCorner corner = ad.getCta().getCorner();
            switch (corner) {
                case LEFT_BOTTOM:
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, buttonSize, Gravity.BOTTOM);
                    params.setMargins(margin, params.topMargin, margin, margin + bottomOffset + topOffset);
                    break;
                case LEFT_TOP:
                    // The top placements set only horizontal gravity, so FrameLayout puts them at
                    // the top, pushed down by 5dp plus topOffset.
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, buttonSize, Gravity.LEFT);
                    params.setMargins(margin, margin + topOffset, margin, params.bottomMargin);
                    break;
                case RIGHT_TOP:
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, buttonSize, Gravity.RIGHT);
                    params.setMargins(margin, margin + topOffset, margin, params.bottomMargin);
                    break;
                default:
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, buttonSize, Gravity.BOTTOM | Gravity.RIGHT);
                    params.setMargins(margin, params.topMargin, margin, margin + topOffset);
                    break;
            }
        }
        setLayoutParams(params);
        // Applies 10dp of padding on every side, inside the outline.
        margin = (int) CommonUtils.dpToPx(ctx, 10);
        setPadding(margin, margin, margin, margin);
    }

    /**
     * Only reward and interstitial ads are capped. A RIGHT_BOTTOM label loses 10dp plus
     * cornerReserve dp. When a valid skip control sits at the opposite side of the same edge, the
     * cap becomes width minus sideReserve minus 10dp, and this replaces the first cap. For
     * example, a width of 1080px, sideReserve of 200 and 10dp at 3x density (30px) give a cap of
     * 850px.
     */
    public void fitToWidth(int width) {
        if (AdConfig.AdType.REWARD == ad.getView() || AdConfig.AdType.INTERSTITIAL == ad.getView()) {
            MediaConfig skipConfig = ad.getSkipConfig();
            OverlayConfig.ScreenCorner c = ad.getCta().getCorner();
            if (OverlayConfig.ScreenCorner.RIGHT_BOTTOM == c)
                setMaxWidth(width - (int) CommonUtils.dpToPx(context, 10) - (int) CommonUtils.dpToPx(context, cornerReserve));
            if (skipConfig != null && skipConfig.isValid()) {
                MediaConfig.ViewCorner s = skipConfig.getCorner();
                if ((OverlayConfig.ScreenCorner.LEFT_TOP == c && MediaConfig.ViewCorner.RIGHT_TOP == s) ||
                        (OverlayConfig.ScreenCorner.RIGHT_TOP == c && MediaConfig.ViewCorner.LEFT_TOP == s) ||
                        (OverlayConfig.ScreenCorner.RIGHT_BOTTOM == c && MediaConfig.ViewCorner.LEFT_BOTTOM == s) ||
                        (OverlayConfig.ScreenCorner.LEFT_BOTTOM == c && MediaConfig.ViewCorner.RIGHT_BOTTOM == s))
                    setMaxWidth(width - sideReserve - (int) CommonUtils.dpToPx(context, 10));
                // ScreenCorner and ViewCorner list their first five values in the same order, so
                // equal ordinals mean the same named corner. Any other pairing, including a
                // FULL_SCREEN label, sets topOffset to zero.
                if (c.ordinal() != s.ordinal())
                    topOffset = 0;
            }
        }
    }

    /**
     * Drops the ad and context; fitToWidth dereferences ad, so it must not run after this.
     */
    public void release() {
        ad = null;
        context = null;
    }

    public int getButtonSize() {
        return buttonSize;
    }
}
