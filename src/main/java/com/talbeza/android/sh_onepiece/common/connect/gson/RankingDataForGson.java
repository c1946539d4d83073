/*
 * Gson target for one page of a ranking. Each entry of works carries its token, title, image URL,
 * author names and catchphrase, and every field is filled from the JSON key with the same name.
 */
package com.talbeza.android.sh_onepiece.common.connect.gson;

import java.util.List;

/**
 * One page of a ranking.
 */
public class RankingDataForGson {
    /**
     * Keys missing from the JSON leave their fields at Java defaults: 0 for both totals, and null
     * for works.
     */
    public int total_entries;
    public int total_pages;
    public List<Works> works;

    public static class Works {
        public String work_id_token;
        public String title;
        public Image image;
        public List<Authors> authors;
        public CustomFields custom_fields;
    }

    public static class Image {
        public String url;
    }

    public static class Authors {
        public String name;
    }

    public static class CustomFields {
        public String catchphrase;
    }
}
