/*
 * Declares what the pager adapter needs to create a page: BuildFragmentInfo pairs a FragmentType
 * with an argument, and FragmentBuilder is the factory that receives every shared manager plus
 * that argument. A builder's getFragmentType value is the key it is registered under in
 * MainPagerFragmentConfig, so the type stored in BuildFragmentInfo selects the builder.
 */
package com.talbeza.android.sh_onepiece.main;

import android.view.ViewGroup;

import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.pagerview.PagerFragment;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

public class MainPagerFragmentBuilder {
    static class BuildFragmentInfo {
        public MainPagerFragmentConfig.FragmentType type;
        /**
         * Passed unchanged to buildFragment as an Object; the builder for the type decides how to
         * read it.
         */
        public Object argument;

        public BuildFragmentInfo(MainPagerFragmentConfig.FragmentType type, Object argument) {
            this.type = type;
            this.argument = argument;
        }
    }

    public interface FragmentBuilder {

        /**
         * May return null; MainPagerFragmentAdapter.getItem then logs the failure and gives no
         * page for that position.
         */
        PagerFragment buildFragment(MGDownloadManager downloadManager,
                              MGDownloadServiceManager downloadServiceManager,
                              MGDatabaseManager databaseManager,
                              MGFileManager fileManager,
                              MGPurchaseContentsManager purchaseContentsManager,
                              MGTaskManager taskManager,
                              MGAccountManager accountManager,
                              SyncManager syncManager,
                              CoinManager coinManager,
                              NetworkConnection networkConnection,
                              String pagerKey,
                              ViewGroup container,
                              Object argument);
        /**
         * Used as the registry key, so it must be unique among registered builders, since a later
         * put with the same type replaces the earlier builder.
         */
        public MainPagerFragmentConfig.FragmentType getFragmentType();
    }
}
