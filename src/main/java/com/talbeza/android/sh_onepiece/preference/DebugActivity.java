/*
 * Debug settings screen that toggles a URL-override flag. While that flag is on, the screen lets
 * the user reset the stored ad display counters or edit the top XML URL. The flags and the URL
 * live in static fields of DebugUtils, so any code that reads them after this screen is left sees
 * the changes. The ad counters are stored through the application's MGDatabaseManager. onCreate
 * must run first, because it fetches the database manager and the views that the static dialog
 * helpers read from the activity passed to them.
 */
package com.talbeza.android.sh_onepiece.preference;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.util.DebugUtils;

/*
 * 設定（デバッグモード）
 */
public class DebugActivity extends CustomActivity {

    /**
     * Taken from PBApplication in onCreate. showResetAdsDialog and clearAdsData read and write the
     * COUNT_ADSTIR and DATE_ADSTIR preferences through it.
     */
    public MGDatabaseManager databaseManager;

    public ImageButton backButton;
    /** 広告表示数リセットのレイアウト */
    public LinearLayout resetAdsLayout;
    /** XMLのURLのレイアウト */
    public RelativeLayout resetXmlLayout;
    /** デバッグモードのチェックボックス */
    public CheckBox debugCheckBox;

    //*****************************************************************************************************************//

    /**
     * 広告表示数リセットのレイアウトを取得
     */
    public static LinearLayout getResetAdsLayout(DebugActivity activity) {
        return activity.resetAdsLayout;
    }

    /**
     * XMLのURLのレイアウトを取得
     */
    public static RelativeLayout getResetXmlLayout(DebugActivity activity) {
        return activity.resetXmlLayout;
    }

    /**
     * 広告表示数リセットのダイアログ表示
     */
    public static void showResetAdsDialog(final DebugActivity activity) {
        String adsCount = activity.databaseManager.getPreference("COUNT_ADSTIR");
        // The stored count becomes the figure shown as three minus the count: "1" shows 2, "2"
        // shows 1 and "3" shows 0. Null, empty or any other value, including "0" or "4", shows 3.
        if (adsCount == null || adsCount.equals("")) {
            adsCount = "3";
        } else if (adsCount.equals("1")) {
            adsCount = "2";
        } else if (adsCount.equals("2")) {
            adsCount = "1";
        } else if (adsCount.equals("3")) {
            adsCount = "0";
        } else {
            adsCount = "3";
        }
        // The figure is inserted into the debug_title_reset_ads format string. The yes label goes
        // on the left button, so only that button clears the data; the right button and cancelling
        // leave the preferences unchanged.
        MGDialogManager.showTwinButtonDialogWithTitle(activity, "", String.format(activity.getString(R.string.debug_title_reset_ads), adsCount),
                activity.getString(R.string.debug_btn_yes),
                activity.getString(R.string.debug_btn_no), true,
                new MGDialogManager.TwinBtnAlertDlgListenerWithCancel() {
                    @Override
                    public void onResult(boolean isLeftButtonClicked) {
                        if (isLeftButtonClicked) {
                            clearAdsData(activity);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * XMLのURLのダイアログ表示
     */
    public static void showResetXmlDialog(final DebugActivity activity) {
        // The edit box starts with the current DebugUtils.topXmlUrl. Confirming stores the typed
        // text as the new URL exactly as typed, and cancelling leaves it unchanged.
        MGDialogManager.showEditTextDialog(activity, activity.getString(R.string.debug_title_reset_xml),
                DebugUtils.topXmlUrl, activity.getString(R.string.MGV_DLG_LABEL_OK),
                activity.getString(R.string.MGV_DLG_LABEL_CANCEL), new MGDialogManager.AlertDlgListenerEditText() {
                    @Override
                    public void onTextConfirmed(String text) {
                        DebugUtils.topXmlUrl = text;
                        // Confirming a URL raises debugOption, just as toggling the checkbox does.
                        DebugUtils.debugOption = true;
                    }
                });
    }

    /**
     * 広告データのクリア
     */
    public static void clearAdsData(final DebugActivity activity) {
        // Both keys are set to the empty string rather than removed. showResetAdsDialog treats an
        // empty count the same as an unset one and shows 3.
        activity.databaseManager.putPreference("DATE_ADSTIR", "");
        activity.databaseManager.putPreference("COUNT_ADSTIR", "");
    }

    //*****************************************************************************************************************//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug);

        PBApplication app = (PBApplication) this.getApplication();
        // Must be assigned before any dialog can open, because the ad dialog and clearAdsData
        // reach it through the activity.
        databaseManager = app.getDatabaseManager();
        // 戻るボタン表示
        backButton = (ImageButton) findViewById(R.id.back_button);
        // 広告表示数リセットのレイアウト
        resetAdsLayout = (LinearLayout) findViewById(R.id.ll_reset_ads);
        // XMLのURLのレイアウト
        resetXmlLayout = (RelativeLayout) findViewById(R.id.rl_reset_xml);
        // デバッグモードのチェックボックス
        debugCheckBox = (CheckBox) findViewById(R.id.cb_debug);

        // デバッグモードのステータスを反映（enabled, checked)
        debugCheckBox.setChecked(DebugUtils.urlOverridden);
        // Both rows take their enabled state from the same flag as the checkbox. setChecked runs
        // before the change listener is attached, so this initial sync neither fires the listener
        // nor raises debugOption. A disabled row does not deliver clicks to its click listener, so
        // the dialogs open only while the override is on.
        resetAdsLayout.setEnabled(DebugUtils.urlOverridden);
        resetXmlLayout.setEnabled(DebugUtils.urlOverridden);

        // タイトルバーの戻るボタン押下時にActivityを終了
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes the title-bar button behave like the hardware back key.
                onBackPressed();
            }
        });
        // デバッグモードのチェックボックス
        debugCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle, on or off, raises debugOption; nothing in this class ever clears it.
                DebugUtils.debugOption = true;
                // The checkbox state goes into the static flag, which the next onCreate reads
                // back. The two rows below follow it immediately.
                DebugUtils.urlOverridden = isChecked;
                // 広告表示数リセットONOFF
                getResetAdsLayout(DebugActivity.this).setEnabled(isChecked);
                // XMLのURLのONOFF
                getResetXmlLayout(DebugActivity.this).setEnabled(isChecked);
            }
        });
        // 広告表示数リセットのダイアログ表示
        resetAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetAdsDialog(DebugActivity.this);
            }
        });
        // XMLのURLを変更できるようにする
        resetXmlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetXmlDialog(DebugActivity.this);
            }
        });
    }

    /**
     * Implements the single-button listener with an empty onConfirm, so a dialog given this
     * listener takes no action when confirmed.
     */
    static final class NoOpConfirmListener implements MGDialogManager.SingleBtnAlertDlgListener {
        @Override
        public void onConfirm() {
        }
    }
}
