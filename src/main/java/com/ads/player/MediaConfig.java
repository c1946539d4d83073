/*
 * Holds one media item's file, type, corner, delay and looping flag, and turns integer indices
 * into enum values with fallbacks.
 */
package com.ads.player;

import java.io.File;

/*
 * Ad config helper for parsing Ad parameters.
 */
public class MediaConfig {
    public File file;
    public MediaType type;
    public ViewCorner corner;
    public int delay;
    public boolean looping;

    public MediaConfig(File file, int type, int corner, int delay, boolean looping) {
        this.file = file;
        // An index outside the enum, such as -1 or 3, throws, and the type falls back to
        // UNDEFINED.
        try {
            this.type = MediaType.values()[type];
        } catch (Exception ex) {
            this.type = MediaType.UNDEFINED;
        }
        try {
            // An out-of-range corner index falls back to RIGHT_BOTTOM, not UNDEFINED.
            this.corner = ViewCorner.values()[corner];
        } catch (Exception ex) {
            this.corner = ViewCorner.RIGHT_BOTTOM;
        }
        this.delay = delay;
        this.looping = looping;
    }

    public File getFile() {
        return this.file;
    }

    public MediaType getType() {
        return this.type;
    }

    public ViewCorner getCorner() {
        return this.corner;
    }

    public int getDelay() {
        return this.delay;
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * Validity depends on the delay alone, which must be zero or more.
     */
    public boolean isValid() {
        return getDelay() >= 0;
    }

    public enum MediaType {
        UNDEFINED,
        TYPE1,
        TYPE2
    }

    /**
     * This order must match the first five values of OverlayConfig.ScreenCorner, because
     * CallToAction compares their ordinals.
     */
    public enum ViewCorner {
        UNDEFINED,
        RIGHT_BOTTOM,
        LEFT_BOTTOM,
        LEFT_TOP,
        RIGHT_TOP
    }
}
