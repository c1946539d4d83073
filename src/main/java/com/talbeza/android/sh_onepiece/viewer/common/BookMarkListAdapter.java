package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of a viewer's bookmark list ({@link #MODE_BOOKMARK}) or index list ({@link #MODE_INDEX}),
 * each shown in the given row layout, whose first text view gets the row's text.
 */
public class BookMarkListAdapter extends ArrayAdapter<BookMarkListItem> {
    /** Bookmarks: page and date, or the bookmark's description. */
    public static final int MODE_BOOKMARK = 1;
    /** Index entries: their caption. */
    public static final int MODE_INDEX = 2;

    public final int mode;
    public final BookInfoUtils.Category category;
    public final int layoutResId;
    public final ArrayList<BookMarkListItem> items;
    public final SyncManager syncManager;
    public final LayoutInflater inflater;
    /** True while rows are being picked for deletion. */
    public boolean editMode = false;
    /** Highlighted row, or -1. */
    public int selectedPosition = -1;

    public BookMarkListAdapter(Context context, int mode, BookInfoUtils.Category category, int layoutResId,
                               ArrayList<BookMarkListItem> items, SyncManager syncManager) {
        super(context, layoutResId, items);
        this.mode = mode;
        this.category = category;
        this.layoutResId = layoutResId;
        this.items = items;
        this.syncManager = syncManager;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Empties the list in place (the list object stays the one given to the constructor).
     */
    public void resetItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layoutResId, parent, false);
        BookMarkListItem item = getItem(position);
        TextView textView = findTextView(view);
        if (textView != null && item != null) {
            textView.setText(mode == MODE_INDEX ? item.getTitle() : toBookMarkText(item));
        }
        if (position == selectedPosition) {
            view.setBackgroundResource(R.color.list_selected);
        } else {
            view.setBackgroundResource(0);
        }
        return view;
    }

    /**
     * A bookmark's own description, else its page (a percentage for novels) and the time it was
     * made.
     */
    public final String toBookMarkText(BookMarkListItem item) {
        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            return item.getDescription();
        }
        String page = (category == BookInfoUtils.Category.NOVEL) ? item.getPage() + "%" : "P." + item.getPage();
        String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(item.getBookmarkDate()));
        return page + "  " + date;
    }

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
