/*
 * Finds a wristband over Bluetooth, connects it through the app-wide band service and confirms the
 * pairing before leaving the screen. The connect button asks for Bluetooth and location
 * permissions on API 21 and up. startBand then either reconnects an already bound band through
 * connectBand(null) or opens BluetoothListActivity so the user can pick a device, and that device
 * is handed to connectBand. Status broadcasts carrying a "state" extra arrive in BongReceiver,
 * which drives the radar and hint text through showAnim, asks the user to confirm a new band in
 * matching, and saves name and mac on BOUND. showSuccess shows an image and posts a delayed
 * message to handler, which leaves the screen according to the "from" extra. Adapter state changes
 * and classic discovery results come through mStatusReceive, and every scan path shares
 * isSearchedFirst so that only the first matching band is connected.
 */
package com.zenmevel.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.MyApplication;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.device.band.BandGattCommon;
import com.zenmevel.service.BandServer;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.BluetoothUtils;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.ToActivity;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.RadarView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class ConnectArmbandActivity extends BaseActivity implements View.OnClickListener {
    private RadarView radarView;
    private TextView tvConnect;
    private TextView tvSkip;
    private TextView tvTxt;
    /**
     * Runs after the 2200 ms delay posted by showSuccess and ignores msg.what, so every message is
     * handled the same way. The success dialog is dismissed only while the activity is not already
     * finishing. Each of the six known "from" values returns RESULT_OK with an empty Intent to the
     * caller. Any other value, including null, opens the main screen before finishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.i("from-->" + from);
            if (dialog != null && !isFinishing()) {
                dialog.dismiss();
            }
            // equals is called on the literal, so a null from reaches the final else instead of
            // throwing.
            if ("from_home".equals(from)) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else if ("from_health".equals(from)) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else if ("from_heart".equals(from)) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else if ("from_band".equals(from)) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else if ("from_main".equals(from)) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else if ("from_sport".equals(from)) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                ToActivity.toMain(ConnectArmbandActivity.this);
                finish();
            }
        }
    };
    private BongReceiver receiver;
    /**
     * onCreate registers this receiver for four actions, but only ACTION_STATE_CHANGED and
     * ACTION_FOUND have cases here. Discovery started and finished events therefore do nothing.
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("蓝牙-->001--intent.getAction():" + intent.getAction());
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // If the extra is missing, the default 0 matches none of the four cases below,
                    // so the event is ignored.
                    final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    LogUtil.i("蓝牙-->002--blueState:" + blueState);
                    switch (blueState) {
                        /**
                         * BluetoothAdapter.STATE_OFF
                         * 表示本地蓝牙适配器关闭。 当蓝牙关闭的时候，本地设备的所有连接将被被中断，关闭的过程即灭有被用户体验，又被软件进行控制。
                         */
                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.i("蓝牙-->STATE_OFF...");
                            // The adapter can no longer carry a connection, so the UI returns to
                            // idle and the shared service connection is disconnected and closed.
                            showAnim(false);
                            //断开绑定蓝牙
                            if (MyApplication.getApplication().bandServer != null) {
                                MyApplication.getApplication().bandServer.disconnect();
                                MyApplication.getApplication().bandServer.close();
                            }
                            break;
                        /**
                         * BluetoothAdapter.STATE_TURNING_ON
                         * 提供当前用户界面状态指示的信号。 当本地的蓝牙适配器是打开状态，但是还不能接受连接和扫描的时候，将处于这个状态。
                         */
                        case BluetoothAdapter.STATE_TURNING_ON:
                            showAnim(true, "正在打开蓝牙...");
                            break;
                        /**
                         * BluetoothAdapter.STATE_ON
                         * 表示本地蓝牙适配器完全打开，已经准备好使用。 当蓝牙处于打开的状态，用户可以使用所有的功能，通常这个状态将充满在整个蓝牙体验。
                         */
                        case BluetoothAdapter.STATE_ON:
                            LogUtil.i("蓝牙-->设备搜索中...");
                            showAnim(true, "蓝牙设备搜索中...");
                            // Fires once the adapter is fully on, for example after openBlueTooth
                            // asked for it from getPermissionsYes. Connecting then continues
                            // automatically without another tap.
                            startBand();
                            break;
                        /**
                         * BluetoothAdapter.STATE_TURNING_OFF
                         * 当蓝牙已经打开但是还不能抵抗或是接受数据的时候，将处于这个关闭的过程中，
                         * 当很多蓝牙连接事件被关闭的时候，将一直处于这种状态。
                         */
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.i("蓝牙-->STATE_TURNING_OFF...");
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    LogUtil.i("蓝牙-->搜索到设备ACTION_FOUND");
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    //已扫描到符合条件的设备,停止搜索
                    if (isSearchedFirst) {
                        bluetoothAdapter.cancelDiscovery();
                        return;
                    }
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtil.i("蓝牙-->搜索到设备：" + bluetoothDevice.getAddress() + "--" + bluetoothDevice.getName() + "--" + bluetoothDevice.getType());

                    //判断是否是自己的手环
                    int drviceType = DeviceConstant.getDrivesType(bluetoothDevice.getName());
                    //如果是自己的手环
                    if (drviceType != -1) {
                        //绑定服务
                        connectBand(bluetoothDevice);
                        //停止扫描
                        bluetoothAdapter.cancelDiscovery();
                        isSearchedFirst = true;
                        // After a match from classic discovery, the LE scan started in searchBand
                        // is also stopped, using whichever scan API fits the platform version. The
                        // null check skips stopScan when getScanCallback was never called.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (scanCallback != null) {
                                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                            }
                        } else {
                            if (leScanCallback != null) {
                                bluetoothAdapter.stopLeScan(leScanCallback);
                            }
                        }
                    }
                    break;
            }
        }
    };
    private boolean isFirst = true;//是否是第一次
    private boolean isPermission = false;//是否有权限
    private String from;
    /**
     * Set from the result of bindService in connectBand, so that onDestroy unbinds only when a
     * binding was made.
     */
    private boolean isBound;//是否绑定
    private TextView tvHint;
    /**
     * Shared by ACTION_FOUND and the scan callbacks. searchBand clears it, and the first matching
     * band sets it, so later results are ignored.
     */
    private boolean isSearchedFirst;
    /**
     * When true, a CONNECTION_BREAK shows a failure toast. startBand sets it. Answering "不是" in
     * matching clears it so the disconnect the user asked for stays silent.
     */
    private boolean isHint;//是否弹出提示
    private ScanCallback scanCallback;
    /**
     * Holds at most one dialog, either the matching prompt or the success image. Each method that
     * replaces it dismisses the old one first.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_armband);
        // Read once here. It decides how the handler and the skip button leave the screen.
        from = getIntent().getStringExtra("from");
        LogUtil.i("from000-->" + from);
        initView();

        //注册蓝牙设备监听事件
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mStatusReceive, filter);

        //手环广播
        receiver = new BongReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Status broadcasts from the band side arrive on this custom action with "state", "name"
        // and "mac" extras.
        intentFilter.addAction("com.zenmevel.BongService");
        this.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirst) {
            isFirst = false;
        }
    }

    private void initView() {
        radarView = (RadarView) findViewById(R.id.radar_view);
        tvConnect = (TextView) findViewById(R.id.btn_connect);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvTxt = (TextView) findViewById(R.id.tv_txt);
        tvHint = (TextView) findViewById(R.id.tv_hint);

        tvConnect.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                // On API 21 and up, permissions are requested first and startBand runs from
                // getPermissionsYes. Older versions connect directly.
                if (Build.VERSION.SDK_INT >= 21) {
                    checkPermission();
                } else {
                    startBand();
                }
                break;
            case R.id.tv_skip:
                // With no "from" extra this screen was the entry point, so skipping must open the
                // main screen. Otherwise it just finishes, and the caller gets the default
                // RESULT_CANCELED because no result is set.
                if (from == null || TextUtils.isEmpty(from)) {
                    ToActivity.toMain(this);
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * 打开蓝牙
     */
    private boolean openBlueTooth() {
        // Returns true when Bluetooth is already on, or else the result of turnOnBluetooth. It
        // returns false with a toast on phones without Bluetooth. A successful enable does not
        // connect here; that happens later through STATE_ON in mStatusReceive.
        boolean isOpen = true;
        if (!BluetoothUtils.isBluetoothSupported()) {
            isOpen = false;
            ToastUtil.showShort(this, "该手机不支持蓝牙");
        } else if (!BluetoothUtils.isBluetoothEnabled()) {
            isOpen = BluetoothUtils.turnOnBluetooth();
            if (!isOpen) {
                ToastUtil.showShort(this, "打开蓝牙失败，请手动打开蓝牙");
            }
        }

        return isOpen;
    }

    private void connectBand(BluetoothDevice device) {
        //启动服务
        boolean isRunning = AppUtil.isServiceRunning(this, "com.zenmevel.service.BandServer");
        if (isRunning && MyApplication.getApplication().bandServer != null) {
            LogUtil.i("蓝牙-->手环-->服务已开启" + isRunning);
            MyApplication.getApplication().bandServer.setDevice(device);
            MyApplication.getApplication().bandServer.startBond();
        } else {
            LogUtil.i("蓝牙-->手环-->开启服务" + isRunning);
            Intent startIntent = new Intent(this, BandServer.class);
            if (device != null) {
                startIntent.putExtra("drive", device);
            }
            // The service is started as well as bound, so it keeps running after onDestroy unbinds
            // it.
            startService(startIntent);
            isBound = bindService(startIntent, conn, BIND_AUTO_CREATE);
        }

    }

    /**
     * Publishes the bound service instance to MyApplication, where this activity and others reach
     * it. onServiceDisconnected leaves that reference unchanged.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyApplication.getApplication().bandServer = ((BandServer.MyBinder) service).getService();
        }
    };

    private void showAnim(boolean isAnim) {
        showAnim(isAnim, null);
    }

    /**
     * true shows the busy state: radar searching, connect button hidden and skip disabled so the
     * user cannot leave mid-connect. false restores the idle state. A non-null text replaces the
     * default hint; for example, showAnim(true, "搜索中...") shows that instead of "连接中...".
     */
    private void showAnim(boolean isAnim, String text) {
        radarView.setSearching(isAnim);
        if (isAnim) {
            tvConnect.setVisibility(View.GONE);
            radarView.setVisibility(View.VISIBLE);
            tvHint.setText("连接中...");

            tvTxt.setVisibility(View.INVISIBLE);
            tvSkip.setText("请稍后...");
            tvSkip.setEnabled(false);
        } else {
            tvConnect.setVisibility(View.VISIBLE);
            radarView.setVisibility(View.GONE);
            tvHint.setText("单击连接设备");

            tvTxt.setVisibility(View.VISIBLE);
            tvSkip.setText("暂不连接，跳过");
            tvSkip.setEnabled(true);
        }
        if (text != null) {
            tvHint.setText(text);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void checkPermission() {
        // 申请权限。
        AndPermission.with(this)
                .requestCode(200)
                .permission(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.LOCATION)
                .callback(this)
                // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                // 这样避免用户勾选不再提示，导致以后无法申请权限。
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AndPermission.rationaleDialog(ConnectArmbandActivity.this, rationale).show();
                    }
                })
                .start();
    }

    /**
     * Invoked by AndPermission when the permissions are granted. If Bluetooth is on, connecting
     * starts now. Otherwise openBlueTooth is called only for its side effect, and STATE_ON in
     * mStatusReceive later calls startBand.
     */
    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantedPermissions) {
        LogUtil.i("getPermissionsYes权限-->" + grantedPermissions.size());
        for (String str : grantedPermissions) {
            LogUtil.i("getPermissionsYes权限-->str:" + str);
        }
        isPermission = true;
        //如果当前手机蓝牙是关闭的,我们要尝试打开
        if (BluetoothUtils.isBluetoothEnabled()) {
            startBand();
        } else if (openBlueTooth()) {
        }
    }


    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> deniedPermissions) {
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + deniedPermissions.size());
        isPermission = false;
        ToastUtil.showShort(this, "权限被拒绝,请检查权限");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.getApplication().bandServer != null) {
            if (MyApplication.getApplication().bandServer.time <= 0) {
                showAnim(false);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the message posted by showSuccess, so a pending delay cannot finish the activity
        // or open the main screen after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        //取消蓝牙广播
        if (mStatusReceive != null) {
            unregisterReceiver(mStatusReceive);
        }
        if (isBound) {
            unbindService(conn);
            isBound = false;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
        if (MyApplication.getApplication().bandServer != null) {
            // A band that was connected but never saved as bound is disconnected when the screen
            // closes. A saved band stays connected.
            if (!DeviceConstant.isBoundBand(this)) {
                LogUtil.i("蓝牙-->连接界面-->onDestroy()-->disconnect");
                MyApplication.getApplication().bandServer.disconnect();
            }

        }
    }

    /**
     * Request code for BluetoothListActivity. onActivityResult matches on it to read the chosen
     * device.
     */
    public static final int BLE_REQUEST_CODE = 1001;

    private void startBand() {
        // Re-arms the failure toast for a connection attempt the user started.
        isHint = true;
        // A saved band is reconnected without asking. Otherwise the user picks one from the list.
        if (DeviceConstant.isBoundBand(this)) {
            connectBand(null);
        } else {
            final Intent intent = new Intent(this, BluetoothListActivity.class);
            startActivityForResult(intent, BLE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the list screen closes without a result, so nothing happens. A result
        // without a "device" extra is ignored as well.
        if (data != null) {
            switch (requestCode) {
                case BLE_REQUEST_CODE:
                    final BluetoothDevice device = data.getParcelableExtra("device");
                    //连接设备
                    if (device != null) {
                        connectBand(device);
                    }
                    break;
            }
        }
    }

    private void searchBand() {
        // If location services are off, only a dialog offering the location settings appears, and
        // no scan starts. The user has to start the search again afterwards.
        if (!isLocationEnabled()) {
            Dialog dialog = CustomDialog.createMessageDialog(this, "需要开启位置服务，是否前去开启", "是", "否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    ConnectArmbandActivity.this.startActivity(intent);
                    ((Dialog) v.getTag()).dismiss();
                }
            }, null);
            dialog.show();
        } else {
            // Resetting the flag lets a new search connect a band. The LE scan and classic
            // discovery then run side by side, and whichever reports a matching band first wins.
            isSearchedFirst = false;
            showAnim(true, "搜索中...");
            LogUtil.i("蓝牙-->searchBD2扫描-->版本判断" + Build.VERSION.SDK_INT + "--" + Build.VERSION_CODES.LOLLIPOP);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                // getScanCallback returns a cached instance, so the stopScan call in
                // mStatusReceive stops this same scan.
                bluetoothLeScanner.startScan(DeviceConstant.getFilter(), getScanSettings(), getScanCallback());
                LogUtil.i("蓝牙-->searchBD2扫描-->开始搜索");
            } else {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
            // Results from classic discovery arrive as ACTION_FOUND in mStatusReceive.
            if (!bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.startDiscovery();
            }
        }

    }

    /**
     * Creates the LE callback on first use and caches it in scanCallback. Below Lollipop it
     * returns the field unchanged, which is still null there.
     */
    private ScanCallback getScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallback != null) {
                return scanCallback;
            } else {
                scanCallback = new ScanCallback() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        LogUtil.i("蓝牙-->searchBD2扫描-->onScanResult-->" + callbackType + "--" + result.getDevice().getName() + "--" + result.getDevice().getType() + "--" + result.getDevice().getAddress() + "---Rssi：" + result.getRssi() + "--" + isSearchedFirst);
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        //已扫描到符合条件的设备,停止扫描
                        if (isSearchedFirst) {
                            // this is the cached callback instance, the same object that was
                            // passed to startScan, so the scan it started is the one stopped.
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                            return;
                        }

                        //判断是否是自己的手环
                        int drviceType = DeviceConstant.getDrivesType(result.getDevice().getName());
                        //如果是自己的手环
                        if (drviceType != -1) {
                            //绑定服务
                            connectBand(result.getDevice());
                            //停止扫描
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                            isSearchedFirst = true;
                        }
                    }
                };
            }
        }
        return scanCallback;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings getScanSettings() {
        // Both branches use low-latency scanning. On API 23 and up, sticky match mode also
        // requires a stronger, repeated sighting before a result is reported.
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

    @TargetApi(21)
    private class BleScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            LogUtil.i("蓝牙-->searchBD2扫描-->onScanResult222222222-->" + callbackType + "--" + result.getDevice().getName() + "--" + result.getDevice().getType() + "--" + result.getDevice().getAddress() + "---Rssi：" + result.getRssi());
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            //已扫描到符合条件的设备,停止扫描
            if (isSearchedFirst) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                return;
            }

            //判断是否是自己的手环
            int drviceType = DeviceConstant.getDrivesType(result.getDevice().getName());
            //如果是自己的手环
            if (drviceType != -1) {
                //绑定服务
                connectBand(result.getDevice());
                //停止扫描
                bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                isSearchedFirst = true;
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            LogUtil.i("蓝牙-->searchBD2扫描-->onBatchScanResults-->" + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LogUtil.i("蓝牙-->searchBD2扫描-->onScanFailed-->" + errorCode);
        }
    }

    /**
     * Pre-Lollipop LE callback with the same first-match rule. Stopping it needs this same field
     * reference, which mStatusReceive also uses.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.i("蓝牙-->search扫描-->onLeScan-->" + rssi + "--" + device.getName() + "--" + device.getType() + "--" + device.getAddress());
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            //已扫描到符合条件的设备,停止扫描
            if (isSearchedFirst) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                return;
            }
            //判断是否是自己的手环
            int drviceType = DeviceConstant.getDrivesType(device.getName());
            //如果是自己的手环
            if (drviceType != -1) {
                //绑定服务
                connectBand(device);
                //停止扫描
                bluetoothAdapter.stopLeScan(leScanCallback);
                isSearchedFirst = true;
            }
        }
    };

    /**
     * 判断定位是否打开
     */
    public boolean isLocationEnabled() {
        // On KitKat and up, location counts as off when LOCATION_MODE is OFF or the setting is
        // missing. On older versions the allowed-providers string is used, and null or empty
        // counts as off.
        boolean enable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                if (Secure.getInt(getContentResolver(), Secure.LOCATION_MODE) == Secure.LOCATION_MODE_OFF) {
                    enable = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                enable = false;
            }
        } else {
            String locationProviders = Secure.getString(getContentResolver(), Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                enable = false;
            }
        }
        return enable;
    }

    /**
     * 比对蓝牙
     */
    private void matching(final String name, final String mac) {
        // Only names recognised as Bong, GetFit or SmartBand, and not MI2, get the prompt; any
        // other name does nothing. The dialog cannot be cancelled, so the user must pick an
        // answer.
        if (!DeviceConstant.isBandMI2(name)) {
            if (DeviceConstant.isBandBong(name) || DeviceConstant.isBandGetFit(name) || DeviceConstant.isSmartBand(name)) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                    dialog = null;
                }
                dialog = CustomDialog.createMessageDialog(this, "匹配手环", "匹配", "不是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                        // The idle state shows briefly. The BOUND handling reached through
                        // receiver.onReceive just below switches back to the busy state with
                        // "匹配成功".
                        showAnim(false, "连接成功");

                        Intent intent = new Intent();
                        intent.putExtra("state", BandGattCommon.BOUND);
                        intent.putExtra("name", name);
                        intent.putExtra("mac", mac);

                        // A synthetic BOUND intent is fed straight to BongReceiver, so confirming
                        // runs the same save-and-success path as a real broadcast. The intent has
                        // no action, and onReceive does not check for one.
                        receiver.onReceive(v.getContext(), intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                        if (MyApplication.getApplication().bandServer != null) {
                            MyApplication.getApplication().bandServer.disconnect();
                            // isHint is cleared only when the service exists, so the
                            // CONNECTION_BREAK this disconnect causes shows no failure toast.
                            isHint = false;
                        }
                        showAnim(false);
                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Dispatches on the "state" extra. On CONNECTED, a band that is not yet saved goes through
     * matching. A saved band is treated by its stored type: Bong, SmartBand and GetFit show
     * success, while MI2 stays at "认证中..." with no success step. BOUND saves band_name and
     * band_mac to preferences and then shows success.
     */
    private class BongReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            String state = bundle.getString("state");
            LogUtil.i("手环-->状态-->" + state);
            if (TextUtils.equals(state, "CONNECTED")) {
                if (!DeviceConstant.isBoundBand(context)) {
                    showAnim(true, "匹配中...");
                    String deviceName = bundle.getString("name");
                    String mac = bundle.getString("mac");
                    matching(deviceName, mac);
                } else {
                    if (DeviceConstant.isBoundBong(context)) {
                        showAnim(true, "连接成功");
                        showSuccess();
                    } else if (DeviceConstant.isBoundMI2(context)) {  // TODO: 这里还是要考虑要不要认证
                        showAnim(true, "认证中...");

                    } else if (DeviceConstant.isSmartBand(context)) {
                        showAnim(true, "连接成功...");
                        showSuccess();
                    } else if (DeviceConstant.isBoundGetFit(context)) {
                        showAnim(true, "连接成功");
                        showSuccess();
                        if (MyApplication.getApplication().bandServer != null) {
                            MyApplication.getApplication().bandServer.showBoundSuccess();
                        }
                    }
                }
            } else if (TextUtils.equals(state, "CONNECTING")) {
                showAnim(true, "连接中...");
            } else if (TextUtils.equals(state, "CONNECTION_BREAK")) {
                showAnim(false);
                // The failure toast appears only if isHint is set and the service reports it is
                // not connected. Otherwise isHint is re-armed, so a break after the user rejected
                // the band in matching stays silent once, and the next break toasts.
                if (isHint && !MyApplication.getApplication().bandServer.isConnected()) {
                    ToastUtil.showShort(ConnectArmbandActivity.this, "连接失败，请重新连接");
                } else {
                    isHint = true;
                }
            } else if (TextUtils.equals(state, "SEARCHING")) {
                showAnim(true, "搜索中...");
            } else if (TextUtils.equals(state, "SEARCH_BREAK")) {
                // The search ended without a connection, so the UI returns to idle and the user is
                // asked to check the band and Bluetooth.
                showAnim(false);
                ToastUtil.showLong(ConnectArmbandActivity.this,"请检测手环或蓝牙打开状态");
            } else if (TextUtils.equals(state, BandGattCommon.DISCONNECTING)) {
                showAnim(false);
            } else if (TextUtils.equals(state, BandGattCommon.BOUND)) {
                showAnim(true, "匹配成功");
                //保存绑定拳环数据
                String deviceName = bundle.getString("name");
                String mac = bundle.getString("mac");
                SPUtil.put(getApplicationContext(), "band_name", deviceName);
                SPUtil.put(getApplicationContext(), "band_mac", mac);
                if (MyApplication.getApplication().bandServer != null) {
                    MyApplication.getApplication().bandServer.showBoundSuccess();
                }
                showSuccess();
            }

        }
    }

    /**
     * Replaces any open dialog with the success image. After 2200 ms, handler dismisses it and
     * leaves the screen. Each call posts its own message, and handler finishes the activity for
     * every one.
     */
    private void showSuccess() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
        dialog = CustomDialog.createImageDialog(this, R.drawable.ic_connect_success);
        dialog.show();
        handler.sendMessageDelayed(new Message(), 2200);
    }
}
