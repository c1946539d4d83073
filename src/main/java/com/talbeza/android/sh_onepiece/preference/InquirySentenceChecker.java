/*
 * Validates the inquiry text: the field's text is read once, at construction, and passed to the
 * superclass. check rejects null or whitespace-only contents and records R.string.error as the
 * error code.
 */
package com.talbeza.android.sh_onepiece.preference;

import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;

/**
 * お問い合わせ内容チェック
 * nullチェックと、空白だけでないかをチェック
 */
public class InquirySentenceChecker extends InquiryContentsChecker {

    /**
     * @param sentence ユーザ入力欄のオブジェクト
     */
    public InquirySentenceChecker(TextView sentence) {
        super(sentence.getText().toString());
    }

    @Override
    public Result check(String contents) {
        if (contents == null || contents.trim().length() == 0) {
            setErrorCode(R.string.error);
            return Result.ERROR;
        }
        return Result.OKAY;
    }
}
