/*
 * Finds and connects a Bluetooth device whose name matches one of the names given at construction,
 * and reports progress as state strings to an OnDeviceListener. The constructor registers a
 * receiver for adapter-state and discovery broadcasts, then requests Bluetooth and location
 * permissions. Once they are granted, the scan starts at once if Bluetooth is on. Otherwise
 * Bluetooth is switched on and the STATE_ON broadcast starts the scan. The first name match is
 * handed to GattCommon.connect, and the shared isSearchedFirst flag turns every later scan
 * callback into a scan stop. destroy() unregisters the receiver and closes the GATT link.
 */
package com.zenmevel.manager;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zenmevel.device.GattCommon;
import com.zenmevel.util.BluetoothUtils;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.Arrays;
import java.util.List;

/**
 * 兼容性蓝牙管理
 */
public class BluetoothDriverManager {
    /**
     * State strings sent to OnDeviceListener.stateChange; state text from the GATT layer reaches
     * the same listener unchanged through the listener installed in the constructor.
     */
    final static public String OPEN_BLUETOOTH = "OPEN_BLUETOOTH";//打开蓝牙
    final static public String SEARCHING = "SEARCHING";//正在搜索
    final static public String SEARCH_BREAK = "SEARCH_BREAK";//搜索中断
    final static public String SEARCHED = "SEARCHED";//已搜索到目标设备
    final static public String CONNECTING = "CONNECTING";//正在连接
    final static public String CONNECTED = "CONNECTED";//已经连接
    final static public String CONNECTION_BREAK= "CONNECTION_BREAK";//连接中断
    final static public String DISCONNECTING= "DISCONNECTING";//断开连接
    final static public String BOUND= "BOUND";//已绑定
    protected GattCommon gattCommon;
    protected OnDeviceListener onDeviceListener;
    protected BluetoothDevice device;
    /**
     * Scanned device names are matched against these with equals; only the Lollipop LE path trims
     * the name first.
     */
    protected String[] deviceNames;
    /**
     * Passed to startScan on Lollipop and later; the pre-Lollipop LE scan ignores them.
     */
    protected List<ScanFilter> scanFilters;
    protected Activity activity;
    /**
     * Created lazily by getScanCallback and reused, so stopSearch stops the same callback object
     * that the scan was started with.
     */
    private ScanCallback scanCallback;
    /**
     * Wires the GATT listener, then registers the receiver, then requests permissions; scanning
     * itself begins later, from the permission callback or the STATE_ON broadcast.
     */
    public BluetoothDriverManager(Activity activity, GattCommon gattCommon,List<ScanFilter> scanFilters,@NonNull String... deviceNames) {
        this.activity = activity;
        this.deviceNames = deviceNames;
        this.gattCommon=gattCommon;
        this.scanFilters=scanFilters;
        if (gattCommon!=null) {
            // The forwarding callback reads onDeviceListener when a state arrives, so a listener
            // set after construction still gets GATT states; heart-rate values are ignored here.
            gattCommon.setGattListener(new GattCommon.GattListener() {
                @Override
                public void bandHeart(int rate) {

                }

                @Override
                public void state(String str) {
                    if (onDeviceListener != null) {
                        onDeviceListener.stateChange(str);
                    }
                }
            });
        }
        IntentFilter mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered on the activity; destroy() must be called once to unregister it.
        activity.registerReceiver(mStatusReceive, mFilter);
        checkPermission();
    }
    /**
     * Re-running the permission check restarts the search when permission is granted.
     */
    public void start(){
        checkPermission();
    }
    /**
     * Connects to a device chosen by the caller and then stops scanning; stopSearch sets
     * isSearchedFirst, so scan results that arrive later do not trigger a second connect.
     */
    public void start(BluetoothDevice device) {
        connectDrive(device);
        stopSearch();
    }
    public void startDevice() {
        searchDrive();
    }
    /**
     * 连接蓝牙设备
     */
    private void connectDrive(BluetoothDevice device) {
        this.device = device;
        if (onDeviceListener != null) {
            // CONNECTING is reported even when there is no GATT helper to connect with.
            onDeviceListener.stateChange(CONNECTING);
        }
        if (gattCommon!=null) {
            gattCommon.connect(device);
        }
    }
    public boolean isConnect(){
        LogUtil.i("蓝牙-->isConnect-->bong");
        // Without a GATT helper the manager never counts as connected.
        if (gattCommon==null) {
            return false;
        }
        return gattCommon.isConnect();
    }
    /**
     * 打开蓝牙
     *
     * @return 是否已打开
     */
    private boolean openBlueTooth() {
        // Returns false if Bluetooth is unsupported or the turn-on request fails. Returns true if
        // Bluetooth is already on or the request succeeds; in that case the scan follows from the
        // STATE_ON broadcast.
        if (!BluetoothUtils.isBluetoothSupported()) {
            ToastUtil.showShort(activity, "该手机不支持蓝牙");
            return false;
        } else if (!BluetoothUtils.isBluetoothEnabled()) {
            boolean b = BluetoothUtils.turnOnBluetooth();
            if (!b) {
                ToastUtil.showShort(activity, "打开蓝牙失败，请手动打开蓝牙");
            }
            return b;
        }
        return true;
    }

    /**
     * 开始搜索设备
     */
    protected void searchDrive() {
        // When location services are off, this opens a dialog that links to location settings and
        // returns without scanning; the search must then be started again.
        if (!isLocationEnabled()) {
            Dialog dialog = CustomDialog.createMessageDialog(activity, "需要开启位置服务，是否前去开启", "是", "否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(intent);
                    ((Dialog) v.getTag()).dismiss();
                }
            }, null);
            dialog.show();
            return;
        }
        if (onDeviceListener != null) {
            onDeviceListener.stateChange(SEARCHING);
        }
        // Clearing the flag lets the next matching scan result connect exactly once.
        isSearchedFirst = false;
        LogUtil.i("蓝牙-->searchBD2扫描-->版本判断" + Build.VERSION.SDK_INT + "--" + Build.VERSION_CODES.LOLLIPOP);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Lollipop and later scan with BluetoothLeScanner, the filters, the settings and the
        // cached callback; older versions use startLeScan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            scanner.startScan(scanFilters, getScanSettings(), getScanCallback());
            LogUtil.i("蓝牙-->searchBD2扫描-->开始搜索");
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    /**
     * 停止搜索
     */
    public void stopSearch() {
        //停止查找设备
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery();
        // The flag is set before the scans are stopped, so callbacks still arriving in between are
        // ignored.
        isSearchedFirst = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            // The scanner can be null while the adapter is off, and there is nothing to stop if no
            // Lollipop scan callback was ever created.
            if (scanCallback!=null && scanner!=null) {
                scanner.stopScan(scanCallback);
            }
        }else {
            if (leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    /**
     * Shared by all three result paths: it is false while a search waits for its first match and
     * true after a match or stopSearch.
     */
    private boolean isSearchedFirst;//防止搜索第二次返回
    /**
     * 广播-的作用是监视蓝牙状态
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("蓝牙-->蓝牙状态变化-->" + intent.getAction());
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED://蓝牙状态改变
                    // A missing extra yields 0, which matches no case below.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.i("蓝牙-->蓝牙STATE_TURNING_OFF...");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.i("蓝牙-->蓝牙STATE_OFF...");
                            break;
                        // This is how the flow continues after openBlueTooth has asked for the
                        // adapter to be switched on.
                        case BluetoothAdapter.STATE_ON:
                            LogUtil.i("蓝牙-->蓝牙设备搜索中...");
                            startDevice();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.i("蓝牙-->正在打开蓝牙...");
                            if (onDeviceListener != null) {
                                onDeviceListener.stateChange(OPEN_BLUETOOTH);
                            }
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_FOUND://自带的蓝牙搜索广播
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Classic discovery results that arrive after a match only cancel discovery.
                    if (isSearchedFirst) {
                        bluetoothAdapter.cancelDiscovery();
                        break;
                    }
                    //发现设备
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtil.i("蓝牙-->搜索到设备：" + device.getAddress() + "--" + device.getName() + "--" + device.getType());
                    // Arrays.asList(...).contains compares with equals and accepts a null name, so
                    // an unnamed device matches only if deviceNames holds null.
                    if (Arrays.asList(deviceNames).contains(device.getName())) {
                        if (onDeviceListener != null) {
                            onDeviceListener.stateChange(SEARCHED);
                        }
                        connectDrive(device);
                        bluetoothAdapter.cancelDiscovery();
                        isSearchedFirst = true;
                        // The LE scan is stopped as well, so no LE result can connect a second
                        // device.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (scanCallback!=null) {
                                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                            }
                        }else {
                            if (leScanCallback != null) {
                                bluetoothAdapter.stopLeScan(leScanCallback);
                            }
                        }
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: //搜索结束
                    break;
            }
        }
    };
    /**
     * Pre-Lollipop result path with the same rule: the first matching name connects and stops the
     * scan, and any later result only stops it again.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.i("蓝牙-->search扫描-->onLeScan-->" + rssi + "--" + device.getName() + "--" + device.getType() + "--" + device.getAddress());
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (isSearchedFirst) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            } else {
                if (Arrays.asList(deviceNames).contains(device.getName())) {
                    if (onDeviceListener != null) {
                        onDeviceListener.stateChange(SEARCHED);
                    }
                    connectDrive(device);
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    isSearchedFirst = true;
                }
            }
        }
    };

    /**
     * Returns null below Lollipop. Otherwise it returns the cached callback, so startScan and
     * stopScan receive the same instance.
     */
    private ScanCallback getScanCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        if (scanCallback!=null) {
            return scanCallback;
        }
        scanCallback = new ScanCallback() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                LogUtil.i("蓝牙-->searchBD2扫描-->onScanResult-->" + callbackType + "--" + result.getDevice().getName() + "--" + result.getDevice().getType() + "--" + result.getDevice().getAddress() + "---Rssi：" + result.getRssi());
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (isSearchedFirst) {
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                } else {
                    // The name is null-checked and trimmed before matching, so an advertised "Band
                    // " matches a configured "Band".
                    if (result.getDevice().getName()!= null &&Arrays.asList(deviceNames).contains(result.getDevice().getName().trim())) {
                        if (onDeviceListener != null) {
                            onDeviceListener.stateChange(SEARCHED);
                        }
                        connectDrive(result.getDevice());
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                        isSearchedFirst = true;
                    }
                }
            }
        };
        return scanCallback;
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings getScanSettings(){
        // Both branches scan in low-latency mode; Marshmallow and later also set sticky matching,
        // which the ScanSettings builder offers only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setMatchMode(ScanSettings.MATCH_MODE_STICKY)
                    .build();
        }else {
            return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
        }
    }

    /**
     * 检查手机的定位服务是否开启
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;
        // From API 19, any LOCATION_MODE other than OFF counts as enabled, and a missing setting
        // counts as disabled. Below API 19, a non-empty list of allowed providers counts as
        // enabled.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
    private boolean isPermission=false;
    /**
     * 权限检查
     */
    private void checkPermission() {
        LogUtil.i("checkPermission-->");
        // Request code 200 ties this request to the @PermissionYes(200) and @PermissionNo(200)
        // methods below, which callback(this) dispatches to on this instance.
        AndPermission.with(activity)
                .requestCode(200)
                .permission(
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.LOCATION)
                .callback(this)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(activity, rationale).show();
                    }
                })
                .start();
    }

    /**
     * AndPermission权限回调-成功
     *
     * @param grantedPermissions
     */
    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantedPermissions) {
        LogUtil.i("getPermissionsYes权限-->" + grantedPermissions.size());
        for (String str : grantedPermissions) {
            LogUtil.i("getPermissionsYes权限-->str:" + str );
        }
        isPermission = true;
        // With Bluetooth already on the scan starts now; otherwise openBlueTooth only requests
        // turn-on and the STATE_ON broadcast starts the scan.
        if (BluetoothUtils.isBluetoothEnabled()) {
            startDevice();
        } else if (openBlueTooth()) {
        }
    }

    /**
     * AndPermission权限回调-拒绝
     *
     * @param deniedPermissions
     */
    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> deniedPermissions) {
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + deniedPermissions.size());
        // On denial only a toast is shown and no search starts; start() asks again.
        isPermission = false;
        //当权限被拒绝的后做的处理方法
        ToastUtil.showShort(activity, "权限被拒绝,请检查权限");
    }

    /**
     * 手机蓝牙接收的事件的回调接口
     */
    public interface OnDeviceListener {
        void stateChange(String state);        //搜索和连接过程出现的情况
    }

    public void setOnDeviceListener(OnDeviceListener onDeviceListener) {
        this.onDeviceListener = onDeviceListener;
    }
    /**
     * Unregisters the receiver registered in the constructor and closes the GATT link.
     */
    public void destroy(){
        LogUtil.i("蓝牙-->DriverManager-->destroy");
        activity.unregisterReceiver(mStatusReceive);
        if (gattCommon!=null) {
            gattCommon.close();
        }
    }
}
