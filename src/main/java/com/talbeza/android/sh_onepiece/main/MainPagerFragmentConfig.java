/*
 * Registry from FragmentType to builder, filled once in the static initializer and read by
 * MainPagerFragmentAdapter.getItem.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.store.StoreFragment;

import java.util.HashMap;
import java.util.Map;

public class MainPagerFragmentConfig {
    // メインページ内Fragment種別
    public enum FragmentType {
        NONE,           // 無し
        STORE_FRAGMENT, // ストア表示Fragment
    }

    /**
     * NONE has no entry, so looking it up returns null.
     */
    public static final Map<FragmentType, MainPagerFragmentBuilder.FragmentBuilder> builders = new HashMap<MainPagerFragmentConfig.FragmentType, MainPagerFragmentBuilder.FragmentBuilder>();

    static {
        // 各Builderの登録
        builders.put(StoreFragment.FRAGMENT_BUILDER.getFragmentType(), StoreFragment.FRAGMENT_BUILDER);
    }
}
