/*
 * Stores bitmaps in app-private files encrypted with AES and reads them back. The key is a string
 * kept in the "pref_store_top_view" preferences under "key_secret_key"; getSecretKey turns it into
 * a key and caches it in the singleton. saveBitmap compresses to PNG, encrypts, writes the file
 * under a URL-encoded name and appends that name to a comma-separated list in the same
 * preferences. loadBitmap reads the file, decrypts it and decodes it. Errors in encryption and
 * file access are caught rather than thrown, and loadBitmap then returns null.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocalDataSaveManager {
    public static LocalDataSaveManager instance;

    /** シークレットキー */
    public SecretKeySpec sskey = null;

    /**
     * Created lazily on the first call; the same instance, and so the cached key, serves every
     * later caller.
     */
    public static LocalDataSaveManager getInstance() {
        if (instance == null) {
            instance = new LocalDataSaveManager();
        }
        return instance;
    }

    /**
     * シークレットキーの確認を行う
     * @return true=シークレットキーが存在する, /  false=存在しない
     */
    public boolean hasSecretKey() {
        // Reports only the cached key; it is false until getSecretKey has found one in
        // preferences.
        return (sskey != null);
    }

    /**
     * 画像のデータを暗号化して端末内へ保存を行う
     *
     * @param fName 保存時のファイル名
     * @param image 保存する画像
     * @param context コンテキスト
     */
    public void saveBitmap(String fName, Bitmap image, Context context) {
        // 画像をPNG形式のbyte[]へ変換
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The quality value is ignored for PNG, which is lossless.
        image.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] target = bos.toByteArray();

        byte[] byte_en = null;

        SecretKeySpec sskey = getSecretKey(context);
        if (sskey != null) {
            // 暗号化に必要なキーが正常なら
            try{
                // 暗号化
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, sskey);
                // A stored key whose byte length is not 16, 24 or 32 makes init throw, which lands
                // in the catch and skips the save.
                byte_en = cipher.doFinal(target);
            }catch(Exception e){
                byte_en = null;
            }
        }

        if(byte_en != null){
            // 暗号化に成功
            // ファイルに書き込み
            try {
                // Encoding keeps the name valid as a single file name, e.g. "cover/1.png" becomes
                // "cover%2F1.png"; loadBitmap encodes the same way so the names match.
                fName = URLEncoder.encode(fName, "UTF-8");

                BufferedOutputStream bos_writer = null;
                try {
                    FileOutputStream fos_writer;
                    fos_writer = context.openFileOutput(fName, Context.MODE_PRIVATE);
                    bos_writer = new BufferedOutputStream(fos_writer);
                    bos_writer.write(byte_en);
                    bos_writer.flush();
                }catch(Exception e){
                    // A partly written file is deleted and the name list is left unchanged.
                    context.deleteFile(fName);
                    return;
                }finally{
                    try {
                        if (bos_writer != null) {
                            bos_writer.close();
                        }
                    } catch (IOException e) {
                    }
                }

                // ファイル名を一覧に追加する
                SharedPreferences pref = context.getSharedPreferences("pref_store_top_view", Context.MODE_PRIVATE) ;
                // ファイル名一覧の取得
                String allPath = pref.getString("key_local_save_file_list", null);
                if (allPath != null) {
                    // Names are appended without a duplicate check, so saving "a.png" twice lists
                    // "a.png,a.png".
                    allPath = allPath + "," + fName;
                } else {
                    allPath = fName;
                }
                // ファイル名一覧を保存
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("key_local_save_file_list", allPath);
                editor.commit();

            }catch(Exception e){
            }
        }
    }

    /**
     * 暗号化されたデータからBitmapを取得する
     *
     * @param fName 保存先のファイル名
     * @param context コンテキスト
     */
    public Bitmap loadBitmap(String fName, Context context) {
        byte[] byte_in = null;
        byte[] byte_de = null;
        Bitmap image = null;
        try{
            // Must match the encoding in saveBitmap, or the file is not found.
            fName = URLEncoder.encode(fName, "UTF-8");

            byte_in = DataEncryptExecutor.readFileBytes(fName, context);
            if (byte_in != null) {
                // ファイルから読み込み成功
                SecretKeySpec sskey = getSecretKey(context);
                if(sskey != null){
                    // 暗号化に必要なキーが正常なら
                    try{
                        // 復号
                        Cipher cipher = Cipher.getInstance("AES");
                        cipher.init(Cipher.DECRYPT_MODE, sskey);
                        byte_de = cipher.doFinal(byte_in);

                    }catch(Exception e){
                        byte_de = null;
                    }
                }
                // byte_de stays null when the key is absent or decryption fails, so the method
                // returns null.
                if(byte_de != null){
                    // 復号に成功
                    image = BitmapFactory.decodeByteArray(byte_de, 0, byte_de.length);
                }
            }
        }catch(Exception e){
        }
        return image;
    }

    /**
     * シークレットキーの取得を行う
     *
     * @param context コンテキスト
     * @return SecretKeySpec または null
     */
    public final SecretKeySpec getSecretKey(Context context) {
        // A found key is cached for later calls; while the preference is missing, each call reads
        // the preferences again.
        if(sskey == null) {
            SharedPreferences pref = context.getSharedPreferences("pref_store_top_view", Context.MODE_PRIVATE);
            // 鍵文字列の読み込み
            String secretKeyString = pref.getString("key_secret_key", null);
            if (secretKeyString != null) {
                // The string's bytes are used directly as the key material.
                sskey = new SecretKeySpec(secretKeyString.getBytes(), "AES");
            } else {
                sskey = null;
            }
        }

        return sskey;
    }

    /**
     * ファイルデータの読み込み処理
     */
    private static class DataEncryptExecutor {

        public DataEncryptExecutor() {
        }

        /**
         * ファイルからbyte[]の読み込みを行う
         * @param fName ファイル名
         * @param context コンテキスト
         * @return byte[]のファイルデータ または null
         */
        public static final byte[] readFileBytes(String fName, Context context) {
            BufferedInputStream bis = null;

            int read_size;

            byte[] data = new byte[1024 * 8];
            byte[] read_bytes = null;
            ByteArrayOutputStream read_array = new ByteArrayOutputStream(1024 * 8);

            FileInputStream fis_reader;
            try {
                fis_reader = context.openFileInput(fName);
                bis = new BufferedInputStream(fis_reader, 1024 * 8);

                // Reads in 8 KiB chunks until read returns -1; a 20,000-byte file arrives as 8192,
                // 8192 and 3616 bytes.
                while ((read_size = bis.read(data, 0, 1024 * 8)) > 0) {
                    // While bytes left to read
                    read_array.write(data, 0, read_size);
                }
                // 全データを結合
                read_bytes = read_array.toByteArray();
            }catch(Exception e){
                // 読み込み失敗、破棄
                read_array.reset();
            }finally{
                try{
                    if(bis != null){
                        bis.close();
                    }
                }catch(Exception e){
                }
            }
            // Any error, including a missing file, leaves read_bytes null, which loadBitmap treats
            // as no data.
            return read_bytes;
        }
    }
}
