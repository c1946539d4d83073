// Stand-in for the AdStir native video SDK's replacement image (the SDK's own class is missing
// here): the HTML card shown in place of the video.
package com.jalreza.nativead.video;

import org.json.JSONObject;

public class ReplaceImage extends Card {
    public ReplaceImage(JSONObject cardJson) throws InstantiationException {
        super(cardJson);
    }
}
