/*
 * Extends the shared bookmark dialog for EPUB content with a static callback interface that
 * supplies the current location URI and builds a bookmark item from it. initializeEpub() must run
 * before addBookMarkMemo(), since it sets both the base state and the static callbackInterface.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkDialog;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.bookreader.ResultCallback;

import java.util.ArrayList;

/**
 * EPUB用の、ブックマーク選択・栞ダイアログの画面表示の制御、操作への反応を行う。
 */
public class EpubBookMarkDialog extends BookMarkDialog {
    /**
     * Adds the two steps EPUB needs to the base callbacks: getting the location URI
     * asynchronously, then turning its string form into a bookmark item.
     */
    public interface EpubBookMarkDialogInterface extends BookMarkDialog.BookMarkDialogInterface {
        /** ブックマーク追加用のURIを要求する */
        void requestUri(ResultCallback<Uri> callback);

        /** ブックマーク作成 */
        public BookMarkListItem createBookMark(String fileName);
    }

    public static void initializeEpub(String contentsId, BookInfoUtils.FileMode fileMode, BookInfoUtils.Category category, final ArrayList<BookMarkListItem> bookMarkArray, EpubBookMarkDialogInterface callbackInterface, MGPurchaseContentsManager pcm, MGDatabaseManager dm, SyncManager syncManager) {
        BookMarkDialog.initialize(contentsId, fileMode, category, bookMarkArray, callbackInterface, pcm, dm, syncManager);
        EpubBookMarkDialog.callbackInterface = callbackInterface;
    }

    /**
     * 新たにブックマークを加える
     */
    @Override
    public void addBookMarkMemo() {
        // The bookmark is created only inside the callback, once the URI arrives; a null item is
        // logged and nothing is added.
        callbackInterface.requestUri(new ResultCallback<Uri>() {
            @Override
            public void accept(@Nullable Uri value) {
                BookMarkListItem bookMark = callbackInterface.createBookMark(value.toString());
                if (bookMark == null) {
                    Log.e("PUBLIS", "BookMarkDialog#addBookMarkMemo bookmark is null");
                    return;
                }
                addBookMark(bookMark, bookMarkTarget, true);
            }
        });
    }

    /**
     * The list is static state of the base class, so reading or replacing it here affects every
     * dialog instance.
     */
    public static ArrayList<BookMarkListItem> getBookMarkList() {
        return bookMarkList;
    }

    public static EpubBookMarkDialogInterface callbackInterface;

    public static void setBookMarkList(ArrayList<BookMarkListItem> bookmarks) {
        bookMarkList = bookmarks;
    }

    /**
     * ブックマークデータを全て削除します。
     */
    public static void clearBookMarks(String filePath){
        // Empties the in-memory list, then saves the empty list to filePath so the stored data
        // matches.
        bookMarkList.clear();
        bookMarkStorage.save(bookMarkList, filePath);
    }
}
