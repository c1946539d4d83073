/*
 * Lists the video reward error kinds, each with a small local code and an English message.
 * getIntCode moves the local code into a shared numeric range for callers of AdstirErrorCode, and
 * toString returns the message so that logs show the text.
 */
package com.jalreza.videoreward;

import com.jalreza.common.AdstirErrorCode;

public enum AdstirVideoRewardErrorCode implements AdstirErrorCode {
    /**
     * 不明なエラーです。
     */
    UnKnown(0,"Unknown error."),
    /**
     * 内部的なエラーです。広告のリクエストに失敗しました。
     */
    Internal(1,"internal error."),
    /**
     * 広告がありません。
     */
    NoFill(2, "No Ads error."),
    /**
     * 動画の再生に失敗しました。
     */
    FailedToPlayback(3, "Failed to play ad error."),
    /**
     * Mediaid,Spotidが間違っています。
     */
    InvalidSpot(4,"Invalid Ad unit error."),
    /**
     * 初期化が完了していません。
     */
    DidNotInitialize(5,"Initialization is not complete."),
    /**
     * Mediationアダプタが見つかりませんでした。
     */
    MediationAdapterNotFound(6,"Mediation adapter is not found."),
    /**
     * 広告リクエストがタイムアウトしました。
     */
    Timeout(7,"Load Ads timeout error.");

    public int code;
    public String message;

    AdstirVideoRewardErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getIntCode() {
        // Adds 15100 to the local code, so Timeout (7) reports 15107 and UnKnown (0) reports
        // 15100.
        return 15100 + this.code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getMessage();
    }


}
