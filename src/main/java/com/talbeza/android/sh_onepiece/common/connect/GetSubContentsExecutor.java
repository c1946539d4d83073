/*
 * Starts one page fetch of sub contents. It first checks for an account manager, an order and a
 * meta content id, then gives a LightContentsListConnect the inherited listener and page settings.
 * When a serial name is set, the request goes to the serial contents endpoint with that name
 * URL-encoded. Otherwise the meta content id is formatted into the content URL. Results arrive
 * later on the listener, from the thread the connect class starts.
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.util.StringUtils;

import java.io.UnsupportedEncodingException;

public class GetSubContentsExecutor extends ContentsAcquiringExecutor {
    public static String logPrefix = "GetSubContentsExecutor:";
    public String metaContentId;
    public String serialName;

    public GetSubContentsExecutor(Void voi) {
        super(voi);
    }

    public void setMetaContentId(String str) {
        this.metaContentId = str;
    }

    public void setSerialName(String str) {
        this.serialName = str;
    }

    /**
     * Always returns 0. Results go to the acquiring listener or to notifyError. A null
     * order only logs and does not notify.
     */
    @Override
    public int execute() {
        String prefix = logPrefix;
        if (this.accountManager != null) {
            String order = getOrder();
            if (order == null) {
                Log.e("PUBLIS", prefix + "startGetLightContentsList() mOrder = null");
                return 0;
            }
            String contentId = this.metaContentId;
            if (contentId != null) {
                LightContentsListConnect lightContentsListConnect = new LightContentsListConnect(this.accountManager);
                lightContentsListConnect.setListener(getListener());
                String name = this.serialName;
                if (name != null) {
                    try {
                        // The encoded name replaces the field, so a second execute on the same
                        // object encodes the already encoded value. If encoding throws, the raw
                        // name is kept and still sent.
                        this.serialName = StringUtils.encodeUrl(name);
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                        Log.e("PUBLIS", prefix + "startContentsAcquring() The serial_name conversion failed");
                    }
                    lightContentsListConnect.requestSerialContentsPage(SLIM_CONFIG.appId, "2.2.1", MGConnectionManager.SERIAL_CONTENTS_URL, order, getPage(), getPerPage(), this.serialName);
                } else {
                    // The meta content id fills the format's placeholder; page and per-page are
                    // appended by the connect class, not here.
                    String url = String.format(MGConnectionManager.META_CONTENT_URL_FORMAT, contentId);
                    lightContentsListConnect.requestContentsPage(SLIM_CONFIG.appId, "2.2.1", url, order, getPage(), getPerPage());
                }
                return 0;
            }
            // Unlike a null order, a missing content id or account manager is reported to the
            // caller through notifyError.
            String message = prefix + "startContentsAcquiring() mMetaContentID is null";
            Log.e("PUBLIS", message);
            notifyError();
            return 0;
        }
        String message = prefix + "startContentsAcquiring() mAccountManager is null";
        Log.e("PUBLIS", message);
        notifyError();
        return 0;
    }

    /**
     * Passes its three arguments unchanged to the inherited acquireContents.
     */
    public void loadContents(String str, int i, int i2) {
        acquireContents(str, i, i2);
    }
}
