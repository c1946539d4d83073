/*
 * Immutable holder of one ranking page's items together with the entry and page totals passed to
 * the constructor.
 */
package com.talbeza.android.sh_onepiece.store.model;

import java.util.List;

/**
 * One page of a ranking.
 */
public class RankingData {
    public final int totalEntries;
    public final int totalPages;
    public final List<RankingItem> items;

    public RankingData(int totalEntries, int totalPages, List<RankingItem> items) {
        this.totalEntries = totalEntries;
        this.totalPages = totalPages;
        this.items = items;
    }
}
