/*
 * Validates the user name: the field's text is read once, at construction, and passed to the
 * superclass. check rejects null or whitespace-only contents and records R.string.error as the
 * error code.
 */
package com.talbeza.android.sh_onepiece.preference;

import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;

/**
 * ユーザ名チェック
 * nullチェックと、空白だけでないかをチェック
 */
public class InquiryUserNameChecker extends InquiryContentsChecker {

    /**
     * @param name ユーザ入力欄のオブジェクト
     */
    public InquiryUserNameChecker(TextView name) {
        super(name.getText().toString());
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
