/*
 * Shows the main screen's startup dialogs one at a time, in the priority order of
 * MainDialogConfig.dialogItems. For each type, a screen calls requestShowDialog with a listener or
 * calls requestSkipDialog. showNextDialogIfNecessary then shows the first requested item once
 * every item ahead of it is done or requested. That dialog must later call setDialogWaiting(type,
 * false) to mark itself done, or the queue stays blocked. All state lives in the shared static
 * item list, reached through the single instance.
 */
package com.talbeza.android.sh_onepiece.main;

import android.util.Log;

import com.talbeza.android.sh_onepiece.main.MainDialogConfig.MainDialogType;

public class MainDialogManager {
    /**
     * Lifecycle of one item: WAITING_REQUEST becomes RECEIVED_REQUEST on a show request,
     * SHOWING_DIALOG when shown, and DONE_REQUEST when finished or skipped.
     */
    static enum DialogStatus {
        /**
         * {@link MainDialogManager#requestShowDialog} または
         * {@link MainDialogManager#requestSkipDialog} が呼ばれていない状態。
         */
        WAITING_REQUEST,

        /**
         * {@link MainDialogManager#requestShowDialog} を呼んではいるが、ダイアログを表示していない状態。
         * 他のダイアログを表示中であったり、既にリクエストされており優先度の関係で表示できない。
         */
        RECEIVED_REQUEST,

        /**
         * ダイアログを表示中の状態。
         */
        SHOWING_DIALOG,

        /**
         * ダイアログの表示処理が完了した状態。
         */
        DONE_REQUEST,
    }

    /**
     * Single shared instance that other classes reach as MainDialogManager.instance.
     */
    public static final MainDialogManager instance = new MainDialogManager();

    /**
     * 各ダイアログの状態をリセットします。
     */
    public void resetDialogStatuses() {
        // Unlike release, this keeps the stored listeners.
        for (MainDialogManager.DialogItem dialogItem : MainDialogConfig.dialogItems) {
            dialogItem.setStatus(MainDialogManager.DialogStatus.WAITING_REQUEST);
        }
    }

    /**
     * Re-runs the queue check without changing any status.
     */
    public void refreshDialogQueue() {
        showNextDialogIfNecessary();
    }

    /*
     * 次に表示するダイアログがある場合、ダイアログ表示を開始します。
     */
    public final void showNextDialogIfNecessary() {
        // Walks the items in priority order. Example: with EULA done, TUTORIAL waiting and
        // FORCE_SIGNIN requested, the walk stops at TUTORIAL and shows nothing; once TUTORIAL is
        // skipped, the same walk picks FORCE_SIGNIN.
        DialogItem nextDialogItem = null;
        for (DialogItem dialogItem : MainDialogConfig.dialogItems) {
            switch (dialogItem.getStatus()) {
                case RECEIVED_REQUEST:
                    // Only the first requested item is kept; later ones wait for a later pass.
                    if (nextDialogItem == null) {
                        nextDialogItem = dialogItem;
                    }
                    break;

                case SHOWING_DIALOG:
                    // A dialog already on screen blocks all others, even one placed after the
                    // candidate.
                    return;

                case DONE_REQUEST:
                    break;

                case WAITING_REQUEST:
                    // 優先度の高いダイアログのリクエスト待ち
                    if (nextDialogItem == null) {
                        // An unrequested item ahead of every request blocks the queue; one behind
                        // the candidate does not.
                        return;
                    }
                    break;

                default:
                    Log.e("PUBLIS", "MainDialogManager:showNextDialogIfNecessary() invalid status for dialog with type : " + dialogItem.getType());
                    break;
            }
        }

        if (nextDialogItem == null) {
            return;
        }
        // ダイアログ表示
        nextDialogItem.setStatus(DialogStatus.SHOWING_DIALOG);
        nextDialogItem.getDialogListener().show();
    }

    /**
     * ダイアログの表示を要求する。
     * 他に表示されるべきダイアログがある場合はダイアログリスナーは保持され、表示されない。
     */
    public void requestShowDialog(MainDialogType type,
            ShowDialogInterface dialogListener) {
        // A null type or listener is logged and ignored, and the status stays unchanged.
        if (type == null || dialogListener == null) {
            Log.e("PUBLIS", "MainDialogManager:requestShowDialog some parameters are null");
            return;
        }

        DialogItem dialogItem = MainDialogConfig.findDialogItem(type);
        if (dialogItem == null) {
            Log.d("PUBLIS", "MainDialogManager:requestShowDialog non supported dialog type : " + type);
            return;
        }

        DialogStatus status = dialogItem.getStatus();
        // A request for the dialog now on screen is ignored, and its listener is not replaced.
        if (status == DialogStatus.SHOWING_DIALOG) {
            Log.e("PUBLIS", "MainDialogManager:requestShowDialog dialog with type : " +
                    type + " has been already shown");
        } else {
            // DONE_REQUEST items also reach this branch, so a finished dialog can be requested
            // again.
            dialogItem.setStatus(DialogStatus.RECEIVED_REQUEST);
            dialogItem.setDialogListener(dialogListener);

            showNextDialogIfNecessary();
        }
    }

    /**
     * ダイアログを表示しないことを要求する。 これにより、これがダイアログ表示のリクエスト処理を妨げないようにできる。
     */
    public void requestSkipDialog(MainDialogType type) {
        if (type == null) {
            Log.e("PUBLIS", "MainDialogManager:requestSkipDialog type is null");
            return;
        }

        DialogItem dialogItem = MainDialogConfig.findDialogItem(type);
        if (dialogItem == null) {
            Log.d("PUBLIS", "MainDialogManager:requestSkipDialog non supported dialog type : " + type);
            return;
        }

        DialogStatus status = dialogItem.getStatus();
        // Only a WAITING_REQUEST item can be skipped; once requested, it must be finished through
        // setDialogWaiting.
        switch (status) {
            case RECEIVED_REQUEST:
            case SHOWING_DIALOG:
                Log.e("PUBLIS", "MainDialogManager:requestSkipDialog dialog with type : " +
                        type + " has already been requested to show.");
                break;

            case DONE_REQUEST:
                // do nothing
                break;

            case WAITING_REQUEST:
                dialogItem.setStatus(DialogStatus.DONE_REQUEST);
                showNextDialogIfNecessary();
                break;

            default:
                Log.e("PUBLIS", "MainDialogManager:requestSkipDialog dialog. Status of dialog : " + dialogItem.getType() + " is invalid. Status = " + status);
                break;
        }
    }

    /**
     * あるタイプのダイアログをWAITING_REQUESTまたはDONE_REQUESTステータスに設定する。
     *
     * @param waiting WAITING_REQUEST ステータスに設定するか否かを指定する。false の場合は DONE_REQUEST。
     */
    public void setDialogWaiting(MainDialogType type, boolean waiting) {
        // The queue is re-checked even when the type has no item.
        DialogItem dialogItem = MainDialogConfig.findDialogItem(type);
        if (dialogItem != null) {
            dialogItem
                    .setStatus(waiting ? DialogStatus.WAITING_REQUEST : DialogStatus.DONE_REQUEST);
        }
        // ステータスの変化を受けて次に表示されるべきダイアログを表示する。
        showNextDialogIfNecessary();
    }

    public static class DialogItem {
        public final MainDialogType type;
        /**
         * Set on each show request; release clears it.
         */
        public ShowDialogInterface dialogListener;
        public DialogStatus status;

        public DialogItem(MainDialogType type) {
            this.type = type;
            this.dialogListener = null;
            this.status = DialogStatus.WAITING_REQUEST;
        }

        public void setDialogListener(ShowDialogInterface dialogListener) {
            this.dialogListener = dialogListener;
        }

        public DialogStatus getStatus() {
            return this.status;
        }

        public MainDialogType getType() {
            return this.type;
        }

        public ShowDialogInterface getDialogListener() {
            return this.dialogListener;
        }

        public void setStatus(DialogStatus status) {
            this.status = status;
        }
    }

    /**
     * Callback that must display the dialog and later report completion through setDialogWaiting.
     */
    public interface ShowDialogInterface {
        void show();
    }

    /**
     * 画面の終了時に呼びます。各ダイアログの状態を戻し、保持しているリスナー（画面を参照している）を外します。
     */
    public void release() {
        // Returns every item to WAITING_REQUEST and drops the listeners, so the next screen starts
        // the sequence from the first item.
        for (MainDialogManager.DialogItem dialogItem : MainDialogConfig.dialogItems) {
            dialogItem.setStatus(MainDialogManager.DialogStatus.WAITING_REQUEST);
            dialogItem.setDialogListener(null);
        }
    }
}
