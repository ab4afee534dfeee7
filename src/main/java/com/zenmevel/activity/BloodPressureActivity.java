/*
 * Runs one blood pressure measurement and shows its result, either from a cuff device found over
 * Bluetooth or from a connected smart band, then posts the reading to the server. A tap on start
 * either offers a choice of source or goes straight to the cuff path: runtime permission,
 * Bluetooth on, then a classic discovery and a BLE scan racing to the first matching device, which
 * is handed to BloodService or one of three gatt classes by name type. Every device, band, timer
 * and connection callback only posts a message, so the handler on the main thread is where
 * bloodTestType, the countdown and the views change. The measurement ends when both a result and
 * the countdown have been seen, or when either arrives after the other has already ended.
 */
package com.zenmevel.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.blood.BloodService;
import com.zenmevel.blood.content.ContentConfig;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.constant.drive.DeviceShow;
import com.zenmevel.device.blood.BloodBiolandGatt;
import com.zenmevel.device.blood.BloodGattCommon;
import com.zenmevel.device.blood.BloodPressureGatt;
import com.zenmevel.device.blood.BloodZKGatt;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.listener.NoDoubleClickListener;
import com.zenmevel.manager.BluetoothDriverManager;
import com.zenmevel.model.Blood;
import com.zenmevel.service.BandServer;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.BluetoothUtils;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.AnnulusView;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yc.pedometer.sdk.BloodPressureChangeListener;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

/**
 * 血压
 *
 */
public class BloodPressureActivity extends SiZhenBaseActivity implements View.OnClickListener {

    /**
     * Length of the cuff countdown in seconds; startUI gives the ring 70 * 1000 = 70000 ms and the
     * timer 70 ticks.
     */
    private static final int TIME_NUM = 70;
    // 手环
    private static final int TIME_NUM_BAND = 70;
    /**
     * Ring view driven through its whole life here: started with a duration in startUI, stopped in
     * end, given the reading in bloodSuccess and cleared in initData.
     */
    private AnnulusView annulus;
    /**
     * The three systolic and three diastolic hint labels; showShrinkHint and showDiastoleHint keep
     * at most one label of each group visible.
     */
    private TextView tvShrinkLow;
    private TextView tvShrinkNormal;
    private TextView tvShrinkHigh;
    private TextView tvDiastoleLow;
    private TextView tvDiastoleNormal;
    private TextView tvDiastoleHigh;
    private TextView tvMsg;
    private Button btnSumbit;

    /**
     * Last reading. shrink > 0 is the test used throughout for "a reading exists": submit,
     * bloodSuccess, showAbnormalDialog and stopAllInit all branch on it.
     */
    private int shrink;
    private int diastole;
    private int heart;

    /**
     * Transitions: message 0 sets 4; a result while 4 gives 1, the countdown ending while 4 gives
     * 2; then the other event turns 1 or 2 into 3. Example: result at 40 s makes 4 -> 1, and the
     * next timer tick turns 1 -> 3 without showing it twice.
     */
    private int bloodTestType = 0;  // 0：未开始，4：测量中，1：已收到结果，2：计时结束，3：结果与计时均已结束
    private ProgressDialog progressDialog;
    private Button btnStart;
    private CustomTitleLayout titleLayout;
    /**
     * The timer thread only reads time and posts messages 10 or 11; the decrement and every check
     * of time happen in the handler.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    private int time = 0;

    private BloodService bloodService;
    private BluetoothDriverManager bluetoothDriverManager;
    private BluetoothDevice device;
    /**
     * Taken from the launching intent in onCreate and may be null; it is forwarded to the manual
     * entry screen and sent as checkId on submit when non-empty.
     */
    private String checkid = "";

    /**
     * Single place where state changes. It is created with the activity on the main thread, so
     * every message below, from the Bluetooth listeners, the timer and the band, is handled there
     * in the order it was sent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            LogUtil.i("蓝牙-->血压-->handler-->" + type);
            switch (type) {
                // Device error: shows the text if one was given, then stopDeviceInit clears the
                // reading, stops the countdown and re-enables both buttons.
                case -1:
                    String errorMsg = (String) msg.obj;
                    if (null != errorMsg) {
                        ToastUtil.showLong(BloodPressureActivity.this, errorMsg);
                    }
                    stopDeviceInit();
                    break;
                // Marks the test as running; sent by bloodListener.bloodStart for the cuff and by
                // bandCheck for the band.
                case 0:
                    bloodTestType = 4;
                    break;
                // Cuff result. The fields are overwritten whatever the state, but only states 4
                // and 2 move on. Setting time to 0 makes the next timer tick post 11 instead of
                // 10, which closes the countdown. In states 0, 1 or 3 the values are stored but
                // nothing is shown.
                case 2: {
                    Blood blood = (Blood) msg.obj;
                    shrink = blood.getShrink();
                    diastole = blood.getDiastole();
                    heart = blood.getHeart();

                    LogUtil.i("蓝牙-->血压-->" + shrink + "--" + diastole + "--" + heart + "--" + bloodTestType);
                    if (bloodTestType == 4) {
                        bloodTestType = 1;
                        time = 0;
                        end();
                        bloodSuccess();
                    } else if (bloodTestType == 2) {
                        bloodTestType = 3;
                        end();
                        bloodSuccess();
                    }
                    break;
                }
                // Connection status from bloodListener.connect, used by the BloodService path: 1
                // starts the ring and countdown, 0 and 3 end the session through stopAllInit,
                // which keeps a reading already taken.
                case 3: {
                    int state = (int) msg.obj;
                    LogUtil.i("蓝牙-->血压-->连接状态-->" + state);
                    if (1 == state) {
                        tvMsg.setText("已连接上了");
                        startUI();
                    } else if (state == 0) {
                        tvMsg.setText("断开连接了");
                        stopAllInit();
                        btnStart.setEnabled(true);
                    } else if (3 == state) {
                        tvMsg.setText("连接失败");
                        stopAllInit();
                        ToastUtil.showShort(BloodPressureActivity.this, "连接失败，请确保设备正常运行");
                        btnStart.setEnabled(true);
                    }
                    break;
                }

                // One tick a second. Example: startCountDown(70) sets time to 70; the first tick
                // runs at once and shows 69, so the 70th tick, about 69 s later, reaches 0. A tick
                // queued just before a result set time to 0 arrives here with time -1 and still
                // ends through the 1 -> 3 branch.
                case 10:
                    time--;
                    btnStart.setText(String.format(getString(R.string.four_wait_ontry), time + ""));
                    if (time <= 0) {
                        timeStop();
                        if (bloodTestType == 4) {
                            bloodTestType = 2;
                        } else if (bloodTestType == 1) {
                            bloodTestType = 3;
                        }
                        end();
                        bloodSuccess();
                    }
                    break;

                // Sent by the timer when time is already 0, for example after a result reset it.
                // This ends the countdown; a result already shown is not shown again.
                case 11:
                    timeStop();
                    if (bloodTestType == 4) {
                        // Countdown over with no result yet; state 2 lets a late result still be
                        // shown through case 2, while bloodSuccess below shows the failure toast
                        // now.
                        bloodTestType = 2;
                    } else if (bloodTestType == 1) {
                        bloodTestType = 3;
                        break; // the result and its dialog were shown when it arrived
                    }
                    end();
                    bloodSuccess();
                    break;

                // Connection states of the BluetoothDriverManager used by the three gatt paths.
                // CONNECTED starts the ring and countdown; DISCONNECTING and CONNECTION_BREAK end
                // the session; SEARCHING locks the start button until a terminal state unlocks it.
                case 1003:
                    String state = (String) msg.obj;
                    LogUtil.i("蓝牙-->血压-->状态值：" + state);
                    switch (state) {
                        case "SEARCHING":
                            tvMsg.setText("搜索中...");
                            btnStart.setEnabled(false);
                            break;
                        case "SEARCHED":
                            tvMsg.setText("搜索到设备");
                            break;
                        case "SEARCH_BREAK":
                            tvMsg.setText("搜索失败");
                            btnStart.setEnabled(true);
                            break;
                        case "OPEN_BLUETOOTH":
                            tvMsg.setText("打开蓝牙");
                            break;
                        case "CONNECTING":
                            tvMsg.setText("连接中...");
                            break;
                        case "CONNECTED":
                            tvMsg.setText("已连接上了");
                            startUI();
                            btnStart.setEnabled(true);
                            break;
                        case "DISCONNECTING":
                            tvMsg.setText("连接断开了");
                            stopAllInit();
                            btnStart.setEnabled(true);
                            break;
                        case "CONNECTION_BREAK":
                            tvMsg.setText("连接失败");
                            stopAllInit();
                            ToastUtil.showShort(BloodPressureActivity.this, "连接失败，请确保设备正常运行");
                            btnStart.setEnabled(true);
                            break;
                        case "BOUND":
                            break;
                    }
                    break;
                // Band result; the listener has already written shrink and diastole, and heart
                // stays 0 from bandCheck. The transitions match case 2.
                case 1004:
                    LogUtil.i("血压-->handle-->bloodTestType:" + bloodTestType);
                    if (bloodTestType == 4) {
                        bloodTestType = 1;
                        time = 0;
                        end();
                        bloodSuccess();
                    } else if (bloodTestType == 2) {
                        bloodTestType = 3;
                        end();
                        bloodSuccess();
                    }
                    break;
                // Band failure codes, mapped from smartBandListener types 49, 48 and 19; each
                // shows a toast and fully resets the measurement.
                case 1005:
                    ToastUtil.showShort(BloodPressureActivity.this, "检测失败，请正确佩戴手环");
                    stopDeviceInit();
                    break;
                case 1006:
                    ToastUtil.showShort(BloodPressureActivity.this, "检测过程，请不要点击手环");
                    stopDeviceInit();
                    break;
                //手环
                case 1008:
                    ToastUtil.showShort(BloodPressureActivity.this, "手环连接中断");
                    stopDeviceInit();
                    break;
            }
        }
    };

    private BloodGattCommon gattCommon;
    private boolean isSearchedFirst;
    /**
     * Shared by BloodService and every gatt class. Each callback only logs and posts a message, so
     * no view or state field is touched here.
     */
    private BloodGattCommon.BloodListener bloodListener = new BloodGattCommon.BloodListener() {
        @Override
        public void connect(int status) {
            LogUtil.i("蓝牙-->血压-->connect-->" + status);
            // When the status is 1 and BloodService exists, its START command is written before
            // the status is posted to the handler.
            if (1 == status && null != bloodService) {
                bloodService.write(ContentConfig.START);
            }
            if (null != handler) {
                Message message = new Message();
                message.what = 3;
                message.obj = status;
                handler.sendMessage(message);
            }
        }

        @Override
        public void bloodStart(int[] values) {
            LogUtil.i("蓝牙-->血压-->bloodStart-->" + HexStringUtils.intsToHexString(values));
            Message message = new Message();
            message.what = 0;
            message.obj = values;
            handler.sendMessage(message);
        }

        @Override
        public void blooding(int blood) {
            LogUtil.i("蓝牙-->血压-->blooding-->" + blood);
            Message message = new Message();
            message.what = 1;
            message.obj = blood;
            handler.sendMessage(message);
        }

        // Packs the three values into a Blood object for message 2, so they travel together in a
        // single message.
        @Override
        public void bloodEnd(int shrink, int diastole, int heart) {
            LogUtil.i("蓝牙-->血压-->bloodEnd-->" + shrink + "--" + diastole + "--" + heart);
            Blood blood = new Blood();
            blood.setShrink(shrink);
            blood.setDiastole(diastole);
            blood.setHeart(heart);
            Message message = new Message();
            message.what = 2;
            message.obj = blood;
            handler.sendMessage(message);
        }

        @Override
        public void error(String err) {
            LogUtil.i("蓝牙-->血压-->error-->" + err);
            Message message = new Message();
            message.what = -1;
            message.obj = err;
            handler.sendMessage(message);
        }
    };

    /**
     * 蓝牙状态与搜索结果广播
     **/
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // EXTRA_STATE defaults to 0, which matches none of the cases below. STATE_ON is
                // how the flow resumes after openBlueTooth turned the adapter on from
                // getPermissionsYes.
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.i("蓝牙-->正在打开蓝牙...");
                            tvMsg.setText("正在打开蓝牙...");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtil.i("蓝牙-->蓝牙设备搜索中...");
                            tvMsg.setText("搜索中...");
                            startBlood();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.i("蓝牙-->蓝牙STATE_OFF...");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.i("蓝牙-->蓝牙STATE_TURNING_OFF...");
                            break;
                    }
                    break;
                // Classic discovery result. isSearchedFirst is the gate shared with both BLE
                // callbacks: only the first device whose name isBlood accepts is connected, and
                // every other source is then stopped.
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (isSearchedFirst) {
                        bluetoothAdapter.cancelDiscovery();
                        return;
                    }
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtil.i("蓝牙-->搜索到设备：" + device.getAddress() + "--" + device.getName() + "--" + device.getType());
                    int type = DeviceConstant.isBlood(device.getName());
                    if (type != -1) {
                        connectBlood(device);
                        bluetoothAdapter.cancelDiscovery();
                        isSearchedFirst = true;
                        // Stops whichever BLE scan this API level started; the callbacks are null
                        // when no BLE scan has begun.
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (null != scanCallback) {
                                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                            }
                        } else {
                            if (null != leScanCallback) {
                                bluetoothAdapter.stopLeScan(leScanCallback);
                            }
                        }
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaced by each getScanCallback call and kept so that stopSearch and ACTION_FOUND can stop
     * the same scan that was started.
     */
    private ScanCallback scanCallback;
    /**
     * Scan callback for API levels below 21. connectBlood is posted to the UI thread because it
     * changes buttons and text.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            LogUtil.i("蓝牙-->search扫描-->onLeScan-->" + rssi + "--" + bluetoothDevice.getName() + "--" + 
                    bluetoothDevice.getType() + "--" + bluetoothDevice.getAddress());
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (isSearchedFirst) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            } else {
                int type = DeviceConstant.isBlood(bluetoothDevice.getName());
                if (type != -1) {
                    runOnUiThread(() -> connectBlood(bluetoothDevice));
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    isSearchedFirst = true;
                }
            }
        }
    };

    /**
     * Views must exist before stopAllInit, which touches btnStart and annulus. The receiver
     * registered here is removed in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure);
        LogUtil.i("血压-->onCreate");
        initView();
        initTitleView();
        initDeviceTypeData();
        stopAllInit();

        IntentFilter mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mStatusReceive, mFilter);

        // getStringExtra returns null when the caller put no checkid, replacing the "" default.
        checkid = getIntent().getStringExtra("checkid");
    }

    /**
     * All hint labels start hidden and are made visible only by end once a reading exists.
     */
    private void initView() {
        annulus = (AnnulusView) findViewById(R.id.annulus);
        tvShrinkLow = (TextView) findViewById(R.id.tv_shrink_low);
        tvShrinkNormal = (TextView) findViewById(R.id.tv_shrink_normal);
        tvShrinkHigh = (TextView) findViewById(R.id.tv_shrink_high);
        tvDiastoleLow = (TextView) findViewById(R.id.tv_diastole_low);
        tvDiastoleNormal = (TextView) findViewById(R.id.tv_diastole_normal);
        tvDiastoleHigh = (TextView) findViewById(R.id.tv_diastole_high);
        tvMsg = (TextView) findViewById(R.id.tv_msg);

        tvShrinkLow.setVisibility(View.INVISIBLE);
        tvShrinkNormal.setVisibility(View.INVISIBLE);
        tvShrinkHigh.setVisibility(View.INVISIBLE);
        tvDiastoleLow.setVisibility(View.INVISIBLE);
        tvDiastoleNormal.setVisibility(View.INVISIBLE);
        tvDiastoleHigh.setVisibility(View.INVISIBLE);
        
        btnStart = (Button) findViewById(R.id.btn_start);
        btnSumbit = (Button) findViewById(R.id.btn_submit);
        btnStart.setOnClickListener(this);
        btnSumbit.setOnClickListener(this);
        
        btnStart.setText(getString(R.string.start_test));
        llHand = (LinearLayout) findViewById(R.id.ll_hand);
        llHand.setOnClickListener(this);
    }

    /**
     * Back closes the screen; the right title action opens the trend screen without closing this
     * one.
     */
    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.msg_blood_check));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvRight(getString(R.string.health_tendency), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BloodPressureActivity.this, BloodPressureMapActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 数据初始化
     */
    private void initData() {
        // Zeroing the reading makes every later shrink > 0 check treat the screen as having no
        // measurement.
        LogUtil.i("血压-->数据初始化initData()");
        bloodTestType = 0;
        shrink = 0;
        diastole = 0;
        heart = 0;
        annulus.initData();
        tvShrinkLow.setVisibility(View.INVISIBLE);
        tvShrinkNormal.setVisibility(View.INVISIBLE);
        tvShrinkHigh.setVisibility(View.INVISIBLE);
        tvDiastoleLow.setVisibility(View.INVISIBLE);
        tvDiastoleNormal.setVisibility(View.INVISIBLE);
        tvDiastoleHigh.setVisibility(View.INVISIBLE);
    }

    /**
     * Disabled while connecting or measuring; end, stopDeviceInit and stopDeviceInit2 turn them
     * back on.
     */
    private void startButtonState() {
        btnStart.setEnabled(false);
        btnSumbit.setEnabled(false);
    }

    /**
     * Classifies the reading with fixed ranges: systolic below 90 low, 90 to 139 normal, 140 and
     * up high; diastolic below 60 low, 60 to 89 normal, 90 and up high. A value of 0 leaves that
     * group unchanged. Example: 135 and 92 show systolic normal and diastolic high.
     */
    private void end() {
        LogUtil.i("蓝牙-->血压-->end--" + shrink + "--" + diastole + "--" + heart);
        btnStart.setText(getString(R.string.start_test));

        if (shrink > 0 && shrink < 90) {
            showShrinkHint(tvShrinkLow);
        } else if (shrink >= 90 && shrink < 140) {
            showShrinkHint(tvShrinkNormal);
        } else if (shrink >= 140) {
            showShrinkHint(tvShrinkHigh);
        }
        if (diastole > 0 && diastole < 60) {
            showDiastoleHint(tvDiastoleLow);
        } else if (diastole >= 60 && diastole < 90) {
            showDiastoleHint(tvDiastoleNormal);
        } else if (diastole >= 90) {
            showDiastoleHint(tvDiastoleHigh);
        }
        annulus.stop();
        btnStart.setEnabled(true);
        btnSumbit.setEnabled(true);
    }

    /**
     * Shows the result only in states 1 or 3 with a positive systolic value; state 3 with no value
     * stays silent, and states 0, 2 and 4 show the failure toast.
     */
    private void bloodSuccess() {
        if (bloodTestType == 1 || bloodTestType == 3) {
            if (shrink > 0) {
                annulus.result(shrink, diastole, heart);
                showAbnormalDialog();
            }
        } else {
            ToastUtil.showShort(this, "测量异常，请正确佩戴操作");
        }
    }

    /**
     * Hides all three first so that a new reading never leaves an older label visible.
     */
    private void showShrinkHint(TextView tv) {
        tvShrinkLow.setVisibility(View.INVISIBLE);
        tvShrinkNormal.setVisibility(View.INVISIBLE);
        tvShrinkHigh.setVisibility(View.INVISIBLE);
        tv.setVisibility(View.VISIBLE);
    }

    private void showDiastoleHint(TextView tv) {
        tvDiastoleLow.setVisibility(View.INVISIBLE);
        tvDiastoleNormal.setVisibility(View.INVISIBLE);
        tvDiastoleHigh.setVisibility(View.INVISIBLE);
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Start offers the cuff or band choice only when the app's band server exists, is
        // connected and the device is a smart band; otherwise it goes straight to the cuff. Submit
        // refuses until a reading exists.
        switch (v.getId()) {
            case R.id.ll_hand:
                Intent intent=new Intent(BloodPressureActivity.this, BloodPressureHandActivity.class);
                intent.putExtra("checkid", checkid);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_start:
                if (null != MyApplication.getApplication().bandServer && MyApplication.getApplication().bandServer.isConnected() && DeviceConstant.isSmartBand(this)) {
                    showSelectDialog();
                } else {
                    bloodPressureCuffCheck();
                }
                break;
            case R.id.btn_submit:
                if (shrink > 0) {
                    requestNetwork();
                } else {
                    ToastUtil.showShort(this, "还未采集血压数据");
                }
                break;
        }
    }

    /**
     * 设备开始测试
     **/
    private void bloodPressureCuffCheck() {
        // On API 21 and up the test continues in getPermissionsYes after the runtime request;
        // below that it starts at once.
        bloodTestType = 0;
        if (Build.VERSION.SDK_INT >= 21) {
            checkPermission();
        } else {
            startBlood();
        }
    }

    /**
     * timeStop first means only one timer runs at a time. The task is scheduled with no delay and
     * a 1000 ms period and only chooses 11 when time is 0, else 10.
     */
    private void startCountDown(int timeNum) {
        timeStop();
        time = timeNum;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                android.os.Message msg = handler.obtainMessage();
                if (time == 0) {
                    msg.what = 11;
                } else {
                    msg.what = 10;
                }
                handler.sendMessage(msg);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * time is reset only when a timer existed; the nulled fields make the next startCountDown
     * build fresh ones.
     */
    private void timeStop() {
        if (timer != null) {
            time = 0;
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Forgetting the device makes the next start search again rather than reconnect. A reading
     * already taken is kept through stopDeviceInit2, otherwise everything is reset.
     */
    private void stopAllInit() {
        device = null;
        if (shrink > 0) {
            stopDeviceInit2();
        } else {
            stopDeviceInit();
        }
    }

    /**
     * Ends the session but keeps the ring, the hints and the reading, so the result can still be
     * submitted.
     */
    private void stopDeviceInit2() {
        timeStop();
        btnStart.setEnabled(true);
        btnSumbit.setEnabled(true);
        btnStart.setText(getString(R.string.start_test));
    }

    /**
     * Full reset: countdown stopped, reading and hints cleared, buttons re-enabled.
     */
    private void stopDeviceInit() {
        timeStop();
        initData();
        annulus.initData();
        btnStart.setEnabled(true);
        btnSumbit.setEnabled(true);
        btnStart.setText(getString(R.string.start_test));
    }

    /**
     * 请求网络
     */
    private void requestNetwork() {
        // Without a network connection the request is skipped and any progress dialog is closed.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            showProgress();
            Map<String, String> maps = new HashMap<>();
            maps.put("memberId", GlobalInfo.getCurrentUser().getId());
            maps.put("shrink", shrink + "");
            maps.put("diastole", diastole + "");
            maps.put("heart", heart + "");
            // Posts the reading for the current user; checkId is added only when the screen was
            // opened with a non-empty one.
            maps.put("type", "0");
            if (null != checkid && !TextUtils.isEmpty(checkid)) {
                maps.put("checkId", checkid + "");
            }

            OkHttpManager.postAsync(GetRequestUrl.makeHealthBloodUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    // Both callbacks close the progress dialog first, whatever the outcome.
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(BloodPressureActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean success, String result) throws Exception {
                    finishNetData();
                    System.out.println("result-->" + result);
                    if (!success) {
                        ToastUtil.showShort(BloodPressureActivity.this, result);
                    } else if (!isFinishing()) {
                        Dialog dialog = CustomDialog.createMessageDialog(BloodPressureActivity.this, "提交成功", "ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * 显示上传加载框
     */
    private void showProgress() {
        // Back can cancel the dialog but touching outside cannot; cancelling only hides it and
        // does not stop the request.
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
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        // Removing all messages and nulling handler makes the listeners that check handler for
        // null drop late callbacks instead of touching views of a closed screen.
        if (null != handler) {
            handler.removeCallbacks(runnable);

            handler.removeCallbacksAndMessages(null);
            handler = null;
            runnable = null;
        }

        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        if (null != bloodService) {
            bloodService.stop();
        }

        // Releases the gatt link, stops every scan and unregisters the receiver before the base
        // class finishes.
        releaseGatt();
        stopSearch();
        unregisterReceiver(mStatusReceive);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * device is set by each connect method and cleared by stopAllInit, so a second start reuses
     * the last device until a disconnect.
     */
    private void startBlood() {
        if (null != device) {
            connectBlood(device);
        } else {
            searchBlood();
        }
    }

    /**
     * Chooses the link by the type isBlood gives for the name: 0 with device type 2
     * (DEVICE_TYPE_LE) uses BloodPressureGatt, 0 otherwise BloodService, 1 Bioland and 2 ZK; any
     * other value does nothing.
     */
    private void connectBlood(BluetoothDevice device) {
        int type = DeviceConstant.isBlood(device.getName());
        if (type == 0) {
            if (device.getType() == 2) {
                connectBloodU80T(device);
            } else {
                connectBloodU80LH(device);
            }
        } else if (type == 1) {
            connectBloodBioland(device);
        } else if (type == 2) {
            connectBloodZK(device);
        }
    }

    private void connectBloodZK(BluetoothDevice device) {
        // Cancels the 30 s search timeout, since a device was found.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        this.device = device;
        startButtonState();
        // Releasing before building the new gatt object means at most one manager and gatt link
        // exist at a time.
        releaseGatt();
        gattCommon = new BloodZKGatt(this);
        List<ScanFilter> filters = null;
        // ScanFilter exists only from API 21, so older devices get null filters.
        if (Build.VERSION.SDK_INT >= 21) {
            filters = DeviceConstant.getFilterBlood();
        }
        String[] nameFilter = DeviceConstant.filterBloodDriveName;
        // Created again on every connect; the previous one is released first.
        bluetoothDriverManager = new BluetoothDriverManager(this, gattCommon, filters, nameFilter);
        // Connection states are forwarded as message 1003 and handled in the handler's string
        // switch.
        bluetoothDriverManager.setOnDeviceListener(state -> {
            if (null != handler) {
                LogUtil.i("蓝牙-->血压-->" + state);
                Message message = new Message();
                message.what = 1003;
                message.obj = state;
                handler.sendMessage(message);
            }
        });
        gattCommon.setBloodListener(bloodListener);
        // Connects only if this new gatt object is not already connected.
        if (!gattCommon.isConnect()) {
            bluetoothDriverManager.start(device);
        }
    }

    /**
     * Does nothing when neither object exists, so it can run before every connect and in
     * onDestroy.
     */
    private void releaseGatt() {
        if (null != bluetoothDriverManager) {
            // The old link's DISCONNECTING must not reset the measurement that replaces it.
            bluetoothDriverManager.setOnDeviceListener(null);
            bluetoothDriverManager.stopSearch();
            bluetoothDriverManager.destroy();
            bluetoothDriverManager = null;
        }
        if (null != gattCommon) {
            gattCommon.close();
            gattCommon = null;
        }
    }

    /**
     * Same sequence as connectBloodZK, with the Bioland gatt class.
     */
    private void connectBloodBioland(BluetoothDevice device) {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        this.device = device;
        startButtonState();
        releaseGatt();
        gattCommon = new BloodBiolandGatt(this);
        List<ScanFilter> filters = null;
        if (Build.VERSION.SDK_INT >= 21) {
            filters = DeviceConstant.getFilterBlood();
        }
        String[] nameFilter = DeviceConstant.filterBloodDriveName;
        bluetoothDriverManager = new BluetoothDriverManager(this, gattCommon, filters, nameFilter);
        bluetoothDriverManager.setOnDeviceListener(state -> {
            if (null != handler) {
                LogUtil.i("蓝牙-->血压-->" + state);
                Message message = new Message();
                message.what = 1003;
                message.obj = state;
                handler.sendMessage(message);
            }
        });
        gattCommon.setBloodListener(bloodListener);
        if (!gattCommon.isConnect()) {
            bluetoothDriverManager.start(device);
        }
    }

    /**
     * Same sequence as connectBloodZK, with BloodPressureGatt for LE-type devices of type 0.
     */
    private void connectBloodU80T(BluetoothDevice device) {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        this.device = device;
        startButtonState();
        releaseGatt();
        gattCommon = new BloodPressureGatt(this);
        List<ScanFilter> filters = null;
        if (Build.VERSION.SDK_INT >= 21) {
            filters = DeviceConstant.getFilterBlood();
        }
        String[] nameFilter = DeviceConstant.filterBloodDriveName;
        bluetoothDriverManager = new BluetoothDriverManager(this, gattCommon, filters, nameFilter);
        bluetoothDriverManager.setOnDeviceListener(state -> {
            if (null != handler) {
                LogUtil.i("蓝牙-->血压-->" + state);
                Message message = new Message();
                message.what = 1003;
                message.obj = state;
                handler.sendMessage(message);
            }
        });
        gattCommon.setBloodListener(bloodListener);
        if (!gattCommon.isConnect()) {
            bluetoothDriverManager.start(device);
        }
    }

    /**
     * BloodService path: connection status arrives through bloodListener.connect as message 3
     * rather than 1003. Any earlier service is stopped first so that only one talks to a device.
     */
    private void connectBloodU80LH(BluetoothDevice device) {
        this.device = device;
        startButtonState();
        tvMsg.setText("连接中...");
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (null != bloodService) {
            bloodService.stop();
            bloodService = null;
        }
        bloodService = new BloodService();
        bloodService.setDevice(device);
        bloodService.setListener(bloodListener);
        bloodService.connect();
    }

    /**
     * Returns false when Bluetooth is unsupported or turning it on fails, and true when it is
     * already on or turning on succeeded.
     */
    private boolean openBlueTooth() {
        boolean result = true;
        if (!BluetoothUtils.isBluetoothSupported()) {
            ToastUtil.showShort(this, "该手机不支持蓝牙");
            result = false;
        } else if (!BluetoothUtils.isBluetoothEnabled()) {
            boolean str = BluetoothUtils.turnOnBluetooth();
            result = str;
            if (result == false) {
                ToastUtil.showShort(BloodPressureActivity.this, "打开蓝牙失败，请手动打开蓝牙");
            }
        }
        return result;
    }

    private void searchBlood() {
        // Without location services the user is offered the settings screen and no search starts.
        if (!isLocationEnabled()) {
            Dialog dialog = CustomDialog.createMessageDialog(this, "需要开启位置服务，是否前去开启", "是", "否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    ((Dialog) v.getTag()).dismiss();
                }
            }, null);
            dialog.show();
        } else {
            // Search timeout: after 30 s the runnable stops scanning and restores the button
            // unless a connect method removed it first.
            handler.postDelayed(runnable, 30 * 1000);
            // Reopens the first-match gate so the sources started below may connect one device.
            isSearchedFirst = false;
            btnStart.setEnabled(false);
            tvMsg.setText("搜索中...");
            LogUtil.i("蓝牙-->searchBD2扫描-->版本判断" + Build.VERSION.SDK_INT + "--" + Build.VERSION_CODES.LOLLIPOP);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (Build.VERSION.SDK_INT >= 21) {
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                // When showType is 1 the BLE scan uses the show filters and low-latency settings;
                // otherwise it is unfiltered.
                if (DeviceShow.showType == 1) {
                    bluetoothLeScanner.startScan(DeviceShow.getFilterBloodShow(), getScanSettings(), getScanCallback());
                } else {
                    bluetoothLeScanner.startScan(getScanCallback());
                }
                LogUtil.i("蓝牙-->searchBD2扫描-->开始搜索");
            } else {
                bluetoothAdapter.startLeScan(leScanCallback);
            }

            // Classic discovery runs alongside the BLE scan; whichever finds a matching device
            // first wins.
            if (!bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.startDiscovery();
            }
        }
    }

    private void stopSearch() {
        // The button shows the four_start_blood_pressure text with 70 as its argument.
        btnStart.setText(String.format(getString(R.string.four_start_blood_pressure), "70"));
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery();
        // Closing the gate makes any late scan result stop its scan instead of connecting.
        isSearchedFirst = true;
        if (Build.VERSION.SDK_INT >= 21) {
            // getBluetoothLeScanner returns null while the adapter is off, hence the extra check.
            if (null != scanCallback && null != bluetoothAdapter.getBluetoothLeScanner()) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        } else {
            if (null != leScanCallback) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }

    }

    /**
     * Builds a new callback on each call and stores it in scanCallback. Below API 21 the field is
     * returned as it stands, which is null unless set before.
     */
    private ScanCallback getScanCallback() {
        if (Build.VERSION.SDK_INT >= 21) {
            scanCallback = new ScanCallback() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    LogUtil.i("蓝牙-->searchBD2扫描-->onScanResult-->" + callbackType + "--" + result.getDevice().getName() + "--" +
                            result.getDevice().getType() + "--" + result.getDevice().getAddress() + "---Rssi：" + result.getRssi());
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // A result after the gate closed only stops this scan; the first match
                    // connects, stops the scan and closes the gate.
                    if (isSearchedFirst) {
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                    } else {
                        int type = DeviceConstant.isBlood(result.getDevice().getName());
                        if (type != -1) {
                            connectBlood(result.getDevice());
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                            isSearchedFirst = true;
                        }
                    }
                }
            };
        }
        return scanCallback;
    }

    /**
     * Low-latency scanning; sticky matching is added only from API 23, where setMatchMode exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings getScanSettings() {
        ScanSettings localScanSettings;
        if (Build.VERSION.SDK_INT >= 23) {
            localScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setMatchMode(ScanSettings.MATCH_MODE_STICKY).build();
        } else {
            localScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        }
        return localScanSettings;
    }

    /**
     * From API 19 reads LOCATION_MODE: a missing setting or LOCATION_MODE_OFF gives false. Older
     * versions give false when the allowed providers string is empty.
     */
    public boolean isLocationEnabled() {
        boolean bool = true;
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                bool = false;
            }
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                bool = false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                bool = false;
            }
        }
        return bool;
    }

    private void checkPermission() {
        // Request code 200 ties this request to the @PermissionYes(200) and @PermissionNo(200)
        // methods.
        AndPermission.with(this)
                .requestCode(200)
                .permission(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(BloodPressureActivity.this)
                .rationale((requestCode, rationale) -> AndPermission.rationaleDialog(BloodPressureActivity.this, rationale).show())
                .start();
    }

    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantPermissions) {
        LogUtil.i("getPermissionsYes权限-->" + grantPermissions.size());
        for (String str : grantPermissions) {
            LogUtil.i("getPermissionsYes权限-->str:" + str);
        }
        isPermission = true;
        // With Bluetooth on, the test starts now; otherwise the STATE_ON broadcast starts it once
        // the adapter is up.
        if (BluetoothUtils.isBluetoothEnabled()) {
            startBlood();
        } else {
            // 蓝牙打开后由广播继续搜索
            openBlueTooth();
        }
    }

    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> grantPermissions) {
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + grantPermissions.size());
        // Nothing starts after a refusal; the user must tap start again.
        isPermission = false;
        ToastUtil.showShort(BloodPressureActivity.this, "权限被拒绝,请检查权限");
    }

    /**
     * Looks only at the systolic value: below 90 or at 140 and above shows a dialog, and 90 to 139
     * shows none. Example: 150 shows the high message.
     */
    private void showAbnormalDialog() {
        String str = null;
        if (shrink > 0 && shrink < 90) {
            str = "您的血压偏低";
        } else if (shrink >= 140) {
            str = "您的血压偏高";
        }
        if (null != str) {
            Dialog dialog = CustomDialog.createMessageDialog(this, str, getString(R.string.ok));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Search timeout posted by searchBlood. It stops all scanning and calls end, which restores
     * the start button and re-applies hints for any reading already held.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopSearch();
                    end();
                }
            });

        }
    };

    private void startUI() {
        startUI(TIME_NUM);
    }

    /**
     * The ring takes milliseconds while the countdown takes seconds, so both end together.
     */
    private void startUI(int time) {
        annulus.start(time * 1000);
        startCountDown(time);
    }
    // 手环
    private void startSmartBandBlood() {
        // The pressure listener is registered before the test command is sent with argument 1, so
        // a quick reply is not missed.
        WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(this);
        DataProcessing mDataProcessing = DataProcessing.getInstance(this);
        // 测量血压
        mDataProcessing.setOnBloodPressureListener(mOnBloodPressureListener);
        // 开始测量
        mWriteCommand.sendBloodPressureTestCommand(1);
        // 监听手环状态
        if (null != MyApplication.getApplication().bandServer) {
            // Band status is watched only while the app's band server exists.
            MyApplication.getApplication().bandServer.setSmartBandListener(smartBandListener);
        }
    }

    private void stopSmartBandBlood() {
    }

    private BandServer.SmartBandListener smartBandListener = new BandServer.SmartBandListener() {

        @Override
        public void OnResult(boolean state, int type) {
            // Only results with state true are mapped: 48 -> 1006, 49 -> 1005, 50 -> 1007, 19 ->
            // 1008; other types are ignored.
            if (state && null != handler) {
                switch (type) {
                    case 48:
                        Message msg48 = new Message();
                        msg48.what = 1006;
                        handler.sendMessage(msg48);
                        break;
                    case 49:
                        Message msg49 = new Message();
                        msg49.what = 1005;
                        handler.sendMessage(msg49);
                        break;
                    case 50:
                        Message msg50 = new Message();
                        msg50.what = 1007;
                        handler.sendMessage(msg50);
                        break;
                    case 19:
                        Message msg19 = new Message();
                        msg19.what = 1008;
                        handler.sendMessage(msg19);
                        break;
                    default:
                        break;
                }
            }
        }

    };

    private BloodPressureChangeListener mOnBloodPressureListener = new BloodPressureChangeListener() {

        @Override
        public void onBloodPressureChange(int hightPressure, int lowPressure, int status) {
            // Writes the fields directly, then posts 1004 so the state change happens in the
            // handler; status is not used.
            LogUtil.i("血压-->" + hightPressure + "," + lowPressure);

            shrink = hightPressure;
            diastole = lowPressure;
            stopSmartBandBlood();
            if (null != handler) {
                Message msg = new Message();
                msg.what = 1004;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Labels for the source choice dialog; each label's position is the view id the dialog
     * listener switches on, 0 cuff and 1 band.
     */
    private List<String> deviceTypes;
    private static final String[] SELECT_BLOOD = {"设备检测", "手环检测"};

    private void initDeviceTypeData() {
        deviceTypes = new ArrayList<>();
        for (int i = 0; i < SELECT_BLOOD.length; i++) {
            deviceTypes.add(SELECT_BLOOD[i]);
        }
    }

    /**
     * heart is zeroed because the band result carries no pulse. Message 0 is queued ahead of any
     * later 1004, so state 4 is set before a result can be handled.
     */
    private void bandCheck() {
        heart = 0;
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
        startButtonState();
        startUI(TIME_NUM_BAND);
        startSmartBandBlood();
    }

    private void showSelectDialog() {
        Dialog dialog = CustomDialog.createListButtonDialog(this, deviceTypes, listener);
        dialog.show();
    }

    /**
     * The dialog is carried in the clicked view's tag and is dismissed before the chosen path
     * starts.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Dialog dialog = (Dialog) v.getTag();
            dialog.dismiss();
            switch (v.getId()) {
                case 0:
                    bloodPressureCuffCheck();
                    break;
                case 1:
                    bandCheck();
                    break;
            }
        }
    };

    private boolean isPermission = false;
    private LinearLayout llHand;
}
