/*
 * Fetches one page of ranking data and turns it into a RankingData for a listener. The request
 * runs in doInBackground with the app id, the fixed version string "2.2.1" and the caller's
 * ranking type, code and page. The Gson parsing and model building run in onPostExecute, on the
 * main thread. The caller must set the public fields before calling execute(), because both
 * methods read them.
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.connect.gson.RankingDataForGson;
import com.talbeza.android.sh_onepiece.store.model.RankingData;
import com.talbeza.android.sh_onepiece.store.model.RankingItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers fill these public fields directly instead of passing them to a constructor. listener is
 * dereferenced without a check, so it must be non-null by the time onPostExecute runs.
 */
public class WorksInfoConnect$GetRankingDataTask extends AsyncTask<Void, Void, MGConnectionManager.MGResponse> {
    public int rankingType;
    public String rankingCode;
    public int rankingPage;
    public WorksInfoConnect.GetRankingDataListener listener;

    @Override
    public MGConnectionManager.MGResponse doInBackground(Void... params) {
        // The response may be null; onPostExecute replaces a null response before reading
        // resultCode.
        MGConnectionManager.MGResponse response = MGConnectionManager.getRankingData(SLIM_CONFIG.appId
                , "2.2.1", this.rankingType, this.rankingCode, this.rankingPage);

        return response;
    }

    @Override
    public void onPostExecute(MGConnectionManager.MGResponse response) {
        // An empty MGResponse stands in for a null one, so getErrorCode always gets a resultCode
        // field to map; the code this produces depends on getErrorCode.
        if (response == null) {
            response = new MGConnectionManager.MGResponse();
        }
        int code = MGConnectionManager.getErrorCode(response.resultCode);
        RankingData rankingData = null;
        // Code 0 always ends in onSuccess, even when rankingData is still null because the body
        // was missing, the JSON did not parse, or works was absent. Any other code reaches only
        // onFailure.
        if (code == 0) {

            byte[] dataSrc = response.body;
            if (dataSrc == null) {    // 取得したデータが無い場合
                Log.e("PUBLIS", "WorksInfoConnectTools::parseRankingDataJson() dataSrc is null.");
            } else {
                RankingDataForGson GsonData = null;
                try {
                    Gson gson = new Gson();
                    // The body is decoded as UTF-8. Any of the three caught exceptions leaves
                    // GsonData null, which skips model building.
                    GsonData = gson.fromJson(new String(dataSrc, "UTF-8"), RankingDataForGson.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }

                // JSON解析に成功した場合
                if (GsonData != null) {

                    // RankingData作成
                    if (GsonData.works != null) {
                        int total_entries = GsonData.total_entries;     // ランキング報告総件数
                        int total_pages = GsonData.total_pages;         // ランキング一覧の全ページ数
                        List<RankingItem> rankingItems = new ArrayList<RankingItem>();  // ランキング一覧

                        for (RankingDataForGson.Works work : GsonData.works) {

                            // 作品の表紙画像
                            String imageUrl =
                                    (work.image == null ? null : work.image.url);

                            // 作品id
                            String work_id_token = (work.work_id_token);

                            // 作品タイトル
                            String title = (work.title);

                            // 作者名(連結が必要のため、まず繋げる)
                            StringBuilder sb = new StringBuilder();
                            for (RankingDataForGson.Authors authors : work.authors) {
                                // The separator depends on the builder's content, not on the loop
                                // index. Authors "A","B" give "A/B", but a first author with an
                                // empty name adds no separator, so "","B" gives "B".
                                if (!sb.toString().isEmpty()) {
                                    sb.append("/");
                                }
                                sb.append(authors.name);
                            }
                            String authors = sb.toString();

                            // キャッチコピー(空白はNull変換)
                            String catchphrase =
                                    (work.custom_fields == null ? null : work.custom_fields.catchphrase);
                            // An empty catchphrase becomes null, so an empty field and a missing
                            // one reach RankingItem the same way.
                            catchphrase = ((catchphrase != null) && (catchphrase.isEmpty()) ? null : catchphrase);

                            // RankingItemを構築
                            rankingItems.add(
                                    new RankingItem(
                                            work_id_token, imageUrl, title,
                                            authors, catchphrase
                                    )
                            );
                        }

                        // 構築に成功したらrankingDataを構築して、観察者に通知する。
                        rankingData = new RankingData(
                                total_entries, total_pages, rankingItems
                        );
                    }
                }
            }

            listener.onSuccess(code, rankingData);
        } else {
            listener.onFailure(code);
        }
    }
}
