/*
 * DialogFragment shown when the user lacks coins, offering purchase, free-coin and cancel choices
 * that are reported to a CoinLackDialogClickListener. onCreateDialog builds the layout and fills
 * in the balance from the cached info of the CoinManager held by PBApplication. It shows the
 * free-coin button only when showFreeCoin is true and the database manager reports that rewards
 * are enabled. setClickListener and setShowFreeCoin must be called before show, because
 * onCreateDialog reads them and onResume dismisses a dialog that has no listener.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;

public class CoinLackDialog extends DialogFragment {
    /**
     * Static accessor the button handlers use to read the listener when a click happens, not when
     * the handler was created.
     */
    public static CoinLackDialogClickListener getClickListener(CoinLackDialog self) {
        return self.clickListener;
    }

    public CoinLackDialogClickListener clickListener = null;
    /**
     * True shows the total balance and the free-coin button; false shows only the charged balance,
     * with a note and a pay-coin message.
     */
    public boolean showFreeCoin = true;

    public void setClickListener(CoinLackDialogClickListener listener) {
        clickListener = listener;
    }

    public void setShowFreeCoin(boolean show) {
        showFreeCoin = show;
    }

    /**
     * Runs on back press or on a touch outside the dialog (enabled below), and reports the cancel
     * to the listener before the default handling.
     */
    @Override public void onCancel(DialogInterface dialog) {
        if (clickListener != null) {
            clickListener.onCancelled();
        }
        super.onCancel(dialog);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, because requestFeature throws once content has been
        // set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.coin_lack_dialog);
        // Applied after setContentView so the window spans the full width and wraps its height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        {
            View button = dialog.findViewById(R.id.purchase_coin_button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (getClickListener(CoinLackDialog.this) != null) {
                        getClickListener(CoinLackDialog.this).onPurchaseSelected();
                    }
                    dismiss();
                }
            });
        }

        {
            // Reads the cached info rather than requesting it; when the manager or the cache is
            // null, the balance views stay as the layout defines them.
            CoinInfo coinInfo = null;
            CoinManager mgcm = ((PBApplication) getActivity().getApplication()).getCoinManager();
            if (mgcm != null) {
                coinInfo = mgcm.getCachedCoinInfo();
            }
            if (coinInfo != null) {

                TextView noteFreeCoin = (TextView) dialog.findViewById(R.id.note_free_coin);
                TextView chakraBalanceValue = (TextView) dialog.findViewById(R.id.chakra_balance_value);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message_coin_lack);
                String coinCount = null;

                // For example, with showFreeCoin false and a charged count of "120", the balance
                // text is pay_coin_balance_format filled in with "120".
                if (showFreeCoin == false) {
                    coinCount = coinInfo.getChargedCoin();
                    noteFreeCoin.setVisibility(View.VISIBLE);
                    chakraBalanceValue.setText(getString(R.string.pay_coin_balance_format, coinCount));
                    tvMessage.setText(getString(R.string.coin_lack_dialog_message_with_pay_coin));
                } else {
                    coinCount = coinInfo.getTotalCoin();
                    noteFreeCoin.setVisibility(View.GONE);
                    chakraBalanceValue.setText(getString(R.string.coin_balance_format, coinCount));
                }

                chakraBalanceValue.setVisibility(View.VISIBLE);
            }
        }

        {
            View button = dialog.findViewById(R.id.free_coin_button);
        	PBApplication application = (PBApplication) getActivity().getApplication();
            MGDatabaseManager dm = application.getDatabaseManager();
            // dm may be null; the button is then hidden, as it is when showFreeCoin is false or
            // rewards are disabled.
            if (showFreeCoin && dm != null && dm.isRewardEnabled()) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (getClickListener(CoinLackDialog.this) != null) {
                            getClickListener(CoinLackDialog.this).onFreeCoinSelected();
                        }
                        dismiss();
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }

        {
            View button = dialog.findViewById(R.id.cancel_button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (getClickListener(CoinLackDialog.this) != null) {
                        getClickListener(CoinLackDialog.this).onCancelled();
                    }
                    dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * A fragment that the framework recreates comes back with a null clickListener, so it closes
     * itself instead of showing choices that nothing handles.
     */
    @Override public void onResume() {
        super.onResume();
        if (clickListener == null) {
            dismiss();
        }
    }

    /**
     * Commits allowing state loss, so showing after onSaveInstanceState does not throw; the dialog
     * can then be dropped if that state is restored.
     */
    @Override public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Each button calls exactly one of these and then dismisses. onCancelled also comes from
     * onCancel when the dialog itself is cancelled.
     */
    public static interface CoinLackDialogClickListener {
        void onPurchaseSelected();

        void onFreeCoinSelected();

        void onCancelled();
    }
}
