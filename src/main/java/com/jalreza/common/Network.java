/*
 * Classifies the device's active network as wifi, a mobile generation from 2g to 5g, plain mobile
 * or unknown, and reports whether it is connected. From Android Q on, both public methods read the
 * NetworkCapabilities of the active network, and older releases read NetworkInfo. For a cellular
 * network on Android R and later, with READ_PHONE_STATE granted, the first call registers one
 * static PhoneStateListener. Its display-info callbacks update overrideNetworkType, which later
 * calls read to detect non-standalone 5G. Both static fields are shared by every caller in the
 * process.
 */
package com.jalreza.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class Network {
    public static final String ADSTIR_NETWORK_NAME_2G = "2g";
    public static final String ADSTIR_NETWORK_NAME_3G = "3g";
    public static final String ADSTIR_NETWORK_NAME_4G = "4g";
    public static final String ADSTIR_NETWORK_NAME_5G = "5g";
    // pre Android10 の場合に返却される
    public static final String ADSTIR_NETWORK_NAME_MOBILE = "mobile";
    public static final String ADSTIR_NETWORK_NAME_WIFI = "wifi";
    public static final String ADSTIR_NETWORK_NAME_UNKNOWN = "unknown";

    /**
     * Created at most once, on the first qualifying cellular lookup, and it stays registered
     * afterwards.
     */
    public static PhoneStateListener phoneStateListener; // NSA判定用リスナ
    /**
     * Stays -1 until the listener delivers display info, so lookups made before the first callback
     * fall through to getDataNetworkType.
     */
    public static int overrideNetworkType = -1; // 現在接続されているネットワークタイプのオーバライド特別値

    /**
     * 利用所ネットワークの種別をString形式で取得する
     * @param context コンテキスト
     * @return
     *     {@link ADSTIR_NETWORK_NAME_2G}, {@link ADSTIR_NETWORK_NAME_3G}, {@link ADSTIR_NETWORK_NAME_4G}, {@link ADSTIR_NETWORK_NAME_5G}, {@link ADSTIR_NETWORK_NAME_MOBILE},
     *     {@link ADSTIR_NETWORK_NAME_WIFI}, {@link ADSTIR_NETWORK_NAME_UNKNOWN}のいずれかを返却する。
     *     利用所ネットワークがMOBILE<->WIFI間で切り替えが発生した場合には、その切り替え前のタイミングの情報を返却してしまう可能性がある。
     */
    public static final String getNetworkEnvName(Context context) {
        // Below Q the result is the lowercased type name of the active network rather than a
        // generation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getNetworkEnvNameApiLevelQ(context);
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                return Network.ADSTIR_NETWORK_NAME_UNKNOWN;
            }
            if (ni.isConnected()) {
                // Locale.ROOT makes the lowercasing independent of the device language, so a type
                // name such as "WIFI" becomes "wifi" and matches ADSTIR_NETWORK_NAME_WIFI.
                return ni.getTypeName().toLowerCase(java.util.Locale.ROOT);
            } else {
                return Network.ADSTIR_NETWORK_NAME_UNKNOWN;
            }
        }
    }

    // API29以上の場合はこちらを使用
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String getNetworkEnvNameApiLevelQ(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.Network network = cm.getActiveNetwork();
        NetworkCapabilities cap = cm.getNetworkCapabilities(network);

        if (cap == null) {
            // ネットワークが接続されていない場合はNullになる
            return ADSTIR_NETWORK_NAME_UNKNOWN;
        }

        // Wi-Fi is checked first, so a network that reports both Wi-Fi and cellular transports is
        // classified as wifi.
        if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return ADSTIR_NETWORK_NAME_WIFI;
        } else if(cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE no generation is read, and the result is the generic
            // "mobile".
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return ADSTIR_NETWORK_NAME_MOBILE;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The null check ties registration to the first call, so later calls only read
                // overrideNetworkType.
                if (phoneStateListener == null) {
                    // 5GかどうかをPhoneStateListenerで確認して判断する
                    phoneStateListener = new PhoneStateListener(context.getMainExecutor()) {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo displayInfo) {
                            // Rechecked here because the permission can be revoked after the
                            // listener is registered, and in that case the last known value is
                            // kept.
                            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            super.onDisplayInfoChanged(displayInfo);
                            overrideNetworkType = displayInfo.getOverrideNetworkType();
                        }
                    };

                    tm.listen(phoneStateListener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                }
            }

            // These override types are reported as 5g even when getDataNetworkType would say LTE,
            // which is how non-standalone 5G is recognised.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    (overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
                    overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE ||
                    overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO)) {
                return ADSTIR_NETWORK_NAME_5G;
            }

            // Maps the raw data network type to a generation. For example, HSPAP gives "3g" and NR
            // gives "5g".
            switch (tm.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return ADSTIR_NETWORK_NAME_2G;


                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return ADSTIR_NETWORK_NAME_3G;


                case TelephonyManager.NETWORK_TYPE_LTE:
                    return ADSTIR_NETWORK_NAME_4G;

                case TelephonyManager.NETWORK_TYPE_NR:
                    return ADSTIR_NETWORK_NAME_5G;

                // Any type not listed, including an unknown type, gives "unknown".
                default:
                    return ADSTIR_NETWORK_NAME_UNKNOWN;
            }

        }

        // Reached when the network is neither Wi-Fi nor cellular.
        return ADSTIR_NETWORK_NAME_UNKNOWN;
    }


    /**
     * 利用所ネットワークの接続可否を取得する
     * @param context
     * @return まだWifiが未接続状態なのにMOBILEメトリクに遷移が発生した場合には、遷移前のタイミングの情報を返却する可能性がある。
     */
    public static final boolean isConnected(Context context) {
        // Q and later test transports. Older releases accept any active network that reports
        // itself as connected.
        if (Build.VERSION.SDK_INT >= 29){
            return isConnectedApiLevelQ(context);
        }else{
            ConnectivityManager cm
                        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni == null) {
                return false;
            }

            return ni.isConnected();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean isConnectedApiLevelQ(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.Network network = cm.getActiveNetwork();
        NetworkCapabilities cap = cm.getNetworkCapabilities(network);
        // On Q and later, only Wi-Fi or cellular transports count as connected, so an active
        // network with neither transport gives false.
        return cap != null && (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }
}
