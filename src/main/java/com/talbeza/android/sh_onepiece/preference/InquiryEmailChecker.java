/*
 * Validates the inquiry form's e-mail field: the text must be non-null, non-empty and contain '@'.
 * On failure the checker records which error message resource to show.
 */
package com.talbeza.android.sh_onepiece.preference;

import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;

/**
 * e-mailチェック
 * nullチェックと、空文字チェックと、@が存在するかどうかをチェック
 */
public class InquiryEmailChecker extends InquiryContentsChecker {

    /**
     * InquiryEmailCheckerコンストラクタ
     * @param email ユーザ入力欄のオブジェクト
     */
    public InquiryEmailChecker(TextView email) {
        super(email.getText().toString());
    }

    @Override
    public Result check(String contents) {
        if (contents == null) {
            setErrorCode(R.string.inquiry_form_content_error_nothing_email);
            return Result.ERROR;
        }
        if (contents.length() == 0) {
            setErrorCode(R.string.inquiry_form_content_error_nothing_email);
            return Result.ERROR;
        }
        // Only the presence of '@' is required, so "a@" passes and "ab" fails with the not-valid
        // message.
        if (!contents.contains("@")) {
            setErrorCode(R.string.inquiry_form_content_error_not_validate_email);
            return Result.ERROR;
        }
        return Result.OKAY;
    }

}
