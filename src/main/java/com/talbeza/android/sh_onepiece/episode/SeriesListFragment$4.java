package com.talbeza.android.sh_onepiece.episode;

/** APIから更新された一覧データを反映する処理 */
public class SeriesListFragment$4 implements Runnable {
    public final SeriesListFragment fragment;

    public SeriesListFragment$4(SeriesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Runs on the UI thread so the list redraws with the rebuilt items.
        fragment.adapter.notifyDataSetChanged();
    }
}
