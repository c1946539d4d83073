/*
 * Fetches special collection data from the API and hands the parsed Gson objects to a listener.
 * Each public request method builds a URL with aid, page and per_page plus its own filter. All of
 * them end in fetchSpecialData, which adds an encoded order and runs the call in an AsyncTask.
 * fetchSpecialSubCategory follows the same pattern through a dedicated connection call and a
 * different result type. The network call runs in doInBackground, while parsing and the listener
 * call happen in onPostExecute on the main thread.
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.connect.gson.SpecialCollectionDataForGson;
import com.talbeza.android.sh_onepiece.common.connect.gson.SpecialCollectionSubCategoryForGson;
import com.talbeza.android.sh_onepiece.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class SpecialCollectionConnect {
    /**
     * getInstance creates this on its first call and returns the same object afterwards.
     */
    public static SpecialCollectionConnect instance;

    public interface GetSpecialSubCategoryListener {
        void onError(int i);

        void onSubCategoryLoaded(SpecialCollectionSubCategoryForGson specialCollectionSubCategoryForGson);
    }

    public interface GetSpecialsListener {
        void onError(int i);

        void onSpecialsLoaded(SpecialCollectionDataForGson specialCollectionDataForGson);
    }

    public static SpecialCollectionConnect getInstance() {
        SpecialCollectionConnect specialCollectionConnect = instance;
        if (specialCollectionConnect != null) {
            return specialCollectionConnect;
        }
        instance = new SpecialCollectionConnect();
        return instance;
    }

    public void requestSpecialCollections(String aid, String collectionId, int page, int perPage, GetSpecialsListener getSpecialsListener) {
        // collectionId fills the placeholder in the format, and results are always ordered by
        // title_pronunciation asc.
        StringBuilder sb = new StringBuilder(String.format(MGConnectionManager.SPECIAL_COLLECTION_URL_FORMAT, new Object[]{collectionId}));
        sb.append('?');
        sb.append("aid=");
        sb.append(aid);
        sb.append("&page=");
        sb.append(page);
        sb.append("&per_page=");
        sb.append(perPage);
        fetchSpecialData(sb.toString(), "title_pronunciation asc", getSpecialsListener);
    }

    public void searchSpecials(String aid, String keyword, int page, int perPage, GetSpecialsListener getSpecialsListener) {
        StringBuilder sb = new StringBuilder(MGConnectionManager.SPECIAL_COLLECTIONS_URL);
        sb.append('?');
        sb.append("aid=");
        sb.append(aid);
        // If encoding throws, the whole &q= parameter is left out and the request still goes out
        // without a keyword filter.
        try {
            String encoded = StringUtils.encodeUrl(keyword);
            sb.append("&q=");
            sb.append(encoded);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&page=");
        sb.append(page);
        sb.append("&per_page=");
        sb.append(perPage);
        fetchSpecialData(sb.toString(), "title_pronunciation asc", getSpecialsListener);
    }

    public void requestSpecialsByFirstCharacter(String aid, String firstCharacter, int page, int perPage, GetSpecialsListener getSpecialsListener) {
        StringBuilder sb = new StringBuilder(MGConnectionManager.SPECIAL_COLLECTIONS_URL);
        sb.append('?');
        sb.append("aid=");
        sb.append(aid);
        // Same rule as the keyword search: a failed encoding drops the first_character parameter
        // entirely.
        try {
            String encoded = StringUtils.encodeUrl(firstCharacter);
            sb.append("&first_character=");
            sb.append(encoded);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&page=");
        sb.append(page);
        sb.append("&per_page=");
        sb.append(perPage);
        fetchSpecialData(sb.toString(), "title_pronunciation asc", getSpecialsListener);
    }

    /**
     * Unlike the other requests, the order comes from the caller; a null order sends no order
     * parameter.
     */
    public void requestSpecialSubCategoryPage(String aid, String subCategoryId, int page, int perPage, String order, GetSpecialsListener getSpecialsListener) {
        StringBuilder sb = new StringBuilder(String.format(MGConnectionManager.SPECIAL_COLLECTION_URL_FORMAT, new Object[]{subCategoryId}));
        sb.append('?');
        sb.append("aid=");
        sb.append(aid);
        sb.append("&page=");
        sb.append(page);
        sb.append("&per_page=");
        sb.append(perPage);
        fetchSpecialData(sb.toString(), order, getSpecialsListener);
    }

    public final void fetchSpecialData(String url, String order, final GetSpecialsListener getSpecialsListener) {
        // The URL already carries a query string, so order is added with &. It goes through
        // StringUtils.encodeUrl like the other free-text values.
        final StringBuilder sb = new StringBuilder(url);
        if (order != null) {
            try {
                String encoded = StringUtils.encodeUrl(order);
                sb.append("&order=");
                sb.append(encoded);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        new AsyncTask<Void, Void, MGConnectionManager.MGResponse>() {
            @Override
            public MGConnectionManager.MGResponse doInBackground(Void... voidArr) {
                return MGConnectionManager.connectApi(sb.toString(), null, true, true, -1, -1);
            }

            @Override
            public void onPostExecute(MGConnectionManager.MGResponse mGResponse) {
                // A null response is replaced by an empty one so getErrorCode still runs; that
                // case ends in onError unless getErrorCode maps the default result code to 0.
                if (mGResponse == null) {
                    mGResponse = new MGConnectionManager.MGResponse();
                }
                int responseCode = MGConnectionManager.getErrorCode(mGResponse.resultCode);
                // On code 0 the body is decoded as UTF-8 and parsed. Any decoding or parse failure
                // is only printed, so onSpecialsLoaded can receive null and must handle it.
                if (responseCode == 0) {
                    SpecialCollectionDataForGson specialCollectionDataForGson = null;
                    try {
                        String str = new String(mGResponse.body, "UTF-8");
                        try {
                            specialCollectionDataForGson = new Gson().fromJson(str, SpecialCollectionDataForGson.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JsonParseException e2) {
                            e2.printStackTrace();
                        }
                    } catch (UnsupportedEncodingException e3) {
                        e3.printStackTrace();
                    }
                    // The listener is called without a null check, so every caller must pass one.
                    getSpecialsListener.onSpecialsLoaded(specialCollectionDataForGson);
                    return;
                }
                // The error path reports the response's statusCode field, not the mapped error
                // code checked above.
                getSpecialsListener.onError(mGResponse.statusCode);
            }
        }.execute(new Void[0]);
    }

    public void fetchSpecialSubCategory(final String appId, final String subCategoryId, final int page, final int perPage, final GetSpecialSubCategoryListener listener) {
        new AsyncTask<Void, Void, MGConnectionManager.MGResponse>() {
            @Override
            public MGConnectionManager.MGResponse doInBackground(Void... voidArr) {
                // The URL for this call is built by
                // MGConnectionManager.connectGetSpecialSubCategory from app id, sub category id
                // and paging, not here.
                return MGConnectionManager.connectGetSpecialSubCategory(appId, subCategoryId, page, perPage);
            }

            @Override
            public void onPostExecute(MGConnectionManager.MGResponse mGResponse) {
                if (mGResponse == null) {
                    mGResponse = new MGConnectionManager.MGResponse();
                }
                int responseCode = MGConnectionManager.getErrorCode(mGResponse.resultCode);
                // Same handling as fetchSpecialData: parse failures yield null in
                // onSubCategoryLoaded, and errors report statusCode.
                if (responseCode == 0) {
                    SpecialCollectionSubCategoryForGson specialCollectionSubCategoryForGson = null;
                    try {
                        String str = new String(mGResponse.body, "UTF-8");
                        try {
                            specialCollectionSubCategoryForGson = new Gson().fromJson(str, SpecialCollectionSubCategoryForGson.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JsonParseException e2) {
                            e2.printStackTrace();
                        }
                    } catch (UnsupportedEncodingException e3) {
                        e3.printStackTrace();
                    }
                    listener.onSubCategoryLoaded(specialCollectionSubCategoryForGson);
                    return;
                }
                listener.onError(mGResponse.statusCode);
            }
        }.execute(new Void[0]);
    }
}
