/*
 * Lists the operations a playback controller exposes: visibility, progress and state updates,
 * loading, audio and looping, and teardown through release, close and reset.
 */
package com.ads.player;

public interface PlaybackControl {
    void show();

    void updateProgress(int position, int duration);

    void setState(NativeAdView.AdEvent state);

    void load(NativeAdView.ErrorType type, String url);

    void setMuted(boolean isMute);

    void hide();

    void setLooping(boolean isLooping);

    void resume();

    void setAudible(boolean isMute);

    void release();

    void close();

    void reset();
}
