// Stand-in for the AdStir native video SDK's macro converter (the SDK's own class is missing
// here): fills the video's macro in a tracking URL, [ASSETURI] with the chosen video file's URL.
package com.jalreza.nativead.video;

import android.net.Uri;

public class AdstirNativeVideoAdMacroConverter {
    public static String ConvertVideoMacro(String text, AdstirNativeVideo video) {
        AdstirNativeMedia media = video.getMedia();
        return media == null ? text : text.replace("[ASSETURI]", Uri.encode(media.getUrl()));
    }
}
