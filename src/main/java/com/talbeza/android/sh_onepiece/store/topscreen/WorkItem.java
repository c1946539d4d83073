package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;

import com.talbeza.android.sh_onepiece.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A work and its hen items. setByKey matches R.array.work entries in order: workId, title,
 * subtitle, detail template. Any other key is ignored.
 */
public class WorkItem implements Serializable {
	public String[] keys;
	public String workId;
	public String title;
	public String subtitle;
	/** Name of the screen layout the work's details use; empty when the XML gives none. */
	public String detailTemplate = "";
	public ArrayList<HenItem> henItems;
	
	public WorkItem(Context context) {
		henItems = new ArrayList<>();
		keys = context.getResources().getStringArray(R.array.work);
	}
	
	public void setByKey(String key, String value) {
		if(key.equals(keys[0])) {
			workId = value;
		}else if(key.equals(keys[1])) {
			title = value;
		}else if(key.equals(keys[2])) {
			subtitle = value;
		}else if(keys.length > 3 && key.equals(keys[3])) {
			detailTemplate = value;
		}
	}
	
	public boolean isNotBlank(String string){
		return !(string == null || string.trim().isEmpty());
	}
	
	public List<HenItem> getHens() {
		return henItems;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getWorkId() {
		return workId;
	}
	
	public String getDetailTemplate() {
		return detailTemplate;
	}

	public String getSubtitle() {
		return subtitle;
	}
	
	/**
	 * Paid content view uses the subtitle; otherwise the title is used.
	 */
	public String getTitleOf(boolean paidcontentView) {
		if(paidcontentView) {
			return subtitle;
		}
		return title;
	}
	
	public boolean hasAnyTitle(){
		// Both title checks require a non-blank workId.
		return isNotBlank(workId) && (isNotBlank(title) || isNotBlank(subtitle));
	}
	
	public boolean hasTitle(boolean paidcontentView){
		return isNotBlank(workId) && (paidcontentView? isNotBlank(subtitle): isNotBlank(title));
	}
	
	public List<HenItem> getHens(boolean paidcontentSelect) {
		List<HenItem> selectItems = new ArrayList<>();
		for(HenItem henItem : henItems) {
			if((paidcontentSelect && henItem.hasAdProducts()) || (!paidcontentSelect && henItem.hasProducts())) {
				selectItems.add(henItem);
			}
		}
		return selectItems;
	}
	
	/**
	 * Each hen's title is set to workId, so workId must be set before hens are added; otherwise
	 * they get null.
	 */
	public void addHenItem(HenItem henItem) {
		henItem.setTitle(workId);
		henItem.setHenId(workId + ":" + henItems.size());
		henItems.add(henItem);
	}
	
	public void removeHenItem(HenItem henItem) {
		henItems.remove(henItem);
	}

	/**
	 * Returns the last product of the last hen that has products for the mode, or null when no hen
	 * qualifies. This relies on countProducts(mode) matching selectProducts(mode).size().
	 */
	public String getLastProductId(boolean paidcontentSelect) {
		List<HenItem> selectHens = getHens(paidcontentSelect);
		if(selectHens.isEmpty()) {
			return null;
		}
		int lastHenIndex = selectHens.size() - 1;
		HenItem lastHen = selectHens.get(lastHenIndex);
		int lastProductIndex = lastHen.countProducts(paidcontentSelect) - 1;
		return ((ProductItem) lastHen.selectProducts(paidcontentSelect).get(lastProductIndex)).getProductId();
	}
	
	/**
	 * Counts over all hens, not only the selected ones.
	 */
	public int countProducts(boolean paidcontentSelect) {
		int count = 0;
		for(HenItem hen : henItems) {
			count += (paidcontentSelect? hen.getAdProducts(): hen.getProducts()).size();
		}
		return count;
	}
	
	public String getFirstProductId(boolean paidcontentSelect) {
		List<HenItem> selectHens = getHens(paidcontentSelect);
		if(selectHens.isEmpty()) {
			return null;
		}
		return ((ProductItem) selectHens.get(0).selectProducts(paidcontentSelect).get(0)).getProductId();
	}

	/**
	 * The key the work's contents are recorded under (last read and such); the work id, in both
	 * modes.
	 */
	public String getWorkKey(boolean paidcontentSelect) {
		return workId;
	}

	/** True when a hen of the work has products for the mode. */
	public boolean hasContents(boolean paidcontentSelect) {
		return !getHens(paidcontentSelect).isEmpty();
	}

	/** Name of the query parameter that asks the store for the contents of one of the work's hens. */
	public String getParamName() {
		return PARAM_NAME;
	}

	public static final String PARAM_NAME = "work_id_token";
}
