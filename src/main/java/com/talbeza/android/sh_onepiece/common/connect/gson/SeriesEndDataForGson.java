/*
 * Gson target for the concluded-works answer. Each work carries a token, title, image URL and
 * author names, each filled from the JSON key with the same name.
 */
package com.talbeza.android.sh_onepiece.common.connect.gson;

import java.util.List;

/**
 * Concluded works.
 */
public class SeriesEndDataForGson {
    /**
     * Null when the answer has no works key.
     */
    public List<Works> works;

    public static class Works {
        public String work_id_token;
        public String title;
        public Image image;
        public List<Authors> authors;
    }

    public static class Image {
        public String url;
    }

    public static class Authors {
        public String name;
    }
}
