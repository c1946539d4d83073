// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader.container;

import android.util.Log;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A container holding an EPUB. The publication is read from the container's files on first use,
 * and again on a later call while they cannot be read yet.
 */
public abstract class EpubPublicationContainer extends Container {
    private String previewId;
    private EpubPublication publication;

    /**
     * Ends the spine with the item of this id, so that only the pages up to it can be read. Takes
     * effect when the publication is read.
     */
    public void setPreviewId(String previewId) {
        this.previewId = previewId;
    }

    @Override
    public synchronized EpubPublication getPublication() {
        if (publication == null) {
            try {
                publication = EpubPublication.read(this, previewId);
            } catch (IOException e) {
                Log.w("bookreader", "EPUB not readable yet: " + e);
            } catch (XmlPullParserException e) {
                Log.w("bookreader", "EPUB package not parsable: " + e);
            }
        }
        return publication;
    }
}
