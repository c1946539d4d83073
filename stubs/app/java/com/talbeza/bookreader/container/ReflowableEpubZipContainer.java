// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader.container;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB read straight from its zip file.
 */
public class ReflowableEpubZipContainer extends EpubPublicationContainer {
    private final ZipFile zipFile;

    public ReflowableEpubZipContainer(String path) throws IOException {
        zipFile = new ZipFile(path);
    }

    @Override
    public InputStream openFile(String path) throws IOException {
        ZipEntry entry = zipFile.getEntry(path);
        if (entry == null) {
            throw new FileNotFoundException(path);
        }
        return zipFile.getInputStream(entry);
    }
}
