package com.talbeza.android.sh_onepiece.bookshelf;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A screen of menu entries ({@link MenuData}) under a title, as the bookshelf's function and sort
 * menus. An entry can be marked as the selected one. A tap on an entry first calls the menu's
 * callback, then the entry's own listener.
 */
public class MenuView extends LinearLayout {

    /** Hears a tap on any entry, before the entry's own listener. */
    public interface MenuItemClickCallbackListener {
        void onItemClick(MenuData data);
    }

    private ArrayList<MenuData> menuList = new ArrayList<MenuData>();
    /** Key of each entry (null when added without one), parallel to menuList. */
    private final ArrayList<Object> keys = new ArrayList<Object>();
    private MenuItemClickCallbackListener callbackListener;
    private int selectedIndex = -1;
    private ListView listView;
    private final MenuAdapter adapter = new MenuAdapter();

    public MenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuData data = menuList.get(position);
                if (callbackListener != null) {
                    callbackListener.onItemClick(data);
                }
                if (data.getListener() != null) {
                    data.getListener().onClick(data);
                }
            }
        });
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Shows these entries, and calls the callback on each tap. */
    public void setMenuList(ArrayList<MenuData> list, MenuItemClickCallbackListener listener) {
        this.menuList = list;
        this.keys.clear();
        for (int i = 0; i < list.size(); i++) {
            keys.add(null);
        }
        this.callbackListener = listener;
        adapter.notifyDataSetChanged();
    }

    public void addMenu(MenuData data) {
        addMenu(null, data);
    }

    /** Adds an entry found again by its key through {@link #indexOf}. */
    public void addMenu(Object key, MenuData data) {
        menuList.add(data);
        keys.add(key);
        adapter.notifyDataSetChanged();
    }

    /** Position of the entry added with the key, or -1. */
    public int indexOf(Object key) {
        return keys.indexOf(key);
    }

    /** Marks the entry at the position as the selected one; -1 marks none. */
    public void setSelected(int index) {
        this.selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    /** Title and description of each entry; the selected one in bold. */
    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public MenuData getItem(int position) {
            return menuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            TextView title;
            TextView description;
            if (convertView == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(VERTICAL);
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                title = new TextView(getContext());
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                description = new TextView(getContext());
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                row.addView(title);
                row.addView(description);
            } else {
                row = (LinearLayout) convertView;
                title = (TextView) row.getChildAt(0);
                description = (TextView) row.getChildAt(1);
            }
            MenuData data = menuList.get(position);
            title.setText(data.getTitle());
            title.setTypeface(position == selectedIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            description.setText(data.getDescription());
            return row;
        }
    }
}
