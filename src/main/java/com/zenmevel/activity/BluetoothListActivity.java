/*
 * Scans for Bluetooth LE devices and lists those whose name maps to a known band type, each
 * address once. A tap returns that device as the "device" extra with RESULT_OK. On API 21 and up
 * the BluetoothLeScanner runs in low-latency mode with DeviceConstant's filter; older versions use
 * the adapter's startLeScan. The scan stops when a device is picked or the activity is destroyed.
 * If Bluetooth is absent or off, a toast is shown and the activity closes without scanning.
 */
package com.zenmevel.activity;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomTitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 手环选择：扫描附近的手环，选中后把BluetoothDevice（"device"）返回给连接界面
 */
public class BluetoothListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private CustomTitleLayout titleLayout;
    private TextView tvHint;
    private ListView lvDevice;
    /**
     * Backing list for DeviceAdapter; every addition is followed by notifyDataSetChanged.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created lazily and then reused, so stopScan hands the scanner the same callback instance
     * that started the scan.
     */
    private ScanCallback scanCallback;
    /**
     * Lets stopScan return early when no scan runs: in onDestroy after onItemClick already stopped
     * it, or after the early finish when Bluetooth is off, where startScan never ran.
     */
    private boolean isScanning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.bluetooth_list_title));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvHint = (TextView) findViewById(R.id.tv_bluetooth_hint);
        lvDevice = (ListView) findViewById(R.id.lv_device);
        adapter = new DeviceAdapter();
        lvDevice.setAdapter(adapter);
        lvDevice.setOnItemClickListener(this);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth support.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            ToastUtil.showShort(this, getString(R.string.bluetooth_list_off));
            finish();
            return;
        }
        startScan();
    }

    private void startScan() {
        tvHint.setText(R.string.bluetooth_list_searching);
        isScanning = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            scanner.startScan(DeviceConstant.getFilter(), settings, getScanCallback());
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
        LogUtil.i("蓝牙-->手环列表-->开始搜索");
    }

    private void stopScan() {
        if (!isScanning) {
            return;
        }
        isScanning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            // getBluetoothLeScanner returns null while Bluetooth is off, so the stop call is
            // skipped in that case.
            if (scanner != null) {
                scanner.stopScan(getScanCallback());
            }
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        LogUtil.i("蓝牙-->手环列表-->停止搜索");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback getScanCallback() {
        if (scanCallback == null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    addDevice(result.getDevice());
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    LogUtil.i("蓝牙-->手环列表-->onScanFailed-->" + errorCode);
                }
            };
        }
        return scanCallback;
    }

    /**
     * The legacy callback is not called on the UI thread, so each result is posted there before
     * the list and adapter are touched.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addDevice(device);
                }
            });
        }
    };

    /**
     * 只列出名字属于手环的设备，同一地址只列一次
     */
    private void addDevice(BluetoothDevice device) {
        LogUtil.i("蓝牙-->手环列表-->搜索到-->" + device.getName() + "--" + device.getAddress());
        // Devices whose name gets -1 from getDrivesType are skipped.
        if (DeviceConstant.getDrivesType(device.getName()) == -1) {
            return;
        }
        // Repeated advertisements from the same device are dropped by comparing addresses with
        // every device already listed.
        for (BluetoothDevice d : devices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        adapter.notifyDataSetChanged();
        // The hint changes from "searching" to "choose" once the first device is listed.
        tvHint.setText(R.string.bluetooth_list_choose);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The scan is stopped before the result is returned, so it does not keep running after
        // this screen closes.
        stopScan();
        BluetoothDevice device = devices.get(position);
        LogUtil.i("蓝牙-->手环列表-->选择-->" + device.getName() + "--" + device.getAddress());
        Intent intent = new Intent();
        intent.putExtra("device", device);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given. The built-in two-line item shows the name on
            // top and the address below.
            if (convertView == null) {
                convertView = LayoutInflater.from(BluetoothListActivity.this)
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            BluetoothDevice device = devices.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getName());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getAddress());
            return convertView;
        }
    }
}
