/*
 * Holds one product id, taken in setByKey only when the key equals the first entry of
 * R.array.product; resetKey, called by HenItem, leaves the item unchanged.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;

import com.talbeza.android.sh_onepiece.R;

import java.io.Serializable;

public class ProductItem implements Serializable {
	public String productId;

	public String[] keys;

	public ProductItem(Context context) {
		keys = context.getResources().getStringArray(R.array.product);
	}

	public void setByKey(String key, String value) {
		if (key.equals(keys[0])) {
			this.productId = value;
		}
	}

	public String getProductId() {
		return productId;
	}

	public void resetKey(String workId) {
	}
}
