package com.talbeza.android.sh_onepiece.common;

/**
 * The user's daily free episode setting (a DAILY_EPISODE_SETTING row).
 */
public class DailyEpisodeSettingInfo {
    public final String workIdToken;
    public final String startDate;
    /** start_volume */
    public final int startEpisode;
    /** JSON text of the current downloadable contents. */
    public final String currentDownloadableEpisode;
    /** state, e.g. "paused" */
    public final String deliveryState;

    public DailyEpisodeSettingInfo(String workIdToken, String startDate, int startEpisode,
            String currentDownloadableEpisode, String deliveryState) {
        this.workIdToken = workIdToken;
        this.startDate = startDate;
        this.startEpisode = startEpisode;
        this.currentDownloadableEpisode = currentDownloadableEpisode;
        this.deliveryState = deliveryState;
    }

    /**
     * One element of current_downloadable_contents: an episode that can be read for free now.
     */
    public static class CurrentDownloadableContentsInfo {
        public final String individualSequentialDeliveryId;
        public final String workIdToken;
        public final String contentId;
        public final int serialVolume;

        public CurrentDownloadableContentsInfo(String individualSequentialDeliveryId, String workIdToken,
                String contentId, int serialVolume) {
            this.individualSequentialDeliveryId = individualSequentialDeliveryId;
            this.workIdToken = workIdToken;
            this.contentId = contentId;
            this.serialVolume = serialVolume;
        }
    }
}
