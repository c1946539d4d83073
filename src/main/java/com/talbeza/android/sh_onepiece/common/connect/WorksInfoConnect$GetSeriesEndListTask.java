/*
 * Fetches a page of completed-series works, selected by series token, filter, offset and limit,
 * and hands a list of SeriesEndItem to a listener. The request runs in doInBackground with the
 * fixed version "2.2.1". The parsing runs in onPostExecute on the main thread. The caller sets the
 * public fields before calling execute().
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.connect.gson.SeriesEndDataForGson;
import com.talbeza.android.sh_onepiece.store.model.SeriesEndItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * paramListener is called without a null check, so the caller must set it before execute().
 */
public class WorksInfoConnect$GetSeriesEndListTask extends AsyncTask<Void, Void, MGConnectionManager.MGResponse> {
    public String seriesToken;
    public String filter;
    public int offset;
    public int limit;
    public WorksInfoConnect.GetSeriesEndListListener paramListener;

    @Override
    public MGConnectionManager.MGResponse doInBackground(Void... params) {
        // offset and limit are passed through as given; this class does not validate them.
        MGConnectionManager.MGResponse response = MGConnectionManager.getSeriesEndList(SLIM_CONFIG.appId
                , "2.2.1", seriesToken, filter, offset, limit);
        return response;
    }

    @Override
    public void onPostExecute(MGConnectionManager.MGResponse response) {
        // A null response becomes an empty MGResponse, so the error-code mapping still runs.
        if (response == null) {
            response = new MGConnectionManager.MGResponse();
        }
        int code = MGConnectionManager.getErrorCode(response.resultCode);
        List<SeriesEndItem> seriesEndItemList = null;
        // On code 0 the list is null when the body is missing or the JSON fails to parse, and
        // empty when works has no entries.
        if (code == 0) {
            byte[] dataSrc = response.body;
            if (dataSrc == null) {    // 取得したデータが無い場合
                Log.e("PUBLIS", "WorksInfoConnectTools::parseSeriesEndDataJson() dataSrc is null.");
            } else {
                SeriesEndDataForGson GsonData = null;
                try {
                    Gson gson = new Gson();
                    // The body is read as UTF-8. A caught parse or encoding exception leaves
                    // GsonData null, and seriesEndItemList then stays null.
                    GsonData = gson.fromJson(new String(dataSrc, "UTF-8"), SeriesEndDataForGson.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }

                // JSON解析に成功した場合
                if (GsonData != null) {
                    seriesEndItemList = new ArrayList<SeriesEndItem>();
                    for (SeriesEndDataForGson.Works work : GsonData.works) {
                        String title = work.title;
                        String imageUrl = (work.image != null ? work.image.url : null);

                        // 作者名は"/"で連結する
                        StringBuilder sb = new StringBuilder();
                        // The authors are joined in server order. "A","B" gives "A/B", and an
                        // empty first name adds no separator before the next name.
                        for (SeriesEndDataForGson.Authors authors : work.authors) {
                            if (!sb.toString().isEmpty()) {
                                sb.append("/");
                            }
                            sb.append(authors.name);
                        }
                        String authors = sb.toString();

                        // Items keep the order of the works array in the response.
                        seriesEndItemList.add(new SeriesEndItem(work.work_id_token, imageUrl, title, authors));
                    }
                }
            }
            // The mapped code is passed on here, not response.statusCode as in the volume
            // list.
            paramListener.onSuccess(code, seriesEndItemList);
        } else {
            paramListener.onFailure(code);
        }
    }
}
