package com.talbeza.android.sh_onepiece.common.connect.gson;

import java.util.List;

/**
 * A list of works: {"works":[work, ...]}.
 */
public class WorkDataListForGson {
    public List<WorkDataShowForGson> works;
}
