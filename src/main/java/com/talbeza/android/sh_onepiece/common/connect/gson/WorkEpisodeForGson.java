package com.talbeza.android.sh_onepiece.common.connect.gson;

import java.util.List;
import java.util.Map;

/**
 * One page of the episodes of a work.
 */
public class WorkEpisodeForGson {
    public int total_entries;
    public int total_pages;
    public List<EpisodeContents> contents;

    public static class EpisodeContents {
        public String content_id;
        public String cover_url;
        public int serial_volume;
        /** "[label]title". */
        public String name;
        /** Null for an episode that cannot be bought with coins. */
        public Integer price_in_coin_for_ppv;
        public boolean is_new;
        public boolean is_free;
        public String free_to_ppv_until;
        public String update_notification_date;
        public int reward_coin_of_reading;
        public Tags tags;
    }

    public static class Tags {
        /** Tag name to tag value; the first name is the link. */
        public Map<String, Object> ca_url_link;
    }
}
