/*
 * Holds the display values of one series row, filled in by SeriesListFragment.populateItems.
 */
package com.talbeza.android.sh_onepiece.episode;

public class SeriesListItem {
    public String seriesId;
    public String workIdToken;
    public String title;
    public String imageUrl;
    public String totalEpisodeLabel;
}
