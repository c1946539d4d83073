/*
 * Holds one snapshot of zoom and fit-size values plus an int of packed bit flags. set() overwrites
 * all six fields in one call, and the getters decode orientation, scroll lock, the spread flag and
 * scroll mode from flags with shifts and masks. The fields are public, so callers can also write
 * them one by one.
 */
package jp.welvimex.android.mars.core;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * レイアウト情報を保持します。
 *
 * スクロールモードや画面の向きなどの情報が得られます。
 */
public class SpreadMetrics {
    /**
     * 画面の向き
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AcsOrientation {}

    /**
     * スクロールモード
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AcsScroll {}

    /**
     * 実際のズーム率
     */
    public float currentScaleFactor =1.f;
    /**
     * リフロー時の実際のズーム率
     */
    public float currentReflowableScaleFactor =0.f;
    /**
     * 画面フィット基準
     */
    public float fittingScaleFactor =1.f;
    /**
     * フィット時の幅
     */
    public int fittingWidth =0;
    /**
     * フィット時の高さ
     */
    public int fittingHeight =0;

    /**
     * Bit layout read by the getters: bit 2 is scroll lock, bit 3 is the spread flag, bits 4–6 are
     * orientation and bits 7–8 are scroll mode.
     */
    public int flags =0;

    /**
     * Replaces every field, flags included, without any range checks.
     */
    public void set(float inScaleFactor,float inReflowScaleFactor,float inFittingScaleFactor,int inFittingWidth,int inFittingHeight ,int inFlags){
    	currentScaleFactor =inScaleFactor;
        currentReflowableScaleFactor =inReflowScaleFactor;
        fittingScaleFactor =inFittingScaleFactor;
        fittingWidth =inFittingWidth;
        fittingHeight =inFittingHeight;
        flags =inFlags;
    }


    /**
     * 画面の向きを取得する
     * @return 画面の向き
     */
    @AcsOrientation
    public int getOrientation(){
        // Three bits, so the result is 0–7; for example, flags 0x25 shifted right by 4 gives 2,
        // and masking with 0x07 keeps 2.
        final int w =(flags>>4)&0x07;
        return w;
    }

    /**
     * フィット用のズーム率を取得する。
     * 
     * @return フィット用のズーム率。
     */
    public float getFittingScaleFactor(){
        return fittingScaleFactor;
    }

    /**
     * @return フラグ
     */
    public int getFlags(){
        return flags;
    }



    /**
     * 画面の縦横スクロールロックかどうかを取得する。
     * @return スクロールロックならtrue
     */
    public boolean isScrollLocked(){
        // With flags 0x25, bit 2 is set, so this returns true.
        return (flags &0x04)!=0;//0000,0100
    }

    /**
     * 見開きフラグが立っているかを取得する。
     * @return フラグが立っている時true
     */
    public boolean isSpreadFlagSet(){
        // Bit 3 only; flags 0x25 leaves it clear, so this returns false.
        return (flags &0x08)!=0;
    }

    /**
     * スクロールモードを取得する
     * @return スクロールモード
     */
    @AcsScroll
    public int getScrollMode(){
        // Two bits, so the result is 0–3; for example, flags 0x180 shifted right by 7 gives 3.
        final int w =(flags>>7)&0x03;
        return w;
    }

    /**
     * オブジェクトの文字列表現を返します。
     * @return 文字列
     */
    @NonNull
    @Override
    public String toString() {
        // flags is not included in the text, so two instances that differ only in flags print the
        // same.
        StringBuilder buf =new StringBuilder();
        buf.append("SpreadMetrics(");
        buf.append("currentScaleFactor=");
        buf.append(currentScaleFactor);
        buf.append(", currentReflowableScaleFactor=");
        buf.append(currentReflowableScaleFactor);
        buf.append(", fittingScaleFactor=");
        buf.append(fittingScaleFactor);
        buf.append(", fittingWidth=");
        buf.append(fittingWidth);
        buf.append(", fittingHeight=");
        buf.append(fittingHeight);
        buf.append(")");
        return buf.toString();
    }
}
