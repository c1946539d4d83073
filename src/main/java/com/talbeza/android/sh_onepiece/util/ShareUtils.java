/*
 * Launches the system share chooser for text, for a URL, or for text with an image. Each entry
 * point builds an ACTION_SEND intent and passes it to start. start records the request code in the
 * public static fields when the code is zero or more, then launches the chooser either for a
 * result or as a new task.
 */
package com.talbeza.android.sh_onepiece.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * SNSなどへの共有（ACTION_SEND）を起動する共通関数。
 * 要求コードが0以上なら、共有から戻ったときのためにその種別を覚えておく（7:Twitter、8:Facebook、9:LINE）。
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    /** 要求コード付きの共有から戻るのを待っている間は true */
    public static boolean sharedReadPending = false;

    /** 最後に要求コード付きで起動した共有の要求コード */
    public static int shareType = -1;

    /**
     * 文字と画像を共有する。画像がなければ文字だけ。
     */
    public static void shareWithImage(Context context, String text, Bitmap image, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Uri imageUri = null;
        if (image != null) {
            // EXTRA_STREAM takes a URI, so the bitmap is first inserted into the media store,
            // titled with the text; a null answer leaves imageUri null.
            String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, text, null);
            if (inserted != null) {
                imageUri = Uri.parse(inserted);
            }
        }
        if (imageUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            // Without a stored image, the share falls back to text only.
            intent.setType("text/plain");
        }
        start(context, intent, requestCode);
    }

    /**
     * URLを共有する
     */
    public static void shareUrl(Context context, String url, int requestCode) {
        shareText(context, url, requestCode);
    }

    /**
     * 文字を共有する
     */
    public static void shareText(Context context, String text, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent, requestCode);
    }

    private static void start(Context context, Intent intent, int requestCode) {
        Intent chooser = Intent.createChooser(intent, null);
        // A negative code leaves the previously recorded type and the pending flag as they were.
        if (requestCode >= 0) {
            shareType = requestCode;
            sharedReadPending = true;
        }
        // For example, code 8 from an activity starts the chooser for a result with code 8; code
        // -1, or any context that is not an activity, starts it as a new task, which such a
        // context requires.
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(chooser, requestCode);
        } else {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }
}
