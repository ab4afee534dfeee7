/*
 * Connects a body scale through the Bong SDK object instead of the plain LE scan path. searchDrive
 * creates the Bong object lazily, filters for two device names and connects the first result by
 * its MAC. connectDrive then connects with the FIT2 device type and, on success, sends a fixed
 * current user. Two local broadcast receivers feed the listeners: one forwards SDK connection
 * state strings to onDeviceListener, the other passes status and weight readings to
 * OnWeightListener. destroy unregisters both receivers and disconnects.
 */
package com.zenmevel.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import cn.dalrerel.sdk.model.BongFit;
import cn.dalrerel.sdk.model.FitUser;

import com.dalrerel.ble.BLEInitCallback;
import com.dalrerel.ble.scan.BleDevice;
import com.dalrerel.ble.scan.BleScanCallback;
import com.dalrerel.sdk.Bong;
import com.dalrerel.sdk.Device;
import com.zenmevel.device.GattCommon;
import com.zenmevel.listener.ResultCallbackX;
import com.zenmevel.util.LogUtil;

import java.util.List;

/**
 * ---main_content---
 * 蓝牙 体重秤
 */
public class BluetoothBongDriverManager extends BluetoothDriverManager {

    /**
     * Created lazily by initBong on the first search or connect; destroy nulls it, so a later call
     * creates a fresh one.
     */
    public Bong bong;
    private OnWeightListener onWeightListener;

    /**
     * Registered in initBong together with the Bong object, and unregistered in destroy only when
     * bong is non-null, which keeps the two in step.
     */
    private BroadcastReceiver mBleStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            String address = intent.getStringExtra("address");
            LogUtil.i("蓝牙-->状态-->体重秤："+ state +"--"+ address);
            if (onDeviceListener!=null)onDeviceListener.stateChange(state);
        }
    };
    private BroadcastReceiver mBongFitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reading arrives as a serialized object under the SDK's extra key; its status and
            // weight are passed on unchanged.
            BongFit bongFit = (BongFit) intent.getSerializableExtra("cn.dalrerel.sdk.bong_fit_value");
            LogUtil.i("蓝牙-->状态-->体重秤："+ "onReceive: ..state = " + bongFit.getStatus() + ", weight = " + bongFit.getWeight());
                if (onWeightListener!=null)onWeightListener.receive(bongFit.getStatus(),bongFit.getWeight());
        }
    };

    public BluetoothBongDriverManager(Activity activity, GattCommon gattCommon,List<ScanFilter> scanFilters, @NonNull String... str) {
        super(activity, gattCommon,scanFilters, str);
        //注册fit设备监听器
        LocalBroadcastManager.getInstance(activity).registerReceiver(mBongFitReceiver, new IntentFilter("cn.dalrerel.sdk.bong_fit"));
    }

    public void setOnWeightListener(OnWeightListener onWeightListener) {
        this.onWeightListener = onWeightListener;
    }

    public BluetoothBongDriverManager(Activity activity, List<ScanFilter> scanFilters, @NonNull String... str) {
        // Delegates with a null gatt, because this class talks to the scale through Bong.
        this(activity,null,scanFilters, str);
    }

    private void initBong() {
        this.bong = new Bong(activity.getApplication());
        LocalBroadcastManager.getInstance(activity).registerReceiver(mBleStateReceiver, new IntentFilter("cn.dalrerel.bong.ble_state_change"));
    }

    @Override
    public void startDevice() {
        this.searchDrive();
    }

    @Override
    public void searchDrive() {
        onDeviceListener.stateChange(SEARCHING);
        if (bong == null) initBong();
        bong.filter("bong fit mini", "SWAN");
        //开始查找fit 设备
        bong.startLeScan(activity, new BleScanCallback() {
            @Override
            public void onScanResult(BleDevice device) {
                LogUtil.i("蓝牙-->体重秤-->搜索到："+ device.name +"--"+ device.mac);
                onDeviceListener.stateChange(SEARCHED);
                // The SDK result carries only a MAC, so the adapter builds a BluetoothDevice from
                // it; the scan is stopped after the first result, so only one scale is connected.
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.mac);
                connectDrive(bluetoothDevice);
                bong.stopLeScan();
            }

            @Override
            public void onError(Exception error) {
                LogUtil.e("蓝牙-->搜索失败onError: " + error);
            }
        });
    }

    /**
     * Private, so calls inside this class always reach this Bong-based version; searchDrive is its
     * only caller here.
     */
    private void connectDrive(@NonNull BluetoothDevice bluetoothDevice) {
        LogUtil.i("蓝牙-->bong-->连接fit");
        this.device = bluetoothDevice;
        if (onDeviceListener!=null)onDeviceListener.stateChange(CONNECTING);

        if (bong == null) initBong();
        // The device type is set again before every connect.
        bong.setDevice(Device.FIT2);
        bong.connect(bluetoothDevice.getAddress(), new BLEInitCallback() {
            @Override
            public void onSuccess() {
                LogUtil.i("蓝牙-->bong-->连接fit成功");
                // Success reports CONNECTED and then syncs the user; failure reports
                // CONNECTION_BREAK and returns false to the SDK.
                onDeviceListener.stateChange(CONNECTED);
                //连接成功后同步当前使用者列表
                syncCurrentList();
            }

            @Override
            public boolean onFailure(int errorCode) {
                LogUtil.i("蓝牙-->bong-->连接fit失败："+ errorCode);
                onDeviceListener.stateChange(CONNECTION_BREAK);
                return false;
            }
        });
    }

    @Override
    public boolean isConnect() {
        LogUtil.i("蓝牙-->isConnect-->bong");
        // Asks the SDK rather than any gatt, so it is false before the first search or connect.
        return bong == null ? false : bong.isConnected();
    }

    @Override
    public void setOnDeviceListener(BluetoothDriverManager.OnDeviceListener onDeviceListener){
        this.onDeviceListener = onDeviceListener;
    }

    @Override
    public void destroy() {
        LogUtil.i("蓝牙-->bongDriverManager-->destroy");
        // super.destroy runs first, then the fit receiver, which the constructor always registers,
        // is removed.
        super.destroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBongFitReceiver);
        if (bong!=null){
            bong.stopLeScan();
            bong.disconnect();
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBleStateReceiver);
            bong = null;
        }
    }

    public void syncCurrentList() {
        // Sends one fixed profile as user index 1 to the scale; it runs after every successful
        // connect.
        FitUser currentUser = new FitUser();
        currentUser.setIndex(1);
        currentUser.setGender(0);
        currentUser.setName("a");
        currentUser.setHeight(180);
        currentUser.setBirthday(1993);
        currentUser.setWeight(60.5f);
        currentUser.setAdc(0);
        bong.fetchBongManager().setFitCurrentUser(currentUser, new ResultCallbackX());
    }
    //==============================================================================================
    public interface OnWeightListener{
        /**
         * status and weight are the raw values from the reading.
         */
        void receive(int status, float weight);
    }
}
