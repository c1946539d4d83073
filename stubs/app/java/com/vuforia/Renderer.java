// Stand-in for the Vuforia Engine's Renderer (not available here): frames are empty.
package com.vuforia;

/** Draws the camera image and gives the frame's State. */
public class Renderer {
    private static final Renderer INSTANCE = new Renderer();

    public static Renderer getInstance() {
        return INSTANCE;
    }

    public State begin() {
        return new State();
    }

    public void drawVideoBackground() {
    }

    public void end() {
    }
}
