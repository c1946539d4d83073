package com.talbeza.android.sh_onepiece.common;

/**
 * Purchase and download state of one contents item, the state of its two buttons and what a tap
 * on the download button does.
 * <p>
 * The state moves by {@link #handleActionEvent(ActionEventType)}: purchase, then a download
 * request waits for the download service's notice, is queued, downloads (progressively when the
 * format can be read while loading) and ends downloaded. The look-inside (sample) download takes
 * the same path on its own states. An error or a cancel goes back to the resting state: purchased
 * or not purchased, not downloaded.
 * <p>
 * State is guarded by this object's monitor. Items may share one status object (see
 * MGOnlineContentsListItem#takeStatusFrom). The item and the change listener are called only
 * while the monitor is not held; the listener runs on the thread that changed the state.
 */
public class ContentsListStatus {

    /**
     * What the status asks of the item it belongs to.
     */
    public interface ContentsListStatusInterface {
        String getContentsId();

        /**
         * @return true when the contents is purchased and not free
         */
        Boolean isAlreadyPurchased();
    }

    /**
     * Purchase and download states. List adapters read the ordinals (progress bar shown for 3, 6,
     * 9, 10, 11 and 12, the six downloading states), so the order must stay.
     */
    public enum ContentsStatus {
        NOPURCHASED_NODOWNLOADED,
        PURCHASED_AND_NODOWNLOADED,
        /** A contents download stopped (e.g. connection lost), waiting to be resumed. */
        DOWNLOAD_WAITING,
        CONTENTS_DOWNLOAD_QUEUING,
        /** A contents download was asked for; waiting for the download service to take it. */
        DOWNLOAD_NOTIFY_WAITING,
        PURCHASED_AND_DOWNLOADED,
        CONTENTS_DOWNLOADING,
        LOOKINSIDE_DOWNLOADED,
        LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING,
        LOOKINSIDE_DOWNLOAD_QUEUING,
        LOOKINSIDE_DOWNLOADING,
        /** Downloading, and the pages already loaded can be read. */
        CONTENTS_PROGRESSIVE_DOWNLOADING,
        LOOKINSIDE_PROGRESSIVE_DOWNLOADING
    }

    /**
     * What a button shows. Store and history lists read the ordinals (1 look inside, 2 price,
     * 3 download, 4 downloading, 5 read, 6 waiting), so the order must stay.
     */
    public enum ButtonStatus {
        DISABLED,
        LOOKINSIDE,
        /** The price: a tap buys, or downloads when free or purchased. */
        NORMAL,
        DOWNLOAD,
        DOWNLOADING,
        READ,
        WAITING,
        ALREADY_PURCHASED
    }

    /**
     * What a tap on the download (price) button does in the current state.
     */
    public enum DoActionType {
        NONE,
        PURCHASE,
        START_DOWNLOAD,
        CANCEL_DOWNLOAD,
        RESUME_DOWNLOAD,
        START_VIEWER,
        START_VIEWER_STREAMING
    }

    /**
     * Events that move the state. An event that does not apply to the current state is ignored.
     */
    public enum ActionEventType {
        /** The purchase was confirmed. */
        RECEIVE_PURCHASED,
        /** A contents download was asked for. */
        REQUEST_DOWNLOAD,
        /** A look-inside download was asked for. */
        REQUEST_LOOKINSIDE,
        /** The download service took the request into its queue. */
        RECEIVE_DOWNLOAD_QUEUED,
        RECEIVE_DOWNLOAD_STARTED,
        /** Enough is loaded to read while the rest downloads. */
        RECEIVE_PROGRESSIVE_READY,
        RECEIVE_DOWNLOAD_COMPLETED,
        /** A contents download stopped and waits to be resumed. */
        RECEIVE_DOWNLOAD_SUSPENDED,
        RECEIVE_DOWNLOAD_ERROR,
        REQUEST_CANCEL_DOWNLOAD,
        /** The downloaded files were deleted. */
        RECEIVE_DELETED
    }

    private ContentsStatus contentsStatus = ContentsStatus.NOPURCHASED_NODOWNLOADED;
    /** Price button state for a contents that is not downloaded (NORMAL or ALREADY_PURCHASED). */
    private ButtonStatus buttonStatus = ButtonStatus.NORMAL;
    private boolean enabled;
    /** Set once a purchase is known through an event or a purchased state. */
    private boolean purchased = false;
    private volatile ContentsListStatusInterface statusInterface = null;
    private MGContentsManager.OnContentsStatusChangedListener listener = null;

    public ContentsListStatus(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The item is asked only when a button or a resting state is worked out, never while this
     * object's monitor is held, so it may take its own locks.
     */
    public void setStatusInterface(final ContentsListStatusInterface statusInterface) {
        this.statusInterface = statusInterface;
    }

    public synchronized void setOnContentsStatusChangedListener(final MGContentsManager.OnContentsStatusChangedListener listener) {
        this.listener = listener;
    }

    public synchronized ContentsStatus getContentsStatus() {
        return contentsStatus;
    }

    /**
     * Sets the state as it is (e.g. from stored data), without the event rules.
     */
    public void setContentsStatus(final ContentsStatus status) {
        if (status == null) {
            return;
        }
        final boolean changed;
        synchronized (this) {
            changed = contentsStatus != status;
            contentsStatus = status;
            if (status == ContentsStatus.PURCHASED_AND_NODOWNLOADED || status == ContentsStatus.PURCHASED_AND_DOWNLOADED) {
                purchased = true;
            }
        }
        if (changed) {
            notifyChanged(status);
        }
    }

    /**
     * Sets the price button state shown while the contents is not downloaded.
     */
    public synchronized void setButtonStatus(final ButtonStatus buttonStatus) {
        this.buttonStatus = buttonStatus != null ? buttonStatus : ButtonStatus.NORMAL;
    }

    /**
     * The look-inside / read button.
     */
    public ButtonStatus getMainButtonStatus() {
        final boolean itemPurchased = isItemPurchased();
        synchronized (this) {
            return buttons(itemPurchased).main;
        }
    }

    /**
     * The price / download button.
     */
    public ButtonStatus getDownloadButtonStatus() {
        final boolean itemPurchased = isItemPurchased();
        synchronized (this) {
            return buttons(itemPurchased).download;
        }
    }

    /**
     * What a tap on the download button does now.
     */
    public DoActionType getDoActionType() {
        final boolean itemPurchased = isItemPurchased();
        synchronized (this) {
            return buttons(itemPurchased).action;
        }
    }

    /**
     * A disabled status shows both buttons disabled and does nothing on a tap.
     */
    public synchronized void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Back to not purchased, not downloaded, with the plain price button.
     */
    public void reset() {
        final boolean changed;
        synchronized (this) {
            changed = contentsStatus != ContentsStatus.NOPURCHASED_NODOWNLOADED;
            contentsStatus = ContentsStatus.NOPURCHASED_NODOWNLOADED;
            purchased = false;
            buttonStatus = ButtonStatus.NORMAL;
        }
        if (changed) {
            notifyChanged(ContentsStatus.NOPURCHASED_NODOWNLOADED);
        }
    }

    /**
     * Reads the purchase state from the item again: a not purchased contents that the item reports
     * purchased becomes purchased, not downloaded.
     */
    public void refresh() {
        if (!isItemPurchased()) {
            return;
        }
        boolean changed = false;
        synchronized (this) {
            purchased = true;
            if (contentsStatus == ContentsStatus.NOPURCHASED_NODOWNLOADED) {
                contentsStatus = ContentsStatus.PURCHASED_AND_NODOWNLOADED;
                changed = true;
            }
        }
        if (changed) {
            notifyChanged(ContentsStatus.PURCHASED_AND_NODOWNLOADED);
        }
    }

    /**
     * Moves the state by one event.
     * @return true when the state changed
     */
    public boolean handleActionEvent(final ActionEventType action) {
        if (action == null) {
            return false;
        }
        final boolean itemPurchased = isItemPurchased();
        final ContentsStatus next;
        synchronized (this) {
            final ContentsStatus current = contentsStatus;
            if (action == ActionEventType.RECEIVE_PURCHASED || itemPurchased) {
                purchased = true;
            }
            next = nextStatus(current, action);
            if (next == null || next == current) {
                return false;
            }
            contentsStatus = next;
        }
        notifyChanged(next);
        return true;
    }

    /**
     * The transition table.
     * @return the next state, or null when the event does not apply
     */
    private ContentsStatus nextStatus(final ContentsStatus current, final ActionEventType action) {
        switch (action) {
            case RECEIVE_PURCHASED:
                if (current == ContentsStatus.NOPURCHASED_NODOWNLOADED || isLookInside(current) && !isLookInsideBusy(current)) {
                    return ContentsStatus.PURCHASED_AND_NODOWNLOADED;
                }
                return null;
            case REQUEST_DOWNLOAD:
                if (current == ContentsStatus.NOPURCHASED_NODOWNLOADED
                        || current == ContentsStatus.PURCHASED_AND_NODOWNLOADED
                        || current == ContentsStatus.DOWNLOAD_WAITING
                        || current == ContentsStatus.LOOKINSIDE_DOWNLOADED) {
                    return ContentsStatus.DOWNLOAD_NOTIFY_WAITING;
                }
                return null;
            case REQUEST_LOOKINSIDE:
                if (current == ContentsStatus.NOPURCHASED_NODOWNLOADED) {
                    return ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING;
                }
                return null;
            case RECEIVE_DOWNLOAD_QUEUED:
                if (current == ContentsStatus.DOWNLOAD_NOTIFY_WAITING || current == ContentsStatus.DOWNLOAD_WAITING) {
                    return ContentsStatus.CONTENTS_DOWNLOAD_QUEUING;
                }
                if (current == ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING) {
                    return ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING;
                }
                return null;
            case RECEIVE_DOWNLOAD_STARTED:
                if (current == ContentsStatus.DOWNLOAD_NOTIFY_WAITING
                        || current == ContentsStatus.CONTENTS_DOWNLOAD_QUEUING
                        || current == ContentsStatus.DOWNLOAD_WAITING) {
                    return ContentsStatus.CONTENTS_DOWNLOADING;
                }
                if (current == ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING
                        || current == ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING) {
                    return ContentsStatus.LOOKINSIDE_DOWNLOADING;
                }
                return null;
            case RECEIVE_PROGRESSIVE_READY:
                if (isContentsBusy(current)) {
                    return ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING;
                }
                if (isLookInsideBusy(current)) {
                    return ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING;
                }
                return null;
            case RECEIVE_DOWNLOAD_COMPLETED:
                if (isContentsBusy(current)) {
                    return ContentsStatus.PURCHASED_AND_DOWNLOADED;
                }
                if (isLookInsideBusy(current)) {
                    return ContentsStatus.LOOKINSIDE_DOWNLOADED;
                }
                return null;
            case RECEIVE_DOWNLOAD_SUSPENDED:
                if (isContentsBusy(current)) {
                    return ContentsStatus.DOWNLOAD_WAITING;
                }
                return null;
            case RECEIVE_DOWNLOAD_ERROR:
            case REQUEST_CANCEL_DOWNLOAD:
                if (isContentsBusy(current) || current == ContentsStatus.DOWNLOAD_WAITING || isLookInsideBusy(current)) {
                    return restingStatus();
                }
                return null;
            case RECEIVE_DELETED:
                if (current == ContentsStatus.PURCHASED_AND_DOWNLOADED || current == ContentsStatus.LOOKINSIDE_DOWNLOADED) {
                    return restingStatus();
                }
                return null;
            default:
                return null;
        }
    }

    /** Purchased or not purchased, not downloaded. */
    private ContentsStatus restingStatus() {
        return purchased ? ContentsStatus.PURCHASED_AND_NODOWNLOADED : ContentsStatus.NOPURCHASED_NODOWNLOADED;
    }

    private boolean isItemPurchased() {
        final ContentsListStatusInterface target = statusInterface;
        if (target == null) {
            return false;
        }
        final Boolean value = target.isAlreadyPurchased();
        return value != null && value.booleanValue();
    }

    /** A contents download asked for, queued or running. */
    private static boolean isContentsBusy(final ContentsStatus status) {
        return status == ContentsStatus.DOWNLOAD_NOTIFY_WAITING
                || status == ContentsStatus.CONTENTS_DOWNLOAD_QUEUING
                || status == ContentsStatus.CONTENTS_DOWNLOADING
                || status == ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING;
    }

    /** A look-inside download asked for, queued or running. */
    private static boolean isLookInsideBusy(final ContentsStatus status) {
        return status == ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING
                || status == ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
                || status == ContentsStatus.LOOKINSIDE_DOWNLOADING
                || status == ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING;
    }

    private static boolean isLookInside(final ContentsStatus status) {
        return status == ContentsStatus.LOOKINSIDE_DOWNLOADED || isLookInsideBusy(status);
    }

    /**
     * Works out the main button, the download button and the tap action from the state. Caller
     * holds the monitor.
     * @param itemPurchased what the item reports, asked before the monitor was taken
     */
    private Buttons buttons(final boolean itemPurchased) {
        if (!enabled) {
            return new Buttons(ButtonStatus.DISABLED, ButtonStatus.DISABLED, DoActionType.NONE);
        }
        // The price button of a contents not yet downloaded: purchased (and paid) items say so.
        final ButtonStatus price = itemPurchased && buttonStatus == ButtonStatus.NORMAL
                ? ButtonStatus.ALREADY_PURCHASED : buttonStatus;
        final DoActionType priceAction = price == ButtonStatus.ALREADY_PURCHASED
                ? DoActionType.START_DOWNLOAD : DoActionType.PURCHASE;
        switch (contentsStatus) {
            case PURCHASED_AND_NODOWNLOADED:
                return new Buttons(ButtonStatus.DISABLED, ButtonStatus.DOWNLOAD, DoActionType.START_DOWNLOAD);
            case DOWNLOAD_WAITING:
                return new Buttons(ButtonStatus.DISABLED, ButtonStatus.WAITING, DoActionType.RESUME_DOWNLOAD);
            case DOWNLOAD_NOTIFY_WAITING:
            case CONTENTS_DOWNLOAD_QUEUING:
            case CONTENTS_DOWNLOADING:
                return new Buttons(ButtonStatus.DISABLED, ButtonStatus.DOWNLOADING, DoActionType.CANCEL_DOWNLOAD);
            case CONTENTS_PROGRESSIVE_DOWNLOADING:
                return new Buttons(ButtonStatus.READ, ButtonStatus.DOWNLOADING, DoActionType.START_VIEWER_STREAMING);
            case PURCHASED_AND_DOWNLOADED:
                return new Buttons(ButtonStatus.READ, ButtonStatus.READ, DoActionType.START_VIEWER);
            case LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING:
            case LOOKINSIDE_DOWNLOAD_QUEUING:
            case LOOKINSIDE_DOWNLOADING:
            case LOOKINSIDE_PROGRESSIVE_DOWNLOADING:
                return new Buttons(ButtonStatus.DOWNLOADING, price, priceAction);
            case LOOKINSIDE_DOWNLOADED:
                return new Buttons(ButtonStatus.READ, price, priceAction);
            case NOPURCHASED_NODOWNLOADED:
            default:
                return new Buttons(ButtonStatus.LOOKINSIDE, price, priceAction);
        }
    }

    /** One result of {@link #buttons(boolean)}. */
    private static final class Buttons {
        final ButtonStatus main;
        final ButtonStatus download;
        final DoActionType action;

        Buttons(final ButtonStatus main, final ButtonStatus download, final DoActionType action) {
            this.main = main;
            this.download = download;
            this.action = action;
        }
    }

    private void notifyChanged(final ContentsStatus status) {
        final MGContentsManager.OnContentsStatusChangedListener target;
        synchronized (this) {
            target = listener;
        }
        final ContentsListStatusInterface owner = statusInterface;
        if (target != null && owner != null) {
            target.onContentsStatusChanged(owner.getContentsId(), status);
        }
    }
}
