/*
 * Fills list rows from RSS items, reusing a recycled row when one is given and writing the title
 * into the first TextView found inside it; bold or normal style depends on the readIds list fixed
 * at construction.
 */
package com.talbeza.android.sh_onepiece.news;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * お知らせ・映像一覧の項目を表示するアダプタ。既読の一覧があれば、未読の項目を太字で表示する。
 */
public class NewsPvListAdapter extends ArrayAdapter<RSSTextView.RssItem> {

    private final int resource;
    private final List<String> readIds;

    /**
     * @param readIds 既読の項目の guid（映像一覧では null）
     */
    public NewsPvListAdapter(Context context, int resource, List<RSSTextView.RssItem> items, List<String> readIds) {
        super(context, resource, items);
        this.resource = resource;
        this.readIds = readIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView textView = findTextView(view);
        RSSTextView.RssItem item = getItem(position);
        if (textView != null && item != null) {
            textView.setText(item.getTitle());
            // With readIds null nothing is bold; otherwise, for readIds ["g1"], an item with guid
            // "g2" is bold and one with "g1" is normal.
            boolean unread = readIds != null && !readIds.contains(item.getGuid());
            // The style is set in both cases because a recycled row may still be bold from an
            // earlier item.
            textView.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        }
        return view;
    }

    /**
     * Depth-first search: returns the view itself if it is a TextView, else the first TextView
     * among its children in child order, or null when there is none.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
