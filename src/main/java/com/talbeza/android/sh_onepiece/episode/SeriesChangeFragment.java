/*
 * Shows the shared series list with a selection title and the app icon as banner, and records a
 * screen view for analytics when created. It relies on SeriesListFragment's layout having the
 * title and banner views, then sizes the banner with TopUtils.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;
import com.talbeza.android.sh_onepiece.store.topscreen.TopUtils;

/**作品選択用のFragment
 *
 */
public class SeriesChangeFragment extends SeriesListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AnalyticsのviewNameを設定します。
        AnalyticsConfig.action.trackScreen("daily_episode_series_change");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent's layout must contain series_list_title and series_list_banner, or the
        // lookups below return null.
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        TextView tv = (TextView) layout.findViewById(R.id.series_list_title);
        ImageView imageView = (ImageView) layout.findViewById(R.id.series_list_banner);
        tv.setText(getActivity().getText(R.string.series_select_title));

        imageView.setImageResource(R.drawable.icon);
        // Sizes the banner for the middle position using the fixed values 105 and 318.
        TopUtils.adjustViewSize(getActivity(), imageView,
                StoreTopView.enumViewPosition.middle, 105f, 318f);

        return layout;
    }

}
