/*
 * Confirmation callback built by ReaderActivity$46. A yes answer runs executeUriAction with the
 * activity and URI string held by that outer listener, and a no answer returns without doing
 * anything.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class ReaderActivity$46$1 implements MGDialogManager.TwinBtnAlertDlgListener {

    public ReaderActivity$46$1( ReaderActivity$46 o ) {
        outer = o;
    }


    public final ReaderActivity$46 outer;


    @Override
    public void onResult( boolean yesSelected ) {
        if ( ! yesSelected ) {
            // キャンセルが選択された
            return;
        }
        ReaderActivity$46 o = outer;
        ReaderActivity.executeUriAction( o.activity, o.uri );
    }

}
