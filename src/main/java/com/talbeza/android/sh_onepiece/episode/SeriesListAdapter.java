/*
 * Lists SeriesListItem rows in SeriesListItemView views and marks the row whose workIdToken equals
 * selectedItemId with a label and a highlight colour. Each getView call records the row's
 * ImageView, so clear can recycle the bitmaps held in their tags and empty them before the list is
 * rebuilt. Views are recycled through convertView, so every row must reset the selection state
 * that a previous row set.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.talbeza.android.sh_onepiece.R;

import java.util.ArrayList;
import java.util.List;

/** 作品一覧の各要素
 *   inflaterは{@link #SeriesListAdapter(Context, String, int, List)}で渡したContextから取得される
 */
public class SeriesListAdapter extends ArrayAdapter<SeriesListItem> {

    public int itemLayoutResId;
    public LayoutInflater inflater;

    /**
     * Compared with each item's workIdToken in getView; it is fixed at construction.
     */
    public String selectedItemId;

    /**
     * Grows by one on every getView call, including for reused views, so an ImageView may appear
     * more than once; only clear empties it.
     */
    public List<ImageView> imageViews;

    /** 作品一覧の各要素
     *
     * @param seriesListItems 要素のリスト
     */
    public SeriesListAdapter(Context context, String selectedItemId, int itemLayoutResId, List<SeriesListItem> seriesListItems) {
        super(context, itemLayoutResId, seriesListItems);
        inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutResId = itemLayoutResId;
        this.selectedItemId  = selectedItemId;

        this.imageViews = new ArrayList<ImageView>();
    }

    /** 全要素の削除(と、Adapaterが持つ各要素にセットした全てのBitmapの破棄)
     *
     */
    @Override
    public void clear() {
        super.clear();

        // Only a non-null bitmap tag is recycled, so a repeated ImageView finds the tag already
        // null on its second visit and is skipped.
        for(ImageView imageView : imageViews) {
            Bitmap bitmap = (Bitmap) imageView.getTag(R.id.hadanan_image_data);
            if (bitmap != null) {
                bitmap.recycle();
                imageView.setTag(R.id.hadanan_image_data, null);
                imageView.setTag(R.id.hadanan_image_url, null);
            }
            // Cleared so no view still draws a bitmap that has just been recycled.
            imageView.setImageDrawable(null);
        }
        imageViews.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SeriesListItemView itemView;
        if (convertView == null) {
            // The item layout's root must be a SeriesListItemView, or this cast fails.
            itemView = (SeriesListItemView)inflater.inflate(itemLayoutResId, null);
        }
        else {
            itemView = (SeriesListItemView)convertView;
        }

        SeriesListItem item = getItem(position);

        // Both branches set the label and background, because a reused view keeps the previous
        // row's state. selectedItemId is the stored work id token; a null one matches no row.
        if(item.workIdToken.equals(selectedItemId)) {
            itemView.setSelectedLabelVisible(View.VISIBLE);
            itemView.setBackgroundColor(getContext().getResources().getColor(R.color.list_selected));
        } else {
            itemView.setSelectedLabelVisible(View.INVISIBLE);
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.default_background));
        }

        // Binding fills the row's content, and recording the ImageView afterwards lets clear
        // release its bitmap.
        itemView.bind(item);
        imageViews.add(itemView.getImageView());

        return itemView;
    }
}
