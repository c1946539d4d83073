/*
 * A ListView of the titles of an options menu's visible items; a tap passes the matching MenuItem
 * to the listener. updateMenu rebuilds items and the adapter's titles together, so a row position
 * indexes items directly.
 */
package com.talbeza.android.sh_onepiece.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * オプションメニューの項目を一覧で見せるポップアップ。項目が選ばれるとリスナーに渡す。
 */
public class PopupOptionMenu extends ListView {

    /**
     * 項目の選択を受け取るリスナー
     */
    public interface MenuActionListener {
        /** @return 処理したら true */
        boolean onMenuItemSelected(MenuItem item);
    }

    private MenuActionListener menuActionListener = null;
    private final List<MenuItem> items = new ArrayList<MenuItem>();

    public PopupOptionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing happens without a listener. The position check guards clicks on rows
                // beyond items, and the listener's return value is ignored.
                if (menuActionListener != null && position < items.size()) {
                    menuActionListener.onMenuItemSelected(items.get(position));
                }
            }
        });
    }

    public void setMenuActionListener(MenuActionListener listener) {
        menuActionListener = listener;
    }

    /**
     * メニューの表示中の項目で一覧を作り直す
     *
     * @param isLandscape 画面が横向きなら true（一覧の並びは向きによらない）
     */
    public void updateMenu(Menu menu, boolean isLandscape) {
        items.clear();
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items are skipped, so positions count visible items only. With three items
            // and the second hidden, row 1 is the third menu item.
            if (item.isVisible()) {
                items.add(item);
                titles.add(item.getTitle());
            }
        }
        // Each call installs a new adapter, which replaces the old rows.
        setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_list_item_1, titles));
    }
}
