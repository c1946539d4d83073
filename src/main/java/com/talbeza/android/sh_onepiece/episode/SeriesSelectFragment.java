/*
 * A SeriesListFragment used as the first series selection screen. It records a screen view event
 * in onCreate. After the parent builds the list view, it changes the header: it sets the title
 * text and banner image, hides the back button and resizes the banner with TopUtils.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;
import com.talbeza.android.sh_onepiece.store.topscreen.TopUtils;

/** シリーズを選択する画面のフラグメント */
public class SeriesSelectFragment extends SeriesListFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ページ表示イベント
        AnalyticsConfig.action.trackScreen("daily_episode_series_first_select");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All list loading and click handling come from the parent; only the header is changed
        // here.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView txtTitle = (TextView) view.findViewById(R.id.series_list_title);
        ImageView imgBanner = (ImageView) view.findViewById(R.id.series_list_banner);
        ImageButton backButton = (ImageButton) view.findViewById(R.id.back_btn);

        txtTitle.setText(getActivity().getText(R.string.series_select_title));
        imgBanner.setImageResource(R.drawable.icon);
        // With the back button hidden this screen offers no in-list way back.
        backButton.setVisibility(View.GONE);

        // The banner is sized through TopUtils with the middle position and the two fixed float
        // values.
        TopUtils.adjustViewSize(getActivity(), imgBanner, StoreTopView.enumViewPosition.middle, 105f, 318f);

        return view;
    }
}
