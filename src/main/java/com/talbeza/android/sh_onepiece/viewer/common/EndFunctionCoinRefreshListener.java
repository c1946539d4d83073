/*
 * Coin-info callback that ignores both the response and the coin data. Its only effect is clearing
 * the coin manager's cache once the request completes.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;

public class EndFunctionCoinRefreshListener implements CoinManager.GetCoinInfoListener {
    public final EndFunction endFunction;

    public EndFunctionCoinRefreshListener(EndFunction endFunction) {
        this.endFunction = endFunction;
    }

    @Override
    public void onGetCoinInfo(CoinManager.CoinManagerResponse coinManagerResponse, CoinInfo coinInfo) {
        this.endFunction.coinManager.clearCache();
    }
}
