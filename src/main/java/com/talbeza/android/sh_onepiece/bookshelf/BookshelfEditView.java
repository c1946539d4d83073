/*
 * Builds, in code, a vertical form with a one-line name field, a multi-line description field and
 * an OK button. setBookshelf must be called before the button is tapped, because save writes into
 * that shelf. Saving copies both texts into the shelf and passes it to BookshelfDB.saveShelf,
 * which writes it, reloads the shelf list and tells the observers. Then the listener is called.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talbeza.android.sh_onepiece.R;

/**
 * Edits the name and description of a user shelf. Confirming saves the shelf (a new shelf is
 * added) and tells the listener.
 */
public class BookshelfEditView extends LinearLayout {

    /** Hears that the edit was saved. */
    public interface OnEditListener {
        void onEditFinished();
    }

    private final EditText nameText;
    private final EditText descriptionText;
    private Bookshelf bookshelf;
    private OnEditListener listener;

    public BookshelfEditView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp turned into pixels by the screen density; at density 2.0 this gives 32 px on each
        // side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        nameText = new EditText(context);
        nameText.setSingleLine(true);
        descriptionText = new EditText(context);
        descriptionText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        Button saveButton = new Button(context);
        saveButton.setText(R.string.dialog_ok);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        addView(nameText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(descriptionText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(saveButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnEditListener(OnEditListener listener) {
        this.listener = listener;
    }

    /** The shelf to edit; its values fill the fields. */
    public void setBookshelf(Bookshelf shelf) {
        this.bookshelf = shelf;
        nameText.setText(shelf.getName());
        descriptionText.setText(shelf.getDescription());
    }

    private void save() {
        // The texts are stored as typed, so an empty field gives an empty string, not null.
        bookshelf.setName(nameText.getText().toString());
        bookshelf.setDescription(descriptionText.getText().toString());
        // The listener below is called whatever saveShelf returns.
        BookshelfDB.getInstance().saveShelf(bookshelf);
        if (listener != null) {
            listener.onEditFinished();
        }
    }
}
