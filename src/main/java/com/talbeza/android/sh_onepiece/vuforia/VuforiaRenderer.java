/*
 * Renders each camera frame on the GL thread and reports the name of every trackable in that frame
 * back on the UI thread. Surface creation and size changes go to the session first. Frames are
 * drawn only after setActive(true), so the screen decides when names start to reach the listener.
 */
package com.talbeza.android.sh_onepiece.vuforia;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.TrackableResult;
import com.vuforia.Vuforia;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera image and tells the target listener, on the UI thread, the name of each
 * target recognised in a frame.
 */
public class VuforiaRenderer implements GLSurfaceView.Renderer {
    private final Activity activity;
    private final VuforiaApplicationSession session;
    private final ImageTargetListener targetListener;
    /**
     * Volatile so that a change made from a thread other than the GL thread is seen by the next
     * onDrawFrame.
     */
    private volatile boolean active = false;

    public VuforiaRenderer(Activity activity, VuforiaApplicationSession session, ImageTargetListener targetListener) {
        this.activity = activity;
        this.session = session;
        this.targetListener = targetListener;
    }

    /** Frames are drawn only while active. */
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        session.onSurfaceCreated();
        // Alpha is 0 when Vuforia requires alpha, so undrawn parts of the surface stay
        // transparent; otherwise the clear colour is opaque black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, Vuforia.requiresAlpha() ? 0.0f : 1.0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        session.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!active) {
            return;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // begin and end must bracket all drawing; begin also returns the tracking state of this
        // frame.
        State state = Renderer.getInstance().begin();
        Renderer.getInstance().drawVideoBackground();
        for (int i = 0; i < state.getNumTrackableResults(); i++) {
            TrackableResult result = state.getTrackableResult(i);
            final String name = result.getTrackable().getName();
            // The runnable runs later on the UI thread, so it captures the name in a final local.
            // It is posted once per result in every frame, so a target that stays in view is
            // reported again on each frame.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    targetListener.onTargetFound(name);
                }
            });
        }
        Renderer.getInstance().end();
    }
}
