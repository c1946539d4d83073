/*
 * Holds value objects for a work, its episodes and its volumes. Every field is public and final
 * and is set once in the constructor. The getters return those fields, several under names that
 * differ from the field names. WorksInfoConnectTools.toWorkData builds WorkData from the parsed
 * works answer.
 */
package com.talbeza.android.sh_onepiece.common;

import java.util.List;

/**
 * Works, episodes and volumes as the works API describes them.
 */
public class WorksInfo {

    /** A work (series). Empty strings from the server arrive here as null. */
    public static class WorkData {
        public final String workIdToken;
        public final String title;
        public final String titlePronunciation;
        public final String description;
        /**
         * This is a primitive, so unlike the string fields it is never null; the empty-to-null
         * rule does not reach it.
         */
        public final boolean concluded;
        /** Wide header image of the series screen. */
        public final String landscapeImageUrl;
        /**
         * Author names in answer order; when built by toWorkData, authorNamesKana at the same
         * index is the kana name of the same author.
         */
        public final List<String> authorNames;
        public final List<String> authorNamesKana;
        public final String colorWorkIdToken;
        public final String monochromeWorkIdToken;
        public final String shareMessage;
        /** Link of the series screen's footer banner. */
        public final String bottomBannerUrl;
        /**
         * This field has no getter here, like titlePronunciation, concluded, authorNamesKana,
         * overlayBannerUrl and episodeCount; read the field directly.
         */
        public final String image3Url;
        public final String catchphrase;
        public final String overlayBannerUrl;
        public final String imageUrl;
        /**
         * Count taken from the answer's episode_count, not the length of any episode list held
         * here.
         */
        public final int episodeCount;
        /** The episode list starts at the first episode (ascending). */
        public final boolean showListFrom1st;
        public final String prerollAdId;
        public final String topAdId;

        /**
         * Stores each argument as given, with no checks or defaults; the lists are kept as the
         * same objects, so later changes the caller makes to them show through.
         */
        public WorkData(String workIdToken, String title, String titlePronunciation, String description,
                boolean concluded, String landscapeImageUrl, List<String> authorNames, List<String> authorNamesKana,
                String colorWorkIdToken, String monochromeWorkIdToken, String shareMessage, String bottomBannerUrl,
                String image3Url, String catchphrase, String overlayBannerUrl, String imageUrl, int episodeCount,
                boolean showListFrom1st, String prerollAdId, String topAdId) {
            this.workIdToken = workIdToken;
            this.title = title;
            this.titlePronunciation = titlePronunciation;
            this.description = description;
            this.concluded = concluded;
            this.landscapeImageUrl = landscapeImageUrl;
            this.authorNames = authorNames;
            this.authorNamesKana = authorNamesKana;
            this.colorWorkIdToken = colorWorkIdToken;
            this.monochromeWorkIdToken = monochromeWorkIdToken;
            this.shareMessage = shareMessage;
            this.bottomBannerUrl = bottomBannerUrl;
            this.image3Url = image3Url;
            this.catchphrase = catchphrase;
            this.overlayBannerUrl = overlayBannerUrl;
            this.imageUrl = imageUrl;
            this.episodeCount = episodeCount;
            this.showListFrom1st = showListFrom1st;
            this.prerollAdId = prerollAdId;
            this.topAdId = topAdId;
        }

        public String getWorkIdToken() {
            return workIdToken;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /**
         * The title image is the landscape image URL; imageUrl and image3Url are separate images
         * with their own fields.
         */
        public String getTitleImageUrl() {
            return landscapeImageUrl;
        }

        public List<String> getAuthorNames() {
            return authorNames;
        }

        public String getColorWorkId() {
            return colorWorkIdToken;
        }

        public String getMonochromeWorkId() {
            return monochromeWorkIdToken;
        }

        public String getShareMessage() {
            return shareMessage;
        }

        public String getFooterLinkUrl() {
            return bottomBannerUrl;
        }

        public String getCatchphrase() {
            return catchphrase;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * toWorkData sets this from custom_fields.show_list_from_1st; a work without custom fields
         * gets the value a fresh CustomFields holds.
         */
        public boolean isEpisodeOrderAscending() {
            return showListFrom1st;
        }

        public String getPrerollAdId() {
            return prerollAdId;
        }

        public String getTopAdId() {
            return topAdId;
        }
    }

    /** An episode of a work. The list totals are copied into every episode of a page. */
    public static class EpisodeData {
        public final int totalEntries;
        public final int totalPages;
        public final int serialVolume;
        public final String contentId;
        public final String coverUrl;
        /** Text between the brackets of "[label]title", or null. */
        public final String label;
        /** The name without its "[label]" part. */
        public final String displayName;
        public final int priceInCoin;
        public final boolean isNew;
        public final boolean isFree;
        public final String freeToPpvUntil;
        public final String updateNotificationDate;
        public final int rewardCoinOfReading;
        /** The name as the server gave it. */
        public final String name;
        public final String caUrlLink;

        /**
         * priceInCoin is a boxed Integer that is unboxed when assigned, so passing null throws
         * NullPointerException; all other arguments are stored as given.
         */
        public EpisodeData(int totalEntries, int totalPages, int serialVolume, String contentId, String coverUrl,
                String label, String displayName, Integer priceInCoin, boolean isNew, boolean isFree,
                String freeToPpvUntil, String updateNotificationDate, int rewardCoinOfReading, String name,
                String caUrlLink) {
            this.totalEntries = totalEntries;
            this.totalPages = totalPages;
            this.serialVolume = serialVolume;
            this.contentId = contentId;
            this.coverUrl = coverUrl;
            this.label = label;
            this.displayName = displayName;
            this.priceInCoin = priceInCoin;
            this.isNew = isNew;
            this.isFree = isFree;
            this.freeToPpvUntil = freeToPpvUntil;
            this.updateNotificationDate = updateNotificationDate;
            this.rewardCoinOfReading = rewardCoinOfReading;
            this.name = name;
            this.caUrlLink = caUrlLink;
        }

        /**
         * This is the list total copied into each episode, so any episode of a page gives the same
         * value for the whole list.
         */
        public int getTotalPages() {
            return totalPages;
        }

        public String getContentsId() {
            return contentId;
        }

        /** The serial volume (episode number). */
        public int getEpisodeNumber() {
            return serialVolume;
        }

        public String getImageUrl() {
            return coverUrl;
        }

        /** The whole name, label included. */
        public String getTitle() {
            // Returns name as stored; label and displayName are separate constructor arguments, so
            // this class neither splits nor joins them.
            return name;
        }

        /** The name without its label, such as "Episode 3 Title". */
        public String getSubtitle() {
            return displayName;
        }

        /** Price in coins. */
        public int getPrice() {
            return priceInCoin;
        }
    }

    /** A volume of a work. The page count of the list is copied into every volume. */
    public static class VolumeData {
        /**
         * The list's page count, repeated in each volume of a page; any one item gives it.
         */
        public final int totalPageCount;
        public final String contentId;
        public final String coverUrl;
        public final int serialVolume;
        public final String name;
        public final int priceInCoin;

        /**
         * Unlike EpisodeData, priceInCoin is a plain int here, so there is no unboxing.
         */
        public VolumeData(int totalPageCount, String contentId, String coverUrl, int serialVolume, String name, int priceInCoin) {
            this.totalPageCount = totalPageCount;
            this.contentId = contentId;
            this.coverUrl = coverUrl;
            this.serialVolume = serialVolume;
            this.name = name;
            this.priceInCoin = priceInCoin;
        }

        public int getTotalPageCount() {
            return totalPageCount;
        }

        public String getContentsId() {
            return contentId;
        }

        public String getCoverImageUrl() {
            return coverUrl;
        }

        /**
         * Returns serialVolume, the same field that EpisodeData exposes as getEpisodeNumber.
         */
        public int getVolumeNumber() {
            return serialVolume;
        }

        public String getTitle() {
            return name;
        }

        /** Price in coins. */
        public int getPrice() {
            return priceInCoin;
        }
    }
}
