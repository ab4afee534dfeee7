/*
 * Shows one data report whose id arrives as the "report_id" intent extra. onCreate binds the
 * views, then getNetData posts the report id and the current member id. A successful reply is
 * parsed into a ReportPC, and initUIData fills each section, hiding any section whose data is
 * absent. A failed request or parse switches to the error panel, and tapping that panel runs
 * getNetData again. The voice recording plays through a MediaPlayer held in a volatile field, and
 * a MyThread polls its position into the seek bar until the player is released.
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
 * 数据报告
 */

public class ReportDetailDataPcActivity extends BaseActivity {
    private CustomTitleLayout titleLayout;
    /**
     * Read from the intent in onCreate and sent as "reportId" on every request, including retries
     * from the error panel.
     */
    private String report_id;
    /**
     * Replaced by each showProgress call and dismissed in finishNetData and onDestroy, so a dialog
     * left open when the activity is destroyed is still closed.
     */
    private ProgressDialog progressDialog;
    private HistogramView histogramNine;//九因素评分
    private LinearLayout llNineScore,//九因素评分
            llCharacteristic,//特征表述
            llCharacteristicAll,//特征表述
            llGuide,//指导意见
            llGuideAll,//指导意见
            llContent,//ll_content
            llError,//error
            llWangzhen,//望诊
            llFace,//望面色
            llTongue,//望舌苔
            llWenzhen,//闻诊
            llHeart;//脉诊
    private CircleImageView ivFace,//望面色
            ivTongue;//望舌苔
    private ImageView ivDb,//db
            ivHz,//hz
            ivLeftHeart,//左心脉搏曲线
            ivRightHeart;//右心脉搏曲线
    private TextView tvAverageVoice,//平均声音强度
            tvMaxVoice,//最大声音强度
            tvLeftHeart,//左心阻抗值
            tvRightHeart;//右心阻抗值
    private SeekBar skbProgress;
    private ImageButton btnPlay;

    /**
     * Stays null until a reply parses successfully. The face, tongue and play cases of the click
     * listener read their URLs from it.
     */
    private ReportPC report;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail_data_pc);

        // Read before getNetData, because the request body is built from this field.
        report_id = getIntent().getStringExtra("report_id");

        // Views are bound before the request starts, because the network callbacks and
        // finishNetData write to these fields.
        initView();
        initTitleView();
        getNetData();
    }

    private void initView() {
        llNineScore = (LinearLayout) findViewById(R.id.ll_nine_score);
        histogramNine = (HistogramView) findViewById(R.id.histogram_nine);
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
        ivHz = (ImageView) findViewById(R.id.iv_hz);
        llHeart = (LinearLayout) findViewById(R.id.ll_heart);
        tvLeftHeart = (TextView) findViewById(R.id.tv_left_heart);
        tvRightHeart = (TextView) findViewById(R.id.tv_right_heart);
        ivLeftHeart = (ImageView) findViewById(R.id.iv_left_heart);
        ivRightHeart = (ImageView) findViewById(R.id.iv_right_heart);

        skbProgress = (SeekBar) findViewById(R.id.skb_progress);
        btnPlay = (ImageButton) findViewById(R.id.btn_play);

        btnPlay.setOnClickListener(listener);
        // Returning true consumes every touch, so the SeekBar never handles a drag itself. It only
        // reports the position that MyThread writes during playback.
        skbProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        llError.setOnClickListener(listener);
    }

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
     * One shared handler picks its action by view id. The error panel and play button get it in
     * initView, while the face and tongue images get it only in initUIData, after a report exists.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ll_error:
                    getNetData();
                    break;
                // Both image cases open BigImageActivity and pass the full URL built by
                // ZenmevelUtil.getImageUrl under the "imgUrl" extra.
                case R.id.iv_face:
                    String imgUrl = ZenmevelUtil.getImageUrl(report.getWangzhen().getFaceimgs());
                    Intent intent = new Intent(ReportDetailDataPcActivity.this, BigImageActivity.class);
                    intent.putExtra("imgUrl", imgUrl);
                    startActivity(intent);
                    break;
                case R.id.iv_tongue:
                    imgUrl = ZenmevelUtil.getImageUrl(report.getShezhen().getTongueImg());
                    intent = new Intent(ReportDetailDataPcActivity.this, BigImageActivity.class);
                    intent.putExtra("imgUrl", imgUrl);
                    startActivity(intent);
                    break;
                case R.id.btn_play:
                    // With no voice URL the user sees a short toast and no player is created.
                    // Otherwise the URL goes through ZenmevelUtil.makeUrl before playOrPause
                    // toggles playback.
                    if (report.getWenzhen().getVoiceUrl() != null) {
                        String voiceUrl = ZenmevelUtil.makeUrl(report.getWenzhen().getVoiceUrl());
                        playOrPause(voiceUrl);
                    } else
                        ToastUtil.showShort(ReportDetailDataPcActivity.this, "音频文件不存在");
                    break;
            }
        }
    };

    /**
     * Without a connection only a toast appears, and the content and error panels keep their
     * current visibility. Otherwise a blocking progress dialog shows until one of the callbacks
     * calls finishNetData.
     */
    private void getNetData() {
        if (!AppUtil.checkNetworkConnection(this))
            ToastUtil.showShort(this, getString(R.string.network_error));
        else {
            showProgress();
            StringHashMap hashMap = new StringHashMap();
            hashMap.put("reportId", report_id);
            hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
            OkHttpManager.postAsync(GetRequestUrl.makeReportDetailDataUrl(null), hashMap, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    // A transport failure logs the exception, shows its text as a toast and
                    // switches to the error panel.
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(ReportDetailDataPcActivity.this, e.toString());
                    finishNetData(false);
                }

                @Override
                public void requestSuccess(boolean success, String data) {
                    // When the server marks the reply as unsuccessful, data holds the message
                    // shown in the toast.
                    if (!success) {
                        ToastUtil.showShort(ReportDetailDataPcActivity.this, data);
                        finishNetData(false);
                    } else {
                        // Dismisses the dialog and shows the content area before parsing. A
                        // JSONException is printed and switches to the error view.
                        finishNetData(true);
                        ReportParser reportParser = new ReportParser();
                        try {
                            report = reportParser.parseDetialData(data);
                            // initUIData runs only after parseDetialData returns without throwing,
                            // so report is set by then.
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
     * Each section is decided from one key field: when that field or its parent object is null,
     * the section is set to GONE. Otherwise it is filled and made visible.
     */
    private void initUIData() {
        if (report != null) {
            // The whole inspection block is hidden only when both the face image and the tongue
            // image are missing. If either is present, each row is then shown or hidden on its
            // own.
            if ((report.getWangzhen() == null || report.getWangzhen().getFaceimgs() == null) &&
                    (report.getShezhen() == null || report.getShezhen().getTongueImg() == null)) {
                llWangzhen.setVisibility(View.GONE);
            } else {
                llWangzhen.setVisibility(View.VISIBLE);
                if (report.getWangzhen() == null || report.getWangzhen().getFaceimgs() == null) {
                    llFace.setVisibility(View.GONE);
                } else {
                    llFace.setVisibility(View.VISIBLE);
                    String imgUrl = ZenmevelUtil.getImageUrl(report.getWangzhen().getFaceimgs());
                    ImageLoader.getInstance().displayImage(imgUrl, ivFace, ImageOptions.getInstance().getOptions());
                }
                if (report.getShezhen() == null || report.getShezhen().getTongueImg() == null)
                    llTongue.setVisibility(View.GONE);
                else {
                    llTongue.setVisibility(View.VISIBLE);
                    String imgUrl = ZenmevelUtil.getImageUrl(report.getShezhen().getTongueImg());
                    ImageLoader.getInstance().displayImage(imgUrl, ivTongue, ImageOptions.getInstance().getOptions());
                }
            }
            // Attached whether or not the rows are visible; a GONE view receives no clicks.
            ivFace.setOnClickListener(listener);
            ivTongue.setOnClickListener(listener);

            // Voice data counts as present by averageDb alone. The max dB text and both wave
            // images are then used as returned.
            if (report.getWenzhen() == null || report.getWenzhen().getAverageDb() == null)
                llWenzhen.setVisibility(View.GONE);
            else {
                llWenzhen.setVisibility(View.VISIBLE);
                tvAverageVoice.setText(report.getWenzhen().getAverageDb());
                tvMaxVoice.setText(report.getWenzhen().getDb());
                String imgUrlDb = ZenmevelUtil.getImageUrl(report.getWenzhen().getDbWaveimg());
                String imgUrlHz = ZenmevelUtil.getImageUrl(report.getWenzhen().getHzWaveimg());
                ImageLoader.getInstance().displayImage(imgUrlDb, ivDb, ImageOptions.getInstance().getOptionsDefault2());
                ImageLoader.getInstance().displayImage(imgUrlHz, ivHz, ImageOptions.getInstance().getOptionsDefault2());
            }

            // Pulse data counts as present by the left ratio alone. The right ratio and both curve
            // images are then used as returned.
            if (report.getMaizhen() == null || report.getMaizhen().getLeftPulseRatio() == null)
                llHeart.setVisibility(View.GONE);
            else {
                llHeart.setVisibility(View.VISIBLE);
                tvLeftHeart.setText(report.getMaizhen().getLeftPulseRatio());
                tvRightHeart.setText(report.getMaizhen().getRightPulseRatio());
                String imgUrlLeft = ZenmevelUtil.getImageUrl(report.getMaizhen().getLeftPulseImage());
                String imgUrlRight = ZenmevelUtil.getImageUrl(report.getMaizhen().getRightPulseImage());
                ImageLoader.getInstance().displayImage(imgUrlLeft, ivLeftHeart, ImageOptions.getInstance().getOptionsDefault2());
                ImageLoader.getInstance().displayImage(imgUrlRight, ivRightHeart, ImageOptions.getInstance().getOptionsDefault2());
            }

            HashMap<String, Integer> ctScores = report.getCtScores();
            // An absent or empty score map hides both the chart and its container.
            if (ctScores == null || ctScores.size() == 0) {
                histogramNine.setVisibility(View.GONE);
                llNineScore.setVisibility(View.GONE);
            } else {
                float[] values = new float[ctScores.size()];
                String[] names = new String[ctScores.size()];
                int k = 0;
                // Values and names share index k, so each bar lines up with its label. Bar order
                // follows the HashMap's iteration order, which is not defined.
                for (Map.Entry<String, Integer> entry : ctScores.entrySet()) {
                    values[k] = entry.getValue();
                    // Each label keeps the first two characters of its key. A key shorter than two
                    // characters throws StringIndexOutOfBoundsException.
                    names[k] = entry.getKey().substring(0, 2);
                    k++;
                }

                //y轴刻度
                int max = (int) ZenmevelUtil.getMaxScore(values);
                max = max - max % 10 + 10;
                // Six labels are filled from the top down, with scale[5 - i] = (max / 5) * i. For
                // max 80 this gives {"80","64","48","32","16","0"}. Because max is a multiple of
                // 10, max / 5 divides exactly and the top label equals max.
                String[] scale = new String[6];
                for (int i = 0; i < scale.length; i++) {
                    scale[scale.length - i - 1] = "" + ((max) / 5) * i;
                }

                histogramNine.setAniProgress(values);
                histogramNine.setxWeeks(names);
                histogramNine.setySteps(scale);
                histogramNine.setMaxValue(max);
                // Forces a new measure and layout after the values, labels, scale and maximum have
                // all been replaced.
                histogramNine.requestLayout();
                histogramNine.setVisibility(View.VISIBLE);
                llNineScore.setVisibility(View.VISIBLE);
            }

            // Each outer key becomes one CustomNameValueParentLayout built from its inner
            // name/value map. These are added to llCharacteristic, while the visibility toggle is
            // applied to the llCharacteristicAll wrapper.
            HashMap<String, HashMap<String, String>> ctChara = report.getCtCharacteristics();
            if (ctChara == null || ctChara.size() == 0)
                llCharacteristicAll.setVisibility(View.GONE);
            else {
                llCharacteristicAll.setVisibility(View.VISIBLE);
                // Rows are appended without clearing llCharacteristic first, so each successful
                // initUIData call adds another set.
                for (Map.Entry<String, HashMap<String, String>> entry : ctChara.entrySet()) {
                    CustomNameValueParentLayout customNameValueParentLayout = new CustomNameValueParentLayout(this, entry.getValue(), entry.getKey());
                    llCharacteristic.addView(customNameValueParentLayout);
                }
            }

            HashMap<String, HashMap<String, String>> ctGuides = report.getCtGuides();
            if (ctGuides == null || ctGuides.size() == 0)
                llGuideAll.setVisibility(View.GONE);
            else {
                llGuideAll.setVisibility(View.VISIBLE);
                // Built the same way as the characteristics: one child per outer key, appended to
                // llGuide while llGuideAll is shown or hidden.
                for (Map.Entry<String, HashMap<String, String>> entry1 : ctGuides.entrySet()) {
                    CustomNameValueParentLayout customNameValueParentLayout = new CustomNameValueParentLayout(this, entry1.getValue(), entry1.getKey());
                    llGuide.addView(customNameValueParentLayout);
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch, so it closes only through
     * finishNetData or onDestroy. The cancel listener does nothing.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "加载中...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
    }

    /**
     * Exactly one of the content panel and the error panel is left visible: content on success,
     * error otherwise.
     */
    private void finishNetData(boolean isSuccess) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (isSuccess) {
            llContent.setVisibility(View.VISIBLE);
            llError.setVisibility(View.GONE);
        } else {
            llContent.setVisibility(View.GONE);
            llError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        // Releasing here sets mediaPlayer to null, which also ends a running MyThread loop, since
        // the loop requires its player to still be the current one.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * The field is cleared before release() is called, so MyThread sees a different player and
     * leaves its loop. Reading into a local also prevents release() being called twice on the same
     * player through the field.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    /**
     * volatile, so MyThread sees the null that releasePlayer writes on the main thread.
     */
    volatile MediaPlayer mediaPlayer;

    /**
     * There are three states. With no player, one is created and prepared asynchronously, but only
     * while external storage is mounted; otherwise the tap does nothing. With a playing player, it
     * pauses. With a paused player, it resumes. The play and pause icons are switched to match
     * each state.
     */
    public void playOrPause(String url) {
        if (mediaPlayer == null) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // If the data source cannot be set, the new player is released and no
                    // listeners are attached, so the next tap starts over from the no-player
                    // state.
                    mediaPlayer.setDataSource(this, Uri.parse(url));
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    releasePlayer();
                    return;
                }
                // On completion the bar goes back to 0 and the play icon returns. Releasing the
                // player makes the next tap build a new one.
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
                        // Duration and position are both in milliseconds, so the bar maximum and
                        // the progress values MyThread writes use the same units.
                        mediaPlayer.start();
                        btnPlay.setImageResource(android.R.drawable.ic_media_pause);
                        int totalTime = mediaPlayer.getDuration();
                        skbProgress.setMax(totalTime);
                        LogUtil.i("Report-->开始线程");
                        // A new polling thread starts each time a player becomes prepared. While
                        // playback is paused the thread keeps running, because the player is still
                        // the current one.
                        new MyThread().start();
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
     * Runs for one player only: it captures the field once and compares it against that capture on
     * every pass.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Polls the player position while this player is still the current one. The
            // completion listener resets the bar and icon and releases the player, so the next
            // tap builds a new player.
            final MediaPlayer player = mediaPlayer;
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
