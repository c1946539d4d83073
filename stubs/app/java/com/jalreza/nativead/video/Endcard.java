// Stand-in for the AdStir native video SDK's end card (the SDK's own class is missing here): the
// HTML card shown when the video has ended.
package com.jalreza.nativead.video;

import org.json.JSONObject;

public class Endcard extends Card {
    public Endcard(JSONObject cardJson) throws InstantiationException {
        super(cardJson);
    }
}
