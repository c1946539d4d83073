// Stand-in for the AdStir native video SDK's listener (the SDK's own class is missing here).
package com.jalreza.nativead.video;

public interface AdstirNativeVideoListener {
    void onLoad();

    void onStart();

    void onStop();

    void onFinish();

    void onFailed(ErrorCode errorCode);

    void onStartFailed(ErrorCode errorCode);
}
