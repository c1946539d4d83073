/*
 * Shows a full-screen dialog listing table-of-contents entries for one content item. The
 * constructor builds an adapter over an item list. onCreate inflates the layout, binds the list
 * view and calls reload, which clears the adapter and asks the supplied IndexListCreater to fill
 * the list. Tapping an entry hands the matching item to the registered listener, if any, and then
 * dismisses the dialog. Back and volume keys reach Dialog's default handling, other hardware keys
 * are swallowed, and pendingKeyCode pairs each key-down with its key-up.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 目次ダイアログ
 */
public class IndexDialog extends Dialog {
    /**
     * 目次選択確定リスナ
     */
    public interface OnDoneIndexAdoptionListener{
        /**
         * 目次選択確定時に呼ばれるコールバック
         * @param item 確定した目次アイテム
         */
        void onIndexAdopted(BookMarkListItem item);
    }
    /**
     * 目次アイテム生成インタフェース
     */
    public interface IndexListCreater {
        /**
         * 目次アイテムの再生成を指示
         * @param dialog 目次ダイアログ
         * @param items  再生成対象のアイテムリスト
         */
        void populate(IndexDialog dialog, List<BookMarkListItem> items);
    }

    /**
     * Key code stored on a fresh key press; it is set to -1 once consumeKeyUp matches the key-up.
     */
    public int pendingKeyCode;

    @NonNull public final BookInfoUtils.Category category;
    @NonNull public final MGOnlineContentsListItem contentsItem;
    @NonNull public final IndexListCreater listCreater;
    /**
     * Entry list handed to the adapter and to listCreater.populate; click positions are used as
     * indexes into it.
     */
    @NonNull public final ArrayList<BookMarkListItem> items;
    @NonNull public final SyncManager syncManager;
    @NonNull public final BookMarkListAdapter adapter;

    @Nullable public ListView listView;
    @Nullable public OnDoneIndexAdoptionListener listener = null;

    /**
     * 目次リストアイテムをクリックしたときのリスナ
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(listener != null){
                // position indexes items directly, so list rows are expected to match items one to
                // one.
                listener.onIndexAdopted(items.get(position));
            }
            dismiss();
        }
    };

    public IndexDialog(
            @NonNull Context context,
            @NonNull MGOnlineContentsListItem contentsItem,
            @NonNull IndexListCreater listCreator,
            @NonNull SyncManager syncManager
    ){
        // The no-action-bar Holo theme lets the dialog cover the screen, and onCreate adds
        // WindowUtil.setFullScreen on top of it.
        super(context, android.R.style.Theme_Holo_Light_NoActionBar);
        this.contentsItem = contentsItem;
        this.category = BookInfoUtils.getCategory(contentsItem);
        this.listCreater = listCreator;

        items = new ArrayList<>();

        this.syncManager = syncManager;

        adapter = new BookMarkListAdapter(context,
                2,
                category,
                R.layout.index_listitem,
                items,
                this.syncManager
        );

        MGDialogManager.trackDialog(this, context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.index_dialog);

        // Only the CONTENTS reader menu type replaces the title text; other types keep the
        // layout's default title.
        if (ViewerUtil.getReaderMenuType(contentsItem) == ViewerUtil.ReaderMenuType.CONTENTS) {
            TextView title = (TextView)findViewById(R.id.index_title);
            title.setText(R.string.reader_contents);
        }
        listView = (ListView) findViewById(R.id.index_list);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(itemClickListener);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // reload runs once the adapter is attached, so the filled list is shown when the dialog
        // opens.
        reload();

        adapter.setEditMode(false);
        WindowUtil.setFullScreen(getWindow(), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to Dialog's default handling but is always reported as handled here.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            super.onKeyDown(keyCode, event);
            return true;
        }

        // This runs before the volume check, so volume presses also set pendingKeyCode.
        rememberKeyDown(keyCode, event);

        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            return super.onKeyDown(keyCode, event);
        }

        //　それ以外のハードボタンが押された
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            super.onKeyUp(keyCode, event);
            return true;
        }
        // Both branches return true, so every non-back key-up is reported as handled, and
        // consumeKeyUp serves to clear pendingKeyCode.
        if (consumeKeyUp(keyCode, event)) {
            return true;
        }
        return true;
    }

    /**
     * 目次リストを再生成し、表示を更新
     */
    public void reload() {
        // The order matters: the adapter is reset, the creator refills items, and only then is the
        // list view told the data changed.
        adapter.resetItems();
        listCreater.populate(this, items);
        adapter.notifyDataSetChanged();
    }

    public void rememberKeyDown(int keyCode, KeyEvent event) {
        if ( event != null) {
            // Only the first ACTION_DOWN of a press is remembered, so holding a key down does not
            // overwrite the stored code with auto-repeat events.
            if (0 == event.getRepeatCount() && KeyEvent.ACTION_DOWN == event.getAction()) {
                pendingKeyCode = keyCode;
            }
        }
    }

    public boolean consumeKeyUp(int keyCode, KeyEvent event) {
        int pending = pendingKeyCode;
        // -1 means no key-down is waiting to be matched.
        if (-1 == pending) {
            return false;
        }
        if (keyCode == pending) {
            // For example, a press of key code 24 stores 24. A later ACTION_UP for 24 clears the
            // field to -1 and returns true. An up event for any other key returns false and leaves
            // 24 pending.
            if (KeyEvent.ACTION_UP == event.getAction()) {
                pendingKeyCode = -1;
                return true;
            }
        }
        return false;
    }

    /**
     * 目次選択確定リスナを登録する
     * @param listener 登録するリスナ
     */
    public void setListener(OnDoneIndexAdoptionListener listener){
        this.listener = listener;
    }
}
