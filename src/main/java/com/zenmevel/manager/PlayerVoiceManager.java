/*
 * Plays audio from a URL through one MediaPlayer and keeps a SeekBar in step with playback. A
 * Timer task fires every 200 ms and, while audio plays and the bar is not held, posts an empty
 * message to handleProgress, which sets the bar and calls stop near the end. playUrl swaps in a
 * fresh task before loading a clip, stop cancels the task and halts the player on a new thread,
 * and release ends the timer, queued messages and player. playUrl, the stop thread and release
 * lock on the instance.
 */
package com.zenmevel.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import com.zenmevel.util.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 闻诊部分语音播放处理
 */
public class PlayerVoiceManager implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Created once by the constructor and reused for every clip. It stays null if creation throws
     * and is null after release, which isPlaying, the timer task and the handler allow for.
     */
    public MediaPlayer mediaPlayer;

    private SeekBar skbProgress;
    private Timer mTimer = new Timer();

    public PlayerVoiceManager(SeekBar skbProgress) {
        this.skbProgress = skbProgress;
        initMediaPlayer();
        // Instance field initializers run before this body, so mTimerTask and handleProgress
        // already exist when the first task is scheduled with no delay.
        mTimer.schedule(mTimerTask, 0, 200);
    }

    /**
     * 初始化媒体播放
     */
    private void initMediaPlayer() {

        if (mediaPlayer == null) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
            } catch (Exception e) {
                LogUtil.i("error：" + e);
            }
        }

    }

    /**
     * 定时刷新进度条,手动拖动滚动条时不刷新
     */
    TimerTask mTimerTask = newProgressTask();

    private TimerTask newProgressTask() {
        return new TimerTask() {

            @Override
            public void run() {
                if (mediaPlayer == null)
                    return;
                // This runs on the timer thread, so it only posts a message and leaves every
                // SeekBar update to handleProgress.
                if (isPlaying() && skbProgress.isPressed() == false) {
                    handleProgress.sendEmptyMessage(0);
                }
            }
        };
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * manager must be created on a thread with a Looper, and handleMessage runs there.
     */
    Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null)
                return;
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                // Scales position into the bar's range: with max 100, position 30000 ms and
                // duration 120000 ms, 100 * 30000 / 120000 gives 25.
                long pos = skbProgress.getMax() * position
                        / duration;
                skbProgress.setProgress((int) pos);
            }
            LogUtil.i("闻诊-->播放进度：" + duration + "--" + skbProgress.getProgress()
                    + "--" + position);
            // With max 100 and a 120000 ms clip, progress reaches 99 at 118800 ms, so playback is
            // stopped and the bar reset just before the end.
            if (skbProgress.getProgress() >= 99)
                stop();
        }
    };

    /**
     * 开始播放
     */
    public void play() {
        mediaPlayer.start();
    }

    /**
     * 播放音频
     *
     * @param videoUrl 音频链接地址
     */
    public void playUrl(String videoUrl) {

        if (skbProgress != null) {
            skbProgress.setProgress(0);
        }
        synchronized (this) {
            // Rescheduling the old object would throw IllegalStateException from Timer.schedule,
            // hence the new task from newProgressTask.
            mTimerTask.cancel();
            mTimerTask = newProgressTask();
            mTimer.schedule(mTimerTask, 0, 200);
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoUrl);
                // prepare blocks the calling thread until the source is ready, and while it does
                // so playUrl holds the lock; any exception below is only printed and the bar stays
                // at 0.
                mediaPlayer.prepare();// 缓冲
                mediaPlayer.start();// 播放
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断是否正在播放
     *
     * @return 是否正在播放
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * 结束播放
     */
    public void stop() {

        if (skbProgress != null) {
            skbProgress.setProgress(0);
        }

        // The bar resets at once on the calling thread, while cancelling the task and stopping the
        // player happen later on this thread under the instance lock.
        new Thread() {
            @Override
            public void run() {
                super.run();

                synchronized (PlayerVoiceManager.this) {
                    // A cancelled TimerTask never runs again, so playUrl schedules a fresh one for
                    // the next clip.
                    mTimerTask.cancel();

                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 释放播放器和定时器，界面销毁时调用
     */
    public synchronized void release() {
        // Cancelling the timer ends all its tasks for good, and clearing the handler drops
        // progress messages already queued.
        mTimer.cancel();
        handleProgress.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        LogUtil.i("onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.i("onCompletion");
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
        // bufferingProgress is a percentage copied unscaled, so it lines up with playback progress
        // only when the bar's max is 100.
        skbProgress.setSecondaryProgress(bufferingProgress);
    }

}
