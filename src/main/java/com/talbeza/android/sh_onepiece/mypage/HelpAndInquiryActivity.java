/*
 * Builds the help and inquiry screen, where the back button closes the screen and each of the
 * other four buttons passes a target screen, an optional URL and an optional title resource to
 * launchPage. launchPage packs these into an Intent and starts it. The help page, the about-app
 * page and the third info page all open in SettingWebViewActivity, with their URL string resource
 * as the Intent data. The inquiry button opens InquiryForm with neither data nor title. The screen
 * view is reported to analytics once in each onCreate.
 */
package com.talbeza.android.sh_onepiece.mypage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.preference.InquiryForm;
import com.talbeza.android.sh_onepiece.preference.SettingWebViewActivity;

/**ヘルプ・お問い合わせ画面アクティビティ*/
public class HelpAndInquiryActivity extends CustomActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_inquiry_layout);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpAndInquiryActivity.this.finish();
            }
        });
        findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getString resolves the URL text when the button is clicked, and the label id
                // becomes the int extra "title".
                launchPage(SettingWebViewActivity.class, HelpAndInquiryActivity.this.getString(R.string.naruto_help_url), R.string.mypage_help_label);
            }
        });
        findViewById(R.id.inquiry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null and -1 makes launchPage skip both setData and the title extra, so
                // InquiryForm starts with a bare explicit Intent.
                launchPage(InquiryForm.class, null, -1);
            }
        });
        findViewById(R.id.about_app_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPage(SettingWebViewActivity.class, HelpAndInquiryActivity.this.getString(R.string.naruto_about_app_url), R.string.mypage_about_app_label);
            }
        });
        findViewById(R.id.about_chakra_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPage(SettingWebViewActivity.class, HelpAndInquiryActivity.this.getString(R.string.naruto_about_chakra_url), R.string.mypage_about_chakra_label);
            }
        });
        // 画面表示をトラッキング
        AnalyticsConfig.action.trackScreen("help_top");
    }

    /**
     * A null target returns without starting anything. A null url leaves the Intent with no data.
     * Only a positive id is stored as "title", so -1 or 0 mean no title.
     */
    public final void launchPage(Class<?> targetClass, String url, int windowTitleId) {
        if (null == targetClass) {
            return;
        }
        Intent intent = new Intent(this, targetClass);
        if (null != url) {
            intent.setData(Uri.parse(url));
        }
        if (0 < windowTitleId) {
            intent.putExtra("title", windowTitleId);
        }
        startActivity(intent);
    }
}
