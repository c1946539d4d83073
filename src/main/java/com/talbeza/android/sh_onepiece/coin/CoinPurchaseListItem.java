/*
 * Wraps one billing SKU as a purchasable list row. It derives display text and a numeric price
 * from the SKU's strings and tracks a status that reads as available until it is set. setStatus
 * reports real changes to an optional OnListItemListener. The reward-kind flags are public fields
 * that callers set directly.
 */
package com.talbeza.android.sh_onepiece.coin;

import com.talbeza.android.sh_onepiece.inapp_billing.BillingSkuDetail;

public final class CoinPurchaseListItem {


    interface OnListItemListener {
        public abstract void onStatusChanged(CoinPurchaseListItem item);

        /** The list of items changed. */
        public abstract void onListChanged();
    }

    public enum CoinPurchaseListItemStatus {
        AVAILABE_PURCHASE,
        BUY_IN_COIN_PRODUCT,
        GET_COIN_BY_CAREWARD,
        GET_COIN_BY_ADSTIR
    }

    public CoinPurchaseListItemStatus status;
    public BillingSkuDetail skuDetail; 

    public boolean careRewardItem = false; 
    public boolean adstirItem = false;
    public OnListItemListener listener;

    public CoinPurchaseListItem(BillingSkuDetail skudetail) {
    	this.skuDetail = skudetail;
    }

    public void setListener(OnListItemListener listener) {
        this.listener = listener;
    }

    /**
     * A status that was never set reads as AVAILABE_PURCHASE, while the field itself stays null
     * until setStatus is called.
     */
    public CoinPurchaseListItemStatus getStatus() {
        if (status == null) {
            return CoinPurchaseListItemStatus.AVAILABE_PURCHASE;
        }
        return this.status;
    }
    /**
     * Returns the text between the first "(" and the first ")" of the SKU title; for example, "100
     * Coins (bonus)" gives "bonus". If either bracket is missing, it returns an empty string.
     */
    public String getDescription() {
    	String field = this.skuDetail.getTitle();
    	if (field != null && field.indexOf("(") != -1 && field.indexOf(")") != -1) {
    		return field.substring(field.indexOf("(") + 1, field.indexOf(")"));
    	} else {
    		return "";
    	}
    }

    /**
     * Strips every character except digits and dots before parsing; for example, "¥1,200" gives
     * 1200.0. A null price, or text that will not parse such as "1.2.3", yields 0.
     */
    public double getPrice() {
        double price = 0;
        if (skuDetail.getPrice() == null) {
            return price;
        }
        String priceString = skuDetail.getPrice();
        try {
            price = Double.parseDouble(priceString.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return price;
    }
 
    /**
     * Returns the first run of digits and commas in the SKU description, or an empty string if
     * there is none.
     */
    public String getCoinAmount() {
        String amount = skuDetail.getDescription();
        for (String s : amount.replaceAll("[^0-9,]", " ").split(" ")) {
            if (s.length() > 0) {
            	return s;
            }
        }
        return "";
    }

    public boolean isAdstirItem() {
        return adstirItem;
    }

    public boolean isCareRewardItem() {
        return careRewardItem;
    }

    public BillingSkuDetail getSkuDetail() {
        return skuDetail;
    }

  
    /**
     * Setting the same status again does nothing, so the listener hears only real changes.
     */
    public void setStatus(CoinPurchaseListItemStatus status) {
        if (this.status != status) {
            this.status = status;
            if (listener != null) {
                listener.onStatusChanged(this);
            }
        }
    }
}
