/*
 * Holds the reward amount and currency for the rewarded-ad callback, parsing the amount text once
 * at construction; text that is not an integer, or null, gives 1, so "5" gives 5 and "abc" gives
 * 1.
 */
package com.jalreza.videoreward;

import com.google.android.gms.ads.rewarded.RewardItem;

public class AdstirVideoRewardMediationRewardItem implements RewardItem  {
	public int amount;
	public final String currency;

    public AdstirVideoRewardMediationRewardItem(final String amount,final String currency) {
    	try {
			this.amount = Integer.valueOf(amount);
		}catch (NumberFormatException e) {
    		this.amount = 1;
		}
        this.currency = currency;

    }

    @Override
    public int getAmount() {
        return amount;
    }

    @Override
    public String getType() {
        return currency;
    }
}
