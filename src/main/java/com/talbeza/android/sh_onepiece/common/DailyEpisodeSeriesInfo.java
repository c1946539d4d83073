/*
 * Immutable Serializable value holding one daily free episode series, with every public final
 * field set once by the constructor.
 */
package com.talbeza.android.sh_onepiece.common;

import java.io.Serializable;

/**
 * One series offered for daily free episodes (a DAILY_EPISODE_SERIES row).
 */
public class DailyEpisodeSeriesInfo implements Serializable {
    /**
     * A fixed serial version lets serialized instances read back as long as the field set stays
     * the same.
     */
    private static final long serialVersionUID = 1L;

    /** individual_sequential_delivery_id */
    public final String seriesId;
    public final String workIdToken;
    public final String title;
    /** latest_serial_volume */
    public final int totalEpisodeCount;
    /** work.image.url */
    public final String imageUrl;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public DailyEpisodeSeriesInfo(String seriesId, String workIdToken, String title, int totalEpisodeCount, String imageUrl) {
        this.seriesId = seriesId;
        this.workIdToken = workIdToken;
        this.title = title;
        this.totalEpisodeCount = totalEpisodeCount;
        this.imageUrl = imageUrl;
    }
}
