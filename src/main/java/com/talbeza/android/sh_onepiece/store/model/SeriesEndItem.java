/*
 * Immutable holder of a concluded work's token, image URL, title and authors. Every field is final
 * and set only in the constructor.
 */
package com.talbeza.android.sh_onepiece.store.model;

/**
 * A concluded work; authors are joined with "/".
 */
public class SeriesEndItem {
    public final String workIdToken;
    public final String imageUrl;
    public final String title;
    public final String authors;

    public SeriesEndItem(String workIdToken, String imageUrl, String title, String authors) {
        this.workIdToken = workIdToken;
        this.imageUrl = imageUrl;
        this.title = title;
        this.authors = authors;
    }
}
