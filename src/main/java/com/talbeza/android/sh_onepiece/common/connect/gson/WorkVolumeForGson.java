/*
 * Gson target for a page of volumes. Unlike the episode page, price_in_coin is a primitive int, so
 * a missing price reads as 0 rather than null.
 */
package com.talbeza.android.sh_onepiece.common.connect.gson;

import java.util.List;

/**
 * One page of the volumes of a work.
 */
public class WorkVolumeForGson {
    public int total_pages;
    public List<VolumeContents> contents;

    public static class VolumeContents {
        public String content_id;
        public String cover_url;
        public int serial_volume;
        public String name;
        public int price_in_coin;
    }
}
