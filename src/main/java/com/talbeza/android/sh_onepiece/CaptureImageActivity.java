/*
 * Runs the camera for a WebView image capture and reports the outcome by broadcast. onCreate asks
 * the capture app to write the image to the URI in this activity's intent data. onActivityResult
 * then sends the result code under the action that getIntentFilter matches and finishes.
 */
package com.talbeza.android.sh_onepiece;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.MediaStore;

public class CaptureImageActivity extends Activity {
    
    /**
     * Receivers register with this filter to get the capture result sent from onActivityResult.
     */
    public static final IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CaptureImageActivity#ACTION_WEBVIEW_OPEN_CAMERA_IMAGE_CAPTURE");
        return intentFilter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is sent; the image itself is at the output URI the caller supplied.
        Intent intent = new Intent("CaptureImageActivity#ACTION_WEBVIEW_OPEN_CAMERA_IMAGE_CAPTURE");
        intent.putExtra("WebViewWithFooter#CAPTURE_IMAGE_RESULT_CODE_EXTRA", resultCode);
        sendBroadcast(intent);
        finish();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.getIntent().getData());
        intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The capture starts only on first creation, so a recreated activity waits for the capture
        // already running instead of launching a second one.
        if (savedInstanceState == null) {
            startActivityForResult(intent, 1);
        }

    }
}
