/*
 * Runs a timed voice-recording step. Once camera, microphone and storage permissions are granted,
 * it starts the camera preview and plays a prompt sound once. The record button then starts a
 * 15-second capture: live volume drives heartView, and the peak decibel and frequency show in two
 * labels. A background Timer posts to the main-thread handler every 100 ms to refresh the display
 * and about once a second to count down; the final message stops recording and saves a snapshot of
 * heartView. Next uploads the recording and snapshot, then posts the returned paths with the
 * measurements, opening HeartActivity only after that post succeeds.
 */
package com.zenmevel.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurgle.camerakit.CameraView;
import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.manager.AudioRecordManager;
import com.zenmevel.parser.json.FileUploadParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.ImageUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.HeartView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

/**
 * 听声音
 */
public class VoiceActivity extends SiZhenBaseActivity implements View.OnClickListener {

    private CustomTitleLayout titleLayout;
    private HeartView heartView;
    private TextView tvHint;
    private ImageView ivHint;
    private Button btnRecord, btnNext;
    private CameraView cameraView;

    /**
     * Stays true until the window first gains focus, so the permission request runs once, from
     * onWindowFocusChanged rather than onCreate.
     */
    private boolean isFirst = true;
    /**
     * Limits the prompt sound to one play per activity instance, even though startCamera runs
     * again on every onResume.
     */
    private boolean isPlayed = false;
    private AudioRecordManager audioRecordManager;
    private ProgressDialog progressDialog;
    private TextView tvHz, tvDb;
    /**
     * Read from the "test_id" extra, sent with the result post and passed on to HeartActivity.
     */
    private String testId;
    /**
     * Whole seconds recorded. startRecord resets it to 0 and each countdown message raises it by
     * one, so a run stopped after six countdown messages reports 6.
     */
    private int voiceTime = 0;

    private Timer timer = null;  //定时器的对象
    private TimerTask timerTask = null;  //定时任务的对象
    /**
     * Seconds left in the current recording. 0 means idle, and onClick uses that to choose between
     * starting and stopping.
     */
    private int time = 0;//声明按钮的显示
    /**
     * Created on the main thread, so messages sent from the Timer thread are handled there and may
     * touch views. What 0 is one countdown second, 1 ends the recording and 2 refreshes the volume
     * display.
     */
    private Handler handler = new Handler() {
        @SuppressLint("StringFormatMatches")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    voiceTime++;
                    time--;
                    btnRecord.setText(String.format(getString(R.string.four_wait_ontry2), time));
                    break;
                case 1:
                    LogUtil.i("停止倒计时");
                    // The null check means only the first stop message cancels the timer when a
                    // manual stop and a timer stop both arrive; stopRecord still runs for each.
                    if (timer != null) {
                        // Setting time back to 0 lets the next tap on the record button start a
                        // fresh recording.
                        time = 0;
                        timer.cancel(); // 退出计时器
                        timer = null;
                        timerTask = null;
                    }
                    stopRecord();
                    break;
                case 2:
                    LogUtil.i("声音分贝和频率正在获取" + audioRecordManager);
                    if (audioRecordManager != null) {
                        LogUtil.i("声音分贝-->-----------------" + heartView);
                        // The view follows the current level every 100 ms, while the labels show
                        // maxDb and maxHz, the peaks reached so far.
                        heartView.setVolume((float) audioRecordManager.db);
                        LogUtil.i("声音分贝：" + audioRecordManager.db
                                + "---频率：" + audioRecordManager.hz);
                        // The pattern gives exactly two decimals and at least one integer digit,
                        // so 0.5 becomes 0.50 and 63.456 becomes 63.46.
                        DecimalFormat df = new DecimalFormat("######0.00");
                        String dbStr = df.format(audioRecordManager.maxDb);
                        tvDb.setText("分贝：" + dbStr);
                        tvHz.setText("频率：" + audioRecordManager.maxHz);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        AppUtil.setLight(this, 255);

        testId = getIntent().getStringExtra("test_id");
        // This recorder is shared by the handler, startRecord, stopRecord and both requests;
        // startRecord recreates it if it is null.
        audioRecordManager = new AudioRecordManager();

        initView();
        initTitleView();

        initTopTitle();
    }

    private void initView() {
        heartView = (HeartView) findViewById(R.id.heartView);
        cameraView = (CameraView) findViewById(R.id.camera);
        btnRecord = (Button) findViewById(R.id.btn_record);
        btnNext = (Button) findViewById(R.id.btn_next);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        ivHint = (ImageView) findViewById(R.id.iv_hint);
        tvHz = (TextView) findViewById(R.id.tv_hz);
        tvDb = (TextView) findViewById(R.id.tv_db);

        btnRecord.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.sizhen));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outFinish();
            }
        });
    }

    /**
     * Gives the face, tongue and smell tabs one background and the heart and ask tabs another.
     */
    private void initTopTitle() {
        findViewById(R.id.tv_face).setBackgroundResource(R.drawable.shap_four_examine_title02);
        findViewById(R.id.tv_tongue).setBackgroundResource(R.drawable.shap_four_examine_title02);
        findViewById(R.id.tv_smell).setBackgroundResource(R.drawable.shap_four_examine_title02);
        findViewById(R.id.tv_heart).setBackgroundResource(R.drawable.shap_four_examine_title01);
        findViewById(R.id.tv_ask).setBackgroundResource(R.drawable.shap_four_examine_title01);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                uploadFile();
                break;
            case R.id.btn_record:
                // Without granted permissions a tap only repeats the request, and the user must
                // tap again after granting.
                if (!isPermission) {
                    checkPermission();
                    return;
                }
                // time is above 0 only while the countdown runs, so during a recording the same
                // button stops it early through message 1.
                if (time == 0) {
                    startRecord();
                } else {
                    Message meg = new Message();
                    meg.what = 1;
                    handler.sendMessage(meg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * First of two requests: it uploads the recording and the heartView snapshot as multipart
     * files with an empty field map. On success requestNetwork posts the measurements. On any
     * failure the dialog is dismissed and both files stay on disk, so Next can be tapped again.
     */
    private void uploadFile() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
            return;
        }

        showProgress();
        Map<String, String> maps = new HashMap<>();
        List<File> files = new ArrayList<>();

        // The recording is found through the recorder's newFileName and the snapshot through a
        // fixed external-storage path ending in audiograph.png, the name stopRecord saves under.
        final File voiceFile = new File(audioRecordManager.newFileName());
        String path = Environment.getExternalStorageDirectory() + "/xn/img/audiograph.png";
        final File imgFile = new File(path);

        // The voice file goes in before the image, and requestSuccess reads the returned list in
        // that order: index 0 as audio, index 1 as image.
        files.add(voiceFile);
        files.add(imgFile);

        OkHttpManager.uploadFile(GetRequestUrl.makeUploadPhotoUrl(null), maps, files, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                finishNetData();
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(VoiceActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean isSuccess, String result) throws Exception {
                System.out.println("result-->" + result);
                if (!isSuccess) {
                    ToastUtil.showShort(VoiceActivity.this, result);
                    finishNetData();
                } else {
                    FileUploadParser parser = new FileUploadParser();
                    List<String> resultFiles = parser.parse(result);
                    // The progress dialog from showProgress stays open here, and requestNetwork
                    // reuses it instead of opening a second one.
                    // The local copies are kept until the result post succeeds, so that tapping
                    // Next again can upload them once more.
                    uploadedImgFile = imgFile;
                    uploadedVoiceFile = voiceFile;
                    requestNetwork(resultFiles.get(0), resultFiles.get(1));
                }
            }
        });
    }

    /**
     * Set only after a successful upload and deleted only after a successful result post.
     */
    private File uploadedVoiceFile, uploadedImgFile;

    /**
     * Second request: it posts memberId, peak dB and Hz, average dB, voiceTime, testId and the two
     * server paths. On success the local files are deleted and this activity is replaced by
     * HeartActivity. On failure the activity stays, so the user can retry.
     */
    private void requestNetwork(String audioPath, String imgPath) {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
            return;
        }
        DecimalFormat df = new DecimalFormat("######0.00");
        String maxDbStr = df.format(audioRecordManager.maxDb);
        String maxHzStr = df.format(audioRecordManager.maxHz);
        // The average is sumDb divided by sumTimesDb; for example, a sum of 600 over 10 samples
        // gives 60.00.
        String averageDbStr = df.format(audioRecordManager.sumDb / audioRecordManager.sumTimesDb);
        // A dialog still open from uploadFile is reused, and a new one opens only when none is
        // showing.
        if (progressDialog == null || !progressDialog.isShowing()) {
            showProgress();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("memberId", GlobalInfo.getCurrentUser().getId());
        maps.put("db", maxDbStr);
        maps.put("hz", maxHzStr);
        maps.put("voice", audioPath);
        maps.put("voiceTime", voiceTime + "");
        maps.put("waveImg", imgPath);
        maps.put("testId", testId);
        maps.put("averageDb", averageDbStr);
        OkHttpManager.postAsync(GetRequestUrl.makeHearUrl(null), maps, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                finishNetData();
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(VoiceActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean isSuccess, String result) throws Exception {
                // The dialog is dismissed before branching, so success and failure both close it.
                finishNetData();
                System.out.println("result-->" + result);
                if (!isSuccess) {
                    ToastUtil.showShort(VoiceActivity.this, result);
                } else {
                    if (uploadedImgFile != null) {
                        uploadedImgFile.delete();
                    }
                    if (uploadedVoiceFile != null) {
                        uploadedVoiceFile.delete();
                    }
                    Intent intent = new Intent(VoiceActivity.this, HeartActivity.class);
                    intent.putExtra("test_id", testId);
                    startActivity(intent);
                    // Finishing closes this step, so going back from HeartActivity does not return
                    // here.
                    finish();
                }
            }
        });
    }

    /**
     * Each call creates a new dialog and overwrites progressDialog, so finishNetData dismisses
     * only the latest one. Back can cancel it, but the empty cancel listener leaves the request
     * running, and its callbacks still fire.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "正在发送。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
    }

    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirst) {
            checkPermission();
            isFirst = false;
        }
    }

    private void checkPermission() {
        AndPermission.with(this)
                .requestCode(200)
                .permission(Permission.CAMERA, Permission.MICROPHONE, Permission.STORAGE)
                .callback(this)
                // rationale作用是：用户拒绝某个权限生成的Dialog
                .rationale((requestCode, rationale) -> com.yanzhenjie.permission.AndPermission.rationaleDialog(VoiceActivity.this, rationale).show())
                .start();
    }

    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantedPermissions) {
        LogUtil.i("getPermissionsYes权限-->" + grantedPermissions.size());
        // The record button and startCamera both check this flag before doing anything.
        isPermission = true;
        startCamera();
    }

    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> deniedPermissions) {
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + deniedPermissions.size());
        isPermission = false;
        ToastUtil.showShort(this, "权限被拒绝,请检查权限");
    }

    /**
     * Runs from the grant callback and from each onResume, and does nothing until permission is
     * granted.
     */
    private void startCamera() {
        if (cameraView != null && isPermission) {
            cameraView.start();
            if (!isPlayed) {
                isPlayed = true;
                playVoice();
            }
        }
    }

    /**
     * Cancels the timer before clearing the handler queue so no further tick messages arrive, then
     * releases the dialogs, recorder, player and camera.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (audioRecordManager != null) {
            audioRecordManager.onDestory();
        }
        if (mediaPlayer01 != null) {
            mediaPlayer01.stop();
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }
        if (cameraView != null) {
            cameraView.stop();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        startCamera();
    }

    /**
     * The prompt player is released here. Because isPlayed stays true, onResume restarts the
     * camera but not the prompt. The countdown timer is not cancelled here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.stop();
        }
        if (mediaPlayer01 != null) {
            mediaPlayer01.stop();
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }
        if (audioRecordManager != null) {
            audioRecordManager.onPause();
        }
    }

    /**
     * Counts 100 ms ticks from 1 to 10 within each second of the countdown.
     */
    int time_cache = 1;

    /**
     * Stops the prompt if it is still playing, clears the labels and disables Next until
     * stopRecord re-enables it.
     */
    private void startRecord() {
        if (mediaPlayer01 != null && mediaPlayer01.isPlaying()) {
            mediaPlayer01.stop();
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }
        voiceTime = 0;
        tvDb.setText("分贝：0");
        tvHz.setText("频率：0");
        if (audioRecordManager == null) {
            audioRecordManager = new AudioRecordManager();
        }
        audioRecordManager.initData();
        audioRecordManager.start();
        ToastUtil.showShort(this, "开始录音");
        btnNext.setEnabled(false);
        startCountDown();
    }

    /**
     * Re-enables both buttons and saves heartView as it looks when recording ends; uploadFile
     * later sends this image.
     */
    private void stopRecord() {
        if (audioRecordManager != null) {
            audioRecordManager.stop();
            btnRecord.setEnabled(true);
            btnRecord.setText("开始录音（15s）");
            btnNext.setEnabled(true);

            Bitmap bitmap = ImageUtil.getViewBitmap(heartView);
            ImageUtil.saveBitmap(bitmap, "audiograph.png");
        }
    }



    /**
     * Ticks at 0, 100 … 800 ms raise time_cache from 1 to 10, so the first countdown message goes
     * out at 900 ms and later ones every 1000 ms. Starting from 15, fifteen messages bring time to
     * 0, and the sixteenth, about 15.9 s in, stops the recording.
     */
    private void startCountDown() {
        time = 15;
        time_cache = 1;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg2 = handler.obtainMessage();
                msg2.what = 2;
                handler.sendMessage(msg2);

                // every 10 ticks of 100 ms, count one second down or stop at zero
                if (time_cache < 10) {
                    time_cache++;
                } else {
                    time_cache = 1;
                    Message msg = handler.obtainMessage();
                    if (time == 0) {
                        msg.what = 1;
                    } else {
                        msg.what = 0;
                    }
                    handler.sendMessage(msg);//更新时间
                }
            }
        };
        // Starts at once and repeats every 100 ms until message 1 or onDestroy cancels it.
        timer.schedule(timerTask, 0, 100);
    }

    /**
     * Built once in outFinish and reused; both listeners below dismiss it, and only outListener
     * also closes the activity.
     */
    Dialog dialog;
    private View.OnClickListener outListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            finish();
        }
    };
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };

    /**
     * Back goes through the same confirmation dialog as the title bar's back icon instead of
     * closing the activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            outFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void outFinish() {
        if (dialog == null) {
            dialog = CustomDialog.createTestBackDialog(VoiceActivity.this,
                    outListener, cancelListener);
        }
        dialog.show();
    }

    private boolean isPermission = false;
    MediaPlayer mediaPlayer01;
    /**
     * MediaPlayer.create prepares the raw prompt. Keeping the player in mediaPlayer01 lets
     * startRecord, onPause and onDestroy stop and release it.
     */
    private void playVoice() {
        mediaPlayer01 = MediaPlayer.create(this, R.raw.hear_voice);
        mediaPlayer01.start();
    }
}
