package com.talbeza.android.sh_onepiece.bookshelf;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the bookshelf screen that outlives one screen: the type of the shelf shown, the scroll
 * positions saved per shelf index, and whether the user is editing (auto sync then waits).
 */
public class ShelfState {

    /** Type of the shelf shown. */
    public static volatile Bookshelf.ShelfType currentShelfType = Bookshelf.ShelfType.NONE;

    /** Scroll positions saved per shelf index; each is used once. */
    public static final Map<Integer, ShelfScrollPosition> scrollPositions = new HashMap<Integer, ShelfScrollPosition>();

    private static volatile boolean editing = false;

    private ShelfState() {
    }

    public static boolean isEditing() {
        return editing;
    }

    public static void setEditing(boolean editing) {
        ShelfState.editing = editing;
    }
}
