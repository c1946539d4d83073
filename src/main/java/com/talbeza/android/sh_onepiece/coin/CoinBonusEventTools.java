package com.talbeza.android.sh_onepiece.coin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.CoinHistory;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

import java.util.Date;
import java.util.List;

/**
 * Bonus coin events: the store grants the coins of an action (first install, sign-in on a new
 * day, reading a content, watching a video ...) once, and the user is told with a dialog.
 */
public class CoinBonusEventTools {

    public static final CoinBonusEventTools instance = new CoinBonusEventTools();

    /** Action codes of the events this class starts. */
    private static final String ACTION_FIRST_INSTALL = "first_install";
    private static final String ACTION_SEQUENCE_SIGNIN = "sequence_signin";
    private static final String ACTION_READING = "reading";

    /** Preferences: "true" once the first-install bonus is settled; date of the last sign-in bonus. */
    private static final String KEY_FIRST_INSTALL_DONE = "BONUS_FIRST_INSTALL_DONE";
    private static final String KEY_SEQUENCE_SIGNIN_DATE = "BONUS_SEQUENCE_SIGNIN_DATE";

    private CoinBonusEventTools() {
    }

    /**
     * Asks the store for the bonus coins of an action; the listener hears the answer (-29 when
     * the store granted them already).
     *
     * @param activity  the screen that asks
     * @param contentId the content the action concerns, or null
     */
    public void grantBonusCoin(Activity activity, CoinManager coinManager, String contentId, String actionCode, String actionName,
            CoinManager.NotificationForBonusCoinListener listener) {
        coinManager.grantBonusCoin(actionCode, actionName, contentId, listener);
    }

    /** Shows a bonus message; onClose runs when the user closes it. */
    public void showEventDialog(Activity activity, String message, final Runnable onClose) {
        MGDialogManager.showMessageDialog(activity, message, activity.getString(R.string.MGV_DLG_LABEL_OK),
                new MGDialogManager.SingleBtnAlertDlgListener() {
                    @Override
                    public void onConfirm() {
                        if (onClose != null) {
                            onClose.run();
                        }
                    }
                });
    }

    /** True until the first-install bonus has been granted (or refused as granted already). */
    public boolean isFirstInstallBonusAvailable(MGDatabaseManager databaseManager) {
        return !Boolean.parseBoolean(databaseManager.getPreference(KEY_FIRST_INSTALL_DONE));
    }

    /**
     * Asks for the first-install bonus and shows how many coins came; onClose runs afterwards in
     * any case. A failure other than "granted already" leaves the bonus to be asked for again.
     */
    public void showFirstInstallBonus(final Activity activity, final MGDatabaseManager databaseManager, final Runnable onClose) {
        grantBonusCoin(activity, coinManager(activity), null, ACTION_FIRST_INSTALL, ACTION_FIRST_INSTALL,
                new CoinManager.NotificationForBonusCoinListener() {
                    @Override
                    public void onNotificationForBonusCoin(CoinManager.CoinManagerResponse response, CoinInfo coinInfo,
                            List<CoinHistory> histories) {
                        boolean answered = response.getResult() == CoinManager.CoinManagerResult.RESULT_OK;
                        if (answered && (response.getErrorCode() == 0 || response.getErrorCode() == -29)) {
                            databaseManager.putPreference(KEY_FIRST_INSTALL_DONE, Boolean.TRUE.toString());
                        }
                        int amount = total(histories);
                        if (!answered || response.getErrorCode() != 0 || amount <= 0 || activity.isFinishing()) {
                            runIfSet(onClose);
                            return;
                        }
                        showEventDialog(activity, activity.getString(R.string.events_get_coin_completion_initial_install_message,
                                String.valueOf(amount)), onClose);
                    }
                });
    }

    /** True when the sign-in bonus has not been asked for today. */
    public boolean isSequenceSigninBonusAvailable(MGDatabaseManager databaseManager) {
        return !today().equals(databaseManager.getPreference(KEY_SEQUENCE_SIGNIN_DATE));
    }

    /**
     * Asks for today's sign-in bonus and shows the store's description of what came; onClose runs
     * afterwards in any case.
     */
    public void showSequenceSigninBonus(final Activity activity, final MGDatabaseManager databaseManager, final Runnable onClose) {
        grantBonusCoin(activity, coinManager(activity), null, ACTION_SEQUENCE_SIGNIN, ACTION_SEQUENCE_SIGNIN,
                new CoinManager.NotificationForBonusCoinListener() {
                    @Override
                    public void onNotificationForBonusCoin(CoinManager.CoinManagerResponse response, CoinInfo coinInfo,
                            List<CoinHistory> histories) {
                        boolean answered = response.getResult() == CoinManager.CoinManagerResult.RESULT_OK;
                        if (answered && (response.getErrorCode() == 0 || response.getErrorCode() == -29)) {
                            databaseManager.putPreference(KEY_SEQUENCE_SIGNIN_DATE, today());
                        }
                        String message = describe(histories);
                        if (!answered || response.getErrorCode() != 0 || message == null || activity.isFinishing()) {
                            runIfSet(onClose);
                            return;
                        }
                        showEventDialog(activity, message, onClose);
                    }
                });
    }

    /**
     * Asks for the reading bonus of a content the reader opened, when the content has one
     * (reward_coin_of_reading), and shows the store's description of what came.
     *
     * @param contentsManager the reader's contents manager (the item is read from the registry)
     */
    public void checkBonusEvent(final Activity activity, MGContentsManager contentsManager, String contentId) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        if (item == null || TextUtils.isEmpty(item.getExtraText3()) || "0".equals(item.getExtraText3())) {
            return;
        }
        grantBonusCoin(activity, coinManager(activity), contentId, ACTION_READING, ACTION_READING,
                new CoinManager.NotificationForBonusCoinListener() {
                    @Override
                    public void onNotificationForBonusCoin(CoinManager.CoinManagerResponse response, CoinInfo coinInfo,
                            List<CoinHistory> histories) {
                        String message = describe(histories);
                        if (response.getResult() == CoinManager.CoinManagerResult.RESULT_OK && response.getErrorCode() == 0
                                && message != null && !activity.isFinishing()) {
                            showEventDialog(activity, message, null);
                        }
                    }
                });
    }

    private static CoinManager coinManager(Context context) {
        return ((PBApplication) context.getApplicationContext()).getCoinManager();
    }

    private static int total(List<CoinHistory> histories) {
        int amount = 0;
        for (CoinHistory history : histories) {
            amount += history.amount;
        }
        return amount;
    }

    /** The descriptions of the grants, one a line; null when there is none. */
    private static String describe(List<CoinHistory> histories) {
        StringBuilder sb = new StringBuilder();
        for (CoinHistory history : histories) {
            if (!TextUtils.isEmpty(history.description)) {
                if (sb.length() != 0) {
                    sb.append('\n');
                }
                sb.append(history.description);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new Date());
    }

    private static void runIfSet(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
