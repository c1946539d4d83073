/*
 * Base class for pager pages: holds the selected position and scroll listener that the pager sets,
 * and declares the hooks each page must supply for its content, scroll reset, overlay removal and
 * back-key handling.
 */
package com.talbeza.android.sh_onepiece.pagerview;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * メイン画面のページャーに置くページのFragment。
 * 選択中のページだけがスクロールのリスナーを持つ。
 */
public abstract class PagerFragment extends Fragment {

    /** 選択中ならそのページの位置、選択されていなければ -1 */
    public int selectedPosition = -1;

    public PagerView.PagerScrollListener scrollListener = null;

    /**
     * スクロールのリスナーを設定する（null で解除）
     */
    public void setScrollListener(PagerView.PagerScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * このページが選択された
     */
    public void select(int position) {
        // The position is stored unchecked, so select(-1) leaves the page looking the same as
        // after deselect.
        selectedPosition = position;
    }

    /**
     * このページの選択が外れた
     */
    public void deselect() {
        selectedPosition = -1;
    }

    /**
     * ページの中身のView
     */
    public abstract View getContentView();

    /**
     * スクロール位置を先頭に戻す
     */
    public abstract void resetScroll();

    /**
     * ページの上に重ねて表示している画面を取り除く
     */
    public abstract void removeSubView();

    /**
     * 戻るキーをページの中で処理したら true
     */
    public abstract boolean consumeBackKey();

    /**
     * 戻るキーが押された
     */
    public abstract void onBackKeyDown();
}
