/*
 * Callback that pushes a coin-info result into coinInfoView: a successful result shows the
 * balances, any other result resets them to defaults, and a null response or info is only logged.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.util.Log;

import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;

public class CoinInfoViewCoinInfoListener implements CoinManager.GetCoinInfoListener {

	/**
	 * Must be set before the callback fires, since onGetCoinInfo uses it without a null check.
	 */
	public CoinInfoView coinInfoView;

	@Override
	public void onGetCoinInfo(CoinManager.CoinManagerResponse r, CoinInfo info) {
		if (r == null || info == null) {
			Log.e("PUBLIS",
					"CoinInfoView::updateCoinInfoFromServer onGetCoinInfo null");
			return;
		}
		if (r.getResult() == CoinManager.CoinManagerResult.RESULT_OK) {
			coinInfoView.setCoinInfo(info);
		} else {
			coinInfoView.setCoinInfo(null);
		}
	}
}
