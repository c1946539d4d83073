package com.talbeza.android.sh_onepiece.common;

/**
 * A content stored on the device, as listed in DOWNLOAD_LIST.
 */
public class MGDownloadedContentsListItem {
    public final String contentsId;
    /** The stored copy is the look-inside (sample) part. */
    public final boolean lookInside;
    /** Version of the stored copy (CVER). */
    public final String version;

    public MGDownloadedContentsListItem(final String contentsId, final boolean lookInside, final String version) {
        this.contentsId = contentsId;
        this.lookInside = lookInside;
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
