/*
 * Runs the pulse step of a multi-step diagnosis flow: it measures heart rate from a paired
 * wristband, or takes a rate the user types in, then posts it to the server and moves to the next
 * unfinished step. startHeart starts the device-specific reading and a 30-second countdown. Device
 * callbacks and the timer both post to the main-thread handler, where message 1 stops the reading
 * through stopHeart and checks the result. The shared ReportParam carries which steps are shown
 * and which are done; it is passed to each next screen, and toActivity or requestNetworkResult end
 * the flow.
 */
package com.zenmevel.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalrerel.sdk.model.SportType;

import com.dalrerel.sdk.BongManager;
import com.dalrerel.sdk.ResultCallback;
import com.dalrerel.sdk.command.HeartCallback;
import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.device.band.BandGattCommon;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.listener.NoDoubleClickListener;
import com.zenmevel.model.ReportParam;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.RateChangeListener;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.utils.GlobalVariable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

/**
 * Needs a ReportParam extra named "reportParam" in its starting intent, because initTopTitle and
 * both network requests dereference it without a null check.
 */
public class HeartActivity extends SiZhenBaseActivity implements View.OnClickListener {

    /**
     * Length of the measurement countdown in seconds; readings from the Bong band are only
     * accepted as final once at least TIME_NUM-10 seconds remain or less, that is after about 10
     * seconds.
     */
    private final static int TIME_NUM = 30;      //倒计时30秒

    private TextView tvTongue, tvFace, tvAsk, tvHeartRate, tvSmell;    //四诊选项
    private TextView tvHeart;
    private Button btnHeart, btnNext;
    private ImageView ivCancel, ivHeart, ivHand;
    private TextView connectNoContent;
    private LinearLayout llConnectNo, llFace, llTongue, llSmell, llHeartRate, llAsk;
    private AnimationDrawable animationDrawable;
    private CustomTitleLayout titleLayout;

    private ProgressDialog progressDialog;
    private Dialog dialog;
    /**
     * Latest heart rate in bpm, written by device callbacks, by the manual-entry dialog and by
     * startHeart (reset to 0); 0 means no reading yet.
     */
    private int heart;
    private ReportParam reportParam;

    //时间获取
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Seconds left in the countdown; startCountDown sets it to TIME_NUM, handler message 0 lowers
     * it, and message 1 sets it to 0.
     */
    private int time = 0;
    /**
     * Runs on the main thread and serialises every UI update coming from the timer thread and the
     * band callbacks: what 0 is a countdown tick, 1 ends the measurement, 2 only refreshes the
     * shown value.
     */
    private Handler handler = new Handler() {
        @SuppressLint("StringFormatMatches")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each tick lowers the count shown on the button; with time starting at 30,
                    // after 29 ticks time is 1, and the timer then sends message 1 instead of 0.
                    time--;
                    btnHeart.setText(String.format(getString(R.string.four_wait_ontry),time));
                    break;
                // Message 1 can come from the timer at the end of the countdown or earlier from a
                // device callback that got a valid reading, so the timer is stopped here in both
                // cases.
                case 1:
                    if (timer != null){
                        time = 0;
                        timer.cancel();
                        timer = null;
                        timerTask = null;
                    }
                    stopHeart();

                    // The age is only logged; a failing birthday lookup leaves it at 0 and does
                    // not stop the result handling.
                    int age=0;
                    try {
                        age = DateUtil.getAge(GlobalInfo.getCurrentUser().getBirthday());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.i("heart-->age:"+age);

                    // Only a positive reading is stored as the saved average and shown; a zero
                    // result leaves the display as it was.
                    if (heart>0){
                        ZenmevelUtil.saveHeartAverage(heart);
                        tvHeart.setText(""+heart);
                    }
                    // A rate above 100, for example 120, plays the exercise prompt and asks the
                    // user either to rest, which closes this screen, or to continue, which submits
                    // the value anyway.
                    if (heart!=0 && heart>100){
                        playVoice4();
                        Dialog dialogSport = CustomDialog.createMessageDialog(HeartActivity.this, getString(R.string.four_sport_heart), getString(R.string.four_rest), getString(R.string.four_continue), cancelSportListener, okSportListener);
                        dialogSport.setCanceledOnTouchOutside(false);
                        dialogSport.setCancelable(false);
                        dialogSport.show();
                    }else if (heart!=0 && heart<60){
                        playVoice3();
                        Dialog dialogSport2 = CustomDialog.createMessageDialog(HeartActivity.this, "请确认手环运行正常", "稍后再试", "正常", cancelSportListener2, okSportListener);
                        dialogSport2.setCanceledOnTouchOutside(false);
                        dialogSport2.setCancelable(false);
                        dialogSport2.show();
                    }
                    break;
                case 2:
                    tvHeart.setText(""+heart);
                    break;
            }
        }
    };

    /**
     * Continue choice of both rate-warning dialogs: closes the dialog and submits the current
     * heart value.
     */
    View.OnClickListener okSportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // CustomDialog is expected to store the dialog as the clicked view's tag, which is how
            // every dialog listener here reaches its own dialog.
            Dialog dialog = (Dialog)v.getTag();
            dialog.dismiss();

            requestNetwork();
        }
    };
    /**
     * Rest choice of the high-rate dialog: leaves the pulse step without submitting.
     */
    View.OnClickListener cancelSportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dialog dialog = (Dialog)v.getTag();
            dialog.dismiss();

            finish();
        }
    };
    /**
     * "Try later" choice of the low-rate dialog: only closes the dialog, so the user stays on this
     * screen.
     */
    View.OnClickListener cancelSportListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dialog dialog = (Dialog)v.getTag();
            dialog.dismiss();
        }
    };

    //Bong手环相关
    private BongManager mBongManager;
    /**
     * Start time in whole seconds since the epoch, passed unchanged to both the start and the stop
     * of the Bong quiet sport mode so the two calls refer to the same session.
     */
    private int sport_start_time;

    /**
     * Refreshes the not-connected banner whenever the band service broadcasts a state change; it
     * is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver bongReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String state = intent.getExtras().getString("state");
            LogUtil.i("手环-->状态-->" + state);
            initConnectHint();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart);
        // Reads the ReportParam before the views are built, because initTopTitle uses it to pick
        // which step tabs to show.
        reportParam = (ReportParam) getIntent().getSerializableExtra("reportParam");
        initView();
        initTitleView();
        initTopTitle();
        initConnectHint();

        // Plays the measuring instructions when a band is connected, otherwise the prompt that no
        // band is connected.
        if (MyApplication.getApplication().bandServer != null && MyApplication.getApplication().bandServer.isConnected()){
            playVoice();
        }else {
            playVoice2();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenmevel.BongService");
        registerReceiver(bongReceiver, filter);
    }

    /**
     * Binds the measuring widgets; the heart image's background must be an AnimationDrawable,
     * because the cast here fails otherwise.
     */
    private void initView() {
        btnHeart = findViewById(R.id.btn_heart);
        btnNext = findViewById(R.id.btn_next);
        ivHeart = findViewById(R.id.iv_heart);
        tvHeart = findViewById(R.id.tv_heart_value);
        ivCancel = findViewById(R.id.iv_cancel);
        llConnectNo = findViewById(R.id.ll_connect_no);
        connectNoContent = findViewById(R.id.tv_connect_no_content);
        ivHand = findViewById(R.id.iv_hand);
        animationDrawable = (AnimationDrawable) ivHeart.getBackground();
        btnHeart.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        ivHand.setOnClickListener(this);
        llConnectNo.setOnClickListener(this);

        // The banner starts hidden; initConnectHint, called right after in onCreate, decides
        // whether it is shown.
        llConnectNo.setVisibility(View.GONE);
    }

    private void initTitleView() {
        titleLayout = findViewById(R.id.rl_title);
        titleLayout.setTitle("脉诊");
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow goes through the same leave-confirmation dialog as the hardware
                // back key.
                outFinish();
            }
        });
    }

    /**
     * Shows one tab per step that ReportParam enables, marks finished steps as selected and makes
     * them clickable to jump there; hidden steps get no listener.
     */
    private void initTopTitle() {
        tvFace = findViewById(R.id.tv_face);
        tvTongue = findViewById(R.id.tv_tongue);
        tvSmell = findViewById(R.id.tv_smell);
        tvHeartRate = findViewById(R.id.tv_heart);
        tvAsk = findViewById(R.id.tv_ask);
        llFace = findViewById(R.id.ll_face);
        llTongue = findViewById(R.id.ll_tongue);
        llSmell = findViewById(R.id.ll_smell);
        llHeartRate = findViewById(R.id.ll_heart);
        llAsk = findViewById(R.id.ll_ask);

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
        // Making the pulse tab focusable in touch mode lets it take focus, which marks it as the
        // current step.
        tvHeartRate.setFocusable(true);
        tvHeartRate.setFocusableInTouchMode(true);
    }

    /**
     * The banner is hidden only when the band service exists, is connected and a band is bound;
     * otherwise its text tells apart "bound but not connected" from "no band bound".
     */
    public void initConnectHint() {
        if (MyApplication.getApplication().bandServer != null && MyApplication.getApplication().bandServer.isConnected() && DeviceConstant.isBoundBand(this)){
            llConnectNo.setVisibility(View.GONE);
        }else {
            llConnectNo.setVisibility(View.VISIBLE);
            if (DeviceConstant.isBoundBand(this)){
                connectNoContent.setText(R.string.connect_no2);
            }else {
                connectNoContent.setText(R.string.connect_no2_2);
            }
        }
    }

    /**
     * Handles the Next button, manual entry, measurement start, the not-connected banner and its
     * close icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                requestNetwork();
                break;
            case R.id.iv_hand:
                // Lets the user type a rate without a band; the dialog takes only number input.
                Dialog dialog = CustomDialog.createEditDialog(HeartActivity.this, "请输入您的心率 bpm", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v.getTag(R.id.et_txt);
                        final Dialog dialog = (Dialog) v.getTag();
                        String heart = editText.getText().toString();
                        // Empty input and a bare "0" are rejected with a toast; an accepted value
                        // is shown, stored in heart and enables Next.
                        if (heart != null && !TextUtils.isEmpty(heart) && !"0".equals(heart)) {
                            tvHeart.setText(heart);
                            // Assigns the outer field explicitly because the local String named
                            // heart hides it inside this listener.
                            HeartActivity.this.heart = Integer.parseInt(heart);
                            AppUtil.closeKeybord(editText, HeartActivity.this);
                            dialog.dismiss();

                            btnNext.setEnabled(true);
                        } else {
                            ToastUtil.showShort(HeartActivity.this, "请正确填写");
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v.getTag(R.id.et_txt);
                        final Dialog dialog = (Dialog) v.getTag();
                        AppUtil.closeKeybord(editText, HeartActivity.this);
                        dialog.dismiss();
                    }
                }, InputType.TYPE_CLASS_NUMBER);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case R.id.btn_heart:
                startHeart();
                break;
            case R.id.ll_connect_no:
                // Opens the band-pairing screen, tagged so it knows it came from the pulse step;
                // onResume refreshes the banner when the user returns.
                Intent intentConnect = new Intent(this, ConnectArmbandActivity.class);
                intentConnect.putExtra("from", "from_heart");
                startActivityForResult(intentConnect, 4097);
                break;
            case R.id.iv_cancel:
                // Closing the banner only hides it; the next initConnectHint call can show it
                // again.
                llConnectNo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Submits the pulse result: memberId, heartRate as the decimal text of heart (72 becomes
     * "72"), idcard, testId only when non-empty, and reportId; on success the step is marked done
     * and the flow moves on.
     */
    private void requestNetwork() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            // Without a network nothing is sent, and finishNetData only closes a progress dialog
            // left from earlier.
            finishNetData();
            return;
        }
        showProgress();
        Map<String, String> maps = new HashMap<>();
        maps.put("memberId", GlobalInfo.getCurrentUser().getId());
        maps.put("heartRate", heart + "");
        maps.put("idcard", GlobalInfo.getCurrentUser().getIdcard());
        if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
            maps.put("testId", reportParam.getTest_id());
        }
        maps.put("reportId", reportParam.getReport_id());

        OkHttpManager.postAsync(GetRequestUrl.makeHeartUrl(null), maps, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                finishNetData();
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(HeartActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean isSuccess, String result) throws Exception {
                finishNetData();
                System.out.println("result-->" + result);
                if (!isSuccess) {
                    ToastUtil.showShort(HeartActivity.this, result);
                } else {
                    // Marks the pulse step done before toActivity, so its own branch there is
                    // skipped and the flow does not loop back to this screen.
                    reportParam.setHeart(true);
                    toActivity();
                }
            }
        });
    }

    //跳转Activity
    private void toActivity() {
        // Picks the first step that is shown but not done, in the order face, tongue, voice,
        // pulse, ask, and opens it with the updated ReportParam; this screen then finishes.
        Intent intent;
        Class<?> mClass = null;
        if (reportParam.isShowFace() && !reportParam.isFace()) {
            mClass = FaceActivity.class;
        } else if (reportParam.isShowTongue() && !reportParam.isTongue()) {
            mClass = TongueActivity.class;
        } else if (reportParam.isShowVoice() && !reportParam.isVoice()) {
            mClass = VoiceOtherActivity.class;
        } else if (reportParam.isShowHeart() && !reportParam.isHeart()) {
            mClass = HeartActivity.class;
        } else if (reportParam.isShowAsk() && !reportParam.isAsk()) {
            // The ask step has two screens: one when a test id is present, the other when it is
            // missing or empty.
            if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
                mClass = AskActivity.class;
            } else {
                mClass = AskNewActivity.class;
            }
        }

        // When no shown step is left unfinished, the whole report is submitted instead of opening
        // another screen.
        if (mClass == null) {
            requestNetworkResult();
        } else {
            intent = new Intent(this, mClass);
            intent.putExtra("reportParam", reportParam);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Submits the finished diagnosis with memberId, reportId and an optional testId, then shows a
     * completion dialog whose OK button closes this screen.
     */
    private void requestNetworkResult() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
            return;
        }
        showProgress();
        Map<String, String> maps = new HashMap<>();
        if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
            maps.put("testId", reportParam.getTest_id());
        }
        //各项全部完成为1，否则为0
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
                ToastUtil.showShort(HeartActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean isSuccess, String result) throws Exception {
                finishNetData();
                if (!isSuccess) {
                    ToastUtil.showShort(HeartActivity.this, result);
                } else {
                    // Adds both flags to the shared globalType value so that other screens can see
                    // a test was completed and the report list needs reloading.
                    GlobalInfo.globalType = GlobalInfo.globalType + GlobalInfo.GT_TESTED;
                    GlobalInfo.globalType = GlobalInfo.globalType + GlobalInfo.GT_REPORTLIST_REFRESH;
                    String title = "体检完成";
                    // The server's success text becomes the dialog title, and the fixed completion
                    // text is used only when that text is null or empty.
                    if (result != null && !TextUtils.isEmpty(result)) {
                        title = result;
                    }
                    // The reply is asynchronous; showing a dialog on a finishing activity is
                    // skipped.
                    if (!isFinishing()) showFinishDialog(title);
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch, so the user must press OK,
     * which also finishes the activity.
     */
    private void showFinishDialog(String msg) {
        Dialog dialog = CustomDialog.createMessageDialog(HeartActivity.this, msg, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Dialog dialog = (Dialog) arg0.getTag();
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Each call creates a new progress dialog and keeps only the latest in the field; back cancels
     * it, which only closes it, and the request keeps running.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(HeartActivity.this, null, "正在发送。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
    }

    /**
     * Called on every outcome of both requests, and on the offline path, to close the progress
     * dialog.
     */
    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Ends a measurement in all cases: clears the band service's measurement start time, restores
     * the start button, and enables Next only when a reading was taken.
     */
    private void stopHeart(){
        MyApplication.getApplication().bandServer.testHeartLastTime = 0;
        btnHeart.setText(getString(R.string.four_start_heart));
        btnHeart.setEnabled(true);

        if (heart!=0){
            btnNext.setEnabled(true);
        }
        ivHeart.setVisibility(View.GONE);

        // With no reading at all, plays the zero-rate prompt and rechecks the connection banner,
        // because a lost connection is one way to get no reading.
        if (heart==0){
            playVoice3();
            initConnectHint();
        }

        // Stops the reading in the way it was started: the Bong band leaves quiet sport mode with
        // the same start time, while the MI2, smart and GetFit bands are told through the band
        // service. Errors from the Bong stop are ignored.
        if (DeviceConstant.isBoundBong(this)){
            mBongManager.setStopSportModel(SportType.Quiet, sport_start_time, new ResultCallback() {
                @Override
                public void finished() {}

                @Override
                public void onError(Throwable t) {}
            });
        }else if (DeviceConstant.isBoundMI2(this) || DeviceConstant.isSmartBand(this) || DeviceConstant.isBoundGetFit(this)){
            MyApplication.getApplication().bandServer.stopHeartRate();
        }
    }

    /**
     * Starts a measurement only when the band service is connected; which branch runs depends on
     * the bound band type, and an unknown type aborts before the countdown starts.
     */
    private void startHeart() {
        if (MyApplication.getApplication().bandServer == null || !MyApplication.getApplication().bandServer.isConnected()){
            ToastUtil.showShort(this, "未连接手环");
            initConnectHint();
            return;
        }

        // Clears the last result so that a value from an earlier run cannot be taken as this run's
        // reading.
        heart = 0;
        MyApplication.getApplication().bandServer.testHeartLastTime = System.currentTimeMillis();

        // Current time in seconds, truncated to int, as the Bong quiet-mode calls expect.
        sport_start_time = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        if (DeviceConstant.isBoundBong(this)){
            mBongManager = MyApplication.getApplication().bandServer.getBong().fetchBongManager();
            // The heart value is read only after quiet sport mode has started, inside its finished
            // callback; a failure to start is ignored and the countdown still runs.
            mBongManager.setStartSportModel(SportType.Quiet, sport_start_time, new ResultCallback() {
                @Override
                public void finished() {
                    mBongManager.readHeartValue(2, new HeartCallback() {
                        @Override
                        public void onReadBatter(int value) {
                            LogUtil.i("heart-->" + value);
                            // Readings are used only while the countdown is running (time > 0). A
                            // nonzero reading is always stored, but it ends the measurement only
                            // once time is 20 or less: a value of 72 at time 25 is kept but the
                            // reading goes on.
                            if (time>0){
                                if (value!=0){
                                    heart = value;
                                    if (time<=(TIME_NUM-10)){
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    }
                                }else {
                                    // On a zero reading, when nothing was recorded yet, the heart
                                    // value last stored on the band service is used instead, again
                                    // only after the first 10 seconds.
                                    if (heart<=0){
                                        if (MyApplication.getApplication().bandServer != null){
                                            int heartRate = MyApplication.getApplication().bandServer.heart;
                                            if (heartRate>0 && time<=(TIME_NUM-10)){
                                                heart = heartRate;
                                                Message message = new Message();
                                                message.what = 1;
                                                handler.sendMessage(message);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void finished() {
                                LogUtil.d("finished");
                        }

                        @Override
                        public void onError(Throwable t) {
                            LogUtil.d("heart-->: t = [" + t + "]");
                        }
                    });
                }

                @Override
                public void onError(Throwable throwable) {}
            });
        }else if (DeviceConstant.isBoundMI2(this) || DeviceConstant.isBoundGetFit(this)){
            // The MI2 and GetFit bands report through the band service's GATT listener, which is
            // attached here only if the GATT object exists.
            MyApplication.getApplication().bandServer.startHeartRate(0x00);
            if (MyApplication.getApplication().bandServer.bandGatt != null){
                MyApplication.getApplication().bandServer.bandGatt.setHeartListener(heartListener);
            }
        }else if (DeviceConstant.isSmartBand(this)){
            // The smart band reports through the pedometer SDK's rate listener; command 2 is sent
            // only when the stored setting says the band is connected.
            DataProcessing mDataProcessing = DataProcessing.getInstance(this);
            mDataProcessing.setOnRateListener(rateChangeListener);

            WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(this);
            SharedPreferences settingSharedPrefer = getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
            boolean ble_connecte = settingSharedPrefer.getBoolean("ble_connected", false);
            if(ble_connecte){
                mWriteCommand.sendRateTestCommand(2);
            }
        }else {
            ToastUtil.showShort(this, "未连接手环");
            initConnectHint();
            return;
        }

        // Restarts the heart animation from its first frame as a loop, even if a previous run left
        // it running.
        animationDrawable.setOneShot(false);
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animationDrawable.start();

        //开始倒计时
        startCountDown();

        // Both buttons stay disabled until stopHeart, so a second measurement cannot start and a
        // half-finished value cannot be submitted.
        btnHeart.setEnabled(false);
        btnNext.setEnabled(false);
        ivHeart.setVisibility(View.VISIBLE);
    }

    /**
     * Listener for MI2 and GetFit readings: every callback ends the measurement through message 1,
     * and a zero value keeps whatever heart held before.
     */
    private BandGattCommon.BandGattHeartListener heartListener = new BandGattCommon.BandGattHeartListener() {
        @Override
        public void bandHeart(int heart) {
            LogUtil.i("蓝牙-->心率："+heart);
            if (heart!=0){
                HeartActivity.this.heart = heart;
            }
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }

        @Override
        public void error(String msg) {
            LogUtil.i("蓝牙-->获取心率失败："+msg);
        }
    };

    /**
     * Smart-band listener: only a nonzero rate with status 0 counts; it is stored, ends the
     * measurement, and command 3 is sent when the stored connection setting is true.
     */
    private RateChangeListener rateChangeListener = new RateChangeListener() {
        @Override
        public void onRateChange(final int rate, final int status) {
            LogUtil.i("蓝牙-->心率-->onRateChange:" + rate + "--" + status);
            if (rate != 0 && status == 0) {
                heart = rate;
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);

                WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(HeartActivity.this);
                SharedPreferences settingSharedPrefer = getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
                boolean ble_connecte = settingSharedPrefer.getBoolean("ble_connected", false);
                if (ble_connecte) {
                    mWriteCommand.sendRateTestCommand(3);
                }
            }
        }
    };

    //启动倒计时
    private void startCountDown() {
        time = TIME_NUM;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // The tick that finds time at 1 sends the stop message instead of another
                // decrement.
                if (time==1){
                    msg.what = 1;
                }else {
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Releases every resource that could call back into this activity: sound players, dialogs, the
     * timer, the broadcast receiver, queued handler messages, and the GATT and smart-band heart
     * listeners.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (mediaPlayer01 != null) {
            mediaPlayer01.stop();
            mediaPlayer01.reset();
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }
        if (mediaPlayer02 != null) {
            mediaPlayer02.stop();
            mediaPlayer02.reset();
            mediaPlayer02.release();
            mediaPlayer02 = null;
        }
        if (mediaPlayer03 != null) {
            mediaPlayer03.stop();
            mediaPlayer03.reset();
            mediaPlayer03.release();
            mediaPlayer03 = null;
        }
        if (mediaPlayer04 != null) {
            mediaPlayer04.stop();
            mediaPlayer04.reset();
            mediaPlayer04.release();
            mediaPlayer04 = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (bongReceiver != null) {
            unregisterReceiver(bongReceiver);
        }
        if (handler != null) {
            // Passing null removes every pending message, so no countdown or stop message is
            // handled after the views are gone.
            handler.removeCallbacksAndMessages(null);
        }
        if (MyApplication.getApplication().bandServer != null && MyApplication.getApplication().bandServer.bandGatt != null) {
            MyApplication.getApplication().bandServer.bandGatt.setHeartListener(null);
        }
        if (DeviceConstant.isSmartBand(this)) {
            DataProcessing.getInstance(this).setOnRateListener(null);
        }
        super.onDestroy();
    }

    /**
     * Rechecks the connection banner each time the screen returns, for example after the pairing
     * screen closes.
     */
    @Override
    protected void onResume() {
        initConnectHint();
        super.onResume();
    }

    /**
     * Stops and releases all four players when the screen goes to the background; each field is
     * set to null so the playVoice methods create a new player the next time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer01 != null) {
            mediaPlayer01.stop();
            mediaPlayer01.reset();
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }
        if (mediaPlayer02 != null) {
            mediaPlayer02.stop();
            mediaPlayer02.reset();
            mediaPlayer02.release();
            mediaPlayer02 = null;
        }
        if (mediaPlayer03 != null) {
            mediaPlayer03.stop();
            mediaPlayer03.reset();
            mediaPlayer03.release();
            mediaPlayer03 = null;
        }
        if (mediaPlayer04 != null) {
            mediaPlayer04.stop();
            mediaPlayer04.reset();
            mediaPlayer04.release();
            mediaPlayer04 = null;
        }
    }

    /**
     * Catches the back key on press and asks for confirmation through outFinish instead of closing
     * at once; any other key is handled as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            System.out.println("按下了back键   onBackPressed()");
            outFinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds the leave-confirmation dialog once and shows the same instance every time.
     */
    private void outFinish() {
        if (dialog == null) {
            dialog = CustomDialog.createTestBackDialog(HeartActivity.this, outListener, cancelListener);
        }
        dialog.show();
    }

    /**
     * One player per prompt; each is created on first use, and onPause or onDestroy clears it.
     */
    MediaPlayer mediaPlayer01, mediaPlayer02, mediaPlayer03, mediaPlayer04;

    private void playVoice() {
        if (mediaPlayer01 == null) {
            mediaPlayer01 = MediaPlayer.create(this, R.raw.heart_voice);
        }
        mediaPlayer01.start();
    }

    private void playVoice2() {
        if (mediaPlayer02 == null) {
            mediaPlayer02 = MediaPlayer.create(this, R.raw.heart_no_connect);
        }
        mediaPlayer02.start();
    }

    /**
     * The zero-rate prompt plays only when the app is in the foreground, because stopHeart can run
     * from a band callback while the user is elsewhere.
     */
    private void playVoice3() {
        if (AppUtil.isForeground(HeartActivity.this)) {
            if (mediaPlayer03 == null) {
                mediaPlayer03 = MediaPlayer.create(this, R.raw.heart_bmp0);
            }
            mediaPlayer03.start();
        }
    }

    private void playVoice4() {
        if (mediaPlayer04 == null) {
            mediaPlayer04 = MediaPlayer.create(this, R.raw.heart_sport);
        }
        mediaPlayer04.start();
    }

    /**
     * Leave choice of the confirmation dialog: closes this screen without saving a result.
     */
    private View.OnClickListener outListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            finish();
        }
    };

    /**
     * Stay choice: only closes the confirmation dialog.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    /**
     * Step tabs that jump straight to another step and close this one, passing the same
     * ReportParam, so an unsaved pulse value is dropped. The pulse tab has no case here, so
     * tapping it does nothing.
     */
    private NoDoubleClickListener doubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.tv_face:
                    intent = new Intent(HeartActivity.this, FaceActivity.class);
                    intent.putExtra("reportParam", reportParam);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.tv_tongue:
                    intent = new Intent(HeartActivity.this, TongueActivity.class);
                    intent.putExtra("reportParam", reportParam);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.tv_smell:
                    intent = new Intent(HeartActivity.this, VoiceOtherActivity.class);
                    intent.putExtra("reportParam", reportParam);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.tv_ask:
                    // As in toActivity, the ask screen is chosen by whether a non-empty test id is
                    // present.
                    if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
                        intent = new Intent(HeartActivity.this, AskActivity.class);
                    } else {
                        intent = new Intent(HeartActivity.this, AskNewActivity.class);
                    }
                    intent.putExtra("reportParam", reportParam);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
}
