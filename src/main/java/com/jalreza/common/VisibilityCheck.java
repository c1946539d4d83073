/*
 * Measures how much of each tracked Android view is on screen and passes a visible-area ratio to a
 * listener. A single pre-draw listener sits on the tree observer of the activity's content view
 * and calls scheduleVisibilityCheck. That method keeps at most one delayed post of
 * VisibilityRunnable pending on the main-thread handler. The runnable asks VisibilityChecker for
 * each tracked view's ratio, using the root view stored in that view's TrackingInfo. Tracked views
 * are weak map keys, and every fiftieth addView call also trims entries by access order.
 */
package com.jalreza.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class VisibilityCheck {
    /**
     * A trigger posts the check this many milliseconds later; further triggers before it runs are
     * absorbed by mIsVisibilityScheduled, so a burst of frames yields one check.
     */
    public static final int VISIBILITY_THROTTLE_MILLIS = 250;
    /**
     * Trim period and window: each time mAccessCounter reaches a multiple of 50, entries stamped
     * more than 50 calls earlier are dropped.
     */
    public static final int NUM_ACCESSES_BEFORE_TRIMMING = 50;

    /**
     * Bound to the main looper, so the runnable reads view geometry on the UI thread whatever
     * thread posted it.
     */
    public final Handler mVisibilityHandler = new Handler(Looper.getMainLooper());
    public final VisibilityRunnable mVisibilityRunnable = new VisibilityRunnable();

    /**
     * Built on the first setViewTreeObserver call and never replaced, so destroy removes the same
     * instance that was added.
     */
    public ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;

    /**
     * Weak so this object does not keep the window's view tree reachable; it starts empty, which
     * lets the first setViewTreeObserver call register.
     */
    @NonNull
    public WeakReference<ViewTreeObserver> mWeakViewTreeObserver = new WeakReference<>(null);

    /**
     * Weak keys let a view that is otherwise unreachable drop out of tracking without removeView
     * being called.
     */
    @VisibleForTesting
    @NonNull
    public final Map<View, TrackingInfo> mTrackedViews = new WeakHashMap<>(10);

    @NonNull
    public final VisibilityChecker mVisibilityChecker = new VisibilityChecker();

    /**
     * Holds keys to drop during a trim; removal waits until the map iteration ends because
     * removing inside the for-each over entrySet would make the fail-fast iterator throw.
     */
    @NonNull
    public final ArrayList<View> mTrimmedViews = new ArrayList<>(50);

    /**
     * Set when a check is posted and reset when the runnable starts or clear runs; while true,
     * schedule requests return without posting.
     */
    public boolean mIsVisibilityScheduled;

    /**
     * Advanced on every addView call, including updates of views already tracked, so a re-added
     * view gets a fresh stamp and escapes the next trim.
     */
    public long mAccessCounter = 0L;

    public VisibilityTrackerListener mVisibilityTrackerListener;

    /**
     * Passing the Activity as context attaches the pre-draw listener to its content view at once,
     * before any view is added.
     */
    public VisibilityCheck(Activity activity) {
        setViewTreeObserver(activity, null);
    }

    /**
     * Receives the visible area ratio of the tracked view after each visibility check.
     */
    @VisibleForTesting
    public interface VisibilityTrackerListener {
        /**
         * @param invisibleArea The visible area of the last checked view as a ratio
         *                      (0.0 to 1.0) of its total area.
         */
        void getVisibleArea(double invisibleArea);
    }

    /**
     * Computes the visible area of every tracked view and reports the last result
     * to the registered listener.
     */
    @VisibleForTesting
    class VisibilityRunnable implements Runnable {
        @Override
        public void run() {
            // With this runnable running, we're currently not scheduled anymore.
            mIsVisibilityScheduled = false;
            // With no tracked views the loop never runs and the listener receives 0.0.
            double visibleArea = 0.0;

            // Each pass overwrites visibleArea, and WeakHashMap has no defined order, so with
            // several tracked views the reported ratio is that of whichever entry iterates last.
            final Iterator<Map.Entry<View, TrackingInfo>> iterator = mTrackedViews.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<View, TrackingInfo> entry = iterator.next();
                final View view = entry.getKey();
                final int minViewablePercent = entry.getValue().mMinViewablePercent;
                final int maxInvisiblePercent = entry.getValue().mMaxInvisiblePercent;
                final View rootView = entry.getValue().mRootView;

                visibleArea = mVisibilityChecker.getVisibleAreaPercent(rootView, view);
            }

            // The listener is optional, and destroy sets it to null.
            if (mVisibilityTrackerListener != null) {
                mVisibilityTrackerListener.getVisibleArea(visibleArea);
            }
        }
    }

    /**
     * Starts tracking the visibility of a view. If the view is already tracked, its
     * percent values are overwritten.
     *
     * @param view              The view to be tracked.
     * @param minViewablePercent The minimum percentage of the view that must be visible to
     *                          consider the view visible.
     */
    public void addView(@NonNull final View view, final int minViewablePercent) {
        // The view also serves as its own root for the parent check in VisibilityChecker.
        addView(view, view, minViewablePercent);
    }

    public void addView(@NonNull final View rootView, @NonNull final View view, final int minViewablePercent) {
         // One percentage fills both thresholds.
         addView(rootView, view, minViewablePercent, minViewablePercent);
    }

    public void addView(@NonNull final View rootView, @NonNull final View view, final int minViewablePercent, final int maxInvisiblePercent) {
        // Returns at once when a live observer is already held, so registration happens once per
        // view tree.
        setViewTreeObserver(view.getContext(), view);

        TrackingInfo trackingInfo = mTrackedViews.get(view);
        // Only a newly tracked view schedules a check; re-adding a tracked view just rewrites its
        // settings below.
        if (trackingInfo == null) {
            trackingInfo = new TrackingInfo();
            mTrackedViews.put(view, trackingInfo);
            scheduleVisibilityCheck();
        }

        // Caps the stored invisible threshold at the viewable one: min 50 with max 70 stores 50,
        // while min 50 with max 30 keeps 30.
        final int maxPercent = Math.min(maxInvisiblePercent, minViewablePercent);

        trackingInfo.mRootView = rootView;
        trackingInfo.mMinViewablePercent = minViewablePercent;
        trackingInfo.mMaxInvisiblePercent = maxPercent;
        // The stamp uses the counter before it advances, so the first call stamps 0.
        trackingInfo.mAccessOrder = mAccessCounter;

        // Candidate for pruning later.
        mAccessCounter++;

        // Trace: the 50th call stamps 49 and trims below 0, removing nothing; the 100th call
        // stamps 99 and trims below 50, removing views last stamped 0 to 49.
        if (mAccessCounter % NUM_ACCESSES_BEFORE_TRIMMING == 0) {
            trimTrackedViews(mAccessCounter - NUM_ACCESSES_BEFORE_TRIMMING);
        }
    }

    public void clear() {
        mTrackedViews.clear();
        mVisibilityHandler.removeMessages(0);
        // Reset so the next trigger can post a fresh check.
        mIsVisibilityScheduled = false;
    }

    public void destroy() {
        clear();

        // The observer may have been collected or become dead, so removal is attempted only on a
        // live one.
        ViewTreeObserver viewTreeObserver = mWeakViewTreeObserver.get();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(mOnPreDrawListener);
        }
        // With the reference empty, a later addView registers the listener again on a live tree.
        mWeakViewTreeObserver.clear();
        mVisibilityTrackerListener = null;
    }

    /**
     * Registers mOnPreDrawListener on the topmost view's observer; every early return leaves the
     * stored reference untouched, so a later call can retry.
     */
    private void setViewTreeObserver(@Nullable final Context context, @Nullable final View view) {
        // One listener serves every observer, so destroy removes the one that was registered.
        if (mOnPreDrawListener == null) mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Every frame about to draw requests a check, throttled by
                // scheduleVisibilityCheck; returning true lets the draw go ahead.
                scheduleVisibilityCheck();
                return true;
            }
        };
        ViewTreeObserver viewTreeObserver = mWeakViewTreeObserver.get();

        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            return;
        }

        final View topmostView = getTopmostView(context, view);

        // We can't set any listeners if we don't have a view tree to work with.
        if (topmostView == null) {
            return;
        }

        viewTreeObserver = topmostView.getViewTreeObserver();
        // A dead observer can no longer take listeners, so nothing is stored.
        if (!viewTreeObserver.isAlive()) {
            return;
        }

        mWeakViewTreeObserver = new WeakReference<>(viewTreeObserver);
        viewTreeObserver.addOnPreDrawListener(mOnPreDrawListener);
    }

    private void scheduleVisibilityCheck() {
        if (mIsVisibilityScheduled) {
            return;
        }

        mIsVisibilityScheduled = true;
        mVisibilityHandler.postDelayed(mVisibilityRunnable, VISIBILITY_THROTTLE_MILLIS);
    }

    /**
     * Removes each entry whose access stamp is below the threshold, meaning it was not re-added
     * within the last 50 calls.
     */
    private void trimTrackedViews(final long leastRecentViewedThreshold) {
        for (final Map.Entry<View, TrackingInfo> entry : mTrackedViews.entrySet()) {
            final TrackingInfo info = entry.getValue();
            if (info.mAccessOrder < leastRecentViewedThreshold) {
                mTrimmedViews.add(entry.getKey());
            }
        }
        for (final View view : mTrimmedViews) {
            removeView(view);
        }
        mTrimmedViews.clear();
    }

    public void removeView(final View view) {
        mTrackedViews.remove(view);
    }

    @Nullable
    public static View getTopmostView(@Nullable final Context context,
                                      @Nullable final View view) {

        final View rootViewFromActivity = getRootViewFromActivity(context);
        final View rootViewFromView = getRootViewFromView(view);
        // The activity's content view wins whenever the context is an Activity; the view's own
        // root is only the fallback.
        return rootViewFromActivity != null ? rootViewFromActivity : rootViewFromView;
    }

    @Nullable
    public static View getRootViewFromActivity(@Nullable final Context context) {
        // A null or non-Activity context fails instanceof and yields null.
        if (!(context instanceof Activity)) {
            return null;
        }
        Window window = ((Activity) context).getWindow();
        View decorView = window.getDecorView();
        return decorView.findViewById(android.R.id.content);
    }

    @Nullable
    public static View getRootViewFromView(@Nullable final View view) {
        if (view == null) {
            return null;
        }
        ViewCompat.isAttachedToWindow(view);
        final View rootView = view.getRootView();
        if (rootView == null) {
            return null;
        }
        View contentView = rootView.findViewById(android.R.id.content);
        // fall back on the root view itself
        if (contentView != null) {
            return contentView;
        } else {
            return rootView;
        }
    }

    public void setVisibilityTrackerListener(final VisibilityTrackerListener visibilityTrackerListener) {
        mVisibilityTrackerListener = visibilityTrackerListener;
    }

    /**
     * Runs the check synchronously on the caller's thread, without the handler delay.
     */
    @VisibleForTesting
    public void runCheck() {
        if (mVisibilityRunnable != null) {
            mVisibilityRunnable.run();
        }
    }

    @VisibleForTesting
    static class VisibilityChecker {
        /**
         * One Rect is reused by every call and overwritten each time.
         */
        @NonNull
        public final Rect mClipRect;

        public VisibilityChecker() {
            mClipRect = new Rect();
        }

        /*
        Returns the ratio of the tracked view's globally visible area to its total area.
        */
        public double getVisibleAreaPercent(View rootView, View trackedView) {
            double visibilityArea = 0.0;

            // A tracked view that is not VISIBLE, or a root view with no parent, counts as 0.0
            // visible.
            if (trackedView == null
                    || trackedView.getVisibility() != View.VISIBLE
                    || rootView.getParent() == null) {
                return visibilityArea;
            }

            // getGlobalVisibleRect returns false when no part of the view is visible on screen,
            // giving 0.0.
            if (!trackedView.getGlobalVisibleRect(mClipRect)) {
                return visibilityArea;
            }

            // The long cast makes each product a 64-bit multiplication, so large sizes do not
            // overflow int; a 100x50 visible rect of a 100x100 view gives 5000 / 10000 = 0.5.
            final double visibleView = (long) mClipRect.height() * mClipRect.width();
            final double totalView = (long) trackedView.getHeight() * trackedView.getWidth();
            visibilityArea = visibleView / totalView;

            return visibilityArea;
        }
    }

    /*
    TrackingInfo holds the tracking settings of a view.
    */
    @VisibleForTesting
    static class TrackingInfo {
        public int mMinViewablePercent;
        public int mMaxInvisiblePercent;
        /**
         * Value of mAccessCounter at the last addView for this view, compared with the trim
         * threshold.
         */
        public long mAccessOrder;
        /**
         * Visibility reads 0.0 while this view has no parent.
         */
        public View mRootView;
    }
}
