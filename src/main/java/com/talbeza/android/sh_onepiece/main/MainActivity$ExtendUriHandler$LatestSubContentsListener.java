/*
 * Reply handler for the check that openDetailScreenBySubscriptionId starts. It opens the contents
 * detail screen for the id it receives.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.store.StoreUtils;

public class MainActivity$ExtendUriHandler$LatestSubContentsListener implements StoreUtils.RequestCheckLatestSubContentsListener
{
    public final MainActivity$ExtendUriHandler extendAction;
    
    public MainActivity$ExtendUriHandler$LatestSubContentsListener(final MainActivity$ExtendUriHandler extendAction) {
        this.extendAction = extendAction;
    }
    
    @Override
    public void onLatestSubContents(final String s) {
        // A null reply means there is nothing to open, and the current screen stays.
        if (s != null) {
            this.extendAction.openContentsDetailScreen(s);
        }
    }
}
