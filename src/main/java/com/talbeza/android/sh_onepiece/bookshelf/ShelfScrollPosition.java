package com.talbeza.android.sh_onepiece.bookshelf;

/**
 * Where a shelf list was scrolled: the first row shown and the offset of its top in pixels.
 */
public class ShelfScrollPosition {

    private final int verticalPosition;
    private final int horizontalPosition;

    /**
     * @param verticalPosition first row shown
     * @param horizontalPosition offset of that row's top, in pixels
     */
    public ShelfScrollPosition(int verticalPosition, int horizontalPosition) {
        this.verticalPosition = verticalPosition;
        this.horizontalPosition = horizontalPosition;
    }

    public int getVerticalPosition() {
        return verticalPosition;
    }

    public int getHorizontalPosition() {
        return horizontalPosition;
    }

    /**
     * True when the position is the top of the list, where the view starts anyway.
     *
     * @param gridViewShown whether the grid (not the list) is shown
     */
    public boolean isAtEdge(boolean gridViewShown) {
        return verticalPosition <= 0 && horizontalPosition >= 0;
    }
}
