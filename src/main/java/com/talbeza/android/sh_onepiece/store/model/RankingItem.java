/*
 * Immutable holder of one ranked work's token, image URL, title, authors and catchphrase. Every
 * field is final and set only by the constructor.
 */
package com.talbeza.android.sh_onepiece.store.model;

/**
 * A work in a ranking; authors are joined with "/".
 */
public class RankingItem {
    public final String workIdToken;
    public final String imageUrl;
    public final String title;
    public final String authors;
    public final String catchphrase;

    public RankingItem(String workIdToken, String imageUrl, String title, String authors, String catchphrase) {
        this.workIdToken = workIdToken;
        this.imageUrl = imageUrl;
        this.title = title;
        this.authors = authors;
        this.catchphrase = catchphrase;
    }
}
