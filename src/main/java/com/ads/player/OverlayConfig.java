/*
 * Describes a call-to-action overlay: its target URL, label, screen corner and show delay, with
 * the corner decoded from an integer index.
 */
package com.ads.player;

import com.talbeza.android.util.CommonUtils;

public class OverlayConfig {
    public String url;
    public String label;
    public ScreenCorner corner;
    public int delay;

    public OverlayConfig(String url, String label, int corner, int delay) {
        // Fields are set in order, so an out-of-range corner skips the delay assignment and leaves
        // delay at 0, alongside the RIGHT_BOTTOM fallback.
        try {
            this.url = url;
            this.label = label;
            this.corner = ScreenCorner.values()[corner];
            this.delay = delay;
        } catch (Exception ex) {
            this.corner = ScreenCorner.RIGHT_BOTTOM;
        }
    }

    public String getUrl() {
        return this.url;
    }

    public String getLabel() {
        return this.label;
    }

    public ScreenCorner getCorner() {
        return this.corner;
    }

    public int getDelay() {
        return this.delay;
    }

    public boolean isFullScreen() {
        return ScreenCorner.FULL_SCREEN == this.corner;
    }

    /**
     * Valid needs a non-negative delay and a URL that CommonUtils.isUrl accepts.
     */
    public boolean isValid() {
        return delay >= 0 &&
                CommonUtils.isUrl(url);
    }

    /**
     * FULL_SCREEN has no MediaConfig.ViewCorner counterpart.
     */
    public enum ScreenCorner {
        UNDEFINED,
        RIGHT_BOTTOM,
        LEFT_BOTTOM,
        LEFT_TOP,
        RIGHT_TOP,
        FULL_SCREEN
    }
}
