/*
 * Immutable holder of one search hit: the work's token, image URL, title, description, authors and
 * catchphrase. Every field is final, set once by the constructor and read directly.
 */
package com.talbeza.android.sh_onepiece.store.model;

/**
 * A work found by a search; authors are joined with "/".
 */
public class SeriesItem {
    public final String workIdToken;
    public final String imageUrl;
    public final String title;
    public final String description;
    public final String authors;
    public final String catchphrase;

    public SeriesItem(String workIdToken, String imageUrl, String title, String description, String authors, String catchphrase) {
        this.workIdToken = workIdToken;
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
        this.authors = authors;
        this.catchphrase = catchphrase;
    }
}
