package com.talbeza.android.sh_onepiece.common;

/**
 * Kinds of storage the downloaded contents can be kept on.
 */
public enum StorageType {
    /** The app's own files directory on the device. */
    DEFAULT,
    /** The app's directories on shared or removable external volumes. */
    EXTERNAL
}
