package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmark list of the content a viewer shows, as a screen the viewer starts for a result.
 * The "+" row adds a bookmark at the viewer's place, a tap on a bookmark returns its place
 * (extras PageNo, StartLine, StartWord, NextImagePageCount, PageReference from the bookmark's
 * page, ex1, ex2, ex3 and page reference) and a long tap deletes it.
 * <p>
 * The viewer hands over its content and managers with {@link #initialize} before it starts the
 * screen; they are kept in static fields, shared with the subclasses.
 */
public class BookMarkDialog extends CustomActivity {

    /**
     * What the screen asks of the viewer.
     */
    public interface BookMarkDialogInterface {
        /** True once the viewer's book is open, so its place is known. */
        boolean isBookReady();

        /** A bookmark at the viewer's place, or null when none can be made. */
        BookMarkListItem getCurrentBookMark();
    }

    /**
     * Keeps the bookmarks of a content in the database.
     */
    public static class BookMarkStorage {
        /**
         * Replaces the stored bookmarks of a content with the list.
         *
         * @return true when stored
         */
        public boolean save(List<BookMarkListItem> bookMarks, String contentsId) {
            if (databaseManager == null || contentsId == null) {
                return false;
            }
            ArrayList<BookMarkListItem> stored = new ArrayList<BookMarkListItem>();
            databaseManager.loadBookMarks(stored, contentsId);
            if (!stored.isEmpty()) {
                databaseManager.saveBookMarks(0, stored);
            }
            if (bookMarks.isEmpty()) {
                return true;
            }
            return databaseManager.saveBookMarks(1, new ArrayList<BookMarkListItem>(bookMarks));
        }
    }

    public static String contentsId;
    public static BookInfoUtils.FileMode fileMode;
    public static BookInfoUtils.Category category;
    /** The bookmarks of {@link #contentsId}, in the order they were made. */
    public static ArrayList<BookMarkListItem> bookMarkList = new ArrayList<BookMarkListItem>();
    public static BookMarkDialogInterface callbackInterface;
    public static MGPurchaseContentsManager purchaseContentsManager;
    public static MGDatabaseManager databaseManager;
    public static SyncManager syncManager;
    public static final BookMarkStorage bookMarkStorage = new BookMarkStorage();

    /** The content the screen was opened for. */
    public String bookMarkTarget;
    public BookMarkListAdapter adapter;
    public ListView listView;

    /**
     * Hands over the viewer's content and managers. A viewer that closes calls it with nulls to
     * let them go.
     */
    public static void initialize(String contentsId, BookInfoUtils.FileMode fileMode, BookInfoUtils.Category category,
                                  ArrayList<BookMarkListItem> bookMarkArray, BookMarkDialogInterface callbackInterface,
                                  MGPurchaseContentsManager pcm, MGDatabaseManager dm, SyncManager syncManager) {
        BookMarkDialog.contentsId = contentsId;
        BookMarkDialog.fileMode = fileMode;
        BookMarkDialog.category = category;
        BookMarkDialog.bookMarkList = (bookMarkArray != null) ? bookMarkArray : new ArrayList<BookMarkListItem>();
        BookMarkDialog.callbackInterface = callbackInterface;
        BookMarkDialog.purchaseContentsManager = pcm;
        BookMarkDialog.databaseManager = dm;
        BookMarkDialog.syncManager = syncManager;
    }

    /**
     * Reads the stored bookmarks of a content into {@link #bookMarkList}.
     */
    public static void loadBookMarks(String contentsId) {
        bookMarkList.clear();
        if (databaseManager != null && contentsId != null) {
            databaseManager.loadBookMarks(bookMarkList, contentsId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_dialog);
        findViewById(R.id.ll_index_title).setVisibility(View.GONE);
        bookMarkTarget = contentsId;

        adapter = new BookMarkListAdapter(this, BookMarkListAdapter.MODE_BOOKMARK, category, R.layout.index_listitem,
                bookMarkList, syncManager);
        listView = (ListView) findViewById(R.id.index_list);
        Button addButton = new Button(this);
        addButton.setText("+");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBookMarkMemo();
            }
        });
        listView.addHeaderView(addButton);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof BookMarkListItem) {
                    returnBookMark((BookMarkListItem) item);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (!(item instanceof BookMarkListItem)) {
                    return false;
                }
                removeBookMark((BookMarkListItem) item);
                return true;
            }
        });
    }

    /**
     * Adds a bookmark at the viewer's place. Nothing is added while the book is not ready.
     */
    public void addBookMarkMemo() {
        if (callbackInterface == null || !callbackInterface.isBookReady()) {
            return;
        }
        BookMarkListItem bookMark = callbackInterface.getCurrentBookMark();
        if (bookMark == null) {
            return;
        }
        addBookMark(bookMark, bookMarkTarget, true);
    }

    /**
     * Adds a bookmark of the target content to the list.
     *
     * @param save true to store it in the database as well
     */
    public void addBookMark(BookMarkListItem bookMark, String target, boolean save) {
        bookMark.setContentId(target);
        ViewerUtil.roundBookMarkTime(bookMark);
        bookMarkList.add(bookMark);
        if (save && databaseManager != null) {
            ArrayList<BookMarkListItem> added = new ArrayList<BookMarkListItem>();
            added.add(bookMark);
            databaseManager.saveBookMarks(1, added);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes a bookmark from the list and the database.
     */
    public void removeBookMark(BookMarkListItem bookMark) {
        bookMarkList.remove(bookMark);
        if (databaseManager != null) {
            ArrayList<BookMarkListItem> removed = new ArrayList<BookMarkListItem>();
            removed.add(bookMark);
            databaseManager.saveBookMarks(0, removed);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the screen with the bookmark's place as its result.
     */
    public void returnBookMark(BookMarkListItem bookMark) {
        Intent data = new Intent();
        data.putExtra("PageNo", bookMark.getPage());
        data.putExtra("StartLine", bookMark.getEx1());
        data.putExtra("StartWord", bookMark.getEx2());
        data.putExtra("NextImagePageCount", bookMark.getEx3());
        data.putExtra("PageReference", bookMark.getPageRef());
        setResult(RESULT_OK, data);
        finish();
    }
}
