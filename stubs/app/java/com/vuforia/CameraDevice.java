// Stand-in for the Vuforia Engine's CameraDevice (not available here): there is no camera, so
// init, start and focus changes fail.
package com.vuforia;

/** The device camera as the engine drives it. */
public class CameraDevice {
    /** Focus modes. */
    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_NORMAL = 0;
        public static final int FOCUS_MODE_TRIGGERAUTO = 1;
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;

        private FOCUS_MODE() {
        }
    }

    private static final CameraDevice INSTANCE = new CameraDevice();

    public static CameraDevice getInstance() {
        return INSTANCE;
    }

    public boolean init(int camera) {
        return false;
    }

    public boolean deinit() {
        return false;
    }

    public boolean start() {
        return false;
    }

    public boolean stop() {
        return false;
    }

    public boolean setFocusMode(int focusMode) {
        return false;
    }
}
