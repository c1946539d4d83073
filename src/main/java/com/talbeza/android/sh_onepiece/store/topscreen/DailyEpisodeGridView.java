/*
 * Builds the store top screen's daily episode section and fills its grid of episode cells.
 * bindSection inflates the section layout, sets its title and wires two buttons: one opens the
 * series screen for works whose id starts with "MAINICHI_", and the other opens the daily episode
 * select screen. setItems then lays out one DailyEpisodeGridChild per item in a GridLayout, sizing
 * each cell and registering it with topView. When the context is an Activity, a tap on a cell
 * passes the item and the work id to topView.startViewer. bindSection must run before setItems,
 * which returns at once while contentLayout is null.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.episode.DailyEpisodeSelectActivity;
import com.talbeza.android.sh_onepiece.series.SeriesScreenActivity;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

import java.util.List;

public class DailyEpisodeGridView extends LinearLayout {

    public GridLayout gridLayout;
    public StoreTopView topView;

    public SectionItem section;

    public MGDatabaseManager databaseManager = null;

    public final LayoutInflater inflater;

    public LinearLayout contentLayout;

    public ImageView notFreeButton;
    public ImageView changeProductButton;

    /**
     * The context as passed in, while the superclass gets the application context; the Activity
     * checks and casts in the click handlers use this field.
     */
    public Context context;

    /**
     * Holds the first item's getExtraCount value from the last non-empty setItems call; the
     * not-free button sends it as KEY_FOCUSED_EPISODE.
     */
    public int firstEpisodeId;

    public DailyEpisodeGridView(Context context) {
        super(context.getApplicationContext());
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View bindSection(SectionItem section) {
        // Inflated with no parent and returned, so the caller places it; every later view lookup
        // in this class goes through contentLayout.
        contentLayout = (LinearLayout) inflater.inflate(R.layout.daily_episode_grid_view, null);

        this.section = section;

        if (contentLayout != null) {
            if (this.section != null) {
                TopUtils.setSectionTitle(this.section, contentLayout, topView);
            }

            notFreeButton = (ImageView) contentLayout.findViewById(R.id.not_free_episode);

            changeProductButton = (ImageView) contentLayout.findViewById(R.id.change_product);

            // Both buttons are sized for the middle position and then registered with topView,
            // which must already be set.
            TopUtils.adjustViewSize(context.getApplicationContext(), notFreeButton, StoreTopView.enumViewPosition.middle, (float)95, (float)304);

            TopUtils.adjustViewSize(context.getApplicationContext(), changeProductButton, StoreTopView.enumViewPosition.middle, (float)35, (float)304);

            topView.addEffectView(notFreeButton, StoreTopView.enumViewPosition.middle);
            topView.addEffectView(changeProductButton, StoreTopView.enumViewPosition.middle);

            notFreeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Activity activity = (Activity) context;
                    String work_id = databaseManager.getWorkIdToken();
                    // Only "MAINICHI_" ids open the series screen, with the prefix stripped, e.g.
                    // "MAINICHI_CATSTREET_COLOR" is sent as "CATSTREET_COLOR"; other ids or a null
                    // id make the tap do nothing.
                    if(work_id!=null && work_id.startsWith("MAINICHI_")){
                        work_id = work_id.replace("MAINICHI_","");
                        Intent it_check = new Intent();
                        it_check.setClass(activity, SeriesScreenActivity.class);
                        it_check.putExtra("KEY_WORK_ID_TOKEN", work_id);
                        it_check.putExtra("KEY_FOCUSED_EPISODE",firstEpisodeId);
                        activity.startActivity(it_check);
                    }
                }
            });
            changeProductButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(context instanceof Activity){
                        Intent intent = new Intent(context, DailyEpisodeSelectActivity.class);
                        intent.putExtra("KEY_ADD_FRAGMENT", DailyEpisodeSelectActivity.FragmentKind.SERIES_CHANGE);
                        ((Activity)context).startActivity(intent);
                    }
                }
            });
        }

        return contentLayout;
    }

    /**
     * topView and databaseManager are needed by bindSection, setItems and the tap handlers; the
     * two shorter constructors leave them unset.
     */
    public DailyEpisodeGridView(
            Context context,
            StoreTopView topView,
            MGDatabaseManager databaseManager,
            MGPurchaseContentsManager purchaseManager,
            SyncManager syncManager,
            MGFileManager fileManager,
            MGDownloadServiceManager downloadServiceManager,
            MGDownloadManager downloadManager
    ) {
        this(context);
        this.topView = topView;
        this.databaseManager = databaseManager;
    }

    public void setItems(List<MGOnlineContentsListItem> contents) {

        if (contentLayout == null)
            return;

        // Runs before the empty-list check, so the button image is refreshed even when no cells
        // are built.
        changeImageOfNotFreeButton();

        gridLayout = (GridLayout) contentLayout.findViewById(R.id.daily_episode_grid);

        // A null or empty list returns before removeAllViews, so cells from an earlier call
        // remain; clearGrid empties them.
        if (section == null || contents == null || contents.isEmpty())
            return;

        firstEpisodeId = contents.get(0).getExtraCount();

        gridLayout.removeAllViews();


        int itemCount = contents.size();
        int rowParam = 0;
        Resources res = context.getResources();

        for(int i = 0; i< contents.size(); i++){

            final MGOnlineContentsListItem item = contents.get(i);

            final View view;
            final DailyEpisodeGridChild gridChild;

            gridChild = new DailyEpisodeGridChild(this.context.getApplicationContext());

            // Caching is turned off for each item's image info before its cover loads.
            if (item.getImageInfo() != null)
                item.getImageInfo().setCacheEnabled(false);

            // Gridのレイアウト設定
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();

            // 2列分の幅で置くか(2)、1列分の幅で置くか(1)
            int colSpan;
            if (itemCount == 4 || itemCount == 6 || itemCount == 8) {
                // With 6 items, the first and last span both columns and items 1 to 4 take one
                // column each.
                colSpan = (i == 0 || i == itemCount - 1) ? 2 : 1;
            } else if (itemCount == 5 || itemCount == 7) {
                // With 5 or 7 items, the last two also span both columns, so the single-column
                // items still pair up in rows.
                colSpan = (i == 0 || i == itemCount - 1 || i == itemCount - 2) ? 2 : 1;
            } else {
                colSpan = 2;
            }

            // With 1 to 3 items, or more than 8, every cell spans both columns, alone in row i.
            boolean fewItems = itemCount < 4 || itemCount > 8;
            // In the paired layouts, only even, non-first, non-last indices go to the right
            // column; for 6 items that is items 2 and 4.
            int colCount = (!fewItems && i != itemCount - 1 && i % 2 == 0 && i != 0) ? 1 : 0;
            int rowCount = fewItems ? i : rowParam;
            // 次の行に進む
            if (!fewItems && i != itemCount - 1 && (i % 2 == 0 || i == itemCount - 2)) {
                // rowCount was read before this step, so a pair shares a row. With 5 items: item 0
                // is in row 0, items 1 and 2 in row 1, item 3 in row 2 and item 4 in row 3.
                rowParam++;
            }

            params.columnSpec = GridLayout.spec(colCount, colSpan);
            params.rowSpec = GridLayout.spec(rowCount, 1);

            boolean singleColumn = colSpan == 1;
            if(singleColumn){
                // Single-column cells use the first image view, wide cells the second.
                view = gridChild.inflateItem(item,true);
            }else{
                view = gridChild.inflateItem(item,false);
            }
            if(gridChild.getCoverImage()!=null)
                topView.addImageView(gridChild.getCoverImage());

            // タップ時イベント記述
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof Activity){
                        // The work id is read at tap time, not when the grid is built.
                        String work = databaseManager.getWorkIdToken();
                        // イベント処理
                        topView.startViewer(item, work);
                    }
                }
            };
            view.setOnClickListener(clickListener);
            float height = (float) 160;

            StoreTopView.enumViewPosition key;
            // Wide cells are sized as middle with height 304; single cells keep 160 and are left
            // or right by their column.
            if (colSpan == 2) {
                key = StoreTopView.enumViewPosition.middle;
                height = (float) 304;
            } else if (colCount == 0) {
                key = StoreTopView.enumViewPosition.left;
            } else {
                key = StoreTopView.enumViewPosition.right;
            }
            // 縦方向のデフォルトmargin
            int margin = (int) (8 * res.getDisplayMetrics().density + 0.5f);
            // The margin is 8 dp in pixels, rounded: at density 2.0, 8 * 2.0 + 0.5 = 16.5 becomes
            // 16.
            params.bottomMargin = margin;
            view.setLayoutParams(params);

            TopUtils.adjustViewSize(context.getApplicationContext(), view, key, (float)95, height);

            gridChild.loadCover();

            if(i==0){
                //冒頭の新着アイコン表示
                view.findViewById(R.id.daily_episode_tag).setVisibility(VISIBLE);
            }

            gridLayout.addView(view);
            // Each cell is registered with topView under the same position key used for sizing.
            topView.addEffectView(view,key);
        }
    }

    private void changeImageOfNotFreeButton() {
        // Without the button or the database manager, the image is left as it is and an error is
        // logged.
        if (notFreeButton == null || databaseManager == null) {
            Log.e("PUBLIS", "DailyEpisodeGridView::changeImageOfNotFreeButton() "
                    + "mNotFreeButton or mDbmgr is null.");
            return;
        }

        String workId = databaseManager.getWorkIdToken();
        // A null work id logs an error and still sets R.drawable.icon.
        if (workId == null) {
            Log.e("PUBLIS", "DailyEpisodeGridView::changeImageOfNotFreeButton() "
                    + "work id is null.");
            notFreeButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
            return;
        }

        if (workId.equals("NARUTO_V2_COLOR") || workId.equals("NARUTO_V2_MONO")) {
            notFreeButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
        } else if (workId.equals("MAINICHI_TORATOOOKAMI_COLOR") || workId.equals("MAINICHI_TORATOOOKAMI_MONO")) {
            notFreeButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
        } else if (workId.equals("MAINICHI_CATSTREET_COLOR") || workId.equals("MAINICHI_CATSTREET_MONO")) {
            notFreeButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
        } else if (workId.equals("MAINICHI_MATSURISPECIAL_COLOR") || workId.equals("MAINICHI_MATSURISPECIAL_MONO")) {
            notFreeButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
        } else if (workId.equals("MAINICHI_HANAYORIDANGO_COLOR") || workId.equals("MAINICHI_HANAYORIDANGO_MONO")) {
            notFreeButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
        } else {
            notFreeButton.setImageDrawable(getResources().getDrawable(R.drawable.icon));
        }
    }

    /**
     * Removes the cells only; firstEpisodeId and the section views stay.
     */
    public void clearGrid(){
        if(gridLayout!=null)
            gridLayout.removeAllViews();
    }

    /**
     * Used when inflated from XML; topView and databaseManager stay null until set.
     */
    public DailyEpisodeGridView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        this.context=context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
