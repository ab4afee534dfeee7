/*
 * Finds and connects one Bluetooth LE glucose meter for an Activity. The constructor registers a
 * receiver for adapter state and classic discovery broadcasts, then asks for Bluetooth and
 * location permissions. Once they are granted, an enabled adapter goes straight to searchDrive; a
 * disabled one is switched on, and the receiver's STATE_ON case starts the search. Scans use
 * ScanCallback with the ScanFilter list on Lollipop and later, or LeScanCallback before it. The
 * first device reported (on Lollipop and later, the first one with a name) is connected through a
 * GattCommon chosen by its name. Every callback shares the isSearchedFirst flag so that only one
 * result connects, states reach OnDeviceListener, and destroy closes the gatt and unregisters the
 * receiver.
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
import com.zenmevel.device.glucose.GlucometerBiolandGatt;
import com.zenmevel.device.glucose.GlucometerYCGatt;
import com.zenmevel.util.BluetoothUtils;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.List;

/**
 * --------主要功能描--------
 * 蓝牙
 */
public class BleManager {

    /**
     * State strings passed to OnDeviceListener.stateChange; the gatt listener forwards its own
     * strings through the same call, so a listener can receive values beyond these.
     */
    public static final String OPEN_BLUETOOTH = "OPEN_BLUETOOTH";//蓝牙打开中
    public static final String CONNECTING = "CONNECTING";//设备连接中
    public static final String CONNECTED = "CONNECTED";//设备已连接
    public static final String CONNECTION_BREAK = "CONNECTION_BREAK";//设备连接断开
    public static final String DISCONNECTING = "DISCONNECTING";//设备断开中
    public static final String SEARCHING = "SEARCHING";//设备搜索中
    public static final String SEARCHED = "SEARCHED";//设备搜索到
    public static final String SEARCH_BREAK = "SEARCH_BREAK";//设备搜索失败
    public static final String BOUND = "BOUND";//蓝牙绑定成功
    protected Activity activity;
    protected BluetoothDevice device;
    protected OnDeviceListener onDeviceListener;

    protected GattCommon gattCommon;
    /**
     * True once a result has been taken or stopSearch has run; every scan callback checks it first
     * and stops its scan when it is set, and searchDrive resets it to false so a new search can
     * connect again.
     */
    private boolean isSearchedFirst;// 重复数据过滤
    private ScanCallback scanCallback;
    protected List<ScanFilter> scanFilters;
    private boolean isPermission = false;

    public BleManager(Activity activity,List<ScanFilter> scanFilters) {
        this.activity = activity;
        this.scanFilters = scanFilters;
        // Registration failures are swallowed so that construction still reaches the permission
        // request, which is what eventually starts the search.
        try {
            IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            stateFilter.addAction(BluetoothDevice.ACTION_FOUND);
            stateFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            stateFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            activity.registerReceiver(mStatusReceive, stateFilter);
        } catch (Exception ignored) {
        }
        checkPermission();
    }

    /**
     * STATE_TURNING_ON reports OPEN_BLUETOOTH and STATE_ON starts a search, which is how the
     * search resumes after openBlueTooth switched the adapter on; the other states and the
     * discovery start and finish actions only log.
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("蓝牙-->蓝牙状态变化-->"+ intent.getAction());
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // A missing extra reads as 0, which matches none of the cases below.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.i("蓝牙-->正在打开蓝牙...");
                            if (onDeviceListener != null)
                                onDeviceListener.stateChange(OPEN_BLUETOOTH);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtil.i("蓝牙-->蓝牙设备搜索中...");
                            startDevice();
                            break;

                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.i("蓝牙-->蓝牙STATE_TURNING_OFF...");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.i("蓝牙-->蓝牙STATE_OFF...");
                            break;
                    }
                }
                break;

                // ACTION_FOUND comes from classic discovery, which this class never starts with
                // startDiscovery; it is handled like an LE result, so the first found device is
                // connected and every scan is stopped.
                case BluetoothDevice.ACTION_FOUND: {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // A result that arrives after a device was taken only cancels discovery again.
                    if (isSearchedFirst) {// 停止搜索
                        mBluetoothAdapter.cancelDiscovery();
                        return;
                    }
                    BluetoothDevice btD = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    LogUtil.i("蓝牙-->搜索到设备："+ btD.getAddress() +"--"
                                            + btD.getName() +"--"+ btD.getType()
                    );
                    if (!isSearchedFirst) {// 连接
                        if (onDeviceListener!=null)onDeviceListener.stateChange(SEARCHED);
                        connectDrive(btD);
                        // Discovery and the LE scan for this API level are both stopped after
                        // connecting, so no later result replaces the chosen device.
                        mBluetoothAdapter.cancelDiscovery();
                        isSearchedFirst = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            if (scanCallback != null)
                                mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                        }else{
                            if (leScanCallback != null)
                                mBluetoothAdapter.stopLeScan(leScanCallback);
                        }
                    }
                }
                break;

                case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
                    //正在扫描
                    break;
                }

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
                    break;
                }
            }
        }
    };

    /**
     * Runs the permission request again; the grant handler then decides between searching and
     * switching Bluetooth on.
     */
    public void start() {
        checkPermission();
    }

    /**
     * Connects a device the caller already has and skips the search; stopSearch then halts any
     * running scan and sets isSearchedFirst, so late results are ignored.
     */
    public void start(BluetoothDevice bluetoothDevice) {
        connectDrive(bluetoothDevice);
        stopSearch();
    }

    public void startDevice() {
        searchDrive();
    }

    /**连接设备*/
    private void connectDrive(BluetoothDevice bluetoothDevice) {
        // If initGatt does not recognise the name, gattCommon keeps its previous value: nothing is
        // connected when it is null, otherwise the earlier gatt object is reused for this device.
        device = bluetoothDevice;
        if (onDeviceListener!=null)onDeviceListener.stateChange(CONNECTING);

        initGatt(bluetoothDevice);

        if (gattCommon != null) {
            gattCommon.connect(bluetoothDevice);
        }
    }

    /**
     * Chooses the gatt class by exact device name and closes the old instance before replacing it,
     * so only one gatt is open. Any other name keeps the current gattCommon, and the listener is
     * set again on whichever instance remains.
     */
    private void initGatt(BluetoothDevice bluetoothDevice) {
        if ("Bioland-BGM".equals(bluetoothDevice.getName())) {
            if (gattCommon != null) gattCommon.close();
            gattCommon = new GlucometerBiolandGatt(activity);

        } else if ("BJYC".equals(bluetoothDevice.getName())) {
            if (gattCommon != null) gattCommon.close();
            gattCommon = new GlucometerYCGatt(activity);
        }

        // unknown device names leave no gatt to listen on
        if (gattCommon == null) return;

        // Gatt states go unchanged to the device listener; heart values are dropped.
        gattCommon.setGattListener(new GattCommon.GattListener() {
            @Override
            public void state(String state) {
                if (onDeviceListener != null) onDeviceListener.stateChange(state);
            }

            @Override
            public void bandHeart(int bandHeart) {
            }
        });
    }

    /**判断是否连接了设备*/
    public boolean isConnect() {
        LogUtil.i("蓝牙-->isConnect-->bong");
        // False until a recognised device has produced a gatt; after that the gatt decides.
        return gattCommon == null ? false : gattCommon.isConnect();
    }

    /**打开蓝牙*/
    private boolean openBlueTooth() {
        // Returns true when the adapter is already on or turnOnBluetooth reports success; an
        // unsupported device or a failed switch-on shows a toast and returns false. The search is
        // not started here but from the receiver's STATE_ON case.
        boolean isOn;
        if (!BluetoothUtils.isBluetoothSupported()) {
            ToastUtil.showShort(activity, "该手机不支持蓝牙");
            isOn = false;
        } else if (!BluetoothUtils.isBluetoothEnabled()) {
            // The assignment sits inside the condition, so isOn holds turnOnBluetooth's result and
            // only a failure shows the toast.
            if (isOn = BluetoothUtils.turnOnBluetooth()) {
            } else {
                ToastUtil.showShort(activity, "打开蓝牙失败，请手动打开蓝牙");
            }
        }else
            isOn = true;
        return isOn;
    }

    /**搜索设备*/
    protected void searchDrive() {
        // With location off, no scan starts; the dialog only opens the location settings screen,
        // and nothing here restarts the search afterwards.
        if (!isLocationEnabled()) {
            Dialog dialog = CustomDialog.createMessageDialog(activity, "需要开启位置服务，是否前去开启", "是", "否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent enableLocate = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(enableLocate);
                    ((Dialog) v.getTag()).dismiss();
                }
            }, null);
            dialog.show();
        } else {
            if (onDeviceListener!=null)onDeviceListener.stateChange(SEARCHING);
            // Reset before scanning so that the first callback result is accepted.
            isSearchedFirst = false;
            LogUtil.i("蓝牙-->searchBD2扫描-->版本判断" + Build.VERSION.SDK_INT +"--"+ Build.VERSION_CODES.LOLLIPOP);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                // getScanCallback hands back the same cached object each time, so stopSearch and
                // the receiver can stop this scan through the scanCallback field.
                bluetoothLeScanner.startScan(scanFilters, getScanSettings(), getScanCallback());
                LogUtil.i("蓝牙-->searchBD2扫描-->开始搜索");
            }else{
                // Below Lollipop the deprecated adapter scan is used, without the filters.
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        }
    }

    /**停止搜索*/
    public void stopSearch() {
        // Setting isSearchedFirst also makes any callback that still fires stop its own scan
        // instead of connecting.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.cancelDiscovery();
        isSearchedFirst = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // The scanner is checked because getBluetoothLeScanner returns null while the adapter
            // is off.
            if (scanCallback != null && mBluetoothAdapter.getBluetoothLeScanner() != null)
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }else{
            if (leScanCallback != null)
                mBluetoothAdapter.stopLeScan(leScanCallback);
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback getScanCallback() {
        // Builds one callback lazily and caches it in scanCallback; below Lollipop it returns
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (scanCallback != null) {
                return scanCallback;
            } else {
                scanCallback = new ScanCallback() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onScanResult(int callbackType, final ScanResult result) {
                        super.onScanResult(callbackType, result);
                        LogUtil.i("蓝牙-->searchBD2扫描-->onScanResult-->"+ callbackType +"--"
                                                + result.getDevice().getName()+"--"
                                                + result.getDevice().getType()+"--"
                                                + result.getDevice().getAddress() +"---Rssi："
                                                + result.getRssi()
                        );
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (isSearchedFirst){// 停止搜索
                            mBluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                        } else if (result.getDevice().getName() != null) {// 连接
                            if (onDeviceListener!=null)onDeviceListener.stateChange(SEARCHED);
                            connectDrive(result.getDevice());
                            mBluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                            isSearchedFirst = true;
                        }
                    }
                };
                return scanCallback;
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings getScanSettings() {
        // Low-latency scanning on every level; the sticky match mode is added only from
        // Marshmallow, because setMatchMode exists from API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setMatchMode(ScanSettings.MATCH_MODE_STICKY)
                .build() : new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    public boolean isLocationEnabled() {
        // From API 19 the LOCATION_MODE setting is read, where 0 means off and a missing setting
        // counts as off; older levels treat any non-empty allowed-provider string as enabled.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                return Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE) != 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    private void checkPermission() {
        LogUtil.i("checkPermission-->");
        // Request code 200 ties this request to the @PermissionYes(200) and @PermissionNo(200)
        // handlers below, which AndPermission finds on this object through callback(this); the
        // rationale dialog is shown when the library asks for one.
        AndPermission.with(activity)
                .requestCode(200)
                .permission(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.LOCATION)
                .callback(this)
                .rationale((requestCode, rationale) -> {
                    AndPermission.rationaleDialog(activity, rationale).show();
                })
                .start();
    }

    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantPermissions) {
        LogUtil.i("getPermissionsYes权限-->" + grantPermissions.size());
        for (String str : grantPermissions) {
            LogUtil.i("getPermissionsYes权限-->" + ("str:" + str));
        }
        // On a grant, an enabled adapter starts searching at once; otherwise openBlueTooth tries
        // to switch it on, and the STATE_ON broadcast starts the search.
        isPermission = true;
        if (BluetoothUtils.isBluetoothEnabled()) {
            startDevice();
        } else if (openBlueTooth()) {
        }
    }

    /**
     * Failed callback.
     */
    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> grantPermissions) {
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + grantPermissions.size());
        // On a denial no search starts; calling start repeats the request.
        isPermission = false;
        ToastUtil.showShort(activity, "权限被拒绝,请检查权限");
    }

    public void setOnDeviceListener(OnDeviceListener onDeviceListener) {
        this.onDeviceListener = onDeviceListener;
    }

    /**
     * Closes the gatt and unregisters the state receiver.
     */
    public void destroy() {
        LogUtil.i("蓝牙-->DriverManager-->destroy");
        // The gatt is closed but the field is kept; the unregister is guarded because
        // unregisterReceiver throws when the receiver was never registered.
        if (gattCommon != null) gattCommon.close();
        try {
            activity.unregisterReceiver(mStatusReceive);
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("deprecation")
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.i("蓝牙-->search扫描-->onLeScan-->"+ rssi +"--"
                    + device.getName()+"--"
                    + device.getType()+"--"
                    + device.getAddress()
            );
            // Pre-Lollipop counterpart of the ScanCallback, except that it also accepts devices
            // without a name.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (isSearchedFirst)
                mBluetoothAdapter.stopLeScan(leScanCallback);
            else {// 连接
                if (onDeviceListener!=null)onDeviceListener.stateChange(SEARCHED);
                connectDrive(device);
                mBluetoothAdapter.stopLeScan(leScanCallback);
                isSearchedFirst = true;
            }
        }
    };

    //==============================================================================================
    public interface OnDeviceListener {
        /**
         * Receives the state strings above and any state string from the gatt.
         */
        void stateChange(String state);
    }
}
