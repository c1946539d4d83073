package com.talbeza.android.sh_onepiece.store.screen;

import android.os.AsyncTask;

/**
 * Loads one page of a content list off the main thread and hands it to its listener.
 */
public abstract class BaseContentListLoader extends AsyncTask<Void, Void, BaseContentListLoader.ContentList> {

    /** One loaded page; subclasses say what it holds. */
    public static class ContentList {
    }

    /** Told on the main thread when a load ends; the list is null when it failed. */
    public interface OnLoadContentListListener {
        void onContentListLoaded(ContentList result);
    }

    public final OnLoadContentListListener listener;

    public BaseContentListLoader(OnLoadContentListListener listener) {
        this.listener = listener;
    }

    /** Loads the page; runs on a worker thread. */
    public abstract ContentList load();

    /**
     * Starts the load.
     *
     * @param parallel run beside other tasks (thread pool) instead of one after another
     */
    public void startLoad(boolean parallel) {
        if (parallel) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }

    /** Stops the load; the listener is not told. */
    public void cancelLoad() {
        cancel(true);
    }

    @Override
    public ContentList doInBackground(Void... params) {
        return load();
    }

    @Override
    public void onPostExecute(ContentList result) {
        if (listener != null) {
            listener.onContentListLoaded(result);
        }
    }
}
