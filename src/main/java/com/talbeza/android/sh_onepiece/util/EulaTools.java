/*
 * Asks the user to agree to the terms and remembers the answer when it is yes. needsEulaAgreement
 * checks a stored preference. showEula shows the terms page in a dialog that only its two buttons
 * can close. Each button reports through notifyResult, first to an optional listener and then to
 * every observer registered on the single shared instance.
 */
package com.talbeza.android.sh_onepiece.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

import java.util.Observable;

/**
 * 利用規約への同意を扱う。同意・不同意の結果は Boolean でオブザーバーに通知する。
 */
public final class EulaTools extends Observable {

    /** 同意済みを記録する設定のキー */
    private static final String KEY_EULA_AGREED = "eula_agreed";

    /**
     * There is one instance for the whole process, so observers added to it hear every result,
     * from any screen.
     */
    private static final EulaTools INSTANCE = new EulaTools();

    private EulaTools() {
    }

    public static EulaTools getInstance() {
        return INSTANCE;
    }

    /**
     * まだ規約に同意していなければ true
     */
    public static boolean needsEulaAgreement(Context context, MGDatabaseManager databaseManager) {
        // Any stored value counts as agreement; only showEula's OK button stores one.
        return databaseManager.getPreference(KEY_EULA_AGREED) == null;
    }

    /**
     * 規約を表示して同意を求める。同意すればそれを記録して true を、しなければ false を通知する。
     *
     * @param listener 結果を受け取るもう一つのリスナー（null可）
     */
    public void showEula(Activity activity, final MGDatabaseManager databaseManager,
                         final MGDialogManager.TwinBtnAlertDlgListener listener) {
        WebView webView = new WebView(activity);
        webView.loadUrl(activity.getString(R.string.setting_privacy_policy_url));
        // The dialog is not cancelable, so the back key cannot close it without an answer.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.setting_privacy_policy)
                .setView(webView)
                .setCancelable(false)
                .setPositiveButton(R.string.MGV_DLG_LABEL_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The agreement is stored before notifying, so listeners that call
                        // needsEulaAgreement already see it.
                        databaseManager.putPreference(KEY_EULA_AGREED, "1");
                        notifyResult(true, listener);
                    }
                })
                .setNegativeButton(R.string.MGV_DLG_LABEL_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is stored, so the terms are asked for again next time.
                        notifyResult(false, listener);
                    }
                })
                .create();
        MGDialogManager.trackDialog(dialog, activity);
        dialog.show();
    }

    private void notifyResult(boolean agreed, MGDialogManager.TwinBtnAlertDlgListener listener) {
        if (listener != null) {
            listener.onResult(agreed);
        }
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag afterwards.
        setChanged();
        notifyObservers(Boolean.valueOf(agreed));
    }
}
