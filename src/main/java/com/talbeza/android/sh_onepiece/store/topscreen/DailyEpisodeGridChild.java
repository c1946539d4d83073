/*
 * Builds one cell of the daily episode grid. inflateItem inflates the cell layout, keeps one of
 * its two cover image views and hides the other, shows the item's fallback title (hidden when null
 * or empty), and remembers the item. loadCover later loads the cover into the kept view.
 * inflateItem must run first: until then coverImage is null and loadCover does nothing.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.store.view.CoverImageView;

public class DailyEpisodeGridChild extends LinearLayout {

    public final LayoutInflater inflater;

    public MGOnlineContentsListItem contentsItem;

    public CoverImageView coverImage;

    public TextView summaryView;

    public DailyEpisodeGridChild(Context context) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public DailyEpisodeGridChild(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // useImage1 が true なら1枚目、false なら2枚目の画像ビューを使う
    public View inflateItem(final MGOnlineContentsListItem item, boolean useImage1) {
        // Inflated with no parent, so the view has no layout params; DailyEpisodeGridView sets
        // GridLayout params on it afterwards.
        View view = inflater.inflate(R.layout.daily_episode_grid_child, null);

        CoverImageView image1 = (CoverImageView) view.findViewById(R.id.daily_episode_image);
        CoverImageView image2 = (CoverImageView) view.findViewById(R.id.daily_episode_image2);
        // The unused image is set to GONE, so it takes no space in the cell.
        if(useImage1){
            coverImage=image1;
            image2.setVisibility(GONE);
        }else{
            coverImage = image2;
            image1.setVisibility(GONE);
        }

        contentsItem = item;

        summaryView = (TextView) view.findViewById(R.id.daily_episode_summary);
        summaryView.setText(item.getTitleFallback());
        if(item.getTitleFallback()==null || item.getTitleFallback().length()==0)
            summaryView.setVisibility(GONE);

        item.getCoverUrl();

        return view;
    }

    public void loadCover(){
        if(coverImage!=null) {
            coverImage.setAnimationEnabled(true);
            // The item stored by inflateItem is handed to the image view before loading starts.
            coverImage.setContentsItem(contentsItem).loadCover();
        }
    }

    public ImageView getCoverImage(){
        return coverImage;
    }



}
