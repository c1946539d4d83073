package com.talbeza.android.sh_onepiece.common.connect;

import android.content.Context;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * Request of the contents the account holds (parsed by
 * {@link com.talbeza.android.sh_onepiece.common.util.UserContentsJsonTools.UserContentsDependedListParser}).
 */
public class UserContentsListConnect {
    public final String accountId;

    /**
     * The context and the database manager are not needed by the request itself.
     */
    public UserContentsListConnect(Context context, MGDatabaseManager databaseManager, String accountId) {
        this.accountId = accountId;
    }

    /**
     * Sends the request on the calling thread (so never call it on the main thread) and hands the
     * answer to the listener before returning.
     */
    public void connect(MGTaskManager.GetUserDependedDataConnectionListener listener) {
        String encodedId;
        try {
            encodedId = StringUtils.encodeUrl(String.valueOf(accountId));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        String url = MGConnectionManager.query(String.format(MGConnectionManager.USER_CONTENTS_URL_FORMAT, encodedId),
                "aid", SLIM_CONFIG.appId);
        MGConnectionManager.MGResponse response = MGConnectionManager.connectApi(url, null, true, true, -1, -1);
        listener.onResponse(response.statusCode, response.body, response.resultCode);
    }
}
