/*
 * Turns one video ad JSON object into an AdstirNativeVideo, and refuses on devices below API 21 or
 * flagged by AppUtil.isPlayerProblemDevice. Parsing runs top to bottom in one static call.
 * Required keys (duration, click, impression, video) are read with getX calls that throw
 * JSONException when absent, while optional blocks sit behind has checks. Tracking and impression
 * URLs are collected into one AdstirMediaEventList. End card and replace image failures are
 * rethrown as AdstirNativeVideoParserException, while a bad icon entry is only logged and skipped.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.os.Build;

import com.jalreza.common.AppUtil;
import com.jalreza.common.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdstirNativeVideoParser {

    /**
     * slotNo and zero are only handed to the AdstirNativeVideo constructor.
     */
    public static AdstirNativeVideo parse (Context context, JSONObject videoJson, String slotNo, int zero)
            throws AdstirNativeVideoParserException, JSONException {

        // The platform checks run before any JSON is read, so an unsupported device fails the same
        // way whatever the payload.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 21) {
            throw new AdstirNativeVideoParserException("Native video can not be used unless it is API level 21 or higher.");
        }

        if (AppUtil.isPlayerProblemDevice()) {
            throw new AdstirNativeVideoParserException("This device is not supported.");
        }

        AdstirNativeVideo ret = new AdstirNativeVideo(slotNo, zero);

        // Duration must be read before the track loop, because the quartile offsets are computed
        // from it; a missing "duration" throws JSONException.
        int duration = videoJson.getInt("duration");
        ret.setDuration(duration);

        if (videoJson.has("error")) {
            ret.setErrorUrl(videoJson.getString("error"));
        }

        // The "click" object and its "clickThrough" are required. A null or empty "clickTracking"
        // array leaves the click tracking URLs unset.
        JSONObject jo = videoJson.getJSONObject("click");
        ret.setClickThroughUrl(jo.getString("clickThrough"));
        if (jo.has("clickTracking") && !jo.isNull("clickTracking")) {
            JSONArray a = jo.getJSONArray("clickTracking");
            if (a != null && a.length() > 0) {
                String[] cts = new String[a.length()];
                for (int i = 0; i < a.length(); i++) {
                    cts[i] = a.getString(i);
                }
                ret.setClickTrackingUrls(cts);
            }
        }

        // 埋め込みタグのコール追記
        AdstirMediaEventList mel = new AdstirMediaEventList();

        // Each track entry needs both "url" and "type". A type outside the names handled below is
        // logged but not added.
        if (videoJson.has("track")) {
            JSONArray trackingEvents = videoJson.getJSONArray("track");
            if (trackingEvents != null && trackingEvents.length() > 0) {
                // These names become plain AdstirMediaEvent objects with no time offset.
                List<String> singles = Arrays.asList("creativeView", "start", "complete",
                        "mute", "unmute", "pause", "rewind", "resume", "fullscreen", "exitFullscreen",
                        "expand", "collapse", "acceptInvitationLinear", "closeLinear", "skip");
                for (int i = 0; i < trackingEvents.length(); i++) {
                    JSONObject p = trackingEvents.getJSONObject(i);

                    String url = p.getString("url");
                    String type = p.getString("type");

                    if (singles.contains(type)) {
                        AdstirMediaEvent me = new AdstirMediaEvent(type, url);
                        mel.add(me);
                    } else if (type.equals("firstQuartile")) {
                        // Integer arithmetic multiplies before dividing. For duration 30: first
                        // quartile 30*1/4 = 7, midpoint 60/4 = 15, third quartile 90/4 = 22.
                        AdstirProgressEvent pe = new AdstirProgressEvent(type, url, duration * 1 / 4);
                        mel.add(pe);
                    } else if (type.equals("midpoint")) {
                        AdstirProgressEvent pe = new AdstirProgressEvent(type, url, duration * 2 / 4);
                        mel.add(pe);
                    } else if (type.equals("thirdQuartile")) {
                        AdstirProgressEvent pe = new AdstirProgressEvent(type, url, duration * 3 / 4);
                        mel.add(pe);
                    } else if (type.equals("progress")) {
                        // Progress events take their offset straight from the entry's "offset"
                        // instead of deriving it from duration.
                        int offset = p.getInt("offset");
                        AdstirProgressEvent pe = new AdstirProgressEvent(type, url, offset);
                        mel.add(pe);
                    }
                    Log.d("Tracking " + type + " = " + url);
                }
            }
        }

        // impression処理
        JSONArray a = videoJson.getJSONArray("impression");
        // The "impression" array is required. Each URL becomes a progress event named
        // "impression", and all of them share one delay: impDelayMillis, or 0 when absent.
        if (a != null && a.length() > 0) {
            // impDelayはMIllis
            int impDelay = 0;
            if (videoJson.has("impDelayMillis")) {
                impDelay = videoJson.getInt("impDelayMillis");
            }
            for (int i = 0; i < a.length(); i++) {
                AdstirProgressEvent pe = new AdstirProgressEvent("impression", a.getString(i), impDelay);
                mel.add(pe);
                Log.d("Impression Url = " + a.getString(i));
            }
        }

        ret.setMediaEvents(mel);

        // mediasは配列で、複数も対応しておく
        JSONArray videos = videoJson.getJSONArray("video");
        // The array is sized to every JSON entry. An entry that fails the checks leaves its slot
        // null, so index i still matches the JSON index.
        AdstirNativeMedia[] medias = new AdstirNativeMedia[videos.length()];
        for (int i = 0; i < videos.length(); i++) {
            JSONObject videoObj = videos.getJSONObject(i);
            String url = videoObj.getString("src");
            String type = videoObj.getString("type");
            int width = videoObj.getInt("width");
            int height = videoObj.getInt("height");

            // Width and height must each lie in 1..4999. For example, 1920x1080 passes, while 0 or
            // 5000 is rejected.
            if (url != null && type != null && width > 0 && width < 5000 && height > 0 && height < 5000) {
                AdstirNativeMedia media = new AdstirNativeMedia();
                media.setType(type);
                media.setUrl(url);
                media.setWidth(width);
                media.setHeight(height);
                medias[i] = media;
            }
        }

        // This throws only when the "video" array itself is empty.
        if (medias.length == 0) {
            throw new AdstirNativeVideoParserException("This JSON has no videos.");
        }

        ret.setMedias(medias);

        // A malformed icon is logged and dropped, so the list can be shorter than the JSON array.
        // An empty or null array leaves icons unset.
        if (videoJson.has("icon") && !videoJson.isNull("icon")) {
            JSONArray icons = videoJson.getJSONArray("icon");
            if (icons != null && icons.length() > 0) {
                ArrayList<Icon> iconList = new ArrayList<>();
                for (int i = 0; i < icons.length(); i++) {
                    try {
                        JSONObject iconJson = icons.getJSONObject(i);
                        Icon icon = new Icon(iconJson);
                        iconList.add(icon);
                    } catch (JSONException e) {
                        Log.d(e);
                    }
                }
                ret.setIcons(iconList);
            }
        }

        // Endcard and ReplaceImage signal bad input with InstantiationException, for example when
        // Card rejects a non-html type, and that is converted to the parser's exception type here.
        if (videoJson.has("endCard")) {
            JSONObject endcard = videoJson.getJSONObject("endCard");
            try {
                Endcard endCard = new Endcard(endcard);
                ret.setEndcard(endCard);
            } catch (InstantiationException e) {
                throw new AdstirNativeVideoParserException("End Card parse exception: " + e);
            }
        }

        if (videoJson.has("replaceImage")) {
            JSONObject replaceImage = videoJson.getJSONObject("replaceImage");
            try {
                ReplaceImage replaceImg = new ReplaceImage(replaceImage);
                ret.setReplaceImage(replaceImg);
            } catch (InstantiationException e) {
                throw new AdstirNativeVideoParserException("ReplaceImage parse exception: " + e);
            }
        }

        // 拡張のParseも入れる
        if (videoJson.has("ext")) {
            // Every ext setting is optional and applied only when its key is present.
            JSONObject ext = videoJson.getJSONObject("ext");
            if (ext.has("isAutoRepeat")) {
                ret.setAutoRepeat(ext.getBoolean("isAutoRepeat"));
            }
            if (ext.has("repeatWait")) {
                ret.setRepeatWait(ext.getInt("repeatWait"));
            }
            if (ext.has("soundSetting")) {
                // Only the exact string "ON" turns sound on; any other value turns it off.
                ret.setSoundSetting(ext.getString("soundSetting").equals("ON"));
            }
            if (ext.has("volumeRatio")) {
                // The ratios arrive as strings. Float.valueOf throws NumberFormatException on
                // non-numeric text.
                ret.setVolumeRatio(Float.valueOf(ext.getString("volumeRatio")));
            }
            if (ext.has("autoPlay")) {
                ret.setAutoPlay(ext.getBoolean("autoPlay"));
            }
            if (ext.has("inviewRatio")) {
                ret.setInviewRatio(Float.valueOf(ext.getString("inviewRatio")));
            }
            if (ext.has("outviewRatio")) {
                ret.setOutviewRatio(Float.valueOf(ext.getString("outviewRatio")));
            }
        }

        return ret;
    }
}
