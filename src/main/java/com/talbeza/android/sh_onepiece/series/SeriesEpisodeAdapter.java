/*
 * Binds episode data to recycled SeriesEpisodeListItemView rows of the series screen, wires each
 * row's tap to the viewer or to billing, and shades rows already read. The constructor measures
 * the screen and a fixed 62dp row height to estimate how many rows fit, which sizes the window
 * around the anchor position set by setAnchor. getView binds the episode, attaches a click
 * listener that hands off to SeriesScreenActivity, then picks the background from the reading
 * status and the filter list. The context is cast to Activity in the constructor and to
 * SeriesScreenActivity on each tap.
 */
package com.talbeza.android.sh_onepiece.series;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.WorksInfo;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.ReadingChapter;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;

import java.util.List;

public class SeriesEpisodeAdapter extends ArrayAdapter<WorksInfo.EpisodeData> {

    public LayoutInflater layoutInflater;
    public List<WorksInfo.EpisodeData> episodes;
    /**
     * An episode whose id is found here opens under its free work id instead of going to billing.
     */
    public List<String> downloadableList;
    public int itemLayoutResId;
    public final int itemHeight;
    public int visibleCount;
    public List<String> filterList;
    public Rect screenRect = null;
    /**
     * -1 means no anchor; setAnchor sets it together with rangeMode, where true selects the
     * visibleCount rows after the anchor and false the rows before it.
     */
    public int anchorPosition = -1;
    public boolean rangeMode;
    /**
     * Last reading chapter, compared with each episode number through
     * ReadingChapter.isMatchingChapter.
     */
    public int readingStatus = 0;
    public boolean showStatus = true;

    public SeriesEpisodeAdapter(
            Context context,
            int layoutResId,
            List<WorksInfo.EpisodeData> episodes,
            List<String> downloadableList
    ) {
        super(context, layoutResId, episodes);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayoutResId = layoutResId;
        this.episodes = episodes;
        this.downloadableList = downloadableList;

        Point sizePoint = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(sizePoint);
        screenRect = new Rect();
        screenRect.set(0, 0, sizePoint.x, sizePoint.y);

        // DPIをもとに1アイテムの高さを取得
        float density = context.getResources().getDisplayMetrics().density;
        // 62dp is rounded to pixels, and the screen height is then divided by it plus one for a
        // partial row: at density 2.0 this is 124 pixels, and a 1920-pixel screen gives 1920/124 +
        // 1 = 16 rows.
        itemHeight = (int) ((62 * density) + 0.5f);

        // 画面に表示できるアイテム数
        visibleCount = (screenRect.height() / itemHeight) + 1;
    }

    public void setReadingStatus(int status) {
        this.readingStatus = status;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    public View createItemView() {
        SeriesEpisodeListItemView view = (SeriesEpisodeListItemView) layoutInflater.inflate(itemLayoutResId, null);

        return view;
    }

    public void setAnchor(int position, boolean containMode) {
        anchorPosition = position;
        rangeMode = containMode;
    }

    public void reset() {
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SeriesEpisodeListItemView viewItem;
        if (convertView == null) {

            // convertViewの生成
            viewItem = (SeriesEpisodeListItemView) layoutInflater.inflate(itemLayoutResId, parent, false);
        } else {
            // convertViewの再利用
            viewItem = (SeriesEpisodeListItemView) convertView;
        }
        // Every bind, recycled rows included, is given the adapter's current downloadable list.
        viewItem.setDownloadableList(downloadableList);
        if (episodes.get(position) != null) {
            viewItem.bindEpisodeData(episodes.get(position));
            if (anchorPosition != -1) {
                // With anchor 10 and visibleCount 16, rangeMode accepts positions 10 to 26;
                // otherwise it accepts -6 to 10.
                if ((rangeMode && anchorPosition <= position && position <= (anchorPosition + visibleCount))
                            || (!rangeMode && (anchorPosition - visibleCount) <= position && position <= anchorPosition)) {
                    // The anchor is cleared once the last episode is bound inside the anchor
                    // window.
                    if (position == episodes.size() - 1) {
                        anchorPosition = -1;
                    }
                }
            }
            final SeriesEpisodeListItemView clickedItem = viewItem;
            final WorksInfo.EpisodeData episode = episodes.get(position);
            // A new listener replaces any listener left on a recycled row and captures this
            // position's episode.
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the activity reports a pending result or StoreUtils
                    // reports processing.
                    if (((SeriesScreenActivity) getContext()).isResultPending()) {
                        return;
                    }

                    if (StoreUtils.isProcessing()) {
                        return;
                    }

                    String targetWorksId = null;

                    String freeWorkId = SeriesUtils.toFreeWorkId(episode.getContentsId());

                    ((SeriesScreenActivity) getContext()).removeMismatchedDownloads();
                    MGDatabaseManager databaseManager = ((SeriesScreenActivity) getContext()).getDatabaseManager();
                    String canceledPpvContentId = ViewerUtil.getCanceledPpvContentId(databaseManager);
                    // A stored canceled Ppv content id takes priority: the episode is reopened
                    // through openEpisode with the rights id saved in preferences, and the steps
                    // below do not run.
                    if (canceledPpvContentId != null) {
                        // Integer.valueOf throws NumberFormatException if the stored text is not a
                        // number.
                        int canceledPpvRightsId = Integer.valueOf(databaseManager.getPreference("canceled_ppv_rights_is"));

                        if (SeriesUtils.containsWorkId(getDownloadableList(SeriesEpisodeAdapter.this), episode.getContentsId())) {
                            targetWorksId = freeWorkId;
                        } else {
                            targetWorksId = episode.getContentsId();
                        }

                        ((SeriesScreenActivity) getContext()).openEpisode(canceledPpvContentId, targetWorksId, null, canceledPpvRightsId, episode, clickedItem, -2);

                        return;
                    }

                    // Downloadable episodes skip billing: the hide-advertisement setting is reset
                    // and the viewer is prepared with the free work id; any other episode goes to
                    // the billing confirmation.
                    if (SeriesUtils.containsWorkId(getDownloadableList(SeriesEpisodeAdapter.this), episode.getContentsId())) {
                        targetWorksId = freeWorkId;
                        ViewerUtil.resetHideAdvertisement(((SeriesScreenActivity) getContext()).getDatabaseManager());
                        ((SeriesScreenActivity) getContext()).prepareToStartViewer2(targetWorksId, -2);
                        return;
                    }

                    ((SeriesScreenActivity) getContext()).prepareToBillingConfirm(null, episode, clickedItem);
                }
            });
        }

        // Both branches below set a background, so a recycled row does not keep the shading of the
        // episode it showed before.
        if (episodes.get(position) != null) {
            List<String> filterIdList = filterList;
            String workId = episodes.get(position).getContentsId();
            int chapterId = episodes.get(position).getEpisodeNumber();
            int lastReadingChapter = readingStatus;
            boolean isShowStatus = showStatus;

            boolean isAlreadyRead = false;
            if (ReadingChapter.isMatchingChapter(lastReadingChapter, chapterId)) {
                isAlreadyRead = true;
            } else if (filterIdList != null && filterIdList.size() > 0 && !workId.contains("SHSA_MG")) {
                // The last 11 characters of the work id (all of a shorter one) are matched as a
                // substring of each filter id.
                String filterTargetId = workId.substring(Math.max(0, workId.length() - 11));
                // For a 15-character work id, characters 4 through 14 form the target; ids
                // containing SHSA_MG are checked only against the reading status.
                for (String filterId : filterIdList) {
                    if (filterId.contains(filterTargetId)) {
                        isAlreadyRead = true;

                        break;
                    }
                }
            }

            if (isAlreadyRead) {
                viewItem.setAlreadyReadBackground();
            } else {
                viewItem.itemBackground.setBackgroundResource(R.color.white);
            }
        }

        return viewItem;
    }

    public void setFilterList(List<String> filterList) {
        this.filterList = filterList;
    }

    public static List getDownloadableList(SeriesEpisodeAdapter adapter) {
        return adapter.downloadableList;
    }
}
