/*
 * Requests a light contents list filtered by tags, authors, a series name or an issue name, on top
 * of ContentsAcquiringExecutor's order, size, account manager and listener. setRequestParams
 * stores the filters. execute checks them, encodes the optional ones, picks the endpoint with
 * generateRequestUrl and hands everything to a LightContentsListConnect that reports to the
 * inherited listener. Missing required input is reported through notifyError, and every path
 * returns 0.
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
import java.util.List;

public class GetLightContentsListExecutor extends ContentsAcquiringExecutor {

    public String serialName = null;
    public String issueName = null;
    public String tags;
    public List<String> authors;

    /**
     * Turned into one string by GeneralWebApiParamCreater.createParams; LinkedHashMap keeps the
     * insertion order.
     */
    public LinkedHashMap<String, String> extraParams;

    /**
     * Both may be null; execute passes them to requestLightContentsList as they are.
     */
    public Integer limit;  // 取得するコンテンツデータの上限数
    public Integer offset; // 取得開始するコンテンツデータの位置

    /**
     * The Void argument is only forwarded to the superclass.
     */
    public GetLightContentsListExecutor(Void ignore) {
        super(ignore);
    }

    /**
     * リクエストパラメータを登録する。
     * seriesNameが指定された場合、authorsは登録しない。
     */
    public void setRequestParams(String tags, List<String> authors, String seriesName, String issueName, String order, int contentWidth,
                                 int contentHeight, LinkedHashMap<String, String> extraParams, Integer limit, Integer offset) {
        super.setCommonParams(order, contentWidth, contentHeight);
        this.tags = tags;
        // When seriesName is null, authors is stored only if it is non-null.
        if (seriesName != null) {
            this.serialName = seriesName;
        } else if (authors != null) {
            this.authors = authors;
        }
        this.issueName = issueName;
        this.extraParams = extraParams;
        this.limit = limit;
        this.offset = offset;
    }

    /**
     * メイン処理
     */
    @Override
    public int execute() {
        int width = getContentWidth();
        int height = getContentHeight();

        // 必須パラメータのチェック、パラメータがnullの場合はエラーコールバックを呼び処理終了の制御を行う
        if (accountManager == null) {
            Log.e("PUBLIS", "GetLightContentsListExecutor:startGetLightContentsList() mAccountManager is null = ");
            super.notifyError();
            return 0;
        }
        // At least one filter must be set; an empty issueName or an empty authors list still
        // passes this check.
        if (tags == null && authors == null && serialName == null && issueName == null) {
            Log.e("PUBLIS", "GetLightContentsListExecutor:startGetLightContentsList() mTags = " + tags + ", mAuthors = " + authors);
            super.notifyError();
            return 0;
        }

        // 必須ではないリクエストパラメータのエンコード処理
        String optionParamTags = null;
        String additionalParam = null;
        String optionParamAuthors = null;
        String optionParamSerialName = null;
        if (tags != null) {
            try {
                optionParamTags = URLEncoder.encode(tags, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (extraParams != null) {
            additionalParam = GeneralWebApiParamCreater.createParams(extraParams);
        }
        // Authors are sent only when there is no series name, matching setRequestParams; with a
        // series name only the encoded name is sent.
        if (serialName == null && authors != null) {
            optionParamAuthors = encodeAutors();
        } else if (serialName != null) {
            optionParamSerialName = encodeParameter();
        }

        // 送信順序を取得
        String order = getOrder();
        // order comes from setCommonParams; a null order aborts even after the parameters above
        // have been encoded.
        if (order == null) {
            Log.e("PUBLIS", "GetLightContentsListExecutor:startGetLightContentsList() mOrder = " + null);
            super.notifyError();
            return 0;
        }
        String requestUrl = generateRequestUrl();

        // 登録されたタグを含むコンテンツリストを取得する
        LightContentsListConnect connect = new LightContentsListConnect(accountManager);
        connect.setListener(super.getListener());
        // Tags, authors and the serial name go as URL-encoded values, while the issue or serial
        // name also appears inside requestUrl.
        connect.requestLightContentsList(SLIM_CONFIG.appId,
                "2.2.1", requestUrl, optionParamTags, optionParamAuthors,
                optionParamSerialName, order, width, height, additionalParam, limit, offset);

        return 0;
    }

    /**
     * A non-empty issueName wins over serialName, and issueName null selects the serial URL when
     * serialName is set. An empty issueName falls back to the default list URL even if serialName
     * is set. Each format takes the encoded name, then width and height, and a failed encoding
     * leaves the raw name in the URL.
     */
    private String generateRequestUrl() {
        String requestUrl;
        if (issueName == null) {
            if (serialName == null) {
                requestUrl = buildDefaultUrl();
            } else {
                String encodedSerialName = serialName;
                try {
                    encodedSerialName = StringUtils.encodeUrl(serialName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.e("PUBLIS", "GetLightContentsListExecutor:generateRequestUrl() The serial_name conversion failed");
                }
                requestUrl = String.format(MGConnectionManager.serialContentsListUrl, encodedSerialName, getContentWidth(), getContentHeight());
            }
        } else if (issueName != null && !issueName.isEmpty()) {
            String encodedIssueName = issueName;
            try {
                encodedIssueName = StringUtils.encodeUrl(issueName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("PUBLIS", "GetLightContentsListExecutor:generateIssueRequestUrl() The conversion failed");
            }
            requestUrl = new String(String.format(MGConnectionManager.issueContentsListUrl, encodedIssueName, getContentWidth(), getContentHeight()));
        } else {
            requestUrl = buildDefaultUrl();
        }
        return requestUrl;
    }

    /**
     * The default list URL takes only width and height.
     */
    public final String buildDefaultUrl() {
        return String.format(MGConnectionManager.lightContentsListUrl, getContentWidth(), getContentHeight());
    }

    /**
     * Builds a JSON array of quoted names and URL-encodes it, for example ["A","B"] becomes
     * %5B%22A%22%2C%22B%22%5D; an empty list gives %5B%5D and null gives an empty string.
     */
    private String encodeAutors() {
        String optionParamAuthors = null;
        if (authors == null) {
            Log.e("PUBLIS", "GetLightContentsListExecutor:encodeAutors() authors is null");
            optionParamAuthors = "";
        } else {
            StringBuilder jsonAuthors = new StringBuilder("[");
            for (int i = 0; i < authors.size(); i++) {
                jsonAuthors.append("\"").append(authors.get(i)).append("\",");
            }
            if (!authors.isEmpty()) {
                // Removes the comma after the last name; skipped for an empty list so the opening
                // bracket stays.
                jsonAuthors.deleteCharAt(jsonAuthors.length() - 1);
            }
            jsonAuthors.append("]");
            optionParamAuthors = jsonAuthors.toString();
            try {
                optionParamAuthors = URLEncoder.encode(optionParamAuthors, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("PUBLIS", "GetLightContentsListExecutor:encodeParameters() The conversion failed");
            }
        }
        return optionParamAuthors;
    }

    /**
     * Encodes serialName with URLEncoder, so a space becomes +; if encoding fails, the raw name is
     * returned.
     */
    private String encodeParameter() {
        String optionParamSerialName = serialName;
        if (serialName != null) {
            try {
                optionParamSerialName = URLEncoder.encode(serialName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("PUBLIS", "GetLightContentsListExecutor:encodeParameter() The conversion failed");
            }
        }
        return optionParamSerialName;
    }
}
