/*
 * Decodes images from files, streams and assets, optionally downsampled toward a target size, and
 * rescales bitmaps. Each size-limited decoder takes two streams over the same data: the first is
 * read only for the image bounds, which fix the sample size, and the second is decoded at that
 * sample size in RGB_565. decodeFileScaled and decodeFile open both streams themselves and hand
 * them to decodeScaled and decodeSampled. The two nested stream classes filter the reads or skips
 * of a wrapped stream.
 */
package com.talbeza.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmapのリサイズや読み込みなどの汎用的な処理.
 */
public final class BitmapUtils {

    /*
     * ぷらっく対策のInputStream
     */
    public static class PlurkInputStream extends FilterInputStream {

        protected PlurkInputStream() {
            super(null);
        }

        @Override
        public int read(byte buffer[], int offset, int count) throws IOException {
            // After the wrapped read, scans the whole buffer from index 6 to length-5, not only
            // the bytes just read. At each comma byte, the byte after it is zeroed when it is in
            // 1..0x30 and the next byte is 0, and the same test is made on the third and fourth
            // bytes after the comma. The count from the wrapped read is returned unchanged.
            int result = super.read(buffer, offset, count);
            for (int i = 6; i < buffer.length - 4; i++) {
                if (buffer[i] == ',') {
                    if (buffer[i + 2] == 0x00 && buffer[i + 1] > 0x00 && buffer[i + 1] <= 0x30) {
                        buffer[i + 1] = 0x00;
                    }
                    if (buffer[i + 4] == 0x00 && buffer[i + 3] > 0x00 && buffer[i + 3] <= 0x30) {
                        buffer[i + 3] = 0x00;
                    }
                }
            }
            return result;
        }
    }

    /**
     * 要求されたバイト数をスキップできなくなるまで繰り返しスキップするInputStream
     */
    public static class PatchInputStream extends FilterInputStream {

        public PatchInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = 0;
            // Keeps skipping until n bytes are skipped or the wrapped skip returns 0; asking for
            // 100 from a stream that skips 40 then 60 returns 100, while 40 then 0 returns 40.
            while (skipped < n) {
                long result = in.skip(n - skipped);
                if (result == 0) {
                    break;
                }
                skipped += result;
            }
            return skipped;
        }
    }

    /**
     * ファイル名からリサイズして読み込む
     *
     * @return bitmapデータ
     */
    public static Bitmap decodeFileScaled(String filename, int targetWidth, int targetHeight) throws IOException {
        // A null filename returns null; a missing file throws FileNotFoundException from the first
        // open.
        if (filename == null) {
            return null;
        }
        Bitmap bitmap = null;
        File file = new File(filename);
        FileInputStream fileBoundsStream = null;
        FileInputStream fileBitmapStream = null;
        try {
            // Two streams are opened because the bounds pass consumes the first; both are closed
            // in finally, and close errors are only printed.
            fileBoundsStream = new FileInputStream(file);
            fileBitmapStream = new FileInputStream(file);
            bitmap = decodeScaled(fileBoundsStream, fileBitmapStream, targetWidth, targetHeight);
        } finally {
            try {
                if (fileBoundsStream != null) {
                    fileBoundsStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fileBitmapStream != null) {
                    fileBitmapStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * 画像をリサイズして読み込む
     *
     * @return bitmapデータ
     */
    public static Bitmap decodeScaled(InputStream boundsStream, InputStream bitmapStream, int targetWidth, int targetHeight) {
        if ((boundsStream == null) || (bitmapStream == null)) {
            return null;
        }
        Bitmap result = null;
        BitmapFactory.Options boundsOption = new BitmapFactory.Options();
        boundsOption.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(boundsStream, null, boundsOption);
        // Proceeds only if the bounds decode wasn't cancelled and found a size, since outWidth and
        // outHeight stay -1 when the data can't be read; otherwise null is returned.
        if (!boundsOption.mCancel
                && (boundsOption.outWidth != -1)
                && (boundsOption.outHeight != -1)) {
            float r;
            // The ratio compares the longer side with its own target; 3000x2000 against a 1000 px
            // target width gives 3.0 and a sample of 3, and a ratio below 1 keeps the sample at 1,
            // so nothing is enlarged.
            if (boundsOption.outWidth > boundsOption.outHeight) {
                r = boundsOption.outWidth / (float) targetWidth;
            } else {
                r = boundsOption.outHeight / (float) targetHeight;
            }
            int sample;
            if (r < 1) {
                sample = 1;
            } else {
                sample = Math.round(r);
            }

            BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
            bitmapOption.inSampleSize = sample;
            // Turns off density scaling and decodes at 16 bits per pixel without alpha, half the
            // memory of ARGB_8888.
            bitmapOption.inScaled = false;
            bitmapOption.inPreferredConfig = Bitmap.Config.RGB_565;
            result = BitmapFactory.decodeStream(bitmapStream, null, bitmapOption);
        }

        return result;
    }

    /**
     * 画像をリサイズして読み込む
     *
     * @param targetSize
     *            大きいほうの縦or横サイズ
     * @return bitmapデータ
     */
    public static Bitmap decodeFile(String filename, int targetSize) {
        FileInputStream boundsStream = null;
        FileInputStream bitmapStream = null;
        try {
            // If the second open fails, the first stream is closed and null returned; on success
            // both streams go to decodeSampled, which closes them.
            boundsStream = new FileInputStream(filename);
            bitmapStream = new FileInputStream(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                if (boundsStream != null) {
                    boundsStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return null;
        }
        return decodeSampled(boundsStream, bitmapStream, targetSize);
    }

    /**
     * 画像をリサイズして読み込む
     *
     * @param targetSize
     *            大きいほうの縦or横サイズ
     * @return bitmapデータ
     */
    public static Bitmap decodeSampled(InputStream boundsStream, InputStream bitmapStream, int targetSize) {
        // 先に画像サイズ情報のみ取得
        // 次に画像情報を参照してサンプリングレートを計算
        // サンプリングして画像読み込み

        BitmapFactory.Options boundsOption = new BitmapFactory.Options();
        // -1 selects a 1024 px limit.
        if (targetSize == -1) {
            targetSize = 1024;
        }
        // The bounds stream is wrapped so skips requested by the decoder run as far as the data
        // allows.
        InputStream in = new PatchInputStream(boundsStream);
        boundsOption.inJustDecodeBounds = true;
        boundsOption.inScaled = false;
        BitmapFactory.decodeStream(in, null, boundsOption);

        // 画像が大きければサンプリング指定
        int sample = 1;
        // The sample is the power of 2 nearest, on a log scale, to longest side / targetSize;
        // 4000x3000 with 1024 gives a ratio of 0.256, log2 of 3.9 rounds to 2, so the sample is 4
        // and the result about 1000x750. Images within the limit keep sample 1.
        if ((boundsOption.outHeight > targetSize)
                || (boundsOption.outWidth > targetSize)) {
            double r = (double) targetSize
                    / (double) Math.max(boundsOption.outHeight, boundsOption.outWidth);
            double c = Math.log(r) / Math.log(0.5);
            int powerOf2 = (int) Math.round(c);
            sample = (int) Math.pow(2, powerOf2);
        }

        // サンプリングレートを指定して画像読み込み
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        bitmapOption.inSampleSize = sample;
        bitmapOption.inScaled = false;
        bitmapOption.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap result = BitmapFactory.decodeStream(bitmapStream, null, bitmapOption);

        // ストリームを閉じる
        try {
            // Closing the wrapper also closes boundsStream; close errors are only printed.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bitmapStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public enum ScaleType {
        FIT_XY,
        SCALE_MATCH
    }

    public static Bitmap scaleBitmap(BitmapUtils.ScaleType scaleType, Bitmap targetBitmap, int width, int height, boolean filter) {
        // A null scaleType throws NullPointerException at the switch.
        switch (scaleType) {
            case FIT_XY: {
                return Bitmap.createScaledBitmap(targetBitmap, width, height, filter);
            }

            case SCALE_MATCH: {

                // SCALE_MATCH fits the bitmap inside width x height with its aspect ratio kept: if
                // the box's aspect is no wider than the bitmap's, width stays and height shrinks,
                // otherwise height stays; a 400x400 box and an 800x400 bitmap give 400x200.
                if (((float) width / (float) height)
                        <= ((float) targetBitmap.getWidth() / (float) targetBitmap
                        .getHeight())) {

                    height = (int) (targetBitmap.getHeight()
                            * ((float) width / targetBitmap.getWidth()));

                } else {

                    width = (int) (targetBitmap.getWidth()
                            * ((float) height / targetBitmap.getHeight()));
                }

                return Bitmap.createScaledBitmap(targetBitmap, width, height, filter);
            }

            // Reached by neither declared constant; it stretches like FIT_XY.
            default:
                return Bitmap.createScaledBitmap(targetBitmap, width, height, filter);
        }
    }

    public enum FlipType {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * Decodes an image packaged in the app's assets, e.g. "image/loading.png". Returns null when
     * the asset is not there or can't be read.
     */
    public static Bitmap loadAssetImage(android.content.Context context, String path) {
        try (InputStream stream = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
