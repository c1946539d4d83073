/*
 * Holds one static, insertion-ordered map of three fixed key/value parameters, filled once by a
 * static initializer when the class loads.
 */
package com.talbeza.android.sh_onepiece.amoad;

import java.util.LinkedHashMap;

/**
 * amoadに渡すパラメータ設定クラス
 */
public final class AmoAdConfig {

	public static final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    static {
        params.put("key1", "ABCD");
        params.put("key2", "ABCD");
        params.put("key3", "ABCD");
    }
}
