// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader;

/**
 * A side of the screen; which one means "next page" depends on the book's page progression.
 */
public enum PhysicalDirection {
    LEFT,
    RIGHT
}
