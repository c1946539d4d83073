/*
 * Builds the index entries for a dialog. Each navigation item becomes one BookMarkListItem, with
 * its caption as the title and its URI string as the page reference. Entries are appended in
 * navigation order to the list passed in, which is never cleared here.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.IndexDialog;
import com.talbeza.bookreader.container.EpubNavigationItem;
import com.talbeza.bookreader.container.EpubNavigationList;
import com.talbeza.bookreader.container.EpubPublication;
import com.talbeza.bookreader.container.NavigationItem;

import java.util.List;

/** epubの最初のNavigationListから目次リストを作成します */
public class ReaderActivity$EpubIndexListCreator implements IndexDialog.IndexListCreater {

    public ReaderActivity$EpubIndexListCreator( ReaderActivity a ) {
        activity = a;
    }


    public final ReaderActivity activity;


    @Override
    public void populate(IndexDialog indexDialog, List<BookMarkListItem> bookMarkList) {
        // The publication must be an EpubPublication; any other type makes this cast throw
        // ClassCastException.
        EpubNavigationList[] navigationLists = ((EpubPublication)activity.container.getPublication()).getEpubNavigationLists();
        // With no navigation lists, the given list is left unchanged.
        if (navigationLists.length == 0) {
            return;
        }
        // Only the first list is read, and any further lists are ignored.
        EpubNavigationItem[] selectedTocItems = navigationLists[0].getItems();
        for (NavigationItem item : selectedTocItems) {
            BookMarkListItem listItem = new BookMarkListItem();
            listItem.setTitle(item.getCaption());
            // getUri must not return null, or toString throws a NullPointerException.
            listItem.setPageRef(item.getUri().toString());
            bookMarkList.add(listItem);
        }
    }

}
