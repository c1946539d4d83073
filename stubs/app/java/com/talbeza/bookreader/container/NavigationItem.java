// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader.container;

import android.net.Uri;

/**
 * One entry of a table of contents.
 */
public interface NavigationItem {
    /** The entry's title. */
    String getCaption();

    /** The place the entry points to: a path from the book's root, with an optional fragment. */
    Uri getUri();
}
