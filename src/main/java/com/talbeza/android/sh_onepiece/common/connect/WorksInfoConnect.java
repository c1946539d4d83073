/*
 * Issues server requests for works and delivers the results to listener callbacks on the main
 * thread. Each request method builds an AsyncTask whose doInBackground calls MGConnectionManager
 * and whose onPostExecute chooses onSuccess or onFailure. Most tasks first check whether the
 * device is offline, map the raw result string through getErrorCode, and record a
 * WorksInfoConnectResult in a task-local field that onPostExecute reads. The single-work requests
 * wrap the list and detail requests, adapting their callbacks. Invalid arguments are logged and
 * dropped without calling the listener.
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.WorksInfo;
import com.talbeza.android.sh_onepiece.common.WorksInfoConnectTools;
import com.talbeza.android.sh_onepiece.common.connect.gson.WorkDataShowForGson;
import com.talbeza.android.sh_onepiece.common.connect.gson.WorkVolumeForGson;
import com.talbeza.android.sh_onepiece.store.model.RankingData;
import com.talbeza.android.sh_onepiece.store.model.SeriesEndItem;
import com.talbeza.android.sh_onepiece.store.model.SeriesItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class WorksInfoConnect {
    /**
     * The class has no instance fields, so all of a request's state lives in its own task object.
     */
    public static final WorksInfoConnect INSTANCE = new WorksInfoConnect();

    /**
     * RESULT_FAILED_HTTP_ERROR is the starting value of the tasks' result fields, so any non-zero
     * code not handled otherwise is reported as an HTTP error. RESULT_OK is set only when the
     * mapped code is 0.
     */
    public static enum WorksInfoConnectResult {
        RESULT_OK,
        RESULT_FAILED_OFFLINE,
        RESULT_FAILED_HTTP_ERROR,
        RESULT_FAILED_NO_WORK_DATA,
    }

    public static interface GetWorkDataListListener {
        void onSuccess(int connection_code, List<WorksInfo.WorkData> data);
        void onFailure(WorksInfoConnectResult result, int connection_code);
    }
    /**
     * Rejects a null or empty id list and a null listener by logging and returning, so the
     * listener is never called in those cases. Otherwise one request fetches all the ids, and the
     * parsed list reaches onSuccess only when it is non-empty.
     */
    public void requestGetWorkDataList(final List<String> workIds, final GetWorkDataListListener listener, final boolean isPostPurchase) {

        if (workIds == null || workIds.isEmpty() || listener == null) {
            Log.e("PUBLIS", "WorksInfoConnect:requestGetWorkDataList some parameters are invalid");
            return;
        }

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            public WorksInfoConnectResult result = WorksInfoConnectResult.RESULT_FAILED_HTTP_ERROR;
            public List<WorksInfo.WorkData> workDataList = null;

            @Override
            public Integer doInBackground(Void... params) {
                int code;

                // When offline, no request is sent, and the code is whatever getErrorCode returns
                // for "L08".
                if (MGConnectionManager.isOffline() == true) {
                    result = WorksInfoConnectResult.RESULT_FAILED_OFFLINE;
                    code = MGConnectionManager.getErrorCode("L08");
                } else {
                    MGConnectionManager.MGResponse response = MGConnectionManager.getWorkDataList(SLIM_CONFIG.appId, workIds,	isPostPurchase);
                    if (response == null) {
                        response = new MGConnectionManager.MGResponse();
                    }
                    code = MGConnectionManager.getErrorCode(response.resultCode);
                    // RESULT_OK is set before parsing, so a body that parses to null or an empty
                    // list reaches onFailure with RESULT_OK and code 0.
                    if (code == 0) {
                        result = WorksInfoConnectResult.RESULT_OK;
                        workDataList = WorksInfoConnectTools.parseWorkDataListJson(response.body);
                    }
                }

                return code;
            }

            @Override
            public void onPostExecute(Integer result_code) {

                if (result_code == null) {
                    listener.onFailure(WorksInfoConnectResult.RESULT_OK, -1);
                } else if (result_code == 0) {
                    // onSuccess is used only with a non-empty list, so wrappers can read the first
                    // element.
                    if (workDataList == null || workDataList.isEmpty()) {
                        listener.onFailure(result, result_code);
                    } else {
                        listener.onSuccess(result_code, workDataList);
                    }
                } else {
                    listener.onFailure(result, result_code);
                }
            }
        };
        // The single null element fills the varargs parameter, which doInBackground ignores.
        task.execute(new Void[]{null});
    }

    public static interface GetWorkDataListener {
        void onSuccess(int connection_code, WorksInfo.WorkData data);
        void onFailure(WorksInfoConnectResult result, int connection_code);
    }
    /**
     * Same as the three-argument form with isPostPurchase false.
     */
    public void requestGetWorkData(final String work_id, final GetWorkDataListener listener) {
        this.requestGetWorkData(work_id, listener, false);
    }
    /**
     * Sends one id through the list request and unwraps the result.
     */
    public void requestGetWorkData(final String work_id, final GetWorkDataListener listener, final boolean isPostPurchase) {
        if (work_id == null || listener == null) {
            Log.e("PUBLIS", "WorksInfoConnect:requestGetWorkData some parameters are invalid");
            return;
        }

        List<String> workIds = new ArrayList<String>();
        workIds.add(work_id);

        requestGetWorkDataList(workIds, new GetWorkDataListListener() {

            @Override
            public void onSuccess(int connection_code, List<WorksInfo.WorkData> data) {
                // The list request calls onSuccess only with a non-empty list, so get(0) always
                // has an element to return.
                listener.onSuccess(connection_code, data.get(0));
            }

            @Override
            public void onFailure(WorksInfoConnectResult result, int connection_code) {
                listener.onFailure(result, connection_code);
            }

        }, isPostPurchase);
    }

    public static interface GetWorkDataShowListListener {
        void onSuccess(int connection_code, final WorksInfo.WorkData data);
        void onFailure(WorksInfoConnectResult result, int connection_code);
    }
    /**
     * Fetches one work's detail and builds a WorksInfo.WorkData. Unlike the list-parsing tasks, it
     * parses in doInBackground, off the main thread. It rejects an empty id as well as a null one.
     */
    public void requestGetWorkDataShow2(final String work_id, final GetWorkDataShowListListener listener, final boolean isPostPurchase) {

        if (work_id == null || work_id.isEmpty() || listener == null) {
            Log.e("PUBLIS", "WorksInfoConnect:requestGetWorkDataList some parameters are invalid");
            return;
        }

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            public WorksInfoConnectResult result = WorksInfoConnectResult.RESULT_FAILED_HTTP_ERROR;
            public WorksInfo.WorkData workData = null;

            @Override
            public Integer doInBackground(Void... params) {
                int code;

                if (MGConnectionManager.isOffline() == true) {
                    result = WorksInfoConnectResult.RESULT_FAILED_OFFLINE;
                    code = MGConnectionManager.getErrorCode("L08");
                } else {
                    MGConnectionManager.MGResponse response = MGConnectionManager.getWorkDataShow(SLIM_CONFIG.appId, work_id,	isPostPurchase);
                    if (response == null) {
                        response = new MGConnectionManager.MGResponse();
                    }
                    code = MGConnectionManager.getErrorCode(response.resultCode);
                    if (code == 0) {
                        byte[] dataSrc = response.body;
                        if (dataSrc == null) {    // 取得したデータが無い場合
                            Log.e("PUBLIS", "WorksInfoConnectTools::parseWorkDataShowJson() dataSrc is null.");
                        } else {
                            WorkDataShowForGson gsonData = null;
                            try {
                                Gson gson = new Gson();
                                gsonData = gson.fromJson(new String(dataSrc, "UTF-8"), WorkDataShowForGson.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }

                            // JSON解析に成功した場合、WorkDataを作成する (空文字列はnullに変換)
                            if (gsonData != null) {
                                // Each string field is normalised so that "" becomes null; a title
                                // of "" reaches WorkData as null, the same as a missing title.
                                String workIdToken = (gsonData.work_id_token != null && !gsonData.work_id_token.isEmpty())
                                        ? gsonData.work_id_token : null;
                                String title = (gsonData.title != null && !gsonData.title.isEmpty())
                                        ? gsonData.title : null;
                                String titlePronunciation = (gsonData.title_pronunciation != null && !gsonData.title_pronunciation.isEmpty())
                                        ? gsonData.title_pronunciation : null;
                                String description = (gsonData.description != null && !gsonData.description.isEmpty())
                                        ? gsonData.description : null;
                                // Booleans and counts are copied as given; only strings and image
                                // URLs are normalised.
                                boolean concluded = gsonData.concluded;
                                String landscapeImageUrl = (gsonData.landscape_image != null && gsonData.landscape_image.url != null
                                        && !gsonData.landscape_image.url.isEmpty()) ? gsonData.landscape_image.url : null;

                                // These are parallel lists: index i of each comes from the same
                                // author, and a null name or kana is kept as a null entry.
                                List<String> authorNames = new ArrayList<String>();
                                List<String> authorNamesKana = new ArrayList<String>();
                                for (WorkDataShowForGson.Authors authors : gsonData.authors) {
                                    authorNames.add(authors.name);
                                    authorNamesKana.add(authors.name_kana);
                                }

                                // The custom_fields values below use the same empty-to-null rule;
                                // show_list_from_1st is copied as a boolean.
                                String colorWorkIdToken = (gsonData.custom_fields.color_work_id_token != null
                                        && !gsonData.custom_fields.color_work_id_token.isEmpty())
                                        ? gsonData.custom_fields.color_work_id_token : null;
                                String monochromeWorkIdToken = (gsonData.custom_fields.monochrome_work_id_token != null
                                        && !gsonData.custom_fields.monochrome_work_id_token.isEmpty())
                                        ? gsonData.custom_fields.monochrome_work_id_token : null;
                                String shareStringJumpplus = (gsonData.custom_fields.share_string_jumpplus != null
                                        && !gsonData.custom_fields.share_string_jumpplus.isEmpty())
                                        ? gsonData.custom_fields.share_string_jumpplus : null;
                                String bottomBannerUrl = (gsonData.custom_fields.bottom_banner_url != null
                                        && !gsonData.custom_fields.bottom_banner_url.isEmpty())
                                        ? gsonData.custom_fields.bottom_banner_url : null;
                                String image3Url = (gsonData.image3 != null && gsonData.image3.url != null
                                        && !gsonData.image3.url.isEmpty()) ? gsonData.image3.url : null;
                                String catchphrase = (gsonData.custom_fields.catchphrase != null
                                        && !gsonData.custom_fields.catchphrase.isEmpty())
                                        ? gsonData.custom_fields.catchphrase : null;
                                String overlayBannerUrl = (gsonData.custom_fields.overlay_banner_url != null
                                        && !gsonData.custom_fields.overlay_banner_url.isEmpty())
                                        ? gsonData.custom_fields.overlay_banner_url : null;
                                int episodeCount = gsonData.episode_count;
                                String imageUrl = (gsonData.image != null && gsonData.image.url != null
                                        && !gsonData.image.url.isEmpty()) ? gsonData.image.url : null;
                                boolean showListFrom1st = gsonData.custom_fields.show_list_from_1st;
                                String adPrerollUnit = (gsonData.custom_fields.ad_gdfp_preroll_op_android != null
                                        && !gsonData.custom_fields.ad_gdfp_preroll_op_android.isEmpty())
                                        ? gsonData.custom_fields.ad_gdfp_preroll_op_android : null;
                                String adTopUnit = (gsonData.custom_fields.ad_gdfp_top_op_android != null
                                        && !gsonData.custom_fields.ad_gdfp_top_op_android.isEmpty())
                                        ? gsonData.custom_fields.ad_gdfp_top_op_android : null;

                                workData = new WorksInfo.WorkData(workIdToken, title, titlePronunciation, description,
                                        concluded, landscapeImageUrl, authorNames, authorNamesKana, colorWorkIdToken,
                                        monochromeWorkIdToken, shareStringJumpplus, bottomBannerUrl, image3Url,
                                        catchphrase, overlayBannerUrl, imageUrl, episodeCount, showListFrom1st,
                                        adPrerollUnit, adTopUnit);
                            }
                        }
                        // Any code-0 path that produced no WorkData (missing body, failed parse)
                        // becomes NO_WORK_DATA with code -1, so onSuccess never receives null data
                        // from this task.
                        if (workData == null) {
                            result = WorksInfoConnectResult.RESULT_FAILED_NO_WORK_DATA;
                            code = -1;
                        }
                    } else if(code == -39) {
                        result = WorksInfoConnectResult.RESULT_FAILED_NO_WORK_DATA;
                    }
                }

                return code;
            }

            @Override
            public void onPostExecute(Integer result_code) {

                if (result_code == null) {
                    listener.onFailure(WorksInfoConnectResult.RESULT_OK, -1);
                } else if (result_code == 0) {
                        // By the check above, a code of 0 here always comes with a non-null
                        // workData.
                        listener.onSuccess(result_code, workData);
                } else {
                    listener.onFailure(result, result_code);
                }
            }
        };
        task.execute(new Void[]{null});
    }

    /**
     * Same as the three-argument form with isPostPurchase false.
     */
    public void requestGetWorkDataShow(final String work_id, final GetWorkDataShowListListener listener) {
        this.requestGetWorkDataShow(work_id, listener, false);
    }
    /**
     * Checks only for a null id. An empty id passes this check, is then logged and dropped by
     * requestGetWorkDataShow2, and the listener is never called.
     */
    public void requestGetWorkDataShow(final String work_id, final GetWorkDataShowListListener listener, final boolean isPostPurchase) {
        if (work_id == null || listener == null) {
            Log.e("PUBLIS", "WorksInfoConnect:requestGetWorkData some parameters are invalid");
            return;
        }

        requestGetWorkDataShow2(work_id, new GetWorkDataShowListListener() {
            public void onSuccess(int connection_code, WorksInfo.WorkData data) {
                if (data == null) {
                    // A null result gets a null category and code -1, so this listener's onFailure
                    // must accept a null WorksInfoConnectResult.
                    listener.onFailure(null, -1);
                } else {
                    listener.onSuccess(connection_code, data);
                }
            }
            public void onFailure(WorksInfoConnectResult result, int connection_code) {
                listener.onFailure(result, connection_code);
            }
        }, isPostPurchase);
    }

    public static interface GetWorksEpisodeListListener {
        /**
         * エピソード一覧情報の取得に成功した場合に呼び出されます
         *
         * @param connectionCode
         * @param episode_list
         */
        void onSuccess(int connectionCode, final List<WorksInfo.EpisodeData> episode_list);

        /**
         * エピソード一覧情報の取得に失敗した場合に呼び出されます
         *
         * @param connectionCode
         */
        void onFailure(int connectionCode);
    }

    public static interface GetWorksVolumeListListener {
        /**
         * ボリューム一覧情報の取得に成功した場合に呼び出されます
         *
         * @param connectionCode
         * @param volumeList
         */
        void onSuccess(int connectionCode, final List<WorksInfo.VolumeData> volumeList);

        /**
         * ボリューム一覧情報の取得に失敗した場合に呼び出されます
         *
         * @param connectionCode
         */
        void onFailure(int connectionCode);
    }

    /**
     * Unlike the episode, volume, ranking and series-end listeners, a search failure carries the
     * WorksInfoConnectResult category as well as the code.
     */
    public static interface GetSeriesListForSearchListener {
        /**
         * 作品検索に成功した場合に呼び出されます
         *
         * @param connectionCode
         * @param seriesItemList
         */
        void onSuccess(int connectionCode, final List<SeriesItem> seriesItemList);
        /**
         * 作品検索に失敗した場合に呼び出されます
         *
         * @param connectionCode
         */
        void onFailure(WorksInfoConnectResult result, int connectionCode);
    }

    /**
     * The ranking task passes the mapped error code to both callbacks, with 0 on success.
     */
    public static interface GetRankingDataListener {
        /**
         * ランキング情報の取得に成功した場合に呼び出されます
         *
         * @param connectionCode
         * @param rankingData
         */
        void onSuccess(int connectionCode, final RankingData rankingData);

        /**
         * ランキング情報の取得に失敗した場合に呼び出されます
         *
         * @param connectionCode
         */
        void onFailure(int connectionCode);
    }

    /**
     * The series-end task passes the mapped error code to both callbacks, with 0 on success.
     */
    public static interface GetSeriesEndListListener {
        /**
         * 完結作品一覧情報の取得に成功した場合に呼び出されます
         *
         * @param connectionCode
         * @param seriesEndItemList
         */
        void onSuccess(int connectionCode, final List<SeriesEndItem> seriesEndItemList);

        /**
         * 完結作品一覧情報の取得に失敗した場合に呼び出されます
         *
         * @param connectionCode
         */
        void onFailure(int connectionCode);
    }
    public void requestGetWorksEpisodeList(boolean includingContentsDetail, final String workIdToken, int offset, int limit, boolean isPostPurchase, final GetWorksEpisodeListListener listener) {
        String sortOrder;
        // includingContentsDetail only picks the sort direction: false gives "asc", true gives
        // "desc".
        if (includingContentsDetail == false) {
            sortOrder = "asc";
        } else {
            sortOrder = "desc";
        }
        // The caller's offset and limit become the task's page number and page size, and
        // isPostPurchase is passed on. sortOrder is always "asc" or "desc" here, so the
        // task always calls getSortedWorksEpisodeList, and the -1 offset is not used.
        new WorksInfoConnect$GetWorksEpisodeListTask(this, sortOrder, workIdToken, -1, offset, limit, isPostPurchase, listener).execute(new Void[0]);
    }

    /**
     * Uses the same flag-to-sort mapping as the episode request, but passes offset and limit
     * through as an offset and a limit. This task has no offline check, and its parsing runs in
     * onPostExecute on the main thread.
     */
    public void requestGetWorksVolumeList(boolean includingContentsDetail, final String workIdToken, int offset, int limit, final GetWorksVolumeListListener listener) {
        String sortOrder;
        if (includingContentsDetail == false) {
            sortOrder = "asc";
        } else {
            sortOrder = "desc";
        }
        new AsyncTask<Void, Void, MGConnectionManager.MGResponse>() {
            @Override
            public MGConnectionManager.MGResponse doInBackground(Void... params) {
                MGConnectionManager.MGResponse response = MGConnectionManager.getWorksVolumeList(SLIM_CONFIG.appId, workIdToken, sortOrder, offset, limit);
                return response;
            }

            @Override
            public void onPostExecute(MGConnectionManager.MGResponse response) {
                if (response == null) {
                    response = new MGConnectionManager.MGResponse();
                }
                // The mapped code decides success or failure, but the listener receives
                // response.statusCode instead.
                int code = MGConnectionManager.getErrorCode(response.resultCode);
                List<WorksInfo.VolumeData> list = null;
                if (code == 0) {
                    byte[] dataSrc = response.body;
                    if (dataSrc == null) {    // 取得したデータが無い場合
                        Log.e("PUBLIS", "WorksInfoConnectTools::parseWorksVolumeListJson() is null.");
                    } else {
                        WorkVolumeForGson gsonData = null;
                        try {
                            Gson gson = new Gson();
                            gsonData = gson.fromJson(new String(dataSrc, "UTF-8"), WorkVolumeForGson.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }

                        // JSON解析に成功した場合
                        if (gsonData != null) {
                            list = new ArrayList<WorksInfo.VolumeData>();
                            // Each VolumeData repeats the response's total_pages, so any one item
                            // tells the caller how many pages there are.
                            int total_pages = gsonData.total_pages;
                            for (WorkVolumeForGson.VolumeContents contents : gsonData.contents) {
                                list.add(new WorksInfo.VolumeData(total_pages, contents.content_id, contents.cover_url,
                                        contents.serial_volume, contents.name, contents.price_in_coin));
                            }
                        }
                    }
                    // Code 0 always leads to onSuccess, even when the body was missing or could
                    // not be parsed; the list is then null. Both callbacks receive
                    // response.statusCode (the HTTP status), not the mapped code.
                    listener.onSuccess(response.statusCode, list);
                } else {
                    listener.onFailure(response.statusCode);
                }
            }
        }.execute(new Void[]{});
    }

    /**
     * Requires a page number and page size of at least 1 and a non-null listener. It also needs a
     * query or a filter; either one alone is enough. A failed check logs and returns without
     * calling the listener.
     */
    public void requestGetSeriesListForSearch(final String _query, final String filter
            , int _pageNumber, int _pageSize, final GetSeriesListForSearchListener listener) {
        if (_pageNumber < 1 || _pageSize < 1 || listener == null) {
            Log.e("PUBLIS", "WorksInfoConnect:requestGetSeriesListForSearch some parameters are invalid");
            return;
        }
        if (_query == null && filter == null) {
            Log.e("PUBLIS", "WorksInfoConnect:requestGetSeriesListForSearch search input is null");
            return;
        }

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            public WorksInfoConnectResult result = WorksInfoConnectResult.RESULT_FAILED_HTTP_ERROR;
            public List<SeriesItem> seriesItemList = null;

            @Override
            public Integer doInBackground(Void... params) {
                int code;

                if (MGConnectionManager.isOffline() == true) {
                    result = WorksInfoConnectResult.RESULT_FAILED_OFFLINE;
                    code = MGConnectionManager.getErrorCode("L08");
                } else {
                    // The request carries the fixed version "2.2.1", the same value the ranking
                    // and series-end tasks send.
                    MGConnectionManager.MGResponse response = MGConnectionManager.getSeriesListForSearch(SLIM_CONFIG.appId, "2.2.1", _query, filter, _pageNumber, _pageSize);
                    if (response == null) {
                        response = new MGConnectionManager.MGResponse();
                    }
                    code = MGConnectionManager.getErrorCode(response.resultCode);
                    if (code == 0) {
                        List<WorksInfo.WorkData> workDataList = WorksInfoConnectTools.parseWorkDataListJson(response.body);
                        // RESULT_OK is set before conversion and is replaced below if no
                        // SeriesItem was built.
                        result = WorksInfoConnectResult.RESULT_OK;
                        if (workDataList != null && !workDataList.isEmpty()) {
                            seriesItemList = new ArrayList<SeriesItem>(workDataList.size());
                            for (WorksInfo.WorkData workData : workDataList) {
                                // Null entries are skipped, so the result can be shorter than the
                                // parsed list.
                                if (workData == null) {
                                    continue;
                                }
                                StringBuilder sb = new StringBuilder();
                                for (String name : workData.getAuthorNames()) {
                                    // This join tests the builder length, so an empty first name
                                    // still gets a separator: "","B" gives "/B", while "A","B","C"
                                    // gives "A/B/C".
                                    if (sb.length() != 0) {
                                        sb.append("/");
                                    }
                                    sb.append(name);
                                }
                                seriesItemList.add(new SeriesItem(workData.getWorkIdToken()
                                        , workData.getImageUrl(), workData.getTitle(), workData.getDescription(), sb.toString(), workData.getCatchphrase()));
                            }
                        }
                        // A code of 0 with nothing to show becomes NO_WORK_DATA and is reported
                        // through onFailure with code 0.
                        if (seriesItemList == null || seriesItemList.isEmpty()) {
                            result = WorksInfoConnectResult.RESULT_FAILED_NO_WORK_DATA;
                        }
                    }
                }
                return code;
            }

            @Override
            public void onPostExecute(Integer result_code) {
                // doInBackground always returns a boxed int, so unboxing result_code here does not
                // meet a null.
                if (result_code == 0) {
                    if (seriesItemList == null || seriesItemList.isEmpty()) {
                        listener.onFailure(result, result_code);
                    } else {
                        listener.onSuccess(result_code, seriesItemList);
                    }
                } else {
                    listener.onFailure(result, result_code);
                }
            }
        };
        task.execute(new Void[]{null});
    }

}
