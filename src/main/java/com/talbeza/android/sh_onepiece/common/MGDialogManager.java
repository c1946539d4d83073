/*
 * Central place that builds, shows and tracks the app's dialogs. Static show methods configure an
 * AlertDialog.Builder or a custom dialog, show it, and most then recolor the buttons. Each shown
 * dialog is registered with trackDialog, keyed by its context's hash, for dismissDialogsOf, and,
 * when a flag asks for it, with cancelableDialogs for cancelTrackedDialogs. Version-up and
 * maintenance dialogs are single instances held through weak references: while one is showing,
 * further requests only queue their listeners, and notifyAndClearListeners later fires and empties
 * that queue. Every key listener here ends by returning isKeyBlocked, and an instance keeps one
 * progress dialog for appContext.
 */
package com.talbeza.android.sh_onepiece.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.coin.CoinLackDialog;
import com.talbeza.android.sh_onepiece.store.view.CoinConsumptionDialog;
import com.talbeza.android.sh_onepiece.viewer.common.ReadMoreConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class MGDialogManager
{
    /**
     * showSingleButtonDialog and the error dialogs call onConfirm both for the button and for
     * cancellation, so implementers see a single callback.
     */
    public interface SingleBtnAlertDlgListener
    {
        void onConfirm();
    }

    public interface SingleBtnAlertDlgListenerWithCancel extends SingleBtnAlertDlgListener
    {
        void onCancel();
    }

    /**
     * Adds onError, which showDownloadErrorDialog calls when its message dialog could not be
     * shown.
     */
    interface SingleBtnAlertDlgListenerForDLConnectionErrorDlg extends SingleBtnAlertDlgListener
    {
        void onError();
    }

    public interface TwinBtnAlertDlgListener
    {
        void onResult(boolean positiveButton);
    }

    /**
     * onResult(true) is the positive button and onResult(false) the negative; onCancel is reported
     * when the dialog is cancelled instead of a button being pressed.
     */
    public interface TwinBtnAlertDlgListenerWithCancel
    {
        void onResult(boolean positiveButton);

        void onCancel();
    }

    /**
     * The triple-button dialog maps its positive, neutral and negative buttons to onPositive,
     * onNeutral and onNegative, and cancellation to onCancel.
     */
    public interface TripleBtnAlertDlgListenerWithCancel
    {
        void onNegative();
        void onPositive();
        void onNeutral();
        void onCancel();
    }

    public interface AlertDlgListenerEditText
    {
        void onTextConfirmed(String editedText);
    }

    public interface CheckBoxDlgListener
    {
        void onConfirm(boolean isCheck);
    }

    /**
     * SelectBookEditClickListener calls exactly one of these per click, chosen from the item state
     * and the clicked index.
     */
    interface SelectBookEditDlgListener
    {
        void onPrimaryAction();
        void onSecondaryAction();
        void onTertiaryAction();
        void onQuaternaryAction();
        void onDefaultAction();
    }

    /**
     * onLanguageSelected receives an id from SelectLanguageClickListener's languageIds;
     * onDismissed covers clicked indices past the language list.
     */
    interface SelectLanguageDlgListener
    {
        void onLanguageSelected(int language);
        void onDismissed();
    }

    /**
     * Context used by showProgress both to build the progress dialog and as its tracking key for
     * dismissDialogsOf.
     */
    public final Context appContext;

    /**
     * Weak references to the single version-up and maintenance dialogs, so these fields never keep
     * a dialog alive. A cleared reference, or a dialog that is no longer showing, lets the next
     * request create a new dialog.
     */
    public static WeakReference<AlertDialog> versionUpDialogRef = new WeakReference<AlertDialog>(null);
    public static WeakReference<AlertDialog> maintenanceDialogRef = new WeakReference<AlertDialog>(null);

    /**
     * Listeners waiting for the version-up dialog's button; notifyAndClearListeners calls each one
     * and then empties the list.
     */
    public static final ArrayList<SingleBtnAlertDlgListener> versionUpListeners = new ArrayList<SingleBtnAlertDlgListener>();

    /**
     * Listeners waiting for the maintenance dialog's button or back key; the list is emptied
     * whenever a new maintenance dialog is created.
     */
    public static final ArrayList<SingleBtnAlertDlgListener> maintenanceListeners = new ArrayList<SingleBtnAlertDlgListener>();

    /**
     * Used as a weak set of dialogs that cancelTrackedDialogs may cancel. The null values carry
     * nothing, and an entry disappears once its dialog is otherwise unreachable.
     */
    public static final Map<AlertDialog, Void> cancelableDialogs = new WeakHashMap<AlertDialog, Void>();

    /**
     * 起動した全てのDialogとその起動元のContext（Activity）のHashCodeを紐づけします．
     */
    public static final Map<Dialog, Integer> dialogContextHashes = new WeakHashMap<Dialog, Integer>();

    /**
     * Passed to the VersionUpDialog and MaintenanceDialog constructors; this class only reads it,
     * so it stays -1 unless other code assigns it.
     */
    public static int errorCode = -1;

    /**
     * The dialog currently owned by showProgress, or null when none is owned, so that
     * dismissProgress and repeated showProgress calls act on the same dialog.
     */
    public ProgressDialog progressDialog = null;

    public MGDialogManager(Context appContext)
    {
        this.appContext = appContext;
    }

    /**
     * シリーズ画面用のプログレスダイアログを生成します
     */
    public static Dialog createSeriesProgressDialog(Context context)
    {
        // Builds the dialog but neither shows nor tracks it; because it is not cancelable, the
        // caller must dismiss it.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Below API 21 the window background is made transparent, so only the layout's own drawing
        // is visible.
        if (Build.VERSION.SDK_INT < 21)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setContentView(R.layout.series_screen_progress);
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        // Tints the spinner's indeterminate drawable with dialog_color; SRC_ATOP keeps the
        // drawable's shape and replaces only its color.
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.dialog_color), PorterDuff.Mode.SRC_ATOP);

        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * context must be an Activity or the cast throws ClassCastException. finishAffinity closes it
     * and the activities below it in its task that share its affinity, then the process is killed.
     */
    public static void exitApp(Context context)
    {
        ((Activity)context).finishAffinity();
        Process.killProcess(Process.myPid());
    }

    /**
     * 指定したContextの持つDialogを閉じます
     *
     * @param context 削除するDialogの生まれもと
     */
    public static void dismissDialogsOf(Context context)
    {
        // Matching uses only the hash stored by trackDialog, so dialogs never passed to
        // trackDialog stay open, and any context with an equal hash also matches.
        int hash = context.hashCode();
        // The loop iterates over a copy because its own get calls let the WeakHashMap purge
        // collected entries, and that would break iteration over the live key set.
        Set<Dialog> dialogs = Collections.unmodifiableSet(new HashSet<Dialog>(dialogContextHashes.keySet()));
        for (Dialog dlg : dialogs)
        {
            // Dialogs that are already closed are skipped, so dismiss is called only on visible
            // ones.
            if (dlg.isShowing() && (hash == dialogContextHashes.get(dlg)))
            {
                dlg.dismiss();
            }
        }
    }

    /**
     * Each instance shows at most one progress dialog. While one is showing, a call only updates
     * its title and message, and only when isAlwaysRefresh is true; otherwise it returns without
     * changes.
     */
    public void showProgress(String title, String msg, boolean isAlwaysRefresh)
    {
        if (null != progressDialog && progressDialog.isShowing())
        {
            if (isAlwaysRefresh)
            {
                progressDialog.setTitle(title);
                progressDialog.setMessage(msg);
            }
            return;
        }

        // The dialog is created on appContext and tracked against it, so
        // dismissDialogsOf(appContext) also closes it.
        progressDialog = new ProgressDialog(appContext, R.style.AppCompatAlertDialogStyle);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.setMax(100);
        progressDialog.incrementProgressBy(30);
        progressDialog.incrementSecondaryProgressBy(70);
        progressDialog.setIndeterminate(false);

        // Because it is not cancelable, back does not close it even though isKeyBlocked lets back
        // through; dismissProgress is what ends it.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
            {
                return isKeyBlocked(i);
            }
        });

        trackDialog(progressDialog, appContext);
        progressDialog.show();
    }

    public void dismissProgress()
    {
        if (null != progressDialog)
        {
            progressDialog.dismiss();
            // Cleared so that the next showProgress builds a fresh dialog instead of treating a
            // dismissed one as current.
            progressDialog = null;
        }
    }

    public static void cancelTrackedDialogs()
    {
        // Posted to the main looper so the dialogs are touched on the UI thread whichever thread
        // calls this method.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The key set is copied and the map cleared before any cancel, so dialogs that
                // cancel callbacks show and register stay tracked for a later call.
                Set<AlertDialog> dialogs = Collections.unmodifiableSet(new HashSet<AlertDialog>(cancelableDialogs.keySet()));
                cancelableDialogs.clear();
                for (AlertDialog dialog : dialogs)
                {
                    if (dialog.isShowing())
                    {
                        // cancel() fires each dialog's OnCancelListener, for example
                        // listener.onCancel() for the twin-button dialogs, and it works even on
                        // dialogs that the user cannot cancel.
                        dialog.cancel();
                    }
                }
            }
        });
    }

    @Deprecated
    public static ProgressDialog createProgressDialog(Context context)
    {
        // The dialog is returned unshown and without text; the caller sets the message and calls
        // show.
        ProgressDialog pd = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
        setBackKeyHandler(pd);
        trackDialog(pd, context);
        return pd;
    }

    /**
     * メンテナンスDialogを表示します
     *
     * @param context  表示するActivityのコンテキスト
     * @param listener メンテナンスDialogの「ボタンをクリックした時」または「キャンセル時」のフックを実装したオブジェクト
     * @return AlertDialog メンテナンスDialog
     */
    public static AlertDialog showMaintenanceDialog(final Context context, SingleBtnAlertDlgListener listener)
    {
        // 表示済みの場合はリスナのみリストに登録する
        if (maintenanceDialogRef.get() == null || maintenanceDialogRef.isEnqueued() || !maintenanceDialogRef.get().isShowing())
        {
            // リスナーをクリアして、登録する。
            maintenanceListeners.clear();
            if (listener != null)
            {
                maintenanceListeners.add(listener);
            }
        }
        else
        {
            // ダイアログが表示済の場合
            if (listener != null)
            {
                maintenanceListeners.add(listener);
            }
            Log.e("PUBLIS", ">>>> MGDialogManager#showMaintenanceModeDialog::skip showing because dialog has already been displayed.");
            // The dialog already on screen is returned, and its button or back key will also
            // notify the listener just queued.
            return maintenanceDialogRef.get();
        }

        // The button notifies every queued listener, drops the weak reference, and then ends the
        // app through exitApp, so context must be an Activity.
        MaintenanceDialog.BtnAlertDlgListener listener2 = new MaintenanceDialog.BtnAlertDlgListener()
        {
            @Override
            public void onClick()
            {
                notifyAndClearListeners(maintenanceDialogRef, maintenanceListeners);
                exitApp(context);
            }
        };
        String URL = "https://notice.example/notice/app.json";
        // The static errorCode is read at construction time, so changes made to it afterwards do
        // not reach this dialog.
        final AlertDialog dialog = new MaintenanceDialog(context, errorCode, URL, listener2);
        // Replaces any key listener the dialog set on itself. Back ends the app and notifies the
        // waiting listeners (handleBackKey); other keys are filtered as setBackKeyHandler does.
        MGDialogManager$MaintenanceKeyListener backKeyListener = new MGDialogManager$MaintenanceKeyListener();
        backKeyListener.context = context;
        dialog.setOnKeyListener(backKeyListener);
        // Tracked against context so that dismissDialogsOf(context) can close it.
        trackDialog(dialog, context);
        dialog.show();

        // The reference is replaced only after show(), so from here on later calls see this dialog
        // as the showing one and queue their listeners onto it.
        maintenanceDialogRef = new WeakReference<AlertDialog>(dialog);

        return dialog;
    }

    /**
     * Exact inverse of the test that showMaintenanceDialog uses to decide whether to create a new
     * dialog.
     */
    public static boolean isMaintenanceDialogShowing()
    {
        // メンテナンスダイアログが表示中かどうか
        return (maintenanceDialogRef.get() != null) && (!maintenanceDialogRef.isEnqueued()) && (maintenanceDialogRef.get().isShowing());
    }

    public static ProgressDialog createCancelableProgressDialog(Context context, String message, boolean boolCancelable,
                                                                DialogInterface.OnCancelListener onCancelListener)
    {
        ProgressDialog pd = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
        if (Build.VERSION.SDK_INT < 21)
        {
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // setBackKeyHandler lets the back key reach the dialog, so back cancels it only when
        // boolCancelable is true.
        setBackKeyHandler(pd);
        pd.setMessage(message);
        pd.setCancelable(boolCancelable);
        pd.setOnCancelListener(onCancelListener);
        // Outside touches never cancel it, even when it is cancelable; cancellation comes from
        // back or from the Cancel button.
        pd.setCanceledOnTouchOutside(false);

        if (boolCancelable)
        {
            // setButton2 sets the negative button. Its click calls cancel rather than dismiss, so
            // onCancelListener also runs for a button press.
            pd.setButton2(context.getString(R.string.MGV_DLG_LABEL_CANCEL),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
        }
        // Tracked but not added to cancelableDialogs; the caller is responsible for showing it.
        trackDialog(pd, context);

        return pd;
    }

    /**
     * 単一選択項目のDialogを表示します
     *
     * @param context           Context
     * @param title             Dialogのタイトル文字列
     * @param items             選択項目定義文字列リスト
     * @param selectedItemIndex 選択済みindex
     * @param positiveBtnTxt    PositiveButtonのテキスト文字列
     * @param itemListener      Dialog選択項目のlistener
     * @param positiveListener  PositiveButtonのlistener
     */
    public static AlertDialog showSingleChoiceDialog(Context context, String title, CharSequence items[], int selectedItemIndex,
                                                     String positiveBtnTxt, DialogInterface.OnClickListener itemListener,
                                                     DialogInterface.OnClickListener positiveListener)
    {
        // Returns null when show() throws BadTokenException, so callers must handle a null dialog.
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(title);
            builder.setPositiveButton(positiveBtnTxt, positiveListener);
            builder.setSingleChoiceItems(items, selectedItemIndex, itemListener);

            AlertDialog dlg = builder.create();
            dlg.show();

            // Unlike most dialogs here, it uses the default theme, keeps the builder's default
            // cancel and key handling, and is not added to cancelableDialogs.
            trackDialog(dlg, context);
            return dlg;
        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ボタンが一つのAlert Dialog
     */
    public static AlertDialog showSingleButtonDialog(Context context, String title, String message, String posiTxt, final SingleBtnAlertDlgListener listener)
    {
        // Always cancelable, and cancellation is reported as onConfirm, so a null or non-null
        // listener gets one callback whether the button is pressed or the dialog is cancelled.
        return showSingleButtonDialogWithCancel(context, title, message, posiTxt, true, new MGDialogManager.SingleBtnAlertDlgListenerWithCancel()
        {
            @Override
            public void onCancel()
            {
                onConfirm();
            }

            @Override
            public void onConfirm()
            {
                if (listener == null)
                {
                    return;
                }
                listener.onConfirm();
            }
        });
    }

    public static AlertDialog showMessageDialog(Context context, String Message, String posiTxt, final SingleBtnAlertDlgListener listener)
    {
        // Variant of showSingleButtonDialog without a title.
        return showSingleButtonDialog(context, null, Message, posiTxt, listener);
    }

    public static AlertDialog showMessageDialogWithCancel(final Context context, String Message, String posiTxt,
                                                          boolean cancelable, final SingleBtnAlertDlgListenerWithCancel listener)
    {
        // Variant of showSingleButtonDialogWithCancel without a title.
        return showSingleButtonDialogWithCancel(context, null, Message, posiTxt, cancelable, listener);
    }

    public static AlertDialog showSingleButtonDialogWithCancel(final Context context, String title, String message, String posiTxt,
                                                               boolean isCancelable, final SingleBtnAlertDlgListenerWithCancel listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(posiTxt, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (listener != null)
                {
                    listener.onConfirm();
                }
            }
        });
        // This flag decides whether the user can cancel the dialog; each cancellation reaches
        // listener.onCancel through the listener set below.
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (listener != null)
                {
                    listener.onCancel();
                }
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
            {
                return isKeyBlocked(i);
            }
        });
        try
        {
            // builder.show() creates and shows the dialog in one step; a BadTokenException lands
            // in the catch, and the method then returns null.
            AlertDialog dlg = builder.show();
            if (Build.VERSION.SDK_INT < 21)
            {
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // ボタンの色を変更する
            TextView negativeButton = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            TextView positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            // Both buttons get status_bar_color, whereas the twin-button dialog without a title
            // uses yellow.
            positiveButton.setTextColor(context.getResources().getColor(R.color.status_bar_color));
            negativeButton.setTextColor(context.getResources().getColor(R.color.status_bar_color));

            // Only cancelable dialogs join cancelableDialogs, so cancelTrackedDialogs never
            // cancels a dialog that was built to resist cancellation.
            if (isCancelable)
            {
                cancelableDialogs.put(dlg, null);
            }
            trackDialog(dlg, context);
            return dlg;
        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * cancelable only sets whether the user can cancel the dialog, while shouldTrackCancelable
     * alone decides whether cancelTrackedDialogs may cancel it, which it can do even when
     * cancelable is false.
     */
    public static AlertDialog showTwinButtonDialogWithImage(final Context context, int imgId, String message, String posiTxt, String negativeTxt,
                                                            boolean cancelable, boolean shouldTrackCancelable, final TwinBtnAlertDlgListenerWithCancel listener)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View promptsView = inflater.inflate(R.layout.alert_dialog_with_image, null);

        ImageView imageview = (ImageView) promptsView.findViewById(R.id.dialogImage);
        TextView textView = (TextView) promptsView.findViewById(R.id.messageText);

        // imgId must be a drawable resource id; the image and message fill the inflated layout
        // that becomes the dialog's view.
        imageview.setImageResource(imgId);
        textView.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // return value (OK button)
        builder.setPositiveButton(posiTxt, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (listener != null)
                {
                    listener.onResult(true);
                }
            }
        });

        // return value (NG button)
        builder.setNegativeButton(negativeTxt, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (listener != null)
                {
                    listener.onResult(false);
                }
            }
        });

        // return value (cancel)
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (listener != null)
                {
                    listener.onCancel();
                }
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
            {
                return isKeyBlocked(i);
            }
        });

        builder.setView(promptsView);
        try
        {
            AlertDialog dlg = builder.show();

            // ボタンの色を変更する
            TextView negativeButton = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            TextView positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            // Both buttons are colored yellow; there is no transparent-background step for old API
            // levels here.
            positiveButton.setTextColor(context.getResources().getColor(R.color.yellow));
            negativeButton.setTextColor(context.getResources().getColor(R.color.yellow));
            if (shouldTrackCancelable)
            {
                cancelableDialogs.put(dlg, null);
            }
            trackDialog(dlg, context);

            return dlg;
        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns nothing, is not tracked, and has no BadTokenException catch. listener must be
     * non-null, because the positive click calls it without a check.
     */
    public static void showEditTextDialog(final Context context, String message, String valueText, String posi, String nega, final AlertDlgListenerEditText listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        builder.setMessage(message);
        builder.setCancelable(false);

        // The EditText is the entire content view and starts with valueText; the positive click
        // reads its text as it stands at that moment.
        final EditText editText = new EditText(context);
        editText.setText(valueText);

        builder.setView(editText);

        builder.setPositiveButton(posi, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // return value
                listener.onTextConfirmed(editText.getText().toString());
            }
        });

        // The negative button does nothing beyond the dismissal that AlertDialog performs itself.
        builder.setNegativeButton(nega, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // (do nothing)
            }
        });

        AlertDialog dlg = builder.show();
        // ボタンの色を変更する
        TextView negativeButton = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
        TextView positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(context.getResources().getColor(R.color.yellow));
        negativeButton.setTextColor(context.getResources().getColor(R.color.yellow));
    }

    /**
     * Single-OK dialog whose listener receives the checkbox state. Because it is not cancelable,
     * OK is the only way for the user to close it, and it is neither tracked nor recolored.
     */
    public static void showCheckBoxDialog(final Context context, final String title, final String message,
                                          final String isShowMessage, final CheckBoxDlgListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        final View checkBoxView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_checkbox_view, null);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.cb_show_dialog_mode);
        // isShowMessage is used as the checkbox label.
        checkBox.setText(isShowMessage);
        builder.setView(checkBoxView);

        builder.setPositiveButton(context.getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // listener must be non-null; it is called before the dialog is dismissed.
                        listener.onConfirm(checkBox.isChecked());
                        dialog.dismiss();

                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //------------------------------------------------------------------------------------------------------

    /**
     * ボタンが二つのAlert Dialog (with title)
     */
    public static AlertDialog showTwinButtonDialogWithTitle(final Context context, String title, String message, String posiTxt, String negativeTxt,
                                                            boolean isCancelable, final TwinBtnAlertDlgListenerWithCancel listener)
    {
        // Stays null if show() fails, and in that case null is the return value.
        AlertDialog alertDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(title);
        builder.setMessage(message);

        // return value (OK button)
        builder.setPositiveButton(posiTxt, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (listener != null)
                {
                    listener.onResult(true);
                }
            }
        });

        // return value (NG button)
        builder.setNegativeButton(negativeTxt, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (listener != null)
                {
                    listener.onResult(false);
                }
            }
        });

        // return value (cancel)
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (listener != null)
                {
                    listener.onCancel();
                }
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
            {
                return isKeyBlocked(i);
            }
        });
        try
        {
            AlertDialog dlg = builder.show();
            if (Build.VERSION.SDK_INT < 21)
            {
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // ボタンの色を変更する
            TextView negativeButton = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            TextView positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(context.getResources().getColor(R.color.status_bar_color));
            negativeButton.setTextColor(context.getResources().getColor(R.color.status_bar_color));
            // Same registration rule as the single-button dialog: only a cancelable dialog can be
            // cancelled by cancelTrackedDialogs.
            if (isCancelable)
            {
                cancelableDialogs.put(dlg, null);
            }
            trackDialog(dlg, context);

            alertDialog = dlg;
        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
        }

        return alertDialog;
    }

    /**
     * ボタンが二つのAlert Dialog
     */
    public static AlertDialog showTwinButtonDialog(Context context, String message, String posiTxt, String negativeTxt, final TwinBtnAlertDlgListener listener)
    {
        // Always cancelable and tracked as cancelable; cancellation is reported as
        // onResult(false), so a caller cannot tell it apart from the negative button.
        return showTwinButtonDialogWithCancel(context, message, posiTxt, negativeTxt, true, new MGDialogManager.TwinBtnAlertDlgListenerWithCancel()
        {
            @Override
            public void onCancel()
            {
                onResult(false);
            }

            @Override
            public void onResult(boolean positiveButton)
            {
                if (listener == null) { return; }
                listener.onResult(positiveButton);
            }
        });
    }

    public static AlertDialog showTwinButtonDialogWithCancel(final Context context, String message, String posiTxt, String negativeTxt,
                                                             boolean isCancelable, final TwinBtnAlertDlgListenerWithCancel listener)
    {
        // One flag drives both whether the user can cancel and registration in cancelableDialogs.
        return showTwinButtonDialogWithOptions(context, message, posiTxt, negativeTxt, isCancelable, isCancelable, listener);
    }

    /**
     * ボタンが二つのAlert Dialog
     */
    public static AlertDialog showTwinButtonDialogWithOptions(final Context context, String message, String posiTxt, String negativeTxt,
                                                              boolean isOnCancelPossible, boolean isOnTouchOutsidePossible, final TwinBtnAlertDlgListenerWithCancel listener)
    {
        // Uses the default theme, while the titled variant uses AppCompatAlertDialogStyle.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message);

        // return value (OK button)
        builder.setPositiveButton(posiTxt, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (listener != null)
                {
                    listener.onResult(true);
                }
            }
        });

        // return value (NG button)
        builder.setNegativeButton(negativeTxt, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (listener != null)
                {
                    listener.onResult(false);
                }
            }
        });

        // return value (cancel)
        builder.setCancelable(isOnCancelPossible);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (listener != null)
                {
                    listener.onCancel();
                }
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
            {
                return isKeyBlocked(i);
            }
        });
        try
        {
            AlertDialog dlg = builder.show();
            // Outside touches are disabled in every case; isOnTouchOutsidePossible is used only
            // for the cancelableDialogs registration below.
            dlg.setCanceledOnTouchOutside(false);

            if (Build.VERSION.SDK_INT < 21)
            {
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // ボタンの色を変更する
            TextView negativeButton = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            TextView positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(context.getResources().getColor(R.color.yellow));
            negativeButton.setTextColor(context.getResources().getColor(R.color.yellow));
            if (isOnTouchOutsidePossible)
            {
                cancelableDialogs.put(dlg, null);
            }
            trackDialog(dlg, context);

            return dlg;
        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * txtAtLeft labels the neutral button, which calls onNeutral, and txtCancel labels the
     * negative button, which calls onNegative. A real cancellation calls onCancel.
     */
    public static AlertDialog showTripleButtonDialog(Context context, String message, String txtPositive, String txtAtLeft,
                                                     String txtCancel, boolean isOnCancelPossible, boolean isOnTouchOutsidePossible,
                                                     final TripleBtnAlertDlgListenerWithCancel listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message);

        // return value (OK button)
        builder.setPositiveButton(txtPositive, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (listener != null)
                {
                    listener.onPositive();
                }
            }
        });
        // return value (Left button)
        builder.setNeutralButton(txtAtLeft, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (listener != null)
                {
                    listener.onNeutral();
                }
            }
        });
        // return value (Cancel button)
        builder.setNegativeButton(txtCancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (listener != null)
                {
                    listener.onNegative();
                }
            }
        });
        // return value (cancel)
        builder.setCancelable(isOnCancelPossible);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (listener != null)
                {
                    listener.onCancel();
                }
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
            {
                return isKeyBlocked(i);
            }
        });
        try
        {
            AlertDialog dlg = builder.show();

            // ボタンの色を変更する
            TextView negativeButton = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Only the positive and negative buttons are recolored; the neutral button keeps the
            // theme color.
            TextView positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(context.getResources().getColor(R.color.yellow));
            negativeButton.setTextColor(context.getResources().getColor(R.color.yellow));
            // isOnTouchOutsidePossible only controls registration for cancelTrackedDialogs;
            // nothing here changes outside-touch behavior.
            if (isOnTouchOutsidePossible)
            {
                cancelableDialogs.put(dlg, null);
            }
            trackDialog(dlg, context);

            return dlg;
        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /*******************************************************
     * 通信エラー関連のAlert Dialog
     *******************************************************/
    public static AlertDialog showNetworkErrorDialog(Context context, ObserverNotificationInfo.NetworkConnectionInfo arg)
    {
        AlertDialog dialog = null;

        // Only code -24 produces a dialog, the maintenance dialog with no listener; every other
        // code returns null.
        switch (arg.errorCode)
        {
            case -24:
                // With a null listener, a newly created maintenance dialog starts with an empty
                // queue, and an existing one is returned unchanged.
                dialog = showMaintenanceDialog(context, null);
                break;
            default:
                break;
        }
        return dialog;
    }

    /*******************************************************
     * 通信エラー関連のAlert Dialog
     *******************************************************/
    public static AlertDialog showConnectionErrorDialog(Context context, int errorCode, SingleBtnAlertDlgListener listener)
    {
        AlertDialog dialog = null;
        String errorMessage = null;

        // Code 0 shows nothing and returns null. -17 and -24 open the shared version-up and
        // maintenance dialogs with the listener queued. The remaining listed codes pick a specific
        // message, and any unlisted code uses the generic download error.
        switch (errorCode)
        {
            case 0:
                break;

            case -17:
            {
                // Returns the shared version-up dialog, whether existing or newly created, with
                // listener queued for its button.
                dialog = showVersionUpDialog(context, listener);
            }
            break;

            case -24:
            {
                dialog = showMaintenanceDialog(context, listener);
            }
            break;

            case -7:
            {
                errorMessage = context.getString(R.string.contents_downloading_cancel);
            }
            break;

            case -1000:
            {
                errorMessage = context.getString(R.string.contents_downloading_error_when_diskfull);
            }
            break;

            case -1001:
            {
                errorMessage = context.getString(R.string.contents_downloading_error_when_writefailed);
            }
            break;

            case -14:
            {
                errorMessage = context.getString(R.string.contents_downloading_error_when_contentsId_unmatch);
            }
            break;

            case -15:
            {
                errorMessage = context.getString(R.string.MGV_DLG_MSG_SERVERERROR);
            }
            break;

            case -25:
            {
                errorMessage = context.getString(R.string.contents_downloading_error_not_signin);
            }
            break;

            default:
            {
                errorMessage = context.getString(R.string.contents_downloading_error);
            }
            break;
        }

        // Unlike showDownloadErrorDialog, the message is shown without the error code appended.
        if (errorMessage != null)
        {
            MGConnectionManager.getErrorCodeString(errorCode);

            final SingleBtnAlertDlgListener finalListener = listener;
            // Cancelable and registered for cancelTrackedDialogs; cancellation is reported as
            // onConfirm, so the listener hears exactly one callback.
            dialog = showSingleButtonDialogWithCancel(context, null, errorMessage, context.getString(R.string.reader_ok), true,
                    new SingleBtnAlertDlgListenerWithCancel()
                    {
                        @Override
                        public void onCancel()
                        {
                            onConfirm();
                        }

                        @Override
                        public void onConfirm()
                        {
                            if (finalListener == null) { return; }
                            finalListener.onConfirm();
                        }
                    });
        }
        return dialog;
    }

    /**
     * コンテンツ購入系で表示するエラーダイアログを表示します．
     * エラーコードに対応する適切なエラーメッセージとエラーコードを表示し，Dialogが閉じたことを通知します．
     * <p/>
     * 表示するダイアログの性質上，{@link SingleBtnAlertDlgListenerWithCancel}の onCancel() は無視されます（onConfirmとして処理されます）
     * <p/>
     *
     * @param context   表示するコンテキスト．
     * @param errorCode エラーコード
     * @param listener  Dialogのイベントを通知するインターフェイスオブジェクト．nullの場合，イベント通知はされません．
     * @return エラーを通知した場合は true．
     */
    public static boolean showDownloadErrorDialog(Context context, int errorCode,
                                                  SingleBtnAlertDlgListenerForDLConnectionErrorDlg listener)
    {
        String errorMessage = null;
        // Remains true unless the code is 0, or the version-up or maintenance call returns null; a
        // failed message dialog does not reset it.
        boolean isShowing = true;
        // 表示しないエラーコードの場合
        if (!isErrorCodeShowable(errorCode))
        {
            // Codes 5 and -7 are filtered out here and return false, so -7 never reaches the
            // switch below.
            return false;
        }
        // Example: -14 has no case here and falls to the generic message, whereas
        // showConnectionErrorDialog gives it a specific one.
        switch (errorCode)
        {
            case 0:
            {
                isShowing = false;
            }
            break;

            case -17:
            {
                // The listener is queued as a plain SingleBtnAlertDlgListener, so on this path it
                // gets onConfirm from the dialog button and onError is never called.
                AlertDialog dialog = showVersionUpDialog(context, listener);
                isShowing = (dialog != null);
            }
            break;

            case -24:
            {
                AlertDialog dialog = showMaintenanceDialog(context, listener);
                isShowing = (dialog != null);
            }
            break;

            case -15:
            {
                errorMessage = context.getString(R.string.MGV_DLG_MSG_SERVERERROR);
            }
            break;

            case -25:
            {
                errorMessage = context.getString(R.string.contents_downloading_error_not_signin);
            }
            break;

            case -1000:
            {
                errorMessage = context.getString(R.string.contents_downloading_error_when_diskfull);
            }
            break;

            case -1001:
            {
                errorMessage = context.getString(R.string.contents_downloading_error_when_writefailed);
            }
            break;

            default:
            {
                errorMessage = context.getString(R.string.contents_downloading_error);
            }
            break;
        }

        // エラーメッセージが設定されていれば表示する
        if (errorMessage != null)
        {
            final SingleBtnAlertDlgListenerForDLConnectionErrorDlg finalListener = listener;

            // Example: code -1000 yields the disk-full text followed by getErrorCodeString(-1000)
            // in parentheses, as built by formatMessageWithCode.
            errorMessage = buildErrorMessage(errorMessage, errorCode);
            // Always cancelable and registered for cancelTrackedDialogs; a cancellation also ends
            // in onConfirm.
            AlertDialog dialog = showSingleButtonDialogWithCancel(context, null, errorMessage,
                    context.getString(R.string.MGV_DLG_LABEL_OK), true,
                    new SingleBtnAlertDlgListenerWithCancel()
                    {
                        @Override
                        public void onConfirm()
                        {
                            if (finalListener == null) { return; }
                            finalListener.onConfirm();
                        }

                        @Override
                        public void onCancel()
                        {
                            onConfirm();
                        }
                    });
            // isShowing stays true even here, so onError is the only signal that the dialog never
            // appeared.
            if (dialog == null && listener != null)
            {
                // ダイアログを表示できなかった場合
                listener.onError();
            }
        }

        return isShowing;

    }

    /**
     * CoinLackDialogFragmentを表示します。
     *
     * @param activity 親Activity
     * @param listener ダイアログのクリックリスナ
     */
    public static CoinLackDialog showCoinLackDialog(Activity activity,
                                                    CoinLackDialog.CoinLackDialogClickListener listener,
                                                    boolean shouldShowFreeCoinGetText)
    {
        // Shown with a null tag through the activity's framework FragmentManager; it is not passed
        // to trackDialog, so dismissDialogsOf does not reach it.
        CoinLackDialog dialogFragment = new CoinLackDialog();
        dialogFragment.setClickListener(listener);
        dialogFragment.setShowFreeCoin(shouldShowFreeCoinGetText);
        dialogFragment.show(activity.getFragmentManager(), null);
        return dialogFragment;
    }

    /**
     * Dialogのwindowの大きさを設定します。-1を指定した値は変更しません。
     *
     * @param w      横幅
     * @param h      縦幅
     * @param window Dialogのwindow
     */
    public static void setDialogSize(Window window, int w, int h)
    {

        WindowManager.LayoutParams l = window.getAttributes();
        // -1 is the marker for keeping a dimension. It is also the value of
        // WindowManager.LayoutParams.MATCH_PARENT, so MATCH_PARENT cannot be set through this
        // method.
        if (h != -1)
        {
            l.height = h;
        }

        if (w != -1)
        {
            l.width = w;
        }
        // setAttributes is what applies the changed layout params to the window.
        window.setAttributes(l);
    }

    // Dialogの幅を画面の90%にします
    public static void fitWindow(Context context, Window window)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        int newWidth;
        // The width is 90% of the shorter screen side, so rotation does not change it; for
        // example, 1080x1920 gives (int)(1080*0.9f) = 972 px. The height is left unchanged.
        if (screenWidth > screenHeight)
        {
            newWidth = (int) (screenHeight * 0.9f);
            setDialogSize(window, newWidth, -1);
        }
        else
        {
            newWidth = (int) (screenWidth * 0.9f);
            setDialogSize(window, newWidth, -1);
        }

    }

    /**
     * Installs the shared isKeyBlocked filter, replacing any earlier key listener, and returns the
     * same dialog so calls can be chained.
     */
    public static Dialog setBackKeyHandler(Dialog dlg)
    {
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
            {
                return isKeyBlocked(i);
            }
        });
        return dlg;
    }

    /**
     * True when showVersionUpDialog would create a new dialog rather than reuse the one showing.
     */
    public static boolean isVersionUpDialogAbsent()
    {
        // 表示中のものがないか、または表示されていないダイアログである。
        return (versionUpDialogRef.get() == null) || (versionUpDialogRef.isEnqueued()) || (!versionUpDialogRef.get().isShowing());
    }

    public static AlertDialog showVersionUpDialog(final Context context, SingleBtnAlertDlgListener listener)
    {
        // 表示済みの場合はリスナのみ登録する
        if (!isVersionUpDialogAbsent())
        {
            if (listener != null)
            {
                versionUpListeners.add(listener);
            }
            // The dialog already showing is returned, and listener joins the queue that its button
            // will notify.
            return versionUpDialogRef.get();
        }

        VersionUpDialog.BtnAlertDlgListener listener2 = new VersionUpDialog.BtnAlertDlgListener()
        {

            @Override
            public void onClick()
            {
                // Listeners are notified first, then a store search for this app's package name is
                // opened; FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity
                // context.
                notifyAndClearListeners(versionUpDialogRef, versionUpListeners);

                Uri marketUri = Uri.parse("market://search?q=pname:" + context.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        final AlertDialog dialog = new VersionUpDialog(context, errorCode, listener2);
        // Plain isKeyBlocked filter, without the app-closing back handling that the maintenance
        // dialog installs.
        setBackKeyHandler(dialog);
        trackDialog(dialog, context);
        dialog.show();

        // Set after show(), so isVersionUpDialogAbsent reports false from here until the button
        // clears the reference or the dialog stops showing.
        versionUpDialogRef = new WeakReference<AlertDialog>(dialog);

        // Unlike showMaintenanceDialog, the queue is not emptied before adding, so entries left
        // from an earlier version-up dialog remain queued with this one.
        if (listener != null)
        {
            versionUpListeners.add(listener);
        }

        return dialog;
    }

    /**
     * 表示したDialogの生み出された元のContextのHashCodeを保持します。
     *
     * @param dlg     追跡するDialog
     * @param context その元Context
     */
    public static void trackDialog(Dialog dlg, Context context)
    {
        // The context's hash is stored instead of the context, so the map never keeps an Activity
        // alive, and the weak dialog key drops the entry once the dialog is unreachable.
        Integer acthash = new Integer(context.hashCode());
        dialogContextHashes.put(dlg, acthash);
    }

    public static DialogFragment showReadMoreConfirmDialog(FragmentManager fm, ReadMoreConfirmDialog.OnButtonClickListener listener,
                                                           int accumulatedReadMoreCnt)
    {
        ReadMoreConfirmDialog dialog = new ReadMoreConfirmDialog();
        Bundle args = new Bundle();
        // accumulatedReadMoreCnt is passed to the fragment under ARG_PRICE in its argument Bundle,
        // while the listener is set on the instance directly.
        args.putInt(ReadMoreConfirmDialog.ARG_PRICE, accumulatedReadMoreCnt);
        dialog.setArguments(args);
        dialog.setListener(listener);
        dialog.show(fm, null);
        return dialog;
    }

    /*******************************************************
     * 通信エラーメッセージ文字列にエラーコードを加える
     *******************************************************/
    public static String buildErrorMessage(String message, int errorCode)
    {
        return formatMessageWithCode(message, MGConnectionManager.getErrorCodeString(errorCode));
    }

    public static String formatMessageWithCode(String message, String code)
    {
        // Example: message "Server error" with code "E15" gives "Server error(E15)", with no space
        // before the parenthesis.
        StringBuilder sb = new StringBuilder(message);
        sb.append("(");
        sb.append(code);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Listener要素をすべて実行しclearします
     *
     * @param reference 参照をclearします
     * @param listeners すべてのリスナーに通知を行った後clearされます
     */
    public static void notifyAndClearListeners(WeakReference<AlertDialog> reference, ArrayList<SingleBtnAlertDlgListener> listeners)
    {
        // The reference is cleared first, so isMaintenanceDialogShowing and
        // isVersionUpDialogAbsent already treat the dialog as gone while the listeners run.
        reference.clear();
        for (SingleBtnAlertDlgListener l : listeners)
        {
            l.onConfirm();
        }
        // Emptied only after every listener has run, so each queued listener is called once per
        // notification.
        listeners.clear();
    }

    /**
     * コイン消費ダイアログを生成します
     *
     * @param builder ダイアログのビルダーインスタンス
     */
    public static CoinConsumptionDialog showCoinConsumptionDialog(CoinConsumptionDialog.Builder builder)
    {
        // Only builds the dialog; nothing here shows or tracks it, so the caller must do both.
        final CoinConsumptionDialog dialog = builder.build();
        return dialog;
    }

    public static Dialog createCustomThemeProgressDialog(Context context)
    {
        // Same as createSeriesProgressDialog apart from the DialogCustomTheme style: built, not
        // shown, not tracked, and not cancelable.
        Dialog dialog = new Dialog(context, R.style.DialogCustomTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT < 21)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setContentView(R.layout.series_screen_progress);
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.dialog_color), PorterDuff.Mode.SRC_ATOP);

        dialog.setCancelable(false);
        return dialog;
    }

    public static void handleBackKey(Context context, int keyCode)
    {
        // Called for every key event the maintenance dialog receives, both down and up. Once the
        // first back event empties the queue, the second notifies nobody. Contexts that are not
        // Activities are ignored.
        if (KeyEvent.KEYCODE_BACK == keyCode && context instanceof Activity)
        {
            // Activityを終了し，メンテナンスDialogのリスナに通知する
            ((Activity) context).finishAffinity();
            notifyAndClearListeners(maintenanceDialogRef, maintenanceListeners);
        }
    }

    /**
     * エラーダイアログで表示してOKなエラーコードかを判定する
     *
     * @param errorCode エラーコード
     * @return 表示しても良いのであれば true
     */
    public static boolean isErrorCodeShowable(int errorCode)
    {
        // 以下のケースではエラーダイアログを表示しない
        return (!(5 == errorCode
                || -7 == errorCode));
    }

    /**
     * イベントを無視すべきキーかを判定する
     *
     * @param keyCode 対象のkeyCode
     * @return イベント処理・イベント伝達を行わない場合は true
     */
    public static boolean isKeyBlocked(int keyCode)
    {
        // Returning true consumes the key. The listed system keys and any key not named are
        // blocked; for example, KEYCODE_VOLUME_UP falls to the default and is swallowed. Back,
        // enter and the D-pad return false, so the dialog handles them as usual.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_PERIOD:
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return false;
            default:
                return true;
        }
    }

}
