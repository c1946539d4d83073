/*
 * Shows the bookshelf's books as a grid by packing `columns` books into each adapter row, so the
 * list's row count and positions are those of rows, not books. Rows and their cells are built once
 * and then rebound whenever the list recycles a row. Each cell takes its title and its tap action
 * from the book's online contents item, read when the cell is bound. The listener passed to
 * setListener is shared with the superclass and is also the one every cell tap calls.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;

/**
 * The rows of the bookshelf grid: each row holds a line of covers with their titles. A tap on a
 * cover checks it in the selection modes, and else reads (or downloads) the book.
 */
public class BookGridAdapter extends BookListAdapter {

    /** Hears taps on the covers; the grid makes the same calls as the list's read button. */
    public interface OnItemClickListener extends BookListAdapter.OnButtonClickListener {
    }

    private OnButtonClickListener itemListener;
    /** Covers in a row. */
    private final int columns;

    public BookGridAdapter(Activity activity, Bookshelf bookshelf, MGFileManager fileManager,
            MGPurchaseContentsManager purchaseManager, MGDownloadServiceManager downloadServiceManager) {
        super(activity, bookshelf, fileManager, purchaseManager, downloadServiceManager);
        // Columns come from the screen width in dp at about 110 dp a cover, never fewer than 3:
        // 1080 px at density 3 is 360 dp, 360 / 110 = 3 columns; a 720 dp screen gets 6.
        float density = activity.getResources().getDisplayMetrics().density;
        int widthDp = (int) (activity.getResources().getDisplayMetrics().widthPixels / density);
        this.columns = Math.max(3, widthDp / 110);
    }

    @Override
    public void setListener(OnButtonClickListener listener) {
        super.setListener(listener);
        // Kept here as well so the cell click listeners built in bindCell can call it.
        this.itemListener = listener;
    }

    /** Number of books shown (all, or the search result). */
    private int getBookCount() {
        if (bookshelf == null) {
            return 0;
        }
        return searching ? bookshelf.getSearchResultCount() : bookshelf.getBookCount();
    }

    @Override
    public int getCount() {
        // Rounds up so a partly filled last row still counts: 7 books in 3 columns give (7 + 2) /
        // 3 = 3 rows, and no books give 0.
        return (getBookCount() + columns - 1) / columns;
    }

    /** The first book of the row. */
    @Override
    public ShelfBookInfo getItem(int position) {
        // Row 2 with 3 columns returns the book at index 6; the row's other books are reached only
        // through getView.
        return bookshelf.getBookInfo(position * columns, searching);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // A new row gets exactly `columns` cells of equal weight; a recycled row is assumed to
        // hold the same number, which holds because columns is fixed for the adapter's life.
        if (convertView == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int padding = dp(4);
            row.setPadding(padding, dp(8), padding, dp(8));
            for (int i = 0; i < columns; i++) {
                row.addView(createCell(), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        } else {
            row = (LinearLayout) convertView;
        }
        int count = getBookCount();
        for (int i = 0; i < columns; i++) {
            View cell = row.getChildAt(i);
            int index = position * columns + i;
            // With 7 books in 3 columns, row 2 binds index 6 and hides the cells for 7 and 8.
            if (index < count) {
                cell.setVisibility(View.VISIBLE);
                bindCell(cell, bookshelf.getBookInfo(index, searching));
            } else {
                // INVISIBLE rather than GONE keeps the empty slots' width, so the covers of a
                // short last row stay under the columns above. The listener is cleared so a hidden
                // recycled cell cannot open the book it showed before.
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
            }
        }
        return row;
    }

    /** Views of one cover cell. */
    private static class CellHolder {
        ImageView cover;
        CheckBox check;
        TextView title;
    }

    private View createCell() {
        CellHolder holder = new CellHolder();
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(4);
        cell.setPadding(padding, 0, padding, 0);

        FrameLayout frame = new FrameLayout(activity);
        holder.cover = new ImageView(activity);
        holder.cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frame.addView(holder.cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(130)));
        holder.check = new CheckBox(activity);
        // Not clickable, so a tap on the box falls through to the cell, whose listener flips the
        // selection and the box together.
        holder.check.setClickable(false);
        frame.addView(holder.check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        cell.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.title = new TextView(activity);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.title.setMaxLines(2);
        holder.title.setEllipsize(TextUtils.TruncateAt.END);
        holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.addView(holder.title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // bindCell reads the holder back from this tag, so every cell it is given must come from
        // createCell.
        cell.setTag(holder);
        return cell;
    }

    private void bindCell(View cell, ShelfBookInfo info) {
        final CellHolder holder = (CellHolder) cell.getTag();
        final String contentId = info.getContentId();
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        boolean seriesShelf = bookshelf.getShelfType() == Bookshelf.ShelfType.SERIES_SHELF;
        if (seriesShelf) {
            holder.title.setText(info.getSeriesName());
        } else if (item != null && item.isDownloadingInProgress()) {
            holder.title.setText(item.getProgress() + "%");
        } else {
            holder.title.setText(item != null ? item.getTitle() : contentId);
        }
        bindCover(holder.cover, contentId, item);
        holder.check.setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);
        holder.check.setChecked(bookshelf.isSelected(contentId));

        // Decided once per bind and captured by the listener: every cell on the series shelf
        // counts as downloaded, so its tap always reads; elsewhere a book with no contents item
        // goes to onDownloadClick.
        final boolean downloaded = seriesShelf || (item != null && item.isPurchasedAndDownloaded());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode a tap only toggles the selection; in edit mode it does nothing at
                // all.
                if (isSelectMode()) {
                    boolean selected = !bookshelf.isSelected(contentId);
                    bookshelf.setSelected(contentId, selected);
                    holder.check.setChecked(selected);
                } else if (!isEditMode() && itemListener != null) {
                    if (downloaded) {
                        itemListener.onBookClick(contentId);
                    } else {
                        itemListener.onDownloadClick(contentId);
                    }
                }
            }
        });
    }
}
