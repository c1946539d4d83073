package com.ads.player;

import android.graphics.Bitmap;

/*
 * Ad config helper to store an icon with its name and size.
 */
public class AppIcon {
    public Bitmap icon;
    public String name;
    public int size;

    /**
     * Takes name before icon, unlike the field order; size is stored as given.
     */
    public AppIcon(String name, Bitmap icon, int size) {
        this.icon = icon;
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return this.name;
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public int getSize() {
        return this.size;
    }
}
