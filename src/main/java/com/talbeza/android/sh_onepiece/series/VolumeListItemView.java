/*
 * One volume cell in the series grid, showing a title with an ellipsis fallback, a cover and a
 * free icon. bindVolume fills every part of the cell. updateFreeIcon only re-decides the icon for
 * a recycled view. When MGContentsManager knows the volume, the cover is set from that item;
 * otherwise the cover URL is left in a view tag for the adapter to load later.
 */
package com.talbeza.android.sh_onepiece.series;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.WorksInfo.VolumeData;
import com.talbeza.android.sh_onepiece.store.view.CoverImageView;

/**
 * List item view in Volume Tab
 */
public class VolumeListItemView extends RelativeLayout {
    public TextView titleView;
    public TextView ellipsisView; // title
    public CoverImageView coverImage;
    public ImageView freeIcon;

    public VolumeListItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The child views exist only after inflation, so the fields stay null until this runs.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.volume_title);
        ellipsisView = (TextView) findViewById(R.id.volume_title2);
        coverImage = (CoverImageView) findViewById(R.id.volume_image);
        freeIcon = (ImageView) findViewById(R.id.volume_free_icon);
    }

    /**
     * Bind volume data to this
     * @param volumeData
     */
    public void bindVolume(final VolumeData volumeData) {
        titleView.setText(volumeData.getTitle());
        ellipsisView.setText(volumeData.getTitle());
        // The line count is known only after layout, so a one-shot listener checks it and removes
        // itself. A title longer than two lines is cut to one line, and the second title view is
        // shown.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (titleView.getLayout().getLineCount() > 2) {
                    titleView.setLines(1); // single line
                    ellipsisView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Display cover image if it in item DB
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(volumeData.getContentsId());
        // A volume known locally gets its cover from the item with animation off; otherwise its
        // cover URL is stored in a tag for the adapter's loader to read when the cover is on
        // screen.
        if (item != null) {
            coverImage.setAnimationEnabled(false);
            coverImage.setContentsItem(item);
        } else {
            // set url to tag
            coverImage.setTag(R.id.hadanan_image_url, volumeData.getCoverImageUrl());
        }

        // This only ever shows the icon and never hides it, so recycled views depend on
        // updateFreeIcon to reset it.
        if(item != null && item.isAvailableForPurchase()){
            freeIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called for recycled views in getView. Unlike bindVolume, it hides the icon of a volume that is
     * not free.
     */
    public void updateFreeIcon(final VolumeData volumeData) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(volumeData.getContentsId());
        // Hidden first so that an icon left over from the previous volume does not stay on a
        // volume that is not free.
        freeIcon.setVisibility(View.GONE);
        if(item != null && item.isAvailableForPurchase()){
            freeIcon.setVisibility(View.VISIBLE);
        }
    }

    public CoverImageView getCoverImage() {
        return coverImage;
    }

}
