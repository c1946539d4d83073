package com.talbeza.android.sh_onepiece.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.sh_onepiece.PBApplication;

import java.util.Observable;

/**
 * Watches the network and signs the account in. Observers get an {@link ObserverNotificationInfo}
 * of type NETWORK_CONNECTION_OBSERVER, always on the main thread:
 * NETWORK_CONNECTED when the network comes back while monitoring, AUTH_RESULT when a sign-in
 * started by {@link #startAuth()} ends, and UPDATE_CONTENTS_RESULT when a contents list update
 * ends (one follows every successful sign-in while auto update is on).
 */
public class NetworkConnection extends Observable {

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Connectivity as last announced. */
    public volatile boolean connected;
    public volatile boolean monitoring = false;
    public volatile boolean paused = false;
    public volatile boolean authenticating = false;
    /** A sign-in was asked for and has not succeeded yet; the network's return retries it. */
    public volatile boolean authPending = false;
    public volatile boolean listUpdating = false;
    public volatile boolean autoUpdate = true;

    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnection();
        }
    };

    public NetworkConnection(Context context) {
        this.context = context.getApplicationContext();
        this.connected = !MGConnectionManager.isOffline();
    }

    /** Starts watching connectivity changes (once; later calls only check the state again). */
    public void startMonitoring() {
        if (!monitoring) {
            monitoring = true;
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        paused = false;
        checkConnection();
    }

    /** Holds back NETWORK_CONNECTED while a screen is paused. */
    public void pauseMonitoring() {
        paused = true;
    }

    /** Announces a return of the network that happened while paused. */
    public void resumeMonitoring() {
        paused = false;
        checkConnection();
    }

    /** Stops watching and drops every observer. */
    public void release() {
        if (monitoring) {
            monitoring = false;
            context.unregisterReceiver(connectivityReceiver);
        }
        deleteObservers();
    }

    public boolean isOffline() {
        return MGConnectionManager.isOffline();
    }

    /** True while the network's return has not been announced yet. */
    public boolean isWaitingForConnection() {
        return !connected;
    }

    public boolean isAuthenticating() {
        return authenticating;
    }

    /** True while a sign-in or a contents list update runs. */
    public boolean isBusy() {
        return authenticating || listUpdating;
    }

    /** Whether a successful sign-in starts a contents list update. */
    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * Signs the account in, unless a sign-in already runs. Offline, AUTH_RESULT reports the
     * offline code at once and the sign-in is made when the network returns.
     */
    public void startAuth() {
        if (authenticating) {
            return;
        }
        authPending = true;
        if (MGConnectionManager.isOffline()) {
            notifyNetworkInfo(ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.AUTH_RESULT,
                    MGConnectionManager.getErrorCode("L08"));
            return;
        }
        authenticating = true;
        MGAccountManager accountManager = ((PBApplication) context).getAccountManager();
        accountManager.authenticate(accountManager.getAccountId(), accountManager.getAccountPassword(),
                new MGAccountManager.AccountManagerAuthListener() {
                    @Override
                    public void onAuthResult(boolean success, int errorCode, String resultCode) {
                        authenticating = false;
                        if (success) {
                            authPending = false;
                        }
                        notifyNetworkInfo(ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.AUTH_RESULT, errorCode);
                        if (success && autoUpdate) {
                            startListUpdate();
                        }
                    }

                    @Override
                    public boolean onAuthError(int errorCode, String resultCode) {
                        return false;
                    }
                });
    }

    /** Updates the contents list, unless an update already runs; UPDATE_CONTENTS_RESULT follows. */
    public void startListUpdate() {
        if (listUpdating) {
            return;
        }
        listUpdating = true;
        MGPurchaseContentsManager purchaseContentsManager = ((PBApplication) context).getPurchaseContentsManager();
        purchaseContentsManager.refreshContentsList(new MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener() {
            @Override
            public void onSyncResult(MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result result,
                    MGConnectionManager.MGResponse response) {
                listUpdating = false;
                int errorCode;
                if (result == MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result.RESULT_OK
                        || result == MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result.RESULT_OK_NOUPDATE) {
                    errorCode = 0;
                } else {
                    errorCode = MGConnectionManager.getErrorCode(response == null ? null : response.resultCode);
                }
                notifyNetworkInfo(ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.UPDATE_CONTENTS_RESULT, errorCode);
            }
        });
    }

    /** Announces a return of the network and retries a pending sign-in. */
    public void checkConnection() {
        boolean online = !MGConnectionManager.isOffline();
        if (!online) {
            connected = false;
            return;
        }
        if (connected || paused) {
            return;
        }
        connected = true;
        notifyNetworkInfo(ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.NETWORK_CONNECTED, 0);
        if (authPending) {
            startAuth();
        }
    }

    private void notifyNetworkInfo(ObserverNotificationInfo.NetworkConnectionInfo.NotifyType notifyType, int errorCode) {
        final ObserverNotificationInfo info = new ObserverNotificationInfo();
        info.type = ObserverNotificationInfo.ObserverType.NETWORK_CONNECTION_OBSERVER;
        info.networkConnectionInfo = new ObserverNotificationInfo.NetworkConnectionInfo();
        info.networkConnectionInfo.notifyType = notifyType;
        info.networkConnectionInfo.errorCode = errorCode;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(info);
            }
        });
    }
}
