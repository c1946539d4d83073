package com.talbeza.android.sh_onepiece.common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One change of the coin balance: {"id", "date", "amount" (negative when spent),
 * "description", "kind"}.
 */
public class CoinHistory {
    public final int historyId;
    public final String date;
    public final int amount;
    public final String description;
    public final String kind;

    public CoinHistory(int historyId, String date, int amount, String description, String kind) {
        this.historyId = historyId;
        this.date = date;
        this.amount = amount;
        this.description = description;
        this.kind = kind;
    }

    /** The entries of a store answer's "histories" array (empty when it has none). */
    public static List<CoinHistory> listFromJson(JSONObject json) {
        List<CoinHistory> histories = new ArrayList<CoinHistory>();
        JSONArray array = json.optJSONArray("histories");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                histories.add(new CoinHistory(o.optInt("id"), o.optString("date", null), o.optInt("amount"),
                        o.optString("description", null), o.optString("kind", null)));
            }
        }
        return histories;
    }

    public Integer getHistoryId() {
        return historyId;
    }
}
