package com.talbeza.android.sh_onepiece.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.talbeza.android.sh_onepiece.IMGDownloadManager;
import com.talbeza.android.sh_onepiece.IMGDownloadService;
import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.PBApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * The app's link to {@link MGDownloadService}: it binds the service when first needed, hands it
 * the download requests of {@link MGDownloadManager}, and passes every download event on.
 * <p>
 * Observers get an {@link ObserverNotificationInfo} of type DOWNLOADING_OBSERVER, on the main
 * thread, for each event: progress, the start and the end of each file of the package, and the
 * end of the download with its code. The download manager has seen the event (item status,
 * database) before observers get it.
 */
public class MGDownloadServiceManager extends Observable {

    /** A request refused because the service could not be reached. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1003;

    /** A call waiting for the service; it gets null when the service cannot be had. */
    private interface ServiceCall {
        void run(IMGDownloadService service) throws RemoteException;
    }

    /** A start request not yet handed to the service. */
    private static final class PendingStart implements ServiceCall {
        final String contentId;
        final ServiceCall call;

        PendingStart(String contentId, ServiceCall call) {
            this.contentId = contentId;
            this.call = call;
        }

        @Override
        public void run(IMGDownloadService service) throws RemoteException {
            call.run(service);
        }
    }

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Guards {@link #service}, {@link #binding} and {@link #pending}. */
    private final Object lock = new Object();
    private IMGDownloadService service;
    private boolean binding;
    private final List<ServiceCall> pending = new ArrayList<ServiceCall>();

    /** The callback every request carries; the service calls it from its download thread. */
    private final IMGDownloadManager.Stub callback = new IMGDownloadManager.Stub() {
        @Override
        public void onDownloadNotify(String contentId, String fileName, int notifyType, int errorCode, int progress,
                int remainingCount) {
            deliver(contentId, fileName, notifyType, errorCode, progress, remainingCount);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IMGDownloadService connected = IMGDownloadService.Stub.asInterface(binder);
            List<ServiceCall> calls;
            synchronized (lock) {
                binding = false;
                service = connected;
                calls = new ArrayList<ServiceCall>(pending);
                pending.clear();
            }
            if (connected == null) {
                // Nothing stands behind the binding; the next request binds again.
                context.unbindService(this);
            }
            for (ServiceCall call : calls) {
                run(call, connected);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system binds again by itself once it restarts the service.
            synchronized (lock) {
                service = null;
            }
        }
    };

    public MGDownloadServiceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Hands a package download to the service. The download manager hears the service's answer
     * through {@link MGDownloadManager#onRequestResult}.
     *
     * @param url    package URL
     * @param size   package size in bytes, 0 when unknown
     * @param resume keep the files already in the content directory
     * @param first  put the request at the head of the service's queue
     */
    void startDownload(final String contentId, final String url, final long size, final boolean resume, final boolean first) {
        final String targetDir = MGFileManager.toFullPath(contentId, false);
        final String packageName = contentId + ".zip";
        call(new PendingStart(contentId, new ServiceCall() {
            @Override
            public void run(IMGDownloadService service) throws RemoteException {
                int result = ERROR_SERVICE_UNAVAILABLE;
                if (service != null) {
                    result = service.startDownload(contentId, url, size, targetDir, packageName, true, callback, resume, first ? 1 : 0);
                }
                downloadManager().onRequestResult(contentId, result);
            }
        }));
    }

    /**
     * Stops a content's download; the content directory is left to the download manager.
     *
     * @return 1 when it runs and ends later with -7, 0 when it was dropped from the service's
     *         queue (the -7 event has been sent), -1 when the service does not have it (a request
     *         not yet handed over is dropped)
     */
    int stopDownload(String contentId) {
        IMGDownloadService current;
        synchronized (lock) {
            for (Iterator<ServiceCall> it = pending.iterator(); it.hasNext(); ) {
                ServiceCall call = it.next();
                if (call instanceof PendingStart && ((PendingStart) call).contentId.equals(contentId)) {
                    it.remove();
                }
            }
            current = service;
        }
        if (current == null) {
            return -1;
        }
        try {
            return current.stopDownload(contentId, false);
        } catch (RemoteException e) {
            Log.w("PUBLIS", "MGDownloadServiceManager: stopDownload failed", e);
            return -1;
        }
    }

    /**
     * True while the content's download is waiting for the service, queued in it or running.
     */
    public boolean isDownloading(String contentId) {
        IMGDownloadService current;
        synchronized (lock) {
            for (ServiceCall call : pending) {
                if (call instanceof PendingStart && ((PendingStart) call).contentId.equals(contentId)) {
                    return true;
                }
            }
            current = service;
        }
        if (current == null) {
            return false;
        }
        try {
            return current.checkDownload(contentId) || current.checkQueued(contentId);
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * True when a file (a path in the content directory) of the content is there: already
     * unpacked by the download running or queued for it, or stored before.
     */
    boolean isFileDownloaded(String contentId, String fileName) {
        IMGDownloadService current;
        synchronized (lock) {
            current = service;
        }
        try {
            if (current != null && current.checkDownloadFile(contentId, fileName)) {
                return true;
            }
        } catch (RemoteException e) {
            Log.w("PUBLIS", "MGDownloadServiceManager: checkDownloadFile failed", e);
        }
        return new File(MGFileManager.toFullPath(contentId, false), fileName).isFile();
    }

    /**
     * Sends observers a progress event for the download the service runs, with its current
     * progress, so a screen opened in the middle of a download shows it at once. Binds the
     * service when it is not bound yet.
     */
    public void refresh() {
        call(new ServiceCall() {
            @Override
            public void run(IMGDownloadService service) throws RemoteException {
                if (service == null) {
                    return;
                }
                List<Bundle> items = new ArrayList<Bundle>();
                service.listDownloadItems(callback, items);
                for (int i = 0; i < items.size(); i++) {
                    Bundle item = items.get(i);
                    if (item.getBoolean("running")) {
                        deliver(item.getString("contentId"), null,
                                ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADING.ordinal(), 0,
                                item.getInt("progress"), items.size() - i - 1);
                    }
                }
            }
        });
    }

    /**
     * Passes one download event to the download manager, then to the observers on the main
     * thread.
     *
     * @param notifyType a DownloadingInfo.NotifyType ordinal
     */
    void deliver(String contentId, String fileName, int notifyType, int errorCode, int progress, int remainingCount) {
        final ObserverNotificationInfo info = new ObserverNotificationInfo();
        info.type = ObserverNotificationInfo.ObserverType.DOWNLOADING_OBSERVER;
        info.downloadingInfo = new ObserverNotificationInfo.DownloadingInfo();
        info.downloadingInfo.contentId = contentId;
        info.downloadingInfo.fileName = fileName;
        info.downloadingInfo.notifyType = ObserverNotificationInfo.DownloadingInfo.NotifyType.values()[notifyType];
        info.downloadingInfo.errorCode = errorCode;
        info.downloadingInfo.progress = progress;
        info.downloadingInfo.remainingCount = remainingCount;
        downloadManager().handleNotify(info.downloadingInfo);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(info);
            }
        });
    }

    /** Runs the call now when the service is bound; else keeps it and binds. */
    private void call(ServiceCall call) {
        IMGDownloadService current;
        boolean bind = false;
        synchronized (lock) {
            current = service;
            if (current == null) {
                pending.add(call);
                if (!binding) {
                    binding = true;
                    bind = true;
                }
            }
        }
        if (current != null) {
            run(call, current);
            return;
        }
        if (bind && !context.bindService(new Intent(context, MGDownloadService.class), connection, Context.BIND_AUTO_CREATE)) {
            List<ServiceCall> calls;
            synchronized (lock) {
                binding = false;
                calls = new ArrayList<ServiceCall>(pending);
                pending.clear();
            }
            for (ServiceCall failed : calls) {
                run(failed, null);
            }
        }
    }

    private static void run(ServiceCall call, IMGDownloadService service) {
        try {
            call.run(service);
        } catch (RemoteException e) {
            Log.w("PUBLIS", "MGDownloadServiceManager: service call failed", e);
            try {
                call.run(null);
            } catch (RemoteException ignored) {
                // a call given no service makes no remote call
            }
        }
    }

    private MGDownloadManager downloadManager() {
        return ((PBApplication) context).getDownloadManager();
    }
}
