package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.store.StoreUtils;

public class MainActivity$2$1 implements StoreUtils.RequestCheckLatestSubContentsListener
{
    public final MainActivity$2 extendAction;
    
    public MainActivity$2$1(final MainActivity$2 extendAction) {
        this.extendAction = extendAction;
    }
    
    /**
     * A null result opens nothing. Otherwise the returned URI opens through the same path as
     * openUriScreen.
     */
    @Override
    public void onLatestSubContents(final String s) {
        if (s != null) {
            this.extendAction.openContentsDetailScreen(s);
        }
    }
}
