package com.talbeza.android.sh_onepiece.common;

import android.content.Context;

import com.talbeza.android.sh_onepiece.common.connect.gson.SerialsForGson;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Parsing of the serials list answer.
 */
public class SerialsConnectTools {

    /** One serial. */
    public static class SerialsGetItemInfo {
        public final String serialName;
        public final String title;
        public final String imageUrl;
        public final int contentsCount;

        public SerialsGetItemInfo(String serialName, String title, String imageUrl, int contentsCount) {
            this.serialName = serialName;
            this.title = title;
            this.imageUrl = imageUrl;
            this.contentsCount = contentsCount;
        }
    }

    /**
     * The managers are not needed for parsing.
     */
    public SerialsConnectTools(Context context, MGPurchaseContentsManager purchaseContentsManager,
            MGDatabaseManager databaseManager, MGFileManager fileManager, MGTaskManager taskManager) {
    }

    /**
     * Adds the serials of a {"total_entries":N,"serials":[...]} answer to the list and returns N;
     * 0 with nothing added when the body is missing or not such JSON.
     */
    public int parseSerials(byte[] body, List<SerialsGetItemInfo> serials) {
        if (body == null) {
            return 0;
        }
        SerialsForGson answer;
        try {
            answer = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), SerialsForGson.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return 0;
        }
        if (answer == null || answer.serials == null) {
            return 0;
        }
        for (SerialsForGson.Serial serial : answer.serials) {
            serials.add(new SerialsGetItemInfo(serial.serial_name, serial.title, serial.image_url, serial.contents_count));
        }
        return answer.total_entries;
    }
}
