// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader;

/**
 * The direction in which pages are lined up.
 */
public enum Axis {
    HORIZONTAL,
    VERTICAL
}
