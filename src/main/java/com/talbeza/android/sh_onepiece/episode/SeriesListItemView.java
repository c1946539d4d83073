/*
 * A series row layout that looks up its child views once inflation finishes and fills them from a
 * SeriesListItem. The cover image is loaded with LoadImageTask when the URL starts with "http";
 * otherwise a placeholder is shown. The child fields are null until onFinishInflate, so bind must
 * only be called after that.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.series.LoadImageTask;

public class SeriesListItemView extends RelativeLayout {
    public ImageView imageView;
    public TextView titleView;
    public TextView totalEpisodeView;
    public TextView selectedLabelView;

    public SeriesListItemView(Context context) {
        super(context);
    }

    public SeriesListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when the layout has no select_image view.
     */
    public ImageView getImageView() {
        return imageView;
    }

    public void bind(SeriesListItem item) {
        titleView.setText(item.title);
        // The "http" prefix also matches "https" URLs; a null URL or any other scheme gets the
        // placeholder.
        if (imageView != null && item.imageUrl != null && item.imageUrl.startsWith("http")) {
            // A new task is started on every bind.
            LoadImageTask lit = new LoadImageTask(imageView, null, null);
            lit.execute(item.imageUrl);
        } else {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.self_loadingcover);
            }
        }
        totalEpisodeView.setText(item.totalEpisodeLabel);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.select_title);
        //imageView が存在しない場合もあるのでnullを許容する
        imageView = (ImageView) findViewById(R.id.select_image);
        totalEpisodeView = (TextView) findViewById(R.id.total_episode_num);
        selectedLabelView = (TextView) findViewById(R.id.selected_label);
    }

    /**
     * value is a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setSelectedLabelVisible(int value) {
        selectedLabelView.setVisibility(value);
    }
}
