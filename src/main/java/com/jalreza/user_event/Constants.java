/*
 * Holds the string constants shared by the user event classes: the JSON key names used in an
 * event's default object, suggested values for EVENT and PAYMENT_RATE, and the date pattern.
 */
package com.jalreza.user_event;

public final class Constants {
    /**
     * Used for both the install time and the send timestamp; the Z field prints a numeric offset
     * such as +0900.
     */
    public static final String DATE_FORMAT_PATTERN  = "yyyy-MM-dd HH:mm:ssZ";

    //default values
    public static final class Event {

        /**
         * Suggested names for build(String); the builder accepts any non-empty name.
         */
        public static final String INSTALL        = "INSTALL";
        public static final String LAUNCH         = "LAUNCH";
        public static final String PAYMENT        = "PAYMENT";
        public static final String FAVORITE       = "FAVORITE";
        public static final String START_READING  = "START_READING";
        public static final String FINISH_READING = "FINISH_READING";
        public static final String OFFER_WALL     = "OFFER_WALL";
    }
    public static final class PaymentRate {
        /**
         * Values meant for setPaymentRate, which stores whatever string it is given.
         */
        public static final String NO     = "NO";
        public static final String HEAVY  = "HEAVY";
        public static final String MEDIUM = "MEDIUM";
        public static final String LOW    = "LOW";
    }

    /**
     * Key names in the default object; each constant's value is the exact JSON key text.
     */
    public static final String EVENT            = "EVENT";
    public static final String CATEGORY         = "CATEGORY";
    public static final String USER_NAME        = "USER_NAME";
    public static final String EPISODE          = "EPISODE";
    public static final String PAYMENT_AMOUNT   = "PAYMENT_AMOUNT";
    public static final String PAYMENT_RATE     = "PAYMENT_RATE";
    public static final String MEDIA_SYMBOL     = "MEDIA_SYMBOL";
    public static final String TIMESTAMP        = "TIMESTAMP";
    public static final String INSTALL_DATETIME = "INSTALL_DATETIME";
    public static final String TITLE            = "TITLE";
}
