package com.talbeza.android.sh_onepiece.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the search screen: the fixed search entries, then the tags fetched from the store.
 * getItem gives a row's text.
 */
public class SearchByListAdapter extends BaseAdapter {
    public final Context context;
    /** Fixed entries (resolved texts) followed by tags. */
    public final List<Object> items = new ArrayList<Object>();

    public SearchByListAdapter(Context context, int[] categories) {
        this.context = context;
        for (int resId : categories) {
            items.add(context.getString(resId));
        }
    }

    /**
     * Adds a tag unless one with the same value is listed.
     *
     * @return true when it was added
     */
    public boolean addItem(TagSearchItem item) {
        for (Object o : items) {
            if (o instanceof TagSearchItem && ((TagSearchItem) o).getTagValue().equals(item.getTagValue())) {
                return false;
            }
        }
        items.add(item);
        return true;
    }

    private TagSearchItem getTag(int position) {
        Object o = items.get(position);
        return o instanceof TagSearchItem ? (TagSearchItem) o : null;
    }

    /** The tag id of a row; -1 for a fixed entry. */
    public Integer getTagId(int position) {
        TagSearchItem tag = getTag(position);
        return tag == null ? -1 : tag.getTagId();
    }

    public String getTagValue(int position) {
        TagSearchItem tag = getTag(position);
        return tag == null ? null : tag.getTagValue();
    }

    public String getTagGroup(int position) {
        TagSearchItem tag = getTag(position);
        return tag == null ? null : tag.getTagGroup();
    }

    public String getTagCategory(int position) {
        TagSearchItem tag = getTag(position);
        return tag == null ? null : tag.getTagCategory();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        Object o = items.get(position);
        return o instanceof TagSearchItem ? ((TagSearchItem) o).getName() : o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        view.setText((String) getItem(position));
        return view;
    }
}
