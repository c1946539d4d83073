/*
 * Turns byte-array JSON responses into DailyEpisodeSeriesInfo, DailyEpisodeSettingInfo and
 * CurrentDownloadableContentsInfo objects. The four groups are daily-episode series, episode
 * settings, selectable series for unregistered users and downloadable episodes, and results are
 * appended to lists the caller passes in. Each byte[] entry point wraps the bytes in a streaming
 * Gson JsonReader and walks the expected structure by hand. It logs and swallows the exception
 * types it catches, and closes the reader in a finally block. The series and unregistered-user
 * paths share parseSeriesInfo for each series object. The downloadable-episode path reads elements
 * into maps through the shared gson and mapType, then validates them in parseDownloadableEpisodes.
 * Nothing is returned; the caller sees results only through the lists it passed.
 */
package com.talbeza.android.sh_onepiece.common;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state, so one instance can serve every call to the instance methods, and the
 * two static methods need no instance at all.
 */
public class DailyEpisodeConnectTools {

    /**
     * Used by parseCurrentDownloadableEpisode2; a Gson instance is thread-safe, so one static
     * instance serves every call.
     */
    public static final Gson gson = new Gson();
    /**
     * With Object values, Gson reads JSON numbers as Double, nested objects as maps and arrays as
     * lists, which is why parseDownloadableEpisodes casts serial_volume to Double.
     */
    public static final Type mapType =
            new TypeToken<Map<String, Object>>() {}.getType();

    /**
     * デイリーエピソードの各シリーズの情報をJSONから取得して保持します。
     * 各シリーズの情報を表すJSON利用します。
     *
     * @param responseSeriesJson       シリーズ情報を示すJSON
     * @return シリーズ情報を表すDailyEpisodeSeriesInfoクラス
     * @throws IOException JSONの読み込みに失敗した
     */
    public final DailyEpisodeSeriesInfo parseSeriesInfo(final JsonReader responseSeriesJson)
            throws IOException {
        // Fields missing from the object keep these defaults, so a series without
        // latest_serial_volume is built with volume 0 and absent strings stay null.
        String individualSeqDeliveryId = null;
        String workIdToken = null;
        String title = null;
        String imageUrlStr = null;
        int latestSerialVolume = 0;

        // The reader must sit at the start of one series object; on each return the whole object
        // has been consumed, leaving the reader after its closing brace so an enclosing array loop
        // can continue.
        responseSeriesJson.beginObject();
        while (responseSeriesJson.hasNext()) {
            String key = responseSeriesJson.nextName();
            if (key.equals("individual_sequential_delivery_id")) {
                // nextString also accepts a JSON number and returns its text, so a numeric id
                // arrives as its digits; a JSON null here throws IllegalStateException.
                individualSeqDeliveryId = responseSeriesJson.nextString();

            } else if (key.equals("latest_serial_volume")) {
                if (responseSeriesJson.peek() != JsonToken.NULL) {
                    // nextInt also accepts a quoted number such as "7"; a fractional value such as
                    // 7.5 throws NumberFormatException.
                    latestSerialVolume = responseSeriesJson.nextInt();

                } else {
                    responseSeriesJson.nextNull();
                    // A null latest_serial_volume discards the whole series. The remaining keys
                    // are skipped and the object is closed before returning.
                    while (responseSeriesJson.hasNext()) {
                        responseSeriesJson.nextName();
                        responseSeriesJson.skipValue();
                    }
                    responseSeriesJson.endObject();
                    return null;
                }
            } else if (key.equals("work")) {
                responseSeriesJson.beginObject();
                while (responseSeriesJson.hasNext()) {
                    String key2 = responseSeriesJson.nextName();
                    if (key2.equals("work_id_token")) {
                        workIdToken = responseSeriesJson.nextString();

                    } else if (key2.equals("title")) {
                        title = responseSeriesJson.nextString();
                    } else if (key2.equals("image")) {
                        responseSeriesJson.beginObject();
                        while (responseSeriesJson.hasNext()) {
                            String key3 = responseSeriesJson.nextName();
                            if (key3.equals("url")) {
                                imageUrlStr = responseSeriesJson.nextString();
                            } else {
                                responseSeriesJson.skipValue();
                            }
                        }
                        responseSeriesJson.endObject();
                    } else {
                        responseSeriesJson.skipValue();
                    }
                }
                responseSeriesJson.endObject();
            } else {
                responseSeriesJson.skipValue();
            }
        }
        responseSeriesJson.endObject();

        // A series without a non-empty work_id_token is dropped; its object is already fully
        // consumed, so the caller's loop stays aligned on the next element.
        if (workIdToken == null || workIdToken.length() <= 0) {
            return null;
        }

        return new DailyEpisodeSeriesInfo(
                individualSeqDeliveryId, workIdToken, title, latestSerialVolume, imageUrlStr);
    }

    /**
     * デイリーエピソードの対象シリーズリストをJSONから取得して保持します。
     * シリーズの詳細を表すJSON配列を利用します。
     *
     * @param responseSeriesJson       シリーズリストとなるJSON
     */
    public void parseDailyEpisodeSeriesJson2(byte[] responseSeriesJson, List<DailyEpisodeSeriesInfo> seasonList) {
        // A null byte array is logged and ignored, leaving seasonList unchanged.
        if (responseSeriesJson == null) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseDailyEpisodeSeriesJson() paramError. dataSrc is null.");
            return;
        }

        // Entries gather here and reach seasonList only after the whole array has been read, so a
        // failure partway through adds none of them.
        List<DailyEpisodeSeriesInfo> tempList = new ArrayList<>();
        JsonReader jsonReader = null;
        try {
            // InputStreamReader without a charset decodes with the platform default charset, which
            // on Android is UTF-8.
            jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(responseSeriesJson)));
            jsonReader.beginArray();
            try {
                while (jsonReader.hasNext()) {
                    // Each call consumes exactly one array element; a null result means
                    // parseSeriesInfo dropped it for a null volume or a missing work id.
                    DailyEpisodeSeriesInfo info = parseSeriesInfo(jsonReader);
                    if (info != null) {
                        tempList.add(info);
                    }
                }
                seasonList.addAll(tempList);
            } finally {
                jsonReader.endArray();
            }
        } catch (JsonSyntaxException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseDailyEpisodeSeriesJson() JsonSyntaxException parse error.");
            e.printStackTrace();
        } catch (JsonIOException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseDailyEpisodeSeriesJson() JsonIOException parse error.");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseDailyEpisodeSeriesJson() IllegalStateException parse error.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseDailyEpisodeSeriesJson() IOException parse error.");
            e.printStackTrace();
        } catch (ClassCastException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseDailyEpisodeSeriesJson() ClassCastException parse error.");
            e.printStackTrace();
        } finally {
            try {
                if (jsonReader != null) {
                    // Closing the reader also closes the wrapped stream reader; a failure to close
                    // is only logged.
                    jsonReader.close();
                }
            } catch (IOException e) {
                Log.e("PUBLIS","DailyEpisodeConnectTools::parseDailyEpisodeSeriesJson() reader close error.");
            }
        }
    }

    /**
     * デイリーエピソードの設定情報をJSONから取得して保持します。
     *
     * @param responseEpisodeSetting       設定にかかわる情報のJSON
     */
    public void parseEpisodeSettingJson2(byte[] responseEpisodeSetting, List<DailyEpisodeSettingInfo> daySetting) {
        // A null byte array is logged and ignored, and no settings entry is added.
        if (responseEpisodeSetting == null) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseEpisodeSettingJson() paramError. dataSrc is null.");
            return;
        }

        JsonReader jsonReader = null;

        try {
            jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(responseEpisodeSetting)));
            // start_volume defaults to 1 when absent, while the string fields stay null.
            String workIdToken = null;
            String startDateStr = null;
            int startVolumeInt = 1;
            String current_downloadable_contentsStr = null;
            String deliveryStr = null;

            // If the top level is not an object, beginObject throws before the inner try is
            // entered and no DailyEpisodeSettingInfo is added; once inside, the finally below adds
            // exactly one.
            jsonReader.beginObject();
            try {
                while (jsonReader.hasNext()) {
                    String key = jsonReader.nextName();
                    if (key.equals("work_id_token")) {
                        workIdToken = jsonReader.nextString();

                    } else if (key.equals("start_date")) {
                        startDateStr = jsonReader.nextString();

                    } else if (key.equals("state")) {
                        // The state value is the one passed to DailyEpisodeSettingInfo as the
                        // delivery string.
                        deliveryStr = jsonReader.nextString();

                    } else if (key.equals("start_volume")) {
                        startVolumeInt = jsonReader.nextInt();

                    } else if (key.equals("current_downloadable_contents")) {
                        int num = 0;
                        jsonReader.beginArray();
                        try {
                            List<Object> listCurrentElementoPerPage = new ArrayList<Object>();
                            while (jsonReader.hasNext()) {
                                // Elements are read in batches of up to 20 into one list, and
                                // current_downloadable_contentsStr holds every element read so
                                // far. For example, 45 elements give batches of 20, 20 and 5,
                                // and the string ends up holding all 45.
                                while (num < 20 && jsonReader.hasNext()) {
                                    // Streams.parse reads one element of any shape into a
                                    // JsonElement; leniency is switched on for that read only, and
                                    // the finally restores the previous setting even when parsing
                                    // throws.
                                    boolean oldLeniency = jsonReader.isLenient();
                                    try {
                                        jsonReader.setLenient(true);
                                        listCurrentElementoPerPage.add(Streams.parse(jsonReader));
                                    } catch (StackOverflowError e) {
                                        // Deep nesting or a huge element is reported as a
                                        // JsonParseException that carries the error as its cause
                                        // and the reader's position text in its message.
                                        throw new JsonParseException("Failed parsing JSON source: " + jsonReader + " to Json", e);
                                    } catch (OutOfMemoryError e) {
                                        throw new JsonParseException("Failed parsing JSON source: " + jsonReader + " to Json", e);
                                    } finally {
                                        jsonReader.setLenient(oldLeniency);
                                    }
                                    num++;
                                }
                                // ArrayList.toString joins each JsonElement's compact JSON with ",
                                // " inside brackets, so two objects give text such as [{"a":1},
                                // {"b":2}], which is itself a JSON array. An empty array never
                                // enters the loop, so the string stays null rather than "[]".
                                current_downloadable_contentsStr = listCurrentElementoPerPage.toString();
                                // Resetting the counter starts the next batch of up to 20; the
                                // list itself is kept, which is why the string keeps growing.
                                num = 0;
                            }
                        } finally {
                            jsonReader.endArray();
                        }
                    } else {
                        // Unknown keys are skipped whole, whatever their value type.
                        jsonReader.skipValue();
                    }
                }
            } finally {
                // 読み込みが途中で失敗しても、それまでに取得した値で設定情報を追加する
                daySetting.add(new DailyEpisodeSettingInfo(workIdToken, startDateStr,
                        startVolumeInt, current_downloadable_contentsStr, deliveryStr));
                jsonReader.endObject();
            }
        } catch (JsonSyntaxException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseEpisodeSettingJson() JsonSyntaxException parse error.");
            e.printStackTrace();
        } catch (JsonIOException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseEpisodeSettingJson() JsonIOException parse error.");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseEpisodeSettingJson() IllegalStateException parse error.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseEpisodeSettingJson() IOException parse error.");
            e.printStackTrace();
        } catch (ClassCastException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseEpisodeSettingJson() ClassCastException parse error.");
            e.printStackTrace();
        } finally {
            try {
                if (jsonReader != null) {
                    jsonReader.close();
                }
            } catch (IOException e) {
                Log.e("PUBLIS","DailyEpisodeConnectTools::parseDailyEpisodeSettingJson() reader close error.");
            }
        }
    }

    /**
     * デイリーエピソードの未登録ユーザー向け対象ワークのリストをJSONから取得して保持します。
     *
     * @param responseNotRegistered       シリーズにかかわる情報のJSON
     */
    public void parseNotRegisteredResponseJson2(byte[] responseNotRegistered, List<DailyEpisodeSeriesInfo> registerList) {
        // A null byte array is logged and ignored, leaving registerList unchanged.
        if (responseNotRegistered == null) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseNotRegisteredResponseJson() paramError. dataSrc is null.");
            return;
        }

        // Collects accepted series across the whole response and is never cleared.
        List<DailyEpisodeSeriesInfo> tempList = new ArrayList<>();
        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(responseNotRegistered)));
            jsonReader.beginObject();
            try {
                while (jsonReader.hasNext()) {
                    String key = jsonReader.nextName();
                    // Only the selectable_serials array is read; each of its elements is a series
                    // object in the shape parseSeriesInfo expects.
                    if (key.equals("selectable_serials")) {
                        jsonReader.beginArray();
                        try {
                            while (jsonReader.hasNext()) {
                                DailyEpisodeSeriesInfo info = parseSeriesInfo(jsonReader);
                                if (info != null) {
                                    tempList.add(info);
                                }
                            }
                            // If selectable_serials appeared twice, tempList would still hold the
                            // first array's entries here, so they would be added again with the
                            // second.
                            registerList.addAll(tempList);
                        } finally {
                            jsonReader.endArray();
                        }
                    } else {
                        jsonReader.skipValue();
                    }
                }
            } finally {
                // Runs even after a failure inside the loop, before the outer catch clauses and
                // the reader close.
                jsonReader.endObject();
            }
        } catch (JsonSyntaxException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseNotRegisteredResponseJson() JsonSyntaxException parse error.");
            e.printStackTrace();
        } catch (JsonIOException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseNotRegisteredResponseJson() JsonIOException parse error.");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseNotRegisteredResponseJson() IllegalStateException parse error.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseNotRegisteredResponseJson() IOException parse error.");
            e.printStackTrace();
        } catch (ClassCastException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseNotRegisteredResponseJson() ClassCastException parse error.");
            e.printStackTrace();
        } finally {
            try {
                if (jsonReader != null) {
                    jsonReader.close();
                }
            } catch (IOException e) {
                Log.e("PUBLIS","DailyEpisodeConnectTools::parseNotRegisteredResponseJson() reader close error.");
            }
        }
    }

    /**
     * ダウンロード可能なエピソードリストの各値を順番に読み取ります。
     *
     * @param responseJson       ダウンロード可能なエピソードリストのJSON
     */
    public static void parseCurrentDownloadableEpisode2 (byte[] responseJson,
                                                         List<DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo> dataArray) {
        // A null byte array is logged and ignored, leaving dataArray unchanged.
        if (responseJson == null) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseCurrentDownloadableEpisode() paramError. dataSrc is null.");
            return;
        }

        // A reused scratch list: it is cleared before each batch, so only that batch's valid
        // entries are added to dataArray.
        ArrayList<DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo> downloadableArray = new ArrayList<>();
        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(responseJson)));
            jsonReader.beginArray();
            try {
                // Unlike the series parsers, results are committed batch by batch. If a later
                // batch fails, earlier batches' entries stay in dataArray; for example, 45
                // elements give batches of 20, 20 and 5, and a failure in the third keeps the
                // first 40 elements' valid entries.
                while (jsonReader.hasNext()) {
                    // 20件ずつ読み込んで解析する
                    ArrayList<Object> listCurrentDownloadableContents = new ArrayList<Object>();
                    int num = 0;
                    while (num < 20 && jsonReader.hasNext()) {
                        // Each element becomes a map with String keys; a bare number or string
                        // element makes fromJson throw JsonSyntaxException, which is caught below.
                        listCurrentDownloadableContents.add(gson.fromJson(jsonReader, mapType));
                        num++;
                    }
                    downloadableArray.clear();
                    // Invalid maps are skipped there, so a batch of 20 elements may add fewer than
                    // 20 entries.
                    parseDownloadableEpisodes(listCurrentDownloadableContents, downloadableArray);
                    dataArray.addAll(downloadableArray);
                }
            } finally {
                jsonReader.endArray();
            }
        } catch (JsonSyntaxException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseCurrentDownloadableEpisode() JsonSyntaxException parse error.");
            e.printStackTrace();
        } catch (JsonIOException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseCurrentDownloadableEpisode() JsonSyntaxException parse error.");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseCurrentDownloadableEpisode() JsonSyntaxException parse error.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseCurrentDownloadableEpisode() JsonSyntaxException parse error.");
            e.printStackTrace();
        } catch (ClassCastException e) {
            Log.e("PUBLIS","DailyEpisodeConnectTools::parseCurrentDownloadableEpisode() JsonSyntaxException parse error.");
            e.printStackTrace();
        } finally {
            try {
                if (jsonReader != null) {
                    jsonReader.close();
                }
            } catch (IOException e) {
                Log.e("PUBLIS","DailyEpisodeConnectTools::parseDailyEpisodeSeriesJson() reader close error.");
            }
        }
    }

    /**
     * ダウンロード可能なエピソードリストの各値を順番に読み取ります。
     *
     * @param responseData       ダウンロード可能なエピソードリストのJSON
     * @param settingInfoList    読み取った各値を追加するリスト
     */
    public static void parseDownloadableEpisodes(ArrayList<Object> responseData, ArrayList<DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo> settingInfoList) {
        // These locals are reassigned by every map that reaches the add, so no value from an
        // earlier map leaks into a later entry.
        String workTitle = "";
        String contentId = "";
        String individualSeqDelId = "";
        int serialVolume = 0;

        // The unchecked double cast lets each element be read as a raw Map; a non-Map element
        // throws ClassCastException here, which parseCurrentDownloadableEpisode2 catches.
        for (Map map : (ArrayList<Map>) (ArrayList) responseData) {
            // Each failed check skips the map with a warning; an entry is added only when all four
            // keys are present and pass their checks.
            if (map.get("work_id_token") != null) {
                // A non-String value here throws ClassCastException instead of being skipped.
                workTitle = (String) map.get("work_id_token");
                if (workTitle.length() == 0) {
                    Log.w("PUBLIS","DailyEpisodeConnectTools::parseDownloadableEpisode() serial_name length 0.");
                    continue;
                }

                if (map.get("serial_volume") != null) {
                    // The Double from Gson is truncated toward zero, so 2.9 becomes 2 and 0.5
                    // becomes 0, which the next check rejects; a string value throws
                    // ClassCastException.
                    serialVolume = ((Double)map.get("serial_volume")).intValue();
                    if (serialVolume < 1) {
                        Log.w("PUBLIS","DailyEpisodeConnectTools::parseDownloadableEpisode() serial_volume value is invalid.");
                        continue;
                    }
                    if (map.get("content_id_token") != null) {
                        contentId = (String) map.get("content_id_token");
                        if (contentId.length() == 0) {
                            Log.w("PUBLIS","DailyEpisodeConnectTools::parseDownloadableEpisode() content_id_token length 0.");
                            continue;
                        }
                        if (map.get("individual_sequential_delivery_id") != null) {
                            // toString accepts any value type; a numeric id arrives as a Double,
                            // so 12 becomes the text "12.0", while a JSON string is kept as
                            // written.
                            individualSeqDelId = map.get("individual_sequential_delivery_id").toString();
                            if (individualSeqDelId.length() == 0) {
                                Log.w("PUBLIS","DailyEpisodeConnectTools::parseDownloadableEpisode() content_id_token length 0.");
                            } else {
                                settingInfoList.add(new DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo(individualSeqDelId, workTitle, contentId, serialVolume));
                            }
                        } else {
                            Log.w("PUBLIS","DailyEpisodeConnectTools::parseDownloadableEpisode() content_id_token not found.");
                        }
                    } else {
                        Log.w("PUBLIS","DailyEpisodeConnectTools::parseDownloadableEpisode() content_id_token not found.");
                    }
                } else {
                    Log.w("PUBLIS","DailyEpisodeConnectTools::parseDownloadableEpisode() serial_volume not found.");
                }
            } else {
                Log.w("PUBLIS","DailyEpisodeConnectTools::parseDownloadableEpisode() serial_name not found.");
            }
        }
    }
}
