// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader.container;

/**
 * One navigation list of an EPUB (its table of contents, landmarks...), flattened in document
 * order.
 */
public class EpubNavigationList {
    private final EpubNavigationItem[] items;

    public EpubNavigationList(EpubNavigationItem[] items) {
        this.items = items;
    }

    public EpubNavigationItem[] getItems() {
        return items;
    }
}
