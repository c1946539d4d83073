/*
 * Immutable holder of a native ad's title, name and image URL, all set once by the constructor.
 * The getters return them unchanged.
 */
package com.talbeza.android.sh_onepiece.store.model;

/**
 * A native ad shown in the episode list.
 */
public class AdstirItem {
    public final String title;
    public final String name;
    public final String imageUrl;

    public AdstirItem(String title, String name, String imageUrl) {
        this.title = title;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
