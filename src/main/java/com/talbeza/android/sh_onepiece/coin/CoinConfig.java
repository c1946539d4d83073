/*
 * Holds fixed, app-wide coin settings as static constants: the coin mode, the point (if any) where
 * a login-recommend dialog is shown, and two read-only host lists. Both lists are built once, in
 * static initializers that run when the class loads.
 */
package com.talbeza.android.sh_onepiece.coin;

import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoinConfig {
    public enum ConfigCoinMode {
            FULL_COIN_MODE,
            PARTIAL_COIN_MODE,
    }
    /**
     * Fixed at full mode; changing the mode means changing this initializer.
     */
    public static final ConfigCoinMode coinMode = ConfigCoinMode.FULL_COIN_MODE;
    public enum ShowRecommendLoginDialogType {
            NONE,
            OPEN_PURCHASE_COIN_SCREEN,
            AFTER_PURCHASE_COIN,
    }
    public static final  ShowRecommendLoginDialogType showRecommendLoginDialogType = ShowRecommendLoginDialogType.NONE;
    /**
     * Six host names, wrapped as unmodifiable so any add or remove by a caller throws
     * UnsupportedOperationException.
     */
    public static final List<String> trackingHosts;
    static {
    	List<String> modifiableList = new ArrayList<String>();
    	modifiableList.add("sw.mobadme.jp");
    	modifiableList.add("upm.mobadme.jp");
    	modifiableList.add("sr.ca-mpr.jp");
    	modifiableList.add("growth.mobadme.jp");
    	modifiableList.add("crowd.mobadme.jp");
    	modifiableList.add("cpn.airtrack.jp");
    	int stage = SLIM_CONFIG.serverConnectionType;
        trackingHosts = Collections.unmodifiableList(modifiableList);
    }
    
    /**
     * Built from a list that is never filled, so it holds zero entries and rejects any change.
     */
    public static final List<String> emptyList ;
    static  {
    	List<String> modifiableList = new ArrayList<String>();
    	int stage = SLIM_CONFIG.serverConnectionType;
    	emptyList = Collections.unmodifiableList(modifiableList);
    	
    }
    
}
