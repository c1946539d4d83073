/*
 * Maps flat positions onto a hierarchy of works, their hens and those hens' products, with isFirst
 * choosing which list variant each WorkItem or HenItem returns. Product positions and the hen
 * indexes from findGroupIndex and findWorkAt are 1-based, while getHenAt takes a 0-based hen
 * index. findPosition chains findProductPosition into findGroupIndex to turn a product id into the
 * index of the hen that holds it, and filterByHen narrows a product list to one hen.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter;

import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.store.topscreen.HenItem;
import com.talbeza.android.sh_onepiece.store.topscreen.ProductItem;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkItem;

import java.util.ArrayList;
import java.util.List;

public class ChapterDataUtil {
    public static String getWorkTitle(boolean isFirst, WorkItem item) {
        if(item == null) return null;
        return item.getTitleOf(isFirst);
    }

    /**
     * Takes a 1-based product position and returns the 1-based hen index holding it, or 0 if it is
     * past the end. For example, one work with hens of 2 and 3 products and position 4: 4 is not
     * above the work's 5 products, 4 > 2 leaves position 2 and index 2, and 2 <= 3 returns 2.
     */
    public static int findGroupIndex(List<WorkItem> workItems, int position, boolean isFirst) {
        if(workItems == null) return 0;

        int index = 1;

        int count = 0;
        for(WorkItem workItem : workItems) {
            count = workItem.countProducts(isFirst);
            // A work whose product count is below the position is skipped whole, with its hen
            // count added to the index.
            if(position > count) {
                position -= count;
                index += workItem.getHens(isFirst).size();
                continue;
            }

            for(HenItem henItem : workItem.getHens(isFirst)) {
                count = henItem.selectProducts(isFirst).size();
                if(position > count) {
                    position -= count;
                    index += 1;
                    continue;
                } else {
                    return index;
                }
            }
        }

        return 0;
    }

    /**
     * Position is a 1-based hen index: with hen counts [2, 3], position 3 is past the first work's
     * 2 hens and lands on the second work.
     */
    public static WorkItem findWorkAt(List<WorkItem> workItems, int position, boolean isFirst) {
        if(workItems == null) return null;

        for(WorkItem workItem : workItems) {
            if(position > workItem.getHens(isFirst).size()) {
                position -= workItem.getHens(isFirst).size();
                continue;
            } else {
                return workItem;
            }
        }

        return null;
    }

    public static int countHens(List<WorkItem> workItems, boolean isFirst) {
        if(workItems == null) return 0;

        int count = 0;
        for(WorkItem workItem : workItems) {
            count += workItem.getHens(isFirst).size();
        }
        return count;
    }

    /**
     * Wrapping the single work numbers its products and hens from 1 within that work alone.
     */
    public static int findPosition(WorkItem workItem, String productId, boolean isFirst) {
        if(workItem == null) return 0;
        List<WorkItem> workItems = new ArrayList<>();
        workItems.add(workItem);

        return findGroupIndex(workItems
                , findProductPosition(workItems, workItem.getWorkKey(isFirst), productId, isFirst), isFirst);
    }

    /**
     * Position is 0-based here, hence >=: with hen counts [2, 3], position 2 becomes index 0 of
     * the second work.
     */
    public static HenItem getHenAt(List<WorkItem> workItems, int position, boolean isFirst) {
        if(workItems == null) return null;

        for(WorkItem workItem : workItems) {
            if(position >= workItem.getHens(isFirst).size()) {
                position -= workItem.getHens(isFirst).size();
                continue;
            }

            return workItem.getHens(isFirst).get(position);
        }

        return null;
    }

    /**
     * A null workKey searches every work. Works with other keys still add their product counts, so
     * the number returned stays global across the list; 0 means not found.
     */
    public static int findProductPosition(List<WorkItem> workItems, String workKey
            , String identifier, boolean isFirst) {
        if(workItems == null) return 0;

        int number = 1;

        for(WorkItem workItem : workItems) {
            if(workKey != null && !workKey.equals(workItem.getWorkKey(isFirst))) {
                number += workItem.countProducts(isFirst);
                continue;
            }

            for(HenItem henItem : workItem.getHens(isFirst)) {
                for(ProductItem productItem : henItem.selectProducts(isFirst)) {
                    if(productItem.getProductId().equals(identifier)) {
                        return number;
                    }
                    number++;
                }
            }
        }

        return 0;
    }

    public static List<MGLightContentsListItem> filterByHen(List<MGLightContentsListItem> products, List<WorkItem> workItems, int position, boolean isFirst) {
        HenItem selectedHen = getHenAt(workItems, position, isFirst);

        // A position with no hen yields an empty id list, so the filter returns nothing; matches
        // keep their order in products.
        List<String> productIds = new ArrayList<>(selectedHen != null ? selectedHen.selectProductIds(isFirst) : new ArrayList<String>());

        List<MGLightContentsListItem> filtered = new ArrayList<>();
        for(MGLightContentsListItem product : products) {
            if(productIds.contains(product.getProductId())) {
                filtered.add(product);
            }
        }

        return filtered;
    }
}
