package com.talbeza.android.sh_onepiece.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.talbeza.android.sh_onepiece.PBApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pay-per-view: rights to read a content once, bought with coins (PPV rights), and rentals of a
 * content for a time, paid with coins or a medal of its work (PPV rental rights). The store
 * keeps the rights and the coins. Result codes: 0 ok, -26 already owned (a rental answers the
 * right it already has), -27 price changed, -28 lack of coins, -38 already owned (PPV rights of
 * another content are open), -17 the app must be updated. Listeners are called on the main
 * thread.
 */
public class PpvManager {

    public interface GetPpvRightsListener {
        /** @param rights the open rights (empty when none); null when the request failed */
        void onGetPpvRights(MGConnectionManager.MGResponse response, PpvRights[] rights);
    }

    public interface PostPpvRightsListener {
        /** @param rights the rights bought, or the ones already open (-38); null otherwise */
        void onPostPpvRights(MGConnectionManager.MGResponse response, PpvRights rights);
    }

    public interface DeletePpvRightsListener {
        void onDeletePpvRights(MGConnectionManager.MGResponse response);
    }

    public interface GetPpvRentalRightListener {
        /** @param rights the rental rights (empty when none); null when the request failed */
        void onGetPpvRentalRight(int resultCode, List<PpvRentalRight> rights);
    }

    public interface PostPpvRentalRightListener {
        /** @param right the rental (also for -26, the one already running); null otherwise */
        void onPostPpvRentalRight(int resultCode, PpvRentalRight right);
    }

    public interface PpvStatusListener {
        void onPpvStatusChecked();
    }

    /** Answer listing PPV rights. */
    static class PpvRightsList {
        @SerializedName("ppv_rights")
        PpvRights[] ppvRights;
    }

    /** Answer listing rental rights. */
    static class PpvRentalRightList {
        @SerializedName("total_pages")
        int totalPages;
        @SerializedName("ppv_rental_rights")
        List<PpvRentalRight> ppvRentalRights;
    }

    public final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    /** The rights last bought or read, until they are released. */
    private volatile PpvRights currentPpvRights;

    public PpvManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The rights last bought or read (the first open one), or null. */
    public PpvRights getCurrentPpvRights() {
        return currentPpvRights;
    }

    /**
     * Reads the open PPV rights of the account; the listener is called on the worker thread (its
     * callers move to the UI thread themselves, or wait for it on the UI thread).
     */
    public void getPpvRights(final GetPpvRightsListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final MGConnectionManager.MGResponse response = MGConnectionManager.getPpvRights(SLIM_CONFIG.appId);
                PpvRights[] rights = null;
                if (MGConnectionManager.getErrorCode(response.resultCode) == 0) {
                    PpvRightsList list = parse(response, PpvRightsList.class);
                    if (list != null) {
                        rights = list.ppvRights != null ? list.ppvRights : new PpvRights[0];
                        currentPpvRights = rights.length > 0 ? rights[0] : null;
                    }
                }
                listener.onGetPpvRights(response, rights);
            }
        });
    }

    /**
     * Buys PPV rights of a content with coins; the store takes the coins.
     *
     * @param price the coin price shown to the user; the store answers -27 when it differs
     * (the cached balance is left as it was before: the caller reads it, then asks the store)
     */
    public void postPpvRights(final String contentId, final String price, final PostPpvRightsListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final MGConnectionManager.MGResponse response = MGConnectionManager.postPpvRights(SLIM_CONFIG.appId, contentId, price);
                int code = MGConnectionManager.getErrorCode(response.resultCode);
                PpvRights rights = null;
                if (code == 0 || code == -26 || code == -38) {
                    rights = parse(response, PpvRights.class);
                }
                if (rights != null && code != -38) {
                    currentPpvRights = rights;
                }
                final PpvRights result = rights;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostPpvRights(response, result);
                    }
                });
            }
        });
    }

    /** Releases PPV rights (the content was read). */
    public void deletePpvRights(final int rightsId, final DeletePpvRightsListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final MGConnectionManager.MGResponse response = MGConnectionManager.deletePpvRights(SLIM_CONFIG.appId, rightsId);
                int code = MGConnectionManager.getErrorCode(response.resultCode);
                PpvRights current = currentPpvRights;
                if ((code == 0 || code == -39) && current != null && current.getId() == rightsId) {
                    currentPpvRights = null;
                }
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDeletePpvRights(response);
                        }
                    });
                }
            }
        });
    }

    /** Reads the open PPV rights again (so getCurrentPpvRights is current), then calls the listener. */
    public void checkPpvStatus(final PpvStatusListener listener) {
        getPpvRights(new GetPpvRightsListener() {
            @Override
            public void onGetPpvRights(MGConnectionManager.MGResponse response, PpvRights[] rights) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPpvStatusChecked();
                    }
                });
            }
        });
    }

    /** Reads the rental rights of a work (first page). */
    public void getPpvRentalRights(final String workId, final GetPpvRentalRightListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                postRentalRights(listener, MGConnectionManager.getPpvRentalRights(SLIM_CONFIG.appId, workId, 1));
            }
        });
    }

    /** Reads one rental right; -39 when it ended or is unknown. */
    public void getPpvRentalRight(final int rightId, final GetPpvRentalRightListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                postRentalRights(listener, MGConnectionManager.getPpvRentalRight(SLIM_CONFIG.appId, rightId));
            }
        });
    }

    private void postRentalRights(final GetPpvRentalRightListener listener, MGConnectionManager.MGResponse response) {
        int code = MGConnectionManager.getErrorCode(response.resultCode);
        List<PpvRentalRight> rights = null;
        if (code == 0) {
            PpvRentalRightList list = parse(response, PpvRentalRightList.class);
            if (list == null) {
                code = -1;
            } else {
                rights = list.ppvRentalRights != null ? list.ppvRentalRights : new ArrayList<PpvRentalRight>();
            }
        }
        final int resultCode = code;
        final List<PpvRentalRight> result = rights;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetPpvRentalRight(resultCode, result);
            }
        });
    }

    /**
     * Rents a content, paid with a medal of medalWorkId when given, else with coins; the store
     * takes the coins or the medal.
     *
     * @param workId the content's work
     */
    public void requestRental(final String medalWorkId, final String workId, final String contentId,
            final PostPpvRentalRightListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                MGConnectionManager.MGResponse response = MGConnectionManager.postPpvRentalRight(SLIM_CONFIG.appId, medalWorkId, workId,
                        contentId);
                int code = MGConnectionManager.getErrorCode(response.resultCode);
                PpvRentalRight right = null;
                if (code == 0 || code == -26) {
                    right = parse(response, PpvRentalRight.class);
                    if (right == null) {
                        code = -1;
                    }
                }
                if (code == 0) {
                    coinsChanged();
                }
                final int resultCode = code;
                final PpvRentalRight result = right;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostPpvRentalRight(resultCode, result);
                    }
                });
            }
        });
    }

    /** The balance changed on the store. */
    private void coinsChanged() {
        CoinManager coinManager = ((PBApplication) context).getCoinManager();
        if (coinManager != null) {
            coinManager.clearCache();
        }
    }

    private <T> T parse(MGConnectionManager.MGResponse response, Class<T> type) {
        if (response.body == null) {
            return null;
        }
        try {
            return gson.fromJson(new String(response.body, "UTF-8"), type);
        } catch (JsonParseException | UnsupportedEncodingException e) {
            Log.w("PUBLIS", "PpvManager: bad answer " + e);
            return null;
        }
    }
}
