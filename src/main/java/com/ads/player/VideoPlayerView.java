/*
 * Plays an ad video on a TextureView through MediaPlayer, sized from the ad config. When the
 * surface becomes available, openSource creates or resets the player, sets muting by ad type,
 * loads from a URL or the cached file, and prepares asynchronously. onPrepared gives the duration
 * to the ProgressTimer and seeks to seekPosition. Prepare, seek, completion, error and progress
 * events are forwarded to the listener. play starts the player and the timer, progressUpdater
 * resyncs the timer to the player's real position, and releaseAll drops every reference.
 */
package com.ads.player;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.talbeza.android.util.CommonUtils;

import java.io.FileInputStream;

/*
 * Video playback engine. Extends FrameLayout.
 */

public class VideoPlayerView extends FrameLayout
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {
    /**
     * The numbered callbacks mirror MediaPlayer events. onProgress comes from timer ticks as
     * remaining and elapsed seconds, and onPosition gives the remaining seconds after a resync.
     */
    protected interface PlayerListener {
        void onCompletion2();

        void onError2();

        void onPrepared2();

        void onProgress(int remainingTime, int elapsedTime);

        void onPosition(int remainingTime);

        void onSeekComplete2();
    }

    public Context context;
    public PlayerListener listener;
    public MediaPlayer player;
    public AdConfig config;
    public SurfaceTexture texture;
    public TextureView textureView;
    public ProgressTimer progressTimer;
    public Handler handler;
    /**
     * Changed only through setPaused; play, restart and onPrepared clear it.
     */
    public boolean paused = false;
    public boolean audible = true;
    /**
     * Millisecond position that onPrepared seeks to; 0 starts from the beginning.
     */
    public int seekPosition = 0;

    public VideoPlayerView(Context ctx, AdConfig ad) {
        super(ctx);
        context = ctx;
        config = ad;
        // The config size is used until the video dimensions are known after loading.
        setLayoutParams(new FrameLayout.LayoutParams(
                config.getWidth(), config.getHeight(), Gravity.CENTER));
        // Bound to the main looper, so progressUpdater runs on the UI thread.
        handler = new Handler(ctx.getMainLooper());
        progressTimer = new ProgressTimer(500L);
        progressTimer.setListener(new ProgressTimer.ProgressListener() {
            @Override
            public void onProgress(int remainingTime, int elapsedTime) {
                if (listener != null)
                    listener.onProgress(remainingTime, elapsedTime);
            }
        });
        textureView = new TextureView(ctx);
        // The texture view reuses this view's layout params object.
        textureView.setLayoutParams(getLayoutParams());
        textureView.setSurfaceTextureListener(textureListener);
        addView(textureView);
    }

    /**
     * Returns true only when a playing video was paused; stopping the timer halts the ticks but
     * keeps elapsed.
     */
    public boolean pause() {
        if (isPlaying()) {
            player.pause();
            if (progressTimer != null)
                progressTimer.stop();
            return true;
        }
        return false;
    }

    public boolean isPlaying() {
        return null != player && player.isPlaying();
    }

    /**
     * Fits the video's own dimensions into the config box through CommonUtils.scaleToFit, then
     * applies the result to this view and the texture view; resizeToVideo does the same.
     */
    public void refreshVideoSize() {
        if (player != null && textureView != null) {
            Point size = CommonUtils.scaleToFit(
                    config.getWidth(),
                    config.getHeight(),
                    player.getVideoWidth(),
                    player.getVideoHeight()
            );
            setLayoutParams(new FrameLayout.LayoutParams(
                    size.x, size.y, Gravity.CENTER));
            textureView.setLayoutParams(getLayoutParams());
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getElapsedSeconds() {
        return progressTimer != null ? progressTimer.getElapsed() : 0;
    }

    public boolean isAudible() {
        return audible;
    }

    /**
     * Becomes visible even with no player. progressUpdater resyncs elapsed once after 300ms, and
     * the timer's first tick follows after one second.
     */
    public void play() {
        setVisibility(View.VISIBLE);
        if (player != null && !player.isPlaying()) {
            player.start();
            if (progressTimer != null) {
                CommonUtils.postDelayed(handler, progressUpdater, 300L);
                progressTimer.start();
            }
            setPaused(false);
        }
    }

    /**
     * Opening only prepares and seeks, so a later play call starts playback.
     */
    public void playOrOpen() {
        if (player != null) {
            play();
        } else {
            openSource();
        }
    }

    public void resizeToVideo() {
        if (player != null && textureView != null) {
            Point size = CommonUtils.scaleToFit(
                    config.getWidth(),
                    config.getHeight(),
                    player.getVideoWidth(),
                    player.getVideoHeight()
            );
            setLayoutParams(new FrameLayout.LayoutParams(size.x, size.y, Gravity.CENTER));
            textureView.setLayoutParams(getLayoutParams());
        }
    }

    /**
     * Acts only when the player is not playing. It seeks to 0 and clears elapsed but does not
     * start playback, and the seek completion reaches onSeekComplete2.
     */
    public void restart() {
        setVisibility(View.VISIBLE);
        if (player != null && !player.isPlaying()) {
            if (progressTimer != null)
                progressTimer.resetElapsed();
            if (player != null) {
                player.seekTo(0);
                setPaused(false);
            }
        }
    }

    /**
     * The handler callbacks are removed before the handler is nulled. Afterwards openSource does
     * nothing, because textureView is null.
     */
    public void releaseAll() {
        if (textureView != null) {
            textureView.destroyDrawingCache();
            textureView = null;
        }
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        if (handler != null && progressUpdater != null)
            handler.removeCallbacks(progressUpdater);
        if (progressTimer != null) {
            progressTimer.release();
            progressTimer = null;
        }
        removeAllViews();
        handler = null;
        texture = null;
        listener = null;
        config = null;
        context = null;
    }

    public void setAudible(boolean isTrue) {
        audible = isTrue;
    }

    public void setPaused(boolean isTrue) {
        paused = isTrue;
    }

    /**
     * The argument is stored in audible: true sets both channels to half volume and false silences
     * them, so openSource passes audible itself. Nothing changes before a player exists.
     */
    public void setMuted(boolean muted) {
        if (player != null) {
            audible = muted;
            if (audible)
                player.setVolume(0.5f, 0.5f);
            else
                player.setVolume(0f, 0f);
        }
    }

    public void setSeekPosition(int ms) {
        seekPosition = ms;
    }

    public void setListener(PlayerListener pl) {
        listener = pl;
    }

    /**
     * Needs an available texture view and the texture stored by the surface listener. An existing
     * player is reset rather than rebuilt, so its listeners stay attached.
     */
    public final void openSource() {
        if (textureView != null && textureView.isAvailable()) {
            textureView.setVisibility(View.VISIBLE);
            FileInputStream fis = null;
            Surface s = null;
            try {
                s = new Surface(texture);
                if (player == null) {
                    player = new MediaPlayer();
                    player.setOnPreparedListener(this);
                    player.setOnCompletionListener(this);
                    player.setOnSeekCompleteListener(this);
                    player.setOnErrorListener(this);
                    player.setScreenOnWhilePlaying(true);
                } else {
                    player.reset();
                }
                // Native ads always start silent by forcing audible to false.
                if (AdConfig.AdType.NATIVE_AD == config.getView() || AdConfig.AdType.NATIVE_AD_FLEX == config.getView()) {
                    audible = false;
                    setMuted(audible);
                } else {
                    setMuted(audible);
                }
                if (CommonUtils.isUrl(config.getUrl())) {
                    player.setDataSource(context, Uri.parse(config.getUrl()));
                } else {
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // The cached file is read through its file descriptor; the stream is closed in
                    // finally once setDataSource has returned.
                    fis = new FileInputStream(config.getCacheFile());
                    player.setDataSource(fis.getFD());
                }
                player.setSurface(s);
                player.prepareAsync();
            } catch (Exception ex) {
                if (listener != null)
                    listener.onError2();
            } finally {
                CommonUtils.closeQuietly(fis);
                if (s != null)
                    s.release();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null)
            listener.onCompletion2();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN && what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            String error = "Unknown media error : " + what;
        }
        if (listener != null)
            listener.onError2();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * The listener hears about preparation before the duration is set and the seek begins; the
     * seek result arrives through onSeekComplete.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null)
            listener.onPrepared2();
        progressTimer.setDuration(player.getDuration());
        int time = seekPosition;
        if (player != null) {
            player.seekTo(time);
            setPaused(false);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null)
            listener.onSeekComplete2();
    }

    /**
     * Runs when the surface is destroyed; with player null, the next available surface builds a
     * fresh player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * Resyncs elapsed to the player's real position; for example, duration 30000 and position
     * 12400 report round(17.6) = 18 seconds remaining.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            progressTimer.setElapsed(getCurrentPosition());
            if (listener != null)
                listener.onPosition(progressTimer.getRemaining());
        }
    };

    public TextureView.SurfaceTextureListener textureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // The texture must be stored before openSource, which wraps it in a Surface.
                    texture = surfaceTexture;
                    openSource();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    releasePlayer();
                    // Returning true tells TextureView to release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            };
}
