/*
 * Fetches content lists from the contents API, each request on its own new thread at the lowest
 * priority. Every request method starts from ConnectV2Contents.createContentsQueryBuilder with
 * path, app id and order, appends its own query parameters, and calls
 * MGConnectionManager.connectApi. A null result becomes an error response with result code L08.
 * All of them end in handleResponse, which either passes the mapped code and body to the single
 * listener or, on error code -5, re-authenticates with the stored account and replays the same
 * request through an AcquiringLauncher. The retry counter is shared by every request made through
 * one instance.
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.util.Log;

import com.talbeza.android.util.DebugLogger;

import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;

public class LightContentsListConnect {
    public final MGAccountManager accountManager;
    public MGTaskManager.ContentsAcquiringListener listener;
    /**
     * Any response whose error code is not -5 resets this to zero, so it counts only an unbroken
     * run of re-authentication retries.
     */
    public volatile int retryCount = 0;

    public LightContentsListConnect(MGAccountManager mGAccountManager) {
        this.accountManager = mGAccountManager;
    }

    public void setListener(MGTaskManager.ContentsAcquiringListener contentsAcquiringListener) {
        this.listener = contentsAcquiringListener;
    }

    /**
     * Builds a response carrying only a result code, so it goes through getErrorCode and
     * handleResponse like a server reply; the body stays at whatever MGResponse defaults to.
     */
    public final MGConnectionManager.MGResponse createErrorResponse(final String errorMessage) {
        MGConnectionManager.MGResponse response = new MGConnectionManager.MGResponse();
        response.resultCode = errorMessage;
        return response;
    }

    /**
     * Replays the request that produced a response, with its original arguments, once
     * re-authentication has succeeded.
     */
    interface AcquiringLauncher {
        void retry();
    }

    public final void handleResponse(final MGConnectionManager.MGResponse mGResponse, final AcquiringLauncher acquiringLauncher) {
        int responseCode = MGConnectionManager.getErrorCode(mGResponse.resultCode);
        // Worked example: the first four -5 replies raise retryCount from 0 to 4, and each one
        // triggers a retry. A fifth -5 finds 4 > 3 and reports -5 with a null body instead, so at
        // most four re-authentications are tried in a row.
        if (responseCode == -5) {
            if (this.retryCount > 3) {
                MGTaskManager.ContentsAcquiringListener listener = this.listener;
                // When no listener is set, giving up is silent.
                if (listener != null) {
                    listener.onAcquired(responseCode, null);
                    return;
                }
                return;
            }
            // re-authenticate, then run the same request again
            this.retryCount++;
            // The counter is raised before authentication starts, so a retry that fails again
            // already sees the new count.
            this.accountManager.authenticate(this.accountManager.getAccountId(), this.accountManager.getAccountPassword(), new MGAccountManager.AccountManagerAuthListener() {
                @Override
                public void onAuthResult(boolean z, int i, String str) {
                    // On success the original request is launched again on a fresh thread. On
                    // failure the listener gets the authentication result code with no body, and
                    // the retry counter is left as it is.
                    if (z) {
                        acquiringLauncher.retry();
                        return;
                    }
                    MGTaskManager.ContentsAcquiringListener listener = LightContentsListConnect.this.listener;
                    if (listener != null) {
                        listener.onAcquired(i, null);
                    }
                }

                @Override
                public boolean onAuthError(int i, String str) {
                    return false;
                }
            });
            return;
        }
        // Any result other than -5, success or error, ends a retry run; the listener gets the
        // mapped code and the raw body on this request's worker thread.
        this.retryCount = 0;
        MGTaskManager.ContentsAcquiringListener listener2 = this.listener;
        if (listener2 != null) {
            listener2.onAcquired(responseCode, mGResponse.body);
        }
    }

    public void requestContentsPage(final String appId, final String version, final String path, final String order, final int page, final int perPage) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The query is the shared builder output followed by paging, e.g. page 2 and
                // perPage 20 add &page=2&per_page=20.
                MGConnectionManager.MGResponse connect = MGConnectionManager.connectApi(ConnectV2Contents.createContentsQueryBuilder(path, appId, order).append("&page=").append(page).append("&per_page=").append(perPage).toString(), null, true, true, -1, -1);
                MGConnectionManager.MGResponse response;
                if (connect == null) {
                    response = LightContentsListConnect.this.createErrorResponse("L08");
                } else {
                    response = connect;
                }
                LightContentsListConnect.this.handleResponse(response, new AcquiringLauncher() {
                    @Override
                    public void retry() {
                        // Retry calls the public method again, so it rebuilds the query and starts
                        // another thread.
                        LightContentsListConnect.this.requestContentsPage(appId, version, path, order, page, perPage);
                    }
                });
            }
        });
        // Priority 1 is Thread.MIN_PRIORITY, the lowest Java thread priority.
        thread.setPriority(1);
        thread.start();
    }

    public void requestSerialContentsPage(final String appId, final String version, final String path, final String order, final int page, final int perPage, final String serialName) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Same as a content page request plus serial_name, which is appended as given
                // without encoding here. The builder, perPage and &type=sub are handed to
                // DebugLogger.appendAndToString, and its returned string is the request URL.
                MGConnectionManager.MGResponse connect = MGConnectionManager.connectApi(DebugLogger.appendAndToString(ConnectV2Contents.createContentsQueryBuilder(path, appId, order).append("&serial_name=").append(serialName).append("&page=").append(page).append("&per_page="), perPage, "&type=sub"), null, true, true, -1, -1);
                MGConnectionManager.MGResponse response;
                if (connect == null) {
                    response = LightContentsListConnect.this.createErrorResponse("L08");
                } else {
                    response = connect;
                }
                LightContentsListConnect.this.handleResponse(response, new AcquiringLauncher() {
                    @Override
                    public void retry() {
                        LightContentsListConnect.this.requestSerialContentsPage(appId, version, path, order, page, perPage, serialName);
                    }
                });
            }
        });
        thread.setPriority(1);
        thread.start();
    }

    public void requestLightContentsList(final String appId, final String version, final String path, final String tags, final String authors, final String serialName, final String order, final int page, final int perPage, final String excludedTags, final Integer withinDaysFromStartDate, final Integer withinDaysBeforeStopDate) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MGConnectionManager.MGResponse connect;
                StringBuilder contentsGetQueryForAccessApiBuilder = ConnectV2Contents.createContentsQueryBuilder(path, appId, order);
                // A request is sent only when the path starts with the authorless prefix or
                // contains /issues, or when tags, authors or serial name is set; excluded tags or
                // the day windows alone do not qualify. Otherwise an empty MGResponse is passed
                // on, and the listener gets whatever code getErrorCode gives its default result
                // code.
                if (path.startsWith(MGConnectionManager.AUTHORLESS_PATH_PREFIX) || tags != null || authors != null || serialName != null || path.contains("/issues")) {
                    // authors are not sent for paths under this prefix
                    String queryAuthors = path.startsWith(MGConnectionManager.AUTHORLESS_PATH_PREFIX) ? null : authors;
                    // Each filter is appended as given, without URL encoding, and only when
                    // non-null, in the order tags, authors, serial name, excluded tags, start
                    // window, stop window.
                    if (tags != null) {
                        contentsGetQueryForAccessApiBuilder.append("&tags=");
                        contentsGetQueryForAccessApiBuilder.append(tags);
                    }
                    if (queryAuthors != null) {
                        contentsGetQueryForAccessApiBuilder.append("&authors=");
                        contentsGetQueryForAccessApiBuilder.append(queryAuthors);
                    }
                    if (serialName != null) {
                        contentsGetQueryForAccessApiBuilder.append("&serial_name=");
                        contentsGetQueryForAccessApiBuilder.append(serialName);
                    }
                    if (excludedTags != null) {
                        contentsGetQueryForAccessApiBuilder.append("&excluded_tags=");
                        contentsGetQueryForAccessApiBuilder.append(excludedTags);
                    }
                    if (withinDaysFromStartDate != null) {
                        contentsGetQueryForAccessApiBuilder.append("&within_days_from_start_date=");
                        contentsGetQueryForAccessApiBuilder.append(withinDaysFromStartDate);
                    }
                    if (withinDaysBeforeStopDate != null) {
                        contentsGetQueryForAccessApiBuilder.append("&within_days_before_stop_date=");
                        contentsGetQueryForAccessApiBuilder.append(withinDaysBeforeStopDate);
                    }
                    connect = MGConnectionManager.connectApi(contentsGetQueryForAccessApiBuilder.toString(), null, true, true, -1, -1);
                } else {
                    Log.e("PUBLIS", "ConnectV2Contents : connectGetV2LightContentsList() tags, authors and series name is null");
                    connect = new MGConnectionManager.MGResponse();
                }
                MGConnectionManager.MGResponse response;
                if (connect == null) {
                    response = LightContentsListConnect.this.createErrorResponse("L08");
                } else {
                    response = connect;
                }
                LightContentsListConnect.this.handleResponse(response, new AcquiringLauncher() {
                    @Override
                    public void retry() {
                        LightContentsListConnect.this.requestLightContentsList(appId, version, path, tags, authors, serialName, order, page, perPage, excludedTags, withinDaysFromStartDate, withinDaysBeforeStopDate);
                    }
                });
            }
        });
        thread.setPriority(1);
        thread.start();
    }

    public void requestSequentialDeliveryContents(final String appId, final String version, final String path, final String tags, final String individualSequentialDeliveryId, final String order, final int page, final int perPage) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MGConnectionManager.MGResponse connect;
                StringBuilder contentsGetQueryForAccessApiBuilder = ConnectV2Contents.createContentsQueryBuilder(path, appId, order);
                // Needs at least one of tags and individual sequential delivery id; with neither,
                // an empty MGResponse goes to handleResponse without any network call.
                if (tags != null || individualSequentialDeliveryId != null) {
                    if (tags != null) {
                        contentsGetQueryForAccessApiBuilder.append("&tags=");
                        contentsGetQueryForAccessApiBuilder.append(tags);
                    }
                    if (individualSequentialDeliveryId != null) {
                        contentsGetQueryForAccessApiBuilder.append("&individual_sequential_delivery_id=");
                        contentsGetQueryForAccessApiBuilder.append(individualSequentialDeliveryId);
                    }
                    connect = MGConnectionManager.connectApi(contentsGetQueryForAccessApiBuilder.toString(), null, true, true, -1, -1);
                } else {
                    Log.e("PUBLIS", "ConnectV2Contents : connectGetV2LightContentsList() tags and individual sequential delivery id is null");
                    connect = new MGConnectionManager.MGResponse();
                }
                MGConnectionManager.MGResponse response;
                if (connect == null) {
                    response = LightContentsListConnect.this.createErrorResponse("L08");
                } else {
                    response = connect;
                }
                LightContentsListConnect.this.handleResponse(response, new AcquiringLauncher() {
                    @Override
                    public void retry() {
                        LightContentsListConnect.this.requestSequentialDeliveryContents(appId, version, path, tags, individualSequentialDeliveryId, order, page, perPage);
                    }
                });
            }
        });
        thread.setPriority(1);
        thread.start();
    }
}
