package com.talbeza.android.sh_onepiece.series;

import java.util.List;

public class SeriesUtils {
    /**
     * A null or empty list, or a null target, gives false. Only the target is converted to its
     * FREE form, so "xPAY0" matches a listed "xFREE".
     */
    public static boolean containsWorkId(List<String> workIds, String targetWorkId) {
        return workIds != null && workIds.size() > 0
                && targetWorkId != null
                && workIds.contains(toFreeWorkId(targetWorkId));
    }

    public static String toFreeWorkId(String workId) {
        return workId.replace("PAY0", "FREE");
    }

    /**
     * workId must not be null. Only IDs that also contain "SHSA" are changed, and only when the
     * list decides it.
     */
    public static String normalizeWorkId(List<String> workIds, String workId) {
        if (workId.contains("FREE") && workId.contains("SHSA")) {
            // ID contains FREE and SHSA
            // If the FREE id is not in the list, use the PAY0 id instead
            if (!containsWorkId(workIds, workId)) {
                workId = workId.replace("FREE", "PAY0");
            }
        } else if (workId.contains("PAY0") && workId.contains("SHSA")) {
            // ID contains PAY0 and SHSA
            // If FREE id exist, replace PAY0 by FREE
            String freeWorkId = workId.replace("PAY0", "FREE");
            if (containsWorkId(workIds, freeWorkId)) {
                workId = freeWorkId;
            }
        }
        return workId;
    }
}
