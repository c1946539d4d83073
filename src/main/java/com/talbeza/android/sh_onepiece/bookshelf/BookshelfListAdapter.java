/*
 * Shows the normal shelves of a list given to setShelfList, one row each, built in code: a check
 * box, the name and description, and a delete button. editMode decides which controls are shown,
 * and only MY_SHELF rows ever get them. Mode 1 shows the check boxes, whose state comes from
 * checkedIds and is flipped by toggleChecked; mode 4 shows the delete buttons. Changing the mode
 * clears every check. A delete goes through BookshelfDB.removeShelf; when it succeeds, the row is
 * dropped and the listener gets the shelf's former index in the database's full shelf list, not
 * the adapter position.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The rows of the shelf list: a shelf's name and description. In the add mode the user shelves
 * get a check box; in the edit mode they get a delete button.
 */
public class BookshelfListAdapter extends BaseAdapter {

    /** Hears that a shelf was deleted. */
    public interface OnRemoveListener {
        /** @param shelfId index the deleted shelf had in the shelf list */
        void onRemoved(int shelfId);
    }

    private final Context context;
    private ArrayList<Bookshelf> shelves = new ArrayList<Bookshelf>();
    /**
     * Only 0, 1 and 4 are acted on; any other value shows neither the check boxes nor the delete
     * buttons.
     */
    private int editMode = 0;
    /** Ids of the shelves checked in the add mode. */
    private final Set<String> checkedIds = new HashSet<String>();
    private OnRemoveListener removeListener;

    public BookshelfListAdapter(Context context) {
        this.context = context;
    }

    /** Shows the normal shelves of the list (each-series shelves are left out). */
    public void setShelfList(ArrayList<Bookshelf> list) {
        ArrayList<Bookshelf> normal = new ArrayList<Bookshelf>();
        for (Bookshelf shelf : list) {
            if (shelf.getShelfType() != Bookshelf.ShelfType.EACH_SERIES_SHELF) {
                normal.add(shelf);
            }
        }
        this.shelves = normal;
        notifyDataSetChanged();
    }

    /** 0 choose a shelf, 1 check shelves to add books to, 4 edit shelves. */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        checkedIds.clear();
        notifyDataSetChanged();
    }

    public int getEditMode() {
        return editMode;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.removeListener = listener;
    }

    /** The shelves checked in the add mode, in list order. */
    public ArrayList<Bookshelf> getCheckedShelves() {
        ArrayList<Bookshelf> checked = new ArrayList<Bookshelf>();
        for (Bookshelf shelf : shelves) {
            if (checkedIds.contains(shelf.getId())) {
                checked.add(shelf);
            }
        }
        return checked;
    }

    /** Checks or unchecks a user shelf in the add mode. */
    public void toggleChecked(int position) {
        // position indexes this adapter's filtered list. The main shelf and the series shelf are
        // never checked.
        Bookshelf shelf = shelves.get(position);
        if (shelf.getShelfType() != Bookshelf.ShelfType.MY_SHELF) {
            return;
        }
        // remove returns false when the id was absent, so this single call either unchecks or
        // checks.
        if (!checkedIds.remove(shelf.getId())) {
            checkedIds.add(shelf.getId());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shelves.size();
    }

    @Override
    public Bookshelf getItem(int position) {
        return shelves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Blocking focus to the children lets the list's item click still fire even though the
            // row holds a button.
            row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            CheckBox check = new CheckBox(context);
            // Not clickable, so a tap falls through to the row, whose click handler calls
            // toggleChecked.
            check.setClickable(false);
            row.addView(check);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            TextView description = new TextView(context);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts.addView(name);
            texts.addView(description);
            // Zero width with weight 1 makes the texts fill the space left between the check box
            // and the delete button.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            ImageButton delete = new ImageButton(context);
            delete.setImageResource(android.R.drawable.ic_menu_delete);
            row.addView(delete);
        } else {
            row = (LinearLayout) convertView;
        }
        final Bookshelf shelf = shelves.get(position);
        boolean myShelf = shelf.getShelfType() == Bookshelf.ShelfType.MY_SHELF;
        // Children are read by position (0 check box, 1 text column with name then description, 2
        // delete button); recycled rows are read the same way, so the build above must keep this
        // order.
        CheckBox check = (CheckBox) row.getChildAt(0);
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ImageButton delete = (ImageButton) row.getChildAt(2);
        ((TextView) texts.getChildAt(0)).setText(shelf.getName());
        ((TextView) texts.getChildAt(1)).setText(shelf.getDescription());
        check.setVisibility(editMode == 1 && myShelf ? View.VISIBLE : View.GONE);
        // Set even when the box is hidden, so a recycled row never keeps another shelf's check.
        check.setChecked(checkedIds.contains(shelf.getId()));
        delete.setVisibility(editMode == 4 && myShelf ? View.VISIBLE : View.GONE);
        delete.setFocusable(false);
        // A new listener is set on each bind so that it captures this row's shelf, not the one the
        // recycled view showed before.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is taken before removeShelf reloads the list; it is -1 when the shelf
                // is not in the list.
                int index = BookshelfDB.getInstance().getShelfList().indexOf(shelf);
                if (BookshelfDB.getInstance().removeShelf(shelf)) {
                    // The row is dropped here, without a new setShelfList call, so the shown rows
                    // match the database again.
                    shelves.remove(shelf);
                    notifyDataSetChanged();
                    if (removeListener != null) {
                        removeListener.onRemoved(index);
                    }
                }
            }
        });
        return row;
    }
}
