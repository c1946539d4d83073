package com.talbeza.android.sh_onepiece.preference.connect.gson;

import java.util.List;

/**
 * Inquiry categories as the inquiry category API answers them (field names are the JSON names).
 */
public class CategoryDataForGson {
    public List<InquiryCategory> inquiry_categories;

    public static class InquiryCategory {
        public String inquiry_category_id_token;
        public String display_name;
    }
}
