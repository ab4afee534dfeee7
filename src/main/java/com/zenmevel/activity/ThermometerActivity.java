/*
 * Measures body temperature with a Bluetooth thermometer and submits the reading to a health
 * service. On create it registers a Bluetooth broadcast receiver and requests Bluetooth and
 * location permissions. Once they are granted it starts an LE scan, using the scanner API on SDK
 * 21 and above and the legacy LeScanCallback below that. The first device whose name
 * DeviceConstant.isThermometer accepts is handed to a model-specific gatt object and a
 * BluetoothDriverManager. Readings, errors and connection states reach the handler as messages
 * 1001, 1002 and 1003, which update the ring view and status text. The shared flag isSearchedFirst
 * limits each scan path to one connection per search, and a 30-second runnable stops a search that
 * found nothing.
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
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.constant.drive.DeviceShow;
import com.zenmevel.device.thermometer.ThermometerAetGatt;
import com.zenmevel.device.thermometer.ThermometerGaoMuGatt;
import com.zenmevel.device.thermometer.ThermometerGattCommon;
import com.zenmevel.device.thermometer.ThermometerOneGatt;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.manager.BluetoothDriverManager;
import com.zenmevel.model.User;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.BluetoothUtils;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.AnnulusCommonView;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

/**
 * The activity is its own click listener for the hand-entry link, the submit button and the search
 * button.
 */
public class ThermometerActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitleLayout titleLayout;
    private LinearLayout llHand;
    private AnnulusCommonView annulus;
    private TextView tvIndexTitle, tvLow, tvNormal, tvHigh, tvMin, tvMax;
    private Button btnSubmit;

    private ProgressDialog progressDialog;

    /**
     * Latest reading as received from the gatt listener. It stays 0 until the first reading
     * arrives, which end() relies on, and it is formatted to one decimal place on submit.
     */
    private float thermometer;
    /**
     * Taken from the "checkid" intent extra, so it becomes null when the extra is absent. It is
     * forwarded to the hand-entry screen and sent on submit only when non-empty.
     */
    private String checkid = "";

    private TextView tvMsg;
    private Button btnSearch;
    private BluetoothDriverManager bluetoothDriverManager;
    /**
     * Replaced on each connectDevice call and closed in onDestroy; only the most recent instance
     * is tracked.
     */
    private ThermometerGattCommon gattCommon;
    /**
     * Set false when a search starts, and set true once a thermometer is found or stopSearch runs.
     * Every scan callback checks it, so later results stop the scan instead of opening a second
     * connection.
     */
    private boolean isSearchedFirst;//是否搜索到一次
    /**
     * Created again by getScanCallback on each SDK 21+ search and kept here, so stopSearch and the
     * receiver can stop that same scan.
     */
    private ScanCallback scanCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermometer);
        checkid = getIntent().getStringExtra("checkid");
        // Views are bound before initData because initData writes into them.
        initView();
        initTitleView();
        initData();
        // The receiver is registered before checkPermission runs. A granted permission may switch
        // Bluetooth on, and the resulting STATE_ON broadcast is what starts the search in that
        // case.
        IntentFilter mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mStatusReceive, mFilter);
        // A search is attempted on open, without waiting for the search button.
        checkPermission();
    }

    private void initView() {
        llHand = findViewById(R.id.ll_hand);
        annulus = findViewById(R.id.annulus);
        tvIndexTitle = findViewById(R.id.tv_index_title);
        tvLow = findViewById(R.id.tv_low);
        tvNormal = findViewById(R.id.tv_normal);
        tvHigh = findViewById(R.id.tv_high);
        tvMin = findViewById(R.id.tv_min);
        tvMax = findViewById(R.id.tv_max);
        btnSubmit = findViewById(R.id.btn_submit);
        tvMsg = findViewById(R.id.tv_msg);
        btnSearch = findViewById(R.id.btn_search);

        btnSubmit.setOnClickListener(this);
        // Submit stays disabled until a reading exists; deelResult and end() enable it.
        btnSubmit.setEnabled(false);
        btnSearch.setOnClickListener(this);
        llHand.setOnClickListener(this);
    }

    private void initTitleView() {
        titleLayout = findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.thermometer_check));
        titleLayout.setIvLeft(R.drawable.ic_back_white, v -> finish());
        titleLayout.setTvRight(getString(R.string.health_tendency), v -> {
            Intent intent = new Intent(ThermometerActivity.this, ThermometerMapActivity.class);
            startActivity(intent);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_hand:
                Intent intent = new Intent(ThermometerActivity.this, ThermometerHandActivity.class);
                intent.putExtra("checkid", checkid);
                startActivity(intent);
                // The hand-entry screen replaces this one, so finishing here releases the
                // Bluetooth resources through onDestroy.
                finish();
                break;

            case R.id.btn_submit:
                requestNetwork();
                break;

            case R.id.btn_search:
                start();
                break;
        }
    }

    /**
     * Runs on the main thread after message 1001 has stored the reading. It shows the abnormal
     * dialog, animates the ring and enables submit. It then shows one of three hints by the type
     * from ZenmevelUtil.getTemperatureType; a type other than 0, 1 or 2 leaves the hints
     * unchanged.
     */
    private void deelResult() {
        showAbnormalDialog(thermometer);

        annulus.setValueAndAnim(thermometer);

        btnSubmit.setEnabled(true);

        int type = ZenmevelUtil.getTemperatureType(thermometer);
        switch (type) {
            case 0:
                showResultHint(tvLow);
                break;

            case 1:
                showResultHint(tvNormal);
                break;

            case 2:
                showResultHint(tvHigh);
                break;
        }
    }

    /**
     * All three hints are hidden first, so exactly the given one is visible afterwards.
     */
    private void showResultHint(TextView tv) {
        tvLow.setVisibility(View.INVISIBLE);
        tvNormal.setVisibility(View.INVISIBLE);
        tvHigh.setVisibility(View.INVISIBLE);

        tv.setVisibility(View.VISIBLE);
    }

    private void initData() {
        tvLow.setVisibility(View.INVISIBLE);
        tvNormal.setVisibility(View.INVISIBLE);
        tvHigh.setVisibility(View.INVISIBLE);

        // The reference range 36.0 to 37.0 is set twice, as label text here and as ring bounds
        // below, so both must change together.
        tvMin.setText("36.0");
        tvMax.setText("37.0");
        tvIndexTitle.setText(R.string.thermometer_reference);
        annulus.setLow(36.0f);
        annulus.setHigh(37.0f);
    }

    /**
     * On SDK 21 and above permissions are requested again, and the grant callback starts the
     * search. Older versions search directly.
     */
    private void start() {
        if (Build.VERSION.SDK_INT >= 21) {
            checkPermission();
        } else {
            startDevice();
        }
    }

    private void end() {
        // Runs 30 seconds after a search starts. A scan that has found nothing is stopped and the
        // search button is unlocked for a retry.
        if (!isSearchedFirst) {
            // stopSearch also sets isSearchedFirst to true, so a result that arrives late is
            // ignored.
            stopSearch();
            btnSearch.setEnabled(true);
        }
        // thermometer stays 0 until a reading arrives, so submit is enabled only once a positive
        // value exists.
        if (thermometer > 0) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    private void showProgress() {
        // A modal dialog that cannot be cancelled, so the user waits for the submit result;
        // finishNetData dismisses it.
        progressDialog = ProgressDialog.show(this, null, "提交中...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(dialog -> {

        });
    }

    private void finishNetData() {
        // Does nothing when no progress dialog was ever created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 请求网络
     */
    private void requestNetwork() {
        // Connectivity is checked before the request is built. Nothing is posted while offline,
        // and a toast asks the user to retry.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            User user = GlobalInfo.getCurrentUser();

            showProgress();
            // Locale.US keeps a dot as the decimal separator on any device locale. "#.0" keeps one
            // decimal with DecimalFormat's default half-even rounding, so 36.56f gives "36.6" and
            // 37.25f gives "37.2".
            DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            String thermometerDecimal = df.format(thermometer);
            Map<String, String> maps = new HashMap<>();
            maps.put("memberId", user.getId());
            maps.put("temperature", thermometerDecimal);
            // type and part are always sent as the fixed value "0".
            maps.put("type", "0");
            maps.put("part", "0");
            // TextUtils.isEmpty already covers null, so checkId is added only when the extra held
            // text.
            if (checkid != null && !TextUtils.isEmpty(checkid)) {
                maps.put("checkId", checkid);
            }

            // Both callback paths dismiss the progress dialog before showing anything else.
            OkHttpManager.postAsync(GetRequestUrl.makeHealthTemperatureUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(ThermometerActivity.this, R.string.network_error);
                }

                @Override
                public void requestSuccess(boolean isSuccess, String result) throws Exception {
                    finishNetData();
                    if (!isSuccess) {
                        // When the server reports failure, its result text is shown as a toast
                        // as-is.
                        ToastUtil.showShort(ThermometerActivity.this, result);
                    } else {
                        String s;
                        // An empty result body is replaced by a default success message.
                        if (result == null || TextUtils.isEmpty(result)) {
                            s = "提交成功";
                        } else {
                            s = result;
                        }
                        Dialog dialog = CustomDialog.createMessageDialog(ThermometerActivity.this,
                                s, getString(R.string.ok), view -> {
                                    // The OK button dismisses the dialog stored in the view's tag
                                    // and closes the activity, unless the activity is already
                                    // finishing.
                                    if (!isFinishing()) {
                                        ((Dialog) view.getTag()).dismiss();
                                        finish();
                                    }
                                });
                        dialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: dismiss the progress dialog, then stop and destroy the driver manager
        // and close the gatt. Next come the pending 30-second runnable and queued messages, then
        // any running scan, and finally the receiver.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (bluetoothDriverManager != null) {
            bluetoothDriverManager.stopSearch();
            bluetoothDriverManager.destroy();
            bluetoothDriverManager = null;
        }
        if (gattCommon != null) {
            gattCommon.close();
            gattCommon = null;
        }
        if (handler != null) {
            // Removing callbacks keeps end() and pending UI messages from running on a destroyed
            // activity.
            handler.removeCallbacks(runnable);
            handler.removeCallbacksAndMessages(null);
            handler = null;
            runnable = null;
        }
        // Called even when the search already succeeded; it cancels classic discovery and stops
        // the LE scan in either case.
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
     * Type 0 shows the low-temperature text and type 2 the high one. Any other type leaves text
     * null, and no dialog is shown.
     */
    private void showAbnormalDialog(float thermomoter) {
        String text = null;
        int type = ZenmevelUtil.getTemperatureType(thermomoter);
        if (type == 0) {
            text = "您的体温偏低";
        } else if (type == 2) {
            text = "您的体温偏高";
        }
        if (text != null) {
            Dialog dialog = CustomDialog.createMessageDialog(this, text, getString(R.string.ok));
            dialog.setCancelable(true);
            // The warning can be dismissed by tapping outside it, unlike the submit dialogs.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Built on the main thread with the activity, so handleMessage runs on the UI thread. Code
     * 1001 carries a reading, 1002 an error text and 1003 a connection state string.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // msg.obj holds the Float boxed by acquireThermometer; the cast unboxes it.
                    thermometer = (float) msg.obj;
                    deelResult();
                    break;
                case 1002:
                    ToastUtil.showShort(ThermometerActivity.this, msg.obj.toString());
                    break;
                case 1003:
                    String state = (String) msg.obj;
                    LogUtil.i("蓝牙-->体温计-->状态值：" + state);
                    // SEARCHING and CONNECTING lock the search button, and CONNECTION_BREAK and
                    // DISCONNECTING unlock it for a retry. The other states only change the status
                    // text, and BOUND does nothing.
                    switch (state) {
                        case "SEARCHING":
                            tvMsg.setText("搜索中...");
                            btnSearch.setEnabled(false);
                            break;
                        case "SEARCHED":
                            tvMsg.setText("搜索到设备");
                            break;
                        case "SEARCH_BREAK":
                            tvMsg.setText("搜索失败");
                            break;
                        case "OPEN_BLUETOOTH":
                            tvMsg.setText("打开蓝牙");
                            break;
                        case "CONNECTING":
                            tvMsg.setText("连接中...");
                            btnSearch.setEnabled(false);
                            break;
                        case "CONNECTED":
                            tvMsg.setText("已连接上了");
                            break;
                        case "CONNECTION_BREAK":
                            tvMsg.setText("连接失败");
                            btnSearch.setEnabled(true);
                            break;
                        case "DISCONNECTING":
                            tvMsg.setText("连接断开了");
                            btnSearch.setEnabled(true);
                            break;
                        case "BOUND":
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * 蓝牙设备状态监听
     */
    private final BluetoothDriverManager.OnDeviceListener deviceListener =
            new BluetoothDriverManager.OnDeviceListener() {
                @Override
                public void stateChange(String state) {
                    LogUtil.i("蓝牙-->体温计-->" + state);
                    Message msg = new Message();
                    msg.what = 1003;
                    msg.obj = state;
                    handler.sendMessage(msg);
                }
            };

    /**
     * 数据监听
     */
    private final ThermometerGattCommon.OnThermometerListener thermometerListener =
            new ThermometerGattCommon.OnThermometerListener() {
                @Override
                public void acquireThermometer(float thermometer) {
                    Message msg = new Message();
                    msg.what = 1001;
                    msg.obj = thermometer;
                    handler.sendMessage(msg);
                }

                @Override
                public void error(String errorMsg) {
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = errorMsg;
                    handler.sendMessage(msg);
                }
            };

    /**
     * 开始搜索30秒后，按是否已有体温值更新提交按钮
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The handler already runs on the main thread, so runOnUiThread calls end() directly.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    end();
                }
            });
        }
    };

    /**
     * Set by the two permission callbacks.
     */
    private boolean isPermission = false;

    /**
     * 蓝牙状态的广播
     */
    private final BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // 0 is the fallback when the extra is missing; it matches none of the cases
                    // below.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.i("蓝牙-->正在打开蓝牙...");
                            tvMsg.setText("正在打开蓝牙...");
                            break;
                        // Reaching STATE_ON starts a search. This is how a search resumes after
                        // openBlueTooth has switched the adapter on.
                        case BluetoothAdapter.STATE_ON:
                            LogUtil.i("蓝牙-->蓝牙设备搜索中...");
                            tvMsg.setText("搜索中...");
                            startDevice();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.i("蓝牙-->蓝牙STATE_OFF...");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.i("蓝牙-->蓝牙STATE_TURNING_OFF...");
                            break;
                    }
                    break;

                // Discovery finishing is ignored; the 30-second runnable handles searches that
                // find nothing.
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    break;

                case BluetoothDevice.ACTION_FOUND:
                    //找到蓝牙设备
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Once a thermometer has been found, any further classic result only cancels
                    // discovery.
                    if (isSearchedFirst) {
                        bluetoothAdapter.cancelDiscovery();
                    } else {
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        LogUtil.i("蓝牙-->搜索到设备：" + bluetoothDevice.getAddress() + "--"
                                + bluetoothDevice.getName() + "--" + bluetoothDevice.getType());
                        // isThermometer returns -1 for names it does not match; any other value is
                        // a model type that connectDevice uses.
                        int deviceType = DeviceConstant.isThermometer(bluetoothDevice.getName());
                        if (deviceType != -1) {
                            connectDevice(bluetoothDevice);
                            // Classic discovery and the LE scan both stop after the first match,
                            // so no other scan path connects a second device.
                            bluetoothAdapter.cancelDiscovery();
                            isSearchedFirst = true;
                            if (Build.VERSION.SDK_INT >= 21) {
                                if (scanCallback != null) {
                                    bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                                }
                            } else {
                                if (leScanCallback != null) {
                                    bluetoothAdapter.stopLeScan(leScanCallback);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 低功耗扫描回调(5.0以下)
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.i("蓝牙-->search扫描-->onLeScan-->" + rssi + "--" + device.getName()
                    + "--" + device.getType() + "--" + device.getAddress());
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (isSearchedFirst) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            } else {
                if (DeviceConstant.isThermometer(device.getName()) != -1) {
                    connectDevice(device);
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    isSearchedFirst = true;
                }
            }
        }
    };

    /**
     * 开始搜索设备
     */
    private void startDevice() {
        // Every search entry point ends up in searchDevice.
        searchDevice();
    }

    /**
     * 按体温计类型连接设备
     */
    private void connectDevice(BluetoothDevice bluetoothDevice) {
        // The name is checked again here. Types 0, 1 and 2 share ThermometerOneGatt, 3 uses the
        // AET gatt and 4 the GaoMu gatt; any other value, including -1, connects nothing.
        int deviceType = DeviceConstant.isThermometer(bluetoothDevice.getName());
        if (deviceType == 0
                || deviceType == 1
                || deviceType == 2) {
            connectOneDevice(bluetoothDevice);
        } else if (deviceType == 3) {
            connectAetDevice(bluetoothDevice);
        } else if (deviceType == 4) {
            connectGaoMuDevice(bluetoothDevice);
        }
    }

    /**
     * Follows the same steps as the other two connect methods; only the gatt class differs. The
     * listener is attached before the manager starts, since readings arrive only through it.
     */
    private void connectGaoMuDevice(BluetoothDevice bluetoothDevice) {
        gattCommon = new ThermometerGaoMuGatt(this);
        gattCommon.setThermometerListener(thermometerListener);
        List<ScanFilter> scanFilters = null;
        // Scan filters exist only for the SDK 21+ scanner; older versions pass null.
        if (Build.VERSION.SDK_INT >= 21) {
            scanFilters = DeviceConstant.getFilterThermometer();
        }
        // Each connect creates a new manager and overwrites the previous reference.
        bluetoothDriverManager = new BluetoothDriverManager(this, gattCommon,
                scanFilters, DeviceConstant.filterThermometerDriveName);
        bluetoothDriverManager.setOnDeviceListener(deviceListener);
        // The manager is started only when the new gatt does not already report a connection.
        if (!gattCommon.isConnect()) {
            bluetoothDriverManager.start(bluetoothDevice);
        }
    }

    /**
     * 连接体温计
     */
    private void connectOneDevice(BluetoothDevice bluetoothDevice) {
        gattCommon = new ThermometerOneGatt(this);
        gattCommon.setThermometerListener(thermometerListener);
        List<ScanFilter> scanFilters = null;
        if (Build.VERSION.SDK_INT >= 21) {
            scanFilters = DeviceConstant.getFilterThermometer();
        }
        bluetoothDriverManager = new BluetoothDriverManager(this, gattCommon,
                scanFilters, DeviceConstant.filterThermometerDriveName);
        bluetoothDriverManager.setOnDeviceListener(deviceListener);
        if (!gattCommon.isConnect()) {
            bluetoothDriverManager.start(bluetoothDevice);
        }
    }

    /**
     * 连接AET体温计
     */
    private void connectAetDevice(BluetoothDevice bluetoothDevice) {
        gattCommon = new ThermometerAetGatt(this);
        gattCommon.setThermometerListener(thermometerListener);
        List<ScanFilter> scanFilters = null;
        if (Build.VERSION.SDK_INT >= 21) {
            scanFilters = DeviceConstant.getFilterThermometer();
        }
        bluetoothDriverManager = new BluetoothDriverManager(this, gattCommon,
                scanFilters, DeviceConstant.filterThermometerDriveName);
        bluetoothDriverManager.setOnDeviceListener(deviceListener);
        if (!gattCommon.isConnect()) {
            bluetoothDriverManager.start(bluetoothDevice);
        }
    }

    /**
     * 打开蓝牙
     *
     * @return 蓝牙是否可用
     */
    private boolean openBlueTooth() {
        // Returns true when Bluetooth is already on and false when the phone has none. Otherwise
        // it returns the result of turnOnBluetooth, and the search then begins from the receiver's
        // STATE_ON case.
        boolean turnOnBlueTooth = true;
        if (!BluetoothUtils.isBluetoothSupported()) {
            turnOnBlueTooth = false;
            ToastUtil.showShort(this, "该手机不支持蓝牙");
        } else if (!BluetoothUtils.isBluetoothEnabled()) {
            turnOnBlueTooth = BluetoothUtils.turnOnBluetooth();
            if (!turnOnBlueTooth) {
                ToastUtil.showShort(this, "打开蓝牙失败，请手动打开蓝牙");
            }
        }
        return turnOnBlueTooth;
    }

    /**
     * 搜索设备
     */
    private void searchDevice() {
        // A scan proceeds only with location services on. Otherwise a dialog offers the system
        // location settings, and neither the scan nor the timer starts.
        if (!isLocationEnabled()) {
            Dialog dialog = CustomDialog.createMessageDialog(this, "需要开启位置服务，是否前去开启",
                    "是", "否", v -> {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        Dialog dialog1 = (Dialog) v.getTag();
                        dialog1.dismiss();
                    }, null);
            dialog.show();
        } else {
            //30秒后检查是否已有测量结果
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 30000);
            // Reset before the scan starts so the callbacks may connect again.
            isSearchedFirst = false;
            btnSearch.setEnabled(false);
            tvMsg.setText("搜索中...");
            LogUtil.i("蓝牙-->searchBD2扫描-->版本判断" + Build.VERSION.SDK_INT + "--" + Build.VERSION_CODES.LOLLIPOP);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (Build.VERSION.SDK_INT >= 21) {
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                // With showType 1 the scan is filtered and uses low-latency settings; otherwise it
                // is an unfiltered scan with default settings.
                if (DeviceShow.showType == 1) {
                    bluetoothLeScanner.startScan(DeviceShow.getFilterThermometerShow(), getScanSettings(), getScanCallback());
                } else {
                    bluetoothLeScanner.startScan(getScanCallback());
                }
                LogUtil.i("蓝牙-->searchBD2扫描-->开始搜索");
            } else {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        }
    }

    /**
     * 停止搜索
     */
    private void stopSearch() {
        // Setting isSearchedFirst makes any result still in flight stop the scan instead of
        // connecting.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery();
        isSearchedFirst = true;
        if (Build.VERSION.SDK_INT >= 21) {
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            // The LE scanner can be null, for example while Bluetooth is off, so it is checked
            // before stopping.
            if (scanCallback != null && bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
        } else {
            if (leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    /**
     * 5.0扫描回调
     */
    private ScanCallback getScanCallback() {
        // Each call replaces the stored callback, so stopSearch always stops the scan started most
        // recently. Below SDK 21 it returns the field unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            scanCallback = new ScanCallback() {
                @Override
                @TargetApi(21)
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    LogUtil.i("蓝牙-->searchBD2扫描-->onScanResult-->" + callbackType + "--"
                            + result.getDevice().getName() + "--" + result.getDevice().getType() + "--"
                            + result.getDevice().getAddress() + "---Rssi：" + result.getRssi());
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (isSearchedFirst) {
                        // stopScan(this) stops the scan that this callback belongs to.
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                    } else {
                        if (DeviceConstant.isThermometer(result.getDevice().getName()) != -1) {
                            connectDevice(result.getDevice());
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                            isSearchedFirst = true;
                        }
                    }
                }
            };
        }
        return scanCallback;
    }

    @TargetApi(21)
    private ScanSettings getScanSettings() {
        // Sticky match mode is added only on API 23 and above, where the builder supports it; both
        // branches use low-latency scanning.
        return Build.VERSION.SDK_INT >= 23 ? new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setMatchMode(ScanSettings.MATCH_MODE_STICKY)
                .build() : new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    /**
     * 判断定位是否开启
     *
     * @return true 表示开启
     */
    public boolean isLocationEnabled() {
        // On KitKat and above LOCATION_MODE must differ from OFF, and a missing setting leaves the
        // result false. Older versions count any non-empty list of allowed providers as enabled.
        boolean isEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                isEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE)
                        != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String providers = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !TextUtils.isEmpty(providers);
        }
        return isEnabled;
    }

    private void checkPermission() {
        // Request code 200 ties this request to the @PermissionYes(200) and @PermissionNo(200)
        // methods, which AndPermission finds on this activity through callback(this).
        AndPermission.with(this)
                .requestCode(200)
                .permission(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(this)
                // 需要说明权限用途时弹出说明对话框
                .rationale((requestCode, rationale) -> {
                    AndPermission.rationaleDialog(ThermometerActivity.this, rationale).show();
                })
                .start();
    }

    /**
     * Succeed.
     */
    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantPermissions) {
        LogUtil.i("getPermissionsYes权限-->" + grantPermissions.size());
        for (String permission : grantPermissions) {
            LogUtil.i("getPermissionsYes权限-->str:" + permission);
        }
        isPermission = true;
        if (BluetoothUtils.isBluetoothEnabled()) {
            startDevice();
        } else if (openBlueTooth()) {

        }
    }

    /**
     * Failure.
     */
    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> deniedPermissions) {
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + deniedPermissions.size());
        isPermission = false;
        ToastUtil.showShort(this, "权限被拒绝,请检查权限");
    }

}
