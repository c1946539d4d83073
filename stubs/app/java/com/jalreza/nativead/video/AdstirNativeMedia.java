// Stand-in for the AdStir native video SDK's video file of an ad (the SDK's own class is missing
// here): its URL, MIME type and size.
package com.jalreza.nativead.video;

public class AdstirNativeMedia {
    public String type;
    public String url;
    public int width;
    public int height;

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
