/*
 * Runs one measurement session against a Bluetooth device named "SleepCare15" and shows the live
 * signal and a result. Tapping start checks permissions (API 21 and up), turns Bluetooth on if
 * needed, then runs a BLE scan and classic discovery together; the first callback that sees the
 * name connects through SppManager and sends the start command built by getCmdstoNode(0). Every
 * SppManager callback is turned into a Message for the main-thread handler, which closes dialogs,
 * starts the ring animation and a 50-second countdown, and feeds raw frames to deelData. The
 * shared flag isSearchedFirst makes later scan hits stop scanning instead of connecting again.
 * When the countdown ends, bloodTestType is advanced and end() and bloodSuccess() classify and
 * show the readings.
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
import com.zenmevel.blood.content.ContentConfig;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.manager.SppManager;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.BluetoothUtils;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.AnnulusView;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.HeartView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

/**
 * 睡眠监测
 * */
public class SleepMonitorActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitleLayout titleLayout ;

    private LinearLayout llHand; // 跳转BloodPressureHandActivity

    /**
     * Ring view started with TIME_NUM * 1000 ms once the device reports a connection, and given
     * shrink, diastole and heart in bloodSuccess.
     */
    private AnnulusView annulus;
    /**
     * Receives every ECG sample that deelData finds, each shifted right by one bit.
     */
    private HeartView heartView01 ;
    private HeartView heartView02 ;

    /**
     * Both buttons are disabled by start() while connecting and enabled again by end() and
     * stopAllInit(), so a second connect or a stop command cannot be issued mid-connect.
     */
    private Button btnStart ; // 开始or重试
    private Button btnSumbit ; // 停止检测

    /**
     * Within each row of three labels, showShrinkHint and showDiastoleHint keep at most one label
     * visible.
     */
    private TextView tvShrinkLow ; // 低压
    private TextView tvShrinkNormal ; // 标准
    private TextView tvShrinkHigh ; // 高压
    private TextView tvDiastoleLow ;
    private TextView tvDiastoleNormal ;
    private TextView tvDiastoleHigh ;

    /**
     * Set to 4 by handler message 0, reset to 0 by initData and by the start button; when the
     * countdown ends 4 becomes 2 and 1 becomes 3, and bloodSuccess only shows a result for 1 or 3.
     */
    private int bloodTestType = 0 ; // 测试状态：0 未开始，4 测量中，2 结束但无结果，1和3视为测量成功

    /**
     * Shown only while the readings are posted in requestNetwork.
     */
    private ProgressDialog progressDialog ;
    /**
     * Shown while scanning and connecting; cancelling it stops the search.
     */
    private ProgressDialog progressDialogConnect ;

    /**
     * These three readings are classified in end(), drawn by bloodSuccess and posted as strings by
     * requestNetwork; initData zeroes all three.
     */
    private int shrink ; // 收缩压
    private int diastole ; // 舒张压
    private int heart ; // 心率

    /**
     * Used for the start label, the ring duration (50 * 1000 = 50000 ms) and the countdown start
     * value.
     */
    private static final int TIME_NUM = 50 ; // 测量时间（秒）
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Seconds left; decremented only in handler case 10 on the main thread, while the timer thread
     * only reads it to pick message 10 or 11.
     */
    private int time = 0;

    /**
     * Read from the launching Intent, so it may be null; it is passed on to
     * BloodPressureHandActivity and added to the upload only when non-empty.
     */
    private String checkid = "" ; // 传入的checkid

    /**
     * Replaced on every connectBlood call after stopping the previous one, and stopped in
     * onDestroy.
     */
    private SppManager sppManager ;
    /**
     * Remembered after the first connect, so a later start goes straight to connectBlood without
     * scanning.
     */
    private BluetoothDevice device ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, which looks up views from it.
        setContentView(R.layout.activity_sleep_monitor);

        LogUtil.i("血压-->onCreate");

        initView();
        initTitleView();
        // Must run after initView because it touches the ring and the buttons; it leaves the
        // session in its idle state.
        stopAllInit(); // 初始化
        // Only ACTION_STATE_CHANGED and ACTION_FOUND get real handling in mStatusReceive; the two
        // discovery actions fall through to its default case.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or
        // unregisterReceiver throws.
        registerReceiver(mStatusReceive, filter); // 注册蓝牙监听

        checkid = getIntent().getStringExtra("checkid"); // 获取checkid
    }

    private void initView() {
        annulus = (AnnulusView) findViewById(R.id.annulus) ;

        tvShrinkLow = (TextView) findViewById(R.id.tv_shrink_low) ;
        tvShrinkNormal = (TextView) findViewById(R.id.tv_shrink_normal) ;
        tvShrinkHigh = (TextView) findViewById(R.id.tv_shrink_high) ;
        tvDiastoleLow = (TextView) findViewById(R.id.tv_diastole_low) ;
        tvDiastoleNormal = (TextView) findViewById(R.id.tv_diastole_normal) ;
        tvDiastoleHigh = (TextView) findViewById(R.id.tv_diastole_high) ;

        // All six hint labels start hidden so none shows before a measurement ends.
        tvShrinkLow.setVisibility(View.INVISIBLE);
        tvShrinkNormal.setVisibility(View.INVISIBLE);
        tvShrinkHigh.setVisibility(View.INVISIBLE);
        tvDiastoleLow.setVisibility(View.INVISIBLE);
        tvDiastoleNormal.setVisibility(View.INVISIBLE);
        tvDiastoleHigh.setVisibility(View.INVISIBLE);

        btnStart = (Button) findViewById(R.id.btn_start) ;
        btnSumbit = (Button) findViewById(R.id.btn_submit) ;

        btnStart.setOnClickListener(this);
        btnSumbit.setOnClickListener(this);

        // The label template receives TIME_NUM as text, giving "50" for its placeholder.
        btnStart.setText(String.format(getString(R.string.four_start_blood_pressure), TIME_NUM + ""));

        heartView01 = (HeartView)findViewById(R.id.heartView01);
        heartView02 = (HeartView)findViewById(R.id.heartView02);

        // Tapping this row switches to manual entry, see onClick.
        llHand = (LinearLayout) findViewById(R.id.ll_hand);
        llHand.setOnClickListener(this);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title) ;
        titleLayout.setTitle(getString(R.string.health_assist));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 健康趋势
        titleLayout.setTvRight(getString(R.string.health_tendency), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the trend screen without finishing this one, so back returns here.
                Intent intent = new Intent(SleepMonitorActivity.this, BloodPressureMapActivity.class) ;
                startActivity(intent);
            }
        });
    }

    /**
     * Clears the session state and readings and hides every hint; called from stopAllInit and when
     * the connect dialog is cancelled.
     */
    private void initData() {
        LogUtil.i("数据初始化initData()");

        bloodTestType = 0;
        shrink = 0;
        diastole = 0;
        heart = 0;

        // stopAllInit calls annulus.initData again right after this, so the ring is reset twice on
        // that path.
        annulus.initData();
        tvShrinkLow.setVisibility(View.INVISIBLE);
        tvShrinkNormal.setVisibility(View.INVISIBLE);
        tvShrinkHigh.setVisibility(View.INVISIBLE);
        tvDiastoleLow.setVisibility(View.INVISIBLE);
        tvDiastoleNormal.setVisibility(View.INVISIBLE);
        tvDiastoleHigh.setVisibility(View.INVISIBLE);
    }

    /**
     * Locks both buttons while a connection is being made; end() and stopAllInit() unlock them.
     */
    private void start() {
        btnStart.setEnabled(false);
        btnSumbit.setEnabled(false);
    }

    /**
     * Picks the hint label for each reading and unlocks the buttons. Example: shrink 120 falls in
     * 90..139 and shows the normal label; diastole 95 is at least 90 and shows the high label. A
     * reading of 0 matches no branch and leaves its row as it was.
     */
    private void end(){
        LogUtil.i("蓝牙-->spp-->睡眠监测-->end--"+shrink+"--"+diastole+"--"+heart);
        // Resets the label with a literal "50", which matches TIME_NUM only while that constant
        // stays 50.
        btnStart.setText(String.format(getString(R.string.four_start_blood_pressure), "50"));
        if(shrink > 0 && shrink < 90){
            showShrinkHint(tvShrinkLow) ;
        } else if(shrink >= 90 && shrink < 140){
            showShrinkHint(tvShrinkNormal) ;
        } else if(shrink >= 140){
            showShrinkHint(tvShrinkHigh) ;
        }
        if(diastole > 0 && diastole < 60){
            showDiastoleHint(tvDiastoleLow) ;
        } else if(diastole >= 60 && diastole < 90){
            showDiastoleHint(tvDiastoleNormal) ;
        } else if(diastole >= 90){
            showDiastoleHint(tvDiastoleHigh) ;
        }
        btnStart.setEnabled(true);
        btnSumbit.setEnabled(true);
    }

    /**
     * 显示检测结果
     * */
    private void bloodSuccess() {
        // States 1 and 3 count as success; any other state, including 2 (time ran out with no
        // data), shows the failure toast. A successful state with shrink 0 shows nothing at all.
        if(bloodTestType == 1 || bloodTestType == 3){
            if(shrink > 0){
                annulus.result(shrink,diastole,heart);
            }
        }else {
            ToastUtil.showShort(this,"测量异常，请正确佩戴操作");
        }
    }

    /**
     * Hides all three systolic labels first, so passing one of them leaves exactly that one
     * visible.
     */
    private void showShrinkHint(TextView tv) {
        tvShrinkLow.setVisibility(View.INVISIBLE);
        tvShrinkNormal.setVisibility(View.INVISIBLE);
        tvShrinkHigh.setVisibility(View.INVISIBLE);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Same one-visible rule for the diastolic row.
     */
    private void showDiastoleHint(TextView tv) {
        tvDiastoleLow.setVisibility(View.INVISIBLE);
        tvDiastoleNormal.setVisibility(View.INVISIBLE);
        tvDiastoleHigh.setVisibility(View.INVISIBLE);
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Hands checkid on to the manual-entry screen and finishes this one, so back does not
            // return here.
            case R.id.ll_hand:
                Intent intent = new Intent(this, BloodPressureHandActivity.class) ;
                intent.putExtra("checkid",checkid);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_start:
                // Resets the state before any new attempt; the measurement itself starts later,
                // from startBlood.
                bloodTestType = 0;
                // On API 21 and up the start goes through the permission request, and only the
                // granted callback calls startBlood; older versions start at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkPermission();//检查ble权限
                }else{
                    startBlood();
                }
                break;
            case R.id.btn_submit:
                // Builds the 19-byte stop frame; nothing local changes here, so any state change
                // has to come back through bloodListener.
                byte[] data = getCmdstoNode((byte) 3);
                LogUtil.i("蓝牙-->spp-->心率停止检测指令：" + HexStringUtils.bcd2Str16(data));
                // Without a live connection object the stop tap does nothing.
                if (sppManager != null) {
                    sppManager.write(data);
                }
                break;
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // The first tick fires at once (delay 0) and then every 1000 ms. Example: time starts at
        // 50, the first tick brings it to 49 in case 10, and the fiftieth tick brings it to 0,
        // where case 10 stops the timer and ends the session.
        time=TIME_NUM;
        timer = new Timer();
        // Runs on the Timer's own thread, so it only posts messages and leaves all view work to
        // the handler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // Message 11 goes out only if a tick reads time as 0 before cancellation takes
                // effect, since case 10 normally stops the timer when time reaches 0.
                if (time == 0) {
                    msg.what=11;
                } else {
                    msg.what=10;
                }
                handler.sendMessage(msg);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Does nothing when no timer is running; otherwise it zeroes time so any tick still in flight
     * sends message 11.
     */
    private void timeStop(){
        if (timer != null) {
            time=0;
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Full reset to idle: stops the countdown, clears readings, unlocks buttons, restores the
     * label and closes the connect dialog. Used at startup, on disconnect, on connect failure and
     * on device errors.
     */
    private void stopAllInit(){
        timeStop();
        initData();
        annulus.initData();
        btnStart.setEnabled(true);
        btnSumbit.setEnabled(true);
        btnStart.setText(String.format(getString(R.string.four_start_blood_pressure), "50"));
        dismissProgress();
    }

    /**
     * 网络数据请求
     */
    private void requestNetwork() {
        if (!AppUtil.checkNetworkConnection(this)) {//网络不可用
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        }else{
            showProgress() ;
            Map<String,String> maps = new HashMap<>() ;
            // The member id comes from the logged-in user held in GlobalInfo; type is always sent
            // as "0" from here.
            maps.put("memberid", GlobalInfo.getCurrentUser().getId());
            maps.put("shrink",shrink+"");
            maps.put("diastole",diastole+"");
            maps.put("heart",heart+"");
            maps.put("type","0");
            // The non-null test must come first so TextUtils.isEmpty is not reached with a null
            // that the check already handles.
            if(checkid!=null && !TextUtils.isEmpty(checkid)){
                maps.put("checkid",checkid+"");
            }

            OkHttpManager.postAsync(GetRequestUrl.makeHealthBloodUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    // The progress dialog is closed on both outcomes before anything else is
                    // shown.
                    finishNetData();

                    LogUtil.i("e-->"+e);
                    ToastUtil.showShort(SleepMonitorActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean success, String result) throws Exception {
                    finishNetData();
                    System.out.println("result-->" + result);
                    if (!success) {
                        ToastUtil.showShort(SleepMonitorActivity.this, result);
                        return;
                    }

                    // Stops a dialog from being attached to a screen that is already closing.
                    if (isFinishing()) return;
                    Dialog dialog = CustomDialog.createMessageDialog(SleepMonitorActivity.this, "提交成功", "ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish(); // 提交成功
                        }
                    });
                    dialog.show();

                }
            });
        }
    }

    private void showProgress() {
        // Each call creates a new dialog and overwrites the field, so only the latest one can be
        // dismissed through it.
        progressDialog = ProgressDialog.show(this, null, "正在发送。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // The cancel listener is empty, so cancelling only hides the dialog and the request keeps
        // running.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * Created fresh by each searchBlood call; setProgressConnectText later changes its text and
     * reshows it.
     */
    private void showProgressConnect() {
        progressDialogConnect = ProgressDialog.show(this, null, "连接中。。。");
        progressDialogConnect.setCancelable(true);
        progressDialogConnect.setCanceledOnTouchOutside(false);
        progressDialogConnect.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling stops both scans and resets the readings and state.
                stopSearch();
                initData();
            }
        });
    }
    /**
     * Does nothing until showProgressConnect has created the dialog once; after that it reshows a
     * dismissed dialog before setting the text.
     */
    private void setProgressConnectText(String msg){
        if(progressDialogConnect!=null){
            if(!progressDialogConnect.isShowing()){
                progressDialogConnect.show();
            }
            progressDialogConnect.setMessage(msg);
        }
    }

    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Closes only the connect dialog; finishNetData closes the upload dialog.
     */
    private void dismissProgress(){
        if(progressDialogConnect != null){
            progressDialogConnect.dismiss();
        }
    }

    @Override
    public void onDestroy() {

        // Both dialogs are dismissed first so neither window outlives this screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (progressDialogConnect != null) {
            progressDialogConnect.dismiss();
        }
        // Clearing the queue and nulling handler makes later listener callbacks, which read the
        // field into a local first, drop their messages instead of touching destroyed views.
        if(handler!=null){
            handler.removeCallbacks(runnable);
            handler.removeCallbacksAndMessages(null);
            handler = null;
            runnable = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Scans are stopped only while the adapter is on; stopSearch also resets the button label.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            stopSearch();
        }
        if(sppManager!=null){
            sppManager.stop();
        }
        // Pairs with the registration in onCreate.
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

    private void startBlood(){
        // A remembered device skips the scan; the first session always scans.
        if(device != null){
            // 已经连接过，直接连接
            connectBlood(device);
        }else{
            // 未连接，扫描获取设备
            searchBlood();
        }
    }

    /**
     * Starts a connection to the given device: locks the buttons, updates the dialog, drops any
     * pending 30-second search timeout, replaces the old SppManager and connects.
     */
    private void connectBlood(BluetoothDevice device){
        LogUtil.i("蓝牙-->spp-->睡眠监测-->开始连接connectBlood-->"+device.getName()+"--"+device.getAddress());
        this.device = device ;
        start();
        setProgressConnectText("连接中...");
        // The device has been found, so the search timeout must not fire later and close this
        // connection's dialog.
        if(handler != null && runnable != null){
            handler.removeCallbacks(runnable);
        }
        // The old manager is stopped before a new one is created, so two links never run at once.
        if (sppManager != null) {
            sppManager.stop();
            sppManager = null ;
        }
        sppManager = new SppManager();
        sppManager.setDevice(device);
        // The listener is set before connect() so the first connection callback is not lost.
        sppManager.setListener(bloodListener);
        sppManager.connect();
    }

    /**
     * Turns every SppManager callback into a Message for handler, so all view work runs in
     * handleMessage. Message codes: 0 start, 1 live data, 2 end, 3 connection state, -1 device
     * error.
     */
    private SppManager.BloodListener bloodListener = new SppManager.BloodListener() {
        @Override
        public void connect(int result) {
            LogUtil.i("蓝牙-->spp-->睡眠监测-->connect-->"+result);
            // On a connection (result 1) the start frame from getCmdstoNode(0) is written at once,
            // before the state reaches the handler.
            if(1 == result){
                byte[] data = getCmdstoNode((byte) 0);
                LogUtil.i("蓝牙-->spp-->心率检测指令：" + HexStringUtils.bcd2Str16(data));
                sppManager.write(data);
            }
            if(!(handler==null)){
                Message message = new Message() ;
                message.what = 3;
                // The int is autoboxed here and unboxed by the (int) cast in case 3.
                message.obj = result;
                handler.sendMessage(message);
            }
        }
        @Override
        public void bloodStart(int[] buffer) {
            LogUtil.i("蓝牙-->spp-->睡眠监测-->bloodStart-->"+ HexStringUtils.intsToHexString(buffer));
            Message message = new Message() ;
            message.what = 0;
            message.obj = buffer;
            // Each callback copies handler into a local because onDestroy can null the field
            // between the check and the send.
            Handler h = handler;
            if (h != null) {
                h.sendMessage(message);
            }
        }
        @Override
        public void blooding(byte[] buffer) {
            LogUtil.i("蓝牙-->spp-->睡眠监测-->blooding-->"+HexStringUtils.bcd2Str16(buffer));
            Message message = new Message() ;
            message.what = 1;
            message.obj = buffer;
            Handler h = handler;
            if (h != null) {
                h.sendMessage(message);
            }
        }

        @Override
        public void bloodEnd(int[] buffer) {
            LogUtil.i("蓝牙-->spp-->睡眠监测-->bloodEnd-->"+HexStringUtils.intsToHexString(buffer));
            // Only an end buffer that differs from the last one is forwarded. Example: receiving
            // {1,2} twice forwards it once, and a later {1,3} is forwarded again.
            if(bloods ==null || !AppUtil.isArrayEquals(bloods,buffer)){
                bloods = buffer ;
                Message message = new Message() ;
                message.what = 2;
                message.obj = buffer;
                Handler h = handler;
                if (h != null) {
                    h.sendMessage(message);
                }
            }
        }
        @Override
        public void error(int[] err) {
            LogUtil.i("蓝牙-->spp-->睡眠监测-->error-->"+HexStringUtils.intsToHexString(err));
            Message message = new Message() ;
            message.what = -1;
            message.obj = err;
            Handler h = handler;
            if (h != null) {
                h.sendMessage(message);
            }
        }
    };

    /**
     * Last end buffer forwarded by bloodEnd, used to drop repeats.
     */
    private int[] bloods ;

    /**
     * Created with the no-argument constructor while the Activity is built, so it handles messages
     * on the main thread; codes 10 and 11 come from the countdown timer.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:// 检查到设备，准备测量
                    dismissProgress();
                    // The device has begun sending, which marks the session as measuring (4).
                    bloodTestType = 4 ;
                    break;
                case 1:// 正在测量
                    dismissProgress();
                    byte[] dara = (byte[]) msg.obj;
                    // Parses the frame bytes and draws ECG samples; the return value is not used.
                    deelData(dara);
                    break;
                case 2:// 结束测量
                    dismissProgress();
                    int[] obj = (int[]) msg.obj;
                    break;
                case 3:// 连接状态
                    int state = (int) msg.obj;
                    LogUtil.i("蓝牙-->spp-->睡眠监测-->连接状态-->"+state);
                    // State 1 (connected) starts the 50000 ms ring and the countdown together; 0
                    // and 3 both reset to idle, and only 3 shows a toast.
                    if(1 == state){
                        dismissProgress();
                        annulus.start(TIME_NUM * 1000);
                        startCountDown();
                    }else if(0 == state){
                        stopAllInit();
                    }else if(3==state){//连接失败
                        stopAllInit();
                        ToastUtil.showShort(SleepMonitorActivity.this,"连接失败，请确保设备正常运行");
                    }
                    break;
                case -1://设备错误
                    int[] result = (int[]) msg.obj;
                    LogUtil.i("蓝牙-->spp-->睡眠监测-->error-->"+ HexStringUtils.intsToHexString(result));
                    // ContentConfig.getError turns the error bytes into the text shown; the reset
                    // below runs even when the array is null.
                    if(result!=null){
                        ToastUtil.showLong(SleepMonitorActivity.this,ContentConfig.getError(result));
                    }
                    stopAllInit();
                    break;
                case 10:
                    // Decrement and label update happen on the main thread, so the timer thread
                    // never writes time.
                    time--;
                    btnStart.setText(String.format(getString(R.string.four_wait_ontry), time + ""));
                    // Uses <= rather than == so a value already at or below zero still ends the
                    // session.
                    if (time <= 0) {
                        timeStop();
                        if(bloodTestType == 4){
                            bloodTestType = 2;
                        }else if(bloodTestType == 1){
                            bloodTestType = 3;
                        }
                        end(); // 结束
                        bloodSuccess(); // 出结果
                    }
                    break;
                case 11://倒计时结束
                    timeStop();
                    // Same ending as case 10 for a tick that read time as 0.
                    if(bloodTestType == 4){
                        bloodTestType = 2;
                    }else if(bloodTestType == 1){
                        bloodTestType = 3;
                    }
                    end(); // 结束
                    bloodSuccess(); // 出结果
                    break;
            }
        }
    };

    /**
     * Used for BLE scanning below API 21. The connect is moved to the main thread with
     * runOnUiThread; once isSearchedFirst is set, any later result only stops this scan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.i("蓝牙-->spp-->睡眠监测-->search扫描-->onLeScan-->"+rssi+"--"+device.getName()+"--"+device.getType()+"--"+device.getAddress());
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ;
            if(isSearchedFirst){
                bluetoothAdapter.stopLeScan(leScanCallback); // 停止扫描
            }else{
                // Name matching is exact and case-sensitive; a device with a null name never
                // matches because equals is called on the literal.
                if("SleepCare15".equals(device.getName())){ // 目标设备
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectBlood(device); // 连接设备
                        }
                    });
                    bluetoothAdapter.stopLeScan(leScanCallback); // 停止扫描
                    isSearchedFirst = true ;
                }
            }
        }
    };

    /**
     * Set true by the granted callback and false by the denied one.
     */
    private boolean isPermission = false ;

    /**
     * Reacts to adapter state and classic discovery results. STATE_ON calls startBlood, which is
     * how a session continues after openBlueTooth has switched Bluetooth on.
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("蓝牙-->spp-->睡眠监测-->蓝牙状态变化-->"+intent.getAction());
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: //蓝牙状态变化
                    // A missing extra gives 0, which matches no adapter state and falls to the
                    // default case.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF: //蓝牙关闭
                            LogUtil.i("蓝牙-->spp-->睡眠监测-->蓝牙STATE_OFF...");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON: //正在打开蓝牙
                            LogUtil.i("蓝牙-->spp-->睡眠监测-->正在打开蓝牙...");
                            // Only changes the text if the connect dialog already exists.
                            setProgressConnectText("正在打开蓝牙...");
                            break;
                        case BluetoothAdapter.STATE_ON: //蓝牙打开
                            LogUtil.i("蓝牙-->spp-->睡眠监测-->蓝牙设备搜索中...");
                            setProgressConnectText("搜索中...\n请确保血压计为打开状态");
                            startBlood();//开始搜索
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF: //正在关闭蓝牙
                            LogUtil.i("蓝牙-->spp-->睡眠监测-->蓝牙STATE_TURNING_OFF...");
                            break;
                        default:
                            break;
                    }
                    break;
                // Classic discovery result; it competes with the BLE callbacks, and
                // isSearchedFirst lets only the first match connect.
                case BluetoothDevice.ACTION_FOUND://搜索到设备
                    BluetoothAdapter bg = BluetoothAdapter.getDefaultAdapter() ;
                    if(isSearchedFirst){
                        bg.cancelDiscovery(); // 停止搜索
                    }else{
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        LogUtil.i("蓝牙-->spp-->睡眠监测-->搜索到设备："+ device.getAddress()+"--"+device.getName()+"--"+device.getType());
                        if("SleepCare15".equals(device.getName())){ // 目标设备
                            // Runs on the main thread, so connectBlood is called directly here,
                            // and both the discovery and the BLE scan are stopped afterwards.
                            connectBlood(device); // 连接设备
                            bg.cancelDiscovery(); // 停止搜索
                            isSearchedFirst = true ;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (scanCallback != null) {
                                    bg.getBluetoothLeScanner().stopScan(scanCallback);
                                }
                            }else{
                                if (leScanCallback != null) {
                                    bg.stopLeScan(leScanCallback);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stops the search, closes the connect dialog and calls end() on the UI thread when the 30 s
     * search timeout posted by searchBlood fires.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopSearch();
                    dismissProgress();
                    end();
                }
            });
        }
    };

    /**
     * Starts a search unless location is off. When it is off, a dialog offers the location
     * settings and no scan starts, so the user must tap start again. Otherwise it posts a
     * 30-second timeout, opens the connect dialog and runs a BLE scan and classic discovery
     * together.
     */
    private void searchBlood() {
        if(!isLocationEnabled()){//位置服务未开启
            Dialog dialog = CustomDialog.createMessageDialog(this, "需要开启位置服务，是否前去开启", "是","否", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    ((Dialog)view.getTag()).dismiss();
                }
            },null);
            dialog.show();
        }else{
            // 30 * 1000 = 30000 ms; connectBlood removes this runnable when a device is found in
            // time, otherwise it stops the search and calls end().
            handler.postDelayed(runnable,30 * 1000);
            showProgressConnect();
            btnStart.setText("连接中...");
            // Cleared before the scans start so the first matching result is accepted.
            isSearchedFirst = false ;
            setProgressConnectText("搜索中...\n请确保血压计为打开状态");
            LogUtil.i("蓝牙-->spp-->睡眠监测-->searchBD2扫描-->版本判断"+Build.VERSION.SDK_INT+"--"+Build.VERSION_CODES.LOLLIPOP);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Uses the filters from DeviceConstant.getFilterBlood with the settings below;
                // getScanCallback keeps one instance so stopScan can later be given the same
                // object.
                BluetoothLeScanner  bluetoothLeScanner=bluetoothAdapter.getBluetoothLeScanner();
                bluetoothLeScanner.startScan(DeviceConstant.getFilterBlood(),getScanSettings(),getScanCallback());
                LogUtil.i("蓝牙-->spp-->睡眠监测-->searchBD2扫描-->开始搜索");
            }else {
                bluetoothAdapter.startLeScan(leScanCallback) ;
            }

            // Discovery is only started when it is not already running.
            if(!bluetoothAdapter.isDiscovering()){
                bluetoothAdapter.startDiscovery();
            }
        }

    }

    /**
     * Stops both scan kinds and the discovery and restores the start label. Setting
     * isSearchedFirst makes any late result stop its scan instead of connecting.
     */
    private void stopSearch(){
        btnStart.setText(String.format(getString(R.string.four_start_blood_pressure), "50"));
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery(); // 停止
        isSearchedFirst = true ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallback != null) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        }else{
            if (leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    private boolean isSearchedFirst;
    private ScanCallback scanCallback;

    /**
     * Creates the Lollipop scan callback once and reuses it, because stopScan must receive the
     * instance that was passed to startScan; below API 21 it returns null.
     */
    private ScanCallback getScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallback != null) return scanCallback;
            scanCallback = new ScanCallback() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    LogUtil.i("蓝牙-->spp-->睡眠监测-->searchBD2扫描-->onScanResult-->"+callbackType + "--" + result.getDevice().getName()+"--"+result.getDevice().getType()+"--" + result.getDevice().getAddress()+"---Rssi："+result.getRssi());
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ;
                    if(isSearchedFirst){
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                    }else{
                        if("SleepCare15".equals(result.getDevice().getName())){ // 目标设备
                            // Called straight from the scan callback, unlike the pre-Lollipop
                            // path, which goes through runOnUiThread.
                            connectBlood(result.getDevice()); // 连接设备
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(this); // 停止扫描
                            isSearchedFirst = true ;
                        }
                    }

                }
            };
        }
        return scanCallback;
    }

    /**
     * Low-latency scanning on all supported versions; from API 23 sticky matching is added.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings getScanSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setMatchMode(ScanSettings.MATCH_MODE_STICKY)
                    .build();
        } else {
            return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        }
    }

    /**
     * Location counts as off when the API 19+ location mode is OFF or the setting cannot be read,
     * and on older versions when the allowed-providers string is empty. Android 6 and later need
     * location on to deliver BLE scan results.
     */
    public boolean isLocationEnabled() {
        boolean result  = true ;
        if (Build.VERSION.SDK_INT >= 19) {// 定位总开关（API>=19）
            try {
                int locaitonMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locaitonMode == Settings.Secure.LOCATION_MODE_OFF) {// 位置模式为关闭
                    result = false ;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                result = false ;
            }
        } else {
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                result = false ;
            }
        }
        return result ;
    }

    /**
     * Returns false, with a toast, when the phone has no Bluetooth or turning it on fails. The
     * scan does not start here; it starts from the receiver's STATE_ON case.
     */
    private boolean openBlueTooth() {
        boolean result = true ;
        if (!BluetoothUtils.isBluetoothSupported()) {
            ToastUtil.showShort(this, "该手机不支持蓝牙");
            result = false ;
        }else if (!BluetoothUtils.isBluetoothEnabled()) {
            boolean isOnBlueSuccess = BluetoothUtils.turnOnBluetooth();
            if (isOnBlueSuccess) {
                result = true ;
            }else{
                result = false ;
                ToastUtil.showShort(this,"打开蓝牙失败，请手动打开蓝牙");
            }
        }else{
            result =  true ;
        }
        return result;
    }

    private void checkPermission(){
        AndPermission.with(this)
                .requestCode(200)
                .permission(Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(this)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int i, Rationale rationale) {
                        AndPermission.rationaleDialog(SleepMonitorActivity.this, rationale).show();
                    }
                }).start();
    }

    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantedPermissions) {
        LogUtil.i("getPermissionsYes权限-->"+grantedPermissions.size());
        for (String str:grantedPermissions) {
            LogUtil.i("getPermissionsYes权限-->str:"+str);
        }
        isPermission = true ;
        if(BluetoothUtils.isBluetoothEnabled()){
            startBlood();
        }else{
            boolean result = openBlueTooth();
            if(result){
            }
        }
    }

    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> deniedPermissions) {
        // 申请权限被拒绝的回调。
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->"+deniedPermissions.size());
        isPermission = false ;
        ToastUtil.showShort(this,"权限被拒绝,请检查权限");
    }

    /**
     * Builds a 19-byte frame with all 16-bit fields little-endian: five header shorts, a tag and a
     * length, one data byte and a 4-byte key. The Bundles only hold the values that are read back
     * into the array. Example: headSign 0xAAFF gives bytes FF AA, totalLength 19 gives 13 00,
     * commandID 1 gives 01 00, the data byte is FF and the key gives four zero bytes.
     */
    public byte[] getAuthen(){
        byte[] sendbytearray;
        final short commandid=1;
        final short NODENUM=0;
        final short DATATYPE=1;
        final short DATALEN=1;
        final short SECURITYID=0;
        final int dataCha=0x000000FF;

        Bundle databody=new Bundle();//数据体
        databody.putInt("AuthenIf", dataCha);

        Bundle mCmdPktHead =new Bundle();//数据包头
        mCmdPktHead.putShort("headSign", (short) 0xAAFF);
        mCmdPktHead.putShort("totalLength",(short)(19));
        mCmdPktHead.putShort("commandID", (short) (commandid & 0xffff));
        mCmdPktHead.putShort("securityID", (short) (SECURITYID & 0xffff));
        mCmdPktHead.putShort("nodeNumber", (short) (NODENUM & 0xffff));

        Bundle mCmdPktBody =new Bundle();//数据体参数
        mCmdPktBody.putShort("dataTAG",(short)(DATATYPE & 0xffff));
        mCmdPktBody.putShort("dataLength",(short)(DATALEN & 0xffff));
        mCmdPktBody.putBundle("databody", databody);//将数据体放入数据包

        Bundle mCmdPktTail =	new Bundle();//数据包尾
        mCmdPktTail.putInt("authenKey", 0);

        Bundle setauthenmode =new Bundle();//数据
        setauthenmode.putBundle("CmdPktHead",mCmdPktHead);
        setauthenmode.putBundle("CmdPktBody", mCmdPktBody);
        setauthenmode.putBundle("CmdPktTail", mCmdPktTail);

        //添加包头,需要把short类型的数据转为byte类型
        sendbytearray=new byte[19];
        sendbytearray[0]=(byte)(mCmdPktHead.getShort("headSign")&0xFF);
        // Shift binds tighter than &, so this is (x >> 8) & 0xFF. For the short 0xAAFF (negative
        // as a short) the shift sign-extends to ...FFAA and the mask leaves 0xAA.
        sendbytearray[1]=(byte)(mCmdPktHead.getShort("headSign")>>8&0xFF);
        sendbytearray[2]=(byte)(mCmdPktHead.getShort("totalLength")&0xFF);
        sendbytearray[3]=(byte)(mCmdPktHead.getShort("totalLength")>>8&0xFF);
        sendbytearray[4]=(byte)(mCmdPktHead.getShort("commandID")&0xFF);
        sendbytearray[5]=(byte)(mCmdPktHead.getShort("commandID")>>8&0xFF);
        sendbytearray[6]=(byte)(mCmdPktHead.getShort("securityID")&0xFF);
        sendbytearray[7]=(byte)(mCmdPktHead.getShort("securityID")>>8&0xFF);
        sendbytearray[8]=(byte)(mCmdPktHead.getShort("nodeNumber")&0xFF);
        sendbytearray[9]=(byte)(mCmdPktHead.getShort("nodeNumber")>>8&0xFF);
        //添加包体
        sendbytearray[10]=(byte) (mCmdPktBody.getShort("dataTAG")&0xFF);
        sendbytearray[11]=(byte) (mCmdPktBody.getShort("dataTAG")>>8&0xFF);
        sendbytearray[12]=(byte) (mCmdPktBody.getShort("dataLength")&0xFF);
        sendbytearray[13]=(byte) (mCmdPktBody.getShort("dataLength")>>8&0xFF);
        sendbytearray[14]=(byte) (databody.getInt("AuthenIf")&0xFF);
        //添加包尾
        sendbytearray[15]=(byte) (mCmdPktTail.getInt("authenKey")&0xFF);
        sendbytearray[16]=(byte) (mCmdPktTail.getInt("authenKey")>>8&0xFF);
        sendbytearray[17]=(byte) (mCmdPktTail.getInt("authenKey")>>16&0xFF);
        sendbytearray[18]=(byte) (mCmdPktTail.getInt("authenKey")>>24&0xFF);

        return sendbytearray;
    }

    /**
     * Builds a frame for types 0, 2 and 3 and returns null for all other types. All use commandID
     * 2 (bytes 02 00) and securityID 255 (bytes FF 00). Example for type 0: FF AA 13 00 02 00 FF
     * 00 00 00 00 00 01 00 07 00 00 00 00.
     */
    public byte[] getCmdstoNode(byte datatype){
        byte[] sendbytearray;
        final short commandid=2;
        short NODENUM=0;
        // The byte is sign-extended before the mask; for 0 to 4 the value is unchanged.
        final short DATATYPE= (short) (datatype&0xffff);
        short DATALEN=1;
        final short SECURITYID=255;
        final int dataCha=0;

        Bundle databody=new Bundle();//数据体
        Bundle mCmdPktHead =new Bundle();//数据包头
        Bundle mCmdPktBody =new Bundle();//数据体参数
        Bundle mCmdPktTail =new Bundle();//数据包尾
        switch(datatype){
            // Types 1 and 4 break out of the switch and reach the final return null.
            case 1:
            case 4:
                break;
            case 2://同步时间
                Date mSendDate = new Date();
                // Whole seconds since the epoch; only the low 32 bits are written, in bytes 14 to
                // 17, low byte first.
                long syndatestr = mSendDate.getTime()/1000;
                // Four data bytes make this frame 22 bytes long (0x16), three more than the
                // 19-byte frames.
                DATALEN=4;
                databody.putLong("syncronizeDateHourMinute", syndatestr);//同步时间，单位秒

                mCmdPktHead.putShort("headSign", (short) 0xAAFF);
                mCmdPktHead.putShort("totalLength",(short)(22));
                mCmdPktHead.putShort("commandID", (short) (commandid & 0xffff));
                mCmdPktHead.putShort("securityID", (short) (SECURITYID & 0xffff));
                mCmdPktHead.putShort("nodeNumber", (short) (NODENUM & 0xffff));

                mCmdPktBody.putShort("dataTAG",(short)(DATATYPE & 0xffff));
                mCmdPktBody.putShort("dataLength",(short)(DATALEN & 0xffff));
                mCmdPktBody.putBundle("databody", databody);//将数据体放入数据包

                mCmdPktTail.putInt("authenKey", dataCha);

                Bundle setsynctime =new Bundle();//数据
                setsynctime.putBundle("CmdPktHead",mCmdPktHead);
                setsynctime.putBundle("CmdPktBody", mCmdPktBody);
                setsynctime.putBundle("CmdPktTail", mCmdPktTail);

                //添加包头,需要把short类型的数据转为byte类型
                sendbytearray=new byte[22];
                sendbytearray[0]=(byte)(mCmdPktHead.getShort("headSign")&0xFF);
                sendbytearray[1]=(byte)(mCmdPktHead.getShort("headSign")>>8&0xFF);
                sendbytearray[2]=(byte)(mCmdPktHead.getShort("totalLength")&0xFF);
                sendbytearray[3]=(byte)(mCmdPktHead.getShort("totalLength")>>8&0xFF);
                sendbytearray[4]=(byte)(mCmdPktHead.getShort("commandID")&0xFF);
                sendbytearray[5]=(byte)(mCmdPktHead.getShort("commandID")>>8&0xFF);
                sendbytearray[6]=(byte)(mCmdPktHead.getShort("securityID")&0xFF);
                sendbytearray[7]=(byte)(mCmdPktHead.getShort("securityID")>>8&0xFF);
                sendbytearray[8]=(byte)(mCmdPktHead.getShort("nodeNumber")&0xFF);
                sendbytearray[9]=(byte)(mCmdPktHead.getShort("nodeNumber")>>8&0xFF);
                //添加包体
                sendbytearray[10]=(byte) (mCmdPktBody.getShort("dataTAG")&0xFF);
                sendbytearray[11]=(byte) (mCmdPktBody.getShort("dataTAG")>>8&0xFF);
                sendbytearray[12]=(byte) (mCmdPktBody.getShort("dataLength")&0xFF);
                sendbytearray[13]=(byte) (mCmdPktBody.getShort("dataLength")>>8&0xFF);
                sendbytearray[14]=(byte) (databody.getLong("syncronizeDateHourMinute")&0xFF);
                sendbytearray[15]=(byte) (databody.getLong("syncronizeDateHourMinute")>>8&0xFF);
                sendbytearray[16]=(byte) (databody.getLong("syncronizeDateHourMinute")>>16&0xFF);
                sendbytearray[17]=(byte) (databody.getLong("syncronizeDateHourMinute")>>24&0xFF);
                //添加包尾
                sendbytearray[18]=(byte) (mCmdPktTail.getInt("authenKey")&0xFF);
                sendbytearray[19]=(byte) (mCmdPktTail.getInt("authenKey")>>8&0xFF);
                sendbytearray[20]=(byte) (mCmdPktTail.getInt("authenKey")>>16&0xFF);
                sendbytearray[21]=(byte) (mCmdPktTail.getInt("authenKey")>>24&0xFF);
                return sendbytearray;

            case 0://实时测试
                databody.putChar("realtDataCycle", (char) 0x07);//实时数据周期

                mCmdPktHead.putShort("headSign", (short) 0xAAFF);
                // nodeNumber is not stored in this branch, and Bundle.getShort returns 0 for a
                // missing key, so bytes 8 and 9 come out as 00 00.
                mCmdPktHead.putShort("totalLength",(short)(19));
                mCmdPktHead.putShort("commandID", (short) (commandid & 0xffff));
                mCmdPktHead.putShort("securityID", (short) (SECURITYID & 0xffff));

                mCmdPktBody.putShort("dataTAG",(short)(DATATYPE & 0xffff));
                mCmdPktBody.putShort("dataLength",(short)(DATALEN & 0xffff));
                mCmdPktBody.putBundle("databody", databody);//将数据体放入数据包

                mCmdPktTail.putInt("authenKey", dataCha);

                Bundle localBundle =new Bundle();//数据
                localBundle.putBundle("CmdPktHead",mCmdPktHead);
                localBundle.putBundle("CmdPktBody", mCmdPktBody);
                localBundle.putBundle("CmdPktTail", mCmdPktTail);

                //添加包头,需要把short类型的数据转为byte类型
                sendbytearray=new byte[19];
                sendbytearray[0]=(byte)(mCmdPktHead.getShort("headSign")&0xFF);
                sendbytearray[1]=(byte)(mCmdPktHead.getShort("headSign")>>8&0xFF);
                sendbytearray[2]=(byte)(mCmdPktHead.getShort("totalLength")&0xFF);
                sendbytearray[3]=(byte)(mCmdPktHead.getShort("totalLength")>>8&0xFF);
                sendbytearray[4]=(byte)(mCmdPktHead.getShort("commandID")&0xFF);
                sendbytearray[5]=(byte)(mCmdPktHead.getShort("commandID")>>8&0xFF);
                sendbytearray[6]=(byte)(mCmdPktHead.getShort("securityID")&0xFF);
                sendbytearray[7]=(byte)(mCmdPktHead.getShort("securityID")>>8&0xFF);
                sendbytearray[8]=(byte)(mCmdPktHead.getShort("nodeNumber")&0xFF);
                sendbytearray[9]=(byte)(mCmdPktHead.getShort("nodeNumber")>>8&0xFF);
                //添加包体
                sendbytearray[10]=(byte) (mCmdPktBody.getShort("dataTAG")&0xFF);
                sendbytearray[11]=(byte) (mCmdPktBody.getShort("dataTAG")>>8&0xFF);
                sendbytearray[12]=(byte) (mCmdPktBody.getShort("dataLength")&0xFF);
                sendbytearray[13]=(byte) (mCmdPktBody.getShort("dataLength")>>8&0xFF);
                // Only the low byte of the char is sent: 0x07 here, 0xFF in the stop frame.
                sendbytearray[14]=(byte) (databody.getChar("realtDataCycle")&0xFF);
                //添加包尾
                sendbytearray[15]=(byte) (mCmdPktTail.getInt("authenKey")&0xFF);
                sendbytearray[16]=(byte) (mCmdPktTail.getInt("authenKey")>>8&0xFF);
                sendbytearray[17]=(byte) (mCmdPktTail.getInt("authenKey")>>16&0xFF);
                sendbytearray[18]=(byte) (mCmdPktTail.getInt("authenKey")>>24&0xFF);
                return sendbytearray;

            case 3://停止测试
                // Same layout as type 0, except that the tag is 03 00 and the data byte is FF.
                databody.putChar("stopSign", (char) 0xFF);

                mCmdPktHead.putShort("headSign", (short) 0xAAFF);
                mCmdPktHead.putShort("totalLength",(short)(19));
                mCmdPktHead.putShort("commandID", (short) (commandid & 0xffff));
                mCmdPktHead.putShort("securityID", (short) (SECURITYID & 0xffff));


                mCmdPktBody.putShort("dataTAG",(short)(DATATYPE & 0xffff));
                mCmdPktBody.putShort("dataLength",(short)(DATALEN & 0xffff));
                mCmdPktBody.putBundle("databody", databody);//将数据体放入数据包

                mCmdPktTail.putInt("authenKey", dataCha);

                Bundle localBundle0 =new Bundle();//数据
                localBundle0.putBundle("CmdPktHead",mCmdPktHead);
                localBundle0.putBundle("CmdPktBody", mCmdPktBody);
                localBundle0.putBundle("CmdPktTail", mCmdPktTail);

                //添加包头,需要把short类型的数据转为byte类型
                sendbytearray=new byte[19];
                sendbytearray[0]=(byte)(mCmdPktHead.getShort("headSign")&0xFF);
                sendbytearray[1]=(byte)(mCmdPktHead.getShort("headSign")>>8&0xFF);
                sendbytearray[2]=(byte)(mCmdPktHead.getShort("totalLength")&0xFF);
                sendbytearray[3]=(byte)(mCmdPktHead.getShort("totalLength")>>8&0xFF);
                sendbytearray[4]=(byte)(mCmdPktHead.getShort("commandID")&0xFF);
                sendbytearray[5]=(byte)(mCmdPktHead.getShort("commandID")>>8&0xFF);
                sendbytearray[6]=(byte)(mCmdPktHead.getShort("securityID")&0xFF);
                sendbytearray[7]=(byte)(mCmdPktHead.getShort("securityID")>>8&0xFF);
                sendbytearray[8]=(byte)(mCmdPktHead.getShort("nodeNumber")&0xFF);
                sendbytearray[9]=(byte)(mCmdPktHead.getShort("nodeNumber")>>8&0xFF);
                //添加包体
                sendbytearray[10]=(byte) (mCmdPktBody.getShort("dataTAG")&0xFF);
                sendbytearray[11]=(byte) (mCmdPktBody.getShort("dataTAG")>>8&0xFF);
                sendbytearray[12]=(byte) (mCmdPktBody.getShort("dataLength")&0xFF);
                sendbytearray[13]=(byte) (mCmdPktBody.getShort("dataLength")>>8&0xFF);
                sendbytearray[14]=(byte) (databody.getChar("stopSign")&0xFF);
                //添加包尾
                sendbytearray[15]=(byte) (mCmdPktTail.getInt("authenKey")&0xFF);
                sendbytearray[16]=(byte) (mCmdPktTail.getInt("authenKey")>>8&0xFF);
                sendbytearray[17]=(byte) (mCmdPktTail.getInt("authenKey")>>16&0xFF);
                sendbytearray[18]=(byte) (mCmdPktTail.getInt("authenKey")>>24&0xFF);
                return sendbytearray;

            default:
                return null;
        }
        // Reached only by types 1 and 4.
        return null;
    }

    // 实时数据处理
    public synchronized byte[] deelData(byte[] datas) {
        for (int i = 0; i < datas.length; i++) {

            if (i + 1 < datas.length && ((datas[i]&0xff) == 0xff )&& ((datas[i+1]&0xff) == 0xaa ))// 包头
            {
                // A header without 23 fixed bytes after it in this buffer ends the whole scan, and
                // no bytes are kept for the next call.
                if (i + 23 > datas.length) {
                    break;
                }
                // 16位字段为小端序
                int dataLen = ((255&datas[i+2]) + (datas[i+3]<<8)) & 0xffff;

                if (((datas[i+4]&0xff) == 0x03) && ((datas[i+5])&0xff) == 0x00) {
                    int dataTAG = ((255&datas[i+6]) + (datas[i+7]<<8)) & 0xffff;
                    int NO = ((255&datas[i+8]) + (datas[i+9]<<8)) & 0xffff;
                    int IF = ((255&datas[i+10]) + (datas[i+11]<<8)) & 0xffff;

                    if (dataTAG == 0x00 && NO == 0x01 && IF == 0x00) {

                        int datalength = ((255&datas[i+12]) + (datas[i+13]<<8)) & 0xffff;
                        int SQNR = ((255&datas[i+14]) + (datas[i+15]<<8)) & 0xffff;
                        int DataType = ((255&datas[i+16]) + (datas[i+17]<<8)) & 0xffff;
                        int Length = ((255&datas[i+18]) + (datas[i+19]<<8)) & 0xffff;
                        int SerialNo = ((255&datas[i+20]) + (datas[i+21]<<8)) & 0xffff;
                        int R_WAV_POS = (int) (255&datas[i+22]);
                        // The payload occupies datas[i+23] to datas[i+22+datalength], so the bound
                        // check uses <= on the end index.
                        if (datalength != 0 && i + 23 + datalength <= datas.length) {

                            LogUtil.i("蓝牙-->spp-->解析-->header，数据长度， 类型 ，长度，第几个 和 R_WAV_POS："+SQNR+"--"+datalength+"--"+DataType+"--"+Length+"--"+SerialNo+"--"+R_WAV_POS);

                            if (DataType == 0) {
                                String dataECG = "";
                                for (int j = 0; j < datalength; j++) {
                                    dataECG += (255&datas[i+23+j])+",";
                                    // The signed byte is halved with its sign. Example: 0x40 gives
                                    // 32, 0x90 (-112) gives -56.
                                    heartView01.setVolume(datas[i+23+j]>>1);
                                }
                                LogUtil.i("蓝牙-->spp-->解析-->数据ECG："+dataECG);
                                // This skips ahead by the length in bytes 2-3, counting the loop's
                                // i++. A frame of any other DataType is not skipped, so
                                // its bytes are scanned again for a header.
                                i = i + Math.max(dataLen - 1, 0);

                            } else if (DataType == 2) {
                                String dataRES = "";
                                // RES samples are only logged; nothing is drawn for them.
                                for (int j = 0; j < datalength; j++) {
                                    dataRES += (255&datas[i+23+j])+",";
                                }
                                LogUtil.i("蓝牙-->spp-->解析-->数据RES："+dataRES);
                                i = i + Math.max(dataLen - 1, 0);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

}
