/*
 * Runs a foreground service that keeps one wristband connected over Bluetooth, measures its heart
 * rate on a schedule and posts the readings to the server. Three connection back ends coexist: a
 * Bong SDK object, a GATT wrapper held in bandGatt, and the smart-band SDK singletons.
 * isConnected, startHeartRate and stopHeartRate each check these back ends in a fixed order. Two
 * clocks drive the work, the system minute tick and a watchdog thread that posts to the shared
 * handler, and both end up in running(), which connects, measures or stops. Every reading from any
 * back end goes through dealHeart and then sendHeartNetData, while connection states are
 * rebroadcast through sendBongBroadcast. The fields type, hearttype, isTiming and heartObject
 * carry state between these callbacks, and a null handler marks the service as destroyed.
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
import com.zenmevel.bd.HeartDBManager;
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
import com.zenmevel.model.State;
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
 * Clients bind and receive MyBinder, whose getService returns this same instance. They then call
 * public methods such as startBond, startHeartRate or removeBand directly on the service object.
 */
public class BandServerBackups2 extends Service {

    private MyBinder mBinder = new MyBinder();
    /**
     * Pending request for the next connection: 1 leads to startHeartRate(2), 2 to
     * startHeartRate(0) and 0 to stopHeartRate. It is set from intents and startBond. It is acted
     * on at once if already connected, or later in mBleStateReceiver on CONNECTED, and it is reset
     * to 0 after either heart request runs.
     */
    private int type;
    private ScanCallback scanCallback;
    /**
     * GATT wrapper for the MI2 and GetFit bands. startHeartRate, stopHeartRate and shakeBand check
     * it before bong, so while it is non-null their commands go to it.
     */
    public BandGattCommon bandGatt;
    /**
     * Bong SDK handle, created lazily by initBong. While non-null it takes priority over bandGatt
     * in isConnected and in the showBound methods.
     */
    public Bong bong;
    /**
     * Looping player that playQuick creates once and onDestroy releases.
     */
    private MediaPlayer quickPlayer;
    /**
     * Partial wake lock taken in onCreate and released in onDestroy, so the CPU keeps running the
     * watchdog thread and the countdown timer while the screen is off.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Set to true by startBond when it begins a new connection and by the DISCONNECTING state.
     * mBleStateReceiver only posts handler message 2 on CONNECTION_BREAK while this is false.
     */
    boolean isDisconnect = false;

    public class MyBinder extends Binder {
        public BandServerBackups2 getService() {
            return BandServerBackups2.this;
        }
    }

    /**
     * Band handed in through the drive extra or setDevice. When it is set, its name overrides the
     * stored band_name in getBandName, and its name and address go into every status broadcast. It
     * is also the connection target when no band is bound yet.
     */
    private BluetoothDevice device;
    /**
     * Time of the last manual heart test, written by callers. running() leaves measurement alone
     * for 30 seconds after it, so a test in progress is neither stopped nor restarted.
     */
    public long testHeartLastTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            // Binding only records the request type and the device. Unlike onStartCommand it
            // starts no connection, so a service that is only bound waits for the periodic check
            // or an explicit startBond call.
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

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        // 每分钟的时间广播
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK is only delivered to receivers registered at runtime, so this
        // registration is what makes running() fire once a minute. It is undone in onDestroy.
        registerReceiver(timeChangeReceiver, intentFilter);

        IntentFilter statusFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Adapter state changes reconnect on STATE_ON and tear the link down on STATE_OFF, as
        // handled in mStatusReceive.
        registerReceiver(mStatusReceive, statusFilter);

        // Starts the companion protection service right away if it is not already running.
        startService2();

        // 每秒检查守护服务，每30秒检测一次手环状态并刷新通知
        new Thread() {
            // Counts loop passes. Message 222 goes out whenever position is a multiple of 30,
            // which means shortly after creation and then about every 30 seconds, given the
            // one-second sleep.
            int position = 0;
            @Override
            public void run() {
                // The loop lives as long as the service: onDestroy sets handler to null, which
                // ends it after the current sleep. Each send first copies handler into a local, so
                // a concurrent null from onDestroy cannot strike between the check and the call.
                while (handler != null) {
                    // If the named service is not found running, message 111 asks the handler to
                    // call startService2 on the main thread. This can repeat every second until
                    // the service is found.
                    boolean isRun = AppUtil.isServiceWork(BandServerBackups2.this, "com.angels.floatwindow.service.WorldProtectService");
                    if (!isRun) {
                        Message msg = Message.obtain();
                        msg.what = 111;
                        Handler h = handler;
                        if (h != null) h.sendMessage(msg);
                    }

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtil.i("service-->BandService-->run");
                    // Worked example: the passes with position 0, 30 and 60 meet the test, so
                    // running() and a notification refresh happen about 30 seconds apart.
                    if ((position++) % 30 == 0) {
                        Message message = Message.obtain();
                        message.what = 222;
                        Handler h = handler;
                        if (h != null) h.sendMessage(message);
                    }
                }
            }
        }.start();


        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BandServerBackups2.class.getName());
        // Acquired without a timeout, so the lock is held until onDestroy releases it.
        wakeLock.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("bandServer-->onStartCommand" + flags + "--" + startId);
        // Each start may change the requested action and the target device before the connection
        // attempt below.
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

        // Connects, or, if the band is already connected, carries out the request in type at once.
        startBond(type);
        // Promotes the service to the foreground with the current connection title. Message 222
        // refreshes this notification later.
        startNotification("");
        // The null check inside playQuick turns repeated start commands into no-ops.
        playQuick();
        // The Service base implementation returns a sticky start mode whatever the flags argument
        // holds. The system may therefore restart the service with a null intent, which the null
        // check above handles.
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * Periodic decision step, called from the minute tick and from handler message 222. When
     * disconnected, it reconnects only if Bluetooth is on and a band is bound. When connected,
     * sport mode measures continuously. Otherwise the timed check runs first and may return after
     * starting a measurement, and then the monitoring switches decide whether to keep measuring or
     * stop.
     */
    private void running() {
        if (!isConnected()) {
            // 未连接手环
            if (BluetoothUtils.isBluetoothEnabled() && DeviceConstant.isBoundBand(BandServerBackups2.this)) {
                // startBond() passes type 0, so a reconnect made here ends in stopHeartRate rather
                // than a heart request.
                startBond();
            }

        } else {
            // In sport mode every pass re-arms measurement, and dealHeart collects the readings
            // into heartSport.
            if (isSport) {
                // 运动
                startHeartRate(-1);
            } else {
                long nowTime = System.currentTimeMillis();

                // 定时检测
                int timingType = (int) SPUtil.get(BandServerBackups2.this, "band_time_monitoring_type", 0);
                // band_time_monitoring_type holds the check interval in hours, and 0 turns timed
                // checks off.
                if (timingType != 0) {
                    long timeMonitoring = (long) SPUtil.get(BandServerBackups2.this, "band_time_monitoring_time", 0L);

                    // Most recent stored reading from the local heart table. It is used both to
                    // retry an upload and to measure how long ago the last check ran.
                    Heart heart = HeartDBManager.queryLast();
                    LogUtil.i("手环-->信息-->定时检测1111-->" + (heart != null ? heart.getHeartRate() + "--" + heart.getTime() : "null") + "--" + heartObject);

                    // A timed reading the server has not yet confirmed is resent on every pass.
                    // sendHeartNetData clears heartObject on success, and that stops the retries.
                    if (heartObject != null) {
                        LogUtil.i("手环-->信息-->定时检测aaaa");
                        sendHeartNetData(heartObject.getHeartRate(), heartObject);

                    } else if (heart != null && heart.getTime() > 0 && heart.getSuccess() == 0) {
                        // 上次未上传成功的心率
                        LogUtil.i("手环-->信息-->定时检测bbbb");
                        // Adopts the unsent stored record, so later passes retry the same object
                        // and its success flag can be written back.
                        heartObject = heart;
                        sendHeartNetData(heartObject.getHeartRate(), heartObject);
                    }

                    if (heart != null && heart.getTime() > 0) {
                        LogUtil.i("手环-->信息-->定时检测cccc");
                        // Interval check in milliseconds. Example: timingType 2 gives 2*60*60*1000
                        // = 7,200,000, so a last reading 2.5 hours old (9,000,000 ms) passes and a
                        // measurement starts. The product uses int arithmetic, which stays exact
                        // up to 596 hours.
                        if (nowTime - heart.getTime() >= timingType * 60 * 60 * 1000) {
                            LogUtil.i("手环-->信息-->定时检测dddd");
                            // isTiming makes dealHeart treat the next positive reading as a timed
                            // record, which is stored locally first and then uploaded.
                            isTiming = true;
                            startHeartRate(-1);
                            // Returning skips the switch checks below, so this pass does not stop
                            // the timed measurement.
                            return;
                        }
                    } else if (heart == null || heart.getTime() <= 0) {
                        // With no usable stored record, the first timed measurement starts at
                        // once.
                        LogUtil.i("手环-->信息-->定时检测eeee");
                        isTiming = true;
                        startHeartRate(-1);
                        return;
                    }
                }

                boolean isAbnormalMonitoring = (boolean) SPUtil.get(BandServerBackups2.this, "switch_abnormal_monitoring", false);
                boolean isDynamicMonitoring = (boolean) SPUtil.get(BandServerBackups2.this, "band_dynamic_monitoring", false);
                // True within 30,000 ms of the last manual test. For example, a test started 20
                // seconds ago leaves measurement untouched.
                boolean isTestHeart = (nowTime - testHeartLastTime) < 30 * 1000 ? true : false;
                LogUtil.i("手环-->running-->检测-->" + isAbnormalMonitoring + "--" + isDynamicMonitoring + "--" + isTestHeart);
                // With neither monitoring switch on, any running measurement is stopped unless a
                // manual test is still in its 30-second window.
                if (!isAbnormalMonitoring && !isDynamicMonitoring) {
                    if (!isTestHeart) {
                        stopHeartRate();
                    }
                } else {
                    // hearttype 1 or 2 means a Bong measurement of normal or sleep length was
                    // started and has not been stopped, so it is not restarted. Values 0 and 3
                    // (test length) do lead to a restart.
                    if (hearttype != 1 && hearttype != 2 && !isTestHeart) {
                        startHeartRate(-1);
                    }
                }
            }
        }
    }

    /**
     * Leaves sport mode, so running() returns to timed and switch-based measurement.
     */
    public void initData() {
        isSport = false;
    }

    private int num = 0;
    /**
     * Builds the foreground notification. The title reflects isConnected at the moment of the
     * call, and meg becomes the body text.
     */
    private void startNotification(String meg) {
        String title;
        if (isConnected()) {
            title = "手环已连上";
        } else {
            title = "未连接手环";
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

        // Calling startForeground again with the same id 273 replaces the notification on screen,
        // which is how the periodic refresh updates the title.
        Notification noti = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(meg)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();

        // 1.将Service设置为前台Service
        startForeground(273, noti);
    }

    /**
     * Creates a new Bong for the application and listens for its local state broadcasts.
     */
    private void initBong() {
        bong = new Bong(getApplication());
        // Unregistering first keeps exactly one registration when initBong runs again.
        // LocalBroadcastManager ignores the removal of a receiver that is not registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBleStateReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBleStateReceiver, new IntentFilter("cn.dalrerel.bong.ble_state_change"));
    }

    /**
     * Reconnects without a heart request. Type 0 ends in stopHeartRate once the band is connected.
     */
    public void startBond() {
        startBond(0);
    }

    /**
     * @param type
     */
    public void startBond(int type) {
        // A type 1 heart request resets the public heart field to 0 before the new measurement.
        if (type == 1) {
            heart = 0;
        }
        this.type = type;

        LogUtil.i("蓝牙-->手环-->开始:" + type + "--" + bong + "--" + DeviceConstant.isBandBong(getBandName()) + "--" + getBandName() + "--" + device);
        // A Bong-type band name creates the SDK handle before the connection check, so isConnected
        // can ask it.
        if (DeviceConstant.isBandBong(getBandName()) && bong == null) {
            LogUtil.i("蓝牙-->手环-->bong的初始化");
            initBong();
        }

        // When already connected, this reports CONNECTED and carries out the request now instead
        // of waiting for the state receiver.
        if (isConnected()) {
            LogUtil.i("蓝牙-->手环-->已经连上了" + type);
            sendBongBroadcast("CONNECTED");
            if (type == 1) {
                // 心率
                startHeartRate(2);
                // Reset, so a later CONNECTED broadcast does not repeat the heart request.
                this.type = 0;
            } else if (type == 2) {
                startHeartRate(0);
                this.type = 0;
            } else if (type == 0) {
                stopHeartRate();
            }

        } else {
            // While this flag is true, a CONNECTION_BREAK broadcast does not post handler message
            // 2.
            isDisconnect = true;

            // 连接手环
            String mac = (String) SPUtil.get(BandServerBackups2.this, "band_mac", "");
            String bandName = (String) SPUtil.get(BandServerBackups2.this, "band_name", "");
            // A bound band is reconnected from the stored band_mac and band_name. Otherwise the
            // device passed in last is tried, and with neither, nothing happens.
            if (DeviceConstant.isBoundBand(BandServerBackups2.this)) {
                LogUtil.i("蓝牙-->手环-->开始连接本地手环地址：" + mac + "--" + bandName);
                connectBand(mac, bandName);
            } else {
                if (device != null && device.getAddress() != null && !TextUtils.isEmpty(device.getAddress())) {
                    LogUtil.i("蓝牙-->手环-->开始连接搜索到的手环地址：" + device.getAddress());
                    connectBand(device.getAddress(), device.getName());
                }
            }
        }
    }

    /**
     * 连接手环
     *
     * @param mac      地址
     * @param bandName 手环名称
     */
    private void connectBand(String mac, String bandName) {
        // Chooses the back end from the band name. MI2 and GetFit bands get a fresh GATT wrapper
        // after any older connection is torn down, and Smart band names go to the pedometer SDK.
        // Any other name goes to the Bong SDK with a 60-second countdown.
        if (DeviceConstant.isBandMI2(bandName)) {
            // For an already bound MI2 band, a BLE scan also starts, and a scan hit on the stored
            // band_mac calls connectBand again.
            if (DeviceConstant.isBoundMI2(this)) {
                searchBand();
            }

            LogUtil.i("蓝牙-->手环-->判断出是小米手环2 开始连接");
            if (bong != null) {
                bong.disconnect();
                bong = null;
            }
            // The previous wrapper is shut down before the reference is overwritten, because no
            // other field keeps a handle to it.
            if (bandGatt != null) {
                bandGatt.disconnect();
                bandGatt.close();
            }
            // The new wrapper reports states and readings through listener, which forwards them to
            // sendBongBroadcast and dealHeart.
            bandGatt = new BandMi2Gatt(getApplicationContext());
            bandGatt.setGattListener(listener);
            bandGatt.connect(mac);
        } else if (DeviceConstant.isBandGetFit(bandName)) {
            if (DeviceConstant.isBoundGetFit(this)) {
                searchBand();
            }

            LogUtil.i("蓝牙-->手环-->判断出是gitfit2.0 开始连接");
            if (bong != null) {
                bong.disconnect();
                bong = null;
            }
            if (bandGatt != null) {
                bandGatt.disconnect();
                bandGatt.close();
            }
            bandGatt = new BandGetfitGatt(getApplicationContext());
            bandGatt.setGattListener(listener);
            bandGatt.connect(mac);
        } else if (DeviceConstant.isSmartBand(bandName)) {

            LogUtil.i("蓝牙-->手环-->判断出是Smart band 开始连接");
            // Called for its side effect of creating the SDK's singleton; the return value is not
            // kept.
            UTESQLOperate.getInstance(this);
            BLEServiceOperate mBLEServiceOperate = BLEServiceOperate.getInstance(this);
            // Connection results arrive on iCallback, which records them in the ble_connected
            // preference that isConnected reads for this band type. The callback is only attached
            // if the SDK's BLE service object already exists.
            mBLEServiceOperate.setServiceStatusCallback(serviceStatusCallback);
            BluetoothLeService mBluetoothLeService = mBLEServiceOperate.getBleService();
            if (mBluetoothLeService != null) {
                mBluetoothLeService.setICallback(iCallback);
            }

            // CONNECTING is broadcast whatever connect returns; the return value is only logged.
            boolean connect = mBLEServiceOperate.connect(mac);
            sendBongBroadcast(BandGattCommon.CONNECTING);
            LogUtil.i("蓝牙-->手环-->开始连接" + connect);
        } else {
            // bandGatt is checked before bong in startHeartRate, stopHeartRate and shakeBand, so
            // it is cleared here for those commands to reach bong.
            if (bong == null) {
                initBong();
            }

            if (bandGatt != null) {
                bandGatt.disconnect();
                bandGatt = null;
            }

            LogUtil.i("手环-->连接手环");
            bong.connect(mac, null);
            // Only a plain connect (type 0) asks for the bind-start screen. It takes effect only
            // if bong already reports connected, since bandGatt was just cleared.
            if (type == 0) showBoundStart();

            // Starts the 60-second timeout. Message 3 on CONNECTED stops it; otherwise message 2
            // broadcasts CONNECTION_BREAK.
            startCountDown(2);
        }
    }

    /**
     * Status from the pedometer SDK's service is only logged.
     */
    private ServiceStatusCallback serviceStatusCallback = new ServiceStatusCallback() {

        @Override
        public void OnServiceStatuslt(int status) {
            LogUtil.i("蓝牙-->smart band-->OnServiceStatuslt:" + status);
        }
    };

    private ICallback iCallback = new ICallback() {

        @Override
        public void OnResult(boolean isSuccess, int requestType) {
            LogUtil.i("蓝牙-->smart band-->OnResult:" + isSuccess + "--" + requestType);
            // Request codes 19 and 20 keep the ble_connected preference in step with the link.
            // isConnected and startHeartSmartBand read that flag instead of asking the SDK.
            switch (requestType) {
                case 19:// Callback disconnection

                    sendBongBroadcast(BandGattCommon.DISCONNECTING);
                    getSharedPreferences(GlobalVariable.SettingSP, MODE_PRIVATE).edit().putBoolean("ble_connected", false).apply();
                    break;

                case 20:// Callback connect successful
                    sendBongBroadcast(BandGattCommon.CONNECTED);

                    SharedPreferences sp = getSharedPreferences(GlobalVariable.SettingSP, MODE_PRIVATE);
                    sp.edit().putBoolean("ble_connected", true).apply();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void OnDataResult(boolean isSuccess, int requestType, byte[] data) {
            LogUtil.i("蓝牙-->smart band-->OnResult:" + isSuccess + "--" + requestType + HexStringUtils.bcd2Str16(data));
        }

        @Override
        public void onCharacteristicWriteCallback(int paramInt) {
            LogUtil.i("蓝牙-->smart band-->onCharacteristicWriteCallback:" + paramInt);
        }

        @Override
        public void onIbeaconWriteCallback(boolean isSet, int state, int majorMinor, String uuid) {
            LogUtil.i("蓝牙-->smart band-->onIbeaconWriteCallback:" + isSet + "--" + state + "--" + majorMinor + "--" + uuid);
        }

        @Override
        public void onQueryDialModeCallback(boolean isQuery, int menu, int dialCount, int imageWidthAndHeigth) {
            LogUtil.i("蓝牙-->smart band-->onQueryDialModeCallback:" + isQuery + "--" + menu);

        }

        @Override
        public void onControlDialCallback(boolean isOk, int controlType, int dialCount) {
            LogUtil.i("蓝牙-->smart band-->onControlDialCallback:" + isOk + "--" + controlType);

        }

        @Override
        public void onSportsTimeCallback(boolean isOk, String time, int sportsType, int error) {
            LogUtil.i("蓝牙-->smart band-->onSportsTimeCallback:" + isOk + "--" + sportsType);
        }

    };

    /**
     * getter:获得bong
     *
     * @return
     */
    public Bong getBong() {
        return bong;
    }

    public void showBoundSuccess() {
        // Prefers the Bong screen when bong is connected and falls back to the GATT wrapper. With
        // neither, nothing is shown.
        if (bong != null && bong.isConnected()) {
            bong.fetchBongManager().showBindSuccess(new ResultCallbackX());

        } else if (bandGatt != null) {
            bandGatt.showBoundSuccess();
        }
    }

    public void showBoundStart() {
        // The Bong path also vibrates the band right after requesting the bind-start screen.
        if (bong != null && bong.isConnected()) {
            bong.fetchBongManager().showBindStart(new ResultCallbackX());
            bong.fetchBongManager().vibrateBong(new ResultCallbackX());
        } else if (bandGatt != null) {
            bandGatt.showBoundStart();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i("bandServer-->onUnbind");

        // Unbinding only stops a Bong scan; the connection and the service stay up.
        if (bong != null) {
            bong.stopLeScan();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("bandServer-->onDestroy");

        if (bong != null) {
            bong.stopLeScan();
        }

        // Matches the registration made in initBong.
        LocalBroadcastManager.getInstance(BandServerBackups2.this).unregisterReceiver(mBleStateReceiver);

        // Cancels the countdown timer, so its task stops posting.
        timeEnd();

        // Clearing handler ends the watchdog loop from onCreate and makes the countdown task drop
        // its ticks, since both copy it into a local and skip when it is null.
        if (handler != null) {
            handler.removeCallbacks(runnableHeart);

            handler = null;
        }

        // mStatusReceive and timeChangeReceiver were registered in onCreate, so both are
        // unregistered here.
        if (mStatusReceive != null) {
            unregisterReceiver(mStatusReceive);
        }

        unregisterReceiver(timeChangeReceiver);


        // Removes the notification along with the foreground state.
        stopForeground(true);

        // Nulling after release keeps a second pass from releasing the lock again.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        // Stops, resets and releases the player, then drops the reference so playQuick could
        // create a new one.
        if (quickPlayer != null) {
            quickPlayer.stop();
            quickPlayer.reset();
            quickPlayer.release();
            quickPlayer = null;
        }
    }

    /**
     * Set once a scan has found and connected the stored band, or has found the band already
     * connected, and from then on the scan callbacks stop scanning. searchBand resets it before
     * each new scan.
     */
    private boolean isSearchedFirst;

    /**
     * Reacts to adapter power changes, as registered in onCreate.
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("蓝牙-->001--intent.getAction():" + intent.getAction());
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                    LogUtil.i("蓝牙-->002--blueState:" + blueState);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON:
                            LogUtil.i("蓝牙-->==========蓝牙设备搜索中...");
                            // The adapter has just come on, so a connection is tried with no heart
                            // request.
                            startBond();
                            break;

                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.i("蓝牙STATE_TURNING_OFF...");
                            break;

                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.i("蓝牙-->==========蓝牙STATE_OFF...");
                            // With the adapter off, every back end's link is dropped, and then the
                            // GATT wrapper and the SDK connection are closed.
                            disconnect();
                            close();
                            break;

                        default:
                            break;
                    }

                    break;

                case BluetoothDevice.ACTION_FOUND:
                    LogUtil.i("蓝牙-->搜索到设备ACTION_FOUND");
                    BluetoothAdapter bluetoothAdapter2 = BluetoothAdapter.getDefaultAdapter();
                    if (isSearchedFirst || isConnected() || !DeviceConstant.isBoundBand(context)) {
                        bluetoothAdapter2.cancelDiscovery();
                        return;
                    }

                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtil.i("蓝牙-->搜索到设备：" + bluetoothDevice.getAddress() + "--" + bluetoothDevice.getName() + "--" + bluetoothDevice.getType());
                    boolean isBandMac = device.getAddress().equals(SPUtil.get(BandServerBackups2.this, "band_mac", ""));
                    if (device.getAddress() != null && isBandMac && !isConnected()) {
                        connectBand(device.getAddress(), device.getName());
                        bluetoothAdapter2.cancelDiscovery();
                        isSearchedFirst = true;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (scanCallback != null) {
                                bluetoothAdapter2.getBluetoothLeScanner().stopScan(scanCallback);
                            }
                        } else {
                            if (leScanCallback != null) {
                                bluetoothAdapter2.stopLeScan(leScanCallback);
                            }
                        }
                    } else {
                        if (isConnected()) {
                            bluetoothAdapter2.stopLeScan(leScanCallback);
                            isSearchedFirst = true;
                        }
                    }

                    break;

                default:

                    break;
            }

        }
    };

    // 手环广播
    private BroadcastReceiver mBleStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Local broadcast from the Bong SDK carrying a state string and the band address.
            String state = intent.getStringExtra("state");
            String address = intent.getStringExtra("address");
            LogUtil.i("手环-->状态-->" + state + "--" + address + "--" + isDisconnect);



            // On CONNECTED, an unbound band gets the bind-start screen and a CONNECTED broadcast.
            // A bound one is reported as BOUND and has automatic heart measurement switched on.
            if (TextUtils.equals(state, "CONNECTED")) {
                if (!DeviceConstant.isBoundBand(context)) {
                    // 第一次连接
                    showBoundStart();

                    sendBongBroadcast(BandGattCommon.CONNECTED);
                } else {
                    // 以前绑定过手环mac地址在sp中存在
                    sendBongBroadcast(BandGattCommon.BOUND);
                    // Turns on the band's own periodic heart measurement through the SDK.
                    bong.fetchBongManager().setAutoMeasureHeart(true, new ResultCallbackX());

                }

                // Message 3 cancels the connection countdown started in connectBand.
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);

                // Runs the request stored in type now that the link is up, with the same mapping
                // as in startBond.
                if (BandServerBackups2.this.type == 1) {
                    // 心率
                    startHeartRate(2);
                    BandServerBackups2.this.type = 0;
                } else if (BandServerBackups2.this.type == 0) {
                    stopHeartRate();

                }else if (BandServerBackups2.this.type == 2) {
                    startHeartRate(0);
                    BandServerBackups2.this.type = 0;
                }
            } else if (TextUtils.equals(state, "CONNECTING")) {

                sendBongBroadcast("CONNECTING");
            } else if (TextUtils.equals(state, "CONNECTION_BREAK")) {

                // Message 2 stops the countdown and broadcasts CONNECTION_BREAK from the handler.
                // It is only posted while isDisconnect is false, and the state is broadcast below
                // in either case.
                if (!isDisconnect) {
                    isDisconnect = false;

                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }

                sendBongBroadcast("CONNECTION_BREAK");
            } else if (TextUtils.equals(state, "DISCONNECTING")) {

                // Records that a disconnect is under way, so a following CONNECTION_BREAK does not
                // post message 2.
                isDisconnect = true;

                sendBongBroadcast("DISCONNECTING");
            } else {
                // Any other state is passed through unchanged.
                sendBongBroadcast(state);
            }

        }

    };

    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK:

                    LogUtil.i("heart-->广播-->时间--> 同步" + isSport);
                    // Each minute tick runs the periodic decision step.
                    running();

                    break;

                case Intent.ACTION_TIME_CHANGED:

                    break;

                case Intent.ACTION_TIMEZONE_CHANGED:

                    break;

            }

        }
    };

    /**
     * Sport mode flag. While it is true, running() keeps measuring and dealHeart collects readings
     * in heartSport instead of uploading them. initData clears it.
     */
    public boolean isSport = false;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Last ordinary heart value from dealHeart, or 0 after a type 1 startBond.
     */
    public int heart;

    /**
     * Broadcasts a band state under the action com.zenmevel.BongService. Name and mac come from
     * device when it is set, otherwise from the stored band_name and band_mac. The stored values
     * are only added when the name is non-empty, so without a device or a stored name only the
     * state is sent.
     */
    private void sendBongBroadcast(String state) {
        String name = (String) SPUtil.get(this, "band_name", "");
        String mac = (String) SPUtil.get(this, "band_mac", "");
        Intent intent = new Intent();
        intent.putExtra("state", state);
        if (device != null) {
            // 第一次连接成功连接的手环
            intent.putExtra("name", device.getName());
            intent.putExtra("mac", device.getAddress());
        } else {
            if (!TextUtils.isEmpty(name)) {
                intent.putExtra("name", name);
                intent.putExtra("mac", mac);
            }
        }
        intent.setAction("com.zenmevel.BongService");
        sendBroadcast(intent);
    }

    /**
     * Seconds left on the countdown. startCountDown sets it to 60, handler message 0 decrements it
     * and timeEnd zeroes it.
     */
    public int time;
    /**
     * Measurement lengths passed to readHeartValue. startHeartBong maps 2, 60 and 30 to hearttype
     * 3, 2 and 1.
     */
    private static final int TIME_LENGHT_NORMAL = 30;
    private static final int TIME_LENGHT_SLEEP = 60;
    private static final int TIME_LENGHT_TEST = 2;

    /**
     * Start time in whole seconds since the epoch. setStartSportModel and setStopSportModel share
     * it, so the stop call names the same session.
     */
    int sport_start_time;
    /**
     * Kind of Bong measurement in progress: 1 for normal, 2 for sleep and 3 for test length, with
     * 0 after stopHeart. running() does not restart a measurement while this is 1 or 2.
     */
    public int hearttype;
    /**
     * Set when running() starts a scheduled measurement. dealHeart clears it on the next positive
     * reading and stores that reading as a timed record.
     */
    private boolean isTiming = false;

    /**
     * 倒计时
     *
     * @param what
     */
    private void startCountDown(int what) {
        // Any earlier timer is cancelled first, so only one countdown runs.
        timeEnd();
        // Worked trace: the ticks at about 0 s through 59 s see time fall from 60 to 1 and post
        // message 0, and each of these decrements time. The tick near 60 s sees 0 and posts what,
        // which is 2 from connectBand, and the handler's timeEnd then cancels the timer.
        time = TIME_LENGHT_SLEEP;
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {

                // Copies handler into a local once. After onDestroy nulls the field, the task
                // posts nothing.
                Handler h = handler;
                if (h == null)
                    return;
                Message msg = h.obtainMessage();
                // The task only reports; the decrement itself happens on the handler's thread in
                // case 0.
                if (time <= 0) {
                    msg.what = what;
                } else {
                    msg.what = 0;
                }
                h.sendMessage(msg);
            }
        };

        // 立即开始，每秒执行一次
        timer.schedule(timerTask, 0, 1000);

    }

    /**
     * Readings collected while isSport is true. The list is public and is only appended to in this
     * class.
     */
    public ArrayList<Integer> heartSport = new ArrayList<>();

    /**
     * Time of the last wristband sync in milliseconds. initWristbandData reads it to choose how
     * many days to rebuild and then sets it to the current time.
     */
    long syncTime = 0L;

    /**
     * 同步手环的信息
     */
    private void syncWristbandData() {
        // Sync runs only on a connected link and goes through bong, so it depends on the Bong back
        // end being the active one.
        if (isConnected()) {
            final BongManager bongManager = bong.fetchBongManager();

            bongManager.syncAuto(new ResultCallback() {

                @Override
                public void onError(Throwable t) {
                    LogUtil.e("onError: " + t);
                }

                @Override
                public void finished() {
                    LogUtil.i("手环-->同步手环成功");

                    // Stores the previous sync time; initWristbandData then overwrites syncTime
                    // and stores the new value, so band_sync ends up holding the current time.
                    SPUtil.put(BandServerBackups2.this, "band_sync", syncTime);
                    initWristbandData();
                    uploadingNetData();
                }
            });


        }
    }

    /**
     * Stops the countdown by zeroing time, cancelling the task and the timer, and dropping both
     * references. Each is null-checked, so the call also works when no countdown is running.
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
     * Per-day summaries that initWristbandData rebuilds and uploadingNetData serializes.
     */
    private List<HealthData> healthWristbandDatas = new ArrayList<>();

    /**
     * 封装数据
     */
    private void initWristbandData() {
        // One day in milliseconds as an int, 86,400,000. At most twice that (172,800,000) is used
        // below, well within int range.
        final int length_day = 1000 * 60 * 60 * 24;
        healthWristbandDatas.clear();

        BongManager mBongManager = bong.fetchBongManager();
        int lengDay;
        // Number of days to rebuild, counted from the last sync. A sync today gives 1 (today only)
        // and a sync yesterday gives 2. An older sync, or none at all, gives 3, so at most today
        // and the two days before it are sent.
        if (DateUtil.isSameDay(syncTime, DateUtil.getTodayZero())) {
            lengDay = 1;
        } else if (DateUtil.isSameDay(syncTime, DateUtil.getYesterdayZero())) {
            lengDay = 2;
        } else {
            lengDay = 3;
        }

        for (int i = 0; i < lengDay; i++) {
            HealthData healthData = new HealthData();

            // Day i runs from midnight i days ago to one millisecond before the next midnight; for
            // example, i = 1 covers all of yesterday.
            long start = DateUtil.getTodayZero() - DateUtil.dayLength * i;
            long end = DateUtil.dayLength + start - 1L;
            List<DBHeart> dbHeartList = mBongManager.fetchHeart(start, end);
            int averageHeart = 0;
            List<Heart> heartRates = new ArrayList<>();
            if (dbHeartList != null && dbHeartList.size() != 0) {
                int num = 0;
                for (DBHeart dbHeart : dbHeartList) {
                    LogUtil.i("fetch_heart_rate: heart --------i:" + i + "---heart:" + dbHeart + dbHeart.getManual());
                    num += dbHeart.getHeart().shortValue();
                    Heart heart = new Heart();
                    heart.setHeartRate(dbHeart.getHeart().shortValue());
                    heart.setTime(dbHeart.getTimestamp());
                    heartRates.add(heart);
                }

                // Integer mean of the day's readings. For example, 70, 72 and 75 sum to 217 and
                // give 72, while a day with no readings keeps 0 and gets no heartrates JSON.
                averageHeart = num / dbHeartList.size();
                Gson gson = new Gson();
                String heartratesString = gson.toJson(heartRates);
                healthData.setHeartrates(heartratesString);
            }

            healthData.setHeart(averageHeart);
            healthData.setSportDateStamp(start);

            // The summary and the activity blocks are fetched by the current time minus i days,
            // rather than by the midnight start used for the heart data.
            long day = System.currentTimeMillis() - length_day * i;
            Sum sum = mBongManager.fetchSum(day);

            healthData.setSleep((int) sum.getSleepTimeLength());
            healthData.setStep(sum.getStep());
            healthData.setSleepQuality(sum.getSleepQuality());
            healthData.setSleepQualityName(ZenmevelUtil.sleepQualityName(sum.getSleepQuality()));

            LogUtil.i("fetch_summary: 一天的总结" + day + " ： sum =  " + sum + "---心率：" + healthData.getHeart() + "----开始时间：" + start + "----结束时间：" + end);
            List<BongBlock> bongBlockListToday = mBongManager.fetchActivityOneDay(day);
            int deepSleep = 0;
            int lightSleep = 0;
            int wakeup = 0;// 清醒状态
            List<State> states = new ArrayList<>();
            if (bongBlockListToday != null) {
                LogUtil.i("fetch_activity: ========================================================");
                for (BongBlock block : bongBlockListToday) {
                    LogUtil.i("fetch_activity: block " + block);
                    int type = block.getPresent_type();
                    // Block types 3, 2 and 4 add to deep sleep, light sleep and awake time. Every
                    // block, whatever its type, is also kept as a State entry.
                    if (type == 3) {
                        deepSleep += block.getTimeLength();
                    } else if (type == 2) {
                        lightSleep += block.getTimeLength();
                    } else if (type == 4) {
                        wakeup += block.getTimeLength();
                    }

                    State state = new State();
                    state.setStartTime(block.getStart_time());
                    state.setEndTime(block.getEnd_time());
                    state.setType(block.getPresent_type());
                    states.add(state);
                }
            }
            Gson gson = new Gson();
            String stateString = gson.toJson(states);
            healthData.setStates(stateString);

            // Totals are divided by 60 with integer truncation; for example, 3,599 becomes 59.
            healthData.setDeepSleep(deepSleep / 60);
            healthData.setLightSleep(lightSleep / 60);

            LogUtil.i("运动数据-->睡眠时间-->Sleep:" + healthData.getSleep() + ",deepSleep:" + healthData.getDeepSleep() + ",lightSleep:" + healthData.getLightSleep() + ",wakeup：" + wakeup / 60);

            healthWristbandDatas.add(healthData);
        }

        // Updated after the loop, so the next sync counts its days from this run.
        syncTime = System.currentTimeMillis();

        SPUtil.put(MyApplication.getApplication(), "band_sync", syncTime);

    }

    /**
     * Posts all built days in one request with the main user's id and idcard. Nothing is sent
     * without a network connection or with an empty user id, and a failure is only logged, so the
     * data is not retried.
     */
    private void uploadingNetData() {
        if (AppUtil.checkNetworkConnection(BandServerBackups2.this)) {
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
     * Controls the smart band's repeated rate-test thread. It is cleared on every rate change and
     * set again only when dynamic monitoring is on.
     */
    boolean isThreadHeart = false;

    /**
     * Current repeat thread. It is volatile so that the loop's identity check sees a replacement
     * written by another thread.
     */
    private volatile Thread heartThread;

    /**
     * Both branches pass TIME_LENGHT_NORMAL, so this default Bong measurement uses length 30
     * whether or not sport mode is on.
     */
    private void startHeartBong() {
        LogUtil.i("heart-->isSport-->startHeartBong:" + isSport);
        if (isSport) {
            // 运动
            startHeartRate(TIME_LENGHT_NORMAL);
        } else {
            // 正常
            startHeartRate(TIME_LENGHT_NORMAL);
        }
    }

    long startTime;

    long endTime;

    public long startBongHeartTime = 0L;

    /**
     * Starts a Bong heart measurement of the given length. It first switches the band into the
     * Quiet sport mode and, once that finishes, reads the heart value. Each reading goes to
     * dealHeart as type 1, and an error closes the sport mode again.
     */
    private void startHeartBong(int timeLenght) {
        LogUtil.i("heart-->startHeart开始获取心率");
        // startTime also serves as the measurement start that saveHeart uses.
        startTime = System.currentTimeMillis();
        // 两分钟内不重复启动测量
        if(startTime - startBongHeartTime > 2*60*1000){

            // Worked example: a call 90 s after the previous start (90,000 ms) is ignored, while
            // one at 130 s passes. The stamp is set before the connection check, so a call made
            // while disconnected also holds back new starts for two minutes.
            startBongHeartTime = System.currentTimeMillis();
            if (isConnected()) {
                // Any other length leaves hearttype unchanged.
                if (timeLenght == TIME_LENGHT_TEST) {
                    hearttype = 3;
                } else if (timeLenght == TIME_LENGHT_SLEEP) {
                    hearttype = 2;
                } else if (timeLenght == TIME_LENGHT_NORMAL) {
                    hearttype = 1;
                }
                final BongManager mBongManager = bong.fetchBongManager();

                // Kept in a field so stopHeart can close the same session.
                sport_start_time = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                mBongManager.setStartSportModel(SportType.Quiet, sport_start_time, new ResultCallback() {
                    @Override
                    public void finished() {
                        // readHeartValue is only issued after the sport mode is confirmed. If
                        // setStartSportModel fails, nothing is measured and the error is only
                        // logged.
                        mBongManager.readHeartValue(timeLenght, new HeartCallback() {
                            @Override
                            public void finished() {
                                LogUtil.i("heart-->finished");
                            }

                            @Override
                            public void onReadBatter(int value) {
                                // Each heart value from the band arrives here and is handled as a
                                // Bong reading.
                                dealHeart(value, 1);
                            }

                            @Override
                            public void onError(Throwable t) {
                                LogUtil.i("heart-->: t = [" + t + "]");
                                // An error during the reading closes the Quiet session and resets
                                // hearttype.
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
    }

    /**
     * Asks the smart band for a rate test, but only when iCallback has recorded a live connection
     * in the ble_connected preference. Readings arrive on rateChangeListener.
     */
    private void startHeartSmartBand() {
        LogUtil.i("蓝牙-->心率-->开始测心率");

        DataProcessing mDataProcessing = DataProcessing.getInstance(this);
        mDataProcessing.setOnRateListener(rateChangeListener);

        WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(this);

        boolean ble_connected = getSharedPreferences(GlobalVariable.SettingSP, MODE_PRIVATE).getBoolean("ble_connected", false);
        if (ble_connected) {
            // The value 2 is sent to start a test, while stopHeartRate sends 3.
            mWriteCommand.sendRateTestCommand(2);

        }
    }

    private RateChangeListener rateChangeListener = new RateChangeListener() {

        @Override
        public void onRateChange(int mCurrentRate, int mMaxRate) {
            LogUtil.i("蓝牙-->心率-->onRateChange:" + mCurrentRate + "--" + mMaxRate);
            // Every rate change is uploaded first, before the branching below.
            sendHeartNetData(mCurrentRate);

            isThreadHeart = false;

            // When mMaxRate is 1, one of two things happens. With dynamic monitoring on, a
            // one-second repeat loop of rate tests starts; otherwise the reading goes to dealHeart
            // as type 2.
            if (mMaxRate == 1) {
                boolean isHeartMonitoring = (boolean) SPUtil.get(BandServerBackups2.this, "band_dynamic_monitoring", false);
                if (isHeartMonitoring) {
                    isThreadHeart = true;
                    heartThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // The loop ends once isThreadHeart turns false or a newer loop
                            // replaces it on the next rate change.
                            while (isThreadHeart && heartThread == this) {
                                startHeartSmartBand();

                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    heartThread.start();
                } else {
                    dealHeart(mCurrentRate, 2);
                }
            }

        }

    };

    /**
     * Ends a Bong measurement. hearttype returns to 0 so running() may start the next one, and the
     * Quiet session opened with sport_start_time is closed. Without a connected bong, only
     * hearttype is reset.
     */
    private void stopHeart() {
        hearttype = 0;
        if (bong != null && isConnected()) {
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
     * Timed reading waiting for a confirmed upload. dealHeart sets it, or running() adopts it from
     * the database, and the upload success callback clears it when it is still the same object.
     */
    private Heart heartObject;

    /**
     * A live reading with no timed record, so the monitoring switches choose its type.
     */
    private void sendHeartNetData(int heart) {
        sendHeartNetData(heart, null);
    }

    private void sendHeartNetData(int heart, final Heart timed) {
        // Without a network connection, or without a main user with a non-empty id, the reading is
        // neither sent nor queued.
        if (AppUtil.checkNetworkConnection(BandServerBackups2.this)) {
            User user = GlobalInfo.getMainUser();
            if (user != null && user.getId() != null && !TextUtils.isEmpty(user.getId())) {

                StringHashMap hashMap = new StringHashMap();

                boolean isAbnormalMonitoring = (boolean) SPUtil.get(BandServerBackups2.this, "switch_abnormal_monitoring", false);
                boolean isDynamicMonitoring = (boolean) SPUtil.get(BandServerBackups2.this, "band_dynamic_monitoring", false);
                int type = 0;
                // Picks the "type" sent with the reading. 3 means a stored timed reading is
                // passed in, and its own timestamp is sent with it. Otherwise abnormal-only gives 0,
                // dynamic-only gives 1, and both give 2. With neither switch on, type stays 0 and
                // no value is filtered.
                if (timed != null && timed.getTime() > 0) {
                    type = 3;
                } else {
                    if (isAbnormalMonitoring && !isDynamicMonitoring) {
                        type = 0;
                        // The abnormal-only filter keeps just out-of-range values. For example, 75
                        // returns without posting, while 60, 100 and 110 are posted, because the
                        // bounds are exclusive.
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
                    hashMap.put("time", timed.getTime() + "");
                }

                hashMap.put("memberId", user.getId());
                hashMap.put("idcard", user.getIdcard());
                hashMap.put("heartRate", heart + "");
                hashMap.put("type", type + "");

                LogUtil.e("我是李华a" + type);

                OkHttpManager.postAsync(GetRequestUrl.makeCurrentHeartUrl(null), hashMap, new OkHttpManager.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        LogUtil.i("e-->" + e);
                    }

                    @Override
                    public void requestSuccess(boolean success, String data) {
                        // Only a successful post of a timed record marks it as uploaded in the
                        // database. The identity check keeps a newer heartObject, set while this
                        // request was in flight, from being cleared.
                        if (success && timed != null) {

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

    /**
     * Appends one line to a file with the value, the measured length in whole seconds (endTime
     * minus startTime) and the current time, then clears both stamps. For example, a start of
     * 10,000 ms and an end of 42,500 ms give 32.
     */
    private void saveHeart(int heart) {
        long lengthTime = (endTime - startTime) / 1000;
        startTime = 0;
        endTime = 0;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

        Date curDate = new Date(System.currentTimeMillis());
        String nowTime = formatter.format(curDate);
        String msg = "心率：" + heart + ",时长：" + lengthTime + ",当前时间：" + nowTime + "\n";
        FileUtil.saveMsg2File(msg);
    }

    /**
     * Reads the band battery through bong and, once the value arrives, appends it with the given
     * heart value and the time to the same file as saveHeart. bong must be non-null when this is
     * called.
     */
    private void saveBattery(final int heart) {

        BatteryCallback batteryCallback = new BatteryCallback() {
            @Override
            public void onReadBatter(int remain) {
                LogUtil.i("onReadBatter() called with: remain = [" + remain + "]");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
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
        };

        BongManager manager = bong.fetchBongManager();
        manager.readBattery(batteryCallback);

    }

    /**
     * Asks the first back end present, in the order bong, then bandGatt, then the ble_connected
     * preference for a smart band. With none of them, the result is false.
     */
    public boolean isConnected() {
        if (bong != null) {
            return bong.isConnected();
        } else if (bandGatt != null) {
            return bandGatt.isConnect();
        }
        else if (DeviceConstant.isSmartBand(this)) {
            boolean ble_connected = getSharedPreferences(GlobalVariable.SettingSP, MODE_PRIVATE).getBoolean("ble_connected", false);
            return ble_connected;
        }
        return false;
    }

    /**
     * Disconnects every back end that exists, and the smart-band SDK is told to disconnect in
     * every case.
     */
    public void disconnect() {
        if (bong != null) {
            bong.disconnect();
        }

        if (bandGatt != null) {
            bandGatt.disconnect();
        }

        BLEServiceOperate.getInstance(this).disConnect();
    }

    /**
     * Unlike disconnect, this leaves bong alone and closes the GATT wrapper.
     */
    public void close() {

        if (bandGatt != null) {
            bandGatt.close();
        }
        BLEServiceOperate.getInstance(this).disConnect();
    }

    /**
     * Forgets the band completely. It clears the device, stops the countdown with message 3 and
     * stops measurement, then drops both connection objects. Finally it removes the stored band
     * identity and every monitoring setting, so running() no longer reconnects or schedules
     * checks.
     */
    public void removeBand() {

        device = null;

        Message message = new Message();
        message.what = 3;
        handler.sendMessage(message);

        stopHeartRate();

        if (bong != null) {
            bong.disconnect();
            bong = null;
        }

        if (bandGatt != null) {
            bandGatt.disconnect();
            bandGatt = null;
        }

        // bong and bandGatt are already null at this point, so this call only reaches the
        // smart-band SDK disconnect.
        disconnect();

        SPUtil.remove(this, "band_name");
        SPUtil.remove(this, "band_mac");
        SPUtil.remove(this, "band_battery");

        SPUtil.remove(this, "switch_abnormal_monitoring");
        SPUtil.remove(this, "band_dynamic_monitoring");
        SPUtil.remove(this, "band_time_monitoring_type");
        SPUtil.remove(this, "band_time_monitoring_time");
    }

    /**
     * Returns the live device's name if it has one, otherwise the stored band_name, with an empty
     * stored name returned as null.
     */
    private String getBandName() {
        String mbandName = (String) SPUtil.get(this, "band_name", "");
        if (device != null && device.getName() != null && !TextUtils.isEmpty(device.getName())) {
            mbandName = device.getName();
        } else if (mbandName == null || TextUtils.isEmpty(mbandName)) {
            mbandName = null;
        }
        return mbandName;
    }

    /**
     * Created during construction on the main thread, so every message below is handled there. It
     * is volatile because the watchdog thread and the timer task read it, and it becomes null
     * after onDestroy.
     */
    private volatile Handler handler = new Handler() {
        @Override
        @SuppressLint("StringFormatMatches")
        public void handleMessage(Message msg) {
            LogUtil.i("手环-->handler-->0，" + time + "=====" + timerTask + "--" + timer);
            switch (msg.what) {
                // Countdown tick from startCountDown.
                case 0:
                    time--;

                    LogUtil.i("手环-->handler-->0.5，" + time);
                    break;

                // The search gave up, so the countdown stops, SEARCH_BREAK is reported and any
                // Bong scan is stopped.
                case 1: // 蓝牙搜索不到手环
                    timeEnd();
                    LogUtil.i("手环-->handler-->SEARCH_BREAK-->1，" + time);
                    sendBongBroadcast("SEARCH_BREAK");
                    if (bong != null) {
                        bong.stopLeScan();
                    }

                    break;

                case 2:
                    LogUtil.i("手环-->handler-->CONNECTION_BREAK-->2，" + time);
                    timeEnd();
                    sendBongBroadcast("CONNECTION_BREAK");

                    break;

                // The connection succeeded or the band was removed, so only the countdown is
                // stopped.
                case 3:
                    LogUtil.i("手环-->handler-->CONNECTION_BREAK-->3，" + time);
                    timeEnd();
                    break;

                // Sent by the watchdog thread when the protection service is not found running.
                case 111:
                    startService2();
                    break;
                // Every 30 watchdog passes, the periodic decision runs and the notification title
                // is refreshed.
                case 222:
                    running();
                    startNotification("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts heart measurement on the GATT wrapper when posted to the handler. onDestroy removes
     * any pending post.
     */
    Runnable runnableHeart = new Runnable() {
        @Override
        public void run() {
            if (bandGatt != null) {
                bandGatt.startHeartRate();
            }
        }
    };

    /**
     * GATT wrapper callbacks: states are rebroadcast unchanged, and readings go to dealHeart as
     * type 0.
     */
    private GattCommon.GattListener listener = new GattCommon.GattListener() {
        @Override
        public void state(String state) {
            LogUtil.i("state-->蓝牙-->服务-->状态：" + state);
            sendBongBroadcast(state);
        }

        @Override
        public void bandHeart(int heart) {
            dealHeart(heart, 0);
        }
    };

    /**
     * 开始测心率
     *
     * @param hearttype
     */
    public void startHeartRate(int hearttype) {
        LogUtil.i("手环-->开始测心率 hearttype：" + hearttype);
        // Nothing happens while disconnected. The parameter shadows the hearttype field: 0 and -1
        // pick the default Bong measurement of length 30, and any other value is used as the
        // length. For example, 2 from a type 1 request gives a test-length run with hearttype 3.
        if (isConnected()) {
            if (bandGatt != null) {
                bandGatt.startHeartRate();
            } else if (bong != null) {
                if (hearttype == 0 || hearttype == -1) startHeartBong();
                else startHeartBong(hearttype);

            } else if (DeviceConstant.isSmartBand(this)) {
                startHeartSmartBand();
            }
        }
    }

    /**
     * 停止测心率
     */
    public void stopHeartRate() {
        // Stops on the first back end present, in the order bandGatt, bong, smart band. Unlike
        // startHeartRate, it does not check the connection first.
        if (bandGatt != null) {
            bandGatt.stopHeartRate();
        } else if (bong != null) {
            stopHeart();
        } else if (DeviceConstant.isSmartBand(this)) {
            WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(this);
            mWriteCommand.sendRateTestCommand(3);
        }
    }

    public void shakeBand() {
        if (bandGatt != null) {
            bandGatt.shakeBand();
        } else if (bong != null) {
            // Builds an SDK vibrate command with argument 2 and writes it straight onto the Bong
            // BLE request queue. Success and error are both ignored.
            byte[] cmd = CommandApi.encodeVibrate(2);
            bong.getBleManager().addRequest(new XWriteRequest(cmd, new XResponse() {
                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onCommandSuccess() {

                }
            }));
        }
    }

    /**
     * Scan callback used before Lollipop. It stops once the band is connected, and it connects to
     * the first result whose address equals the stored band_mac.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

            LogUtil.i("蓝牙-->search扫描-->onLeScan-->" + i + "--" + bluetoothDevice.getName() + "--" + bluetoothDevice.getType() + "--" + bluetoothDevice.getAddress());
            if (isConnected()) {
                stopSearch();
            }

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (isSearchedFirst || isConnected()) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                return;
            }

            // The match is decided by comparing each result's address with the stored band_mac.
            boolean isBandMac = bluetoothDevice.getAddress().equals(SPUtil.get(BandServerBackups2.this, "band_mac", ""));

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

    @Override
    public void onTrimMemory(int level) {

        // Memory pressure at any level re-checks the protection service.
        startService2();

    }

    /**
     * Starts BandProtectService through startS2 when the named service is not found running. A
     * RemoteException is only printed.
     */
    private void startService2() {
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
     * Local StrongService stub. Its methods run in this process and start or stop
     * BandProtectService through the base context.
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
     * Later status broadcasts, getBandName and unbound connections use this device.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Scans only when location services and Bluetooth are both on. Lollipop and later use the
     * filtered scanner with the cached scanCallback, while older versions use leScanCallback.
     */
    private void searchBand() {
        if (isLocationEnabled() && BluetoothUtils.isBluetoothEnabled()) {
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
        }
    }

    /**
     * Returns one cached callback, because stopScan needs the same object that was passed to
     * startScan in order to stop that scan from stopSearch or the status receiver.
     */
    private ScanCallback getScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallback != null) {
                return scanCallback;
            }

            scanCallback = new ScanCallback() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    if (isConnected()) {
                        stopSearch();
                    }

                    LogUtil.i("蓝牙-->searchBD2扫描-->onScanResult-->" + callbackType + "--" + result.getDevice().getName() + "--" + result.getDevice().getType() + "--" + result.getDevice().getAddress() + "---Rssi：" + result.getRssi() + "--" + isSearchedFirst);
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Once a match has been connected or a link exists, each further result stops
                    // the scan and returns.
                    if (isSearchedFirst || isConnected()) {
                        if (bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                        }
                        return;
                    }

                    // A result whose address equals the stored band_mac is connected once, then
                    // the scan is stopped and isSearchedFirst is set to true.
                    boolean isBandMac = result.getDevice().getAddress().equals(SPUtil.get(BandServerBackups2.this, "band_mac", ""));

                    if (result.getDevice().getAddress() != null && isBandMac && !isConnected()) {
                        if (bluetoothAdapter != null) {
                            connectBand(result.getDevice().getAddress(), result.getDevice().getName());
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                            isSearchedFirst = true;
                        }
                    } else {
                        if (isConnected()) {
                            if (bluetoothAdapter != null) {
                                bluetoothAdapter.stopLeScan(leScanCallback);
                                isSearchedFirst = true;
                            }
                        }
                    }

                }
            };
        }
        return scanCallback;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings getScanSettings() {
        ScanSettings.Builder builder = null;
        // Low-latency mode is used in every case, and Android 6.0 and later also use sticky
        // matching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setMatchMode(ScanSettings.MATCH_MODE_STICKY);
            return builder.build();
        } else {
            builder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        }
        return builder.build();
    }

    /**
     * Reads the location mode on API 19 and later, and the allowed-providers string before that.
     * When the setting is not found, location counts as disabled.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Stops whichever scan type this Android version uses, with the matching cached callback.
     */
    private void stopSearch() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallback != null && bluetoothAdapter != null) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        } else {
            if (leScanCallback != null && bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    /**
     * Creates and starts the looping player only once; later calls do nothing while it exists.
     */
    public void playQuick() {
        if (quickPlayer == null) {
            quickPlayer = MediaPlayer.create(this, R.raw.quick);
            quickPlayer.setLooping(true);
            quickPlayer.start();
        }
    }

    /**
     * 处理心率
     *
     * @param value
     * @param type  0:GATT手环，1:bong，2:smart band
     */
    private void dealHeart(int value, int type) {
        LogUtil.i("heart-->蓝牙-->服务-->心率-->" + value);
        // GATT readings (type 0) re-arm measurement when either monitoring switch is on. This
        // happens before the value check, so even a reading of 0 keeps the loop going.
        if (type == 0) {
            // 手环的处理
            boolean isAbnormalMonitoring = (boolean) SPUtil.get(BandServerBackups2.this, "switch_abnormal_monitoring", false);
            boolean isDynamicMonitoring = (boolean) SPUtil.get(BandServerBackups2.this, "band_dynamic_monitoring", false);
            if (isAbnormalMonitoring || isDynamicMonitoring) {
                startHeartRate(-1);
            }
        }

        // Non-positive values are dropped after that step.
        if (value > 0) {
            // In sport mode the value is collected and GATT measurement is re-armed; nothing is
            // uploaded here.
            if (isSport) {
                heartSport.add(value);
                if (type == 0) {
                    startHeartRate(-1);
                }
            } else {
                // A scheduled reading is saved locally with success 0 and kept in heartObject
                // before the upload. running() can then resend it with its timestamp until the
                // server confirms it.
                if (isTiming) {
                    LogUtil.i("手环-->信息-->定时检测ffff");
                    isTiming = false;

                    heartObject = new Heart();
                    heartObject.setTime(System.currentTimeMillis());
                    heartObject.setHeartRate(value);
                    heartObject.setSuccess(0);
                    HeartDBManager.add(heartObject);

                    // This first send passes no timed record, so the monitoring switches choose
                    // its type. The type 3 send with its time happens later, from running().
                    sendHeartNetData(value);
                } else {
                    // For an ordinary reading, endTime closes the measurement for saveHeart, and
                    // the value is kept in heart, added to the average and uploaded.
                    endTime = System.currentTimeMillis();
                    this.heart = value;

                    ZenmevelUtil.saveHeartAverage(value);
                    sendHeartNetData(value);
                }
            }
        }
    }

}
