/*
 * Collects the fields of one user event into two JSON objects and holds the process-wide settings
 * used when events are sent. Builder setters write the fixed keys from Constants into original and
 * caller-chosen keys into optional, and build() adds the event name and the media symbol, then
 * returns the builder's own event object. setMediaSymbol must be called with a non-empty value
 * before build(); until then build() returns null. setMediaSymbol also starts the public key fetch
 * in AdstirUserEventCipherManager, and AdstirUserEventTracker later reads original, optional and
 * testMode to send the event or only log it.
 */
package com.jalreza.user_event;

import com.jalreza.common.Log;
import com.jalreza.common.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.jalreza.user_event.Constants.CATEGORY;
import static com.jalreza.user_event.Constants.DATE_FORMAT_PATTERN;
import static com.jalreza.user_event.Constants.EPISODE;
import static com.jalreza.user_event.Constants.EVENT;
import static com.jalreza.user_event.Constants.INSTALL_DATETIME;
import static com.jalreza.user_event.Constants.MEDIA_SYMBOL;
import static com.jalreza.user_event.Constants.PAYMENT_AMOUNT;
import static com.jalreza.user_event.Constants.PAYMENT_RATE;
import static com.jalreza.user_event.Constants.TITLE;
import static com.jalreza.user_event.Constants.USER_NAME;

/**
 * ユーザーイベントをTrackするための情報を格納するclass<br>
 * ユーザーイベントに関する設定を行う
 */
public final class AdstirUserEvent {
    /**
     * Shared by every event and builder. It stays empty until setMediaSymbol succeeds, and build()
     * refuses to produce an event while it is empty.
     */
    public static String MediaSymbol = "";
    /**
     * Read by AdstirUserEventTracker.trackEvent, which logs the event instead of sending it when
     * this is true; it defaults to false.
     */
    public static boolean    testMode;
    /**
     * Holds the fixed keys named in Constants, such as EVENT, CATEGORY and MEDIA_SYMBOL; the
     * tracker adds TIMESTAMP and sends this object under "default".
     */
    public JSONObject original = new JSONObject();
    /**
     * Holds the keys added through setParameter, each checked by validKey first; the tracker sends
     * this object under "optional".
     */
    public JSONObject optional = new JSONObject();

    /**
     * Private, so events are created only through Builder.
     */
    private AdstirUserEvent() { }

    /**
     * mediaSymbolを設定する
     * @param symbol 媒体を表す文字列
     */
    public static void setMediaSymbol(String symbol) {
        // A symbol that StringUtil.isEmpty rejects is logged and ignored, so the previous symbol
        // is kept and no key fetch is started.
        if (StringUtil.isEmpty(symbol)) {
            Log.e("not-null and blank can not be set to a symbol.");
            return;
        }
        MediaSymbol = symbol;
        // Setting the symbol also starts fetching the RSA public key in the background, so a key
        // may be ready by the first trackEvent. requestPublicKey returns at once if a key is
        // already loaded or being loaded.
        AdstirUserEventCipherManager.getInstance().requestPublicKey();
    }

    /**
     * test modeの設定を行う
     * test modeの間は、ユーザーイベントを送信しない
     * @param testEnable true: test ON / false default: test off
     */
    public static void setTestMode(boolean testEnable) {
        AdstirUserEvent.testMode = testEnable;
    }

    /**
     * 設定されたmediaSymbolを返す
     * @return 媒体を表す文字列
     */
    public static String getMediaSymbol() {
        return MediaSymbol;
    }

    /**
     * udata用のpath,valueとして正しいかを検証する
     * @param key attributeの名前
     * @return true :正しい / false :不正な文字
     */
    public static boolean validKey(String key) {
        if (StringUtil.isEmpty(key)) {
            return false;
        }
        // The whole string must consist of word characters or hyphens, so "user_id-2" passes and
        // "user.id" or "a b" fails. By default Java's \w covers only ASCII letters, digits and
        // underscore.
        return key.matches("^[\\w-]+$");
    }

    /**
     * Copies the current static MediaSymbol into original. Because build() calls this last, the
     * symbol in effect at build time is the one stored.
     */
    private AdstirUserEvent setMediaSymbolToObject() {
        try {
            this.original.put(MEDIA_SYMBOL, getMediaSymbol());
        } catch (JSONException e) {
            Log.e(e);
        }
        return this;
    }


    /**
     * ユーザーイベントタグの情報を保持するためのクラス<br>
     * Builderクラスを使ってユーザーイベントタグで使用する設定を行う
     */
    @SuppressWarnings("WeakerAccess")
    public final static class Builder {
        /**
         * Each builder owns one event, and build() returns this same object, so a setter called
         * after build() changes the event that was already returned.
         */
        public AdstirUserEvent event = new AdstirUserEvent();

        /**
         * AdstirUserEventを生成する
         * @param name イベントの名前
         * @return 設定の詰まったAdstirUserEventオブジェクト
         */
        public AdstirUserEvent build(String name) {
            // This check runs before anything else, so with no symbol the name is not stored and
            // null is returned.
            if (StringUtil.isEmpty(getMediaSymbol())) {
                Log.e("Media Symbol is not set.\n" +
                        "Please set with setMediaSymbol()");
                return null;
            }

            // An empty name only logs an error and leaves any existing EVENT key as it is; the
            // event is still built, which is what the no-argument build() relies on.
            if (StringUtil.isEmpty(name)) {
                Log.e("Event has not been set.");
            } else {
                try {
                    this.event.original.put(EVENT, name);
                } catch (JSONException e) {
                    Log.e(e);
                }
            }

            return event.setMediaSymbolToObject();
        }

        /**
         * AdstirUserEventを生成する
         * @return 設定の詰まったAdstirUserEventオブジェクト
         */
        public AdstirUserEvent build() {
            return build("");
        }

        /**
         * イベントのカテゴリを<code>String</code>で設定する
         * カテゴリ：媒体内に複数の書き込み箇所がある場合それを区別するための情報
         * @param category イベントを割り当てるカテゴリ
         * @return {@link AdstirUserEvent.Builder}
         */
        public Builder setCategory(String category) {
            // A single category is stored as a one-element JSON array, so both overloads produce
            // the same shape; an empty value removes the key instead.
            Log.d("category is " + category);
            if (StringUtil.isEmpty(category)) {
                this.event.original.remove(CATEGORY);
                return this;
            }
            try {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(category);
                this.event.original.put(CATEGORY, jsonArray);
            } catch (JSONException e) {
                Log.e(e);
            }
            return this;
        }

        /**
         * イベントのカテゴリを<code>List<String></code>で設定する
         * カテゴリ：媒体内に複数の書き込み箇所がある場合それを区別するための情報
         * @param category イベントを割り当てるカテゴリ
         * @return {@link AdstirUserEvent.Builder}
         */
        public Builder setCategory(List<String> category) {
            Log.d("categocy is " + category);
            try {
                JSONArray jsonArray = new JSONArray();
                // Empty entries are skipped, so ["a", "", "b"] becomes ["a","b"].
                for (String str : category) {
                    if (StringUtil.isEmpty(str)) {
                        continue;
                    }
                    jsonArray.put(str);
                }
                // If every entry was skipped, the key is removed rather than set to an empty
                // array, which matches the single-string overload.
                if (jsonArray.length() <= 0) {
                    Log.d("category is null value.");
                    this.event.original.remove(CATEGORY);
                } else {
                    this.event.original.put(CATEGORY, jsonArray);
                }
            } catch (JSONException e) {
                Log.e(e);
            }
            return this;
        }

        /**
         * ユーザーがアプリをインストールした日時を設定する
         * @param date インストールをした日時
         * @return {@link AdstirUserEvent.Builder}
         */
        public Builder setInstallDatetime(Date date) {
            // A null date removes any install time stored earlier instead of keeping it.
            if (date == null) {
                Log.e("setInstallDatetime argment is not arrow null.");
                this.event.original.remove(INSTALL_DATETIME);
                return this;
            }
            // The date is formatted with the pattern from Constants in Tokyo time, so the trailing
            // Z field prints the offset +0900.
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_PATTERN);
            formatter.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            try {
                this.event.original.put(INSTALL_DATETIME, formatter.format(date));
            } catch (JSONException e) {
                Log.e(e);
            }
            return this;
        }

        /**
         * 「USER_NAME」設定 <br/>
         * @param value ユーザー名
         * @return {@link Builder}
         */
        public Builder setUserName(String value) {
            Log.d("UserName is " + value);
            try {
                // Unlike the category and date setters, this passes the value straight to
                // JSONObject.put; in org.json, putting a null value removes the key.
                this.event.original.put(USER_NAME, value);
            } catch (JSONException e) {
                Log.e(e);
            }
            return this;
        }


        /**
         * 「PAYMENT_RATE」設定 <br/>
         * 以下の定数が使用できます
         * <ul>
         *     <li>{@link com.jalreza.user_event.Constants.PaymentRate#NO}</li>
         *     <li>{@link com.jalreza.user_event.Constants.PaymentRate#HEAVY}</li>
         *     <li>{@link com.jalreza.user_event.Constants.PaymentRate#MEDIUM}</li>
         *     <li>{@link com.jalreza.user_event.Constants.PaymentRate#LOW}</li>
         * </ul>
         * @param value {@link Constants.PaymentRate#NO} or {@link Constants.PaymentRate#HEAVY} or {@link Constants.PaymentRate#MEDIUM} or {@link Constants.PaymentRate#LOW}
         * @return {@link Builder}
         */
        public Builder setPaymentRate(final String value) {
            Log.d("PaymentRate is " + value);
            try {
                // Any string is stored; the PaymentRate constants are only suggested, not
                // enforced.
                this.event.original.put(PAYMENT_RATE, value);
            } catch (JSONException e) {
                Log.e(e);
            }
            return this;
        }

        /**
         * 「TITLE」設定 <br/>
         * ページタイトルを設定します <br/>
         * @param value ページのタイトル
         * @return {@link Builder}
         */
        public Builder setTitle(String value) {
            Log.d("Title is " + value);
            try {
                this.event.original.put(TITLE, value);
            } catch (JSONException e) {
                Log.e(e);
            }
            return this;
        }

        /**
         * 「EPISODE」設定 <br/>
         * 書籍やゲームで言う話数
         * @param episode セグメント番号
         * @return {@link Builder}
         */
        public Builder setEpisode(int episode) {
            Log.d("Episode is " + episode);
            try {
                // Stored as a JSON number rather than a string, as is the amount below.
                this.event.original.put(EPISODE, episode);
            } catch (JSONException e) {
                Log.e(e);
            }
            return this;
        }

        /**
         * 「PAYMENT_AMOUNT」設定 <br/>
         * 購入したアイテムの金額
         * @param amount 購入金額
         * @return {@link Builder}
         */
        public Builder setPaymentAmount(int amount) {
            Log.d("PaymentAmount is " + amount);
            try {
                this.event.original.put(PAYMENT_AMOUNT, amount);
            } catch (JSONException e) {
                Log.e(e);
            }
            return this;
        }

        /**
         * 独自のパラメーターを追加する(ネスト非対応)
         * @param key 追加するキー
         * @param value 追加するバリュー
         * @return {@link Builder}
         */
        public Builder setParameter(String key, int value) {
            // An invalid key is logged together with its value and dropped, and the builder is
            // returned unchanged so chained calls continue.
            if (!AdstirUserEvent.validKey(key)) {
                Log.e("Invalid key :" + key + ".input value [ " + value + " ] is not set. Please set Alphanumeric, - and _" );
                return this;
            }
            try {
                // A repeated key overwrites the earlier value whatever its type, because all three
                // overloads write into the same optional object.
                this.event.optional.put(key, value);
            } catch (JSONException e) {
                Log.e(e);
            }
            return this;
        }

        /**
         * 独自のパラメーターを追加する(ネスト非対応)
         * @param key 追加するキー
         * @param value 追加するバリュー
         * @return {@link Builder}
         */
        public Builder setParameter(String key, String value) {
            if (!AdstirUserEvent.validKey(key)) {
                Log.e("Invalid key :" + key + ".input value [ " + value + " ] is not set. Please set Alphanumeric, - and _" );
                return this;
            }
            try {
                this.event.optional.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 独自のパラメーターを追加する(ネスト非対応)
         * @param key 追加するキー
         * @param value 追加するバリュー
         * @return {@link Builder}
         */
        public Builder setParameter(String key, boolean value) {
            if (!AdstirUserEvent.validKey(key)) {
                Log.e("Invalid key :" + key + ".input value [ " + value + " ] is not set. Please set Alphanumeric, - and _" );
                return this;
            }
            try {
                this.event.optional.put(key, value);
            } catch (JSONException e) {
                Log.e(e);
            }
            return this;
        }
    }
}
