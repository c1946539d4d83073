/*
 * Receives the result of a coin product purchase and turns it into screen feedback, all posted to
 * the activity's shared uiHandler. After RESULT_OK it first clears the coin manager's memory
 * cache. Unless the activity is finishing, it then branches on the result's ordinal: some failure
 * ordinals show a message dialog, two others reset quietly, and the rest fall through to a common
 * reset. Each outcome past the finishing check ends with the item back at AVAILABE_PURCHASE and
 * the list adapter re-enabled, either at once or when the dialog is confirmed, undoing what
 * onStatusChanged did before the purchase.
 */
package com.talbeza.android.sh_onepiece.coin;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

// コイン商品の購入結果を受け取るリスナ
public class CoinPurchaseActivity$PurchaseListener implements CoinManager.PurchaseCoinProductListener {

    public final CoinPurchaseActivity activity;
    public final CoinPurchaseListItem item;

    public CoinPurchaseActivity$PurchaseListener(CoinPurchaseActivity activity, CoinPurchaseListItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onPurchaseCoinProduct(final CoinManager.PurchaseProductResult purchaseResult, final String productCode) {
        // All handling is posted to uiHandler so the dialog and list updates run on that handler's
        // thread, not on whatever thread invokes this callback.
        CoinPurchaseActivity.uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // The cache is cleared before the finishing check, so a successful purchase drops
                // it even if the screen is already closing; coinManagerOf is null-checked because
                // the activity field is only filled by initView.
                if (purchaseResult == CoinManager.PurchaseProductResult.RESULT_OK
                        && CoinPurchaseActivity.coinManagerOf(activity) != null) {
                    // メモリキャッシュクリア
                    CoinPurchaseActivity.coinManagerOf(activity).clearCache();
                }

                // 画面がすでに消えている場合はイベントを無視する
                if (activity.isFinishing()) {
                    return;
                }

                // PurchaseProductResult の定義順で分岐する
                int ordinal = purchaseResult.ordinal();
                // Ordinal 0 skips the failure handling and may show the login recommendation;
                // ordinals 1, 4 and any above 8 match neither inner test and fall through to the
                // common reset.
                if (ordinal != 0) {
                    if (ordinal == 2 || ordinal == 3 || ordinal == 5 || ordinal == 6) {
                        // Within ordinals 2, 3, 5 and 6 the text is picked by named constant:
                        // offline gets the connection error, an already running purchase gets the
                        // wait message, verify or consume failures get the not-added-to-history
                        // message, and any other gets the generic failure text formatted with the
                        // item's coin amount and the currency unit.
                        String message;
                        if (purchaseResult == CoinManager.PurchaseProductResult.RESULT_FAILED_OFFLINE) {
                            message = activity.getString(R.string.connect_error_msg);
                        } else if (purchaseResult
                                == CoinManager.PurchaseProductResult.RESULT_FAILED_ALREADY_RUNNING_PURCHASE_PROCESS) {
                            message = activity.getString(R.string.billing_wait_for_purchase_complete);
                        } else if (purchaseResult != CoinManager.PurchaseProductResult.RESULT_FAILED_VERIFY
                                && purchaseResult != CoinManager.PurchaseProductResult.RESULT_FAILED_CONSUME) {
                            message = activity.getString(R.string.content_fail_purchase_coin, item.getCoinAmount(),
                                    activity.getString(R.string.coin_currency_unit));
                        } else {
                            message = activity.getString(R.string.billing_not_add_purchase_history);
                        }

                        // 購入失敗ダイアログ表示.
                        MGDialogManager.showMessageDialog(
                                activity,
                                message,
                                activity.getString(R.string.dialog_ok),
                                new MGDialogManager.SingleBtnAlertDlgListener() {

                                    @Override
                                    public void onConfirm() {
                                        // Status and list are restored only when the user
                                        // confirms, so the list stays disabled while the message
                                        // is on screen.
                                        item.setStatus(CoinPurchaseListItem.CoinPurchaseListItemStatus.AVAILABE_PURCHASE);
                                        CoinPurchaseActivity.listAdapterOf(activity).setEnabled(true);
                                    }
                                });
                        return;
                    }
                    // Ordinals 7 and 8 restore the item and the list without showing anything.
                    if (ordinal == 7 || ordinal == 8) {
                        item.setStatus(CoinPurchaseListItem.CoinPurchaseListItemStatus.AVAILABE_PURCHASE);
                        CoinPurchaseActivity.listAdapterOf(activity).setEnabled(true);
                        return;
                    }
                } else if (CoinPurchaseActivity.shouldShowRecommendLoginDialog(activity,
                        CoinConfig.ShowRecommendLoginDialogType.AFTER_PURCHASE_COIN)) {
                    CoinPurchaseActivity.showRecommendLoginDialogFrom(activity);
                }
                item.setStatus(CoinPurchaseListItem.CoinPurchaseListItemStatus.AVAILABE_PURCHASE);
                CoinPurchaseActivity.listAdapterOf(activity).setEnabled(true);
            }
        });
    }


}
