/*
 * Callback for saving a bookmark, given either a bookmark alone or a bookmark with a page number.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

/**
 * 以下2メソッドを持つリスナ
 * onSave：ブックマーク作成フロー
 */
public interface OnBookmarkSaveListener {
    boolean onSave(BookMarkListItem bookMark);
    boolean onSave(BookMarkListItem remove, int detectPage);
}
