/*
 * Models a reward advertising response that Gson fills from nested JSON: the top-level ad object
 * holds a ca_reward block of user ids and wall URLs and an app_driver block of site, media,
 * identifier and digest values. The getters return the parsed fields as they are, and any block
 * missing from the JSON stays null. The value field is set through its setter rather than from an
 * annotated JSON key.
 */
package com.talbeza.android.sh_onepiece.common;

import com.google.gson.annotations.SerializedName;

public final class RewardInfo {
    @SerializedName("ad")
    public Ad ad;

    public void setTestMode(boolean enableTestMode) {
    }

    public Ad getAd() {
        return ad;
    }

    public String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public class AdIronSource {
    }

    /**
     * Container for the per-network blocks under the ad key; either getter returns null when its
     * block is absent.
     */
    public class Ad {
        @SerializedName("ca_reward")
        public CaReward caReward;

        public CaReward getCaReward() {
            return caReward;
        }

        /**
         * Plain string fields from ca_reward, including the user id, its hashed form, and the
         * offerwall, detail and anywall URLs.
         */
        public class CaReward {
            @SerializedName("user_id")
            public String userId;

            @SerializedName("hashed_user_id")
            public String hashedUserId;

            @SerializedName("offerwall_url")
            public String offerwallUrl;

            @SerializedName("detail_url")
            public String detailUrl;

            @SerializedName("anywall_url")
            public String anywallUrl;

            public String getUserId() {
                return userId;
            }

            public String getHashedUserId() {
                return hashedUserId;
            }

            public String getOfferwallUrl() {
                return offerwallUrl;
            }

            public String getDetailUrl() {
                return detailUrl;
            }

            public String getAnywallUrl() {
                return anywallUrl;
            }
        }

        @SerializedName("app_driver")
        public AppDriver appDriver;

        public AppDriver getAppDriver() {
            return appDriver;
        }

        /**
         * Plain string fields from app_driver; digest is kept exactly as received, and nothing
         * here checks it.
         */
        public class AppDriver {
            @SerializedName("site_id")
            public String siteId;

            @SerializedName("media_id")
            public String mediaId;

            @SerializedName("identifier")
            public String identifier;

            @SerializedName("digest")
            public String digest;

            public String getSiteId() {
                return siteId;
            }

            public String getMediaId() {
                return mediaId;
            }

            public String getIdentifier() {
                return identifier;
            }

            public String getDigest() {
                return digest;
            }
        }

        public class AdStir {
        }
    }
}
