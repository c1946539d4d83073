/*
 * Holds the URL and the encoded body of one inquiry for the sending handler.
 */
package com.talbeza.android.sh_onepiece.preference;

public class InquiryMessage {
    // 送信内容
    public String message;
    public String url;
    
    public InquiryMessage(String url, String message) {
        this.message = message;
        this.url = url;
    }
}
