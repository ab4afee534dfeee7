/*
 * Glucose-measurement screen: the user picks a measurement timing, takes a reading from a
 * Bluetooth glucometer, sees it against that timing's range, and submits it to the server.
 * onCreate registers a Bluetooth broadcast receiver and requests Bluetooth and location
 * permissions. Once they are granted, searchDevice runs classic discovery and an LE scan together,
 * and the first device whose name DeviceConstant.isGlucometer accepts goes to a model-specific
 * GlucoseGattCommon wrapped in a BluetoothDriverManager. Driver and gatt callbacks post Messages
 * to the main-thread handler, which updates the status text or stores and shows a reading.
 * isSearchedFirst is shared by every scan path, and typeTime is shared by the range display,
 * result classification and submission.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.device.glucose.GlucometerBiolandGatt;
import com.zenmevel.device.glucose.GlucometerGLMGatt;
import com.zenmevel.device.glucose.GlucometerYCGatt;
import com.zenmevel.device.glucose.GlucoseGattCommon;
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
 * 血糖仪检测
 *
 */
public class GlucometerActivity extends BaseActivity implements OnClickListener {

    /**
     * Ring gauge that typeTimeChange and initData give the current range bounds, and that
     * dealResult animates to each new reading.
     */
    private AnnulusCommonView annulus;
    private TextView tvLow, tvNormal, tvHigh, tvEmpty, tvHour1, tvHour2, tvMin, tvMax, tvIndexTitle;
    private LinearLayout llHand, llDevice;
    private Button btnSubmit;
    /**
     * Selected measurement timing. It starts at 0 and the three timing views set it to 0, 1 or 2.
     * It drives the range shown, the classification from ZenmevelUtil.getGlucometerType and the
     * "typeTime" field of the submission.
     */
    private int typeTime = 0;
    private ProgressDialog progressDialog;
    /**
     * Last reading, set only when the handler receives message 1001. It stays 0 until a reading
     * arrives, which is why end() enables submit only when it is positive. requestNetwork formats
     * this value.
     */
    private float glucose;
    private TextView tvMsg;
    private TextView btnSearch;
    private CustomTitleLayout titleLayout;
    private BluetoothDriverManager bluetoothDriverManager;
    /**
     * Reader created by one of the three connect methods for the matched model. Each connect
     * replaces the reference, and onDestroy closes whichever one is current.
     */
    private GlucoseGattCommon gattCommon;
    /**
     * LE callback last built by getScanCallback. stopSearch and the ACTION_FOUND branch need this
     * same object to stop the scan it started. It is null until the first LE scan on API 21 and
     * above.
     */
    private ScanCallback scanCallback;
    /**
     * Guard shared by the LE callback, the ScanCallback and the ACTION_FOUND branch. It is false
     * while a search runs and becomes true once a matching device is handed to connectDevice or
     * stopSearch runs; after that, late results only stop scanning. end() reads it to tell a
     * timed-out search from a successful one.
     */
    private boolean isSearchedFirst;
    /**
     * Optional id from the launching intent. It is forwarded to the manual-entry screen and sent
     * as "checkId" only when non-empty. getStringExtra returns null when the extra is absent,
     * which replaces this "" default.
     */
    private String checkid = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glucometer);
        this.checkid = this.getIntent().getStringExtra("checkid");
        initView();
        initTitleView();
        initData();
        // The receiver follows adapter state, so it can start searching once Bluetooth turns on,
        // and receives classic discovery results. It is registered before checkPermission because
        // a grant may switch Bluetooth on, and it is unregistered in onDestroy.
        IntentFilter mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mStatusReceive, mFilter);
        // Requesting permissions here means a search starts as soon as the screen opens, without
        // pressing the search button, whenever permissions are granted.
        checkPermission();
    }


    /**
     * 初始化控件
     */
    private void initView() {
        llHand = (LinearLayout) findViewById(R.id.ll_hand);
        llDevice = (LinearLayout) findViewById(R.id.ll_device);
        annulus = (AnnulusCommonView) findViewById(R.id.annulus);
        tvIndexTitle = (TextView) findViewById(R.id.tv_index_title);
        tvLow = (TextView) findViewById(R.id.tv_low);
        tvNormal = (TextView) findViewById(R.id.tv_normal);
        tvHigh = (TextView) findViewById(R.id.tv_high);
        tvMin = (TextView) findViewById(R.id.tv_min);
        tvMax = (TextView) findViewById(R.id.tv_max);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvHour1 = (TextView) findViewById(R.id.tv_hour1);
        tvHour2 = (TextView) findViewById(R.id.tv_hour2);

        btnSubmit = (Button) findViewById(R.id.btn_submit);

        tvMsg = (TextView) findViewById(R.id.tv_msg);
        btnSearch = (Button) findViewById(R.id.btn_search);

        btnSubmit.setOnClickListener(this);
        // Submit stays disabled until dealResult shows a reading, so the initial zero glucose
        // cannot be posted.
        btnSubmit.setEnabled(false);
        btnSearch.setOnClickListener(this);
        tvEmpty.setOnClickListener(this);
        tvHour1.setOnClickListener(this);
        tvHour2.setOnClickListener(this);
        llHand.setOnClickListener(this);
        llDevice.setOnClickListener(this);
//隐藏设备入口
        llDevice.setVisibility(View.GONE);
    }

    /**
     * The back icon finishes this screen, and the right-hand text opens the trend screen on top of
     * it without finishing this one.
     */
    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.glucometer_check));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvRight(getString(R.string.health_tendency), new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GlucometerActivity.this, GlucometerMapActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Manual entry replaces this screen. checkid is forwarded, and finishing lets
            // onDestroy release any scan or connection started here.
            case R.id.ll_hand://切换成手动输入
                Intent intent = new Intent(this, GlucometerHandActivity.class);
                intent.putExtra("checkid", this.checkid);
                this.startActivity(intent);
                this.finish();
                break;
            case R.id.btn_submit:
                requestNetwork();
                break;
            case R.id.tv_empty:
                // Changing the timing updates the gauge bounds and later classification and
                // submission. It does not rerun dealResult, so a reading already shown keeps its
                // current hint.
                typeTime = 0;
                typeTimeChange(typeTime);
                break;
            case R.id.tv_hour1:
                typeTime = 1;
                typeTimeChange(typeTime);
                break;
            case R.id.tv_hour2:
                typeTime = 2;
                typeTimeChange(typeTime);
                break;
            case R.id.ll_device:
                Intent intentBound = new Intent(this, BoundDeviceActivity.class);
                startActivityForResult(intentBound, 4099);
                break;
            case R.id.btn_search:
                start();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化默认数据
     */
    private void initData() {
        // This initial state must match typeTimeChange(0) and the default typeTime of 0: fasting
        // title, 3.9 to 6.1 bounds, tvEmpty selected. All three result hints are hidden until a
        // reading arrives.
        tvLow.setVisibility(View.INVISIBLE);
        tvNormal.setVisibility(View.INVISIBLE);
        tvHigh.setVisibility(View.INVISIBLE);
        tvMin.setText("3.9");
        tvMax.setText("6.1");
        tvIndexTitle.setText(R.string.glucometer_empty);
        annulus.setLow(3.9f);
        annulus.setHigh(6.1f);
        tvMin.setText("3.9");
        tvMax.setText("6.1");
        tvEmpty.setSelected(true);
    }

    /**
     * 测量时机切换
     *
     * @param typeTime
     */
    private void typeTimeChange(int typeTime) {
        // Clearing all three first leaves exactly one timing selected for any value from 0 to 2.
        tvEmpty.setSelected(false);
        tvHour1.setSelected(false);
        tvHour2.setSelected(false);
        // The bounds shown in tvMin and tvMax must match those given to annulus: 0 uses 3.9 to
        // 6.1, 1 uses 6.7 to 9.4, and 2 uses 0 to 7.8. typeTime is also sent with the submission
        // and passed to ZenmevelUtil.getGlucometerType. A value outside 0 to 2 clears every
        // selection and keeps the old bounds.
        switch (typeTime) {
            case 0:
                tvIndexTitle.setText(R.string.glucometer_empty);
                annulus.setLow(3.9f);
                annulus.setHigh(6.1f);
                tvMin.setText("3.9");
                tvMax.setText("6.1");
                tvEmpty.setSelected(true);
                break;
            case 1:
                tvIndexTitle.setText(R.string.glucometer_hour1);
                annulus.setLow(6.7f);
                annulus.setHigh(9.4f);
                tvMin.setText("6.7");
                tvMax.setText("9.4");
                tvHour1.setSelected(true);
                break;
            case 2:
                tvIndexTitle.setText(R.string.glucometer_hour2);
                annulus.setLow(0f);
                annulus.setHigh(7.8f);
                tvMin.setText("0.0");
                tvMax.setText("7.8");
                tvHour2.setSelected(true);
                break;
        }
    }

    /**
     * 处理检测结果
     *
     * @param glucometer
     */
    private void dealResult(float glucometer) {
        // This runs on the main thread through handler message 1001. A low or high warning dialog
        // appears first, then the gauge animates and submit is enabled for any delivered reading.
        showAbnormalDialog(glucometer);
        annulus.setValueAndAnim(glucometer);
        btnSubmit.setEnabled(true);
        // The same call, with the same typeTime, is made in showAbnormalDialog, so the warning
        // dialog and the hint always agree. A type other than 0, 1 or 2 leaves the earlier hint
        // visibility unchanged.
        int type = ZenmevelUtil.getGlucometerType(glucometer, typeTime);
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
     * Hiding all three before showing one keeps at most one hint visible after each reading.
     */
    private void showResultHint(TextView tv) {
        tvLow.setVisibility(View.INVISIBLE);
        tvNormal.setVisibility(View.INVISIBLE);
        tvHigh.setVisibility(View.INVISIBLE);
        tv.setVisibility(View.VISIBLE);
    }


    /**
     * 加载框
     */
    private void showProgress() {
        // The dialog is modal and cannot be cancelled, which stops a second tap on submit while
        // the post runs. Both network callbacks dismiss it through finishNetData.
        progressDialog = ProgressDialog.show(this, null, "提交中...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * 加载框停止
     */
    private void finishNetData() {
        // The null check covers the offline branch of requestNetwork, which can reach here before
        // showProgress has ever run.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 血糖提交
     */
    private void requestNetwork() {
        // When offline, only a toast is shown and nothing is posted. finishNetData here only
        // dismisses a dialog left from an earlier attempt.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            // getId is dereferenced directly, so a current user must be set before submitting.
            User user = GlobalInfo.getCurrentUser();
            showProgress();
            // "#.0" with US symbols gives one decimal with a dot, whatever the device locale. For
            // example, 5.56 becomes "5.6", and 0.5 becomes ".5" because the integer digit is
            // optional in this pattern.
            DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            String glucoseDecimal = df.format(glucose);
            Map<String, String> maps = new HashMap<>();
            maps.put("memberId", user.getId());
            maps.put("glucose", glucoseDecimal);
            // "type" is always sent as "0", and typeTime is sent as its integer text, for example
            // "2" for the second post-meal slot.
            maps.put("type", "0");
            maps.put("typeTime", typeTime + "");
            // checkId is added only when a non-empty id came with the launching intent.
            if (null != this.checkid && !TextUtils.isEmpty(this.checkid)) {
                maps.put("checkId", this.checkid + "");
            }
            OkHttpManager.postAsync(GetRequestUrl.makeHealthGlucoseUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    LogUtil.i("e-->" + e);
                }

                @Override
                public void requestSuccess(boolean success, final String result) throws Exception {
                    // When success is false, the returned text is shown as a toast and the screen
                    // stays open. When it is true, the text is shown in a dialog whose OK button
                    // closes the screen.
                    finishNetData();
                    if (!success) {
                        ToastUtil.showShort(GlucometerActivity.this, result);
                    } else {
                        Dialog dialog = CustomDialog.createMessageDialog(GlucometerActivity.this, result,
                                getString(R.string.ok), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((Dialog) v.getTag()).dismiss();
                                        // Finishing after a successful submission sends the user
                                        // back to the previous screen, and onDestroy then releases
                                        // Bluetooth.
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
        // Teardown runs in this order: the progress dialog, the driver manager's search and
        // resources, the gatt reader, this activity's own scans, then pending handler work, and
        // finally the receiver. removeCallbacksAndMessages(null) drops both the 30 s timeout
        // runnable and queued readings, so end() or dealResult cannot run against a destroyed
        // screen.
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
        stopSearch();
        handler.removeCallbacksAndMessages(null);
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
     * 检测数结果预警
     *
     * @param glucometer
     */
    private void showAbnormalDialog(float glucometer) {
        // Only types 0 and 2 produce a warning, and a normal reading shows none. The dialog can be
        // dismissed by back or by an outside tap.
        String text = null;
        int type = ZenmevelUtil.getGlucometerType(glucometer, typeTime);
        if (type == 0) {
            text = "您的血糖偏低";
        } else if (type == 2) {
            text = "您的血糖偏高";
        }
        if (text != null) {
            Dialog dialog = CustomDialog.createMessageDialog(this, text,
                    getString(R.string.ok));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }


    /**************************
     * ****************蓝牙连接部分***********************
     ***************************************/


    private void start() {

        // On API 21 and above, the search button asks for permissions again and the grant callback
        // starts the search. Older versions search directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkPermission();
        } else {
            startDevice();
        }

    }

    private void end() {
        // This runs when the 30 s timeout fires. If no device matched, isSearchedFirst is still
        // false, so scans are stopped, failure is shown and search is re-enabled. If a device
        // matched, the status is left to the driver's state messages.
        if (!isSearchedFirst) {
            stopSearch();
            tvMsg.setText("搜索失败");
            btnSearch.setEnabled(true);
        }
        // Submit depends only on whether a positive reading has arrived by the timeout.
        if (glucose > 0) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    /**
     * Every search start goes through here: a permission grant, the STATE_ON broadcast, and the
     * button on versions before API 21.
     */
    private void startDevice() {
        searchDevice();
    }

    /**
     * 连接设备--步骤1
     *
     * @param device
     */
    private void connectDevice(BluetoothDevice device) {
        // Devices are dispatched by exact advertised name, and calling equals on the literal also
        // handles a null name. A name that matches none of the three leaves gattCommon and
        // bluetoothDriverManager as they were.
        if ("Bioland-BGM".equals(device.getName())) {
            connectBiolandDevice(device);
        } else if ("BJYC".equals(device.getName())) {
            connectBJYCDevice(device);
        } else if ("Yasee_GLM76".equals(device.getName())) {
            connectGLMDevice(device);
        }
    }

    /**
     * 连接血糖仪--GLM76步骤2
     */
    private void connectGLMDevice(BluetoothDevice device) {
        // The three connect methods differ only in the GlucoseGattCommon subclass they create. The
        // listener is attached before start so readings reach the handler. ScanFilter exists from
        // API 21, so filters stays null below that.
        gattCommon = new GlucometerGLMGatt(GlucometerActivity.this);
        gattCommon.setGlucometerListener(glucometerListener);
        List<ScanFilter> filters = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filters = DeviceConstant.getFilterGlucometer();
        }
        bluetoothDriverManager = new BluetoothDriverManager(GlucometerActivity.this, gattCommon, filters, DeviceConstant.filterGlucometerDriveName);
        bluetoothDriverManager.setOnDeviceListener(deviceListener);

        // The manager is handed the device already found, so it connects to that device rather
        // than choosing one itself.
        if (!gattCommon.isConnect()) {
//                连接设备
            bluetoothDriverManager.start(device);
        }
    }

    /**
     * 连接血糖仪--Bioland步骤2
     */
    private void connectBiolandDevice(BluetoothDevice device) {
        // Same sequence as connectGLMDevice, with the Bioland reader.
        gattCommon = new GlucometerBiolandGatt(GlucometerActivity.this);
        gattCommon.setGlucometerListener(glucometerListener);
        List<ScanFilter> filters = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filters = DeviceConstant.getFilterGlucometer();
        }
        bluetoothDriverManager = new BluetoothDriverManager(GlucometerActivity.this, gattCommon, filters, DeviceConstant.filterGlucometerDriveName);
        bluetoothDriverManager.setOnDeviceListener(deviceListener);

        if (!gattCommon.isConnect()) {
//                连接设备
            bluetoothDriverManager.start(device);
        }
    }

    /**
     * 连接血糖仪--BJYC步骤2
     */
    private void connectBJYCDevice(BluetoothDevice device) {
        // Same sequence as connectGLMDevice, with the BJYC reader.
        gattCommon = new GlucometerYCGatt(GlucometerActivity.this);
        gattCommon.setGlucometerListener(glucometerListener);
        List<ScanFilter> filters = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filters = DeviceConstant.getFilterGlucometer();
        }
        bluetoothDriverManager = new BluetoothDriverManager(GlucometerActivity.this, gattCommon, filters, DeviceConstant.filterGlucometerDriveName);
        bluetoothDriverManager.setOnDeviceListener(deviceListener);

        if (!gattCommon.isConnect()) {
//                连接设备
            bluetoothDriverManager.start(device);
        }
    }

    /**
     * 打开蓝牙
     *
     * @return 蓝牙是否可用
     */

    private boolean openBlueTooth() {
        boolean result;
        // Returns false with a toast when the phone has no Bluetooth. If Bluetooth is off, it
        // attempts to turn it on; when the adapter reaches STATE_ON, the receiver calls
        // startDevice, so the search begins only then.
        if (!BluetoothUtils.isBluetoothSupported()) {
            ToastUtil.showShort(this, "该手机不支持蓝牙");
            return false;
        }
        if (!BluetoothUtils.isBluetoothEnabled()) {
            result = BluetoothUtils.turnOnBluetooth();
            if (!result) {
                ToastUtil.showShort(this, "打开蓝牙失败，请手动打开蓝牙");
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 搜索设备
     */
    private void searchDevice() {
        // While location is off, the search is not started. The dialog only opens location
        // settings, so the user must start a search again after enabling it.
        if (!isLocationEnabled()) {
            Dialog dialog = CustomDialog.createMessageDialog(this, "需要开启位置服务，是否前去开启", "是", "否", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    ((Dialog)v.getTag()).dismiss();
                }
            }, null);
            dialog.show();
        } else {
            // Each search replaces the 30 s (30000 ms) timer. When it fires, end() enables submit
            // only if a positive reading has arrived.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 30000);

            // Resetting the guard lets the next matching scan result connect, and disabling the
            // button prevents overlapping searches until a state message or end() re-enables it.
            isSearchedFirst = false;
            btnSearch.setEnabled(false);
            tvMsg.setText("搜索中...");

            LogUtil.i("蓝牙-->searchBD2扫描-->版本判断" + Build.VERSION.SDK_INT + "--" + Build.VERSION_CODES.LOLLIPOP);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                List<ScanFilter> filterDevices = DeviceConstant.getFilterGlucometer();
                // The LE scan and classic discovery run together. Whichever first reports a name
                // that isGlucometer accepts wins, and isSearchedFirst makes every later result
                // just stop scanning.
                bluetoothLeScanner.startScan(getScanCallback());
                LogUtil.i("蓝牙-->searchBD2扫描-->开始搜索");
            } else {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
            // Classic discovery is started only if it is not already running. Its results arrive
            // as ACTION_FOUND in mStatusReceive.
            if (!bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.startDiscovery();
            }
        }
    }

    /**
     * 监听蓝牙--转态数据，步骤1
     */
    private BluetoothDriverManager.OnDeviceListener deviceListener = new BluetoothDriverManager.OnDeviceListener() {
        // Driver states are forwarded as message 1003. The text changes for each state are made in
        // the handler's handleMessage rather than here.
        @Override
        public void stateChange(String state) {
            LogUtil.i("蓝牙-->血糖仪-->" + state);

            Message msg = new Message();
            msg.what = 1003;
            msg.obj = state;
            handler.sendMessage(msg);
        }
    };

    /**
     * Called on timeout from end() and from onDestroy. Setting isSearchedFirst makes any result
     * still in flight only stop scanning instead of connecting. The LE scan is stopped with the
     * same callback object that started it.
     */
    private void stopSearch() {
        // 搜索过程消耗资源，所以取消搜索。
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery();
        isSearchedFirst = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallback != null) {
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.stopScan(scanCallback);
                }
            }
        } else {
            if (leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    /**************************
     * ****************系统搜索回调部分***********************
     ***************************************/

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Scan callback for versions before API 21, which uses the same connect-once rule as the
        // ScanCallback built in getScanCallback.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.i("蓝牙-->search扫描-->onLeScan-->" + rssi + "--" + device.getName() + "--" + device.getType() + "--" + device.getAddress());

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (isSearchedFirst) {//防止重复连接
                bluetoothAdapter.stopLeScan(this);
            } else {
                // isGlucometer returns -1 for names it does not recognise. A match is connected
                // first, and then the scan is stopped and the guard set, so this path connects
                // only once.
                int deviceType = DeviceConstant.isGlucometer(device.getName());
                if (deviceType != -1) {//能搜索到//匹配设备
                    connectDevice(device);
                    bluetoothAdapter.stopLeScan(this);
                    isSearchedFirst = true;
                }
            }
        }
    };


    /**
     * The Handler is created while the activity is constructed, so its messages run on the main
     * thread. Message codes: 1000 carries a countdown, 1001 a reading, 1002 an error text and 1003
     * a driver state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    int count = (int) msg.obj;
                    break;
                case 1001:
                    // The Float boxed in acquireGlucometer is unboxed here. This is the only place
                    // glucose changes.
                    glucose = (float) msg.obj;
                    LogUtil.i("蓝牙-->血糖仪-->状态值：" + glucose);
                    dealResult(glucose);
                    break;
                case 1002:
                    ToastUtil.showShort(GlucometerActivity.this, msg.obj.toString());
                    break;
                case 1003:
                    String state = (String) msg.obj;
                    LogUtil.i("蓝牙-->血糖仪-->状态值：" + state);
                    // SEARCHING and CONNECTING disable the search button, while CONNECTION_BREAK
                    // and DISCONNECTING re-enable it. BOUND and any unlisted state are only
                    // logged.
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
                        case "BOUND":
                            break;
                        case "CONNECTION_BREAK":
                            tvMsg.setText("连接失败");
                            btnSearch.setEnabled(true);
                            break;
                        case "DISCONNECTING":
                            tvMsg.setText("连接断开了");
                            btnSearch.setEnabled(true);
                            break;
                    }
                    break;
            }
        }
    };
    //获取血糖仪数据，步骤3
    private GlucoseGattCommon.OnGlucometerListener glucometerListener = new GlucoseGattCommon.OnGlucometerListener() {
        // Each callback wraps its value in a Message, so countdowns, readings and errors are
        // handled in order on the main thread instead of on whatever thread the reader calls from.
        @Override
        public void countDown(int time) {
            Message msg = new Message();
            msg.what = 1000;
            msg.obj = time;
            handler.sendMessage(msg);
        }

        @Override
        public void acquireGlucometer(float glucometer) {
            Message msg = new Message();
            msg.what = 1001;
            msg.obj = glucometer;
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
     * The runnable is posted on the main-thread handler, so it already runs on the UI thread, and
     * runOnUiThread calls end() straight away.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    end();
                }
            });
        }
    };

    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED://State打开的情况
                    // A missing state extra gives 0, which matches none of the cases below. Any
                    // Bluetooth switch-on while the screen is open, including one made outside the
                    // app, starts a search.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.i("蓝牙-->正在打开蓝牙...");
                            tvMsg.setText("正在打开蓝牙...");
                            break;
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
                case BluetoothDevice.ACTION_FOUND://搜索到设备
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Same connect-once guard as the LE callbacks. Discovery is cancelled once a
                    // device has been chosen.
                    if (isSearchedFirst) {//防止重复连接
                        bluetoothAdapter.cancelDiscovery();
                    } else {
//                    发现设备
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        LogUtil.i("蓝牙-->搜索到设备：" + bluetoothDevice.getAddress() + "--" + bluetoothDevice.getName() + "--" + bluetoothDevice.getType());
                        int deviceType = DeviceConstant.isGlucometer(bluetoothDevice.getName());
                        if (deviceType != -1) {//能搜索到//匹配设备
                            connectDevice(bluetoothDevice);

                            // After a classic-discovery match, the LE scan is also stopped with
                            // the stored callback, so neither path can connect a second device.
                            bluetoothAdapter.cancelDiscovery();
                            isSearchedFirst = true;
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
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED://扫描所有设备完成
                    break;
            }
        }
    };


    /**
     * Each call builds a new callback and stores it in scanCallback, replacing the previous one.
     * Below API 21, it returns whatever scanCallback already holds.
     */
    private ScanCallback getScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    LogUtil.i("蓝牙-->searchBD2扫描-->onScanResult-->" + callbackType + "--" + result.getDevice().getName() + "--" + result.getDevice().getType() + "--" + result.getDevice().getAddress() + "---Rssi：" + result.getRssi() + "---AdvertiseFlags：" + result.getScanRecord().getAdvertiseFlags());

                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Stopping by this callback ends the scan it belongs to once another path has
                    // already claimed a device.
                    if (isSearchedFirst) {//防止重复连接
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                    } else {
                        int deviceType = DeviceConstant.isGlucometer(result.getDevice().getName());
                        if (deviceType != -1) {//能搜索到//匹配设备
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


    /**
     * 扫描设置，适用于 {@link android.os.Build.VERSION_CODES#LOLLIPOP} 及以上
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings getScanSettings() {
        // Both branches use low-latency scanning. Sticky match mode exists only from API 23, so it
        // is set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new ScanSettings.Builder()//设置高功耗模式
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
        String locationProviders;
        boolean returnBool = true;
        // From KitKat on, the location mode setting is read, and a missing setting counts as off.
        // Older versions treat an empty allowed-providers list as off. In every other case the
        // method returns true.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                    returnBool = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                returnBool = false;
            }
        } else {
            locationProviders = Settings.Secure
                    .getString(getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                returnBool = false;
            }

        }
        return returnBool;
    }

    /**
     * Set by the grant and denial callbacks for request code 200.
     */
    private boolean isPermission = false;

    /**
     * 检查权限
     */
    private void checkPermission() {
        // The four permissions are requested under code 200. AndPermission delivers the result to
        // the methods on this activity annotated with @PermissionYes(200) and @PermissionNo(200).
        // When the library calls for a rationale, its standard dialog is shown.
        AndPermission.with(this)
                .requestCode(200)
                .permission(Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(GlucometerActivity.this)
                .rationale((requestCode, rationale) -> AndPermission.rationaleDialog(GlucometerActivity.this, rationale).show())
                .start();

    }

    /**
     * If Bluetooth is already on, the search starts immediately. Otherwise openBlueTooth tries to
     * enable it, and the search then starts from the receiver's STATE_ON branch.
     */
    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantedPermissions) {
        // Successfully.
        LogUtil.i("getPermissionsYes权限-->" + grantedPermissions.size());
        for (String str : grantedPermissions) {
            LogUtil.i("getPermissionsYes权限-->" + "str:" + str);
        }
        isPermission = true;
        if (BluetoothUtils.isBluetoothEnabled()) {
            startDevice();
        } else {
            if (openBlueTooth()) ;
        }
    }

    /**
     * After a denial, no search runs. On API 21 and above, pressing search asks for the
     * permissions again.
     */
    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> deniedPermissions) {
        // Failure.
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + deniedPermissions.size());
        isPermission = false;
        ToastUtil.showShort(this, "权限被拒绝,请检查权限");
    }
}
