package com.talbeza.android.sh_onepiece.common.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Per-activity settings of the app's screens. A screen applies them in onCreate and releases
 * them when it finishes; in between it is one of the app's open screens, oldest first.
 */
public final class ActivitySettingUtils {

    /** The screens that applied their settings and have not released them, oldest first. */
    private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    private ActivitySettingUtils() {
    }

    /** Applies the settings for the activity: it joins the app's open screens. */
    public static synchronized void applySettings(Activity activity) {
        prune();
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() == activity) {
                return;
            }
        }
        activities.add(new WeakReference<Activity>(activity));
    }

    /** Releases the settings of a finishing activity: it leaves the app's open screens. */
    public static synchronized void releaseSettings(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }

    /** Finishes every open screen that applied its settings, newest first. */
    public static synchronized void finishAll() {
        prune();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        activities.clear();
    }

    /** Drops screens that are gone without releasing their settings (e.g. recreated ones). */
    private static void prune() {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isDestroyed()) {
                it.remove();
            }
        }
    }
}
