/*
 * Searches works by a search token, with an offset and a limit. The request, the JSON parsing
 * through WorksInfoConnectTools.parseWorkDataListJson and the failure classification all run in
 * doInBackground. onPostExecute then picks the listener callback. The two methods pass data to
 * each other only through the workDataList and result fields.
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.WorksInfo;
import com.talbeza.android.sh_onepiece.common.WorksInfoConnectTools;

import java.util.List;

public class WorksInfoConnect$SearchWorkDataListTask extends AsyncTask<Void, Void, Integer> {

    // データ取得失敗時に返すエラーステータス
    public WorksInfoConnect.WorksInfoConnectResult result;

    // データ取得成功時に返却するworkDataList
    public List<WorksInfo.WorkData> workDataList;

    /**
     * Start position of the search page; it is passed to searchWorkDataList unchanged, with limit
     * and searchToken.
     */
    public int offset;

    // 1回呼び出しに取得するデータ件数
    public int limit;

    // 検索
    public String searchToken;

    // リスナ
    public WorksInfoConnect.GetWorkDataListListener listener;

    @Override
    public Integer doInBackground(Void... params) {
        // 処理の開始
        int code;
        // 通信を実行
        // オフラインか否か
        if (MGConnectionManager.isOffline() == true) {
            // オフライン
            this.result = WorksInfoConnect.WorksInfoConnectResult.RESULT_FAILED_OFFLINE;
            // When offline, no request is made, and the code comes from mapping the "L08" result
            // string.
            code = MGConnectionManager.getErrorCode("L08");
        } else {// オンライン
            MGConnectionManager.MGResponse response = MGConnectionManager.searchWorkDataList(SLIM_CONFIG.appId
                    , offset, limit, searchToken);

            // レスポンス
            if (response == null) {
                response = new MGConnectionManager.MGResponse();
            }
            code = MGConnectionManager.getErrorCode(response.resultCode);

            // A null parse result on code 0 turns into code -1, so the listener sees a failure
            // instead of a success with no data.
            if (code == 0) {
                this.workDataList = WorksInfoConnectTools.parseWorkDataListJson(response.body);
                if (this.workDataList == null) {
                    this.result = WorksInfoConnect.WorksInfoConnectResult.RESULT_FAILED_NO_WORK_DATA;
                    code = -1;
                }
            } else if (code == -39) {
                // A -39 code keeps its value but is reported as missing work data. For other
                // non-zero codes, result keeps its initial value, which is null.
                this.result = WorksInfoConnect.WorksInfoConnectResult.RESULT_FAILED_NO_WORK_DATA;
            }
        }

        return code;
    }

    @Override
    public void onPostExecute(Integer result_code) {
        // A zero code with an empty list also goes to onFailure. result is still null then,
        // because only a null parse result sets it.
        if (result_code != null && result_code == 0) {
            if (this.workDataList == null || this.workDataList.isEmpty()) {
                this.listener.onFailure(this.result, result_code);
            } else {
                this.listener.onSuccess(result_code, this.workDataList);
            }
        } else {
            this.listener.onFailure(this.result, result_code);
        }
    }
}
