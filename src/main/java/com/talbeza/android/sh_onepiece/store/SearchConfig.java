package com.talbeza.android.sh_onepiece.store;

import com.talbeza.android.sh_onepiece.R;

/**
 * Fixed entries of the store's search screen.
 */
public class SearchConfig {
    /** Entries listed before the tags fetched from the store: search by title and by author. */
    public static final int[] categoryList = {
            R.string.search_category_title,
            R.string.search_category_author
    };
}
