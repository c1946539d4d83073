/*
 * Shows one episode row of a series screen. Once inflation has wired up the child views,
 * bindEpisodeData fills them from a WorksInfo.EpisodeData: it loads the cover through Glide,
 * splits the subtitle into volume and intro text, and toggles the free icon. The free check also
 * reads the list passed to setDownloadableList, and it reads that list at bind time, so set the
 * list before binding for it to count.
 */
package com.talbeza.android.sh_onepiece.series;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.WorksInfo;
import com.talbeza.android.sh_onepiece.store.view.CoverImageView;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The view fields are public and are assigned in onFinishInflate. They stay null until inflation
 * finishes, so bindEpisodeData and setAlreadyReadBackground need an inflated row.
 */
public class SeriesEpisodeListItemView extends RelativeLayout {
    public TextView  volumeText;
    public TextView  introText;
    public CoverImageView coverImage;
    public ImageView freeIcon;
    public LinearLayout itemBackground;
    public List<String> downloadableList;

    public SeriesEpisodeListItemView(Context context) {
        super(context);
    }

    public SeriesEpisodeListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesEpisodeListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindEpisodeData(WorksInfo.EpisodeData episodeData) {
        String volumeAndIntroText = episodeData.getSubtitle();

        // The subtitle is split only when it holds a space. A limit of -1 keeps trailing empty
        // strings, so "Vol.3 " gives ["Vol.3", ""] and the intro is set empty. Only the first two
        // pieces are used: "A B C" shows "A" and "B".
        String[] wordArray = null;
        if (!TextUtils.isEmpty(volumeAndIntroText) && volumeAndIntroText.contains(" ")) {
            wordArray = volumeAndIntroText.split(" ", -1);
        }
        // Glide loads the image asynchronously into coverImage, cropped to fill it.
        Glide.with(getContext()).load(episodeData.getImageUrl()).centerCrop().into(coverImage);
        if (wordArray != null) {
            volumeText.setText(wordArray[0]);
            introText.setText(wordArray[1]);
        } else {
            // When there is no space, or the subtitle is empty, the title goes in the volume text
            // and introText keeps whatever it held before.
            volumeText.setText(episodeData.getTitle());
        }

        // The free icon is hidden first and then made visible here when needed. A price of 0 and a
        // work id found in downloadableList each show it on their own.
        freeIcon.setVisibility(View.GONE);
        if (episodeData.getPrice() == 0) {
            // 無料タグを付ける
            freeIcon.setVisibility(View.VISIBLE);
        }
        if (SeriesUtils.containsWorkId(downloadableList, episodeData.getContentsId())) {
            // ダウンロード可能リストに含まれていれば無料アイコンを表示
            freeIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // 第x巻テキストViewを取得
        volumeText =  (TextView) this.findViewById(R.id.episode_volume);
        // 紹介テキストViewを取得
        introText =  (TextView) this.findViewById(R.id.episode_intro);
        // 画像ViewおよびFreeアイコンを取得
        coverImage =  (CoverImageView) this.findViewById(R.id.episode_image);
        freeIcon = (ImageView) this.findViewById(R.id.episode_free_icon);
        itemBackground = (LinearLayout) this.findViewById(R.id.episode_list_item_bg);
    }

    public void setDownloadableList(List<String> downloadableList) {
        this.downloadableList = downloadableList;
    }

    public void setAlreadyReadBackground() {
        itemBackground.setBackground(getResources().getDrawable(R.drawable.series_screen_already_read_episode_selector));
    }
}
