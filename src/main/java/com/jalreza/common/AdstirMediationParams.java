/*
 * Parses a mediation parameter string into a media ID, a starting spot number, the list of allowed
 * spot numbers and an optional ad size. The constructor first reads the string as JSON with keys
 * mediaId, spotNo, spotNos, width and height. Any failure other than a validation error makes it
 * read the string again as "mediaId,spotNo". The public fields are set only by the constructor,
 * and the getters return them as they are, including the spotNos array itself.
 */
package com.jalreza.common;

import android.text.TextUtils;

import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdstirMediationParams {
    /** コンストラクタ内で正常にインスタンスが生成された場合に代入されるメディアID */
    public String mediaId;
    
    /** コンストラクタ内で正常にインスタンスが生成された場合に代入される広告枠番号(広告初期表示用) */
    public int spotNo;
    
    /** コンストラクタ内で正常にインスタンスが生成された場合に代入される広告枠番号(広告枠番号一覧) */
    public int[] spotNos;
    
    /** コンストラクタ内で正常にインスタンスが生成された場合に代入される広告幅 */
    public int width;
    
    /** コンストラクタ内で正常にインスタンスが生成された場合に代入される広告高さ */
    public int height;
    
    /**
     * パラメータ文字列から初期化クラスを生成する固有処理
     * @param str
     */
    public AdstirMediationParams(String str) {
        Log.d(str);
        // This check sits outside the try, so a null string is rejected here and never reaches the
        // comma-separated fallback.
        if (str == null) {
            throw new NullPointerException("Invalid Mediation Parameter. Parameter is null.");
        }

		try {
			JSONObject params = new JSONObject(str);
            // A missing mediaId or spotNo key throws JSONException, not a validation error, so the
            // string goes on to the "mediaId,spotNo" fallback.
            mediaId = params.getString("mediaId");
            if (TextUtils.isEmpty(mediaId)) {
                throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
            }
            spotNo = params.getInt("spotNo");
            JSONArray spotNosArray = params.optJSONArray("spotNos");
            // If spotNos is absent, the list holds only spotNo.
            if (spotNosArray == null) {
                spotNos = new int[]{ spotNo };
            } else {
                spotNos = new int[spotNosArray.length()];
                boolean hasSpotNo = false;
                for (int i=0; i<spotNosArray.length(); i++) {
                    spotNos[i] = spotNosArray.getInt(i);
                    // Once a match is found the flag stays true, and the loop still copies the
                    // remaining entries.
                    if (!hasSpotNo) {
                        hasSpotNo = spotNos[i] == spotNo;
                    }
                }
                // For example, spotNo 3 with spotNos [1,2] is rejected, while spotNos [2,3] is
                // accepted.
                if (!hasSpotNo) {
                    throw new InvalidParameterException("Invalid AdMob Mediation Parameter. spotNos does not contain spotNo.");
                }
            }
            // optInt returns 0 for an absent key, so an omitted size reads as 0 x 0.
            width = params.optInt("width");
            height = params.optInt("height");
            // Width and height must both be set or both be 0. For example, 320 x 0 is rejected.
            if ((width == 0 && height != 0) || (width != 0 && height == 0)) {
                throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
            }
        }
        catch (InvalidParameterException e) {
            // Rethrowing keeps validation failures out of the generic catch below, so a malformed
            // JSON value is not read again as comma-separated text.
            throw e;
        }
        catch (Exception e) {
            // JSONとして解釈できない場合は "mediaId,spotNo" 形式として扱う
            String[] strings;
            int length;
            // The fallback can be reached only before width is assigned, so in this path width and
            // height always stay 0. String.split drops trailing empty strings, so "abc," gives one
            // element and is rejected, while "abc,12" gives two.
            strings = str.split(",");
            length = strings.length;
            if (length != 2) {
                throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
            }
            
            try {
                // Integer.parseInt does not trim, so "abc, 12" fails on " 12" and the
                // NumberFormatException names the bad part.
                spotNo = Integer.parseInt(strings[1]);
                spotNos = new int[] { spotNo }; 
            }
            catch (NumberFormatException e1) {
                String errorString = strings[1] + " is not Number.";
                throw new NumberFormatException(errorString);
            }
            catch (Exception e1) {
                throw e1;
            }
            
            mediaId = strings[0];
            // ",12" splits into an empty mediaId and "12", so it passes the length check but is
            // rejected here.
            if (TextUtils.isEmpty(mediaId)) {
                throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
            }
        }
    }
    
    /**
     * コンストラクタ内で正常にインスタンスが生成された場合に代入される広告枠高さを返す
     * @return 広告枠高さ
     */
    public int getHeight() {
        return height;
    }
    
    /**
     * コンストラクタ内で正常にインスタンスが生成された場合に代入されるメディアIDを返す
     * @return メディアID
     */
    public String getMediaId() {
        return mediaId;
    }
    
    /**
     * コンストラクタ内で正常にインスタンスが生成された場合に代入される広告枠番号(画面初期表示用)を返す
     * @return 広告枠番号
     */
    public int getSpotNo() {
        return spotNo;
    }
    
    /**
     * コンストラクタ内で正常にインスタンスが生成された場合に代入される広告枠番号(広告枠番号一覧)を返す
     * @return 広告枠番号
     */
    public int[] getSpotNos() {
        return spotNos;
    }

    /**
     * コンストラクタ内で正常にインスタンスが生成された場合に代入される広告枠幅を返す
     * @return 広告枠幅
     */
    public int getWidth() {
        return width;
    }
}
