/*
 * Mutable settings for one ad that NativeAdView reads while it builds and lays out its child
 * views: the view kind, whether the media is video or HTML, the size, the media source and the
 * optional configs for each overlay. Every field is public and has a plain getter, and url and
 * preloaded have no setter, so callers assign those two fields directly.
 */
package com.ads.player;

import java.io.File;

public class AdConfig {
    public enum AdType {
        REWARD, INTERSTITIAL, NATIVE_AD, NATIVE_AD_FLEX
    }

    public enum MediaType {
        VIDEO, HTML
    }

    public enum ContentType {
        URL, HTML
    }

    public AdType view;

    /**
     * Defaults to VIDEO. When NativeAdView sees HTML, it builds no video player, skip button, call
     * to action or sound button.
     */
    public MediaType mediaType = MediaType.VIDEO;

    /**
     * Width and height become the ad view's layout size. NativeAdView's resize and applySize
     * overwrite them.
     */
    public int width;

    public int height;

    public String url;

    public File cacheFile;

    public String htmlContent;
    public boolean preloaded;

    public boolean soundEnabled = false;

    public OverlayConfig cta;
    public MediaConfig skipConfig;
    /**
     * NativeAdView builds the privacy icon from this config only when it has a name and an icon.
     * It compares getSize with elapsed playback time to decide when the icon appears.
     */
    public AppIcon endCardConfig;
    public AdMediaConfig privacyConfig;

    public AdType getView() {
        return view;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public File getCacheFile() {
        return cacheFile;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public OverlayConfig getCta() {
        return cta;
    }

    public MediaConfig getSkipConfig() {
        return skipConfig;
    }

    public AppIcon getEndCardConfig() {
        return endCardConfig;
    }

    public AdMediaConfig getPrivacyConfig() {
        return privacyConfig;
    }

    public void setView(AdType view) {
        this.view = view;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    public void setHtmlContent(String content) {
        this.htmlContent = content;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setCta(OverlayConfig callToActionConfig) {
        this.cta = callToActionConfig;
    }

    public void setSkipConfig(MediaConfig skipConfig) {
        this.skipConfig = skipConfig;
    }

    public void setEndCardConfig(AppIcon endCardConfig) {
        this.endCardConfig = endCardConfig;
    }

    public void setPrivacyConfig(AdMediaConfig privacyConfig) {
        this.privacyConfig = privacyConfig;
    }
}
