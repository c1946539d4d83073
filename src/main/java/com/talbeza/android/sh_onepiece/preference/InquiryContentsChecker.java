package com.talbeza.android.sh_onepiece.preference;

/**
 * コンテンツチェックの抽象化
 */
public abstract class InquiryContentsChecker {
    /**
     * The result is fixed once, in the constructor, and is never re-checked.
     */
    public Result   result;

    public enum Result {
        OKAY,
        ERROR,
    }

    // エラーメッセージのリソースID
    public int      errorCode;

    /**
     * コンストラクタ
     * @param contents チェック対象のコンテンツ
     */
    public InquiryContentsChecker(String contents) {
        // check runs inside the superclass constructor, before subclass field initializers.
        // Subclass check methods must not rely on their own fields and report through
        // setErrorCode.
        result = check(contents);
        if (result != Result.OKAY) {
        }
    }

    /**
     * 内容が正しいかチェックする
     * @param contents チェック対象のコンテンツ
     * @return チェック結果
     */
    public abstract Result check(String contents);

    /**
     * メンバ変数:errorCodeを取得する
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * チェック結果を返す.
     * @return Result -> OKAY or ERROR
     */
    public Result getResult() {
        return result;
    }

    /**
     * メンバ変数:errorCodeを設定する
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
