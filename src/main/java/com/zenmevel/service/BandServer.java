/*
 * Keeps a wearable band connected in the background, measures heart rate with it and uploads the
 * readings over HTTP. One of three drivers does the Bluetooth work: a `Bong` SDK object, a
 * `BandGattCommon` subclass, or the BLEServiceOperate smart-band service. `connectBand` picks the
 * driver from the band name, and the state changes each driver reports are rebroadcast through
 * `sendBongBroadcast`. A background thread and a countdown timer post numbered messages to
 * `handler`, which reconnects, refreshes the notification and calls `running()`; `running()`
 * starts or stops measuring according to stored switches. Every reading ends in `dealHeart`, which
 * adds it to sport statistics, stores it as a timed reading or uploads it through
 * `sendHeartNetData`.
 */
package com.zenmevel.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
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
import android.net.ConnectivityManager;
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
import com.zenmevel.app.BongBroadcastReceiver;
import com.zenmevel.StrongService;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.bd.HeartDBManager;
import com.zenmevel.constant.RequestUrl;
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
import com.zenmevel.receiver.NetworkReceiver;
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
 * Runs as a started and bound service; `bong`, `bandGatt`, `type`, `hearttype`, `isSport`,
 * `isTiming` and `heartObject` are shared by the receivers, callbacks and handler below, and
 * `isConnected()` consults the drivers in the order bong, bandGatt, smart-band flag.
 */
public class BandServer extends Service {

    /**
     * Measurement lengths passed to `startHeartRate`; `startHeartBong(int)` maps 2, 60 and 30 to
     * `hearttype` 3, 2 and 1, and the value 2 is also the message code that
     * `startCountDown(TIME_LENGHT_TEST)` posts when its countdown expires, which the handler
     * treats as a connection break.
     */
    private static final int TIME_LENGHT_TEST = 2;
    private static final int TIME_LENGHT_SLEEP = 60;
    private static final int TIME_LENGHT_NORMAL = 30;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the current countdown: `startCountDown` sets 60, each handler message 0
     * subtracts one, and `timeEnd` resets it to 0.
     */
    public int time; //倒计时
    private MediaPlayer quickPlayer;

    public Bong bong;
    public BandGattCommon bandGatt;
    private BandServer.MyBinder mBinder = new BandServer.MyBinder();
    private BongBroadcastReceiver bongReceiver;
    /**
     * `running()` treats any moment less than 30 000 ms after this timestamp as a manual test in
     * progress and then neither starts nor stops measuring.
     */
    public long testHeartLastTime = 0;
    /**
     * While true, `running()` restarts measurement on every pass and `dealHeart` adds positive
     * readings to `heartSport` instead of uploading them.
     */
    public boolean isSport = false;
    /**
     * Set by `running()` when a scheduled measurement is due; the next positive reading in
     * `dealHeart` clears it and is stored as a timed `Heart` record.
     */
    private boolean isTiming = false;
    public ArrayList<Integer> heartSport = new ArrayList<>();
    /**
     * Request taken from the start or bind intent: once connected, 1 starts a TIME_LENGHT_TEST
     * measurement, 2 calls `startHeartRate(0)` and 0 stops measuring; 1 and 2 are reset to 0 after
     * use.
     */
    private int type;
    /**
     * Band picked by a scan, from the "drive" extra or `setDevice`; when set, its name and address
     * win over the stored ones in `getBandName` and `sendBongBroadcast`, and `removeBand` clears
     * it.
     */
    private BluetoothDevice device;
    private int num = 0;

    /**
     * Read before it is replaced in `initWristbandData` to decide how many days to rebuild; at 0,
     * matching neither today nor yesterday, three days are rebuilt.
     */
    long syncTime = 0; //最后一次同步的成功时间戳

    /**
     * Partial wake lock taken in `onCreate` and released in `onDestroy`, keeping the CPU running
     * while the service lives.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Time of the last Bong measurement request; `startHeartBong(int)` ignores calls that come
     * within two minutes of it.
     */
    public long startBongHeartTime = 0;
    private ScanCallback scanCallback;
    /**
     * Reset by `searchBand`; set once a scan result for the stored mac starts a connection or a
     * connection already exists, so later results only stop the scan.
     */
    private boolean isSearchedFirst;

    public BandServer() {
    }

    /**
     * Lets a client in the same process get this service instance through `getService` and call
     * its public methods directly.
     */
    public class MyBinder extends Binder {
        public BandServer getService() {
            return BandServer.this;
        }
    }

    /**
     * Registered in `onCreate` for adapter state changes only: turning Bluetooth on starts a
     * type-0 bond, and turning it off disconnects and then closes every driver.
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("蓝牙-->001--intent.getAction():" + intent.getAction());
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: //开关改变
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    LogUtil.i("蓝牙-->002--blueState:" + blueState);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON://打开
                            LogUtil.i("蓝牙-->==========蓝牙设备搜索中...");
                            startBond();
                            break;
                        case BluetoothAdapter.STATE_OFF://关闭
                            LogUtil.i("蓝牙-->==========蓝牙STATE_OFF...");
                            // `disconnect` runs before `close` so the GATT driver and the
                            // smart-band service are disconnected before the GATT driver releases
                            // its resources.
                            disconnect();
                            close();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF://关闭中
                            LogUtil.i("蓝牙STATE_TURNING_OFF...");
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_FOUND: //搜索到设备
                    LogUtil.i("蓝牙-->搜索到设备ACTION_FOUND");
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Connects only while no search has succeeded yet, nothing is connected and a
                    // band is bound; in every other case discovery is cancelled.
                    if (!isSearchedFirst && !isConnected() && DeviceConstant.isBoundBand(context)) {
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        LogUtil.i("蓝牙-->搜索到设备：" + bluetoothDevice.getAddress() + "--" + bluetoothDevice.getName() + "--" + bluetoothDevice.getType());
                        boolean isBandMac = device.getAddress().equals(SPUtil.get(BandServer.this, "band_mac", ""));
                        if (device.getAddress() != null && isBandMac && !isConnected()) {
                            connectBand(device.getAddress(), device.getName());
                            // After the connect call, both classic discovery and the LE scan are
                            // stopped and `isSearchedFirst` is set, so a later result cannot call
                            // `connectBand` a second time.
                            bluetoothAdapter.cancelDiscovery();
                            isSearchedFirst = true;
                            if (Build.VERSION.SDK_INT < 21) {
                                if (leScanCallback != null) {
                                    bluetoothAdapter.stopLeScan(leScanCallback);
                                }
                            } else {
                                if (scanCallback != null) {
                                    bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                                }
                            }
                        } else if (isConnected()) {
                            bluetoothAdapter.stopLeScan(leScanCallback);
                            isSearchedFirst = true;
                        }
                    } else {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered by `initBong` on the Bong SDK's local state action; it turns each SDK state into
     * an app-wide broadcast and acts on the pending `type` once connected.
     */
    private BroadcastReceiver mBleStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            String address = intent.getStringExtra("address");
            LogUtil.i("手环-->状态-->" + state + "--" + address+"--"+isDisconnect);
            if (TextUtils.equals(state, "CONNECTED")) {
                // An unbound band gets the bind prompt and is reported as CONNECTED; a bound band
                // is reported as BOUND, has automatic heart measurement switched on and has its
                // battery read.
                if (!DeviceConstant.isBoundBand(context)) {
                    showBoundStart();
                    sendBongBroadcast(BandGattCommon.CONNECTED);
                } else {
                    sendBongBroadcast(BandGattCommon.BOUND);
                    //开启自动测量
                    bong.fetchBongManager().setAutoMeasureHeart(true, new ResultCallbackX());
                    saveBattery(heart);
                }
                // Message 3 ends the connection countdown so that it does not post
                // CONNECTION_BREAK 60 seconds later.
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
                if (type == 1) {
                    startHeartRate(TIME_LENGHT_TEST);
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
                // `isDisconnect` is set by DISCONNECTING and by `startBond`; only when it is not
                // set does a break also post message 2, which ends the countdown and broadcasts
                // CONNECTION_BREAK again from the handler.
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
     * On ACTION_TIME_TICK, which the platform sends once a minute, it runs the same `running()`
     * check as handler message 222; time and time-zone changes are ignored.
     */
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED://时区改变
                    break;
                case Intent.ACTION_TIME_TICK:
                    LogUtil.i("heart-->广播-->时间--> 同步" + isSport);
                    running();
                    break;
            }
        }
    };

    private SmartBandListener smartBandListener;

    /**
     * Receives every `iCallback.OnResult` from the smart-band SDK before this service acts on the
     * status.
     */
    public interface SmartBandListener {
        void OnResult(boolean success, int status);
    }

    public void setSmartBandListener(SmartBandListener smartBandListener) {
        this.smartBandListener = smartBandListener;
    }

    private ServiceStatusCallback serviceStatusCallback = new ServiceStatusCallback() {
        @Override
        public void OnServiceStatuslt(int status) {
            LogUtil.i("蓝牙-->smart band-->OnServiceStatuslt:" + status);
            if (status == 39) {//服务连接成功,开始连接手环
                // Reconnects only when the stored band is a smart band, using the stored mac; the
                // result callback is attached first so that connection results reach `iCallback`.
                if (DeviceConstant.isSmartBand(BandServer.this)) {
                    BLEServiceOperate mBLEServiceOperate = BLEServiceOperate.getInstance(BandServer.this);
                    String mac = (String) SPUtil.get(BandServer.this, "band_mac", "");
                    BluetoothLeService mBluetoothLeService = mBLEServiceOperate.getBleService();
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.setICallback(iCallback);
                    }
                    mBLEServiceOperate.connect(mac);
                }
            }

        }
    };

    /**
     * Smart-band SDK callbacks; only `OnResult` changes state, and the other methods only log.
     */
    private ICallback iCallback = new ICallback() {
        @Override
        public void OnResult(boolean success, int status) {
            LogUtil.i("蓝牙-->smart band-->OnResult:" + success + "--" + status);
            if (smartBandListener != null) {
                smartBandListener.OnResult(success, status);
            }
            // Status 19 broadcasts DISCONNECTING and, below, clears the "ble_connected" flag;
            // status 20 broadcasts CONNECTED and sets it, and other statuses are passed only to
            // the listener.
            switch (status) {
                case 19:
                    sendBongBroadcast(BandGattCommon.DISCONNECTING);
                    break;
                case 20:
                    //保存标志位
                    sendBongBroadcast(BandGattCommon.CONNECTED);
                    // The "ble_connected" flag in the SDK's settings file is what `isConnected()`
                    // and `startHeartSmartBand` read for a smart band; `commit` writes it
                    // synchronously, so the next read already sees it.
                    SharedPreferences sp = getSharedPreferences(GlobalVariable.SettingSP, Activity.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("ble_connected", true);
                    edit.commit();
                    boolean ble_connecte2 = sp.getBoolean("ble_connected", false);
                    LogUtil.i("蓝牙-->连接成功22222。。。"+ble_connecte2);
                    break;
            }
            if (status == 19) {
                getSharedPreferences(GlobalVariable.SettingSP, Activity.MODE_PRIVATE).edit().putBoolean("ble_connected", false).commit();
            }
        }

        @Override
        public void OnDataResult(boolean success, int status, byte[] data) {
            LogUtil.i("蓝牙-->smart band-->OnResult:" + success + "--" + status+HexStringUtils.bcd2Str16(data));
        }

        @Override
        public void onCharacteristicWriteCallback(int status) {
            LogUtil.i("蓝牙-->smart band-->onCharacteristicWriteCallback:" + status);

        }

        @Override
        public void onIbeaconWriteCallback(boolean success, int tag, int status, String uuid) {
            LogUtil.i("蓝牙-->smart band-->onIbeaconWriteCallback:" + success + "--" + tag+"--"+status+"--"+uuid);
        }

        @Override
        public void onQueryDialModeCallback(boolean success, int status, int mode, int groupIndex) {
            LogUtil.i("蓝牙-->smart band-->onQueryDialModeCallback:" + success + "--" + status);
        }

        @Override
        public void onControlDialCallback(boolean success, int action, int result) {
            LogUtil.i("蓝牙-->smart band-->onControlDialCallback:" + success + "--" + action);
        }

        @Override
        public void onSportsTimeCallback(boolean success, String time, int status, int value) {
            LogUtil.i("蓝牙-->smart band-->onSportsTimeCallback:" + success + "--" + status);
        }
    };

    /**
     * Takes the same "type" and "drive" extras as `onStartCommand` but starts no connection; a
     * bind without a device keeps the previously stored one.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            BluetoothDevice device = intent.getParcelableExtra("drive");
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

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("bandServer-->onCreate");

        IntentFilter statusFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mStatusReceive, statusFilter);

        // Starts the protect service if it is not running, then sets a repeating RTC_WAKEUP alarm
        // that broadcasts to AlarmReceiver every 60 000 ms, first 60 seconds from now.
        startService2();
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 60 * 1000, 60 * 1000,
                PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));

        new Thread() {

            int position = 0;

            @Override
            public void run() {
                // This loop runs until onDestroy clears the handler, which does the work on the
                // main thread. Each pass restarts the protect service if it is gone (111),
                // sometimes runs the connect/measure check (222), and always refreshes the
                // notification and the smart-band reconnect delay (333).
                Handler h;
                // `handler` is volatile and is copied into `h` before each use, so a null written
                // by `onDestroy` between the check and the send cannot throw.
                while ((h = handler) != null) {
                    boolean isRun = AppUtil.isServiceWork(BandServer.this, "com.zenmevel.service.BandProtectService");
                    if (!isRun) {
                        Message msg = Message.obtain();
                        msg.what = 111;
                        h.sendMessage(msg);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Re-read after the one-second sleep because `onDestroy` may have cleared the
                    // handler meanwhile; in that case the loop ends.
                    h = handler;
                    if (h == null) {
                        break;
                    }

                    LogUtil.i("service-->BandService-->run");
                    // `position` starts at 0, so message 222 goes out on the first pass and then
                    // on every 30th pass (passes 30, 60 and so on), about once every 30 seconds.
                    if (position++ % 30 == 0) {
                        Message message = Message.obtain();
                        message.what = 222;
                        h.sendMessage(message);
                    }

                    Message msg = Message.obtain();
                    msg.what = 333;
                    h.sendMessage(msg);
                }
            }
        }.start();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BandServer.class.getName());
        // Held until `onDestroy`.
        wakeLock.acquire();

        // From Android N on, connectivity changes reach a receiver only if it is registered at
        // runtime, so `networkReceiver` is registered here and unregistered in `onDestroy` when it
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new NetworkReceiver();
            registerReceiver(networkReceiver, filter);

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("bandServer-->onStartCommand" + flags + "--" + startId);
        // Every start re-reads the extras, so a start without "drive" keeps the earlier device,
        // and a missing "type" resets the request to 0.
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            BluetoothDevice device = intent.getParcelableExtra("drive");
            if (device != null) {
                this.device = device;
                LogUtil.i("手环-->onBind-->传递device到bongServer-->device-->" + device.getName() + "--" + device.getAddress());
            } else {
                LogUtil.i("手环-->onBind-->传递device到bongServer-->device为null");
            }
        }
        // Starts the bond for the requested type, puts the service in the foreground and starts
        // the looping sound, on every start command.
        startBond(type);
        startNotification("");
        playQuick();
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    public void initData() {

        isSport = false;
    }

    private void startNotification(String meg) {
        // Only for APP_TYPE 0; handler message 333 calls this every second, so the title follows
        // `isConnected()`, and the fixed id 273 makes each call replace the same notification.
        if (RequestUrl.APP_TYPE == 0) {
            String title = "";
            if (isConnected()) {
                title = "手环已连上";
            } else {
                title = "未连接手环";
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
            Notification noti = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(meg)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent).build();
            startForeground(273, noti);
        }
    }

    /**
     * Creates a fresh `Bong` and removes both local receivers before registering them again on the
     * SDK state action, so that a repeated call leaves each receiver registered once.
     */
    private void initBong() {
        bong = new Bong(getApplication());
        if (bongReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bongReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBleStateReceiver);
        bongReceiver = new BongBroadcastReceiver(bong);
        LocalBroadcastManager.getInstance(this).registerReceiver(bongReceiver,
                new IntentFilter("cn.dalrerel.bong.ble_state_change"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBleStateReceiver,
                new IntentFilter("cn.dalrerel.bong.ble_state_change"));
    }

    public void startBond() {
        startBond(0);
    }

    public void startBond(int type) {   //绑定手环

        // A test request clears the last uploaded reading, so `heart` holds only a value measured
        // after this request.
        if (type == 1)
            heart = 0;

        this.type = type;

        //初始化工作
        LogUtil.i("蓝牙-->手环-->开始:" + type + "--" + bong + "--" + DeviceConstant.isBandBong(getBandName()) + "--" + getBandName() + "--" + device);
        // A `Bong` is created here only when the band name is a Bong type and none exists yet;
        // other band types create their driver inside `connectBand`.
        if (DeviceConstant.isBandBong(getBandName()) && (bong == null)) {
            LogUtil.i("蓝牙-->手环-->bong的初始化");
            initBong();
        }
        //如果连接上了手环，直接测量心率
        if (isConnected()) { //手环
            LogUtil.i("蓝牙-->手环-->已经连上了" + type);
            sendBongBroadcast("CONNECTED");
            if (type == 1) {
                startHeartRate(TIME_LENGHT_TEST);
                this.type = 0;
            } else if (type == 2) {
                startHeartRate(0);
                this.type = 0;
            } else if (type == 0) {
                stopHeartRate();
            }
        } else {
            // Marks the disconnect as expected, so a CONNECTION_BREAK while the connection is
            // being set up does not post message 2.
            isDisconnect = true;
            //直接进入连接,两种情况：1、本地存储有手环mac地址 2、扫描到手环连接
            String mac = (String) SPUtil.get(this, "band_mac", "");
            String bandName = (String) SPUtil.get(this, "band_name", "");
            // A bound band is reconnected by its stored mac and name; otherwise a device passed in
            // from a scan is used, and with neither nothing happens.
            if (DeviceConstant.isBoundBand(this)) { //绑定本地手环,先判断是否是小米手环
                LogUtil.i("蓝牙-->手环-->开始连接本地手环地址：" + mac + "--" + bandName);
                connectBand(mac, bandName);
            } else if (device != null && device.getAddress() != null && !TextUtils.isEmpty(device.getAddress())) { //绑定扫描发现的手环
                LogUtil.i("蓝牙-->手环-->开始连接搜索到的手环地址：" + device.getAddress());
                connectBand(device.getAddress(), device.getName());
            }
        }
    }

    /**
     * Picks the driver from the band name and starts a 60-second countdown on each of the four
     * paths; if message 3 does not arrive in time, the countdown posts message 2 and
     * CONNECTION_BREAK is broadcast.
     */
    private void connectBand(String mac, String bandName) {

        if (DeviceConstant.isBandMI2(bandName)) {
            // An already bound band of this kind also starts an LE scan for its mac, and the scan
            // callbacks call `connectBand` again when they find it.
            if (DeviceConstant.isBoundMI2(this))
                searchBand();

            LogUtil.i("蓝牙-->手环-->判断出是小米手环2 开始连接");
            // `bong` is dropped so that `isConnected()` and the measuring methods fall through to
            // `bandGatt`, and an earlier GATT driver is closed before it is replaced.
            if (bong != null) {
                bong.disconnect();
                bong = null;
            }
            if (bandGatt != null) {
                bandGatt.close();
            }
            bandGatt = new BandMi2Gatt(getApplicationContext());
            bandGatt.setGattListener(listener);
            bandGatt.connect(mac);
            startCountDown(TIME_LENGHT_TEST);
        } else if (DeviceConstant.isBandGetFit(bandName)) {

            if (DeviceConstant.isBoundGetFit(this))
                searchBand();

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
            startCountDown(TIME_LENGHT_TEST);
        } else if (DeviceConstant.isSmartBand(bandName)) {
            LogUtil.i("蓝牙-->手环-->判断出是Smart band 开始连接");
            // The smart-band path broadcasts CONNECTING itself, because its connection results
            // arrive later through `serviceStatusCallback` and `iCallback`.
            sendBongBroadcast(BandGattCommon.CONNECTING);
            connectSmantBand(mac);
            startCountDown(TIME_LENGHT_TEST);
        } else {
            // Bong path: the GATT driver is disconnected and dropped, so `bong` becomes the driver
            // that `isConnected()` consults first.
            if (bong == null) {
                initBong();
            }
            if (bandGatt != null) {
                bandGatt.disconnect();
                bandGatt = null;
            }
            LogUtil.i("手环-->连接手环");
            bong.connect(mac, null);
            if (type == 0)
                showBoundStart();
            startCountDown(TIME_LENGHT_TEST);
        }

    }

    public Bong getBong() {
        return bong;
    }

    /**
     * Uses a connected `bong` first and otherwise any `bandGatt`; if neither exists, nothing is
     * shown.
     */
    public void showBoundSuccess() {
        if (bong != null && bong.isConnected()) {
            bong.fetchBongManager().showBindSuccess(new ResultCallbackX());
        } else if (bandGatt != null) {
            bandGatt.showBoundSuccess();
        }
    }

    /**
     * On a Bong band it shows the bind prompt and also vibrates the band; a GATT band only shows
     * the prompt.
     */
    public void showBoundStart() {
        if (bong != null && bong.isConnected()) {
            bong.fetchBongManager().showBindStart(new ResultCallbackX());
            bong.fetchBongManager().vibrateBong(new ResultCallbackX());
        } else if (bandGatt != null) {
            bandGatt.showBoundStart();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding stops only the Bong LE scan; the connection, timers and the background thread
        // keep running.
        LogUtil.i("bandServer-->onUnbind");

        if (bong != null) {
            bong.stopLeScan();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Teardown order matters: the handler is cleared first so the background thread and the
        // countdown task stop posting, and `isThreadHeart` is cleared so the smart-band polling
        // loop ends.
        super.onDestroy();

        LogUtil.i("bandServer-->onDestroy");

        if (bong != null) {
            bong.stopLeScan();
        }


        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBleStateReceiver);
        if (bongReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bongReceiver);
        }

        isThreadHeart = false;

        if (handler != null) {
            // `runnableHeart` is removed from the handler's queue before the handler reference is
            // dropped.
            handler.removeCallbacks(runnableHeart);
            handler = null;
        }

        if (mStatusReceive != null)
            unregisterReceiver(mStatusReceive);

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        // Removes the foreground notification, then releases the wake lock, the looping player and
        // the countdown timer.
        stopForeground(true);
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        if (quickPlayer != null) {
            quickPlayer.stop();
            quickPlayer.reset();
            quickPlayer.release();
            quickPlayer = null;
        }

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
     * Sends a system-wide "com.zenmevel.BongService" broadcast carrying the state; name and mac
     * come from `device` when set, otherwise from storage when a name is stored, otherwise the
     * intent carries only the state.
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

    //60秒倒计时，结束时发送 what 消息
    private void startCountDown(final int what) {
        // Any earlier countdown is cancelled first, so only one timer posts at a time.
        timeEnd();
        time = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Handler h = handler;
                if (h == null)
                    return;
                Message msg = h.obtainMessage();
                // The task ticks every 1000 ms from now: with `time` at 60, the first 60 ticks
                // post message 0, which decrements it; from the 61st tick on it posts `what` until
                // a `timeEnd` stops the timer.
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
     * Created without a looper argument while the service is built, so it handles messages on the
     * main thread; it is volatile because the background thread and the timer task read it, and
     * `onDestroy` sets it to null.
     */
    private volatile Handler handler = new Handler() {

        @SuppressLint("StringFormatMatches")
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i("手环-->handler-->" + msg.what + "---" + time + "---" + timerTask + "--" + timer);
            switch (msg.what) {
                case 0://倒计时
                    time--;
                    LogUtil.i("手环-->handler-->0-->" + time);
                    break;
                case 1://停止搜索手环
                    // Ends the countdown, broadcasts SEARCH_BREAK and stops any running LE scan.
                    timeEnd();
                    LogUtil.i("手环-->handler-->SEARCH_BREAK-->1-->" + time);
                    sendBongBroadcast("SEARCH_BREAK");
                    stopSearch();
                    break;
                case 2://断开连接
                    LogUtil.i("手环-->handler-->CONNECTION_BREAK-->2，" + time);
                    timeEnd();
                    sendBongBroadcast("CONNECTION_BREAK");//手环掉线状态
                    break;
                case 3://已连接上手环
                    LogUtil.i("手环-->handler-->CONNECTION_BREAK-->3，"+time);
                    timeEnd();
                    break;
                case 111:
                    startService2();
                    break;
                case 222:
                    running();
                    break;
                case 333:
                    startNotification("");

                    // `delayTime` sets the delay to 4: the next four 333 messages count down to 0
                    // and the fifth reconnects the smart band, about five seconds later.
                    if (smantBandTime > 0 && isDelay) {
                        smantBandTime--;
                    } else if (isDelay) {
                        isDelay = false;
                        String mac = (String) SPUtil.get(BandServer.this, "band_mac", "");
                        String s = (String) SPUtil.get(BandServer.this, "band_name", "");
                        connectSmantBand(mac);
                    }
                    break;
            }
        }
    };
    /**
     * Rebuilt by `initWristbandData` with one entry per day and sent as JSON by
     * `uploadingNetData`.
     */
    private List<HealthData> healthWristbandDatas = new ArrayList<>();
    private NetworkReceiver networkReceiver;

    private void syncWristbandData() {
        // Needs a connected band and works through `bong`; after `syncAuto` finishes, it stores
        // the previous sync time, rebuilds the day records and uploads them, and an error is only
        // logged.
        if (isConnected()) {
            BongManager bongManager = bong.fetchBongManager();
            bongManager.syncAuto(new ResultCallback() {
                @Override
                public void finished() {
                    LogUtil.i("手环-->同步手环成功");
                    // Stores the old `syncTime`; `initWristbandData` needs that old value to
                    // choose the day count, and overwrites the stored value when it is done.
                    SPUtil.put(BandServer.this, "band_sync", syncTime);
                    initWristbandData();
                    uploadingNetData();
                }

                @Override
                public void onError(Throwable t) {
                    LogUtil.e("onError: " + t);
                }
            });
        }
    }

    private void initWristbandData() {
        healthWristbandDatas.clear();
        BongManager mBongManager = MyApplication.getApplication().bandServer.getBong().fetchBongManager();
        // One day if the last sync was today, two if it was yesterday, otherwise three; day 0 is
        // today, counting backwards.
        int lengDay = DateUtil.isSameDay(syncTime, DateUtil.getTodayZero()) ? 1
                : (DateUtil.isSameDay(syncTime, DateUtil.getYesterdayZero()) ? 2 : 3);
        for (int i = 0; i < lengDay; i++) {
            HealthData healthData = new HealthData();
            //一天的心率基础数据
            long start = DateUtil.getTodayZero() - DateUtil.dayLength * i;
            long end = start + DateUtil.dayLength - 1;
            List<DBHeart> dbHeartList = mBongManager.fetchHeart(start, end);
            int averageHeart = 0;
            List<Heart> heartRates = new ArrayList<>();
            if (dbHeartList != null && dbHeartList.size() != 0) {
                int num = 0;
                for (DBHeart dbHeart : dbHeartList) {
                    LogUtil.i("fetch_heart_rate: heart --------i:" + i + "---heart:" + dbHeart + dbHeart.getManual());
                    num += dbHeart.getHeart();
                    Heart heart = new Heart();
                    heart.setHeartRate(dbHeart.getHeart());
                    heart.setTime(dbHeart.getTimestamp());
                    heartRates.add(heart);
                }
                // Integer mean of that day's readings; for example 70, 75 and 81 give 226 / 3 =
                // 75, and a day without readings keeps 0 and gets no heart-rate JSON.
                averageHeart = num / dbHeartList.size();
                Gson gson = new Gson();
                healthData.setHeartrates(gson.toJson(heartRates));
            }
            healthData.setHeart(averageHeart);
            healthData.setSportDateStamp(start);
            //一天的汇总数据
            long day = System.currentTimeMillis() - 1000 * 3600 * 24 * i;
            Sum sum = mBongManager.fetchSum(day);
            healthData.setSleep((int) sum.getSleepTimeLength());
            healthData.setStep(sum.getStep());
            healthData.setSleepQuality(sum.getSleepQuality());
            healthData.setSleepQualityName(ZenmevelUtil.sleepQualityName(sum.getSleepQuality()));
            LogUtil.i("fetch_summary: 一天的总结" + day + " ： sum =  " + sum + "---心率：" + healthData.getHeart() + "----开始时间：" + start + "----结束时间：" + end);
            //睡眠状态
            List<BongBlock> bongBlockListToday = mBongManager.fetchActivityOneDay(day);
            int deepSleep = 0;
            int lightSleep = 0;
            int wakeup = 0;
            List<com.zenmevel.model.State> states = new ArrayList<>();
            if (bongBlockListToday != null) {
                LogUtil.i("fetch_activity: ========================================================");
                for (BongBlock bongBlock : bongBlockListToday) {
                    LogUtil.i("fetch_activity: block " + bongBlock);
                    int type = bongBlock.getPresent_type();
                    // Block types 3, 2 and 4 add their length to deep sleep, light sleep and awake
                    // time; every block, whatever its type, is also added to `states`.
                    if (type == 3)
                        deepSleep += bongBlock.getTimeLength();
                    else if (type == 2)
                        lightSleep += bongBlock.getTimeLength();
                    else if (type == 4)
                        wakeup += bongBlock.getTimeLength();

                    com.zenmevel.model.State state = new com.zenmevel.model.State();
                    state.setStartTime(bongBlock.getStart_time());
                    state.setEndTime(bongBlock.getEnd_time());
                    state.setType(bongBlock.getPresent_type());
                    states.add(state);
                }
            }
            Gson gson = new Gson();
            healthData.setStates(gson.toJson(states));
            // Integer division by 60 drops the remainder, so for example 5430 becomes 90.
            healthData.setDeepSleep(deepSleep / 60);
            healthData.setLightSleep(lightSleep / 60);
            LogUtil.i("运动数据-->睡眠时间-->" + "Sleep:" + healthData.getSleep() + ",deepSleep:" + healthData.getDeepSleep() + ",lightSleep:" + healthData.getLightSleep() + ",wakeup：" + wakeup / 60);
            healthWristbandDatas.add(healthData);
        }
        syncTime = System.currentTimeMillis();
        SPUtil.put(MyApplication.getApplication(), "band_sync", syncTime);
    }

    private void uploadingNetData() {
        // Uploads only with a network connection and a main user with a non-empty id; a failure is
        // only logged, with no retry, and the list is sent again only after the next sync.
        if (AppUtil.checkNetworkConnection(this)) {
            User user = GlobalInfo.getMainUser();
            if (user != null && user.getId() != null && !TextUtils.isEmpty(user.getId())) {
                StringHashMap hashMap = new StringHashMap();
                Gson gson = new Gson();
                hashMap.put("id", user.getId());
                hashMap.put("idcard", user.getIdcard());
                hashMap.put("data", gson.toJson(healthWristbandDatas));
                OkHttpManager.postAsync(GetRequestUrl.makeUploadHealthUrl2(null), hashMap, new OkHttpManager.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        LogUtil.i("e-->" + e);
                    }

                    @Override
                    public void requestSuccess(boolean isSuccess, String data) {
                        if (!isSuccess) {
                            LogUtil.i("http-->" + data);
                        }
                    }
                });
            }
        }
    }

    private void startHeartBong() {
        // Starts a TIME_LENGHT_NORMAL measurement whether or not `isSport` is set.
        LogUtil.i("heart-->isSport-->startHeartBong:" + isSport);
        if (isSport) {
            startHeartRate(TIME_LENGHT_NORMAL);
        } else {
            startHeartRate(TIME_LENGHT_NORMAL);
        }
    }

    /**
     * Start of the Quiet sport mode in epoch seconds; `stopHeartBong` passes the same value back
     * to close that session.
     */
    int sport_start_time;

    /**
     * Request and reading times of the current measurement; `saveHeart` turns their difference
     * into seconds and resets both to 0.
     */
    long startTime, endTime;

    private void startHeartBong(final int timeLenght) {
        LogUtil.i("heart-->startHeart开始获取心率");
        long nowTime = System.currentTimeMillis();
        startTime = nowTime;

        //测量间隔两分钟
        if (nowTime - startBongHeartTime > 2 * 60 * 1000) {
            startBongHeartTime = System.currentTimeMillis();
            if (isConnected()) {

                // Only the three known lengths change `hearttype`; any other length leaves the
                // previous value.
                if (timeLenght == TIME_LENGHT_TEST)
                    hearttype = 3;
                else if (timeLenght == TIME_LENGHT_SLEEP)
                    hearttype = 2;
                else if (timeLenght == TIME_LENGHT_NORMAL)
                    hearttype = 1;

                final BongManager mBongManager = bong.fetchBongManager();
                sport_start_time = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                // The band must first enter the Quiet sport mode; only after that succeeds is the
                // heart value read, and each reading goes to `dealHeart` as type 1, while a read
                // error ends the sport mode.
                mBongManager.setStartSportModel(SportType.Quiet, sport_start_time, new ResultCallback() {
                    @Override
                    public void finished() {
                        mBongManager.readHeartValue(timeLenght, new HeartCallback() {
                            @Override
                            public void onReadBatter(int i) {
                                LogUtil.i("李华-->onReadBatter:");
                                dealHeart(i, 1);
                            }

                            @Override
                            public void finished() {
                                LogUtil.i("heart-->finished");
                            }

                            @Override
                            public void onError(Throwable t) {
                                LogUtil.i("heart-->: t = [" + t + "]");
                                stopHeartBong();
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
    }

    private void startHeartSmartBand() {
        LogUtil.i("蓝牙-->心率-->开始测心率");
        DataProcessing mDataProcessing = DataProcessing.getInstance(this);
        // The rate listener is set again on every call, and the measuring command is written only
        // while the "ble_connected" flag is set.
        mDataProcessing.setOnRateListener(rateChangeListener);
        WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(this);

        SharedPreferences sp = getSharedPreferences(GlobalVariable.SettingSP, Activity.MODE_PRIVATE);
        boolean ble_connecte = sp.getBoolean("ble_connected", false);
        if (ble_connecte)
            mWriteCommand.sendRateTestCommand(0x02);//开启或者关闭连续心率检测
    }

    private void stopHeartBong() {

        // Cleared before the connection check, so `running()` sees no active measurement even when
        // the stop command cannot be sent.
        hearttype = 0;

        if (bong != null && isConnected()) {

            final BongManager mBongManager = bong.fetchBongManager();
            mBongManager.setStopSportModel(SportType.Quiet, sport_start_time, new ResultCallback() {
                @Override
                public void finished() {
                    LogUtil.i("heart-->手环-->服务-->stopHeartBong:-->finished");
                }

                @Override
                public void onError(Throwable throwable) {
                    LogUtil.i("heart-->手环-->服务-->stopHeartBong-->onError-->throwable:" + throwable);
                }
            });
        }
    }

    public void sendHeartNetData(final int heart) {
        sendHeartNetData(heart, null);
    }

    /**
     * Without a timed reading, the type comes from the switches: abnormal only gives 0, dynamic
     * only 1, both 2, and neither leaves 0; a timed reading with a positive time is sent as type 3
     * with its own time.
     */
    private void sendHeartNetData(final int heart, final Heart timed) {
        if (AppUtil.checkNetworkConnection(this)) {
            User user = GlobalInfo.getMainUser();
            if (user != null && user.getId() != null && !TextUtils.isEmpty(user.getId())) {
                StringHashMap hashMap = new StringHashMap();
                boolean isAbnormalMonitoring = (boolean) SPUtil.get(this, "switch_abnormal_monitoring", false);
                boolean isDynamicMonitoring = (boolean) SPUtil.get(this, "band_dynamic_monitoring", false);
                int type = 0;
                // A timed reading passed in takes precedence. It is sent as type 3 with its own
                // timestamp.
                if (timed != null && timed.getTime() > 0) {
                    type = 3;
                } else {
                    LogUtil.e("我是李华 isAbnormalMonitoring" + isAbnormalMonitoring);
                    LogUtil.e("我是李华 isDynamicMonitoring" + isDynamicMonitoring);
                    if (isAbnormalMonitoring && !isDynamicMonitoring) {
                        type = 0;
                        //只是上传异常检测  如果正常就放弃
                        if (heart > 60 && heart < 100) {
                            return;
                        }
                    } else if (!isAbnormalMonitoring && isDynamicMonitoring) {
                        type = 1;
                    } else if (isAbnormalMonitoring && isDynamicMonitoring) {
                        type = 2;
                    }
                }
                if (type == 3) {
                    hashMap.put("time", (timed.getTime()) + "");
                }
                hashMap.put("memberId", user.getId());
                hashMap.put("idcard", user.getIdcard());
                hashMap.put("heartRate", heart + "");
                hashMap.put("type", type + "");
                LogUtil.e("我是李华" + type + "lh");
                OkHttpManager.postAsync(GetRequestUrl.makeCurrentHeartUrl(null), hashMap, new OkHttpManager.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        LogUtil.i("e-->" + e);
                    }

                    @Override
                    public void requestSuccess(boolean isSuccess, String data) {
                        // On success, a timed reading is marked as sent in the database, and
                        // `heartObject` is cleared only when it is this same object, so
                        // `running()` stops resending it.
                        if (isSuccess && timed != null) {
                            timed.setSuccess(1);
                            HeartDBManager.update(timed);
                            if (heartObject == timed)
                                heartObject = null;

                        }
                    }
                });
            }
        }
    }

    private void saveHeart(int heart) {
        // Measurement length in whole seconds from `startTime` and `endTime`, written with the
        // reading and the current time as one line to the log file.
        long len = endTime - startTime;
        long lengthTime = len / 1000;
        startTime = 0;
        endTime = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String nowTime = formatter.format(curDate);
        String msg = "心率：" + heart + ",时长：" + lengthTime + ",当前时间：" + nowTime + "\n";
        FileUtil.saveMsg2File(msg);
    }

    private void saveBattery(final int heart) {

        // Needs a non-null `bong`; stores the remaining charge as text with a percent sign under
        // "band_battery", and also writes it with the given reading to the log file.
        bong.fetchBongManager().readBattery(new BatteryCallback() {
            @Override
            public void onReadBatter(int remain) {
                LogUtil.i("onReadBatter() called with: remain = [" + remain + "]");
                SPUtil.put(BandServer.this, "band_battery", remain + "%");

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String nowTime = formatter.format(curDate);
                String msg = heart + ",时间：" + nowTime + ",当前电量：" + remain + "\n";
                FileUtil.saveMsg2File(msg);
            }

            @Override
            public void finished() {
            }

            @Override
            public void onError(Throwable t) {
            }
        });

    }

    //手环是否连接
    public boolean isConnected() {
        // The first driver that exists decides: a non-null `bong` answers even while it is
        // disconnected, then `bandGatt`, then the smart-band flag; when none applies, the result
        // is false.
        boolean state = false;
        if (bong != null) {
            state = bong.isConnected(); //方法：链接是否有效
        } else if (bandGatt != null) {
            state = bandGatt.isConnect();
        } else if (DeviceConstant.isSmartBand(BandServer.this)) {
            SharedPreferences sp = getSharedPreferences(GlobalVariable.SettingSP, Activity.MODE_PRIVATE);
            state = sp.getBoolean("ble_connected", false);
        }
        return state;
    }

    public void disconnect() {    //方法：解绑主动断开手环连接时，必须调用此方法
        LogUtil.i("蓝牙-->BandServer-->disconnect-->断开连接");
        // Asks all three drivers to disconnect without clearing the references, so a later
        // `startBond` can reuse them.
        if (bong != null) {
            bong.disconnect();
        }
        if (bandGatt != null) {
            bandGatt.disconnect();
        }
        BLEServiceOperate.getInstance(this).disConnect();
    }

    public void close() {
        // Closes the GATT driver and disconnects the smart band; `bong` is not touched.
        if (bandGatt != null) {
            bandGatt.close();
        }
        BLEServiceOperate.getInstance(this).disConnect();

    }

    public void removeBand() {
        LogUtil.i("蓝牙-->BandServer-->removeBand-->解除绑定手环");
        device = null;
        Message message = new Message();
        message.what = 3;
        // Ends any countdown and stops measuring while the drivers still exist, because
        // `stopHeartRate` picks its target from them.
        handler.sendMessage(message);
        stopHeartRate();
        if (bong != null) {
            bong.disconnect(); //方法：主动断开手环时，必须调用
            bong = null;
        }
        if (bandGatt != null) {
            bandGatt.disconnect();
            bandGatt = null;
        }

        disconnect();

        // Removes the stored band identity, battery and monitoring settings, so `startBond` has no
        // stored mac and name to connect with.
        SPUtil.remove(this, "band_name");
        SPUtil.remove(this, "band_mac");
        SPUtil.remove(this, "band_battery");

        SPUtil.remove(this, "switch_abnormal_monitoring");
        SPUtil.remove(this, "band_dynamic_monitoring");
        SPUtil.remove(this, "band_time_monitoring_type");
        SPUtil.remove(this, "band_time_monitoring_time");
    }

    private String getBandName() {
        String name = (String) SPUtil.get(this, "band_name", "");
        // The name of `device` wins when present; otherwise the stored name is used, and an empty
        // stored name gives null.
        if (device != null && device.getName() != null && !TextUtils.isEmpty(device.getName())) {
            name = device.getName();
        } else if (name == null || TextUtils.isEmpty(name)) {
            name = null;
        }
        return name;
    }

    /**
     * Kind of Bong measurement in progress: 3 test, 2 sleep, 1 normal, 0 none; `running()` does
     * not restart measuring while it is 1 or 2.
     */
    public int hearttype;
    /**
     * Last uploaded reading that was neither a sport nor a timed reading.
     */
    public int heart;
    /**
     * Timed reading not yet confirmed by the server; `running()` resends it on each pass until the
     * upload succeeds.
     */
    private Heart heartObject;

    /**
     * Does nothing when disconnected; the parameter hides the `hearttype` field, and for a Bong
     * band 0 and -1 mean a default TIME_LENGHT_NORMAL measurement, while other values are used as
     * the length.
     */
    public void startHeartRate(int hearttype) {
        LogUtil.i("手环-->开始测心率 hearttype：" + hearttype);
        if (isConnected()) {
            if (bandGatt != null) {
                bandGatt.startHeartRate(); //手环
            } else if (bong != null) {
                if (hearttype == 0 || hearttype == -1)
                    startHeartBong();
                else
                    startHeartBong(hearttype);
            } else if (DeviceConstant.isSmartBand(BandServer.this)) {
                startHeartSmartBand();
            }
        }
    }

    public void stopHeartRate() {
        // Unlike starting, stopping does not check the connection; the first existing driver gets
        // the stop command.
        if (bandGatt != null) {
            bandGatt.stopHeartRate(); //手环
        } else if (bong != null) {
            stopHeartBong();
        } else if (DeviceConstant.isSmartBand(BandServer.this)) {
            WriteCommandToBLE.getInstance(this).sendRateTestCommand(3);
        }
    }

    public void shakeBand() {
        if (bandGatt != null) {
            bandGatt.shakeBand(); //手环
        } else if (bong != null) {
            // On a Bong band the vibrate command is encoded and queued on the BLE manager, and its
            // success or error is ignored.
            byte[] cmd = CommandApi.encodeVibrate(2);
            bong.getBleManager().addRequest(new XWriteRequest(cmd, new XResponse() {
                @Override
                public void onCommandSuccess() {

                }

                @Override
                public void onError(final Exception e) {
                }
            }));
        } else if (DeviceConstant.isSmartBand(BandServer.this)) {
            WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(this);
            mWriteCommand.findBand(2);
        }
    }

    /**
     * Scan callback for Android before API 21; it follows the same rules as the API 21 callback in
     * `getScanCallback`.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.i("蓝牙-->search扫描-->onLeScan-->" + rssi + "--" + device.getName() + "--" + device.getType() + "--" + device.getAddress());
            if (!isSearchedFirst && !isConnected()) {
                boolean isBandMac = device.getAddress().equals(SPUtil.get(BandServer.this, "band_mac", ""));
                if (device.getAddress() != null && isBandMac && !isConnected()) {
                    connectBand(device.getAddress(), device.getName());
                    stopSearch();
                    isSearchedFirst = true;
                } else if (isConnected()) {
                    stopSearch();
                    isSearchedFirst = true;
                }
            } else {
                stopSearch();
            }
        }
    };

    //定时器监听，处于运动状态
    private void running() {
        // 如果蓝牙未打开，或者手环连接失败，尝试重新连接
        if (!isConnected()) {
            // Reconnects only when Bluetooth is on and a band is bound; otherwise nothing happens
            // on this pass.
            if (BluetoothUtils.isBluetoothEnabled()) {
                if (DeviceConstant.isBoundBand(this)) {
                    startBond();
                }
            }
        } else if (isSport) {
            startHeartRate(-1);
        } else {
            // 0、判断是否是心跳监测时间,定时检测优先级最高,其他都排队等
            long nowTime = System.currentTimeMillis();
            // Timed measurement takes priority: the stored type is an interval in hours, so 2
            // gives 2 × 3 600 000 = 7 200 000 ms, and a last reading three hours old starts a
            // measurement and returns.
            int timingType = (int) SPUtil.get(this, "band_time_monitoring_type", 0);
            if (timingType != 0) {
                long timingTime = (long) SPUtil.get(this, "band_time_monitoring_time", 0L);
                Heart heart = HeartDBManager.queryLast();
                LogUtil.i("手环-->信息-->定时检测1111-->" + (heart != null ? heart.getHeartRate() + "--" + heart.getTime() : "null") + "--" + heartObject);
                // A pending timed reading is sent again; if there is none, the newest database row
                // that is not yet marked as sent becomes the pending one and is sent.
                if (heartObject != null) {
                    LogUtil.i("手环-->信息-->定时检测aaaa");
                    sendHeartNetData(heartObject.getHeartRate(), heartObject);
                } else if (heart != null && heart.getTime() > 0 && heart.getSuccess() == 0) {
                    LogUtil.i("手环-->信息-->定时检测bbbb");
                    heartObject = heart;
                    sendHeartNetData(heartObject.getHeartRate(), heartObject);
                }
                if (heart != null && heart.getTime() > 0) {
                    LogUtil.i("手环-->信息-->定时检测cccc");
                    if (nowTime - heart.getTime() >= timingType * 60 * 60 * 1000) {
                        LogUtil.i("手环-->信息-->定时检测dddd");
                        isTiming = true;
                        startHeartRate(-1);
                        return;
                    }
                } else if (heart == null || heart.getTime() <= 0) {
                    LogUtil.i("手环-->信息-->定时检测eeee");
                    isTiming = true;
                    startHeartRate(-1);
                    return;
                }
            }
            // 1、开启或关闭动态心率监测(心率智能监测开关)
            // 2、开启或关闭异常状态心率监测(心率智能监测开关)
            // 3、心率检测界面(可能无动态监测或者无异常监测开关)
            boolean isAbnormalMonitoring = (boolean) SPUtil.get(this, "switch_abnormal_monitoring", false);
            boolean isDynamicMonitoring = (boolean) SPUtil.get(this, "band_dynamic_monitoring", false);
            boolean isTestHeart = nowTime - testHeartLastTime < 30 * 1000 ? true : false;
            LogUtil.i("手环-->running-->检测-->" + isAbnormalMonitoring + "--" + isDynamicMonitoring + "--" + isTestHeart);
            if (isAbnormalMonitoring || isDynamicMonitoring) {
                // With either monitoring switch on, measuring restarts unless a normal or sleep
                // measurement is already running or a manual test is under way.
                if (hearttype != 1 && hearttype != 2 && !isTestHeart) {
                    startHeartRate(-1);
                }
            } else if (!isTestHeart && !DeviceConstant.isSmartBand(this)) { //非检测,且非智能手环
                stopHeartRate();
            }
        }
    }

    /**
     * Starts the protect service through the in-process `startS2` stub when it is not running; a
     * RemoteException is only logged.
     */
    private void startService2() {
        boolean isRun = AppUtil.isServiceWork(this, "com.zenmevel.service.BandProtectService");
        if (!isRun) {
            try {
                startS2.startService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Every memory-trim level, whatever its value, leads to the same protect-service check.
        startService2();
    }

    /**
     * Stub that starts and stops BandProtectService through the base context; it is called
     * directly inside this process.
     */
    private StrongService startS2 = new StrongService.Stub() {

        @Override
        public void startService() throws RemoteException {
            Intent i = new Intent(getBaseContext(), BandProtectService.class);
            BandServer.this.getBaseContext().startService(i);
        }

        @Override
        public void stopService() throws RemoteException {
            Intent i = new Intent(getBaseContext(), BandProtectService.class);
            BandServer.this.getBaseContext().stopService(i);
        }
    };

    private void searchBand() {
        // Scans only when location and Bluetooth are both enabled; it starts a 60-second countdown
        // and uses the LE API that matches the SDK level.
        if (isLocationEnabled() && BluetoothUtils.isBluetoothEnabled()) {
            isSearchedFirst = false;
            LogUtil.i("蓝牙-->searchBD2扫描-->版本判断" + Build.VERSION.SDK_INT + "--" + Build.VERSION_CODES.LOLLIPOP);
            //开始搜索
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            startCountDown(TIME_LENGHT_TEST);
            if (Build.VERSION.SDK_INT < 21) {
                //4.4
                bluetoothAdapter.startLeScan(leScanCallback);
            } else {
                //5.0
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                bluetoothLeScanner.startScan(DeviceConstant.getFilter(), getScanSettings(), getScanCallback());
                LogUtil.i("蓝牙-->searchBD2扫描-->开始搜索");
            }
        }
    }

    private ScanCallback getScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Built once and reused, so `stopSearch` stops the same callback instance that started
            // the scan.
            if (scanCallback != null)
                return scanCallback;

            scanCallback = new ScanCallback() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    LogUtil.i("蓝牙-->searchBD2扫描-->onScanResult-->" + callbackType + "--" + result.getDevice().getName() + "--" + result.getDevice().getType()
                            + "--" + result.getDevice().getAddress() + "---Rssi：" + result.getRssi() + "--" + isSearchedFirst);

                    // Connects to the stored mac only while no search has succeeded and nothing is
                    // connected, then stops the scan; any later result only stops it.
                    if (!isSearchedFirst && !isConnected()) {
                        boolean isBandMac = result.getDevice().getAddress().equals(SPUtil.get(BandServer.this, "band_mac", ""));
                        if (result.getDevice().getAddress() != null && isBandMac && !isConnected()) {
                            connectBand(result.getDevice().getAddress(), result.getDevice().getName());
                            stopSearch();
                            isSearchedFirst = true;
                        } else if (isConnected()) {
                            stopSearch();
                            isSearchedFirst = true;
                        }
                    } else {
                        stopSearch();
                    }
                }
            };
        }
        return scanCallback;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings getScanSettings() {
        // Low-latency scanning on all levels, with sticky match mode added from Android M on,
        // where that setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setMatchMode(ScanSettings.MATCH_MODE_STICKY)
                    .build();
        } else {
            return new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
        }
    }

    public boolean isLocationEnabled() {
        // From API 19 on, the location mode must not be off, and a missing setting counts as
        // disabled; below 19, an empty allowed-providers string counts as disabled.
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                    ret = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                ret = false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                ret = false;
            }
        }
        return ret;
    }

    private void stopSearch() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        LogUtil.i("蓝牙-->stopSearch-->0000");
        // Stops the scan with the same API that `searchBand` used for this SDK level, skipping the
        // call when the adapter or scanner is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil.i("蓝牙-->stopSearch-->111");
            if (scanCallback != null && bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null && bluetoothAdapter != null) {
                LogUtil.i("蓝牙-->stopSearch-->333");
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        } else {
            LogUtil.i("蓝牙-->stopSearch-->222");
            if (leScanCallback != null && bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    public void playQuick() {

        // Outside APP_TYPE 2 and 3, the raw sound is created once and loops until `onDestroy`
        // releases it; later calls find the player and do nothing.
        if (RequestUrl.APP_TYPE != 2 && RequestUrl.APP_TYPE != 3) {

            if (quickPlayer == null) {
                quickPlayer = MediaPlayer.create(this, R.raw.quick);
                quickPlayer.setLooping(true);
                quickPlayer.start();// 启动音乐
            }
        }

    }

    /**
     * GATT drivers report state strings, which are rebroadcast unchanged, and readings, which go
     * to `dealHeart` as type 0.
     */
    private GattCommon.GattListener listener = new GattCommon.GattListener() {
        @Override
        public void state(String str) {
            LogUtil.i("state-->蓝牙-->服务-->状态：" + str);
            sendBongBroadcast(str);
        }

        @Override
        public void bandHeart(int heart) {
            dealHeart(heart, 0);
        }
    };

    /**
     * Smart-band reconnect delay counted down by handler message 333 while `isDelay` is set.
     */
    private int smantBandTime = 0;
    private boolean isDelay = false;

    boolean isDisconnect = false;

    /**
     * Restarts measuring on the GATT driver when run, if one exists; `onDestroy` removes it from
     * the handler queue.
     */
    Runnable runnableHeart = new Runnable() {
        @Override
        public void run() {
            if (bandGatt != null)
                bandGatt.startHeartRate();
        }
    };

    /**
     * Volatile so that the polling thread sees a false written by `onDestroy` or by the rate
     * listener, and ends its loop.
     */
    volatile boolean isThreadHeart = false;
    private RateChangeListener rateChangeListener = new RateChangeListener() {
        @Override
        public void onRateChange(int heart, int status) {
            LogUtil.i("蓝牙-->心率-->onRateChange:" + heart + "--" + status);
            // Accepts any positive reading and also status 0; with dynamic monitoring on, each
            // reading is uploaded and a single thread resends the measuring command every second.
            if (heart > 0 || status == 0) {

                boolean isHeartMonitoring = (boolean) SPUtil.get(BandServer.this, "band_dynamic_monitoring", false);
                if (isHeartMonitoring) {
                    sendHeartNetData(heart);

                    // The flag is checked and set before the thread starts, so repeated readings
                    // do not start a second polling thread.
                    if (!isThreadHeart) {
                        isThreadHeart = true;
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                while (isThreadHeart){
                                    startHeartSmartBand();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }

                } else {
                    // With dynamic monitoring off, polling ends and the reading goes to
                    // `dealHeart` as type 2.
                    isThreadHeart = false;
                    dealHeart(heart, 2);
                }
            }
        }
    };

    private void dealHeart(final int heart, int type) {
        LogUtil.i("heart-->蓝牙-->服务-->心率-->" + heart + " type" + type + "李华");
        boolean isAbnormalMonitoring = (boolean) SPUtil.get(BandServer.this, "switch_abnormal_monitoring", false);
        boolean isDynamicMonitoring = (boolean) SPUtil.get(BandServer.this, "band_dynamic_monitoring", false);
        // Type 0 is a GATT reading, 1 a Bong reading and 2 a smart-band reading; a GATT reading
        // with either switch on restarts measuring and uploads positive values at once.
        if (type == 0) {
            if (isAbnormalMonitoring || isDynamicMonitoring) {
                startHeartRate(-1);
                if (heart > 0)
                    sendHeartNetData(heart);
            }
        }
        // A smart-band reading with both switches off stops measuring.
        if (type == 2 && !isAbnormalMonitoring && !isDynamicMonitoring) {//非数据监测且没开开关  就关掉测脉
            stopHeartRate();
        }
        // Every positive reading updates the stored average, and then exactly one of three things
        // happens: it is added to sport statistics, stored as a timed reading, or uploaded.
        if (heart > 0) {
            // 保存均值数据
            ZenmevelUtil.saveHeartAverage(heart);

            if (isSport) {
                //添加心率到统计
                heartSport.add(heart);
                // During sport, a GATT reading also restarts measuring, and the method returns
                // before any upload.
                if (type == 0) {
                    startHeartRate(-1);
                }
                return;
            } else if (isTiming) {
                LogUtil.i("手环-->信息-->定时检测ffff");
                //定时检测心率结束，保存到本地
                isTiming = false;
                heartObject = new Heart();
                heartObject.setTime(System.currentTimeMillis());
                heartObject.setHeartRate(heart);
                heartObject.setSuccess(0);
                HeartDBManager.add(heartObject);
            } else {
                endTime = System.currentTimeMillis();
                this.heart = heart;
                sendHeartNetData(heart);
            }
        }
    }

    private void connectSmantBand(String mac) {
        // Gets the SDK's database instance, then sets the status callback, which connects again
        // when the service reports it is connected, and attaches the result callback before asking
        // for the connection.
        UTESQLOperate.getInstance(this);
        BLEServiceOperate mBLEServiceOperate = BLEServiceOperate.getInstance(this);
        mBLEServiceOperate.setServiceStatusCallback(serviceStatusCallback);
        BluetoothLeService mBluetoothLeService = mBLEServiceOperate.getBleService();
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setICallback(iCallback);
        }
        mBLEServiceOperate.connect(mac);
    }

    public void delayTime() {
        // Reconnects the smart band on the fifth 333 message after this call.
        isDelay = true;
        smantBandTime = 4;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
