/*
 * Shows the same table-of-contents list as a fragment inside ReaderActivity and tracks which entry
 * matches the current reading page. onCreate takes the content item and an IndexListCreater from
 * the activity and builds the adapter. If the activity supplies no creator, the fragment pops the
 * back stack and leaves the adapter null. onCreateView inflates the index layout, can hide the
 * title bar, binds the list and calls reload. Tapping an entry only reports it to the listener,
 * and updateSelection moves the highlight and scrolls the list when the page changes.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends Fragment {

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
         * @param fragment 目次フラグメント
         * @param items  再生成対象のアイテムリスト
         */
        void populate(IndexFragment fragment, List<BookMarkListItem> items);
    }

    public BookMarkListAdapter adapter;
    public ArrayList<BookMarkListItem> items;
    public MGOnlineContentsListItem contentsItem;
    public SyncManager syncManager;
    public ListView listView;
    public OnDoneIndexAdoptionListener listener = null;
    public IndexListCreater listCreater;
    /**
     * Index into items of the highlighted entry. reload and scrollToSelection push it to the
     * adapter, and updateSelection changes it.
     */
    public int selectedIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because of this cast, the fragment can only be hosted by a ReaderActivity; any other
        // host throws ClassCastException.
        ReaderActivity activity = (ReaderActivity)getActivity();
        contentsItem = activity.getContentItem();

        listCreater = activity.createIndexListCreater();
        // Without a creator the list cannot be filled, so the fragment removes itself. adapter
        // stays null, and onCreateView checks for that.
        if (listCreater == null) {
            getFragmentManager().popBackStack();
            return;
        }
        items = new ArrayList<>();
        syncManager = ((PBApplication)getActivity().getApplication()).getSyncManager();
        adapter = new BookMarkListAdapter(getActivity(),
                2,
                BookInfoUtils.getCategory(contentsItem),
                R.layout.index_listitem,
                items,
                syncManager
        );
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.index_dialog,container,false);
        // adapter is null when onCreate returned early, so the bare layout is returned with no
        // list binding.
        if (adapter == null) {
            return view;
        }
        if (ViewerUtil.getReaderMenuType(contentsItem) == ViewerUtil.ReaderMenuType.CONTENTS) {
            TextView title = (TextView)view.findViewById(R.id.index_title);
            title.setText(R.string.reader_contents);
        }
        Bundle extras = getArguments();
        if(extras != null) {
            // The title bar changes only when this argument is present: true hides it with GONE
            // and false shows it. Without the key, the layout's own visibility stays.
            if (extras.containsKey("hide_index_title")) {
                boolean navHideOption = extras.getBoolean("hide_index_title", false);
                view.findViewById(R.id.ll_index_title).setVisibility(navHideOption ? View.GONE : View.VISIBLE);
            }
        }

        listView = (ListView) view.findViewById(R.id.index_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        reload();

        adapter.setEditMode(false);
        return view;
    }

    /**
     * 目次リストアイテムをクリックしたときのリスナ
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Unlike the dialog, the fragment stays open after a tap; the listener decides what
            // happens next.
            if(listener != null){
                listener.onIndexAdopted(items.get(position));
            }
        }
    };

    /**
     * Reapplies selectedIndex to the adapter without recomputing it or scrolling the list view.
     */
    public void scrollToSelection() {
        adapter.setSelectedPosition(selectedIndex);
    }

    /**
     * 目次リストを再生成し、表示を更新
     */
    public void reload() {
        // The highlight is reapplied after the refill, so the same index stays selected even if
        // the entries changed.
        adapter.resetItems();
        listCreater.populate(this, items);
        adapter.setSelectedPosition(selectedIndex);
    }

    /**
     * 目次選択確定リスナを登録する
     * @param listener 登録するリスナ
     */
    public void setListener(OnDoneIndexAdoptionListener listener){
        this.listener = listener;
    }

    /**
     * 目次の選択ページを更新
     * @param pageNumber 選択したいページ
     */
    public void updateSelection(int pageNumber) {
        // Starting from the current index means a one-entry list keeps its selection unless the
        // page comes before that entry, because the loop needs i > 0.
        int newIndex = selectedIndex;

        // An empty or not-yet-created list has nothing to select, so selectedIndex is left
        // unchanged.
        if (items == null || items.isEmpty()) return;

        // 先頭より前のページが来た場合
        if (pageNumber < items.get(0).getPage()) {
            // A page before the first entry still selects the first entry.
            newIndex = 0;
        } else {
            // 後ろから順に narrow down
            for (int i = items.size() - 1; i > 0; --i) {
                // 一発で始点見つかった
                if (pageNumber >= items.get(i).getPage()) {
                    // The loop walks back from the last entry and expects pages to rise with the
                    // index. With entry pages 1, 10 and 20, page 25 stops at i=2 and selects index
                    // 2. Page 15 meets the second check at i=2 and selects index 1. Page 5 reaches
                    // i=1 and selects index 0.
                    newIndex = i;
                    break;
                }

                // 端点見つかった
                if (pageNumber < items.get(i).getPage() && pageNumber >= items.get(i - 1).getPage()) {
                    newIndex = i - 1;
                    break;
                }
            }
        }

        // The adapter and the list are updated only when the index actually changes, so repeated
        // calls within one section do nothing. listView must already be bound by onCreateView.
        if (selectedIndex != newIndex) {
            selectedIndex = newIndex;
            adapter.setSelectedPosition(selectedIndex);
            listView.smoothScrollToPosition(selectedIndex);
        }
    }
}
