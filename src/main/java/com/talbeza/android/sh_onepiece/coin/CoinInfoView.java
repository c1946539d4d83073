/*
 * Custom FrameLayout that inflates a coin balance layout and shows three balances: total, charged
 * and free. Every constructor inflates the layout and caches the three TextViews, so setCoinInfo
 * can be called right after construction. updateCoinInfo2 asks a CoinManager for fresh figures
 * and, from the callback, hands them to setCoinInfo only when the response succeeded with error
 * code 0.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;

public class CoinInfoView extends FrameLayout {
    public TextView totalCoinValue;
    public TextView chargedCoinValue;
    public TextView freeCoinValue;
    public CoinManager coinManager;


    public CoinInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CoinInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CoinInfoView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The layout is inflated with a null parent, so layout params from its XML root are dropped;
     * the result is then attached as a child through addView.
     */
    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.coin_info_view, null);

        totalCoinValue = (TextView) v.findViewById(R.id.total_coin_value);
        chargedCoinValue = (TextView) v.findViewById(R.id.charged_coin_value);
        freeCoinValue = (TextView) v.findViewById(R.id.free_coin_value);

        addView(v);
    }

    /**
     * A null info resets all three fields to the default_coin_value string; otherwise each field
     * shows CoinInfo's string as it is.
     */
    public void setCoinInfo(CoinInfo info) {
        if (info == null) {
            String defaultCount = getContext().getString(R.string.default_coin_value);
            totalCoinValue.setText(defaultCount);
            chargedCoinValue.setText(defaultCount);
            freeCoinValue.setText(defaultCount);
        } else {
            totalCoinValue.setText(info.getTotalCoin());
            chargedCoinValue.setText(info.getChargedCoin());
            freeCoinValue.setText(info.getFreeCoin());
        }
    }

    /**
     * The first non-null manager passed in is kept, so a later call with a different manager still
     * uses the stored one. On a null or failed response the callback does nothing, and the
     * previous text stays.
     */
    public void updateCoinInfo2(CoinManager coinManager) {
        if (coinManager == null) {
    		Log.e("PUBLIS", "CoinInfoView::updateCoinInfo() coinManager is null");
    		return;
    	}
    	if ( this.coinManager == null ){
    		this.coinManager = coinManager;
    	}
    	this.coinManager.requestCoinInfo(new CoinManager.GetCoinInfoListener(){

			@Override
			public void onGetCoinInfo(CoinManager.CoinManagerResponse r, CoinInfo info) {
				if ( r != null && info != null && r.getResult() == CoinManager.CoinManagerResult.RESULT_OK
						&& r.getErrorCode() == 0 ){
					setCoinInfo(info);
				}
			}
    		
    	});    

    }
}
