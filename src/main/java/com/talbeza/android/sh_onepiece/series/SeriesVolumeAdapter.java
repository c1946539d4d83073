package com.talbeza.android.sh_onepiece.series;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.WorksInfo.VolumeData;
import com.talbeza.android.sh_onepiece.store.view.CoverImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Array Adapter for Series
 *
 */
public class SeriesVolumeAdapter extends ArrayAdapter<VolumeData> {

    /**
     * Every inflated cover is kept in coverImages, so covers can be loaded or released as they
     * move on or off screen.
     */
    public LayoutInflater inflater;
    public int itemLayoutId;
    public final int coverHeightPx;
    public Rect screenRect = null;

    public List<CoverImageView> coverImages;
    public List<String>         shownWorkIds;

    public SeriesVolumeAdapter(Context context, int itemLayoutID, List<VolumeData> volumeDataList) {
        super(context, itemLayoutID, volumeDataList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayoutId = itemLayoutID;
        coverImages = new ArrayList<CoverImageView>();
        shownWorkIds = new ArrayList<String>();

        // The screen rect is measured once, here. The context must be an Activity or this cast
        // throws. The cover height below at density 1.5 is 89 × 1.5 + 0.5 = 134 px.
        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
        Rect screenRect = new Rect();
        screenRect.set(0, 0, size.x, size.y);
        this.screenRect = screenRect;

        // Cover height of 89dp in pixels, rounded
        coverHeightPx = (int) (context.getResources().getDisplayMetrics().density * 89.0f + 0.5f);
    }

    /**
     * Loads covers that are on screen and recycles those that are not.
     */
    public void loadVisibleCovers() {
        for (CoverImageView cover : coverImages) {
            loadOrRecycleCover(cover, screenRect, coverHeightPx);
        }
    }

    /**
     * ArrayAdapter.clear() empties the list passed to the constructor, so the fragment's
     * volumeDataList is emptied too. Cover bitmaps are released and the tracked covers forgotten.
     */
    @Override
    public void clear() {
        super.clear();
        for (CoverImageView cv : coverImages) {
            Bitmap recycledBmp = (Bitmap) cv.getTag(R.id.hadanan_image_data);
            if (recycledBmp != null) {
                recycledBmp.recycle();
                cv.setTag(R.id.hadanan_image_data, null);
                cv.setTag(R.id.hadanan_image_url, null);
            }
            cv.setImageDrawable(null);
        }
        coverImages.clear();
        shownWorkIds.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VolumeData volumeData = getItem(position);
        // A contents ID is bound on its first getView and whenever a recycled view is passed.
        // shownWorkIds is emptied by clear().
        boolean showFlag = shownWorkIds.contains(volumeData.getContentsId());
        shownWorkIds.add(volumeData.getContentsId());
        VolumeListItemView tmpView = null;
        if (convertView == null) {
            // Only freshly inflated views are added to coverImages. Recycled views are already in
            // it.
            tmpView = (VolumeListItemView) inflater.inflate(itemLayoutId, null);
            coverImages.add(tmpView.getCoverImage());
        } else {
            tmpView = (VolumeListItemView) convertView;
            // A recycled view gets its free icon checked for the new item.
            tmpView.updateFreeIcon(volumeData);
        }

        // duplication check
        VolumeListItemView returnView = tmpView;
        if (!showFlag || convertView != null) {
            returnView.bindVolume(volumeData);
            loadOrRecycleCover(returnView.getCoverImage(), screenRect, coverHeightPx);
        }
        return returnView;
    }

    /**
     * Loads the cover if it is fully on screen, otherwise releases its image.
     * @param cover
     * @param screenRect
     * @param coverHeightPx
     */
    public static void loadOrRecycleCover(final CoverImageView cover, Rect screenRect, int coverHeightPx) {
        // A cover loads only when its whole visible rect lies inside the screen rect and it has no
        // drawable. Once any part is outside, its image is released.
        Rect coverRect = new Rect();
        cover.getGlobalVisibleRect(coverRect);
        if (screenRect.contains(coverRect) && cover.getDrawable() == null) {
            // display cover image
            if (cover.getContentsItem() != null) {
                // item db cache data
                cover.showPlaceholder();
            } else {
                // hadanan cache data
                String coverUrl = (String) cover.getTag(R.id.hadanan_image_url);
                if (coverUrl != null) {
                    // Clear coverUrl from cache tag
                    cover.setTag(R.id.hadanan_image_url, null);

                    // Load image and save to tag
                    LoadImageTask loadImageTask = new LoadImageTask(cover, coverHeightPx, null);
                    loadImageTask.execute(coverUrl);
                }
            }
        } else if (!screenRect.contains(coverRect) && cover.getDrawable() != null) {
            // recycle image
            Bitmap bmp = (Bitmap) cover.getTag(R.id.hadanan_image_data);
            if (bmp != null) {
                bmp.recycle();
                cover.setTag(R.id.hadanan_image_data, null);
            }
            cover.setImageBitmap(null);
            cover.setImageDrawable(null);
        }
    }

}
