// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader.container;

/**
 * A book as read from a {@link Container}; {@link EpubPublication} is the only kind.
 */
public interface Publication {
}
