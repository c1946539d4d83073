// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader;

/**
 * Page margins in pixels.
 */
public final class MarginSet {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public MarginSet(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
