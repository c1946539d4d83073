/*
 * A series picker screen that wires a fixed set of buttons to one click listener and maps each
 * button's view ID to a work ID string resource. A click on a known button starts
 * SeriesScreenActivity with that work ID under the "KEY_WORK_ID_TOKEN" extra, which is the same
 * key SeriesVolumeFragment reads from its arguments, and then closes this screen. The cancel
 * button only closes it. A button gets a listener only if its ID is in seriesButtonIds, and a
 * click does something only if getWorkIdByViewId has a case for it, so the two must be kept in
 * step.
 */
package com.talbeza.android.sh_onepiece.series;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.app.CustomActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of series to choose from
 */
public class SeriesSelectActivity extends CustomActivity {
    /**
     * onCreate walks these IDs to attach seriesClickListener, so a series button left out of this
     * list never responds to taps.
     */
    public static final List<Integer> seriesButtonIds = new ArrayList<Integer>();
    static {
        seriesButtonIds.add(Integer.valueOf(R.id.series_hana_nochi_hare));
        seriesButtonIds.add(Integer.valueOf(R.id.series_tora_to_okami));
        seriesButtonIds.add(Integer.valueOf(R.id.series_cat_street));
        seriesButtonIds.add(Integer.valueOf(R.id.series_matsuri_special));
        seriesButtonIds.add(Integer.valueOf(R.id.series_ibara_no_kanmuri));
        seriesButtonIds.add(Integer.valueOf(R.id.series_hana_yori_dango));
    }

    /**
     * One listener serves every series button and tells them apart by the clicked view's ID.
     */
    public final View.OnClickListener seriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Decide the work ID based on the view ID
            String workId = getWorkIdByViewId(id);
            // A null result means the ID has no case in the switch, so the tap starts nothing.
            if (workId == null) {
                // Unknown view IDs are ignored
                return;
            }

            Intent intent = new Intent(SeriesSelectActivity.this, SeriesScreenActivity.class);
            intent.putExtra("KEY_WORK_ID_TOKEN", workId);
            startActivity(intent);
            // Finishing removes the selector from the back stack, so going back from the series
            // screen does not return here.
            finish();
        }
    };

    public final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.series_select_activity);

        // Analytics tracking
        AnalyticsConfig.action.trackScreen("series_select");

        // Add event listeners
        for (Integer viewId : seriesButtonIds) {
            View view = findViewById(viewId.intValue());
            // An ID in the list that is missing from this layout is skipped rather than failing.
            if (view == null) {
                continue;
            }
            view.setOnClickListener(seriesClickListener);
        }

        // The cancel button is optional in the layout and gets its listener only when present.
        View cancelButton = findViewById(R.id.cancel_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(cancelClickListener);
        }
    }

    /**
     * @param viewId ID of view to get work ID
     * @return Work ID for passed view, or null if it is not found
     */
    public final String getWorkIdByViewId(int viewId) {
        String workId = null;
        // An ID with no matching case falls through and keeps the initial null, which the click
        // listener treats as "ignore".
        switch (viewId) {
            case R.id.series_hana_nochi_hare:
                workId = getString(R.string.series_select_work_id_hana_nochi_hare);
                break;
            case R.id.series_tora_to_okami:
                workId = getString(R.string.series_select_work_id_tora_to_okami);
                break;
            case R.id.series_cat_street:
                workId = getString(R.string.series_select_work_id_cat_street);
                break;
            case R.id.series_matsuri_special:
                workId = getString(R.string.series_select_work_id_matsuri_special);
                break;
            case R.id.series_ibara_no_kanmuri:
                workId = getString(R.string.series_select_work_id_ibara_no_kanmuri);
                break;
            case R.id.series_hana_yori_dango:
                workId = getString(R.string.series_select_work_id_hana_yori_dango);
                break;
        }
        return workId;
    }
}
