// Stand-in for Google Analytics v4 (play-services-analytics), which no served registry has.
package com.google.android.gms.analytics.ecommerce;

/**
 * The action (detail, add, purchase…) an ecommerce hit reports.
 */
public class ProductAction {
    public static final String ACTION_ADD = "add";
    public static final String ACTION_DETAIL = "detail";
    public static final String ACTION_PURCHASE = "purchase";

    private final String action;
    /**
     * The transaction and checkout values set below stay in these fields and never reach a hit,
     * unlike the Analytics library, which sends them with the hit.
     */
    private String transactionId;
    private String transactionAffiliation;
    private int checkoutStep;
    private double transactionRevenue;
    private double transactionTax;
    private double transactionShipping;

    public ProductAction(String action) {
        this.action = action;
    }

    /** Returns the action name. */
    public String getAction() {
        return action;
    }

    public ProductAction setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        this.transactionAffiliation = affiliation;
        return this;
    }

    public ProductAction setCheckoutStep(int step) {
        this.checkoutStep = step;
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        this.transactionRevenue = revenue;
        return this;
    }

    public ProductAction setTransactionTax(double tax) {
        this.transactionTax = tax;
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        this.transactionShipping = shipping;
        return this;
    }
}
