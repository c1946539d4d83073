package com.talbeza.android.sh_onepiece.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talbeza.android.sh_onepiece.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The list of shelves, shown in place of the bookshelf. Edit mode 0: a tap chooses the shelf to
 * show. Mode 1: the user checks shelves and confirms to put the checked books on them. Mode 4:
 * a tap on a user shelf edits it, its button deletes it, and the footer makes a new shelf.
 */
public class BookshelfListView extends ListView {

    /** Hears the choices made in the shelf list. */
    public interface ShelfChangeListListener {
        /** Mode 0: the shelf at the index of the shelf list was chosen. */
        void onShelfSelected(int position);

        /** Mode 4: the shelf (a new one, not saved yet, from the footer) is to be edited. */
        void onShelfEdit(Bookshelf shelf);

        /** Mode 1: the checked shelves were confirmed; false when the books could not be put on. */
        boolean onShelvesChecked(ArrayList<Bookshelf> shelves);
    }

    private final BookshelfListAdapter adapter;
    private ShelfChangeListListener listener;
    private LinearLayout footer;
    private Button confirmButton;
    private ImageButton newShelfButton;

    public BookshelfListView(Context context) {
        this(context, null);
    }

    public BookshelfListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new BookshelfListAdapter(context);
        createFooter();
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= adapter.getCount() || listener == null) {
                    return;
                }
                switch (adapter.getEditMode()) {
                    case 0:
                        listener.onShelfSelected(BookshelfDB.getInstance().getShelfList().indexOf(adapter.getItem(position)));
                        break;
                    case 1:
                        adapter.toggleChecked(position);
                        break;
                    case 4:
                        if (adapter.getItem(position).getShelfType() == Bookshelf.ShelfType.MY_SHELF) {
                            listener.onShelfEdit(adapter.getItem(position));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void createFooter() {
        footer = new LinearLayout(getContext());
        footer.setOrientation(LinearLayout.HORIZONTAL);
        confirmButton = new Button(getContext());
        confirmButton.setText(R.string.dialog_ok);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Bookshelf> checked = adapter.getCheckedShelves();
                if (listener != null && !checked.isEmpty()) {
                    listener.onShelvesChecked(checked);
                }
            }
        });
        newShelfButton = new ImageButton(getContext());
        newShelfButton.setImageResource(android.R.drawable.ic_input_add);
        newShelfButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShelfEdit(new Bookshelf(UUID.randomUUID().toString(), "", "",
                            Bookshelf.SortType.LAST_OPEN_DATE, Bookshelf.ShelfType.MY_SHELF, BookshelfDB.getInstance()));
                }
            }
        });
        footer.addView(confirmButton);
        footer.addView(newShelfButton);
        addFooterView(footer, null, false);
    }

    public void setShelfList(ArrayList<Bookshelf> list) {
        adapter.setShelfList(list);
    }

    public void setShelfChangeListListener(ShelfChangeListListener listener) {
        this.listener = listener;
    }

    public void setOnRemovedShelfListener(BookshelfListAdapter.OnRemoveListener listener) {
        adapter.setOnRemoveListener(listener);
    }

    /** 0 choose a shelf, 1 check shelves to add books to, 4 edit shelves. */
    public void setEditMode(int editMode) {
        adapter.setEditMode(editMode);
        confirmButton.setVisibility(editMode == 1 ? View.VISIBLE : View.GONE);
        newShelfButton.setVisibility(editMode == 4 ? View.VISIBLE : View.GONE);
    }

    public int getEditMode() {
        return adapter.getEditMode();
    }

    /** Shows the shelves as they are now. */
    public void refresh() {
        adapter.setShelfList(BookshelfDB.getInstance().getShelfList());
    }
}
