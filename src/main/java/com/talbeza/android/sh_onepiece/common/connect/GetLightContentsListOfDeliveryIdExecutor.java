/*
 * Requests the contents of a sequential delivery, chosen by one delivery id or by a map of ids,
 * through LightContentsListConnect. setRequestParams stores the ids together with the common order
 * and size. execute checks the account manager, that some id is present and the order, then
 * encodes the parameters, picks the URL and calls requestSequentialDeliveryContents with the
 * inherited listener. Failures go to notifyError, and every path returns 0.
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.util.GeneralWebApiParamCreater;
import com.talbeza.android.sh_onepiece.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class GetLightContentsListOfDeliveryIdExecutor extends ContentsAcquiringExecutor {

    public String deliveryId = null;
    public LinkedHashMap<String, String> deliveryIds;

    public GetLightContentsListOfDeliveryIdExecutor(Void ignore) {
        super(ignore);
    }

    /**
     * リクエストパラメータを登録する。
     */
    public void setRequestParams(LinkedHashMap<String, String> deliveryIds, String deliveryId, String order, int contentWidth, int contentHeight) {
        super.setCommonParams(order, contentWidth, contentHeight);
        // deliveryIds is always replaced, even with null, while deliveryId is set only when
        // non-null, so a null argument keeps any earlier id.
        this.deliveryIds = deliveryIds;
        if (deliveryId != null) {
            this.deliveryId = deliveryId;
        }
    }

    @Override
    public int execute() {
        int width = getContentWidth();
        int height = getContentHeight();

        // 必須パラメータのチェック、パラメータがnullの場合はエラーコールバックを呼び処理終了の制御を行う
        if (accountManager == null) {
            Log.e("PUBLIS", "GetLightContentsListOfDeliveryIdExecutor:startGetLightContentsList() mAccountManager is null = ");
            super.notifyError();
            return 0;
        }
        // Either the map or the single id is enough, and both may be sent together.
        if (deliveryIds == null && deliveryId == null) {
            Log.e("PUBLIS", "GetLightContentsListOfDeliveryIdExecutor:startGetLightContentsList() mTags = " + deliveryIds);
            super.notifyError();
            return 0;
        }

        // 必須ではないリクエストパラメータのエンコード処理
        String optionDeliverIds = null;
        String optionParamDeliverId = null;
        if (deliveryIds != null) {
            optionDeliverIds = GeneralWebApiParamCreater.createParams(deliveryIds);
        }
        // The single id is form-encoded here for the parameter and encoded separately with
        // StringUtils.encodeUrl for the URL.
        if (deliveryId != null) {
            optionParamDeliverId = deliveryId;
            try {
                optionParamDeliverId = URLEncoder.encode(deliveryId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("PUBLIS", "GetLightContentsListOfDeliveryIdExecutor:encodeParameter() The conversion failed");
            }
        }

        // 送信順序を取得
        String order = getOrder();
        if (order == null) {
            Log.e("PUBLIS", "GetLightContentsListOfDeliveryIdExecutor:startGetLightContentsList() mOrder = " + null);
            super.notifyError();
            return 0;
        }
        String requestUrl = generateRequestUrl();

        // コンテンツリストを取得する
        LightContentsListConnect connect = new LightContentsListConnect(accountManager);
        connect.setListener(super.getListener());
        connect.requestSequentialDeliveryContents(SLIM_CONFIG.appId,
                "2.2.1", requestUrl, optionDeliverIds, optionParamDeliverId, order, width, height);

        return 0;
    }

    /**
     * Without a single id the generic light contents list URL is used and the map travels only as
     * a parameter. With an id, the delivery URL gets the encoded id, width and height, or the raw
     * id if encoding fails.
     */
    private String generateRequestUrl() {
        String requestUrl;
        if (deliveryId == null) {
            requestUrl = String.format(MGConnectionManager.lightContentsListUrl, getContentWidth(), getContentHeight());
        } else {
            String encodedSerialId = deliveryId;
            try {
                encodedSerialId = StringUtils.encodeUrl(deliveryId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("PUBLIS", "GetLightContentsListOfDeliveryIdExecutor:generateRequestUrl() The individual_sequential_delivery_id conversion failed");
            }
            requestUrl = String.format(MGConnectionManager.deliveryContentsListUrl, encodedSerialId, getContentWidth(), getContentHeight());
        }
        return requestUrl;
    }
}
