package com.talbeza.android.sh_onepiece.common;

import android.content.Context;
import android.util.Log;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Downloads of contents: requests them, keeps track of each until it ends, and does the
 * bookkeeping of their events.
 * <p>
 * A content comes as one package (a zip, see MGConnectionManager#getContentsPackageUrl) that
 * {@link MGDownloadServiceManager} has the download service fetch and unpack into the content's
 * directory (MGFileManager#toFullPath of the content id). The package holds
 * {@link #CONTENTS_INFO_FILE}, which becomes the content's DOWNLOAD_LIST row once unpacked, the
 * content key (MGNativeManager#CONTENT_KEY_FILE) and the encrypted files of the content.
 * The content's item moves through its ContentsListStatus events as the download goes. A
 * download stopped by a lost connection waits and goes on when the network comes back (or on
 * {@link #resume()}).
 */
public class MGDownloadManager {

    /** File of a package (and of a content directory) that describes the content. */
    public static final String CONTENTS_INFO_FILE = "contents_info.json";
    /** Request type passed to the listener of {@link #startDownload}. */
    public static final int REQUEST_TYPE_DOWNLOAD = 3;

    private static final int RESULT_CANCELLED = -7;
    private static final int RESULT_SUSPENDED = -11;

    /** One requested download, until it ends. */
    private static final class Job {
        final String contentId;
        final boolean lookInside;
        final DownloadPlan plan;
        final boolean purchased;
        /** Told once whether the request was taken; null afterwards. */
        MGTaskManager.ConnectionNotifyListener listener;
        /** Stopped by a lost connection, waiting to go on. */
        boolean suspended;
        /** The service has begun with the content directory. */
        boolean started;
        /** The contents info is stored. */
        boolean infoSaved;

        Job(String contentId, boolean lookInside, MGTaskManager.ConnectionNotifyListener listener, DownloadPlan plan, boolean purchased) {
            this.contentId = contentId;
            this.lookInside = lookInside;
            this.listener = listener;
            this.plan = plan;
            this.purchased = purchased;
        }
    }

    public final Context context;
    /** Downloads by content id, in the order asked. Guarded by itself. */
    private final Map<String, Job> jobs = new LinkedHashMap<String, Job>();
    /** Set once suspended downloads wait for the network. */
    private Observer networkObserver;

    public MGDownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Asks for a content's download. The item (when the registry has it) is marked purchased
     * first when {@code purchased}, then requested; the listener hears once, with
     * {@link #REQUEST_TYPE_DOWNLOAD}, whether the download service took the request (code 0) or
     * not.
     *
     * @param lookInside download the look-inside (sample) part instead of the whole content
     * @param listener   may be null
     * @param plan       streaming opens the content once its contents info is stored; resume
     *                   keeps the files already there; fromViewer puts the request first
     * @param purchased  the content has just been bought
     * @return false when no content id is given
     */
    public boolean startDownload(String contentId, boolean lookInside, MGTaskManager.ConnectionNotifyListener listener,
            DownloadPlan plan, boolean purchased) {
        if (contentId == null) {
            return false;
        }
        synchronized (jobs) {
            Job old = jobs.get(contentId);
            if (old != null && !old.suspended) {
                return true;
            }
            Job job = new Job(contentId, lookInside, listener, plan, purchased);
            // A download that waited for the network has already touched the directory.
            job.started = old != null && old.started;
            jobs.put(contentId, job);
        }
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        long size = 0;
        if (item != null) {
            if (purchased) {
                item.handleAction(ContentsListStatus.ActionEventType.RECEIVE_PURCHASED);
            }
            item.handleAction(lookInside ? ContentsListStatus.ActionEventType.REQUEST_LOOKINSIDE
                    : ContentsListStatus.ActionEventType.REQUEST_DOWNLOAD);
            item.setProgressLocked(0);
            size = item.getSizeBytes();
        }
        serviceManager().startDownload(contentId, MGConnectionManager.getContentsPackageUrl(SLIM_CONFIG.appId, contentId, lookInside),
                size, plan.resume, plan.fromViewer);
        return true;
    }

    /**
     * Stops a content's download (queued, running or waiting for the network); its item goes
     * back to its resting state and the files it left are deleted.
     *
     * @return true when it stopped at once (or there was none); false when it runs and ends
     *         shortly with a -7 notice
     */
    public boolean cancelDownload(String contentId) {
        boolean suspended;
        synchronized (jobs) {
            Job job = jobs.get(contentId);
            if (job == null) {
                return true;
            }
            suspended = job.suspended;
        }
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        if (item != null) {
            item.handleAction(ContentsListStatus.ActionEventType.REQUEST_CANCEL_DOWNLOAD);
        }
        int result = suspended ? -1 : serviceManager().stopDownload(contentId);
        if (result == -1) {
            // The service does not have it: the end is reported here.
            serviceManager().deliver(contentId, null, ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED.ordinal(),
                    RESULT_CANCELLED, item != null ? item.getProgressLocked() : 0, 0);
            return true;
        }
        return result == 0;
    }

    /** Stops every download, as {@link #cancelDownload} does. */
    public void cancelAll() {
        for (String contentId : contentIds(false)) {
            cancelDownload(contentId);
        }
    }

    /** Goes on with the downloads that a lost connection stopped, when the device is online. */
    public void resume() {
        if (MGConnectionManager.isOffline()) {
            return;
        }
        List<Job> resumed = new ArrayList<Job>();
        synchronized (jobs) {
            for (Job job : jobs.values()) {
                if (job.suspended) {
                    job.suspended = false;
                    resumed.add(job);
                }
            }
        }
        for (Job job : resumed) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(job.contentId);
            serviceManager().startDownload(job.contentId,
                    MGConnectionManager.getContentsPackageUrl(SLIM_CONFIG.appId, job.contentId, job.lookInside),
                    item != null ? item.getSizeBytes() : 0, true, false);
        }
    }

    /**
     * Drops the downloads waiting for the network, with the files they left, so that no
     * download points at the storage any more (the download target is about to change).
     */
    public void clearDownloadState() {
        for (String contentId : contentIds(true)) {
            cancelDownload(contentId);
        }
    }

    /** True while a download is asked for, queued or running (not waiting for the network). */
    public boolean isDownloading() {
        synchronized (jobs) {
            for (Job job : jobs.values()) {
                if (!job.suspended) {
                    return true;
                }
            }
            return false;
        }
    }

    /** True when the content is stored whole: its contents info is stored and no download of it goes on. */
    public boolean isDownloaded(String contentId) {
        synchronized (jobs) {
            if (jobs.containsKey(contentId)) {
                return false;
            }
        }
        return MGFileManager.exists(contentId) && databaseManager().getContentsInfo(contentId) != null;
    }

    /** True once the item's contents info is stored, so the viewer can open it while the rest arrives. */
    public boolean isStreamingReady(MGOnlineContentsListItem item) {
        return databaseManager().getContentsInfo(item.contentsId) != null;
    }

    /** True when the content's download was asked for after its purchase, or the contents list holds it purchased. */
    public boolean isPurchaseCompleted(String contentId) {
        synchronized (jobs) {
            Job job = jobs.get(contentId);
            if (job != null && job.purchased) {
                return true;
            }
        }
        return MGContentsManager.isPurchased(contentId);
    }

    /**
     * Fetches the contents info of a content on its own into its directory
     * ({@link #CONTENTS_INFO_FILE}), ahead of its package. Runs on the calling thread.
     *
     * @return true when it was fetched
     */
    public boolean downloadContentsInfo(MGOnlineContentsListItem item) {
        boolean lookInside;
        synchronized (jobs) {
            Job job = jobs.get(item.contentsId);
            lookInside = job != null && job.lookInside;
        }
        String path = MGFileManager.toFullPath(item.contentsId + File.separator + CONTENTS_INFO_FILE, false);
        MGConnectionManager.MGResponse response = MGConnectionManager.downloadContentsInfo(SLIM_CONFIG.appId, item.contentsId,
                lookInside, path, ((PBApplication) context).getFileManager());
        return MGConnectionManager.getErrorCode(response.resultCode) == 0;
    }

    /**
     * Deletes a content from storage: stops its download, deletes its directory and its
     * DOWNLOAD_LIST row, marks its item deleted and has the main shelf brought in line.
     */
    public void deleteDownloadedFiles(String contentId) {
        cancelDownload(contentId);
        MGFileManager.deleteContentFile(contentId);
        databaseManager().removeDownload(contentId);
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        if (item != null) {
            item.handleAction(ContentsListStatus.ActionEventType.RECEIVE_DELETED);
        }
        ((PBApplication) context).getSyncManager().requestSync(SyncConfig.SyncType.MAIN_SHELF, false);
    }

    /**
     * The viewer needs a file (a path in the content directory) of a content that downloads.
     * The whole package comes in one piece, so the file arrives with it.
     *
     * @return true when the file is there or the content's download goes on; false when no
     *         download will bring it
     */
    public boolean requestDownload(String contentId, String fileName) {
        if (serviceManager().isFileDownloaded(contentId, fileName)) {
            return true;
        }
        synchronized (jobs) {
            Job job = jobs.get(contentId);
            return job != null && !job.suspended;
        }
    }

    /**
     * The download service's answer to a request: 0 (or 1, already there) queued, else refused.
     */
    void onRequestResult(String contentId, int result) {
        Job job;
        synchronized (jobs) {
            job = jobs.get(contentId);
            if (job == null) {
                return;
            }
            if (result != 0 && result != 1) {
                jobs.remove(contentId);
            }
        }
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        if (item != null) {
            if (result == 0 || result == 1) {
                item.handleAction(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_QUEUED);
            } else {
                item.resetDownloadError();
            }
        }
        MGTaskManager.ConnectionNotifyListener listener = job.listener;
        job.listener = null;
        if (listener != null) {
            listener.onConnectionNotify(REQUEST_TYPE_DOWNLOAD, result == 1 ? 0 : result, contentId, null, null);
        }
    }

    /**
     * Bookkeeping of one download event, before observers hear of it: the item's status and
     * progress, the DOWNLOAD_LIST row once the contents info is unpacked, and the end of the
     * download. A download that ended without its contents info is turned into a failed one.
     */
    void handleNotify(ObserverNotificationInfo.DownloadingInfo info) {
        Job job;
        synchronized (jobs) {
            job = jobs.get(info.contentId);
        }
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(info.contentId);
        switch (info.notifyType) {
            case DOWNLOADINGINFO_DOWNLOADING:
                if (job != null) {
                    job.started = true;
                }
                if (item != null) {
                    if (info.progress == 0) {
                        item.handleAction(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_STARTED);
                    }
                    item.setProgressLocked(info.progress);
                }
                break;
            case DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE:
                if (CONTENTS_INFO_FILE.equals(info.fileName)) {
                    boolean saved = saveContentsInfo(info.contentId, job != null && job.lookInside);
                    if (job != null) {
                        job.infoSaved = saved;
                    }
                    if (saved && item != null && job != null && job.plan.streaming
                            && MGContentsManager.isProgressiveDownloadContents(info.contentId)) {
                        item.handleAction(ContentsListStatus.ActionEventType.RECEIVE_PROGRESSIVE_READY);
                    }
                }
                break;
            case DOWNLOADINGINFO_DOWNLOADED:
                finish(job, item, info);
                break;
            default:
                break;
        }
    }

    private void finish(Job job, MGOnlineContentsListItem item, ObserverNotificationInfo.DownloadingInfo info) {
        if (info.errorCode == 0 && (job == null || !job.infoSaved) && databaseManager().getContentsInfo(info.contentId) == null) {
            Log.e("PUBLIS", "MGDownloadManager: package of " + info.contentId + " has no " + CONTENTS_INFO_FILE);
            info.errorCode = MGDownloadService.RESULT_BROKEN_PACKAGE;
        }
        synchronized (jobs) {
            if (info.errorCode == RESULT_SUSPENDED && job != null) {
                job.suspended = true;
            } else {
                jobs.remove(info.contentId);
            }
        }
        if (info.errorCode == 0) {
            if (item != null) {
                item.setProgressLocked(100);
                item.handleAction(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_COMPLETED);
            }
            ((PBApplication) context).getSyncManager().requestSync(SyncConfig.SyncType.MAIN_SHELF, false);
            return;
        }
        if (info.errorCode == RESULT_SUSPENDED) {
            if (item != null) {
                item.handleAction(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_SUSPENDED);
            }
            watchNetwork();
            return;
        }
        // Stopped or failed: what it left is of no use. A request stopped before the service
        // began leaves the directory as it was.
        if (job == null || job.started) {
            MGFileManager.deleteContentFile(info.contentId);
            databaseManager().removeDownload(info.contentId);
        }
        if (item != null) {
            if (info.errorCode == RESULT_CANCELLED) {
                item.handleAction(ContentsListStatus.ActionEventType.REQUEST_CANCEL_DOWNLOAD);
            } else {
                item.resetDownloadError();
            }
        }
    }

    /**
     * Stores the unpacked contents info of a content as its DOWNLOAD_LIST row, dated now.
     *
     * @return true when stored
     */
    private boolean saveContentsInfo(String contentId, boolean lookInside) {
        ContentsInfo info = readContentsInfo(contentId);
        if (info == null) {
            return false;
        }
        info.isLookInside = lookInside;
        ArrayList<ContentsInfo> list = new ArrayList<ContentsInfo>();
        list.add(info);
        return databaseManager().saveContentsInfos(list);
    }

    /**
     * Reads the contents info file of a content directory. Its JSON object holds: name,
     * content_version, format (a SLIM.ContentFormat name or ordinal), page_num, scroll_mode,
     * orientation, image_file_name (default: the content id), image_suffix (default ".enc"),
     * text_suffix, json_suffix, cover_type, m_img_w, m_img_h, l_img_w, l_img_h, languages,
     * index_views, daily_pages, daily_indexes (arrays; a non-empty one turns its feature on),
     * permission_head and permission_tail (-1 when absent).
     *
     * @return the info dated now, or null when the file is missing or unreadable
     */
    public static ContentsInfo readContentsInfo(String contentId) {
        String path = MGFileManager.toFullPath(contentId + File.separator + CONTENTS_INFO_FILE, false);
        if (!new File(path).isFile()) {
            return null;
        }
        try {
            byte[] bytes = Files.toByteArray(new File(path));
            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            ArrayList<String> languages = new ArrayList<String>();
            JSONArray array = json.optJSONArray("languages");
            for (int i = 0; array != null && i < array.length(); i++) {
                languages.add(array.getString(i));
            }
            ArrayList<Integer> indexViews = intList(json, "index_views");
            ArrayList<Integer> dailyPages = intList(json, "daily_pages");
            ArrayList<Integer> dailyIndexes = intList(json, "daily_indexes");
            ContentsInfo info = new ContentsInfo(null, contentId, json.optString("name", null),
                    json.optString("content_version", null), format(json.opt("format")), !languages.isEmpty(), languages,
                    !indexViews.isEmpty(), indexViews, !dailyPages.isEmpty(), dailyPages, dailyIndexes,
                    json.optInt("orientation", 0), json.optInt("page_num", 0), json.optInt("scroll_mode", 0),
                    json.optString("image_file_name", contentId), json.optString("image_suffix", ".enc"),
                    json.optString("text_suffix", null), json.optString("json_suffix", null), json.optInt("cover_type", 0),
                    json.optInt("m_img_w", 0), json.optInt("m_img_h", 0), json.optInt("l_img_w", 0), json.optInt("l_img_h", 0),
                    new Date());
            info.permissionHead = json.optInt("permission_head", -1);
            info.permissionTail = json.optInt("permission_tail", -1);
            return info;
        } catch (IOException e) {
            Log.e("PUBLIS", "MGDownloadManager: cannot read " + path, e);
            return null;
        } catch (JSONException e) {
            Log.e("PUBLIS", "MGDownloadManager: broken " + path, e);
            return null;
        }
    }

    private static ArrayList<Integer> intList(JSONObject json, String name) throws JSONException {
        ArrayList<Integer> list = new ArrayList<Integer>();
        JSONArray array = json.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getInt(i));
        }
        return list;
    }

    /** A SLIM.ContentFormat given by name or ordinal, as its ordinal; -1 when unknown. */
    private static int format(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return SLIM.ContentFormat.valueOf((String) value).ordinal();
            } catch (IllegalArgumentException e) {
                return -1;
            }
        }
        return -1;
    }

    /** Content ids of the downloads, all or only those waiting for the network. */
    private List<String> contentIds(boolean suspendedOnly) {
        List<String> ids = new ArrayList<String>();
        synchronized (jobs) {
            for (Job job : jobs.values()) {
                if (!suspendedOnly || job.suspended) {
                    ids.add(job.contentId);
                }
            }
        }
        return ids;
    }

    /** Goes on with the suspended downloads each time the network comes back. */
    private void watchNetwork() {
        synchronized (jobs) {
            if (networkObserver != null) {
                return;
            }
            networkObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                    if (info.type == ObserverNotificationInfo.ObserverType.NETWORK_CONNECTION_OBSERVER
                            && info.networkConnectionInfo.notifyType == ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.NETWORK_CONNECTED) {
                        resume();
                    }
                }
            };
        }
        ((PBApplication) context).getNetworkConnection().addObserver(networkObserver);
    }

    private MGDownloadServiceManager serviceManager() {
        return ((PBApplication) context).getDownloadServiceManager();
    }

    private MGDatabaseManager databaseManager() {
        return ((PBApplication) context).getDatabaseManager();
    }
}
