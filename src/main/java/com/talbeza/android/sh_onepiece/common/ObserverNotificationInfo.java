package com.talbeza.android.sh_onepiece.common;

import java.util.List;

/**
 * Payload of every notification the app's Observables send. {@link #type} says which of the info
 * fields is set; the others are null.
 */
public class ObserverNotificationInfo {

    /**
     * Kind of notification. Some observers compare ordinals, so the order is fixed: 0 network,
     * 1 downloading, 2 contents status changed.
     */
    public enum ObserverType {
        NETWORK_CONNECTION_OBSERVER,
        DOWNLOADING_OBSERVER,
        CONTENTS_STATUS_CHANGED_OBSERVER,
        CONTENTS_LIST_RECEIVED_OBSERVER,
        UPDATE_SUBSCRIPTION_INFO_OBSERVER,
        BOOKSHELF_UPDATE_OBSERVER,
        GET_IMAGE_TASK_OBSERVER,
        MOVE_CONTENT_LIST_DATA_TO_NEW_DB_OBSERVER
    }

    /** Network and authentication events of NetworkConnection. */
    public static class NetworkConnectionInfo {
        public enum NotifyType {
            /** A sign-in ended; errorCode is its code (0 when it succeeded). */
            AUTH_RESULT,
            /** A contents list update ended; errorCode is its code. */
            UPDATE_CONTENTS_RESULT,
            /** The network came back. */
            NETWORK_CONNECTED
        }

        public NotifyType notifyType;
        public int errorCode;
    }

    /** Download progress of one content. */
    public static class DownloadingInfo {
        /**
         * Observers compare ordinals, so the order is fixed: 0 progress, 1 download ended,
         * 2 file started, 3 file finished.
         */
        public enum NotifyType {
            DOWNLOADINGINFO_DOWNLOADING,
            DOWNLOADINGINFO_DOWNLOADED,
            DOWNLOADINGINFO_DOWNLOAD_START_FILE,
            DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE
        }

        public String contentId;
        /** File of a start-file or finish-file notice. */
        public String fileName;
        public NotifyType notifyType;
        /** 0 on success; -7 cancelled, -11 suspended until the connection returns, other codes fail. */
        public int errorCode;
        /** Percent, 0 to 100. */
        public int progress;
        /** Downloads still queued after this one. */
        public int remainingCount;
    }

    /** A content's status changed. */
    public static class ContentsStatusInfo {
        public String contentsId;
        public ContentsListStatus.ContentsStatus status;
    }

    /** Progress of a contents list update. */
    public static class ContentsListReceivedInfo {
        public boolean started;
        /** A page of the list arrived. */
        public boolean received;
        public boolean completed;
        public boolean isFailed;
        /** The list changed. */
        public boolean updated;
        public int status;
    }

    /** Subscriptions of these contents changed. */
    public static class UpdateSubscriptionInfo {
        public List<String> contentsIds;
    }

    /** Bookshelf sync events. */
    public static class BookshelfUpdateInfo {
        /** Observers compare ordinals: 0 sync started, 1 sync finished. */
        public enum UpdateType {
            SYNC_STARTED,
            SYNC_FINISHED
        }

        public UpdateType updateType;
    }

    /** Image task events. */
    public static class GetImageTaskInfo {
        public enum GetImageTaskNotificationType {
            TASK_START,
            TASK_END
        }

        public GetImageTaskNotificationType notificationType;
    }

    public ObserverType type;
    public NetworkConnectionInfo networkConnectionInfo;
    public DownloadingInfo downloadingInfo;
    public ContentsStatusInfo statusChangedInfo;
    public ContentsListReceivedInfo contentsListInfo;
    public UpdateSubscriptionInfo updateSubscriptionInfo;
    public BookshelfUpdateInfo bookshelfUpdateInfo;
    public GetImageTaskInfo getImageTaskInfo;
}
