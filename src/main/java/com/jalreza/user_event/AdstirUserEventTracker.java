/*
 * Sends built events to the AD endpoint and queues them while no RSA public key is available. The
 * public trackEvent stamps the send time and wraps original and optional into one JSON object. It
 * then either sends that object together with everything queued, or queues it for the next call.
 * Each send asks GooglePlayId for the id, AES-encrypts the JSON, builds a URL from device, app and
 * network details plus the wrapped AES key, and issues the GET on a new thread. Nothing is sent in
 * test mode, when the id is empty, or when the wrapped key is not ready.
 */
package com.jalreza.user_event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jalreza.common.GooglePlayId;
import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.common.Network;
import com.jalreza.common.StringUtil;
import com.jalreza.common.endpoint.EndPoint;
import com.jalreza.common.endpoint.EndPointType;
import com.jalreza.common.endpoint.UserEventEndPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import static com.jalreza.user_event.Constants.DATE_FORMAT_PATTERN;
import static com.jalreza.user_event.Constants.TIMESTAMP;

public class AdstirUserEventTracker {
    /**
     * Static, but created in the private constructor, so it exists only once getInstance has been
     * called; events wait here in memory until the public key has loaded.
     */
    public static Queue<JSONObject> userDataQueue;
    public static final String uid_type = "google";
    public static EndPoint endPoint = new UserEventEndPoint();

    private AdstirUserEventTracker() {
        userDataQueue = new ArrayDeque<>();
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that happen only once.
     */
    private static class AdstirUserEventTrackerHolder {
        public static final AdstirUserEventTracker INSTANCE = new AdstirUserEventTracker();
    }

    public static AdstirUserEventTracker getInstance() {
        return AdstirUserEventTrackerHolder.INSTANCE;
    }

    private String getUrl(Context context, String udata, String uid) {
        String eck = AdstirUserEventCipherManager.getInstance().getBase64EncCommonKey();
        // Without the wrapped AES key the encrypted udata cannot be paired with a key, so an empty
        // URL is returned and the caller skips the send.
        if (StringUtil.isEmpty(eck)) {
            return "";
        }

        HashMap<String, String> key_value_pairs = new HashMap<>();

        PackageManager packageManager = context.getPackageManager();
        // If the package lookup fails, the error is logged and only app_ver is left out of the
        // query.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            key_value_pairs.put("app_ver", versionName);
        } catch (Exception e) {
            Log.e(e);
        }

        key_value_pairs.put("udata", udata);
        key_value_pairs.put("origin", context.getPackageName());
        key_value_pairs.put("uid_type", uid_type);
        key_value_pairs.put("sdk_ver", String.valueOf(21518));
        key_value_pairs.put("osv", Build.VERSION.RELEASE);
        key_value_pairs.put("device", Build.MODEL);
        key_value_pairs.put("locale", Locale.getDefault().getLanguage());
        key_value_pairs.put("ua", Http.getUA(context));
        key_value_pairs.put("connt", Network.getNetworkEnvName(context));
        key_value_pairs.put("uid", uid);
        key_value_pairs.put("eck", eck);

        try {
            // MCC and MNC are taken from the SIM operator string only when the SIM is ready. A
            // SecurityException from the telephony service is swallowed, and both values are then
            // left out.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String simOperator = telephonyManager.getSimOperator();
                if (!StringUtil.isEmpty(simOperator)) {
                    // The first three digits are the MCC and the rest the MNC, and parsing drops
                    // leading zeros, so "12345" gives mcc 123 and mnc 45, while "12305" gives mnc
                    // 5.
                    String mcc = simOperator.substring(0, 3);
                    String mnc = simOperator.substring(3, simOperator.length());
                    key_value_pairs.put("mcc", String.valueOf(Integer.parseInt(mcc)));
                    key_value_pairs.put("mnc", String.valueOf(Integer.parseInt(mnc)));
                }
            }
        } catch (SecurityException ignored) {
        }

        String url = Http.makeURL(endPoint.get(EndPointType.AD), key_value_pairs);
        return url;
    }

    public void trackEvent(Context context, AdstirUserEvent adstirUserEvent) {
        if (adstirUserEvent == null) {
            Log.e("Unable to send data. event is null.");
            return;
        }

        // Test mode logs both JSON objects and returns before any key request, timestamp or
        // queueing takes place.
        if (AdstirUserEvent.testMode) {
            Log.i("AdstirUserEvent is Test Mode. \n" +
                    "default key-value set :" + adstirUserEvent.original.toString() + '\n' +
                    "optional key-value set :" + adstirUserEvent.optional.toString() + '\n' +
                    "This Data will not be sent to the server."
            );
            return;
        }
        // Both calls run on every event, so a missing key or wrapped key gets another try. The
        // fetch is asynchronous, so this event may still find no RSA key.
        AdstirUserEventCipherManager.getInstance().requestPublicKey();
        AdstirUserEventCipherManager.getInstance().generateCommonKey();

        Date nowDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.JAPAN);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        simpleDateFormat.format(nowDate);

        try {
            // The send time overwrites any earlier TIMESTAMP in the event's own object, so
            // tracking the same event twice updates it.
            adstirUserEvent.original.put(TIMESTAMP, simpleDateFormat.format(nowDate));
        } catch (JSONException e) {
            Log.e(e);
        }

        Map<String, JSONObject> map = new HashMap<>();
        map.put("default", adstirUserEvent.original);
        map.put("optional", adstirUserEvent.optional);

        // The result has the shape {"default": {...}, "optional": {...}}.
        JSONObject jsonObject = new JSONObject(map);
        Log.d("JSON : " + jsonObject.toString());

        // Send the current event and any events queued before the public key was available
        if (AdstirUserEventCipherManager.getInstance().isRsaCipherGenerated()) {
            // The current event is sent first, then the queued ones in arrival order until the
            // queue is empty.
            do {
                trackEvent(context, jsonObject);
                jsonObject = userDataQueue.poll();
            }while (jsonObject != null);
            return;
        }

        try {
            // Queued events exist only in memory and go out with the next trackEvent call that
            // finds an RSA key.
            userDataQueue.offer(jsonObject);
        } catch (ClassCastException | NullPointerException | IllegalArgumentException e) {
            Log.e(e);
        }
        Log.d("Send when next tracking.");
    }

    private void trackEvent(final Context context, final JSONObject userData) {
        final String userAgent = Http.getUA(context);
        // Runs in the GooglePlayId callback. An empty id is treated as an opt-out, and the event
        // is dropped, not queued again.
        GooglePlayId.getGooglePlayId(context, new GooglePlayId.GooglePlayIdListenner() {
            @Override
            public void returnGooglePlayId(String googlePlayId) {
                if (StringUtil.isEmpty(googlePlayId)) {
                    Log.i("User is Optouted. adstir SDK not send to UserData.");
                    return;
                }

                String cipherText = "";
                // If encryption fails, the error is logged and cipherText stays empty, and that
                // empty value is still passed to getUrl.
                try {
                    cipherText = AdstirUserEventCipherManager.getInstance().cryptoAES(userData.toString());
                } catch (Exception e) {
                    Log.e(e);
                }
                final String url = getUrl(context, cipherText, googlePlayId);

                Log.d("track URL: " + url);
                if (StringUtil.isEmpty(url)) {
                    Log.d("url is empty. Nothing to send.");
                    return;
                }
                // The GET runs on its own thread, its response is ignored, and a failed request is
                // not retried.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Http.getHttp(url, 10, userAgent);
                    }
                });
                thread.start();
            }
        });
    }
}
