/*
 * Gson target for a serials page, filled by JSON field name. A missing number stays 0 and a
 * missing list stays null.
 */
package com.talbeza.android.sh_onepiece.common.connect.gson;

import java.util.List;

/**
 * One page of serials.
 */
public class SerialsForGson {
    public int total_entries;
    public List<Serial> serials;

    public static class Serial {
        public String serial_name;
        public String title;
        public String image_url;
        public int contents_count;
    }
}
