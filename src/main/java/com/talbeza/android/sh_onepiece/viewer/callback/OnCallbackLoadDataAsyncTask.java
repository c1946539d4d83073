package com.talbeza.android.sh_onepiece.viewer.callback;

/**
 * Told when a background load starts and when its result is ready. Both calls come on the main
 * thread.
 *
 * @param <T> type of the loaded result
 */
public interface OnCallbackLoadDataAsyncTask<T> {
    /**
     * The load is about to start.
     */
    void onPreLoad();

    /**
     * The load has ended.
     *
     * @param result the loaded data, or null when the load failed
     */
    void onLoaded(T result);
}
