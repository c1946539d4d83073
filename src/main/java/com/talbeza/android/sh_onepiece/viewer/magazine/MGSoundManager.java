/*
 * Plays one background track and one sound effect for the magazine viewer, each on its own
 * MediaPlayer, and fades out players when they stop. The public play, stop and position calls only
 * store their parameters in the handler's fields and post a message. The handler then queues the
 * matching task on a single-thread executor, so player changes run one at a time and in order.
 * Stopped players keep playing while a shared scheduler lowers their volume in steps and then
 * releases them. initExecutor must be called first, because messages are dropped while the
 * executor is null.
 */
package com.talbeza.android.sh_onepiece.viewer.magazine;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.viewer.common.ContentCheckUtil;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Completion callbacks from every player created here come back to onCompletion, which counts down
 * repeats or stops the player.
 */
public class MGSoundManager implements MediaPlayer.OnCompletionListener {

    // 再生モード
    private static final int SOUND_BGM = 1;
    private static final int SOUND_SE = 2;

    // SMHandlerのメッセージ
    private static final int SOUND_PLAY_BGM = 1;
    private static final int SOUND_STOP_BGM = 2;
    private static final int SOUND_PLAY_SE = 3;
    private static final int SOUND_STOP_SE = 4;
    private static final int SOUND_SHUTDOWN = 5;
    private static final int SOUND_CHANGE_SE = 6;

    public volatile MediaPlayer primaryPlayer = null;              // BGMを再生するプレーヤー
    public volatile MediaPlayer secondaryPlayer = null;            // SEを再生するプレーヤー
    public volatile MGSoundItem primaryItem = null;
    public volatile MGSoundItem secondaryItem = null;
    public ExecutorService executor = null;
    public ScheduledExecutorService scheduler = null;
    // ボリュームをフェードアウト中のプレーヤー (再生停止時に使われる)
    public final Set<MediaPlayer> fadingPlayers = new HashSet<MediaPlayer>();
    public final Object lock = new Object();

    public MGViewerActivity activity;

    public volatile boolean started = false;

    // 再生要求を処理するハンドラ
    public SMHandler handler;

    public final ContentCheckUtil.ContentCheckUtilForViewer contentChecker;

    public MGSoundManager(MGViewerActivity activity) {
        this.activity = activity;
        // A Handler built without a Looper uses the constructing thread's Looper, so handleMessage
        // runs on that thread.
        handler = new SMHandler();
        handler.ready = true;
        contentChecker =
                new ContentCheckUtil.ContentCheckUtilForViewer(activity, activity.fileManager, activity.purchaseContentsManager, activity.contentId);
        contentChecker.setListener(new ContentCheckUtil.ContentCheckUtilForViewer.ContentCheckUtilListener() {
            @Override
            public void onNoSuchFile() {
                // Reads the field, not the constructor argument, so after detachActivity this sees
                // null.
                MGSoundManager.this.activity.finish();
            }
        });
    }


    public void detachActivity() {
        activity = null;
    }

    public boolean isStarted() {
        return started;
    }

    public void initExecutor() {
        // One worker thread makes queued play and stop tasks run strictly in the order the handler
        // posted them.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
    }

    private class SMHandler  extends Handler {
        public volatile boolean ready = false;
        private SMHandler(){
        }

        @Override
        public void handleMessage(Message msg){
            // Messages that arrive before initExecutor or after SOUND_SHUTDOWN are discarded.
            if (!ready || executor == null) {
                return;
            }
            switch (msg.what){
                case SOUND_STOP_BGM:
                    executor.execute(new Runnable() { //BGMを停止
                        @Override
                        public void run() {
                            stopPlayer(primaryPlayer);
                        }
                    });
                    break;
                case SOUND_STOP_SE:
                    executor.execute(new Runnable() { //SEを停止
                        @Override
                        public void run() {
                            stopPlayer(secondaryPlayer);
                        }
                    });
                    break;
                case SOUND_PLAY_BGM:
                    executor.execute(new Runnable() { //BGMを再生
                        @Override
                        public void run() {
                            stopPlayer(primaryPlayer); //すでにBGMが再生中なら停止する
                            // Reads the handler fields when the task runs, so a later playBgm that
                            // lands first wins.
                            primaryItem = createItem(SOUND_BGM, bgmPath, bgmLoops, bgmStart, bgmEnd);
                            primaryPlayer = startPlayer(primaryItem);
                        }
                    });
                    break;
                case SOUND_PLAY_SE:
                    executor.execute(new Runnable() { //SEを再生
                        @Override
                        public void run() {
                            //同じファイルのSEが再生中でなければ、再生中のSEを停止する
                            boolean isSamePlayer = isPlayingFile(SOUND_SE, sePath);
                            if (!isSamePlayer) {
                                stopPlayer(secondaryPlayer);
                            }
                            secondaryItem = createItem(SOUND_SE, sePath, seLoops, seStart, seEnd);
                            if (!isSamePlayer) {
                                secondaryPlayer = startPlayer(secondaryItem);
                            }
                        }
                    });
                    break;
                case SOUND_CHANGE_SE:
                    executor.execute(new SeChangeState(seChangePosition));
                    break;
                case SOUND_SHUTDOWN: //executorを停止する。
                    // shutdown still runs tasks already queued, so stops posted just before this
                    // message finish first.
                    executor.shutdown();
                    executor = null;
                    break;
                default:
                    break;
            }
        }

        /**
         * Messages carry no payload, so removing a pending one before resending leaves a single
         * request that reads the latest field values.
         */
        void cancelMessages(int what) {
            if (hasMessages(what)) {
                removeMessages(what);
            }
        }

        void sendDelayed(int what, long delayMillis) {
            sendMessageDelayed(obtainMessage(what), delayMillis);
        }

        public volatile String bgmPath;
        public volatile int bgmLoops;
        public volatile int bgmStart;
        public volatile int bgmEnd;
        public volatile String sePath;
        public volatile int seLoops;
        public volatile int seStart;
        public volatile int seEnd;
        public volatile int seChangePosition;
    }


    /**
     * Runs on the executor and posts stop messages instead of stopping directly, so the stop
     * becomes a separate later task.
     */
    private class SeChangeState  implements Runnable {

        public final int position;
        public SeChangeState (int position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (isPlaying(SOUND_BGM)) {
                // With BGM range 10 to 20 and position 25, this is true and the BGM is faded out.
                if (isOutsideLoopRange(primaryItem, position)) {
                    //ループ範囲外に遷移するため、再生を終了する。
                    sendDelayedMessage(SOUND_STOP_BGM, 0);
                }
            }
            if (isPlaying(SOUND_SE)) {
                if (isOutsideLoopRange(secondaryItem, position)) {
                    //ループ範囲外に遷移するため、再生を終了する。
                    sendDelayedMessage(SOUND_STOP_SE, 0);
                }
            }
        }
    }

    // 位置が音声の再生範囲の外にあるか (終了位置が開始位置より前なら範囲は折り返す)
    public final boolean isOutsideLoopRange(MGSoundItem soundItem, int position) {
        // Start 10, end 20: positions 5 and 25 are outside, 15 is inside. Start 30, end 10 (end
        // before start, so the range wraps): positions 35 and 5 are inside, 20 is outside.
        if (soundItem.endPosition >= soundItem.startPosition && (position < soundItem.startPosition || soundItem.endPosition < position)) {
            return true;
        }
        // For a normal range with the position inside, the first test fails and this returns false
        // because end is not before start.
        return soundItem.endPosition < soundItem.startPosition &&
                (position < soundItem.startPosition && soundItem.endPosition < position);
    }

    public final synchronized MGSoundItem createItem(int sound, String filename, int loops, int start, int end) {
            MGSoundItem item = new MGSoundItem();
            item.filePath = filename;
            // A loop count of -1 means endless: MediaPlayer loops on its own and playCount stays
            // 1.
            if (loops == -1) {
                item.playCount =1;
                item.looping = true;
            } else {
                // Counts total plays: 3 plays three times, and 0 or 1 play once, since
                // onCompletion stops when the decremented count is not above zero.
                item.playCount = loops;
                item.looping = false;
            }
            item.startPosition = start;
            item.endPosition = end;
            return item;
    }


    public final synchronized MediaPlayer startPlayer(MGSoundItem item) {
        MediaPlayer player = null;
        try {
            Uri uri = Uri.parse(item.filePath);
            // A string with no scheme makes getScheme return null, and the exception is caught
            // below, so null is returned.
            if (uri.getScheme().equals("file")) {
                boolean playable = ViewerUtil.isContentFile(uri.getPath(), activity.contentDir);
                if (playable) {
                    // A content file is first extracted to a work path, and playback then uses
                    // that file instead of the original.
                    String    workPath = ViewerUtil.toWorkFilePath(uri.getPath());

                    if (ViewerUtil.RESULT_SUCCESS != ViewerUtil.extractContentFile(workPath, activity.contentDir, activity.contentId, contentChecker, activity.workDir, activity.extractOptions))
                        return null;
                    else {
                        uri = Uri.parse("file://" + workPath);
                    }
                }
            }

            player = new MediaPlayer();

            player.setOnCompletionListener(this);

            player.setDataSource(activity, uri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(item.looping);
            // prepare blocks until the source is ready; this runs on the executor thread, not the
            // handler thread.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                // A half-set-up player is released so that only fully started players are
                // returned.
                player.release();
                player = null;
            }
        }
        return player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A player that is neither the current SE nor the current BGM player is fading out and is
        // released by its fade.
        if (mp != secondaryPlayer && mp != primaryPlayer) {
            return;
        }
        // Example: an SE item with playCount 2 drops to 1 and restarts, then drops to 0 and is
        // stopped.
        MGSoundItem item = (secondaryPlayer == mp) ? secondaryItem : primaryItem;
        item.playCount--;
        if (item.playCount > 0) {
            mp.start();
        } else {
            stopPlayer(mp);
        }
    }

    public void scheduleFade(final MediaPlayer player, final int fadeLevel) {
        scheduleVolumeFade(player, fadeLevel, false);
    }

    public void scheduleLoopingFade(final MediaPlayer player, final int fadeLevel) {
        scheduleVolumeFade(player, fadeLevel, true);
    }

    /**
     * 50ms後に指定したプレーヤーのボリュームを5小さくする。
     * ボリュームが0になったらプレーヤーを解放し、フェード中のプレーヤーがなくなればschedulerを停止する。
     * @param player ボリュームを変更するプレーヤー
     * @param fadeLevel 変更前のボリューム (100: 100%, 0: 0%)
     * @param loop true: 次の段階をscheduleLoopingFadeで予約する
     *             false: 次の段階をscheduleFadeで予約する
     */
    public final void scheduleVolumeFade(final MediaPlayer player, final int fadeLevel, final boolean loop) {

        // Creating the scheduler and adding the player under the same lock keeps the final fade
        // step from shutting down a scheduler that a new fade is joining.
        synchronized (lock) {
            if (scheduler == null) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
            }

            fadingPlayers.add(player);
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // Returns false while the fade is still in progress; the player stays in the
                    // set until the step that releases it.
                    if (!stepFadeVolume(player, fadeLevel, loop)) {
                        return;
                    }
                    synchronized (lock) {
                        fadingPlayers.remove(player);
                        if (fadingPlayers.size() == 0) {
                            scheduler.shutdown();
                            scheduler = null;
                        }
                    }
                }
            }, 50, TimeUnit.MILLISECONDS);
        }
    }


    /**
     * Clears the matching field at once, so isPlaying reports false and onCompletion ignores the
     * player while it fades. The work file derived from the item's path is then deleted.
     */
    public final synchronized void stopPlayer(MediaPlayer player) {
        if (player == null) {
            return;
        }
        if (secondaryPlayer == player) {
            // The loop flag only chooses which method schedules the next step, and both lead to
            // scheduleVolumeFade.
            scheduleLoopingFade(player, 100);
            secondaryPlayer = null;
            String viewerFile = ViewerUtil.toWorkFilePath(Uri.parse(secondaryItem.filePath).getPath());
            MGFileManager.deleteFile(viewerFile);
        } else {
            // Any player that is not the current SE is treated as the BGM, so its item is used to
            // find the work file.
            scheduleFade(player, 100);
            primaryPlayer = null;
            String viewerFile = ViewerUtil.toWorkFilePath(Uri.parse(primaryItem.filePath).getPath());
            MGFileManager.deleteFile(viewerFile);
        }
    }

    public final boolean stepFadeVolume(MediaPlayer player, int fadeLevel, boolean loop) {
        // From 100 the volume goes 0.95, 0.90 and so on down to 0.05; the next step reaches 0 and
        // releases. That is 20 steps of 50 ms, about one second.
        fadeLevel -= 5;
        if (fadeLevel > 0) {
            float volume = fadeLevel / 100.0f;
            player.setVolume(volume, volume);
            if (loop) {
                scheduleLoopingFade(player, fadeLevel);
            } else {
                scheduleFade(player, fadeLevel);
            }
            return false;
        }
        // The player is reset and released here, not in the scheduled task, so the caller only has
        // to update the set.
        player.reset();
        player.release();
        return true;
    }

    public boolean isPlaying(int mode) {
        // Any mode other than SE is read as BGM.
        MediaPlayer player = (SOUND_SE == mode) ? secondaryPlayer : primaryPlayer;
        return (player != null) && player.isPlaying();
    }

    public boolean isPlayingFile(int mode, String path) {
        return isPlaying(mode) && (SOUND_SE == mode ? secondaryItem : primaryItem).filePath.equals(path);
    }

    public void requestSeChange(int position) {
        scheduleSeChange(position);
    }

    public void scheduleSeChange(int position) {
        // The position goes into a handler field before the message, and SeChangeState copies it
        // when the handler runs.
        handler.seChangePosition = position;
        handler.cancelMessages(SOUND_CHANGE_SE);
        handler.sendDelayed(SOUND_CHANGE_SE, 0);
    }


    public void playBgm(String filename, int loops, int start, int end){
        // Set even when sound is disabled, so isStarted reports that playback was requested.
        started = true;
        if (!ViewerUtil.isSoundEnabled()) {
            return;
        }
        handler.bgmPath = filename;
        handler.bgmLoops = loops;
        handler.bgmStart = start;
        handler.bgmEnd = end;
        handler.cancelMessages(SOUND_PLAY_BGM);
        handler.sendDelayed(SOUND_PLAY_BGM, 0);
    }

    public void playSe( String filename, int loops, int start, int end){
        started = true;
        if (!ViewerUtil.isSoundEnabled()) {
            return;
        }
        handler.sePath = filename;
        handler.seStart = start;
        handler.seEnd = end;
        handler.seLoops = loops;
        handler.cancelMessages(SOUND_PLAY_SE);
        handler.sendDelayed(SOUND_PLAY_SE, 0);
    }

    /**
     * isPlaying is checked now, but the stops run later on the executor, ahead of the shutdown
     * queued last.
     */
    public synchronized void stopAll() {
        if (isPlaying(SOUND_BGM)) {
            sendDelayedMessage(SOUND_STOP_BGM, 0);
        }
        if (isPlaying(SOUND_SE)) {
            sendDelayedMessage(SOUND_STOP_SE, 0);
        }
        sendDelayedMessage(SOUND_SHUTDOWN, 0);//executorを停止する。
    }

    public void sendDelayedMessage(int command, int delay) {
        handler.cancelMessages(command);
        handler.sendDelayed(command, delay);
    }
}
