/*
 * Holds one content entry from the top feed XML, filled key by key through setValue. setValue
 * matches each key against the R.array.content string array loaded in the constructor and stores
 * the value in the field for that position. Image and link values pass through resolveUrl, which
 * turns relative, root-relative and scheme-less paths into full URLs based on
 * DebugUtils.topXmlUrl.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.util.DebugUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * トップフィードのXMLのsection/item/contentの内容を保持するクラス
 */
public class ContentItem implements Serializable {
    public String imageUrl;
    public int width;
    public int height;
    public String caption;
    public String summary;
    public String linkUrl;
    public String label;
    public String badge;

    /**
     * Array order decides the field: index 0 to 7 maps to imageUrl, width, height, caption,
     * summary, linkUrl, label and badge. Keys matching none of them are ignored.
     */
    public String[] contentKeys;

    public ContentItem(Context context) {
        contentKeys = context.getResources().getStringArray(R.array.content);
    }

    public void setValue(String key, String val) {
        if (key.equals(contentKeys[0])) {
            imageUrl = resolveUrl(val);
        } else if (key.equals(contentKeys[1])) {
            // Integer.valueOf throws NumberFormatException for non-numeric text, and it propagates
            // to the caller.
            width = Integer.valueOf(val);
        } else if (key.equals(contentKeys[2])) {
            height = Integer.valueOf(val);
        } else if (key.equals(contentKeys[3])) {
            caption = val;
        } else if (key.equals(contentKeys[4])) {
            summary = val;
        } else if (key.equals(contentKeys[5])) {
            linkUrl = resolveUrl(val);
        } else if (key.equals(contentKeys[6])) {
            label = val;
        } else if (key.equals(contentKeys[7])) {
            badge = val;
        }
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public String getCaption() {
        return caption;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getBadge() {
        return badge;
    }

    public String getLabel() {
        return label;
    }

    /**
     * 相対パスからURLを構築する
     */
    public static String resolveUrl(String uri) {
        // Values starting with com-access or http, which also covers https, come back unchanged. A
        // leading "//" gets the base URL's protocol. Other values are resolved against the base
        // path. With base path /feed/top.xml, "img/a.png" becomes /feed/img/a.png, "../img/a.png"
        // becomes /img/a.png, and "/x.png" stays as /x.png, each then prefixed with protocol and
        // authority. On any caught exception the value is returned as it stood, so null stays
        // null.
        try {
            String baseUrl = DebugUtils.topXmlUrl;
            URL url = new URL(baseUrl);
            // カスタムスキーム・http
            if (uri.startsWith("com-access") || uri.startsWith("http")) {
                return uri;
            }
            // スキーム省略
            if (uri.startsWith("//")) {
                return url.getProtocol() + ":" + uri;
            }

            // Cutting after the last slash keeps the base's directory. For /feed/top.xml that is
            // index 5, which gives the prefix /feed/.
            int lastSlashIndex = url.getPath().lastIndexOf('/');
            if (!uri.startsWith("../") && !uri.startsWith("./")) {
                // "/"から始まる場合はpathの置き換え
                if (uri.startsWith("/")) {
                    uri = buildAbsoluteUrl(url, uri);
                } else {
                    uri = url.getPath().substring(0, lastSlashIndex + 1) + uri;
                    uri = buildAbsoluteUrl(url, uri);
                }
            } else {
                String relativePath = url.getPath().substring(0, lastSlashIndex + 1) + uri;
                File file = new File(relativePath);
                // getCanonicalPath collapses "." and ".." segments, so ./ and ../ paths become
                // root-relative before the host is added.
                uri = file.getCanonicalPath();
                uri = buildAbsoluteUrl(url, uri);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 絶対パス指定のURLをフルパスとして構築しなおす。
     * @param url       基準となるURL
     * @param path      "/"から始まるパス
     * @return          フルパス
     **/
    public static String buildAbsoluteUrl(URL url, String path) {
        // getAuthority includes any port or user info, so these carry over to the built URL.
        return url.getProtocol() + "://" + url.getAuthority() + path;
    }

    public String getSummary() {
        return summary;
    }
}
