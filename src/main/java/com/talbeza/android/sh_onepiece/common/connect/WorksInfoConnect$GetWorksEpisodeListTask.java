/*
 * Turns the server's episode-list JSON into WorksInfo.EpisodeData entries for a
 * GetWorksEpisodeListListener. An episode with no price_in_coin_for_ppv is left out of the list. A
 * bracketed prefix in an episode's name is split off as a price label. Every entry repeats the
 * response's total_entries and total_pages, so a caller can page through the list using any single
 * item.
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.WorksInfo;
import com.talbeza.android.sh_onepiece.common.connect.gson.WorkEpisodeForGson;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a work's episode list. With a null sortOrder it requests by offset only; otherwise it
 * requests by page number, page size and isPostPurchase, and offset is ignored. Parsing runs in
 * onPostExecute on the main thread.
 */
public class WorksInfoConnect$GetWorksEpisodeListTask extends AsyncTask<Void, Void, MGConnectionManager.MGResponse> {
    public final String sortOrder;
    public final String workIdToken;
    public final int offset;
    public final int pageNumber;
    public final int pageSize;
    public final boolean isPostPurchase;
    public final WorksInfoConnect.GetWorksEpisodeListListener listener;

    /**
     * The connect argument is not stored. All fields are final, so each task carries one fixed
     * request, and an AsyncTask can be executed only once.
     */
    public WorksInfoConnect$GetWorksEpisodeListTask(WorksInfoConnect connect, String sortOrder, String workIdToken, int offset, int pageNumber, int pageSize, boolean isPostPurchase, WorksInfoConnect.GetWorksEpisodeListListener listener) {
        super();
        this.sortOrder = sortOrder;
        this.workIdToken = workIdToken;
        this.offset = offset;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.isPostPurchase = isPostPurchase;
        this.listener = listener;
    }

    @Override
    public MGConnectionManager.MGResponse doInBackground(Void... params) {
        MGConnectionManager.MGResponse response;
        if (sortOrder == null) {
            response = MGConnectionManager.getWorksEpisodeList(SLIM_CONFIG.appId, workIdToken, offset);
        } else {
            response = MGConnectionManager.getSortedWorksEpisodeList(SLIM_CONFIG.appId, workIdToken, sortOrder, pageNumber, pageSize, isPostPurchase);
        }
        return response;
    }

    @Override
    public void onPostExecute(MGConnectionManager.MGResponse response) {
        if (response == null) {
            response = new MGConnectionManager.MGResponse();
        }
        // Replacing a null response with an empty MGResponse lets getErrorCode run on every path.
        int code = MGConnectionManager.getErrorCode(response.resultCode);
        List<WorksInfo.EpisodeData> list = null;
        if (code == 0) {

            byte[] dataSrc = response.body;
            if (dataSrc == null) {    // 取得したデータが無い場合
                Log.e("PUBLIS", "WorksInfoConnectTools::parseWorksEpisodeListJson() dataSrc is null.");
            } else {
                // The list starts empty here. A missing body leaves it null, a failed parse resets
                // it to null at the else branch below, and a good parse can still leave it empty
                // when no episode has a price.
                list = new ArrayList<WorksInfo.EpisodeData>();

                WorkEpisodeForGson GsonData = null;

                try {
                    Gson gson = new Gson();
                    GsonData = gson.fromJson(new String(dataSrc, "UTF-8"), WorkEpisodeForGson.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }

                // JSON解析に成功した場合
                if (GsonData != null) {
                    // EpisodeData作成

                    int total_entries = GsonData.total_entries;     // 一覧総件数
                    int total_pages = GsonData.total_pages;        // 一覧の全ページ数

                    // Each EpisodeData gets the same total_entries and total_pages, copied from
                    // the top level of the response.
                    for (WorkEpisodeForGson.EpisodeContents contentsData : GsonData.contents) {
                        String content_id = contentsData.content_id;
                        String cover_url = contentsData.cover_url;
                        int serial_volume = contentsData.serial_volume;
                        String name = contentsData.name;
                        // The price is an Integer, not an int, so an absent JSON field shows up as
                        // null; the filter below relies on this.
                        Integer price_in_coin = contentsData.price_in_coin_for_ppv;
                        boolean is_new = contentsData.is_new;
                        boolean is_free = contentsData.is_free;
                        String free_to_ppv_until = contentsData.free_to_ppv_until;
                        String update_notification_date = contentsData.update_notification_date;
                        int reward_coin_of_reading = contentsData.reward_coin_of_reading;
                        String ca_url_link = null;
                        if (contentsData.tags != null) {
                            // Only the first key is kept, in the map's own iteration order, and
                            // the map's values are ignored. An absent or empty map leaves
                            // ca_url_link null.
                            if ((contentsData.tags.ca_url_link != null) && (contentsData.tags.ca_url_link.size() != 0)) {
                                ca_url_link = (String) contentsData.tags.ca_url_link.keySet().toArray()[0];
                            }
                        }

                        // price_in_coin_for_ppvの値が無いエピソードは一覧に含めない
                        if (price_in_coin != null) {
                            String priceLabel = null;
                            // The price label is read between the first "[" and the first "]" after
                            // it in the name. For "[Free]Chapter 1" the label is "Free" and the display
                            // name is "Chapter 1". Any text before "[" is dropped from the display
                            // name. A name without both brackets is shown unchanged with no label,
                            // and the full name is also kept in EpisodeData.
                            int labelStartIdx = name.indexOf("[");
                            // The search for "]" starts after "[". For "x]y[z", "[" is at index 3
                            // and no "]" follows it, so labelEndIdx is -1 and the name is kept
                            // whole.
                            int labelEndIdx = name.indexOf("]", labelStartIdx + 1);
                            String displayName = name;
                            if (labelStartIdx >= 0 && labelEndIdx >= 0) {
                                priceLabel = name.substring(labelStartIdx + 1, labelEndIdx);
                                displayName = name.substring(labelEndIdx + 1);
                            }

                            list.add(new WorksInfo.EpisodeData(
                                    total_entries, total_pages, serial_volume, content_id, cover_url,
                                    priceLabel, displayName, price_in_coin, is_new, is_free, free_to_ppv_until,
                                    update_notification_date, reward_coin_of_reading, name, ca_url_link));
                        }
                    }
                } else {
                    list = null;
                }
            }

            // Code 0 always reaches onSuccess, whether the list is null, empty or filled.
            listener.onSuccess(code, list);    // すべて返す
        } else {
            listener.onFailure(code);
        }
    }
}
