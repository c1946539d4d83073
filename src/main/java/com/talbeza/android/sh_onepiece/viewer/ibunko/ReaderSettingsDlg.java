/*
 * Maps between the page-animation choice buttons and the integer stored under "pageanim", which is
 * a PageAnimationType ordinal or -1 for no animation.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.bookreader.BookPageView;

public final class ReaderSettingsDlg {

    public static final int defaultPageAnimation = BookPageView.PageAnimationType.SLIDE.ordinal();
    public static final int fallbackPageAnimation = BookPageView.PageAnimationType.SLIDE.ordinal();

    /**
     * The curl button gives CURL's ordinal, slide gives SLIDE's, none gives -1, and any other id
     * gives the default, SLIDE.
     */
    public final int toAnimationOrdinal(int view_id){
        if (view_id == R.id.btn_set_oper_pa_curl)
            return BookPageView.PageAnimationType.CURL.ordinal();
        else if (view_id == R.id.btn_set_oper_pa_slide)
            return BookPageView.PageAnimationType.SLIDE.ordinal();
        else if (view_id == R.id.btn_set_oper_pa_none)
            return -1;
        else
            return defaultPageAnimation;
    }

    /**
     * 現在設定されている閲覧アニメーションに対応した設定項目ボタンのIDを取得します
     * @return 現在の設定内容を反映した、閲覧アニメーション設定項目の選択肢IDの一つ
     */
    public final int getPageAnimationButtonId() {
        // Any stored value other than the CURL or SLIDE ordinal, including -1, selects the none
        // button.
        int anim = Config.getInstance().getValue("pageanim", Integer.valueOf(defaultPageAnimation));
        if (anim == BookPageView.PageAnimationType.CURL.ordinal())
            return R.id.btn_set_oper_pa_curl;
        else if (anim == BookPageView.PageAnimationType.SLIDE.ordinal())
            return R.id.btn_set_oper_pa_slide;
        else
            return R.id.btn_set_oper_pa_none;
    }
}
