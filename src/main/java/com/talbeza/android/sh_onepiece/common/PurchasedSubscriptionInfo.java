package com.talbeza.android.sh_onepiece.common;

import java.util.Date;

/**
 * A subscription the user has bought (a PURCHASED_SUBSCRIPTION_INFO row).
 */
public class PurchasedSubscriptionInfo {
    public final String contentId;
    public final Date startDate;
    public final Date expireDate;
    public final boolean holdAccount;

    public PurchasedSubscriptionInfo(String contentId, Date startDate, Date expireDate, boolean holdAccount) {
        this.contentId = contentId;
        this.startDate = startDate;
        this.expireDate = expireDate;
        this.holdAccount = holdAccount;
    }

    public String getContentId() {
        return contentId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    /** True when the store holds the account (payment on hold). */
    public boolean isHoldAccount() {
        return holdAccount;
    }
}
