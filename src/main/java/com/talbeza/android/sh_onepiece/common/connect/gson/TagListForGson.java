package com.talbeza.android.sh_onepiece.common.connect.gson;

import java.util.List;

/**
 * One page of the tags of a tag group.
 */
public class TagListForGson {
    public int total_entries;
    public List<Tag> tags;

    public static class Tag {
        public String name;
    }
}
