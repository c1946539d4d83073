/*
 * Counts playback time on a single-thread scheduled executor. The first tick comes after one
 * second, then one every interval ms. Each tick posts to a Handler, which adds the interval to
 * elapsed and reports the remaining and elapsed seconds to the listener. It shuts the executor
 * down once elapsed reaches duration. Both duration and elapsed are in ms, and setElapsed lets a
 * caller resync elapsed to a real position.
 */
package com.ads.player;

import android.os.Handler;

import com.talbeza.android.util.CommonUtils;

import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 * Custom timer to monitor playback progress.
 */
public class ProgressTimer {
    protected interface ProgressListener {
        void onProgress(int remainingTime, int elapsedTime);
    }

    public ProgressTask type;
    public ScheduledExecutorService executor = null;
    public ProgressListener listener;
    /**
     * Maps a thread id to the hash of the first task seen on that thread.
     */
    public ConcurrentHashMap<Long, Integer> counts = new ConcurrentHashMap<>();
    public int duration;
    public int elapsed;
    public long interval;

    public ProgressTimer(long ms) {
        interval = ms;
        duration = 0;
        elapsed = 0;
    }

    public void start() {
        // Stopping first leaves at most one task; stop nulls the executor, so a new one is built
        // each time.
        stop();
        if (executor == null || executor.isShutdown())
            executor = Executors.newSingleThreadScheduledExecutor();
        type = new ProgressTask();
        // The task's no-argument Handler binds to the Looper of the thread calling start, so start
        // needs a Looper thread.
        executor.scheduleAtFixedRate(type, 1000L, interval, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (type != null) {
            type.cancel();
            type = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public void resetElapsed() {
        elapsed = 0;
    }

    public int getRemaining() {
        // Rounds ms to seconds; for example, duration 15000 and elapsed 13600 give round(1.4) = 1,
        // and overshoot is clamped to 0.
        int value = Math.round((duration - elapsed) / 1000f);
        return value < 0 ? 0 : value;
    }

    public int getElapsed() {
        return elapsed < 0 ? 0 : elapsed;
    }

    /**
     * counts is nulled, so the timer must not be started again after release.
     */
    public void release() {
        listener = null;
        stop();
        counts.clear();
        counts = null;
    }

    public void setDuration(int d) {
        duration = d;
    }

    public void setListener(ProgressListener pl) {
        listener = pl;
    }

    public void setElapsed(int e) {
        if (e < 0)
            elapsed = 0;
        else
            elapsed = e;
    }

    private class ProgressTask extends TimerTask {
        public Handler handler = new Handler();

        public long getThreadId() {
            return Thread.currentThread().getId();
        }

        @Override
        public void run() {
            // A tick posts progress only when this task's hash matches the entry registered for
            // the current thread.
            counts.putIfAbsent(type.getThreadId(), type.hashCode());
            if (counts.get(getThreadId()).equals(new Integer(hashCode())))
                CommonUtils.postDelayed(handler, new ProgressRunnable(), 0L);
        }

        private class ProgressRunnable implements Runnable {
            @Override
            public void run() {
                // With an interval of 500 and a duration of 2000, the fourth tick reaches 2000 and
                // shuts the executor down.
                elapsed += interval;
                if (listener != null)
                    listener.onProgress(getRemaining(), getElapsed() / 1000);
                if (elapsed >= duration && executor != null)
                    executor.shutdownNow();
            }
        }
    }
}
