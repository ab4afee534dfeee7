/*
 * Shows the listening part of a report from the Wenzhen object in the launching Intent: two wave
 * images, average and peak volume text, and a conclusion. A play button streams the recorded voice
 * through a lazily created MediaPlayer, and the same button later toggles pause and resume. Once
 * playback is prepared, a background thread copies the playback position into a seek bar. The
 * mediaPlayer field is shared by the UI callbacks and that thread. Clearing it, on completion or
 * on destroy, ends the thread's loop and makes the next click build a new player.
 */
package com.zenmevel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmevel.R;
import com.zenmevel.app.ImageOptions;
import com.zenmevel.model.Wenzhen;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.IOException;

/**
 * 报告-脏腑-闻诊
 */

public class ReportDetailPCHearActivity extends BaseActivity implements View.OnClickListener {

    private String test_id;
    private Wenzhen wenzhen;

    private CustomTitleLayout titleLayout;
    private ImageView ivDb, ivHz;
    private TextView tvAverageVoice, tvMaxVoice, tvHearResult;

    private ProgressDialog progressDialog;
    /**
     * volatile so that the progress thread sees the null written by releasePlayer on the main
     * thread and leaves its loop.
     */
    volatile MediaPlayer mediaPlayer;
    private ImageButton btnPlay;
    /**
     * 播放进度的条
     */
    private SeekBar skbProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail_hear);
        Intent intent = getIntent();
        test_id = intent.getStringExtra("test_id");
        wenzhen = (Wenzhen) intent.getSerializableExtra("wenzhen");
        initView();
        initTitleView();
        initData();
    }

    private void initView() {
        ivDb = (ImageView) findViewById(R.id.iv_db);
        ivHz = (ImageView) findViewById(R.id.iv_hz);

        tvAverageVoice = (TextView) findViewById(R.id.tv_average_voice);
        tvMaxVoice = (TextView) findViewById(R.id.tv_max_voice);
        tvHearResult = (TextView) findViewById(R.id.tv_hear_result);

        btnPlay = (ImageButton) findViewById(R.id.btn_play);
        // The play button uses ClickEvent rather than the activity's own onClick, which handles no
        // ids.
        btnPlay.setOnClickListener(new ClickEvent());
        skbProgress = (SeekBar) findViewById(R.id.skb_progress);
        // Returning true consumes every touch, so the user cannot drag the bar; it only displays
        // progress.
        skbProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.report_hear));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setBackgroundResource(R.color.blue_bg4);
    }

    private void initData() {
        initUIAndData();
    }

    private void initUIAndData() {
        // The "wenzhen" extra is required here, since it is dereferenced without a null check.
        String dbUrl = ZenmevelUtil.makeUrl(wenzhen.getDbWaveimg());
        ImageLoader.getInstance().displayImage(dbUrl, ivDb, ImageOptions.getInstance().getOptionsDefault2());
        String hzUrl = ZenmevelUtil.makeUrl(wenzhen.getHzWaveimg());
        ImageLoader.getInstance().displayImage(hzUrl, ivHz, ImageOptions.getInstance().getOptionsDefault2());

        tvAverageVoice.setText(wenzhen.getAverageDb());
        tvMaxVoice.setText(wenzhen.getDb());
        // A missing conclusion is shown as "--" instead of leaving the view empty.
        if (wenzhen.getConclusion() == null) {
            tvHearResult.setText("--");
        } else {
            tvHearResult.setText(wenzhen.getConclusion());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing before super.onDestroy frees the native player and clears the field, which
        // stops any running progress thread.
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // The field is cleared before release, so the progress thread stops matching this
            // player as early as possible. A read that still lands on the released player is
            // caught as IllegalStateException in the loop.
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    /**
     * 点击事件
     **/
    class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            playOrPause();
        }
    }

    /**
     * 播放或暂停
     */
    public void playOrPause() {
        // A null player means nothing has been prepared yet, or the last playback finished and
        // the completion listener released it. A new player is then built and streamed. Otherwise the click
        // toggles pause and resume on the existing player.
        if (mediaPlayer == null) {
            // When external storage is not mounted, the click does nothing and no player is
            // created.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    String url = ZenmevelUtil.makeUrl(wenzhen.getVoiceUrl());
                    LogUtil.i("闻诊-->声音url:" + url);
                    mediaPlayer.setDataSource(this, Uri.parse(url));
                    // prepareAsync returns at once. MediaPlayer posts its callbacks to the looper
                    // of the creating thread, here the main thread, so the listeners set below are
                    // in place before onPrepared can run.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a failed data source the player is discarded and the field left null, so
                    // the next click starts over.
                    releasePlayer();
                    return;
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // This resets the bar and icon. Releasing the player nulls the field,
                        // which ends the progress loop, and the next click goes down the creation
                        // branch.
                        skbProgress.setProgress(0);
                        btnPlay.setImageResource(android.R.drawable.ic_media_play);
                        releasePlayer();
                    }
                });
                //监听异步 准备完成事件
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        btnPlay.setImageResource(android.R.drawable.ic_media_pause);
                        // The bar's max is the duration in milliseconds, so positions from
                        // getCurrentPosition map onto it directly. For example, a 30000 ms clip at
                        // 15000 ms shows the bar half full.
                        int time = mediaPlayer.getDuration();

                        skbProgress.setMax(time);
                        // 开始线程，更新进度条的刻度
                        LogUtil.i("Report-->开始线程");
                        // A new thread starts for each prepared player. It exits on its own once
                        // that player stops being the current field value.
                        new MyThread().start();

                    }
                });
            }
        } else {
            // This branch is reached only while a prepared or preparing player exists.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                btnPlay.setImageResource(android.R.drawable.ic_media_play);
            } else {
                mediaPlayer.start();
                btnPlay.setImageResource(android.R.drawable.ic_media_pause);
            }
        }
    }

    /**
     * 循环读取播放位置来更新进度条，播放结束后复位
     **/
    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The loop keeps copying the playback position into the bar while this player is
            // still the current one. The completion listener resets the bar and icon and releases
            // the player, so the next click creates and prepares a fresh player.
            final MediaPlayer player = mediaPlayer;
            // The loop polls continuously with no sleep, and keeps running while playback is
            // paused, because the paused player is still the current one.
            while (player != null && player == mediaPlayer) {
                try {
                    int currentPosition = player.getCurrentPosition();
                    skbProgress.setProgress(currentPosition);
                    LogUtil.i("Report-->currentPosition:" + currentPosition);
                } catch (IllegalStateException e) {
                    break;
                }
            }
        }
    }
}
