package com.ads.player;

/**
 * Settings of a playable (HTML) ad, in seconds: when its close button shows and how long it
 * plays, and whether it loops.
 */
public class AdMediaConfig {
    public int delay;
    public int corner;
    public boolean looping;

    /** Seconds counted down before the close button shows. */
    public int getDelay() {
        return delay;
    }

    /** Seconds of play after which the ad is over. */
    public int getCorner() {
        return corner;
    }

    public boolean isLooping() {
        return looping;
    }
}
