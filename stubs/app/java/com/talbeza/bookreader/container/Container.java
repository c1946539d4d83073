// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader.container;

import java.io.IOException;
import java.io.InputStream;

/**
 * The files of one book. Subclasses decide where the files come from (a zip, a directory of
 * encrypted files...).
 */
public abstract class Container {

    /**
     * Opens a file of the book.
     *
     * @param path the path from the book's root, e.g. "META-INF/container.xml"
     * @throws IOException when the file is missing or cannot be read yet
     */
    public abstract InputStream openFile(String path) throws IOException;

    /** The book held by this container, or null while its package files cannot be read yet. */
    public abstract Publication getPublication();
}
