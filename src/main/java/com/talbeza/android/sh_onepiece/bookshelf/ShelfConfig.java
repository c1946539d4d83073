package com.talbeza.android.sh_onepiece.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;
import com.talbeza.android.sh_onepiece.util.EulaTools;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * Settings of the bookshelf screen, and its first-contact check.
 */
public class ShelfConfig {

    /** Sort type of the placeholder shelf shown while a shelf is built. */
    public static final Bookshelf.SortType DEFAULT_SORT_TYPE = Bookshelf.SortType.NONE;

    /** Observer waiting for the EULA answer; the screen removes it when it pauses. */
    public static WeakReference<Observer> eulaObserverRef = null;

    /** Dialog shown for the first contact; the screen dismisses it when it pauses. */
    public static WeakReference<AlertDialog> dialogRef = null;

    private ShelfConfig() {
    }

    /**
     * The first time the shelf is shown (the database has no value under the key), the EULA is
     * shown when it still needs agreeing to; a refusal closes the screen. Once agreed, the key is
     * stored, and with an account signed in its contents are synced onto the shelf.
     */
    public static void checkFirstContact(final Activity activity, final MGDatabaseManager databaseManager,
            final MGAccountManager accountManager, final String key) {
        if (databaseManager.getPreference(key) != null) {
            return;
        }
        if (!EulaTools.needsEulaAgreement(activity, databaseManager)) {
            completeFirstContact(activity, databaseManager, accountManager, key);
            return;
        }
        final EulaTools eulaTools = EulaTools.getInstance();
        Observer listener = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                eulaTools.deleteObserver(this);
                eulaObserverRef = null;
                if (Boolean.TRUE.equals(data)) {
                    completeFirstContact(activity, databaseManager, accountManager, key);
                } else {
                    activity.finish();
                }
            }
        };
        eulaObserverRef = new WeakReference<Observer>(listener);
        eulaTools.addObserver(listener);
        eulaTools.showEula(activity, databaseManager, null);
    }

    private static void completeFirstContact(Activity activity, MGDatabaseManager databaseManager,
            MGAccountManager accountManager, String key) {
        databaseManager.putPreference(key, Boolean.TRUE.toString());
        if (accountManager.getLoginAccount() != null) {
            ((PBApplication) activity.getApplication()).getSyncManager().startSync(SyncConfig.SyncType.CONTENT);
        }
    }
}
