/*
 * Holds one hen of a work: its work id, title, three image URLs and two parallel product lists,
 * regular and ad, each with a matching list of product ids. Fields arrive as key/value pairs
 * through setByKey and products through addProduct and addAdProduct. Callers then choose a list
 * with a boolean, where true selects the ad lists.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;

import com.talbeza.android.sh_onepiece.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HenItem implements Serializable {

	public String workId;
	/** Identifies the hen among its work's hens; set when the hen is added to its work. */
	public String henId;
	public String title;
	public String thumbUrl;
	public String bannerUrl;
	public String imageUrl;
	public List<ProductItem> products;
	public List<String> productIds;
	public List<ProductItem> adProducts;
	public List<String> adProductIds;
	public String[] keys;

	public HenItem(final Context context) {
		products = new ArrayList<ProductItem>();
		productIds = new ArrayList<String>();
		adProducts = new ArrayList<ProductItem>();
		adProductIds = new ArrayList<String>();
		// keys comes from the R.array.hen resource; setByKey matches by position, so the array
		// order decides which field each key fills.
		keys = context.getResources().getStringArray(R.array.hen);
	}

	/**
	 * A key matching none of the first four entries is ignored, and a null key throws. If the
	 * array has fewer than four entries, it can throw once the earlier entries fail to match.
	 * Title and henId are not set here.
	 */
	public void setByKey(String key, String value) {
		if (key.equals(keys[0])) {
			this.workId = value;
		} else if (key.equals(keys[1])) {
			this.thumbUrl = ContentItem.resolveUrl(value);
		} else if (key.equals(keys[2])) {
			this.bannerUrl = ContentItem.resolveUrl(value);
		} else if (key.equals(keys[3])) {
			this.imageUrl  = ContentItem.resolveUrl(value);
		}
	}

	public List<String> selectProductIds(boolean afterSalePeriod){
		return afterSalePeriod ? adProductIds: productIds;
	}

	public List<ProductItem> selectProducts(boolean afterSalePeriod){
		return afterSalePeriod ? adProducts: products;
	}
	public List<ProductItem> getAdProducts() {
		return adProducts;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int countProducts(boolean afterSalePeriod) {
		return selectProducts(afterSalePeriod).size();
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getWorkId() {
		return workId;
	}

	public boolean hasAdProducts() {
		return !adProducts.isEmpty();
	}

	public boolean hasProducts() {
		return !products.isEmpty();
	}

	public boolean hasWorkId() {
		// A blank id such as "  " counts as absent.
		return workId != null && !workId.trim().isEmpty();
	}

	public List<ProductItem> getProducts() {
		return products;
	}

	public void addProduct(ProductItem item) {
		// Each add keeps both lists in step: the item and its id are appended at the same index.
		item.resetKey(workId);
		products.add(item);
		productIds.add(item.getProductId());
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addAdProduct(ProductItem item) {
		item.resetKey(workId);
		adProducts.add(item);
		adProductIds.add(item.getProductId());
	}

	public String getHenId() {
		return henId;
	}

	public void setHenId(String henId) {
		this.henId = henId;
	}
}
