/*
 * Talks to the daily-episode endpoints of MGConnectionManager: fetching the account's notification
 * settings, changing one series' setting, and fetching the series list. Each request runs on its
 * own minimum-priority thread. That thread maps the response's resultCode through
 * MGConnectionManager.getErrorCode, parses a success body with the static
 * DailyEpisodeConnectTools, and calls the caller's listener from that worker thread or from the
 * authentication callback. A -5 status makes the two setting requests call
 * MGAccountManager.authenticate with the stored credentials and resend the request when that
 * succeeds, up to a retry limit. Instances come from getInstance, which also creates the tools
 * that every parse uses.
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.util.Log;

import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.DailyEpisodeConnectTools;
import com.talbeza.android.sh_onepiece.common.DailyEpisodeSeriesInfo;
import com.talbeza.android.sh_onepiece.common.DailyEpisodeSettingInfo;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;

import java.util.ArrayList;
import java.util.List;

public class DailyEpisodeConnect {

    /**
     * Holds the listener of the latest re-authentication started by either setting request; each
     * -5 response that is still under the limit replaces it.
     */
    public MGAccountManager.AccountManagerAuthListener authListener;
    /**
     * Counts re-authentications for requestDailyEpisodeSetting and is shared by every call on this
     * instance; the success, -39, over-limit and default branches reset it to zero.
     */
    public int mSettingRetryCount = 0;
    /**
     * Raised on each re-authentication in requestSetDailyEpisodeSetting and reset by its other
     * branches, but the limit there is checked against the per-call retryCount, not this field.
     */
    public int mSeriesRetryCount = 0;
    public static DailyEpisodeConnect instance = null;
    /**
     * Static and shared by all instances; each initTools call replaces it with a fresh object.
     */
    public static DailyEpisodeConnectTools tools = null;

    /**
     * Creates the instance and its tools on the first call only; later calls return the same
     * object and leave tools as it is.
     */
    public static DailyEpisodeConnect getInstance() {
        if (instance == null) {
            instance = new DailyEpisodeConnect();
            instance.initTools();
        }
        return instance;
    }

    public void initTools() {
        tools = new DailyEpisodeConnectTools();
    }

    /**
     * Receives a parsed series list: requestDailyEpisodeSeries uses it directly, and
     * requestDailyEpisodeSetting uses it for a -39 response.
     */
    public interface GetDailyEpisodeSeriesListener {

        void onSuccess(int statusCode, List<DailyEpisodeSeriesInfo> infoList);

        /**
         * statusCode is the getErrorCode value, or -4 when no response came back.
         */
        void onError(int statusCode);
    }

    /**
     * Used by requestDailyEpisodeSetting; onError can also receive the errCode of a failed
     * re-authentication, not only a server status.
     */
    public interface GetDailyEpisodeSettingListener {

        void onSuccess(int statusCode, List<DailyEpisodeSettingInfo> infoList);

        void onError(int statusCode);
    }

    /**
     * Used by requestSetDailyEpisodeSetting; onSuccess gets the settings parsed from the reply
     * with the same parser a fetch uses.
     */
    public interface SetDailyEpisodeSettingListener {

        void onSuccess(int statusCode, List<DailyEpisodeSettingInfo> infoList);

        void onError(int statusCode);
    }

    /**
     * Fetches the account's daily-episode settings on a new background thread, so every listener
     * callback runs off the calling thread. A successful response is parsed through the static tools
     * field, which getInstance() sets.
     */
    public void requestDailyEpisodeSetting(final MGAccountManager accountManager, final String accountId, final DailyEpisodeConnect.GetDailyEpisodeSettingListener settingListener, final DailyEpisodeConnect.GetDailyEpisodeSeriesListener seriesListener) {
        final Thread requestThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Blocking call; a null result means no response at all and is reported below as
                // -4 without touching the retry counter.
                MGConnectionManager.MGResponse response = MGConnectionManager.getDailyEpisodeSetting(SLIM_CONFIG.appId, "2.2.1", accountId);
                if (response == null) {
                    Log.e("PUBLIS", "DailyEpisodeConnect::requestGetDailyEpisodeSetting() response is null.");
                    if (settingListener != null) {
                        settingListener.onError(-4);
                    }
                    return;
                }

                int statusCode = MGConnectionManager.getErrorCode(response.resultCode);
                switch (statusCode) {
                    case 0:
                        mSettingRetryCount = 0;
                        List<DailyEpisodeSettingInfo> settingInfo = new ArrayList<>();
                        tools.parseEpisodeSettingJson2(response.body, settingInfo);
                        if (settingListener != null) {
                            settingListener.onSuccess(statusCode, settingInfo);
                        }
                        break;
                    // -39 goes to seriesListener.onSuccess instead of an error callback: the body
                    // is read with the not-registered parser into a series list, and
                    // settingListener is not called.
                    case -39:
                        mSettingRetryCount = 0;
                        List<DailyEpisodeSeriesInfo> seriesInfo = new ArrayList<>();
                        tools.parseNotRegisteredResponseJson2(response.body, seriesInfo);
                        if (seriesListener != null) {
                            seriesListener.onSuccess(statusCode, seriesInfo);
                        }
                        break;
                    case -5:
                        // 再認証のリトライ回数を超えた場合はエラーを通知して終了する
                        if (mSettingRetryCount > 3) {
                            mSettingRetryCount = 0;
                            if (settingListener != null) {
                                settingListener.onError(statusCode);
                            }
                            break;
                        }
                        // The count rises before authenticate is called, so from 0 four
                        // consecutive -5 responses each start a re-authentication, and the fifth,
                        // seeing 4 > 3, reports -5.
                        ++mSettingRetryCount;
                        // On success the whole request is sent again with the same arguments on a
                        // new thread, sharing the same instance counter.
                        authListener = new MGAccountManager.AccountManagerAuthListener() {
                            @Override
                            public void onAuthResult(boolean isSucceeded, int errCode, String serverError) {
                                if (isSucceeded) {
                                    requestDailyEpisodeSetting(accountManager, accountId, settingListener, seriesListener);
                                } else {
                                    if (settingListener != null) {
                                        Log.w("PUBLIS", "DailyEpisodeConnect::requestGetDailyEpisodeSetting() failed to get DailyEpisodeSetting code=" + errCode);
                                        settingListener.onError(errCode);
                                    }
                                }
                            }

                            @Override
                            public boolean onAuthError(int state, String serverError) {
                                return false;
                            }
                        };
                        // The credentials come from the account manager passed in; accountId is
                        // only sent with the request itself.
                        accountManager.authenticate(accountManager.getAccountId(), accountManager.getAccountPassword(), authListener);
                        break;
                    default:
                        Log.w("PUBLIS", "DailyEpisodeConnect::requestGetDailyEpisodeSetting() failed to get DailyEpisodeSetting code=" + statusCode);
                        mSettingRetryCount = 0;
                        if(settingListener != null) {
                            settingListener.onError(statusCode);
                        }
                        break;
                }
            }
        });
        requestThread.setPriority(Thread.MIN_PRIORITY);
        requestThread.start();
    }

    /**
     * Sends one series' notification setting. It follows the same thread and re-authentication
     * pattern as requestDailyEpisodeSetting, but its retry limit is counted per request.
     */
    public void requestSetDailyEpisodeSetting(final MGAccountManager accountManager, final String accountId, final String seriesId, final int isNotify, final DailyEpisodeConnect.SetDailyEpisodeSettingListener settingListener) {
        // Starts the retry chain at 0.
        requestSetDailyEpisodeSetting(accountManager, accountId, seriesId, isNotify, settingListener, 0);
    }

    /**
     * retryCount travels through each re-authentication, so separate calls each keep their own
     * count of retries.
     */
    private void requestSetDailyEpisodeSetting(final MGAccountManager accountManager, final String accountId, final String seriesId, final int isNotify, final DailyEpisodeConnect.SetDailyEpisodeSettingListener settingListener, final int retryCount) {
        final Thread requestThread = new Thread(new Runnable() {

            @Override
            public void run() {
                MGConnectionManager.MGResponse response = MGConnectionManager.setDailyEpisodeSetting(SLIM_CONFIG.appId, "2.2.1", accountId, seriesId, isNotify);
                if (response == null) {
                    Log.e("PUBLIS", "DailyEpisodeConnect::requestSetDailyEpisodeSetting() response is null.");
                    if (settingListener != null) {
                        settingListener.onError(-4);
                    }
                    return;
                }

                int statusCode = MGConnectionManager.getErrorCode(response.resultCode);
                switch (statusCode) {
                    case 0:
                        mSeriesRetryCount = 0;
                        List<DailyEpisodeSettingInfo> settingInfo = new ArrayList<>();
                        tools.parseEpisodeSettingJson2(response.body, settingInfo);
                        if (settingListener != null) {
                            settingListener.onSuccess(statusCode, settingInfo);
                        }
                        break;
                    // -39 and -19 are reported as errors here, while requestDailyEpisodeSetting
                    // treats -39 as a series-list success.
                    case -39:
                        mSeriesRetryCount = 0;
                        if (settingListener != null) {
                            settingListener.onError(statusCode);
                        }
                        break;
                    case -19:
                        mSeriesRetryCount = 0;
                        if (settingListener != null) {
                            settingListener.onError(statusCode);
                        }
                        break;
                    case -5:
                        // 再認証のリトライ回数を超えた場合はエラーを通知して終了する
                        if (retryCount > 3) {
                            mSeriesRetryCount = 0;
                            if (settingListener != null) {
                                settingListener.onError(statusCode);
                            }
                            break;
                        }
                        ++mSeriesRetryCount;
                        final MGAccountManager.AccountManagerAuthListener retryAuthListener = new MGAccountManager.AccountManagerAuthListener() {
                            @Override
                            public void onAuthResult(boolean isSucceeded, int errCode, String serverError) {
                                if (isSucceeded) {
                                    // Goes back through the private overload with the count raised
                                    // by one, which starts a new request thread.
                                    requestSetDailyEpisodeSetting(accountManager, accountId, seriesId, isNotify, settingListener, retryCount + 1);
                                } else {
                                    if (settingListener != null) {
                                        settingListener.onError(errCode);
                                    }
                                }
                            }

                            @Override
                            public boolean onAuthError(int state, String serverError) {
                                return false;
                            }
                        };
                        authListener = retryAuthListener;
                        accountManager.authenticate(accountManager.getAccountId(), accountManager.getAccountPassword(), retryAuthListener);
                        break;
                    default:
                        Log.w("PUBLIS", "DailyEpisodeConnect::requestSetDailyEpisodeSetting() failed to set. code: " + statusCode);
                        mSeriesRetryCount = 0;
                        if (settingListener != null) {
                            settingListener.onError(statusCode);
                        }
                        break;
                }
            }
        });
        requestThread.setPriority(Thread.MIN_PRIORITY);
        requestThread.start();
        // Runs on the caller's thread right after start, before any response, and again on every
        // retry because retries come back through this method.
        AnalyticsConfig.action.setCustomDimension(AnalyticsConfig.CustomDimensionIndex.DAILY_SERIES_ID.getIndex(), seriesId);
    }

    /**
     * Fetches the series list without an account; there is no re-authentication here, so every
     * non-zero status, including -5, goes to onError.
     */
    public void requestDailyEpisodeSeries(final DailyEpisodeConnect.GetDailyEpisodeSeriesListener seriesListener) {
        final Thread requestThread = new Thread(new Runnable() {

            @Override
            public void run() {
                MGConnectionManager.MGResponse response = MGConnectionManager.getDailyEpisodeSeries(SLIM_CONFIG.appId, "2.2.1");
                if (response == null) {
                    Log.e("PUBLIS", "DailyEpisodeConnect::requestGetDailyEpisodeSeries() response is null.");
                    if (seriesListener != null) {
                        seriesListener.onError(-4);
                    }
                    return;
                }

                int statusCode = MGConnectionManager.getErrorCode(response.resultCode);
                if (statusCode == 0) {
                    List<DailyEpisodeSeriesInfo> seriesInfo = new ArrayList<>();
                    tools.parseDailyEpisodeSeriesJson2(response.body, seriesInfo);
                    if (seriesListener != null) {
                        seriesListener.onSuccess(statusCode, seriesInfo);
                    }
                } else {
                    Log.w("PUBLIS", "DailyEpisodeConnect::requestGetDailyEpisodeSeries() failed to get. code: "+statusCode);
                    if (seriesListener != null) {
                        seriesListener.onError(statusCode);
                    }
                }
            }
        });
        requestThread.setPriority(Thread.MIN_PRIORITY);
        requestThread.start();
    }
}
