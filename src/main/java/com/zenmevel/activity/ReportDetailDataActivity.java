/*
 * Shows the measurement section of a diagnosis report and plays the report's voice recording.
 * onCreate reads the report id, binds the views and posts a request with that id and the current
 * user's id; a successful reply is parsed into a ReportPC and each section is filled in and shown
 * only when its data is present, while a failure shows an error panel that refetches when tapped.
 * Playback keeps one MediaPlayer in a volatile field and starts a background thread that copies
 * its position into a seek bar the user cannot drag. Releasing the player ends that thread, and
 * the next play builds a new player; onDestroy releases both the player and the loading dialog.
 */
package com.zenmevel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.ImageOptions;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.listener.NoDoubleClickListener;
import com.zenmevel.model.ReportPC;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.parser.json.ReportParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;
import com.zenmevel.widget.CustomNameValueParentLayout;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.statisticalchart.HistogramView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 诊断报告-检测数据
 */

public class ReportDetailDataActivity extends BaseActivity {

    private CustomTitleLayout titleLayout;//标题栏

    /**
     * Panel holding every report section; finishNetData shows it on success and hides it on
     * failure, always opposite llError.
     */
    private LinearLayout llContent;
    /**
     * Error panel shown by finishNetData on failure; its click handler calls getNetData again.
     */
    private LinearLayout llError;

    /**
     * Read from the "report_id" Intent extra and sent to the server as "reportId".
     */
    private String report_id;
    /**
     * Set only after a successful parse; initUIData and the click handler for the face, tongue and
     * play views read it.
     */
    private ReportPC report;

    /**
     * Wrapper for the score histogram; it is hidden with the chart when there are no scores.
     */
    private LinearLayout llNineScore;
    private HistogramView histogramNine;
    private LinearLayout llCharacteristic;
    /**
     * Wrapper shown or hidden as a whole, while llCharacteristic above receives one child view per
     * characteristic group; llGuideAll and llGuide pair up the same way.
     */
    private LinearLayout llCharacteristicAll;
    private LinearLayout llGuide;
    private LinearLayout llGuideAll;
    private LinearLayout llWangzhen;//望诊
    private LinearLayout llFace;//面容
    private LinearLayout llTongue;//舌像
    private CircleImageView ivFace;//脸
    private CircleImageView ivTongue;//舌头
    private LinearLayout llWenzhen;//闻诊
    private TextView tvAverageVoice;//平均分贝
    private TextView tvMaxVoice;//最大分贝
    private ImageView ivDb;//声音图
    private LinearLayout llHeart;//脉诊
    private TextView tvHeart;//心跳

    private SeekBar skbProgress;
    private ImageButton btnPlay;

    /**
     * Created by showProgress; dismissed by finishNetData or onDestroy.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail_data);
        report_id = getIntent().getStringExtra("report_id");
        // Views must be bound before getNetData, because the request callbacks and initUIData
        // write to these fields.
        initView();
        initTitleView();
        getNetData();
    }

    private void initView() {
        llNineScore = (LinearLayout) findViewById(R.id.ll_nine_score);
        histogramNine = (HistogramView) findViewById(R.id.histogram_nine);
        // The chart is initialised once here; initUIData later supplies values, labels and the
        // scale.
        histogramNine.init();

        llCharacteristic = (LinearLayout) findViewById(R.id.ll_characteristic);
        llCharacteristicAll = (LinearLayout) findViewById(R.id.ll_characteristic_all);
        llGuide = (LinearLayout) findViewById(R.id.ll_guide);
        llGuideAll = (LinearLayout) findViewById(R.id.ll_guide_all);

        llContent = (LinearLayout) findViewById(R.id.ll_content);
        llError = (LinearLayout) findViewById(R.id.ll_error);

        llWangzhen = (LinearLayout) findViewById(R.id.ll_wangzhen);
        llFace = (LinearLayout) findViewById(R.id.ll_face);
        llTongue = (LinearLayout) findViewById(R.id.ll_tongue);
        ivFace = (CircleImageView) findViewById(R.id.iv_face);
        ivTongue = (CircleImageView) findViewById(R.id.iv_tongue);
        llWenzhen = (LinearLayout) findViewById(R.id.ll_wenzhen);
        tvAverageVoice = (TextView) findViewById(R.id.tv_average_voice);
        tvMaxVoice = (TextView) findViewById(R.id.tv_max_voice);
        ivDb = (ImageView) findViewById(R.id.iv_db);

        llHeart = (LinearLayout) findViewById(R.id.ll_heart);
        tvHeart = (TextView) findViewById(R.id.tv_heart);

        skbProgress = (SeekBar) findViewById(R.id.skb_progress);
        btnPlay = (ImageButton) findViewById(R.id.btn_play);
        // The listener field is set when the activity object is built, so it is already non-null
        // here.
        btnPlay.setOnClickListener(listener);

        // Returning true consumes every touch, so the bar cannot be dragged; only MyThread and the
        // completion listener move it.
        skbProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        llError.setOnClickListener(listener);
    }

    /**
     * 初始化标题
     */
    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle("数据报告");
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取服务器数据
     */
    private void getNetData() {

        // With no connection only a toast is shown; neither the dialog nor the content and error
        // panels are changed.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
        } else {

            // The dialog cannot be cancelled, so it stays up until a callback reaches
            // finishNetData.
            showProgress();

            StringHashMap hashMap = new StringHashMap();
            hashMap.put("reportId", report_id);
            // The signed-in user is required; getCurrentUser must return a user or this line
            // throws before the request is sent.
            hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());

            String url = GetRequestUrl.makeReportDetailDataUrl(null);

            OkHttpManager.postAsync(url, hashMap, new OkHttpManager.DataCallBack() {

                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(ReportDetailDataActivity.this, e.toString());
                    finishNetData(false);
                }

                @Override
                public void requestSuccess(boolean success, String data) {
                    // On a failed reply the data string is shown as the toast text and the error
                    // panel replaces the content.
                    if (!success) {
                        ToastUtil.showShort(ReportDetailDataActivity.this, data);
                        finishNetData(false);
                    } else {
                        // The content area is shown before parsing. If parsing throws
                        // JSONException, the error view is shown and initUIData is not called.
                        finishNetData(true);
                        ReportParser reportParser = new ReportParser();
                        try {
                            // initUIData runs only when parsing did not throw, so report is set
                            // before any section reads it.
                            report = reportParser.parseDetialData(data);
                            initUIData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            finishNetData(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * 填充 UI 信息
     */
    private void initUIData() {

        // A null report leaves the visible layout unchanged.
        if (report != null) {

            // The inspection block is shown if either a face image or a tongue image exists; each
            // row inside is then shown or hidden on its own.
            if ((report.getWangzhen() != null && report.getWangzhen().getFaceimgs() != null) ||
                    report.getShezhen() != null && report.getShezhen().getTongueImg() != null) {
                llWangzhen.setVisibility(View.VISIBLE);

                if (report.getWangzhen() != null && report.getWangzhen().getFaceimgs() != null) {
                    llFace.setVisibility(View.VISIBLE);
                    String imgUrl = ZenmevelUtil.getImageUrl(report.getWangzhen().getFaceimgs());
                    ImageLoader.getInstance().displayImage(imgUrl, ivFace, ImageOptions.getInstance().getOptions());
                } else {
                    llFace.setVisibility(View.GONE);
                }

                if (report.getShezhen() != null && report.getShezhen().getTongueImg() != null) {
                    llTongue.setVisibility(View.VISIBLE);
                    String imgUrl = ZenmevelUtil.getImageUrl(report.getShezhen().getTongueImg());
                    ImageLoader.getInstance().displayImage(imgUrl, ivTongue, ImageOptions.getInstance().getOptions());

                } else {
                    llTongue.setVisibility(View.GONE);
                }

            } else {
                llWangzhen.setVisibility(View.GONE);
            }

            // Click listeners are attached whether or not the images are shown; both clicks read
            // the same report fields again to build the full-size image URL.
            ivFace.setOnClickListener(listener);
            ivTongue.setOnClickListener(listener);

            // The listening section depends only on the average decibel value; max decibels and
            // the wave image are shown alongside it.
            if (report.getWenzhen() != null && report.getWenzhen().getAverageDb() != null) {
                llWenzhen.setVisibility(View.VISIBLE);

                tvAverageVoice.setText(report.getWenzhen().getAverageDb());
                tvMaxVoice.setText(report.getWenzhen().getDb());
                String imgUrl = ZenmevelUtil.getImageUrl(report.getWenzhen().getDbWaveimg());
                String imgUrl2 = ZenmevelUtil.getImageUrl(report.getWenzhen().getHzWaveimg());
                LogUtil.i("http-->imgUrl:" + imgUrl + "--" + imgUrl2);
                // The decibel wave image is preferred; when its URL is null or empty the frequency
                // wave image is loaded into the same view instead.
                if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
                    ImageLoader.getInstance().displayImage(imgUrl, ivDb, ImageOptions.getInstance().getOptionsDefault2());
                } else {
                    ImageLoader.getInstance().displayImage(imgUrl2, ivDb, ImageOptions.getInstance().getOptionsDefault2());
                }

            } else {
                llWenzhen.setVisibility(View.GONE);
            }
            ivDb.setOnClickListener(listener);

            // The pulse section is shown only when a heart rate string is present.
            if (report.getMaizhen() != null && report.getMaizhen().getHeartRate() != null) {
                llHeart.setVisibility(View.VISIBLE);
                tvHeart.setText(report.getMaizhen().getHeartRate());
            } else {
                llHeart.setVisibility(View.GONE);
            }

            // Each entry becomes one bar; values and names share the position index, so bar i and
            // label i come from the same entry, in the HashMap's iteration order.
            HashMap<String, Integer> ctScores = report.getCtScores();
            if (ctScores != null && ctScores.size() != 0) {
                float[] values = new float[ctScores.size()];
                String[] names = new String[ctScores.size()];
                int position = 0;
                for (Map.Entry<String, Integer> entry : ctScores.entrySet()) {
                    values[position] = entry.getValue();
                    // Labels are the first two characters of each key, so every key must be at
                    // least two characters long or substring throws.
                    names[position] = entry.getKey().substring(0, 2);
                    position++;
                }

                int maxScore = (int) ZenmevelUtil.getMaxScore(values);
                // Rounds up to the next multiple of ten strictly above the maximum, so the top bar
                // never touches the top of the chart: 73 gives 73 - 3 + 10 = 80, and 80 gives 80 -
                // 0 + 10 = 90.
                int maxScoreY = maxScore - maxScore % 10 + 10;
                String[] scoreY = new String[6];
                // Six evenly spaced labels from zero to maxScoreY, stored top first; for 80 the
                // step is 80 / 5 = 16, giving "80","64","48","32","16","0". A multiple of ten
                // divides by five exactly, so the top label always equals maxScoreY.
                for (int i = 0; i < scoreY.length; i++) {
                    scoreY[scoreY.length - i - 1] = (maxScoreY / 5 * i) + "";
                }

                histogramNine.setAniProgress(values);
                histogramNine.setxWeeks(names);
                histogramNine.setySteps(scoreY);
                // The chart scales bars against maxScoreY, the same value used for the top label.
                histogramNine.setMaxValue(maxScoreY);
                histogramNine.requestLayout();
                histogramNine.setVisibility(View.VISIBLE);
                llNineScore.setVisibility(View.VISIBLE);
            } else {
                histogramNine.setVisibility(View.GONE);
                llNineScore.setVisibility(View.GONE);
            }

            HashMap<String, HashMap<String, String>> characteristics = report.getCtCharacteristics();
            if (characteristics != null && characteristics.size() != 0) {
                llCharacteristicAll.setVisibility(View.VISIBLE);
                // Each key is a group title and its map holds that group's name-value rows; one
                // layout is added per group.
                for (Map.Entry<String, HashMap<String, String>> entry : characteristics.entrySet()) {
                    CustomNameValueParentLayout customNameValueParentLayout = new CustomNameValueParentLayout(this, entry.getValue(), entry.getKey());
                    llCharacteristic.addView(customNameValueParentLayout);
                }
            } else {
                llCharacteristicAll.setVisibility(View.GONE);
            }

            // Guides use the same group layout as characteristics, added to llGuide.
            HashMap<String, HashMap<String, String>> guides = report.getCtGuides();
            if (guides != null && guides.size() != 0) {
                llGuideAll.setVisibility(View.VISIBLE);
                for (Map.Entry<String, HashMap<String, String>> entry : guides.entrySet()) {
                    CustomNameValueParentLayout customNameValueParentLayout = new CustomNameValueParentLayout(this, entry.getValue(), entry.getKey());
                    llGuide.addView(customNameValueParentLayout);
                }
            } else {
                llGuideAll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Extends NoDoubleClickListener, so onNoDoubleClick receives the clicks that class lets
     * through, and one instance serves all five views.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ll_error:
                    getNetData();
                    break;
                // Opens the full-size viewer, passing the image URL in the "imgUrl" extra.
                case R.id.iv_face: {
                    String imgUrl = ZenmevelUtil.getImageUrl(report.getWangzhen().getFaceimgs());
                    Intent intent = new Intent(ReportDetailDataActivity.this, BigImageActivity.class);
                    intent.putExtra("imgUrl", imgUrl);
                    startActivity(intent);
                }
                break;
                case R.id.iv_tongue: {
                    String imgUrl = ZenmevelUtil.getImageUrl(report.getShezhen().getTongueImg());
                    Intent intent = new Intent(ReportDetailDataActivity.this, BigImageActivity.class);
                    intent.putExtra("imgUrl", imgUrl);
                    startActivity(intent);
                }
                break;
                // The voice URL is built with makeUrl rather than getImageUrl; a null voice URL
                // only shows a toast.
                case R.id.btn_play:
                    if (report.getWenzhen().getVoiceUrl() != null) {
                        String url = ZenmevelUtil.makeUrl(report.getWenzhen().getVoiceUrl());
                        playOrPause(url);
                    } else {
                        ToastUtil.showShort(ReportDetailDataActivity.this, "音频文件不存在");
                    }
                    break;
            }
        }
    };

    /**
     * Shows the blocking loading dialog; back presses and outside touches cannot close it, and its
     * cancel listener does nothing.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "加载中...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * The only place that swaps the content and error panels; the success path may call it twice,
     * first with true and then with false if parsing fails.
     */
    private void finishNetData(boolean isSuccess) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (isSuccess) {
            llContent.setVisibility(View.VISIBLE);
            llError.setVisibility(View.GONE);
        } else {
            llContent.setVisibility(View.GONE);
            llError.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The dialog is dismissed before the activity goes so it does not outlive the activity's
     * window, and the player is released so audio stops with the screen.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        releasePlayer();
        super.onDestroy();
    }

    //音频部分

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // The field is cleared before release so MyThread's identity check fails and
            // playOrPause sees null and builds a fresh player next time.
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    /**
     * Read by MyThread on another thread; volatile makes the null written by releasePlayer visible
     * to that loop.
     */
    volatile MediaPlayer mediaPlayer;

    /**
     * With no player this builds, prepares and later starts one; with a player it toggles between
     * pause and play and swaps the button icon to match.
     */
    public void playOrPause(String url) {

        // A new player is built only when external storage is mounted; otherwise the press does
        // nothing.
        if (mediaPlayer == null) {
            // 判断SDCard是否存在并且是可用的
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mediaPlayer.setDataSource(this, Uri.parse(url));
                    // Preparation is asynchronous, so playback starts in onPrepared rather than
                    // here; a failure in setDataSource releases the half-built player and returns.
                    mediaPlayer.prepareAsync();
                } catch (IOException e1) {
                    ToastUtil.showShort(this, "无法播放音频文件" + e1);
                    e1.printStackTrace();
                    releasePlayer();
                    return;
                }
                // At the end of playback the bar goes back to zero, the icon goes back to play and
                // the player is released.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        skbProgress.setProgress(0);
                        btnPlay.setImageResource(android.R.drawable.ic_media_play);
                        releasePlayer();
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        btnPlay.setImageResource(android.R.drawable.ic_media_pause);
                        // The duration in milliseconds becomes the bar maximum, matching the
                        // millisecond positions MyThread writes.
                        int time = mediaPlayer.getDuration();
                        skbProgress.setMax(time); // 设置 seekBar 的最大值
                        LogUtil.i("Report-->开始线程");
                        // One progress thread is started per prepared player; it ends when that
                        // player is replaced or released.
                        new MyThread().start(); //启动线程

                    }
                });
            }
        } else {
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
     * Copies the playback position into the seek bar in a loop for as long as the player it
     * started with is still the current one.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            // This loops while this player is still the current one. The completion listener
            // resets the bar and icon and releases the player, so the next press of play builds a
            // new MediaPlayer and loads the audio again.
            final MediaPlayer player = mediaPlayer;
            while (player != null && player == mediaPlayer) {
                try {
                    int currentPosition = player.getCurrentPosition();
                    skbProgress.setProgress(currentPosition);//更新滚动条
                    LogUtil.i("Report-->currentPosition:" + currentPosition);
                } catch (IllegalStateException e) {
                    // getCurrentPosition throws once the player is released between the check and
                    // the call, which ends the loop.
                    break;
                }
            }
        }
    }

}
