/*
 * Builds a sign-in form in code and signs in through the application's shared account manager. A
 * tap on the button runs submit, which shows a dialog for an address without "@" and otherwise
 * disables the button while the request runs. For registration, checkAuth must succeed before
 * authenticate is called with the same listener. Either path ends in onResult, which re-enables
 * the button and then either closes the screen or shows a connection error dialog.
 */
package com.talbeza.android.sh_onepiece.preference;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

/**
 * サインイン・会員登録の画面。メールアドレスとパスワードで {@link MGAccountManager} にサインインする。
 * extra "intentextra_start_scene" が "com-access-register" のときは会員登録として、先にこの端末のアカウントを用意してからサインインする。
 * extra "email" があれば入力欄に入れておく。成功したら画面を閉じ、失敗したらエラーダイアログを出す。
 */
public class AccountAuthActivity extends CustomActivity {

    public static final String SCENE_REGISTER = "com-access-register";

    public MGAccountManager accountManager;
    public EditText emailEdit;
    public EditText passwordEdit;
    public Button submitButton;
    public boolean register = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = ((PBApplication) getApplication()).getAccountManager();
        // register is true only when the start scene extra equals SCENE_REGISTER exactly; a
        // missing extra gives false, because equals on null returns false.
        register = SCENE_REGISTER.equals(getIntent().getStringExtra("intentextra_start_scene"));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        emailEdit = new EditText(this);
        emailEdit.setHint("e-mail");
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // A missing "email" extra leaves the field empty, so its hint shows.
        String email = getIntent().getStringExtra("email");
        if (email != null) {
            emailEdit.setText(email);
        }
        passwordEdit = new EditText(this);
        passwordEdit.setHint("password");
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        submitButton = new Button(this);
        submitButton.setText(R.string.MGV_DLG_LABEL_OK);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(emailEdit);
        layout.addView(passwordEdit);
        layout.addView(submitButton);
        setContentView(layout);
    }

    /**
     * 入力された内容でサインインする（会員登録なら端末のアカウントを用意してから）
     */
    public final void submit() {
        // The email is trimmed, but the password is kept as typed so that leading or trailing
        // spaces stay part of it.
        final String email = emailEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        // An empty address or one without "@" stops here before any request; the button has not
        // been disabled yet, so the user can correct the address and tap again.
        if (email.length() == 0 || !email.contains("@")) {
            MGDialogManager.showMessageDialog(this, getString(R.string.inquiry_form_content_error_not_validate_email),
                    getString(R.string.MGV_DLG_LABEL_OK), null);
            return;
        }
        // The button stays disabled until onResult runs, which keeps a second tap from starting
        // another request.
        submitButton.setEnabled(false);
        final MGAccountManager.AccountManagerAuthListener signInListener = new MGAccountManager.AccountManagerAuthListener() {
            @Override
            public void onAuthResult(boolean success, int errorCode, String resultCode) {
                onResult(success, errorCode);
            }

            @Override
            public boolean onAuthError(int errorCode, String resultCode) {
                return false;
            }
        };
        if (!register) {
            accountManager.authenticate(email, password, signInListener);
            return;
        }
        // In registration, sign-in runs only after checkAuth reports success; a failure goes
        // straight to onResult with its error code.
        accountManager.checkAuth(new MGAccountManager.AccountManagerAuthListener() {
            @Override
            public void onAuthResult(boolean success, int errorCode, String resultCode) {
                if (!success) {
                    onResult(false, errorCode);
                    return;
                }
                accountManager.authenticate(email, password, signInListener);
            }

            @Override
            public boolean onAuthError(int errorCode, String resultCode) {
                return false;
            }
        });
    }

    private void onResult(boolean success, int errorCode) {
        // A result that arrives after the screen has started closing is ignored, so no dialog is
        // shown over a finishing activity.
        if (isFinishing()) {
            return;
        }
        submitButton.setEnabled(true);
        if (success) {
            finish();
            return;
        }
        MGDialogManager.showConnectionErrorDialog(this, errorCode, null);
    }
}
