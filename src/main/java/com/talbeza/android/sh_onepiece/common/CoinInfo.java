package com.talbeza.android.sh_onepiece.common;

import com.talbeza.android.sh_onepiece.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The coin balance of the account as the store reports it: {"total_coin", "charged_coin",
 * "free_coin", "bonus_coin", "limited_coin", "e1_count", "r1_count",
 * "work_medals":[{"work_id", "medal_id", "medal_count"}]}. Total = charged + free; bonus coins
 * are free coins with an end date; limited coins can pay only for pay-per-view contents.
 */
public class CoinInfo {

    /** Medals of one work: each pays one rental of an episode of that work. */
    public static class WorkMedalInfo {
        private final String workId;
        private final String medalId;
        private final int medalCount;

        public WorkMedalInfo(String workId, String medalId, int medalCount) {
            this.workId = workId;
            this.medalId = medalId;
            this.medalCount = medalCount;
        }

        public String getWorkId() {
            return workId;
        }

        public String getMedalId() {
            return medalId;
        }

        public int getMedalCount() {
            return medalCount;
        }
    }

    private final int totalCoin;
    private final int chargedCoin;
    private final int freeCoin;
    private final int bonusCoin;
    private final int limitedCoin;
    private final int e1Count;
    private final int r1Count;
    private final List<WorkMedalInfo> workMedals;

    public CoinInfo(int totalCoin, int chargedCoin, int freeCoin, int bonusCoin, int limitedCoin, int e1Count, int r1Count,
            List<WorkMedalInfo> workMedals) {
        this.totalCoin = totalCoin;
        this.chargedCoin = chargedCoin;
        this.freeCoin = freeCoin;
        this.bonusCoin = bonusCoin;
        this.limitedCoin = limitedCoin;
        this.e1Count = e1Count;
        this.r1Count = r1Count;
        this.workMedals = workMedals;
    }

    /** The balance of a store answer (the object itself, or its "coin" member when it has one). */
    public static CoinInfo fromJson(JSONObject json) {
        JSONObject o = json.optJSONObject("coin") != null ? json.optJSONObject("coin") : json;
        List<WorkMedalInfo> medals = new ArrayList<WorkMedalInfo>();
        JSONArray array = o.optJSONArray("work_medals");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject medal = array.optJSONObject(i);
            if (medal != null) {
                medals.add(new WorkMedalInfo(medal.optString("work_id", null), medal.optString("medal_id", null),
                        medal.optInt("medal_count", 0)));
            }
        }
        return new CoinInfo(o.optInt("total_coin", 0), o.optInt("charged_coin", 0), o.optInt("free_coin", 0),
                o.optInt("bonus_coin", 0), o.optInt("limited_coin", 0), o.optInt("e1_count", 0), o.optInt("r1_count", 0), medals);
    }

    /** The total as a number. */
    public int getCoinCount() {
        return totalCoin;
    }

    /** The total, grouped by thousands (e.g. "1,234"). */
    public String getDisplayBalance() {
        return StringUtils.formatNumber(totalCoin);
    }

    public String getTotalCoin() {
        return String.valueOf(totalCoin);
    }

    public String getChargedCoin() {
        return String.valueOf(chargedCoin);
    }

    public String getFreeCoin() {
        return String.valueOf(freeCoin);
    }

    public String getBonusCoin() {
        return String.valueOf(bonusCoin);
    }

    /** Coins that can pay only for pay-per-view contents. */
    public int getLimitedCoinCount() {
        return limitedCoin;
    }

    public int getE1Count() {
        return e1Count;
    }

    public int getR1Count() {
        return r1Count;
    }

    /** The medals of a work, or null when the account has none of it. */
    public WorkMedalInfo getWorkMedalInfo(String workId) {
        for (WorkMedalInfo medal : workMedals) {
            if (medal.getWorkId() != null && medal.getWorkId().equals(workId)) {
                return medal;
            }
        }
        return null;
    }
}
