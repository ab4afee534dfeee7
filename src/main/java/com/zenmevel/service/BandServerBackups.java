/*
 * Runs a long-lived Android service that connects a saved wristband over Bluetooth, keeps the link
 * up, and drives heart-rate measurement and upload. connectBand picks one of three transports by
 * band name: a Bong object, a BandGattCommon subclass, or the BLEServiceOperate SDK. isConnected
 * checks them in that order, and connectBand drops the other object before it creates one. Link
 * and heart events come back through receivers and listeners, are rebroadcast by
 * sendBongBroadcast, and readings go to sendHeartNetData. A minute tick and a polling thread call
 * running() through the main-thread handler, which also runs a 60-second connect countdown. A
 * foreground notification, a looping MediaPlayer, a partial wake lock and BandProtectService are
 * set up at start and released or stopped around onDestroy.
 */
package com.zenmevel.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.dalrerel.sdk.CommandApi;
import cn.dalrerel.sdk.db.DBHeart;
import cn.dalrerel.sdk.model.BongBlock;
import cn.dalrerel.sdk.model.SportType;
import cn.dalrerel.sdk.model.Sum;

import com.dalrerel.ble.x.request.XResponse;
import com.dalrerel.ble.x.request.XWriteRequest;
import com.dalrerel.sdk.Bong;
import com.dalrerel.sdk.BongManager;
import com.dalrerel.sdk.ResultCallback;
import com.dalrerel.sdk.command.BatteryCallback;
import com.dalrerel.sdk.command.HeartCallback;
import com.google.gson.Gson;
import com.zenmevel.R;
import com.zenmevel.StrongService;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.device.GattCommon;
import com.zenmevel.device.band.BandGattCommon;
import com.zenmevel.device.band.BandGetfitGatt;
import com.zenmevel.device.band.BandMi2Gatt;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.listener.ResultCallbackX;
import com.zenmevel.model.HealthData;
import com.zenmevel.model.Heart;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.User;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.BluetoothUtils;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.FileUtil;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.ICallback;
import com.yc.pedometer.sdk.RateChangeListener;
import com.yc.pedometer.sdk.ServiceStatusCallback;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.utils.GlobalVariable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

/**
 * 手环蓝牙服务
 */
public class BandServerBackups extends Service {

    /**
     * onBind returns this binder, so a client in the same process can cast it and call
     * getService() to reach the public fields and methods of this instance directly.
     */
    private MyBinder mBinder = new MyBinder();
    public Bong bong;//小米手环
    public BandGattCommon bandGatt; //小米手环2//gitfit手环2.0
    /**
     * Set from the "drive" extra in onBind and onStartCommand, or by setDevice. getBandName and
     * sendBongBroadcast prefer it over the saved band_name and band_mac, and removeBand sets it
     * back to null.
     */
    private BluetoothDevice device; //扫描到的设备
    private Timer timer;
    private TimerTask timerTask;
    private int type;//0:帮点,1:测试，2:测试手环并显示
    /**
     * Seconds left in the connect countdown: startCountDown sets it to 60, handler message 0
     * decrements it, and timeEnd sets it back to 0.
     */
    public int time;
    public int heart;
    /**
     * running() and startHeartBong() read it to hold off any stop or restart of measurement for 30
     * seconds after this timestamp.
     */
    public long testHeartLastTime = 0;
    /**
     * Set from the read length in startHeartBong(int) and reset to 0 by stopHeart.
     */
    public int hearttype;//类型:1：动态检测,2:夜间检测,3,测试
    private static final int TIME_LENGHT_TEST = 2;//测试心率每次时间
    private static final int TIME_LENGHT_NORMAL = 30;//动态检测心率每次时间
    private static final int TIME_LENGHT_SLEEP = 60;//夜间检测心率每次时间
    /**
     * Created once by getScanCallback and kept, so stopScan can be handed the same object that
     * startScan got.
     */
    private ScanCallback scanCallback;

    /**
     * While true, readings go into heartSport instead of being uploaded, and running() asks for a
     * measurement on every pass, whatever the monitoring switches say. initData sets it back to
     * false.
     */
    public boolean isSport = false;
    /**
     * Epoch seconds passed to setStartSportModel. stopHeart passes the same value to
     * setStopSportModel, so the stop matches the last start.
     */
    int sport_start_time;
    /**
     * Holds only positive readings, added by the GATT listener and by startHeartBong(int) while
     * isSport is set. This class only appends to it and never clears it.
     */
    public ArrayList<Integer> heartSport = new ArrayList<>();
    private int num = 0;
    /**
     * Time of the last data build. While it is still 0 (no sync yet), initWristbandData falls into
     * the three-day case.
     */
    long syncTime = 0;

    /**
     * A partial wake lock, acquired in onCreate and released in onDestroy. It keeps the CPU
     * running while the screen is off.
     */
    private PowerManager.WakeLock wakeLock = null;//电源锁
    /**
     * Created once by playQuick and looped until onDestroy releases it.
     */
    private MediaPlayer quickPlayer;

    public class MyBinder extends Binder {
        public BandServerBackups getService() {
            return BandServerBackups.this;
        }
    }

    /**
     * Listens to the platform Bluetooth broadcasts that onCreate registers: adapter on/off and
     * classic discovery results.
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            LogUtil.i("蓝牙-->001--intent.getAction():" + intent.getAction());

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    LogUtil.i("蓝牙-->002--blueState:" + blueState);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.i("蓝牙STATE_TURNING_OFF...");
                            break;
                        // Drops the GATT and SDK links through disconnect and close. The Bong
                        // object itself is disconnected but kept, so the next startBond can reuse
                        // it.
                        case BluetoothAdapter.STATE_OFF:

                            LogUtil.i("蓝牙-->==========蓝牙STATE_OFF...");
                            //关闭的时候，当前连接的断开；当前搜索（暂无）的如果存在；（连接状态及搜索状态全部修改为未连接；未搜索）
                            disconnect();
                            close();
                            break;
                        // startBond() runs with type 0. It reconnects to the saved band, or, if a
                        // link is already up, stops heart measurement.
                        case BluetoothAdapter.STATE_ON:

                            LogUtil.i("蓝牙-->==========蓝牙设备搜索中...");
                            startBond();

                            break;
                    }
                    break;
                // Delivered only while classic discovery runs, and searchBand starts that
                // discovery alongside the LE scan.
                case BluetoothDevice.ACTION_FOUND: {
                    LogUtil.i("蓝牙-->搜索到设备ACTION_FOUND");

                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                    //已经搜索过，或者已经连接上手环就不进行搜索了。
                    if (isSearchedFirst || isConnected()) {
                        bluetoothAdapter.cancelDiscovery();
                        break;
                    }
                    // 获得扫描到的蓝牙设备
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtil.i("蓝牙-->搜索到设备：" + btDevice.getAddress() + "--" + btDevice.getName() + "--" + btDevice.getType());
                    //从服务获取到的手环地址
                    boolean isBandMac = btDevice.getAddress().equals(SPUtil.get(BandServerBackups.this, "band_mac", ""));

                    //从服务获取到的手环地址 与 现在扫描到的手环地址 是否为同一个+连接状态 都满足的情况下，才进行连接
                    if (btDevice.getAddress() != null && isBandMac && !isConnected()) {
                        // Connects first, then stops discovery and sets isSearchedFirst. Later
                        // results from the classic or LE scans then return at the check above.
                        connectBand(btDevice.getAddress(), btDevice.getName());
                        bluetoothAdapter.cancelDiscovery();//关闭蓝牙扫描
                        isSearchedFirst = true;
                        // Stops whichever LE scan searchBand started: scanCallback on API 21 and
                        // up, leScanCallback below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (scanCallback !=null) bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                        } else {
                            if (leScanCallback != null) {
                                bluetoothAdapter.stopLeScan(leScanCallback);
                            }
                        }
                    } else {
                        // A non-matching device arrived while already connected, so the legacy LE
                        // scan is stopped and the search is marked done.
                        if (isConnected()) {
                            bluetoothAdapter.stopLeScan(leScanCallback);
                            isSearchedFirst = true;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Registered on LocalBroadcastManager by initBong for the Bong state action. It turns Bong
     * link states into service broadcasts and heart actions.
     */
    private BroadcastReceiver mBleStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            String address = intent.getStringExtra("address");
            LogUtil.i("手环-->状态-->" + state + "--" + address+"--"+isDisconnect);
            // If no band is bound yet, the band vibrates for bind start and CONNECTED is
            // broadcast. If it is bound, BOUND is broadcast and automatic heart measuring is
            // turned on.
            if (TextUtils.equals(state, "CONNECTED")) {
                //经过蓝牙连接错误的监听中 收到这条广播 若是判定为首次绑定；那么start出去；点亮手环
                if (!DeviceConstant.isBoundBand(context)) {
                    showBoundStart();
                    sendBongBroadcast(BandGattCommon.CONNECTED);
                } else {
                    sendBongBroadcast(BandGattCommon.BOUND);
                    bong.fetchBongManager().setAutoMeasureHeart(true, new ResultCallbackX());
                }
                // Message 3 cancels the 60-second countdown that connectBand's Bong branch
                // started, so the timeout message 2 is never posted.
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);

                // The same dispatch on type as in startBond. For example, type 1 calls
                // startHeartRate(2), then startHeartBong(2), which sets hearttype 3 and reads for
                // 2 seconds. Resetting type to 0 makes a later reconnect only stop measurement.
                if (type == 1) {
                    startHeartRate(2);
                    type = 0;
                } else if (type == 0) {
                    stopHeartRate();
                } else if (type == 2) {
                    startHeartRate(0);
                    type = 0;
                }
            } else if (TextUtils.equals(state, "CONNECTING")) {
                sendBongBroadcast("CONNECTING");
            } else if (TextUtils.equals(state, "CONNECTION_BREAK")) {
                // Message 2 also calls timeEnd and broadcasts CONNECTION_BREAK from the handler,
                // and the broadcast below then follows.
                if (!isDisconnect) {
                    isDisconnect = false;
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
                sendBongBroadcast("CONNECTION_BREAK");
            } else if (TextUtils.equals(state, "DISCONNECTING")) {
                isDisconnect = true;
                sendBongBroadcast("DISCONNECTING");
            } else {
                sendBongBroadcast(state);
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, which
     * is why onCreate registers this one dynamically.
     */
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK:
                    LogUtil.i("heart-->广播-->时间--> 同步" + isSport);
                    running();
                    break;
            }
        }
    };

    /**
     * Called once a minute from the tick and about every ten seconds from handler message 222. It
     * reconnects a bound band, or starts or stops heart measurement to match the saved switches.
     */
    private void running() {
        // When disconnected, it reconnects only if Bluetooth is on and a band is bound. Otherwise
        // nothing happens until the next call.
        if (!isConnected()) {
            if (BluetoothUtils.isBluetoothEnabled() && DeviceConstant.isBoundBand(this)) {
                startBond();
            }
        } else {
            //检测心率之后就不能再进行检测心率。心率去重：检测了30秒钟之后，时间戳相差30秒就不能重复检测。
            if (isSport) {
                // Argument -1 lets startHeartRate choose the read length from the time of day, and
                // on the GATT path it also schedules runnableHeart 30 seconds later.
                startHeartRate(-1);
            } else {
                //异常检测，动态检测，双方之一不入睡状态就可以
                long nowTime = System.currentTimeMillis();
                boolean isAbnormalMonitoring = (boolean) SPUtil.get(BandServerBackups.this, "switch_abnormal_monitoring", false);
                boolean isDynamicMonitoring = (boolean) SPUtil.get(BandServerBackups.this, "band_dynamic_monitoring", false);
                // Example: a test started 12 seconds ago gives 12000 < 30000, so isTestHeart is
                // true and both branches below leave measurement alone.
                boolean isTestHeart = nowTime - testHeartLastTime < 30 * 1000;
                // With both switches off, measurement is stopped unless a test is still inside its
                // 30-second window.
                if (!isAbnormalMonitoring && !isDynamicMonitoring) {
                    if (!isTestHeart) {
                        stopHeartRate();
                    }
                } else {
                    if (isConnected() && (isAbnormalMonitoring || isDynamicMonitoring) && !isTestHeart) {
                        startHeartRate(-1);
                    }
                }
            }
        }
    }

    /**
     * Only logs the SDK service status.
     */
    private ServiceStatusCallback serviceStatusCallback = new ServiceStatusCallback() {

        @Override
        public void OnServiceStatuslt(int status) {
            LogUtil.i("蓝牙-->smart band-->OnServiceStatuslt:" + status);
        }
    };
    /**
     * Receives connection results from the smart-band SDK. Its ble_connected flag in the SDK's
     * SettingSP preferences is what isConnected and startHeartSmartBand read for that transport.
     */
    private ICallback iCallback = new ICallback() {

        @Override
        public void OnResult(boolean result, int status) {
            LogUtil.i("蓝牙-->smart band-->OnResult:" + result + "--" + status);
            // 19: 连接断开, 20: 连接成功
            switch (status) {
                case 19:
                    sendBongBroadcast(BandGattCommon.DISCONNECTING);
                    getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE).edit().putBoolean("ble_connected", false).apply();
                    break;
                case 20:
                    sendBongBroadcast(BandGattCommon.CONNECTED);
                    SharedPreferences sp = getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
                    sp.edit().putBoolean("ble_connected", true).apply();
                    break;
            }
        }

        // This and the callbacks below only log, so data results from the SDK path are not stored
        // here.
        @Override
        public void OnDataResult(boolean result, int status, byte[] datas) {
            LogUtil.i("蓝牙-->smart band-->OnResult:" + result + "--" + status + HexStringUtils.bcd2Str16(datas));
        }

        @Override
        public void onCharacteristicWriteCallback(int type) {
            LogUtil.i("蓝牙-->smart band-->onCharacteristicWriteCallback:" + type);
        }

        @Override
        public void onIbeaconWriteCallback(boolean result, int ibeaconSetOrGet, int i, String str) {
            LogUtil.i("蓝牙-->smart band-->onIbeaconWriteCallback:" + result + "--" + ibeaconSetOrGet + "--" + i + "--" + str);
        }

        @Override
        public void onQueryDialModeCallback(boolean callbackResult, int mode, int dialType, int dialTypeMode) {
            LogUtil.i("蓝牙-->smart band-->onQueryDialModeCallback:" + callbackResult + "--" + mode);
        }

        @Override
        public void onControlDialCallback(boolean result, int actionCode, int dialIndex) {
            LogUtil.i("蓝牙-->smart band-->onControlDialCallback:" + result + "--" + actionCode);
        }

        @Override
        public void onSportsTimeCallback(boolean callbackResult, String content, int sn, int sportsMode) {
            LogUtil.i("蓝牙-->smart band-->onSportsTimeCallback:" + callbackResult + "--" + sn);
        }

    };

    /**
     * Takes the test mode and an optional scanned device from the binding intent. Unlike
     * onStartCommand, it does not start a connection.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            final BluetoothDevice device = intent.getParcelableExtra("drive");
            if (device != null) {
                this.device = device;
                LogUtil.i("手环-->onBind-->传递device到bongServer-->device-->" + device.getName() + "--" + device.getAddress());
            } else {
                LogUtil.i("手环-->onBind-->传递device到bongServer-->device为null");
            }
        }
        LogUtil.i("bandServer-->onBind:" + type);

        return mBinder;
    }

    /**
     * Registers the receivers, starts the protect service, launches the polling thread and takes
     * the wake lock. The receivers registered here are unregistered in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.i("bandServer-->onCreate");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK); //每分钟变化
        registerReceiver(timeChangeReceiver, intentFilter);

        IntentFilter statusFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);//手机蓝牙状态改变广播
        statusFilter.addAction(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mStatusReceive, statusFilter);

        // The first start of BandProtectService. Later starts come from handler message 111 and
        // from onTrimMemory.
        startService2();

        new Thread(){
            // Counts passes of the polling loop. position++ % 10 == 0 holds at 0, 10, 20…, so
            // message 222 goes out on the first pass and then on every tenth pass, roughly every
            // ten seconds.
            int position=0;
            @Override
            public void run() {
                // The loop runs until onDestroy clears the handler. Each
                // pass checks the named service and posts 111, so that startService2 runs on the
                // main thread.
                while (handler != null){
                    // This name is checked here, while startService2 checks its own name before it
                    // starts BandProtectService.
                    boolean isRun = AppUtil.isServiceWork(BandServerBackups.this, "com.angels.floatwindow.service.WorldProtectService");
                    if (!isRun) {
                        Message msg = Message.obtain();
                        msg.what = 111;
                        Handler h = handler;
                        if (h != null) h.sendMessage(msg);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    LogUtil.i("service-->BandService-->run");

                    if (position++ % 10 == 0) {
                        Message message = Message.obtain();
                        message.what = 222;
                        Handler h = handler;
                        if (h != null) h.sendMessage(message);
                    }
                }

            }
        }.start();

        // The wake lock is tagged with this class name and held without a timeout until onDestroy
        // releases it.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BandServerBackups.class.getName());
        wakeLock.acquire();
    }

    /**
     * Reads the same extras as onBind, then connects or acts on type. It also promotes the service
     * to the foreground and starts the looping audio.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("bandServer-->onStartCommand" + flags + "--" + startId);

        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            final BluetoothDevice device = intent.getParcelableExtra("drive");
            if (device != null) {
                this.device = device;
                LogUtil.i("手环-->onBind-->传递device到bongServer-->device-->" + device.getName() + "--" + device.getAddress());
            } else {
                LogUtil.i("手环-->onBind-->传递device到bongServer-->device为null");
            }
        }
        // The type read from the intent is passed through, so a start with type 1 or 2 runs a
        // heart test once the band is connected.
        startBond(type);
        startNotification("");

        playQuick();

        // The default Service implementation returns a sticky start mode without looking at the
        // flags argument, so passing 1 here leaves the result unchanged.
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * 初始化本地数据结构
     */
    public void initData() {
        isSport = false;
    }

    /**
     * Builds the foreground notification with a title chosen by isConnected. Message 222 calls
     * this again about every ten seconds, so the title follows the link state.
     */
    private void startNotification(String meg) {
        String title = "未连接手环";
        if (isConnected()) title = "手环已连上";
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent()/*跳转页面意图*/, 0);
        Notification noti = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(meg)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        // Each call reuses the same id, so the posted notification is replaced rather than a new
        // one added.
        startForeground(0x111, noti);
    }

    /**
     * The null check makes repeated onStartCommand calls reuse one player instead of stacking
     * several looping players.
     */
    public void playQuick() {
        if (quickPlayer == null) {
            quickPlayer = MediaPlayer.create(this, R.raw.quick);
            quickPlayer.setLooping(true);
            quickPlayer.start();
        }
    }

    /**
     * Creates a new Bong on the application context and subscribes its state receiver.
     */
    private void initBong() {
        bong = new Bong(getApplication());
        // Unregistering first keeps mBleStateReceiver registered only once when initBong runs
        // again, for example from connectBand after bong was set to null.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBleStateReceiver);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBleStateReceiver, new IntentFilter("cn.dalrerel.bong.ble_state_change"));
    }

    public void startBond() {
        startBond(0);
    }

    /**
     * type follows the field: 0 binds or just connects, 1 is a test, 2 is a test with display.
     * heart is cleared for a new test, and this.type is kept so mBleStateReceiver can act on it
     * after an asynchronous CONNECTED.
     */
    public void startBond(int type) {
        //停留界面  保存1只用了一次 心率测试
        if (type == 1) heart = 0;
        this.type = type;
        LogUtil.i("蓝牙-->手环-->开始:" + type + "--" + bong + "--" + DeviceConstant.isBandBong(getBandName()) + "--" + getBandName() + "--" + device);

        // A Bong object is created lazily, only when the band name is a Bong model and none exists
        // yet.
        if (DeviceConstant.isBandBong(getBandName()) && bong == null) {
            LogUtil.i("蓝牙-->手环-->bong的初始化");
            initBong();
        }

        //已经连上了就查询心率
        if (isConnected()) {
            // Already connected, so the screen gets CONNECTED at once and type is handled here,
            // then reset to 0 so the next connect event does not repeat the test.
            LogUtil.i("蓝牙-->手环-->已经连上了" + type);
            sendBongBroadcast("CONNECTED");

            //进入心率界面 and 增加测试心率之后，调用测试接口
            if (type == 1) {
                startHeartRate(2);
                this.type = 0;
            } else if (type == 2) {
                startHeartRate(0);
                this.type = 0;
            } else if (type == 0) {
                stopHeartRate();
            }
        } else {
            // Setting isDisconnect makes a CONNECTION_BREAK during this attempt skip handler
            // message 2.
            isDisconnect = true;
            String mac = (String) SPUtil.get(this, "band_mac", "");
            String bandName = (String) SPUtil.get(this, "band_name", "");
            // A bound band uses the saved mac and name. Otherwise the device from the intent is
            // used, and if there is none, nothing is connected.
            if (DeviceConstant.isBoundBand(this)) {
                LogUtil.i("蓝牙-->手环-->开始连接本地手环地址：" + mac + "--" + bandName);
                connectBand(mac, bandName);
            } else if (device != null && device.getAddress() != null && !TextUtils.isEmpty(device.getAddress())) {
                LogUtil.i("蓝牙-->手环-->开始连接搜索到的手环地址：" + device.getAddress());
                connectBand(device.getAddress(), device.getName());
            }
        }
    }

    /**
     * Dispatches on the band name to one transport and tears down the others first, because
     * isConnected checks bong before bandGatt and a stale object would hide the new link.
     */
    private void connectBand(String mac, String bandName) {
        if (DeviceConstant.isBandMI2(bandName)) {
            // For a band already bound as this model, an LE and classic scan also starts. Its
            // callbacks connect again if they see the saved address.
            if (DeviceConstant.isBoundMI2(this)) searchBand();
            LogUtil.i("蓝牙-->手环-->判断出是小米手环2 开始连接");
            // bong must be null here, or isConnected would keep reporting the old Bong link
            // instead of asking the new bandGatt.
            if (bong != null) {
                bong.disconnect();
                bong = null;
            }
            if (bandGatt != null) {
                bandGatt.close();
            }
            // The listener forwards state and heart readings from the new GATT object to this
            // service.
            bandGatt = new BandMi2Gatt(getApplicationContext());
            bandGatt.setGattListener(listener);
            bandGatt.connect(mac);
        } else if (DeviceConstant.isBandGetFit(bandName)) {
            if (DeviceConstant.isBoundGetFit(this)) searchBand();
            LogUtil.i("蓝牙-->手环-->判断出是gitfit2.0 开始连接");
            if (bong != null) {
                bong.disconnect();
                bong = null;
            }
            if (bandGatt != null) {
                bandGatt.close();
            }
            bandGatt = new BandGetfitGatt(getApplicationContext());
            bandGatt.setGattListener(listener);
            bandGatt.connect(mac);
        } else if (DeviceConstant.isSmartBand(bandName)) {
            LogUtil.i("蓝牙-->手环-->判断出是Smart band 开始连接");
            // Obtains the SDK singletons and attaches the callbacks before connect. iCallback is
            // set only if the SDK service already exists, otherwise no ble_connected updates reach
            // isConnected.
            UTESQLOperate.getInstance(this);
            BLEServiceOperate mBLEServiceOperate = BLEServiceOperate.getInstance(this);
            mBLEServiceOperate.setServiceStatusCallback(serviceStatusCallback);

            BluetoothLeService mBluetoothLeService = mBLEServiceOperate.getBleService();
            if (mBluetoothLeService != null)
                mBluetoothLeService.setICallback(iCallback);
            // The returned flag is only logged. CONNECTING is broadcast whether or not the call
            // succeeded.
            boolean connect = mBLEServiceOperate.connect(mac);
            sendBongBroadcast(BandGattCommon.CONNECTING);
            LogUtil.i("蓝牙-->手环-->开始连接" + connect);

        } else {
            // The fallback for any other name is the Bong transport. Any GATT object is dropped
            // first, for the same isConnected ordering reason.
            if (bong == null) initBong();
            if (bandGatt != null) {
                bandGatt.disconnect();
                bandGatt = null;
            }
            LogUtil.i("手环-->连接手环");
            bong.connect(mac, null);
            // The vibration is asked for only in bind mode (type 0). It takes effect only if
            // bong.isConnected() is already true, as showBoundStart checks.
            if (type == 0) {
                showBoundStart();
            }
            // Starts a 60-second countdown that ends in handler message 2 (CONNECTION_BREAK)
            // unless a CONNECTED event posts message 3 first.
            startCountDown(2);
        }
    }

    public Bong getBong() {
        return bong;
    }

    /**
     * 绑定成功发送震动
     */
    public void showBoundSuccess() {
        // Uses Bong only when it is connected, and otherwise the GATT object. With neither
        // present, the call does nothing.
        if (bong != null && bong.isConnected()) {
            bong.fetchBongManager().showBindSuccess(new ResultCallbackX());
        } else if (bandGatt != null) {
            bandGatt.showBoundSuccess();
        }
    }

    /**
     * 开始绑定震动
     */
    public void showBoundStart() {
        if (bong != null && bong.isConnected()) {
            bong.fetchBongManager().showBindStart(new ResultCallbackX());//震动手环
            bong.fetchBongManager().vibrateBong(new ResultCallbackX());
        } else if (bandGatt != null) {
            bandGatt.showBoundStart();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i("bandServer-->onUnbind");
        // Only the Bong scan stops here. Connections, receivers and timers stay active until
        // onDestroy.
        if (bong != null) bong.stopLeScan();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.i("bandServer-->onDestroy");

        if (bong != null) bong.stopLeScan();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBleStateReceiver);
        // timeEnd runs before handler is set to null, so the countdown timer thread stops posting.
        timeEnd();
        // Setting handler to null also ends the polling thread started in onCreate, since its loop
        // condition is handler != null. The timer task also finds it null and returns early.
        if (handler != null) {
            handler.removeCallbacks(runnableHeart);
            handler = null;
        }
        if (mStatusReceive != null) {
            unregisterReceiver(mStatusReceive);
        }
        unregisterReceiver(timeChangeReceiver);
        if (quickPlayer != null) {
            quickPlayer.release();
            quickPlayer = null;
        }
        // The notification is removed and the wake lock released last, after receivers and the
        // player are gone.
        stopForeground(true);
        if (wakeLock !=null){
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Broadcasts the state under action com.zenmevel.BongService. The name and mac come from the
     * current device if set, otherwise from the saved values if band_name is non-empty, and
     * otherwise only the state is sent.
     */
    private void sendBongBroadcast(String state) {
        String name = (String) SPUtil.get(this, "band_name", "");
        String mac = (String) SPUtil.get(this, "band_mac", "");
        Intent intent = new Intent();
        intent.putExtra("state", state);
        if (device != null) {
            intent.putExtra("name", device.getName());
            intent.putExtra("mac", device.getAddress());
        } else if (!TextUtils.isEmpty(name)) {
            intent.putExtra("name", name);
            intent.putExtra("mac", mac);
        }

        intent.setAction("com.zenmevel.BongService");
        sendBroadcast(intent);
    }

    /**
     * what is the message to send when the countdown ends. Ticks start at once and then come every
     * second: while time > 0 message 0 is sent and the handler decrements time. From 60, the
     * message what goes out on about the 61st tick and keeps repeating until timeEnd cancels the
     * timer.
     */
    private void startCountDown(final int what) {
        timeEnd();
        time = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Copying the volatile field once means a handler cleared by onDestroy between the
                // null check and sendMessage cannot be used.
                Handler h = handler;
                if (h == null)
                    return;
                Message msg = h.obtainMessage();
                if (time <= 0) {
                    msg.what = what;
                } else {
                    msg.what = 0;
                }
                h.sendMessage(msg);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancels both the task and the timer and sets them to null, so the next startCountDown starts
     * from a fresh Timer. Setting time to 0 also makes a late tick look finished.
     */
    private void timeEnd() {
        time = 0;
        if (timerTask != null) {
            timerTask.cancel();
        }

        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        timerTask = null;
    }

    /**
     * A memory-pressure callback is used as one more point to check and start the protect service.
     */
    @Override
    public void onTrimMemory(int level) {
        startService2();
    }

    /**
     * An in-process implementation of the StrongService stub. Its methods start or stop
     * BandProtectService through the base context, and startService2 calls it directly rather than
     * through a binder.
     */
    private StrongService startS2 = new StrongService.Stub() {
        @Override
        public void stopService() throws RemoteException {
            Intent i = new Intent(getBaseContext(), BandProtectService.class);
            getBaseContext().stopService(i);
        }

        @Override
        public void startService() throws RemoteException {
            Intent i = new Intent(getBaseContext(), BandProtectService.class);
            getBaseContext().startService(i);
        }
    };

    /**
     * The RemoteException catch is needed only because the stub's methods declare it, since the
     * call here is a plain method call.
     */
    private void startService2() {
        //守护服务未运行时启动
        boolean isRun = AppUtil.isServiceWork(this, "com.angels.world.service.WorldProtectService");
        if (!isRun) {
            try {
                startS2.startService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set true by startBond when it begins connecting and by a DISCONNECTING event.
     * mBleStateReceiver reads it to decide whether a CONNECTION_BREAK posts message 2.
     */
    boolean isDisconnect = false;

    /**
     * Created when the service is constructed, and so bound to the main looper. The timer thread
     * and the polling thread post to it, and volatile lets them see onDestroy setting it to null.
     */
    private volatile Handler handler = new Handler() {
        @SuppressLint("StringFormatMatches")
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i("手环-->handler-->0，" + time + "=====" + timerTask + "--" + timer);
            switch (msg.what) {
                // A countdown tick sent by startCountDown while time > 0.
                case 0:
                    --time;
                    LogUtil.i("手环-->handler-->0.5，" + time);
                    break;
                // End of a search countdown: broadcasts SEARCH_BREAK and stops the Bong scan.
                case 1:
                    timeEnd();
                    LogUtil.i("手环-->handler-->SEARCH_BREAK-->1，" + time);
                    sendBongBroadcast("SEARCH_BREAK");
                    if (bong != null) bong.stopLeScan();
                    break;
                // End of a connect countdown, or a link break from mBleStateReceiver: stops the
                // timer and broadcasts CONNECTION_BREAK.
                case 2:
                    LogUtil.i("手环-->handler-->CONNECTION_BREAK-->2，" + time);
                    timeEnd();
                    sendBongBroadcast("CONNECTION_BREAK");
                    break;
                // Only cancels the countdown. It is sent on CONNECTED and by removeBand.
                case 3:
                    LogUtil.i("手环-->handler-->CONNECTION_BREAK-->3，" + time);
                    timeEnd();
                    break;
                // Sent by the polling thread when its checked service is not found.
                case 111:
                    startService2();
                    break;
                // Sent about every ten seconds by the polling thread. It runs the same check as
                // the minute tick, appends a timestamp line to the log file and refreshes the
                // notification title.
                case 222:
                    running();
                    // 记录广播时间
                    long nowTime = System.currentTimeMillis();
                    String msgStr = "广播时间:" + DateUtil.longToString(nowTime, "yyyy-MM-dd HH:mm:ss \n");
                    FileUtil.saveMsg2File(msgStr);

                    startNotification("");
                    break;
            }
        }
    };

    /**
     * Only one transport is asked, in fixed order. If bong is non-null its state wins even when a
     * GATT link exists. The SDK path is used only when both are null, and it reads the flag that
     * iCallback writes.
     */
    public boolean isConnected() {
        boolean isConnected = false;
        if (bong != null) {
            isConnected = bong.isConnected();
        } else if (bandGatt != null) {
            isConnected = bandGatt.isConnect();
        } else if (DeviceConstant.isSmartBand(this)) {
            SharedPreferences sp = getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
            isConnected = sp.getBoolean("ble_connected", false);
        }
        return isConnected;
    }

    /**
     * 初始化数据获取每一器官时间数据
     */
    private List<HealthData> healthWristbandDatas = new ArrayList<>();

    /**
     * Runs the Bong automatic sync and, after it finishes, saves the previous syncTime as
     * band_sync, rebuilds the daily data and uploads it. Errors are only logged.
     */
    private void syncWristbandData() {
        if (isConnected()) {
            BongManager bongManager = bong.fetchBongManager();
            bongManager.syncAuto(new ResultCallback() {
                @Override
                public void finished() {
                    LogUtil.i("手环-->同步手环成功");
                    // 标记同步数据完成
                    SPUtil.put(BandServerBackups.this, "band_sync", syncTime);

                    // The build must follow a successful sync so the local Bong store it reads
                    // holds the new records. uploadingNetData then sends the list it filled.
                    initWristbandData();
                    uploadingNetData();//上传
                }

                @Override
                public void onError(Throwable t) {
                    LogUtil.e("onError: " + t);
                }
            });
        }
    }

    /**
     * Builds one HealthData per day, from today back to as many as two days ago. The count depends
     * on how recent the last sync was, and each day gets heart, summary and activity data from the
     * Bong manager.
     */
    private void initWristbandData() {
        healthWristbandDatas.clear();
        // The manager comes from the bandServer field of the application object, not from
        // this.bong.
        BongManager mBongManager = MyApplication.getApplication().bandServer.getBong().fetchBongManager();
        int lengDay;
        // Example: a sync earlier today gives 1 day, a sync yesterday gives 2 (today and
        // yesterday), and an older sync or a syncTime of 0 gives 3.
        if (DateUtil.isSameDay(syncTime, DateUtil.getTodayZero())) {
            lengDay = 1;
        } else if (DateUtil.isSameDay(syncTime, DateUtil.getYesterdayZero())) {
            lengDay = 2;
        } else {
            lengDay = 3;
        }
        // 获取心率、睡眠状态、步数数据
        for (int i = 0; i < lengDay; i++) {
            HealthData healthData = new HealthData();

            // 心率 fetch heart rate
            long start = DateUtil.getTodayZero() - DateUtil.dayLength * i;
            // Day i covers [start, start + dayLength − 1], an inclusive range that does not
            // overlap the next day.
            long end = DateUtil.dayLength + start - 1;
            List<DBHeart> dbHeartList = mBongManager.fetchHeart(start, end);
            int averageHeart = 0;
            List<Heart> heartRates = new ArrayList();
            if (dbHeartList != null && dbHeartList.size() != 0) {
                int num = 0;
                for (DBHeart heart : dbHeartList) {
                    LogUtil.i("fetch_heart_rate: heart --------i:" + i + "---heart:" + heart + heart.getManual());
                    num += heart.getHeart();

                    Heart heart1 = new Heart();
                    heart1.setHeartRate(heart.getHeart());
                    heart1.setTime(heart.getTimestamp());

                    heartRates.add(heart1);
                }
                // Integer division truncates: readings 70, 75 and 81 sum to 226, and 226 / 3 = 75.
                // With no readings the average stays 0 and heartrates is not set.
                averageHeart = num / dbHeartList.size();//平均心率
                Gson gson = new Gson();
                healthData.setHeartrates(gson.toJson(heartRates));
            }
            // sportDateStamp is the midnight of that day, so the server can tell days apart by it.
            healthData.setHeart(averageHeart);
            healthData.setSportDateStamp(start);

            // fetch summary
            long day = System.currentTimeMillis() - 24 * 60 * 60 * 1000 * i;

            // The summary is looked up by a moment i times 24 hours before now, which falls inside
            // day i, rather than by the midnight used for heart.
            Sum sum = mBongManager.fetchSum(day);
            // The sleep length is cast to int before it is stored.
            healthData.setSleep((int) sum.getSleepTimeLength());
            healthData.setStep(sum.getStep());
            healthData.setSleepQuality(sum.getSleepQuality());
            healthData.setSleepQualityName(ZenmevelUtil.sleepQualityName(sum.getSleepQuality()));

            LogUtil.i("fetch_summary: 一天的总结" + day + " ： sum =  " + sum + "---心率：" + healthData.getHeart()
                    + "----开始时间：" + start + "----结束时间：" + end);

            // Activity
            int deepSleep = 0;
            // Totals per block type for this day. wakeup is only logged, while deep and light
            // sleep are stored.
            int lightSleep = 0;
            int wakeup = 0;
            // Every block is also kept as a State in the JSON list, whatever its type, including
            // ones not counted below.
            List<BongBlock> bongBlockListToday = mBongManager.fetchActivityOneDay(day);

            List<com.zenmevel.model.State> states = new ArrayList<>();
            if (bongBlockListToday != null) {
                LogUtil.i("fetch_activity: ========================================================");
                for (BongBlock block : bongBlockListToday) {
                    LogUtil.i("fetch_activity: block " + block);
                    // 0：默认，1：unkown，2：Light Sleep，3：Deep Sleep，4：WAKE_UP，5：TO_SEDENTARY，6：SEDENTARY，7：SPORT
                    int type = block.getPresent_type();
                    // This local type hides the field type. The numeric codes follow the list in
                    // the comment above.
                    if (type == 3) {
                        deepSleep += block.getTimeLength();//持续时长
                    } else if (type == 2) {
                        lightSleep += block.getTimeLength();
                    } else if (type == 4) {
                        wakeup += block.getTimeLength();
                    }

                    com.zenmevel.model.State state = new com.zenmevel.model.State();
                    state.setStartTime(block.getStart_time());
                    state.setEndTime(block.getEnd_time());
                    state.setType(block.getPresent_type());

                    states.add(state);
                }
            }

            Gson gson = new Gson();
            healthData.setStates(gson.toJson(states));
            // Block lengths are divided by 60 with truncation, so 5430 becomes 90 and 59 becomes
            // 0.
            healthData.setDeepSleep(deepSleep / 60);
            healthData.setLightSleep(lightSleep / 60);

            LogUtil.i("运动数据-->睡眠时间-->Sleep:" + healthData.getSleep() + ",deepSleep:" + healthData.getDeepSleep() + ",lightSleep:" + healthData.getLightSleep() + ",wakeup：" + wakeup / 60);
            healthWristbandDatas.add(healthData);
        }
        //用来记录上次同步时间
        syncTime = System.currentTimeMillis();
        // The new syncTime is saved right away. The next call measures lengDay from this build,
        // not from the sync callback.
        SPUtil.put(MyApplication.getApplication(), "band_sync", syncTime);
    }

    /**
     * Uploads only with a network connection and a logged-in user with a non-empty id. Otherwise
     * the built list is just kept until the next build clears it.
     */
    private void uploadingNetData() {
        if (AppUtil.checkNetworkConnection(this)) {
            User user = GlobalInfo.getMainUser();
            if (user != null && user.getId() != null && !TextUtils.isEmpty(user.getId())) {
                // 上传数据
                StringHashMap hashMap = new StringHashMap();
                Gson gson = new Gson();
                hashMap.put("id", user.getId());
                hashMap.put("idcard", user.getIdcard());
                // All days go as one JSON array in the data field, in the order built: today
                // first.
                hashMap.put("data", gson.toJson(healthWristbandDatas));


                OkHttpManager.postAsync(GetRequestUrl.makeUploadHealthUrl2(null), hashMap, new OkHttpManager.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        LogUtil.i("e-->" + e);
                    }

                    @Override
                    public void requestSuccess(boolean success, String data) {
                        if (!success) {
                            LogUtil.i("http-->" + data);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives state and heart values from the GATT transports. Each handled reading may start the
     * next measurement, which forms a loop.
     */
    private GattCommon.GattListener listener = new GattCommon.GattListener() {
        @Override
        public void state(String state) {
            LogUtil.i("state-->蓝牙-->服务-->状态：" + state);
            sendBongBroadcast(state);
        }

        @Override
        public void bandHeart(int heart) {
            LogUtil.i("heart-->蓝牙-->服务-->心率-->" + heart);
            // In sport mode only positive values are kept, and startHeartBong() asks for the next
            // read at once.
            if (isSport) {
                if (heart > 0) heartSport.add(heart);//不抱0以外的心率
                startHeartBong();
            } else {
                //日常心率同步
                if (heart > 0) {
                    // Zero or negative readings are not stored or uploaded, but they still lead to
                    // the next measurement below.
                    endTime = System.currentTimeMillis();
                    BandServerBackups.this.heart = heart;
                    ZenmevelUtil.saveHeartAverage(heart);
                    sendHeartNetData(heart);
                }
                boolean isAbnormalMonitoring = (boolean) SPUtil.get(BandServerBackups.this, "switch_abnormal_monitoring", false);
                boolean isDynamicMonitoring = (boolean) SPUtil.get(BandServerBackups.this, "band_dynamic_monitoring", false);
                // startHeartBong() leads to startHeartRate(30 or 60), and on the GATT path that
                // calls bandGatt.startHeartRate(). The next bandHeart callback comes back here, so
                // measuring goes on while either switch is on.
                if (isAbnormalMonitoring || isDynamicMonitoring) {
                    startHeartBong();
                }
            }
        }
    };

    /**
     * Loop flag for the smart-band polling thread. It is volatile because the SDK callback thread
     * writes it and the polling thread reads it.
     */
    volatile boolean isThreadHeart=false;
    private volatile Thread heartThread;
    /**
     * Handles readings from the smart-band SDK. Every value is passed to sendHeartNetData,
     * including ones the abnormal-only mode then filters out.
     */
    private RateChangeListener rateChangeListener = new RateChangeListener() {

        @Override
        public void onRateChange(int rateValues, int values) {

            LogUtil.i("蓝牙-->心率-->onRateChange:" + rateValues + "--" + values);

            sendHeartNetData(rateValues);

            // Clearing the flag ends any polling loop started by an earlier callback; a newer
            // polling thread also replaces any older one.
            isThreadHeart=false;
            // A polling thread is started only when values is 1 and dynamic monitoring is on. Any
            // other value leaves the flag cleared, so polling stops.
            if (values == 1) {
                boolean isHeartMonitoring = (boolean) SPUtil.get(BandServerBackups.this, "band_dynamic_monitoring", false);
                if (isHeartMonitoring){

                    isThreadHeart=true;

                    heartThread = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // Each pass sends the start command through startHeartSmartBand and waits
                        // one second. An interrupt is only printed, so it does not end the loop.
                        while (isThreadHeart && heartThread == this) {
                           startHeartSmartBand();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                    heartThread.start();
                }

            }
        }
    };
    /**
     * Posted 30 seconds after a GATT measurement started with type -1, to ask the GATT object for
     * another reading. onDestroy removes it before clearing handler.
     */
    Runnable runnableHeart = new Runnable() {
        @Override
        public void run() {
            if (bandGatt != null) bandGatt.startHeartRate();
        }
    };

    /**
     * 开始数据
     */
    private void startHeartBong() {
        // Picks a read length and calls startHeartRate with it. In sport mode it is always 30
        // seconds. Otherwise, with a monitoring switch on, it is 30 seconds in ZenmevelUtil time
        // window 1 and 60 in window 2.
        LogUtil.i("heart-->isSport-->startHeartBong:" + isSport);
        if (isSport) {
            startHeartRate(TIME_LENGHT_NORMAL);
        } else {
            boolean isAbnormalMonitoring = (boolean) SPUtil.get(getApplication(), "switch_abnormal_monitoring", false);
            boolean isDynamicMonitoring = (boolean) SPUtil.get(getApplication(), "band_dynamic_monitoring", false);

            if (isAbnormalMonitoring || isDynamicMonitoring) {
                // If neither window matches, the read stops, but only after 30 seconds have passed
                // since testHeartLastTime. With both switches off nothing happens here.
                if (ZenmevelUtil.isInTime(1)) {
                    startHeartRate(TIME_LENGHT_NORMAL);
                    LogUtil.i("heart-->TIME_LENGHT_NORMAL");
                } else if (ZenmevelUtil.isInTime(2)) {
                    startHeartRate(TIME_LENGHT_SLEEP);//夜间心率
                    LogUtil.i("heart-->TIME_LENGHT_SLEEP");
                } else {
                    LogUtil.i("heart-->else-->stopHeart()");
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - testHeartLastTime > 30 * 1000) stopHeart();
                }
            }
        }
    }

    /**
     * Runs one timed Bong heart read: first the Quiet sport model is set, then the value is read
     * for timeLenght seconds, and each reading is routed to the sport list or to the daily
     * pipeline.
     */
    private void startHeartBong(int timeLenght) {
        LogUtil.i("heart-->startHeart开始获取心率");
        // startTime and endTime bracket the read. endTime is updated for each positive reading,
        // and saveHeart uses the pair.
        startTime = System.currentTimeMillis();
        if (isConnected()) {
            // Only the three known lengths set hearttype: 2 gives 3, 60 gives 2 and 30 gives 1.
            // Any other length leaves the previous value.
            if (timeLenght == TIME_LENGHT_TEST)
                hearttype = 3;
            else if (timeLenght == TIME_LENGHT_SLEEP)
                hearttype = 2;
            else if (timeLenght == TIME_LENGHT_NORMAL)
                hearttype = 1;

            // bong is used without a null check, because isConnected can be true through another
            // transport. startHeartRate calls this only when bong is non-null.
            final BongManager mBongManager = bong.fetchBongManager();

            //进入运动状态
            sport_start_time = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

            //设置开始运动模式  运动模式(0:Quiet;1:Sedentary;2:Walking)
            mBongManager.setStartSportModel(SportType.Quiet, sport_start_time, new ResultCallback() {
                // The heart read starts only after the sport model is accepted. If that step
                // fails, the error is logged and no read happens.
                @Override
                public void finished() {

                    //读取心率
                    mBongManager.readHeartValue(timeLenght, new HeartCallback() {
                        @Override
                        public void onReadBatter(int heart) {
                            LogUtil.i("heart-->" + heart);
                            // Zero readings are dropped. Each positive one is stored, averaged,
                            // uploaded and written to the log file.
                            if (heart > 0) {
                                if (isSport) heartSport.add(heart);
                                else {
                                    BandServerBackups.this.heart = heart;

                                    endTime = System.currentTimeMillis();
                                    ZenmevelUtil.saveHeartAverage(heart);
                                    sendHeartNetData(heart);
                                    // 记录测心率的时间
                                    long nowTime = System.currentTimeMillis();
                                    String msgStr = "心率:" + DateUtil.longToString(nowTime, "yyyy-MM-dd HH:mm:ss ") + "--" + heart + "\n";
                                    FileUtil.saveMsg2File(msgStr);
                                }
                            }
                        }

                        @Override
                        public void finished() {
                            LogUtil.i("heart-->finished");
                        }

                        // A read error ends the sport model, so the band does not stay in the
                        // Quiet mode started above.
                        @Override
                        public void onError(Throwable t) {
                            LogUtil.i("heart-->: t = [" + t + "]");
                            stopHeart();
                        }
                    });
                }

                @Override
                public void onError(Throwable throwable) {
                    LogUtil.i("heart-->手环-->服务-->startHeartBong-->throwable:" + throwable);
                }
            });
        } else {
            LogUtil.i("heart-->手环-->服务-->startHeartBong-->未连接手环");
        }
    }


    /**
     * Points the SDK's rate listener at rateChangeListener on every call, then sends rate test
     * command 2 only when the saved ble_connected flag says the SDK link is up.
     */
    private void startHeartSmartBand() {
        LogUtil.i("蓝牙-->心率-->开始测心率");
        DataProcessing mDataProcessing = DataProcessing.getInstance(this);
        mDataProcessing.setOnRateListener(rateChangeListener);
        WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(this);
        SharedPreferences sp = getSharedPreferences(
                GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        boolean ble_connecte = sp.getBoolean("ble_connected", false);
        if (ble_connecte) {
            mWriteCommand.sendRateTestCommand(2);
        }
    }

    /**
     * Clears hearttype, then ends the Quiet sport model with the same start seconds used when it
     * was started. Without a connected Bong only the field is reset.
     */
    private void stopHeart() {
        hearttype = 0;
        if (bong != null && bong.isConnected()) {
            final BongManager mBongManager = bong.fetchBongManager();
            mBongManager.setStopSportModel(SportType.Quiet, sport_start_time, new ResultCallback() {
                @Override
                public void finished() {
                    LogUtil.i("heart-->手环-->服务-->stopHeart:-->finished");
                }

                @Override
                public void onError(Throwable throwable) {
                    LogUtil.i("heart-->手环-->服务-->stopHeart-->onError-->throwable:" + throwable);
                }
            });
        }
    }

    /**
     * startBond and getBandName use this device when no band is saved yet.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Timestamps in milliseconds set by the heart read paths and reset to 0 by saveHeart.
     */
    long startTime, endTime;

    /**
     * Appends a log line with the reading and its duration in whole seconds. Example: startTime
     * 1000 and endTime 33500 give (33500 − 1000) / 1000 = 32. Both stamps are then reset.
     */
    private void saveHeart(int heart) {
        long lengthTime = (endTime - startTime) / 1000;
        startTime = 0;
        endTime = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String nowTime = formatter.format(curDate);

        String msg = "心率：" + heart + ",时长：" + lengthTime + ",当前时间：" + nowTime + "\n";
        FileUtil.saveMsg2File(msg);
    }

    /**
     * Reads the battery asynchronously and appends the given value together with the remaining
     * charge to the log file. It needs a non-null bong, and read errors are ignored.
     */
    private void saveBattery(final int heart) {
        bong.fetchBongManager().readBattery(new BatteryCallback() {
            @Override
            public void finished() {
            }

            @Override
            public void onReadBatter(int remain) {
                LogUtil.i("onReadBatter() called with: remain = [" + remain + "]");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String nowTime = formatter.format(curDate);
                String msg = heart + ",时间：" + nowTime + ",当前电量：" + remain + "\n";
                FileUtil.saveMsg2File(msg);
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /**
     * Disconnects every transport that exists, plus the SDK link, without setting bong or bandGatt
     * to null, so isConnected still asks these objects.
     */
    public void disconnect() {
        if (bong != null) bong.disconnect();
        if (bandGatt != null) bandGatt.disconnect();
        BLEServiceOperate.getInstance(this).disConnect();
    }

    /**
     * Closes the GATT object and disconnects the SDK. The Bong link is left as it is.
     */
    public void close() {
        if (bandGatt != null) bandGatt.close();
        BLEServiceOperate.getInstance(this).disConnect();
    }

    /**
     * 清楚手环配置
     */
    public void removeBand() {
        // Clearing device first keeps getBandName and sendBongBroadcast from falling back to the
        // old scanned device.
        device = null;
        Message message = new Message();
        message.what = 3;
        handler.sendMessage(message);

        // Measurement is stopped before the objects are set to null, because stopHeartRate picks
        // its transport from bandGatt and bong.
        stopHeartRate();
        if (bong != null) {
            bong.disconnect();
            bong = null;
        }
        if (bandGatt != null) {
            bandGatt.disconnect();
            bandGatt = null;
        }

        //断开
        disconnect();

        // The band identity and battery are removed, so later startBond calls find no saved mac to
        // connect to.
        SPUtil.remove(this, "band_name");
        SPUtil.remove(this, "band_mac");
        SPUtil.remove(this, "band_battery");
        // 解除绑定时，关闭异常检查和动态检查
        SPUtil.remove(this, "switch_abnormal_monitoring");
        // Removing both switches makes the SPUtil reads in running and sendHeartNetData use their
        // false defaults, so background measuring stays off after unbinding.
        SPUtil.remove(this, "band_dynamic_monitoring");
    }

    /**
     * The scanned device's name wins when it is non-empty. Otherwise the saved band_name is used,
     * and an empty name becomes null. For example, a null device with an empty saved name gives
     * null.
     */
    private String getBandName() {
        String name = (String) SPUtil.get(this, "band_name", "");
        if (device != null && device.getName() != null && !TextUtils.isEmpty(device.getName())) {
            name = device.getName();
        } else if (name == null || TextUtils.isEmpty(name)) {
            name = null;
        }
        return name;
    }

    /**
     * The parameter hides the field hearttype. Values: -1 for a periodic measurement, 0 to choose
     * by time of day, and a positive number as a Bong read length in seconds. Nothing happens
     * while disconnected.
     */
    public void startHeartRate(int hearttype) {
        LogUtil.i("手环-->开始测心率 hearttype：" + hearttype);
        if (isConnected()) {
            if (bandGatt != null) {
                bandGatt.startHeartRate();
                // Only -1 schedules a follow-up measurement 30 seconds later on the GATT path.
                // Other values ask for one reading.
                if (hearttype == -1) {
                    handler.postDelayed(runnableHeart, 30 * 1000);
                }
            } else if (bong != null) {
                // Both 0 and -1 let startHeartBong() choose 30 or 60 seconds, while any other
                // value is used as the read length. For example, 2 becomes a 2-second test.
                if (hearttype == 0 || hearttype == -1) {
                    startHeartBong();
                } else {
                    startHeartBong(hearttype);
                }
            } else if (DeviceConstant.isSmartBand(this)) {
                // On the SDK path the value is ignored and the start command is sent.
                startHeartSmartBand();
            }
        }
    }

    /**
     * Stops on the first transport found, checked in the order bandGatt, bong, SDK. The SDK path
     * sends rate test command 3.
     */
    public void stopHeartRate() {
        if (bandGatt != null) {
            bandGatt.stopHeartRate();
        } else if (bong != null) {
            stopHeart();
        } else if (DeviceConstant.isSmartBand(this)) {
            WriteCommandToBLE.getInstance(this).sendRateTestCommand(3);
        }
    }

    /**
     * 摇晃手环
     */
    public void shakeBand() {
        // The Bong path writes a raw vibrate command to its BLE queue, and the result callbacks do
        // nothing.
        if (bandGatt != null) {
            bandGatt.shakeBand();
        } else if (bong != null) {
            final byte[] cmd = CommandApi.encodeVibrate(2);
            bong.getBleManager().addRequest(new XWriteRequest(cmd, new XResponse() {
                @Override
                public void onError(Exception e) {}

                @Override
                public void onCommandSuccess() {}
            }));
        }
    }

    //<editor-fold desc="search band">
    private boolean isSearchedFirst;
    /**
     * The LE scan callback used below API 21. It connects to the first result whose address
     * matches band_mac and then stops scanning.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {//搜索到设备的回调,当有搜索到的设备时，执行
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            LogUtil.i("蓝牙-->search扫描-->onLeScan-->" + rssi + "--" + bluetoothDevice.getName() + "--" + bluetoothDevice.getType() + "--" + bluetoothDevice.getAddress());

            //搜索到了设备，就不用再去搜索了，直接去连接。
            if (isConnected()) stopSearch();
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // isSearchedFirst makes only the first match from any of the scans connect. Later
            // results just stop this scan.
            if (isSearchedFirst || isConnected()) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                return;
            }

            boolean isBandMac = bluetoothDevice.getAddress().equals(SPUtil.get(BandServerBackups.this, "band_mac", ""));

            //从服务获取到的手环地址 与 现在扫描到的手环地址 是否为同一个
            if (bluetoothDevice.getAddress() != null && isBandMac && !isConnected()) {
                connectBand(bluetoothDevice.getAddress(), bluetoothDevice.getName());
                bluetoothAdapter.stopLeScan(leScanCallback);
                isSearchedFirst = true;
            } else {
                if (isConnected()) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    isSearchedFirst = true;
                }
            }
        }
    };

    /**
     * 搜索
     */
    private void searchBand() {
        // Scans only when location and Bluetooth are both on, since LE scan results are not
        // delivered with location off. Otherwise the call does nothing.
        if (isLocationEnabled() && BluetoothUtils.isBluetoothEnabled()) {
            // Clearing the flag lets the first matching result from this search connect again.
            isSearchedFirst = false;
            LogUtil.i("蓝牙-->searchBD2扫描-->版本判断" + Build.VERSION.SDK_INT + "--" + Build.VERSION_CODES.LOLLIPOP);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                bluetoothLeScanner.startScan(DeviceConstant.getFilter(), getScanSettings(), getScanCallback());
                LogUtil.i("蓝牙-->searchBD2扫描-->开始搜索");
            } else {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
            // Classic discovery also runs, and its results reach mStatusReceive as ACTION_FOUND.
            // All three searches compare against the same band_mac.
            if (!bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.startDiscovery();
            }
        }
    }

    /**
     * Returns one cached callback, so the stopScan calls elsewhere match the startScan
     * registration. Below API 21 it returns null or a callback that was never used.
     */
    private ScanCallback getScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallback != null) return scanCallback;
            scanCallback = new ScanCallback() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    //搜索到了设备，就不用再去搜索了，直接去连接。
                    if (isConnected()) stopSearch();
                    LogUtil.i("蓝牙-->searchBD2扫描-->onScanResult-->" + callbackType + "--" + result.getDevice().getName() + "--" + result.getDevice().getType() + "--" + result.getDevice().getAddress() + "---Rssi：" + result.getRssi() + "--" + isSearchedFirst);
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Once matched or connected, this callback stops its own scan. The null checks
                    // cover an adapter or scanner that is missing, for example while Bluetooth is
                    // off.
                    if (isSearchedFirst || isConnected()) {
                        if (bluetoothAdapter == null || bluetoothAdapter.getBluetoothLeScanner() == null)
                            return;
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                        return;
                    }

                    //从服务获取到的手环地址
                    boolean isBandMac = result.getDevice().getAddress().equals(SPUtil.get(BandServerBackups.this, "band_mac", ""));

                    //从服务获取到的手环地址 与 现在扫描到的手环地址 是否为同一个 + 连接状态 都满足的情况下，才进行连接
                    if (result.getDevice().getAddress() != null && isBandMac && !isConnected() && bluetoothAdapter != null) {
                        connectBand(result.getDevice().getAddress(), result.getDevice().getName());
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                        isSearchedFirst = true;
                    } else {
                        // When already connected, this branch stops the legacy LE scan, not the
                        // scan that delivered this result.
                        if (isConnected() && bluetoothAdapter != null) {
                            bluetoothAdapter.stopLeScan(leScanCallback);
                            isSearchedFirst = true;
                        }
                    }
                }
            };
        }
        return scanCallback;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings getScanSettings() {
        // Both variants use low-latency scanning, and API 23 and up also gets sticky match mode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setMatchMode(ScanSettings.MATCH_MODE_STICKY).build() :
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    /**
     * On API 19 and up it reads LOCATION_MODE, and a missing setting counts as off. Older versions
     * count location as on when any provider is allowed.
     */
    public boolean isLocationEnabled() {
        boolean locationMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                locationMode = false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationMode = !TextUtils.isEmpty(locationProviders);
        }

        return locationMode;
    }

    /**
     * Stops the LE scan that matches the API level and leaves classic discovery running.
     */
    private void stopSearch() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallback != null && bluetoothAdapter != null)
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        } else {
            if (leScanCallback != null && bluetoothAdapter != null)
                bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }
    //</editor-fold>

    private void sendHeartNetData(int heart) {

        // Uploads one reading only with network access and a user id. type encodes the switches: 0
        // for abnormal only, 1 for dynamic only, 2 for both, and 0 for neither.
        if (AppUtil.checkNetworkConnection(this)) {

            User user = GlobalInfo.getMainUser();
            if (user != null && user.getId() != null && !TextUtils.isEmpty(user.getId())) {
                StringHashMap hashMap = new StringHashMap();
                boolean isAbnormalMonitoring =
                        (boolean) SPUtil.get(this, "switch_abnormal_monitoring", false);
                boolean isDynamicMonitoring =
                        (boolean) SPUtil.get(this, "band_dynamic_monitoring", false);
                int type = 0;

                // In abnormal-only mode, readings strictly between 60 and 100 are not sent. For
                // example, 72 is skipped, while 60, 100 and 130 are uploaded.
                if (isAbnormalMonitoring && !isDynamicMonitoring) {
                    type = 0;
                    if (heart > 60&&heart<100)
                        return;
                } else if (!isAbnormalMonitoring && isDynamicMonitoring) {
                    type = 1;
                } else if (isAbnormalMonitoring && isDynamicMonitoring) {
                    type = 2;
                }
                hashMap.put("memberId", user.getId());
                hashMap.put("idcard", user.getIdcard());
                hashMap.put("heartRate", "" + heart);
                hashMap.put("type", "" + type);
                LogUtil.e("我是王五d"+type);

                // Posts asynchronously. Both failure and a false success flag are only logged, and
                // the reading is not retried.
                OkHttpManager.postAsync(GetRequestUrl.makeCurrentHeartUrl(null), hashMap, new OkHttpManager.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        LogUtil.i("e-->" + e);
                    }

                    @Override
                    public void requestSuccess(boolean success, String data) {
                        if (!success) {
                            LogUtil.i("http-->" + data);
                        }
                    }
                });
            }

        }
    }

}
