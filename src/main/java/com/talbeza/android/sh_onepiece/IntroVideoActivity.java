/*
 * Turns an incoming video link into a YouTube watch URL, hands it to any app that views it, and
 * then closes.
 */
package com.talbeza.android.sh_onepiece;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 紹介動画を再生する。"ytv://動画ID" で渡された YouTube の動画を、YouTube のアプリかブラウザで開く。
 */
public class IntroVideoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        String videoId = data == null ? null : data.getHost();
        if (videoId != null && videoId.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The activity closes every time, even when the id is missing or no app can open the link.
        finish();
    }
}
