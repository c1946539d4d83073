/*
 * Holds the data for one native video ad and decides from viewport visibility when playback should
 * start or stop. Fields are filled through the setters, several of which ignore out-of-range
 * values. selectVideo picks one rendition from medias by network type and aspect ratio and stores
 * it in media. Callers report visibility with setCurrentInviewRatio, which keeps the previous
 * ratio, then ask shouldInviewPlay or shouldInviewStop, which compare the two ratios with
 * inviewRatio and outviewRatio and check currentState. When altImage is set, the ad is treated as
 * an image ad and createImageView builds its view.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.jalreza.common.Log;
import com.jalreza.common.Network;
import com.jalreza.common.StringUtil;
import com.jalreza.nativead.AdstirNativeAdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class AdstirNativeVideo {

    public String mediaId;
    public int spotNo;
    public String mediaFile;
    public int duration;
    public ArrayList<Icon> icons = new ArrayList<>();
    public AdstirMediaEventList mediaEvents;
    public String clickTrackingUrls[];
    public String clickThroughUrl;
    public ReplaceImage replaceImage;
    public Endcard endcard;
    public String errorUrl;

    /**
     * Renditions to choose from; selectVideo needs this to be non-null.
     */
    public AdstirNativeMedia[] medias;
    public AdstirNativeMedia media;
    public MediaPlayer mediaPlayer;
    public boolean isAutoRepeat = true;
    public int repeatWait = 5;
    public boolean soundSetting = false;
    public float volumeRatio = 1.0f;
    public boolean autoPlay = true;
    /**
     * Visibility thresholds from 0 to 1; the play and stop checks fire when the visible ratio
     * crosses either one.
     */
    public float inviewRatio = 0.5f;
    public float outviewRatio = 0.0f;
    /**
     * Both are updated by setCurrentInviewRatio, so each call moves the old current value into
     * previous.
     */
    public float currentInviewRatio = 0.0f;
    public float previousInviewRatio = 0.0f;
    public String altImage;
    public AdstirNativeAdResponse nativeAdResponse;

    public State currentState = State.INIT;

    public AdstirNativeVideo(String mediaId, int spotNo) {
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    /**
     * nativeAdResponse must not be null. Its image becomes altImage, so isVideoAd returns false
     * when that image is non-empty.
     */
    public AdstirNativeVideo(String mediaId, int spotNo, AdstirNativeAdResponse nativeAdResponse) {
        this.mediaId = mediaId;
        this.spotNo = spotNo;
        this.nativeAdResponse = nativeAdResponse;
        this.altImage = nativeAdResponse.getImage();
    }

    /**
     * Returns the table value stored under the key closest to ind. floor or ceiling return null
     * when ind is outside the key range, and unboxing that null throws the NullPointerException
     * that falls back to the smallest or largest key. On equal distance the lower key wins.
     * Example: keys -5 and 10 with ind 3 give distances 8 and 7, so the value under 10 is
     * returned. The table must not be empty.
     */
    public static int nearestPrime(HashMap<Integer, Integer> table, int ind) {
        Set<Integer> set = table.keySet();
        TreeSet<Integer> ts = new TreeSet<>(set);
        int lower, higher;
        try {
            lower = ts.floor(ind);
        } catch (NullPointerException e) {
            lower = ts.first();
        }
        try {
            higher = ts.ceiling(ind);
        } catch (NullPointerException e) {
            higher = ts.last();
        }
        return table.get((Math.abs(lower - ind) > Math.abs(higher - ind)) ? higher : lower);
    }

    /**
     * Returns null when there is no alternate image. Clicks on the view are passed to the ad
     * response when one is set.
     */
    public ImageViewAsync createImageView(Context context) {
        if (StringUtil.isEmpty(altImage)) {
            return null;
        }
        ImageViewAsync image = new ImageViewAsync(context, altImage);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeAdResponse != null) {
                    nativeAdResponse.click();
                }
            }
        });
        return image;
    }

    /**
     * True when altImage is empty, that is, when no alternate image is available.
     */
    public boolean isVideoAd() {
        return StringUtil.isEmpty(this.altImage);
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public String[] getClickTrackingUrl() {
        return clickTrackingUrls;
    }

    public float getCurrentInviewRatio() {
        return currentInviewRatio;
    }

    public State getCurrentState() {
        return currentState;
    }

    public int getDuration() {
        return duration;
    }

    public Endcard getEndcard() {
        return endcard;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public ArrayList<Icon> getIcons() {
        return icons;
    }

    public AdstirNativeMedia getMedia() {
        return media;
    }

    public AdstirMediaEventList getMediaEvents() {
        return mediaEvents;
    }

    public String getMediaFile() {
        return mediaFile;
    }

    public String getMediaId() {
        return mediaId;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public AdstirNativeMedia[] getMedias() {
        return medias;
    }

    public int getRepeatWait() {
        return repeatWait;
    }

    public ReplaceImage getReplaceImage() {
        return replaceImage;
    }

    public int getSpotNo() {
        return spotNo;
    }

    public float getVolumeRatio() {
        return volumeRatio;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isAutoRepeat() {
        return isAutoRepeat;
    }

    public boolean isSoundSetting() {
        return soundSetting;
    }

    /**
     * With previous set to 0, the next reported ratio counts as a rise from nothing, so it can
     * cross the thresholds again.
     */
    public void resetPreviousInviewRatio() {
        this.previousInviewRatio = 0f;
    }

    /**
     * Picks a rendition in two stages and also stores it in media. First it groups indexes by
     * pixel area and keeps the largest-area group when the network name is "wifi", otherwise the
     * smallest. Among those it compares log(height/width), scaled by 10,000,000 and truncated,
     * with log(aspectRatio) on the same scale. So aspectRatio is read as height over width, and
     * ratios are compared by log distance. Returns null when medias is empty.
     */
    public AdstirNativeMedia selectVideo(Context context, double aspectRatio) {
        AdstirNativeMedia media = null;

        if (medias.length == 1) {
            media = medias[0];
        } else if (medias.length > 1) {
            Size sizeList = new Size();
            for (int i = 0; i < medias.length; i++) {
                int w = medias[i].getWidth();
                // Renditions with equal area share one key, so a group can hold several indexes.
                sizeList.put(w * medias[i].getHeight(), i);
            }
            // Example: 640x360 gives 230400 and 1280x720 gives 921600. On wifi lastKey 921600 is
            // taken, otherwise firstKey 230400.
            ArrayList<Integer> mediaInd = sizeList.get(
                    Network.getNetworkEnvName(context).equals("wifi") ?
                            sizeList.lastKey() : sizeList.firstKey());
            AdstirNativeMedia[] filtered = new AdstirNativeMedia[mediaInd.size()];
            for (int i = 0; i < mediaInd.size(); i++) {
                filtered[i] = medias[mediaInd.get(i)];
            }
            HashMap<Integer, Integer> nearestTable = new HashMap<>();
            for (int i = 0; i < filtered.length; i++) {
                // Group members with the same aspect key overwrite each other, so the later index
                // is kept.
                nearestTable.put(
                        (int) (Math.log((float) filtered[i].getHeight() / (float) filtered[i].getWidth()) * 10000000),
                        i);
            }
            int nearest =
                    nearestPrime(nearestTable, (int) (Math.log(aspectRatio) * 10000000));

            // nearest indexes filtered, not medias.
            media = filtered[nearest];
        }
        this.media = media;
        return media;
    }

    public void setAutoPlay(boolean set) {
        autoPlay = set;
    }

    public void setAutoRepeat(boolean repeat) {
        this.isAutoRepeat = repeat;
    }

    public void setClickThroughUrl(String url) {
        clickThroughUrl = url;
    }

    public void setClickTrackingUrls(String[] urls) {
        clickTrackingUrls = urls;
    }

    /**
     * Values outside 0 to 1 are ignored and leave both ratios unchanged.
     */
    public void setCurrentInviewRatio(float ratio) {
        if (ratio >= 0f && ratio <= 1f) {
            previousInviewRatio = currentInviewRatio;
            currentInviewRatio = ratio;
        }
    }

    public void setCurrentState(State state) {
        currentState = state;
    }

    public void setDuration(int duration) {
        if (duration >= 0) {
            this.duration = duration;
        }
    }

    public void setEndcard(Endcard card) {
        endcard = card;
    }

    public void setErrorUrl(String url) {
        errorUrl = url;
    }

    public void setIcons(ArrayList<Icon> i) {
        icons = i;
    }

    public void setInviewRatio(float ratio) {
        if (!(ratio > 1f || ratio < 0f)) {
            this.inviewRatio = ratio;
        }
    }

    /**
     * list must not be null. Its name index is rebuilt here so has reflects the events it holds
     * now.
     */
    public void setMediaEvents(AdstirMediaEventList list) {
        mediaEvents = list;
        mediaEvents.updateBelongs();
    }

    public void setMediaFile(String url) {
        mediaFile = url;
    }

    /**
     * Only clearing to null releases the old player. Passing a new player replaces the reference
     * without releasing the old one.
     */
    public void setMediaPlayer(MediaPlayer player) {
        if (player == null && mediaPlayer != null) {
            mediaPlayer.release();
        }
        this.mediaPlayer = player;
    }

    public void setMedias(AdstirNativeMedia[] medias) {
        this.medias = medias;
    }

    public void setOutviewRatio(float ratio) {
        if (!(ratio > 1f || ratio < 0f)) {
            this.outviewRatio = ratio;
        }
    }

    public void setRepeatWait(int wait) {
        if (wait >= 0) {
            repeatWait = wait;
        }
    }

    public void setReplaceImage(ReplaceImage image) {
        replaceImage = image;
    }

    public void setSoundSetting(boolean set) {
        soundSetting = set;
    }

    /**
     * An out-of-range value is logged and the previous volume is kept.
     */
    public void setVolumeRatio(float ratio) {
        if (ratio >= 0f && ratio <= 1f) {
            volumeRatio = ratio;
        } else {
            Log.e("volumeRatio is invalid : " + ratio + ". using default value.");
        }
    }

    /**
     * Needs autoPlay, a state other than PLAYING and a ratio that rose since the last report. It
     * then returns true on reaching full view, on crossing inviewRatio upward, or on crossing
     * outviewRatio from strictly below. Example: inviewRatio 0.5, previous 0.3, current 0.6 gives
     * true; previous 0.6, current 0.7 crosses nothing and gives false.
     */
    public boolean shouldInviewPlay() {
        if (!autoPlay) {
            return false;
        }
        switch (currentState) {
            case PLAYING:
                return false;
        }
        if (previousInviewRatio >= currentInviewRatio) {
            return false;
        }
        if (currentInviewRatio >= 1) {
            // Fullview
            return true;
        } else if (previousInviewRatio <= inviewRatio && inviewRatio <= currentInviewRatio) {
            // Come into inviewRatio
            return true;
        } else if (previousInviewRatio < outviewRatio && outviewRatio <= currentInviewRatio) {
            // Come into outviewRatio
            return true;
        }
        return false;
    }

    /**
     * Mirrors shouldInviewPlay for a falling ratio while PLAYING with autoPlay on. It returns true
     * when the ad leaves view entirely or when the ratio drops through inviewRatio or
     * outviewRatio. Example: inviewRatio 0.5, previous 0.6, current 0.4 gives true.
     */
    public boolean shouldInviewStop() {
        if (currentInviewRatio >= previousInviewRatio) {
            return false;
        }
        if (!autoPlay) {
            return false;
        }
        if (currentState != State.PLAYING) {
            return false;
        }
        if (currentInviewRatio <= 0) {
            return true; // completely outview
        }

        if (previousInviewRatio >= inviewRatio && inviewRatio >= currentInviewRatio) {
            return true;
        } else if (previousInviewRatio >= outviewRatio && outviewRatio >= currentInviewRatio) {
            return true;
        } else {
            return false;
        }
    }

    enum State {
        INIT,
        IDLE,
        PREPARING,
        PREPARED,
        PLAYING,
        PAUSED,
        REPLACEIMAGE,
        ENDCARD
    }

    /**
     * Maps pixel area to the medias indexes with that area; put appends to the existing list
     * instead of replacing it. TreeMap ordering makes firstKey the smallest area and lastKey the
     * largest.
     */
    private class Size extends TreeMap<Integer, ArrayList<Integer>> {
        public ArrayList<Integer> put(Integer i, Integer v) {
            ArrayList<Integer> value =
                    get(i) == null ? new ArrayList<Integer>() : get(i);
            value.add(v);
            return super.put(i, value);
        }
    }
}
