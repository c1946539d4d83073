/*
 * Click listener that opens the bookshelf screen by starting ShelfActivity with an explicit
 * intent. It ignores which view was clicked.
 */
package com.talbeza.android.sh_onepiece.main;

import android.content.Intent;
import android.view.View;

import com.talbeza.android.sh_onepiece.bookshelf.ShelfActivity;

public class MainActivity$BookshelfClickListener implements View.OnClickListener
{
    public final MainActivity activity;
    
    public MainActivity$BookshelfClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // No extras are added to the intent.
        Intent intent = new Intent(activity,
                ShelfActivity.class);
        this.activity.startActivity(intent);
    }
}
