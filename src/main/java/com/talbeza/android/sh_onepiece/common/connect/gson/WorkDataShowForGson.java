/*
 * Gson target for one work. Gson sets each field from the JSON key of the same name and builds
 * image, image3 and landscape_image as nested Image objects. Absent strings and objects stay null,
 * and absent numbers and flags stay 0 or false.
 */
package com.talbeza.android.sh_onepiece.common.connect.gson;

import java.util.List;

/**
 * One work as the works API answers it (field names are the JSON names).
 */
public class WorkDataShowForGson {
    public String work_id_token;
    public String title;
    public String title_pronunciation;
    public String description;
    /**
     * A missing key reads as false, the same as an explicit false.
     */
    public boolean concluded;
    public int episode_count;
    public Image image;
    public Image image3;
    public Image landscape_image;
    public List<Authors> authors;
    /**
     * Null when the answer has no custom_fields object, so readers must check it before reading
     * any field inside.
     */
    public CustomFields custom_fields;

    public static class Image {
        public String url;
    }

    public static class Authors {
        public String name;
        public String name_kana;
    }

    public static class CustomFields {
        public String color_work_id_token;
        public String monochrome_work_id_token;
        public String share_string_jumpplus;
        public String bottom_banner_url;
        public String catchphrase;
        public String overlay_banner_url;
        /**
         * Defaults to false when the key is absent.
         */
        public boolean show_list_from_1st;
        public String ad_gdfp_preroll_op_android;
        public String ad_gdfp_top_op_android;
    }
}
