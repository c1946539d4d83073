// Stand-in for the AdStir native video SDK's cache listener (the SDK's own class is missing here).
package com.jalreza.nativead.video;

public interface AdstirNativeVideoCacheListener {
    void cacheCompleted(String path);

    void cacheFailed(ErrorCode code);
}
