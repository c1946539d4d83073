// Stand-in for the AdStir native video SDK's tracking event (the SDK's own class is missing here):
// an event name ("start", "complete", ...) and the URL to call for it.
package com.jalreza.nativead.video;

public class AdstirMediaEvent {
    public String name;
    public String url;

    public AdstirMediaEvent(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }
}
