/*
 * Plays a video from the "url" intent extra in a VideoView, with the activity itself acting as the
 * MediaController's player so that every play request passes through start(). A loading dialog is
 * shown until the player is prepared, and taps on the video toggle the controller. Completion
 * seeks to the end and sets the completed flag, and the next start() clears the flag, stops
 * playback and sets the path again. Landscape adds the fullscreen window flag and portrait clears
 * it.
 */
package com.talbeza.android.sh_onepiece;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class StreamingViewActivity extends Activity implements MediaController.MediaPlayerControl{

    public VideoView videoView;
    public ProgressDialog progressDialog;
    public MediaController mediaController;
    /**
     * Set only by the completion listener and cleared only by start(); while true, further
     * completion callbacks return early.
     */
    public boolean completed = false;
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.streaming_view);
        // The dialog is shown before the url check, so a missing extra still finishes the
        // activity, and onDestroy dismisses the dialog.
        progressDialog = MGDialogManager.createCancelableProgressDialog(this, getString(R.string.MSG_LOADING), false, null);
        progressDialog.show();
        url = getIntent().getStringExtra("url");
        if (null == url) {
            // With no url the method returns before videoView and mediaController are assigned,
            // which is why onDestroy checks both for null.
            finish();
            return;
        }
        videoView = (VideoView) findViewById(R.id.streaming_videoview);
        videoView.setVideoPath(url);
        videoView.requestFocus();
        // Anonymous subclass so that the back key finishes the activity even while the controller
        // holds focus; the event is still passed on to the default handling.
        mediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return super.dispatchKeyEvent(event);
            }
        };
        // The controller calls this activity's start() and pause(), not the VideoView's directly,
        // so its play button reaches the reload logic after completion.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.media_controller));

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    // A timeout of 0 keeps the controller visible until it is hidden explicitly.
                    // Returning false leaves the touch unconsumed.
                    mediaController.show(0);
                }

                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins on its own once prepared. After a reload in start(), setting the
                // path again prepares the player again, and this runs once more.
                start();
                mediaController.show(0);
                dismissProgressDialog();

            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops a second completion callback from seeking and showing the controller again
                // before playback restarts.
                if (isCompleted()) {
                    return;
                } else {
                    // 完了時にVideo位置を終端にすることでstartから再生する
                    videoView.seekTo(getDuration());
                    mediaController.show(0);
                    // The flag makes the next start() rebuild playback from position 0 instead of
                    // resuming at the end.
                    setCompleted(true);
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }


        // Playback is stopped only if it is still running; a paused or finished player is left as
        // it is.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        }

    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private boolean isCompleted() {
        return completed;
    }

    /**
     * Returns the value just stored; the completion listener ignores it.
     */
    private boolean setCompleted(boolean completed) {
        this.completed = completed;
        return completed;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch(newConfig.orientation) {

            case Configuration.ORIENTATION_LANDSCAPE:
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                // In portrait the controller is shown with no timeout before fullscreen is
                // cleared, so the controls stay reachable.
                mediaController.show(0);
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;

            default:
                // Do nothing
                break;

        }

    }

    // MediaPlayerControl
    @Override
    public void start() {
        // 再生完了後は動画を読み込み直してから再生する
        if (completed) {
            // The flag is cleared first so the reload runs only once. The player is stopped,
            // rewound to 0 and given the same url again. For example, after a video ends, a tap on
            // play takes this branch and then starts from the beginning.
            completed = false;
            videoView.stopPlayback();
            seekTo(0);
            videoView.setVideoPath(url);
        }
            // Runs both for a normal resume and right after a reload.
            videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        videoView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always 0, so the controller shows no buffered range.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Always 0; no audio session id is reported to the controller.
        return 0;
    }

}
