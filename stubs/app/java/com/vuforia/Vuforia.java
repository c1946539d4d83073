// Stand-in for the Vuforia Engine's Vuforia class (jar and native library not available here).
// The engine never starts: init() reports an error, so the app takes its "AR unavailable" path.
package com.vuforia;

import android.app.Activity;

/** Engine lifecycle. */
public class Vuforia {
    /** Init flag: OpenGL ES 2.0 rendering. */
    public static final int GL_20 = 1;
    /** init() result: the engine could not start. */
    public static final int INIT_ERROR = -1;

    /** Called by the engine after each camera frame has been processed. */
    public interface UpdateCallbackInterface {
        void Vuforia_onUpdate(State state);
    }

    private Vuforia() {
    }

    public static void setInitParameters(Activity activity, int flags, String licenseKey) {
    }

    /** Always INIT_ERROR: there is no engine and no camera here. */
    public static int init() {
        return INIT_ERROR;
    }

    public static void deinit() {
    }

    public static void registerCallback(UpdateCallbackInterface callback) {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static boolean requiresAlpha() {
        return false;
    }

    public static void onSurfaceCreated() {
    }

    public static void onSurfaceChanged(int width, int height) {
    }
}
