// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader.container;

import android.net.Uri;

/**
 * An entry of an EPUB navigation document or NCX.
 */
public class EpubNavigationItem implements NavigationItem {
    private final String caption;
    private final Uri uri;

    public EpubNavigationItem(String caption, Uri uri) {
        this.caption = caption;
        this.uri = uri;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
