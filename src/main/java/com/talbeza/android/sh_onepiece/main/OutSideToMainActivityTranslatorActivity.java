/*
 * Relays an outside launch to ToMainActivityAndOtherTranslatorActivity, passing the incoming URI
 * on with an extra timestamp query parameter, then finishes at once.
 */
package com.talbeza.android.sh_onepiece.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

public class OutSideToMainActivityTranslatorActivity extends Activity {
    /**
     * アプリケーション外からMainActivityを呼び出す場合に経由するActivity。
     */
    @Override
    public void onResume() {
        super.onResume();
        Intent fromIntent = getIntent();
        Intent toIntent = new Intent(Intent.ACTION_MAIN);
        toIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        toIntent.setComponent(new ComponentName(this, ToMainActivityAndOtherTranslatorActivity.class));

        Uri uri = fromIntent.getData();
        if (uri != null) {
            // ダミーパラメータを付加する。
            String inboundUrl = uri.toString();
            final StringBuilder builder = new StringBuilder(inboundUrl);
            builder.append(uri.getEncodedQuery() == null ? "?" : "&").append("dummy=").append(System.currentTimeMillis());
            inboundUrl = builder.toString();
            uri = Uri.parse(inboundUrl);
        }
        toIntent.setData(uri);

        // NO_HISTORY keeps the next activity off the back stack once it is left.
        toIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(toIntent);
        finish();// このActivityは残らないようにする
    }
}
