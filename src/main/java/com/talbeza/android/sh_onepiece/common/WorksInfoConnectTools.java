/*
 * Turns a works-list answer into WorkData. parseWorkDataListJson decodes the bytes as UTF-8, lets
 * Gson read them, then maps each work through toWorkData. toWorkData collects authors into
 * parallel name and kana lists, fills in a missing custom_fields block, and routes every string
 * through emptyToNull or urlOf so that empty text becomes null.
 */
package com.talbeza.android.sh_onepiece.common;

import android.util.Log;

import com.talbeza.android.sh_onepiece.common.connect.gson.WorkDataListForGson;
import com.talbeza.android.sh_onepiece.common.connect.gson.WorkDataShowForGson;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Parsing of the works API answers.
 */
public class WorksInfoConnectTools {

    /**
     * Works of a {"works":[...]} answer, in answer order; null when the body is missing or not
     * such JSON.
     */
    public static List<WorksInfo.WorkData> parseWorkDataListJson(byte[] body) {
        if (body == null) {
            Log.e("PUBLIS", "WorksInfoConnectTools::parseWorkDataListJson() body is null.");
            return null;
        }
        WorkDataListForGson list;
        try {
            // Only JsonParseException is caught, which includes Gson's syntax errors; an empty
            // body parses to null and is handled below.
            list = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), WorkDataListForGson.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
        // A valid object without works also gives null rather than an empty list, so callers
        // cannot tell it apart from a parse failure.
        if (list == null || list.works == null) {
            return null;
        }
        List<WorksInfo.WorkData> works = new ArrayList<WorksInfo.WorkData>(list.works.size());
        for (WorkDataShowForGson work : list.works) {
            works.add(toWorkData(work));
        }
        return works;
    }

    /** A work of the answer, with empty strings turned into null. */
    public static WorksInfo.WorkData toWorkData(WorkDataShowForGson work) {
        List<String> authorNames = new ArrayList<String>();
        List<String> authorNamesKana = new ArrayList<String>();
        if (work.authors != null) {
            for (WorkDataShowForGson.Authors author : work.authors) {
                authorNames.add(author.name);
                authorNamesKana.add(author.name_kana);
            }
        }
        // A missing custom_fields block is replaced by a new CustomFields, so the field reads
        // below do not fail on null.
        WorkDataShowForGson.CustomFields fields = work.custom_fields != null ? work.custom_fields
                : new WorkDataShowForGson.CustomFields();
        return new WorksInfo.WorkData(emptyToNull(work.work_id_token), emptyToNull(work.title),
                emptyToNull(work.title_pronunciation), emptyToNull(work.description), work.concluded,
                urlOf(work.landscape_image), authorNames, authorNamesKana,
                emptyToNull(fields.color_work_id_token), emptyToNull(fields.monochrome_work_id_token),
                emptyToNull(fields.share_string_jumpplus), emptyToNull(fields.bottom_banner_url), urlOf(work.image3),
                emptyToNull(fields.catchphrase), emptyToNull(fields.overlay_banner_url), urlOf(work.image),
                work.episode_count, fields.show_list_from_1st, emptyToNull(fields.ad_gdfp_preroll_op_android),
                emptyToNull(fields.ad_gdfp_top_op_android));
    }

    private static String urlOf(WorkDataShowForGson.Image image) {
        // A missing image object and an empty url both give null.
        return image == null ? null : emptyToNull(image.url);
    }

    private static String emptyToNull(String text) {
        // For example "" gives null, while " " is kept.
        return (text == null || text.isEmpty()) ? null : text;
    }
}
