package com.talbeza.android.sh_onepiece.vuforia.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * GL view the camera image is drawn into (OpenGL ES 2.0).
 */
public class VuforiaGLView extends GLSurfaceView {

    public VuforiaGLView(Context context) {
        super(context);
    }

    /**
     * Sets up the GL context; call before setRenderer.
     *
     * @param translucent true when the surface needs an alpha channel
     */
    public void initialize(boolean translucent) {
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setEGLContextClientVersion(2);
        if (translucent) {
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        } else {
            setEGLConfigChooser(5, 6, 5, 0, 16, 0);
        }
    }
}
