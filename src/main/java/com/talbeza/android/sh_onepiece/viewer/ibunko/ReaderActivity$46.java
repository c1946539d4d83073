/*
 * Takes the outcome of a URI action check and either runs the action at once or defers it behind a
 * confirmation dialog. onCheckResult is the only entry point.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;

/** URIのアクション確認結果を受けて、必要なら確認ダイアログを挟んでアクションを実行します。 */
public class ReaderActivity$46 implements ExtensionSchemeUtils.CheckUriActionListener {

    public ReaderActivity$46( ReaderActivity a, String u ) {
        activity = a;
        uri = u;
    }


    /**
     * These are read later by ReaderActivity$46$1 through its outer reference, once the
     * confirmation dialog has returned.
     */
    public final ReaderActivity activity;
    public final String uri;


    @Override
    public void onCheckResult( boolean bSuccess, boolean showWarningDialog ) {
        if ( ! bSuccess ) {
            // アクションを実行しない場合は何もしない
            return;
        }
        if ( ! showWarningDialog ) {
            // 警告が不要ならそのまま実行する
            ReaderActivity.executeUriAction( activity, uri );
            return;
        }

        // 確認ダイアログで承認された場合のみ実行する
        ReaderActivity.showConfirmDialog( activity, new ReaderActivity$46$1( this ) );
    }

}
