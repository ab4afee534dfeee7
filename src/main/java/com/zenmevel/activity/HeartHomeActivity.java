/*
 * Runs a heart-rate test screen. When a band is connected, the start button sends a start command
 * that fits the bound device type, loops the heart animation and starts a 30-second countdown; a
 * Timer posts its ticks to a main-thread Handler. Message 1 closes the test. It comes from the
 * first accepted device reading or from the last countdown tick, and it cancels the timer, stops
 * the device, shows or voices the result and forwards it through bandServer.sendHeartNetData. The
 * next button asks whether the reading is static or dynamic and posts it to the server. A
 * broadcast receiver and onResume keep the not-connected banner current, and onPause and onDestroy
 * release the players, timer, receiver and device listeners.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
 * 心率
 */

public class HeartHomeActivity extends SiZhenBaseActivity implements View.OnClickListener {

    /**
     * Countdown length in seconds. It also gates Bong readings: one ends the test only once time
     * <= TIME_NUM-10, which is after ten ticks, when time has fallen from 30 to 20.
     */
    private static final int TIME_NUM = 30; // 秒

    private Button btnHeart, btnNext;
    private ImageView ivHeart, ivCancel;
    private TextView tvHeart, tvConnectNoContent;
    private LinearLayout llConnectNo, llHand;
    private AnimationDrawable animationDrawable;
    private ProgressDialog progressDialog;
    private CustomTitleLayout titleLayout;
    /**
     * heartType picks which form field requestNetwork fills (0 static, 1 dynamic). heart holds the
     * latest reading, and 0 means none yet. sport_start_time is the start in epoch seconds and
     * must be passed unchanged to both the start and stop sport-model calls.
     */
    private int heartType = 0, heart, sport_start_time;    // 静态 0  动态 1  heart运动心率
    /**
     * Null when the launching intent has no "checkid" extra. It is passed on to the manual-entry
     * screen and sent as checkId only when non-empty.
     */
    private String checkid = "";
    /**
     * Assigned only in startHeart's Bong branch; stopHeart uses it under the same isBoundBong
     * check.
     */
    private BongManager mBongManager;
    /**
     * One lazily created player per voice prompt. Both onPause and onDestroy release them and set
     * them to null, so the play methods rebuild them on the next call.
     */
    MediaPlayer mediaPlayer01, mediaPlayer02, mediaPlayer03,mediaPlayer04;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_home);

        checkid = getIntent().getStringExtra("checkid");

        initView();
        initTitleView();
        initConnectHint();

        // The prompt is chosen from the connection state at creation only. Later changes update
        // the banner but never replay a prompt.
        if (MyApplication.getApplication().bandServer != null && MyApplication.getApplication()
                .bandServer.isConnected()) {
            playVoice();
        } else {
            playVoice2();
        }

        // Band state broadcasts with this action refresh the banner. The receiver is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenmevel.BongService");
        registerReceiver(bongReceiver, filter);
    }

    private void initView() {
        btnHeart = (Button) findViewById(R.id.btn_heart);
        btnNext = (Button) findViewById(R.id.btn_next);
        ivHeart = (ImageView) findViewById(R.id.iv_heart);
        tvHeart = (TextView) findViewById(R.id.tv_heart_value);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        llConnectNo = (LinearLayout) findViewById(R.id.ll_connect_no);
        tvConnectNoContent = (TextView) findViewById(R.id.tv_connect_no_content);
        llHand = (LinearLayout) findViewById(R.id.ll_hand);

        // The layout must give ivHeart an AnimationDrawable background or this cast fails;
        // startHeart restarts this animation on every run.
        animationDrawable = (AnimationDrawable) ivHeart.getBackground();

        btnHeart.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        llHand.setOnClickListener(this);
        llConnectNo.setOnClickListener(this);
        // Starts hidden; initConnectHint decides whether it shows.
        llConnectNo.setVisibility(View.GONE);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.heart_rate_check));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvRight(getString(R.string.health_tendency), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HeartHomeActivity.this, HeartMapActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The banner is hidden only when bandServer exists, is connected and a band is bound.
     * Otherwise it shows connect_no2 if a band is bound but not connected, or connect_no2_2 if no
     * band is bound.
     */
    public void initConnectHint() {
        if (MyApplication.getApplication().bandServer != null && MyApplication.getApplication()
                .bandServer.isConnected() && DeviceConstant.isBoundBand(HeartHomeActivity.this)) {
            llConnectNo.setVisibility(View.GONE);

        } else {
            llConnectNo.setVisibility(View.VISIBLE);
            if (DeviceConstant.isBoundBand(HeartHomeActivity.this)) {
                tvConnectNoContent.setText(R.string.connect_no2);
            } else {
                tvConnectNoContent.setText(R.string.connect_no2_2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                showHeartTypeDialog();
                break;
            case R.id.ll_hand:
                // The manual-entry screen gets the same checkid and this screen finishes, so back
                // does not return here.
                Intent intent = new Intent(HeartHomeActivity.this, HeartHomeHandActivity.class);
                intent.putExtra("checkid", checkid);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_heart:
                startHeart();
                break;

            case R.id.ll_connect_no:
                Intent intentConnect = new Intent(HeartHomeActivity.this, ConnectArmbandActivity
                        .class);
                intentConnect.putExtra("from", "from_heart");
                // Opens the band connection screen. When it returns, onResume refreshes the
                // banner.
                startActivityForResult(intentConnect, 0x1001);
                break;

            case R.id.iv_cancel:
                // Hides the banner only until the next initConnectHint call (onResume, a broadcast
                // or a failed start).
                llConnectNo.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Every time the dialog opens it resets the choice to static (heartType 0), so an earlier
     * selection is not kept.
     */
    private void showHeartTypeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_heart_type, null);

        final TextView tvModerate = (TextView) view.findViewById(R.id.tv_moderate);
        final TextView tvSport = (TextView) view.findViewById(R.id.tv_sport);
        tvModerate.setSelected(true);
        heartType = 0;
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);

        tvModerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heartType = 0;
                tvModerate.setSelected(true);
                tvSport.setSelected(false);
            }
        });
        tvSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heartType = 1;
                tvModerate.setSelected(false);
                tvSport.setSelected(true);
            }
        });

        final Dialog dialog = new Dialog(this, R.style.DialogCommon);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request, and requestNetwork sends whatever heart
                // holds at that moment.
                dialog.dismiss();
                requestNetwork();
            }
        });
        dialog.show();
    }

    /**
     * 发送到网络
     */
    private void requestNetwork() {
        // Offline: show a toast and dismiss any leftover progress dialog without sending anything.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            showProgress();

            Map<String, String> maps = new HashMap<String, String>();
            maps.put("memberId", GlobalInfo.getCurrentUser().getId());
            // Only one rate field is sent, chosen by heartType, as a decimal string: heart 72 with
            // heartType 1 gives dynamicRate="72".
            if (heartType == 0) {
                maps.put("staticRate", heart + "");
            } else {
                maps.put("dynamicRate", heart + "");
            }
            // checkId is added only when the intent supplied a non-empty id.
            if (checkid != null && !TextUtils.isEmpty(checkid)) {
                maps.put("checkId", checkid);
            }

            OkHttpManager.postAsync(GetRequestUrl.makeHealthHeartUrl(null),
                    maps, new OkHttpManager.DataCallBack() {

                        @Override
                        public void requestFailure(Request request, IOException e) {
                            finishNetData();
                            LogUtil.i("e-->" + e);
                            ToastUtil.showShort(HeartHomeActivity.this, getString(R.string
                                    .network_error));
                        }

                        @Override
                        public void requestSuccess(boolean success, String data) throws Exception {
                            finishNetData();
                            System.out.println("result-->" + data);
                            if (!success) {
                                ToastUtil.showShort(HeartHomeActivity.this, data);
                            } else if (!isFinishing()) {
                                String s = (data == null || TextUtils.isEmpty(data)) ? "提交成功"
                                        : data;
                                Dialog dialog = CustomDialog.createMessageDialog
                                        (HeartHomeActivity.this, s, getString(R.string
                                                .ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((Dialog) v.getTag()).dismiss();
                                        finish();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
        }
    }

    private void showProgress() {
        // Back cancels the dialog but an outside touch does not. The cancel listener does nothing,
        // so the request keeps running and its callback still fires.
        progressDialog = ProgressDialog.show(this, null, "正在发送。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Called on every request outcome. It allows for a dialog that was never shown.
     */
    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * These listeners read the Dialog from the clicked view's tag, so the code that builds the
     * dialog must store it there.
     */
    View.OnClickListener okSportListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Dialog dialog = (Dialog) view.getTag();
            dialog.dismiss();
            requestNetwork();
        }
    };
    /**
     * Dismisses the dialog and leaves the screen.
     */
    View.OnClickListener cancelSportListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Dialog dialog = (Dialog) view.getTag();
            dialog.dismiss();

            finish();
        }
    };
    /**
     * Only dismisses the dialog; the screen stays.
     */
    View.OnClickListener cancelSportListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Dialog dialog = (Dialog) view.getTag();
            dialog.dismiss();
        }
    };

    /**
     * Ends a run. It clears testHeartLastTime, which startHeart set, and re-enables the start
     * button. The next button is enabled only after a nonzero reading. A zero result plays the
     * zero prompt and refreshes the banner. Then the device is stopped: Bong through
     * setStopSportModel with the same start seconds, and the MI2, SmartBand and GetFit types
     * through stopHeartRate.
     */
    private void stopHeart() {
        MyApplication.getApplication().bandServer.testHeartLastTime = 0;
        btnHeart.setText(getString(R.string.four_start_heart));
        btnHeart.setEnabled(true);
        if (heart != 0) {
            btnNext.setEnabled(true);
        }
        ivHeart.setVisibility(View.GONE);
        if (heart == 0) {
            playVoice3();
            initConnectHint();
        }

        if (DeviceConstant.isBoundBong(HeartHomeActivity.this)) {
             mBongManager.setStopSportModel(SportType.Quiet, sport_start_time, new ResultCallback() {
                @Override
                public void finished() {

                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        } else if (DeviceConstant.isBoundMI2(HeartHomeActivity.this) || DeviceConstant.isSmartBand(HeartHomeActivity.this) || DeviceConstant.isBoundGetFit(HeartHomeActivity.this)) {
            MyApplication.getApplication().bandServer.stopHeartRate();
        }
    }

    /**
     * Begins a run only when bandServer exists and is connected. It sends the start command that
     * fits the bound device type and registers the callback that later sends message 1. Then it
     * resets heart, loops the animation, starts the countdown and disables both buttons until
     * stopHeart.
     */
    private void startHeart() {
        if (MyApplication.getApplication().bandServer != null && MyApplication.getApplication()
                .bandServer.isConnected()) {
        // Start timestamp in milliseconds; stopHeart sets it back to 0.
        MyApplication.getApplication().bandServer.testHeartLastTime = System
                .currentTimeMillis();
        // Truncates to whole seconds, e.g. 5,250 ms gives 5. The same value goes back in
        // setStopSportModel.
        sport_start_time=(int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        if (DeviceConstant.isBoundBong(HeartHomeActivity.this)) {
            mBongManager = MyApplication.getApplication().bandServer.getBong().fetchBongManager();
             // Quiet sport mode must be running first; heart values are read only from its
             // finished callback, with argument 2.
             mBongManager.setStartSportModel(SportType.Quiet, sport_start_time, new ResultCallback() {
                @Override
                public void finished() {
                    //获取第一次心率
                    mBongManager.readHeartValue(2, new HeartCallback() {
                        @Override
                        public void onReadBatter(int heart1) {
                            LogUtil.i("heart-->" + heart1);
                            // Readings arriving after time reaches 0 (the test is over) are
                            // ignored. A nonzero reading is stored at once but ends the test only
                            // after ten ticks: 75 at time 25 is kept, and the next reading at time
                            // 20 sends message 1. A zero reading falls back to bandServer.heart,
                            // but only while nothing has been recorded yet.
                            if (time > 0) {
                                if (heart1 != 0) {
                                    heart = heart1;
                                    if (time <= TIME_NUM-10) {
                                        Message msg2 = new Message();
                                        msg2.what = 1;
                                        handler.sendMessage(msg2);
                                    }
                                } else {
                                    if (heart <= 0 && MyApplication.getApplication().bandServer!=null) {
                                        int heart2 = MyApplication.getApplication().bandServer.heart;
                                        if (heart2 > 0 && time<=TIME_NUM-10) {
                                            heart = heart2;
                                            Message msg2 = new Message();
                                            msg2.what = 1;
                                            handler.sendMessage(msg2);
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
                public void onError(Throwable throwable) {
                }
            });
        } else if (DeviceConstant.isBoundMI2(HeartHomeActivity.this) || DeviceConstant.isBoundGetFit(HeartHomeActivity.this)) {
        // Starts a measurement with argument 0, then attaches heartListener if the GATT helper
        // exists. Without that helper the countdown still runs and ends the test.
        MyApplication.getApplication().bandServer.startHeartRate(0);
            if (MyApplication.getApplication().bandServer.bandGatt != null) {
                MyApplication.getApplication().bandServer.bandGatt.setHeartListener
                        (heartListener);
            }
        } else if (DeviceConstant.isSmartBand(HeartHomeActivity.this)) {
            // SmartBand results arrive through rateChangeListener. Test command 2 is sent only
            // when the stored "ble_connected" flag is true.
            DataProcessing mDataProcessing = DataProcessing.getInstance(HeartHomeActivity.this);
            mDataProcessing.setOnRateListener(rateChangeListener);
            WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(HeartHomeActivity.this);
                SharedPreferences pre = getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
                boolean ble_connecte = pre.getBoolean("ble_connected", false);
                if (ble_connecte) {
                        mWriteCommand.sendRateTestCommand(2);
                }
            } else {
                // No supported device type: show a toast, refresh the banner, and return before
                // the animation and countdown start, so both buttons stay as they were.
                ToastUtil.showShort(HeartHomeActivity.this, "未连接手环");
                initConnectHint();
                return;
            }

            // Reset so this run's result never shows a value from an earlier run.
            heart = 0;
            animationDrawable.setOneShot(false);
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            animationDrawable.start();
            startCountDown();
            btnHeart.setEnabled(false);
            btnNext.setEnabled(false);
            ivHeart.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.showShort(HeartHomeActivity.this, "未连接手环");
            initConnectHint();
        }
    }

    /**
     * The timer and its task live only during a run. Message 1 and onDestroy cancel them and set
     * them to null.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Seconds left in the countdown. 0 when idle, which the Bong callback checks before accepting
     * readings.
     */
    private int time = 0;

    /**
     * Created on the main thread, so view updates from timer and device threads go through it.
     * what 0 is a tick, 1 ends the test and 2 only shows heart.
     */
    private Handler handler = new Handler() {

        @Override
        @SuppressLint("StringFormatMatches")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Decremented only here. On the first tick 30 becomes 29 and the button shows
                    // the wait text with 29.
                    time--;
                    btnHeart.setText(String.format(getString(R.string.four_wait_ontry), time));
                    break;

                case 1:
                    // Setting time to 0 makes late Bong readings be ignored, and cancelling the
                    // timer stops further ticks.
                    if (timer != null) {
                        time = 0;
                        timer.cancel();
                        timer = null;
                        timerTask = null;
                    }
                    stopHeart();
                    // The age goes only to the log; if the birthday cannot be parsed it stays 0.
                    int age = 0;
                    try {
                        age = DateUtil.getAge(GlobalInfo.getCurrentUser().getBirthday());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.i("heart-->age:" + age);

                    // A positive reading is added to the saved average and shown; otherwise the
                    // zero prompt plays.
                    if (heart > 0) {
                        ZenmevelUtil.saveHeartAverage(heart);
                        tvHeart.setText(heart + "");
                    } else {
                        playVoice3();
                    }
                    // Forwarded in every case, including a zero reading.
                    MyApplication.getApplication().bandServer.sendHeartNetData(heart);
                    break;

                case 2:
                    tvHeart.setText(heart + "");
            }
        }
    };

    /**
     * 监听心率的变化
     */
    private RateChangeListener rateChangeListener = new RateChangeListener() {
        @Override
        public void onRateChange(int rate, int status) {
            LogUtil.i("蓝牙-->心率-->onRateChange:"+rate+"--"+status);   //0xFF 测量过程中 0x00 测量完成
            // Only a finished (status 0) nonzero rate ends the test. Command 3 is then sent, again
            // only when the "ble_connected" flag is set.
            if (rate != 0&&status==0) {
                heart=rate;
                Message msg2 = new Message();
                msg2.what = 1;
                handler.sendMessage(msg2);
                WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(HeartHomeActivity.this);
                SharedPreferences pre = getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
                boolean ble_connecte = pre.getBoolean("ble_connected", false);
                if (ble_connecte) {
                    mWriteCommand.sendRateTestCommand(3);
                }
            }
        }
    };

    private BandGattCommon.BandGattHeartListener heartListener = new BandGattCommon
            .BandGattHeartListener() {
        @Override
        public void bandHeart(int heart1) {
            LogUtil.i("蓝牙-->心率：" + heart1);
            // A zero reading keeps the previous heart value but still ends the test at once.
            // Unlike the Bong path, there is no ten-tick wait.
            if (heart1 != 0) {
                heart = heart1;
            }
            Message msg2 = new Message();
            msg2.what = 1;
            handler.sendMessage(msg2);
        }

        @Override
        public void error(String info) {
            LogUtil.i("蓝牙-->获取心率失败：" + info);
        }
    };

    /**
     * Starts at 30. The first tick runs at once and the rest follow every 1000 ms on the timer's
     * own thread. Ticks at 0 to 28 s take time from 30 to 1; the tick at 29 s sees 1 and sends
     * message 1.
     */
    private void startCountDown() {
        time = TIME_NUM;

        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                Message msg = handler.obtainMessage();
                if (time == 1) {
                    msg.what = 1;
                } else {
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }


    private BroadcastReceiver bongReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "state" extra is used only for the log; the banner is refreshed whatever its
            // value.
            Bundle bundle = intent.getExtras();
            String state = bundle.getString("state");
            LogUtil.i("手环-->状态-->" + state);
            initConnectHint();
        }
    };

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

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (bongReceiver != null) {
            // Pairs with registerReceiver in onCreate.
            unregisterReceiver(bongReceiver);
        }

        if (handler != null) {
            // Drops queued tick and finish messages so none of them touch views after destruction.
            handler.removeCallbacksAndMessages(null);
        }

        if (MyApplication.getApplication().bandServer != null
                && MyApplication.getApplication().bandServer.bandGatt != null) {
            // Clears the device listeners so later readings do not call into this destroyed
            // screen.
            MyApplication.getApplication().bandServer.bandGatt.setHeartListener(null);
        }

        if (DeviceConstant.isSmartBand(HeartHomeActivity.this)) {
            DataProcessing.getInstance(HeartHomeActivity.this).setOnRateListener(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Refreshes the banner on every return, e.g. from the band connection screen.
        initConnectHint();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops and releases every prompt when the screen leaves the foreground.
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
     * 播放已连接
     */
    private void playVoice() {
        // Created on first use after each release and started from its current position.
        if (mediaPlayer01 == null) {
            mediaPlayer01 = MediaPlayer.create(this, R.raw.heart_voice);
        }

        mediaPlayer01.start();
    }

    /**
     * 播放未连接
     */
    private void playVoice2() {
        if (mediaPlayer02 == null) {
            mediaPlayer02 = MediaPlayer.create(this, R.raw.heart_no_connect);
        }

        mediaPlayer02.start();
    }

    /**
     * 播放心率0
     */
    private void playVoice3() {
        // Plays only when AppUtil.isForeground reports the app in front, because stopHeart and
        // message 1 can call this while the screen is hidden.
        if (AppUtil.isForeground(HeartHomeActivity.this)) {
            if (mediaPlayer03 == null) {
                mediaPlayer03 = MediaPlayer.create(this, R.raw.heart_bmp0);
            }
            mediaPlayer03.start();
        }
    }

    /**
     * 播放运动心率
     */
    private void playVoice4() {
        // Created on demand like the other prompts and released by onPause and onDestroy.
        if (mediaPlayer04 == null) {
            mediaPlayer04 = MediaPlayer.create(this, R.raw.heart_sport);
        }

        mediaPlayer04.start();
    }

}
