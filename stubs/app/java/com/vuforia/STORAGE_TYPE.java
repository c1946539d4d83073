// Stand-in for the Vuforia Engine's STORAGE_TYPE (not available here).
package com.vuforia;

/** Where a data set path points. */
public final class STORAGE_TYPE {
    /** An absolute file system path. */
    public static final int STORAGE_ABSOLUTE = 2;

    private STORAGE_TYPE() {
    }
}
