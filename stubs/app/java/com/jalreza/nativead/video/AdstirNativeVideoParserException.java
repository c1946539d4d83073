// Stand-in for the AdStir native video SDK's parse error (the SDK's own class is missing here).
package com.jalreza.nativead.video;

public class AdstirNativeVideoParserException extends Exception {
    public AdstirNativeVideoParserException(String message) {
        super(message);
    }
}
