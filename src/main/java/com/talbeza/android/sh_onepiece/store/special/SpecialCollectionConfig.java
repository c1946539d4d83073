/*
 * Holds two fixed tab definitions as JSON text and turns them into lists with Gson. One set is ten
 * kana-row tabs, each with its own sub-tab titles, and the other is twelve month tabs, each tied
 * to a feature category token id. Each getter parses its string again on every call, so callers
 * get fresh objects each time but pay the parsing cost repeatedly. The returned lists come from
 * Arrays.asList and are fixed-size.
 */
package com.talbeza.android.sh_onepiece.store.special;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 特集に関連する定数定義
 */
public class SpecialCollectionConfig {
    /**
     * Ten groups in display order. Each group's title is also its first sub-title; eight groups
     * have five sub-titles and two have three. The keys must match the SerializedName values in
     * CollectionFiftyOnTabTitle, or those fields stay null after parsing. The field is public and
     * not final, so a change made elsewhere changes what getFiftyOnTabTitles returns.
     */
    public static String titleJson =
            "[\n" +
                    "  {\n" +
                    "    \"title\" : \"あ\",\n" +
                    "    \"subTitles\" : [\"あ\", \"い\", \"う\", \"え\", \"お\"]\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"title\" : \"か\",\n" +
                    "    \"subTitles\" : [\"か\", \"き\", \"く\", \"け\", \"こ\"]\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"title\" : \"さ\",\n" +
                    "    \"subTitles\" : [\"さ\", \"し\", \"す\", \"せ\", \"そ\"]\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"title\" : \"た\",\n" +
                    "    \"subTitles\" : [\"た\", \"ち\", \"つ\", \"て\", \"と\"]\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"title\" : \"な\",\n" +
                    "    \"subTitles\" : [\"な\", \"に\", \"ぬ\", \"ね\", \"の\"]\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"title\" : \"は\",\n" +
                    "    \"subTitles\" : [\"は\", \"ひ\", \"ふ\", \"へ\", \"ほ\"]\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"title\" : \"ま\",\n" +
                    "    \"subTitles\" : [\"ま\", \"み\", \"む\", \"め\", \"も\"]\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"title\" : \"や\",\n" +
                    "    \"subTitles\" : [\"や\", \"ゆ\", \"よ\"]\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"title\" : \"ら\",\n" +
                    "    \"subTitles\" : [\"ら\", \"り\", \"る\", \"れ\", \"ろ\"]\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"title\" : \"わ\",\n" +
                    "    \"subTitles\" : [\"わ\", \"を\", \"ん\"]\n" +
                    "  }\n" +
                    "]\n";

    /**
     * Parses titleJson into an array and wraps it. Arrays.asList returns a list backed by that
     * array, so set works but add and remove throw UnsupportedOperationException.
     */
    public static List<CollectionFiftyOnTabTitle> getFiftyOnTabTitles() {
        Gson gson = new Gson();
        CollectionFiftyOnTabTitle[] data = gson.fromJson(titleJson, CollectionFiftyOnTabTitle[].class);

        return Arrays.asList(data);
    }

    /**
     * Follows the same pattern as getFiftyOnTabTitles for the month JSON. It can sit above the
     * string's declaration because static initializers finish before any static method of the
     * class can run.
     */
    public static List<CollectionMonthBirthdayTabInfo> getMonthBirthdayTabs() {
        Gson gson = new Gson();
        CollectionMonthBirthdayTabInfo[] data = gson.fromJson(monthBirthdayTabsJson, CollectionMonthBirthdayTabInfo[].class);

        return Arrays.asList(data);
    }

    /**
     * Twelve entries for months 1 through 12 in order, each token id ending in its month number;
     * for example, the entry titled 3月 carries a token ending in _3.
     */
    private static String monthBirthdayTabsJson = "[\n" +
            "  {\n" +
            "    \"title\" : \"1月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_1\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"title\" : \"2月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_2\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"title\" : \"3月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_3\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"title\" : \"4月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_4\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"title\" : \"5月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_5\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"title\" : \"6月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_6\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"title\" : \"7月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_7\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"title\" : \"8月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_8\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"title\" : \"9月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_9\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"title\" : \"10月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_10\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"title\" : \"11月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_11\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"title\" : \"12月\",\n" +
            "    \"feature_category_token_id\" : \"ONEPIECE_BD_12\"\n" +
            "  }\n" +
            "]\n";

    /**
     * Gson target for one titleJson entry. getSubTabTitles returns the mutable subTitles list
     * directly, so callers share it and can change it.
     */
    class CollectionFiftyOnTabTitle {
        @SerializedName("title")
        public String title;
        @SerializedName("subTitles")
        public ArrayList<String> subTitles;

        public String getTitle() {
            return title;
        }

        public ArrayList<String> getSubTabTitles() {
            return subTitles;
        }
    }

    /**
     * Gson target for one month entry; SerializedName maps the snake_case JSON key
     * feature_category_token_id to the camelCase field.
     */
    class CollectionMonthBirthdayTabInfo {
        @SerializedName("title")
        public String title;
        @SerializedName("feature_category_token_id")
        public String featureCategoryTokenId;

        public String getTitle() {
            return title;
        }

        public String getFeatureCategoryTokenId() {
            return featureCategoryTokenId;
        }
    }

}
