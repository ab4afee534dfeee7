/*
 * Runs one recording step of a multi-step examination: it shows a camera preview, records about
 * fifteen seconds of microphone audio, tracks peak and average loudness, uploads the audio and a
 * waveform snapshot, then posts the measurements. onCreate reads a ReportParam from the intent and
 * asks for camera and microphone permission; the camera starts once both onResume and the
 * permission grant have happened. A Timer fires every 100 ms and posts to a main-thread Handler,
 * which samples amplitude and counts down the seconds. The next button uploads the files, posts
 * the measurements, and then opens the next unfinished step or requests the final report.
 */
package com.zenmevel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurgle.camerakit.CameraView;
import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.listener.NoDoubleClickListener;
import com.zenmevel.model.ReportParam;
import com.zenmevel.parser.json.FileUploadParser;
import com.zenmevel.service.BandServer;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.BluetoothUtils;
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
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

/**
 * The handler's three message codes tie this screen together. Code 2 samples loudness every 100
 * ms, code 0 is one countdown second, and code 1 stops recording. Recording statistics live in
 * fields: the handler writes them on the main thread, and requestNetwork reads them later.
 */
public class VoiceOtherActivity extends SiZhenBaseActivity {
    /**
     * Passed to MediaRecorder.setMaxDuration, which takes milliseconds, so the recorder caps
     * itself at 20 seconds. The 15-second countdown normally stops it first.
     */
    public static final int MAX_LENGTH = 20000;
    private CameraView cameraView;
    private CustomTitleLayout titleLayout;
    private Button btnRecord, btnNext;
    private TextView tvHint, tvHz, tvDb;
    private ImageView ivHint;
    private HeartView heartView;

    private boolean isRecording = false;
    private MediaRecorder mRecorder = null;
    private String fileName = null;

    private boolean isPlayed = false;
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Seconds left in the countdown. Zero means no recording is running, and the record button
     * uses this to choose between start and stop. It is volatile because the timer thread reads it
     * while the handler writes it.
     */
    private volatile int time = 0;
    /**
     * Peak loudness in dB, already rounded to two decimals, sent as "db".
     */
    private double maxDb;
    /**
     * Holds the largest raw getMaxAmplitude reading, not a frequency, and is sent as "hz".
     */
    private double maxHz;
    /**
     * Number of countdown seconds that have passed, incremented once per code-0 message and sent
     * as "voiceTime".
     */
    private int voiceTime = 0;
    /**
     * sumDb and sumTimesDb are the running sum and count of dB samples whose amplitude was above
     * 1. requestNetwork divides them to get "averageDb".
     */
    public double sumDb;
    public double sumTimesDb;

    /**
     * Created on the main thread, so every message it handles may touch views. The timer thread
     * only posts messages here and never updates the UI itself.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("StringFormatMatches")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    voiceTime++;
                    time--;
                    // The button text shows the seconds remaining after this decrement.
                    btnRecord.setText(String.format(getString(R.string.four_wait_ontry2), time));
                    // startCountDown disables the button at time 15. The first two ticks leave 14
                    // and 13, which are not below 13, so stopping becomes possible only after the
                    // third second, when time reaches 12.
                    if (time < 13) {
                        btnRecord.setEnabled(true);
                    } else {
                        btnRecord.setEnabled(false);
                    }
                    break;
                case 1:
                    // Cancel the timer and clear time before stopping, so that no further ticks
                    // arrive and the next click on the record button starts a new recording.
                    if (timer != null) {
                        time = 0;
                        timer.cancel();
                        timer = null;
                        timerTask = null;
                    }
                    stopRecord();
                    break;
                case 2:
                    //如果正在录音
                    if (mRecorder != null) {
                        double db = 0;
                        // getMaxAmplitude returns the largest amplitude seen since the previous
                        // call, so each 100 ms sample covers only the last interval. The division
                        // by 1.0 turns it into a double.
                        double amplitude = mRecorder.getMaxAmplitude() / 1.0;
                        // Amplitudes of 0 or 1 leave db at 0 and are left out of the average, so
                        // silence does not lower it. For example, an amplitude of 1000 gives 20 ×
                        // 3 = 60 dB.
                        if (amplitude > 1) {
                            db = 20 * Math.log10(amplitude);
                            sumDb = sumDb + db;
                            sumTimesDb++;
                        }
                        heartView.setVolume((float) db);
                        LogUtil.i("声音分贝：" + db + "---：" + amplitude);
                        if (db > maxDb) {
                            // US symbols make the formatter use a dot as the decimal separator, so
                            // Double.parseDouble can read the result in any locale. For example,
                            // 60.126 becomes "60.13".
                            DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
                            String dbStr = df.format(db);
                            maxDb = Double.parseDouble(dbStr);
                            tvDb.setText("分贝：" + dbStr);
                        }
                        // The raw amplitude is compared and shown as-is, without converting it to
                        // dB.
                        if (amplitude > maxHz) {
                            maxHz = amplitude;
                            tvHz.setText("频率：" + amplitude);
                        }
                    }
                    break;
            }
        }
    };
    private ProgressDialog progressDialog;
    private boolean isCameraPermission = false;
    private ReportParam reportParam;
    private LinearLayout llFace, llTongue, llSmell, llHeartRate, llAsk;
    private TextView tvFace, tvTongue, tvSmell, tvHeartRate, tvAsk;

    /**
     * One click handler serves the step tabs, the record button and the next button. Each tab
     * passes reportParam on to the chosen step's activity and finishes this screen, so only one
     * step screen is open at a time.
     */
    private NoDoubleClickListener doubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_face: {
                    Intent intent = new Intent(VoiceOtherActivity.this, FaceActivity.class);
                    intent.putExtra("reportParam", reportParam);
                    startActivity(intent);
                    finish();
                    break;
                }
                case R.id.tv_tongue: {
                    Intent intent = new Intent(VoiceOtherActivity.this, TongueActivity.class);
                    intent.putExtra("reportParam", reportParam);
                    startActivity(intent);
                    finish();
                    break;
                }
                case R.id.tv_heart: {
                    Intent intent = new Intent(VoiceOtherActivity.this, HeartActivity.class);
                    intent.putExtra("reportParam", reportParam);
                    startActivity(intent);
                    finish();
                    break;
                }
                case R.id.tv_ask: {
                    Class<?> cls;
                    // A non-empty test id selects AskActivity, otherwise AskNewActivity.
                    // toActivity applies the same rule.
                    if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
                        cls = AskActivity.class;
                    } else {
                        cls = AskNewActivity.class;
                    }
                    Intent intent = new Intent(VoiceOtherActivity.this, cls);
                    intent.putExtra("reportParam", reportParam);
                    startActivity(intent);
                    finish();
                    break;
                }
                case R.id.btn_record:
                    LogUtil.i("录音-->time:" + time);
                    // A time of zero means idle, so the click starts recording. Otherwise it posts
                    // code 1 and stops through the same path as the end of the countdown.
                    if (time == 0) {
                        startRecord();
                    } else {
                        Message meg = new Message();
                        meg.what = 1;
                        handler.sendMessage(meg);
                    }
                    break;
                case R.id.btn_next:
                    // btnNext is enabled only by stopRecord, so fileName has been set by the time
                    // an upload starts.
                    uploadFile();
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        AppUtil.setLight(this, 255);
        // reportParam must be read before initTopTitle and the click handlers, which dereference
        // it without a null check.
        reportParam = (ReportParam) getIntent().getSerializableExtra("reportParam");
        initView();
        initTitleView();
        initTopTitle();
        // Requesting permission last means the views are already found when a permission callback
        // calls startCamera.
        checkPermission();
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

        btnRecord.setOnClickListener(doubleClickListener);
        btnNext.setOnClickListener(doubleClickListener);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle("闻诊");
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outFinish();
            }
        });
    }

    private void initTopTitle() {
        tvFace = (TextView) findViewById(R.id.tv_face);
        tvTongue = (TextView) findViewById(R.id.tv_tongue);
        tvSmell = (TextView) findViewById(R.id.tv_smell);
        tvHeartRate = (TextView) findViewById(R.id.tv_heart);
        tvAsk = (TextView) findViewById(R.id.tv_ask);

        llFace = (LinearLayout) findViewById(R.id.ll_face);
        llTongue = (LinearLayout) findViewById(R.id.ll_tongue);
        llSmell = (LinearLayout) findViewById(R.id.ll_smell);
        llHeartRate = (LinearLayout) findViewById(R.id.ll_heart);
        llAsk = (LinearLayout) findViewById(R.id.ll_ask);

        // Each step row is shown only when its isShow flag is set. Its selected state marks
        // whether that step is finished, and only visible rows get the click handler.
        if (reportParam.isShowFace()) {
            llFace.setVisibility(View.VISIBLE);
            tvFace.setSelected(reportParam.isFace());
            tvFace.setOnClickListener(doubleClickListener);
        } else {
            llFace.setVisibility(View.GONE);
        }
        if (reportParam.isShowTongue()) {
            llTongue.setVisibility(View.VISIBLE);
            tvTongue.setSelected(reportParam.isTongue());
            tvTongue.setOnClickListener(doubleClickListener);
        } else {
            llTongue.setVisibility(View.GONE);
        }
        if (reportParam.isShowVoice()) {
            llSmell.setVisibility(View.VISIBLE);
            tvSmell.setSelected(reportParam.isVoice());
            tvSmell.setOnClickListener(doubleClickListener);
        } else {
            llSmell.setVisibility(View.GONE);
        }
        if (reportParam.isShowHeart()) {
            llHeartRate.setVisibility(View.VISIBLE);
            tvHeartRate.setSelected(reportParam.isHeart());
            tvHeartRate.setOnClickListener(doubleClickListener);
        } else {
            llHeartRate.setVisibility(View.GONE);
        }
        if (reportParam.isShowAsk()) {
            llAsk.setVisibility(View.VISIBLE);
            tvAsk.setSelected(reportParam.isAsk());
            tvAsk.setOnClickListener(doubleClickListener);
        } else {
            llAsk.setVisibility(View.GONE);
        }
        tvSmell.setFocusable(true);
        tvSmell.setFocusableInTouchMode(true);
    }

    File voiceFile;
    File imgFile;

    /**
     * Sends the recording and the waveform snapshot in one multipart request. The snapshot is
     * expected to be the audiograph.jpg written by stopRecord. On success, the parsed list's first
     * two entries are passed to requestNetwork as the voice URL and the wave image, in that order.
     */
    private void uploadFile() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            // On success this progress dialog is left open, and requestNetwork reuses it instead
            // of opening a second one.
            showProgress();
            List<File> files = new ArrayList<>();
            Map<String, String> maps = new HashMap<>();
            voiceFile = new File(fileName);
            String path = Environment.getExternalStorageDirectory() + "/xn/img/audiograph.jpg";
            imgFile = new File(path);
            files.add(voiceFile);
            files.add(imgFile);
            OkHttpManager.uploadFile(GetRequestUrl.makeUploadPhotoUrl(null), maps, files, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(VoiceOtherActivity.this, e.toString());
                }

                @Override
                public void requestSuccess(boolean success, String result) throws Exception {
                    System.out.println("result-->" + result);
                    if (!success) {
                        ToastUtil.showShort(VoiceOtherActivity.this, result);
                    } else {
                        FileUploadParser fileUploadParser = new FileUploadParser();
                        List<String> files = fileUploadParser.parse(result);
                        // Index 0 is handed on as the voice URL and index 1 as the wave image,
                        // matching the order the files were added.
                        requestNetwork(files.get(0), files.get(1));
                    }
                }
            });
        }
    }

    /**
     * Posts the loudness results together with the uploaded file URLs. On success it marks the
     * voice step done, moves on with toActivity, and deletes both local files.
     */
    private void requestNetwork(String voiceUrl, String waveImg) {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            if (progressDialog == null || !progressDialog.isShowing()) {
                showProgress();
            }
            DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
            // The average covers only the samples counted in the handler. For example, a sumDb of
            // 600 over a sumTimesDb of 10 gives "60.00".
            String averageDbStr = df.format(sumDb / sumTimesDb);
            Map<String, String> maps = new HashMap<>();
            maps.put("memberId", GlobalInfo.getCurrentUser().getId());
            maps.put("db", maxDb + "");
            maps.put("hz", maxHz + "");
            maps.put("voice", voiceUrl);
            maps.put("voiceTime", voiceTime + "");
            maps.put("waveImg", waveImg);
            // testId is sent only when the report has a non-empty test id, and reportId is always
            // sent.
            if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
                maps.put("testId", reportParam.getTest_id());
            }
            maps.put("averageDb", averageDbStr);
            maps.put("reportId", reportParam.getReport_id());
            OkHttpManager.postAsync(GetRequestUrl.makeHearUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(VoiceOtherActivity.this, e.toString());
                }

                @Override
                public void requestSuccess(boolean success, String result) throws Exception {
                    finishNetData();
                    System.out.println("result-->" + result);
                    if (!success) {
                        ToastUtil.showShort(VoiceOtherActivity.this, result);
                    } else {
                        // Setting the voice flag before toActivity makes it skip the voice branch
                        // and look further along the list of steps.
                        reportParam.setVoice(true);
                        toActivity();
                        if (imgFile != null) {
                            imgFile.delete();
                        }
                        if (voiceFile != null) {
                            voiceFile.delete();
                        }
                    }
                }
            });
        }
    }

    /**
     * Walks the steps in a fixed order: face, tongue, voice, heart, ask. It opens the first one
     * that is shown but not yet done. For example, if face is done, tongue is hidden, voice is
     * done and heart is shown but not done, HeartActivity opens. When no step remains, the final
     * report is requested instead.
     */
    private void toActivity() {
        Class<?> cls = null;
        if (reportParam.isShowFace() && !reportParam.isFace()) {
            cls = FaceActivity.class;
        } else if (reportParam.isShowTongue() && !reportParam.isTongue()) {
            cls = TongueActivity.class;
        } else if (reportParam.isShowVoice() && !reportParam.isVoice()) {
            cls = VoiceOtherActivity.class;
        } else if (reportParam.isShowHeart() && !reportParam.isHeart()) {
            cls = HeartActivity.class;
        } else if (reportParam.isShowAsk() && !reportParam.isAsk()) {
            if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
                cls = AskActivity.class;
            } else {
                cls = AskNewActivity.class;
            }
        }
        if (cls == null) {
            requestNetworkResult();
        } else {
            Intent intent = new Intent(this, cls);
            intent.putExtra("reportParam", reportParam);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Requests the combined report once every shown step is finished. A success is signalled
     * through GlobalInfo and then shown in a dialog that cannot be dismissed any other way.
     */
    private void requestNetworkResult() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            showProgress();

            Map<String, String> maps = new HashMap<>();
            if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
                maps.put("testId", reportParam.getTest_id());
            }
            // reportType is "1" only when all five done flags are true, whatever the isShow flags
            // say. Any other mix sends "0".
            if (reportParam.isFace() && reportParam.isTongue() && reportParam.isVoice() && reportParam.isHeart() && reportParam.isAsk()) {
                maps.put("reportType", "1");
            } else {
                maps.put("reportType", "0");
            }
            maps.put("memberId", GlobalInfo.getCurrentUser().getId());
            maps.put("reportId", reportParam.getReport_id());
            OkHttpManager.postAsync(GetRequestUrl.makeSizhenUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    ToastUtil.showShort(VoiceOtherActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean success, String result) throws Exception {
                    finishNetData();
                    if (!success) {
                        ToastUtil.showShort(VoiceOtherActivity.this, result);
                    } else {
                        // Adds both markers to the shared GlobalInfo.globalType so that other
                        // screens reading it can react.
                        GlobalInfo.globalType += GlobalInfo.GT_TESTED;
                        GlobalInfo.globalType += GlobalInfo.GT_REPORTLIST_REFRESH;
                        String str = "体检完成";
                        // A non-empty server result replaces the default completion text shown in
                        // the dialog.
                        if (result != null && !TextUtils.isEmpty(result)) {
                            str = result;
                        }
                        // Skips the dialog if the activity is already finishing, because a dialog
                        // cannot be attached to a window that is going away.
                        if (!isFinishing()) showFinishDialog(str);
                    }
                }
            });
        }
    }

    /**
     * The button handler casts view.getTag() to Dialog, so it relies on createMessageDialog
     * storing the dialog as the button's tag. Because the dialog cannot be cancelled, pressing the
     * button is the only way to close it and finish the screen.
     */
    private void showFinishDialog(String content) {
        Dialog dialog = CustomDialog.createMessageDialog(this, content, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Dialog) view.getTag()).dismiss();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Each call creates a new dialog and overwrites the field, so finishNetData dismisses only the
     * most recent one. Back can cancel it, but the cancel listener does nothing, so the request
     * keeps running.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "正在发送。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void checkPermission() {
        AndPermission.with(this)
                .requestCode(200)
                .permission(Permission.CAMERA, Permission.MICROPHONE)
                .callback(this)
                // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                // 这样避免用户勾选不再提示，导致以后无法申请权限。
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(VoiceOtherActivity.this, rationale).show();
                    }
                })
                .start();
    }

    /**
     * Makes the camera start on whichever comes second: the first onResume or the permission
     * grant. Each of them starts the camera only if the other has already set this flag. After
     * that, every onResume starts it directly.
     */
    private boolean openCamera = false;

    // 成功回调的方法，用注解即可，数字要和下面失败回调的数字一样。
    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> permissions) {
        // 申请的权限全部允许
        LogUtil.i("voiceOtherActivity-->getPermissionsYes权限-->" + permissions.size());
        // startCamera checks this flag, so the camera never starts while permission is refused.
        isCameraPermission = true;
        if (openCamera) {
            startCamera();
        }
        openCamera = true;
    }

    // 失败回调的方法，用注解即可，数字要和上面成功回调的数字一样。
    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> permissions) {
        // 申请的权限有不被允许的
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + permissions.size());
        isCameraPermission = false;
        ToastUtil.showShort(this, "权限被拒绝,请检查权限");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The camera restarts on every start call. isPlayed limits the spoken prompt to once per
     * activity instance.
     */
    private void startCamera() {
        if (cameraView != null && isCameraPermission) {
            cameraView.start();
            if (!isPlayed) {
                isPlayed = true;
                playVoice();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases each resource and nulls its field, so later callbacks see it as absent.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (mRecorder != null) {
            mRecorder.reset();   // You can reuse the object by going back to setAudioSource() step
            mRecorder.release(); // Now the object cannot be reused
            mRecorder = null;
        }
        if (mediaPlayer01 != null) {
            mediaPlayer01.stop();
            mediaPlayer01.reset();
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }
        if (cameraView != null) {
            cameraView.stop();
            cameraView = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (handler != null) {
            // Passing null removes every queued message, so pending ticks no longer reach views
            // that are being torn down.
            handler.removeCallbacksAndMessages(null);
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (heartView != null) {
            // The view reference is dropped after removeCallbacks.
            heartView.removeCallbacks(null);
            heartView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("voiceOtherActivity-->Resume-->");
        if (openCamera) {
            startCamera();
        }
        openCamera = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the preview and throws away any recording in progress through
        // reset and release, without calling stop. The prompt player is released as well, and
        // playVoice creates it again when needed.
        if (cameraView != null) {
            cameraView.stop();
        }

        if (mRecorder != null) {
            mRecorder.reset();   // You can reuse the object by going back to setAudioSource() step
            mRecorder.release(); // Now the object cannot be reused
            mRecorder = null;
        }
        if (mediaPlayer01 != null) {
            mediaPlayer01.stop();
            mediaPlayer01.reset();
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }
    }

    /***************************************
     * 录音
     ****************************/
    private void startRecord() {
        // Stops the prompt if it is still playing before the microphone is opened.
        if (mediaPlayer01 != null && mediaPlayer01.isPlaying()) {
            mediaPlayer01.stop();
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }
        // The directory is created first because MediaRecorder cannot create missing folders. The
        // same audiorecord.amr file is overwritten by every recording.
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xn/voice/";
        File dir = new File(fileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        fileName += "/audiorecord.amr";
        // Every statistic is cleared for the new take. Next stays disabled until stopRecord has
        // saved both files.
        voiceTime = 0;
        maxDb = 0;
        maxHz = 0;
        sumDb = 0;
        sumTimesDb = 0;
        tvHz.setText("频率：0");
        tvDb.setText("分贝：0");
        btnNext.setEnabled(false);
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, output format, output file, encoder, then
            // prepare and start. Calling them out of order throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mRecorder.setOutputFile(fileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setMaxDuration(MAX_LENGTH);

            /**
             * 创建MediaRecorder对象
             * 使用setAudioSource()方法设置源
             * 使用setOutputFormat()方法设置音频格式
             * 使用setOutputFile()输出文件保存位置
             * 使用setAudioEncoder()方法设置编码格式
             * 调用prepare()，调用start()方法开始录音
             */
            mRecorder.prepare();
            mRecorder.start();

            ToastUtil.showShort(this, "开始录音");
            isRecording = true;
            startCountDown();
        } catch (Exception e) {
            isRecording = false;
            time = 0;
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the recorder, then draws heartView into a bitmap and saves it as
     * audiograph.jpg, the waveform image that uploadFile sends. With no recorder running, it only
     * shows a toast.
     */
    private void stopRecord() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.reset();   // You can reuse the object by going back to setAudioSource() step
            mRecorder.release(); // Now the object cannot be reused
            mRecorder = null;
            ToastUtil.showShort(this, "停止录音");
            btnRecord.setEnabled(true);
            btnRecord.setText("开始录音（15s）");
            btnNext.setEnabled(true);
            isRecording = false;
            Bitmap bitmap = ImageUtil.getViewBitmap(heartView);
            ImageUtil.saveBitmap(bitmap, "audiograph.jpg");
        } else {
            ToastUtil.showShort(this, "请先开始录音");
        }
    }

    /**
     * Counts 100 ms ticks up to 10 between countdown seconds. startCountDown resets it for each
     * recording.
     */
    int time_cache = 1;

    /**
     * Disables the record button and sets a 15-second count. The timer task then runs every 100 ms
     * from the moment it is scheduled. Every run posts a code-2 loudness sample. time_cache rises
     * from 1 to 10, so the tenth run, about 900 ms in, posts the first second message, and every
     * tenth run after that posts another.
     */
    private void startCountDown() {
        btnRecord.setEnabled(false);
        time = 15;
        time_cache = 1;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
                if (time_cache < 10) {
                    time_cache++;
                } else {
                    time_cache = 1;
                    Message msg = handler.obtainMessage();
                    // time is read on the timer thread. At 1 or less, the stop message is sent
                    // instead of another decrement, so a full run is 15 seconds and ends with time
                    // reset to 0 by the stop handler.
                    if (time <= 1) {
                        msg.what = 1;
                    } else {
                        msg.what = 0;
                    }
                    handler.sendMessage(msg);
                }
            }
        };
        // A delay of 0 with a period of 100 ms takes the first sample immediately, then ten per
        // second.
        timer.schedule(timerTask, 0, 100);
    }


    /****************************
     * 退出检测
     ***********************/
    private View.OnClickListener outListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };

    Dialog dialog;

    /**
     * The confirmation dialog is built once and reused. Its confirm listener finishes the screen
     * and its cancel listener only dismisses the dialog.
     */
    private void outFinish() {
        if (dialog == null) {
            dialog = CustomDialog.createTestBackDialog(this, outListener, cancelListener);
        }
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed and opens the confirmation dialog instead of closing the screen
        // directly. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            System.out.println("按下了back键   onBackPressed()");
            outFinish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    /****************************
     * 播放语音
     ***********************/
    MediaPlayer mediaPlayer01;

    private void playVoice() {
        // The player is kept across calls and created again only after onPause, onDestroy or
        // startRecord has released it.
        if (mediaPlayer01 == null) {
            mediaPlayer01 = MediaPlayer.create(this, R.raw.hear_voice);
        }
        mediaPlayer01.start();
    }

    /**
     * Stores the bound service in the application-wide field, so a later startBong can call it
     * directly instead of binding again.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BandServer.MyBinder binder = (BandServer.MyBinder) iBinder;
            MyApplication.getApplication().bandServer = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    private boolean isPermission = false;
    /**
     * requestCode 201 connects this request to the wristband callbacks below, kept separate from
     * the camera request's code 200.
     */
    private void checkWristbandPermission() {
        AndPermission.with(this)
                .requestCode(201)
                .permission(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION)
                .callback(this)
                // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                // 这样避免用户勾选不再提示，导致以后无法申请权限。
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(VoiceOtherActivity.this, rationale).show();
                    }
                })
                .start();
    }
    @PermissionYes(201)
    private void getWristbandPermissionsYes(@NonNull List<String> permissions) {
        // 申请的权限全部允许
        LogUtil.i("getWristbandPermissionsYes权限-->" + permissions.size());
        isPermission = true;
        // The band is started only when Bluetooth is already on. Otherwise the grant is just
        // recorded.
        if (BluetoothUtils.isBluetoothEnabled()) {
            startBong();
        }
    }

    // 失败回调的方法，用注解即可，数字要和上面成功回调的数字一样。
    @PermissionNo(201)
    private void getWristbandPermissionsNo(@NonNull List<String> permissions) {
        // 申请的权限有不被允许的
        LogUtil.i("getWristbandPermissionsNo权限被拒绝,请检查权限-->" + permissions.size());
        isPermission = false;
        ToastUtil.showShort(this, "权限被拒绝,请检查权限");
    }
    /**
     * When the service is running and its reference is already set, startBond is called at once.
     * Otherwise the service is started and bound, and the startBond call waits for a later call
     * after conn has filled in the reference. startService keeps the service alive after this
     * activity unbinds.
     */
    private void startBong() {
        boolean isRunning = com.zenmevel.util.AppUtil.isServiceRunning(this, "com.zenmevel.service.BandServer");
        if (isRunning && MyApplication.getApplication().bandServer != null) {
            LogUtil.i("手环-->服务已开启" + isRunning);
            MyApplication.getApplication().bandServer.startBond();
        } else {
            LogUtil.i("手环-->开启服务" + isRunning);
            Intent startIntent = new Intent(this, BandServer.class);
            startService(startIntent);
            bindService(startIntent, conn, BIND_AUTO_CREATE);
        }
    }
}
