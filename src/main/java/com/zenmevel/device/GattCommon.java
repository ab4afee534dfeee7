/*
 * Keeps one Bluetooth LE GATT connection for a subclass and tracks its state as a string in
 * bnadType, reporting every change made here to an optional GattListener. connect(String) resolves
 * a MAC address through the default adapter and stops with CONNECTION_BREAK when the device has no
 * name. Otherwise connect(BluetoothDevice) refreshes and closes any earlier BluetoothGatt and
 * opens a new one wired to the callback the subclass returns. disconnect and close both report
 * DISCONNECTING, and close then releases the handle and drops the device. isConnect is true only
 * in BOUND, and saveDevice stores the current device's name and address through SPUtil, so it
 * needs a device set by connect(BluetoothDevice).
 */
package com.zenmevel.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;

import java.lang.reflect.Method;
import java.util.List;

public abstract class GattCommon {
    protected BluetoothAdapter bluetoothAdapter;
    protected BluetoothDevice device;
    protected GattListener gattListener;
    /**
     * Replaced on each connect(BluetoothDevice); refreshDeviceCache and close act on whatever
     * handle it holds at the time.
     */
    protected BluetoothGatt bluetoothGatt;
    protected List<BluetoothGattService> mServiceList;
    protected String bnadType = "";
    protected Context context;


    public GattCommon(Context context) {
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bnadType = COMMECT_NO;
    }

    public void setGattListener(GattListener gattListener) {
        this.gattListener = gattListener;
    }

    public void connect(String mac) {
        BluetoothDevice mDevice = bluetoothAdapter.getRemoteDevice(mac);
        LogUtil.i("蓝牙-->bluetoothGatt-->connect-->" + bluetoothGatt + "--" + mDevice.getAddress() + "--" + mDevice.getName());
        // A nameless device reports CONNECTING then CONNECTION_BREAK; a named one reports
        // CONNECTING twice, because connect(BluetoothDevice) reports it again.
        bnadType = CONNECTING;
        if (gattListener != null) {
            gattListener.state(bnadType);
        }
        // A device without a name stops here, and listeners are told CONNECTION_BREAK.
        if (mDevice.getName() == null || TextUtils.isEmpty(mDevice.getName())) {
            bnadType = CONNECTION_BREAK;
            if (gattListener != null) {
                gattListener.state(bnadType);
            }
            return;
        }
        connect(mDevice);
    }

    public void connect(BluetoothDevice mDevice) {

        // Runs against the previous handle before it is closed; on a first connect bluetoothGatt
        // is null and this returns false without doing anything.
        refreshDeviceCache();
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        device = mDevice;
        bnadType = CONNECTING;
        if (gattListener != null) {
            gattListener.state(bnadType);
        }
        LogUtil.i("蓝牙-->bluetoothGatt111:" + bluetoothGatt + "--" + mDevice.getAddress() + "--" + mDevice.getName());
        // autoConnect is false, so this is a direct attempt; every result arrives on the callback
        // object from getBluetoothGattCallback.
        bluetoothGatt = device.connectGatt(context, false, getBluetoothGattCallback());

    }

    protected abstract BluetoothGattCallback getBluetoothGattCallback();

    public void disconnect() {
        LogUtil.i("蓝牙-->gattCommon-->disconnect-->断开连接");
        bnadType = DISCONNECTING;
        if (gattListener != null)
            gattListener.state(bnadType);
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    public boolean isConnect() {
        return BOUND.equals(bnadType);
    }

    public void close() {
        disconnect();
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
		}
		// saveDevice reads device, so it has to be called before close.
		device = null;
	}
	
	public static String COMMECT_NO = "";
	public static String CONNECTING = "CONNECTING";
	public static String CONNECTED = "CONNECTED";
	public static String BOUND = "BOUND";
	public static String CONNECTION_BREAK = "CONNECTION_BREAK";
	public static String DISCONNECTING = "DISCONNECTING";
	
	public interface GattListener {
		void state(String state);
		void bandHeart(int heart);
	}
	
	/**
	 * 保存手环名称和MAC地址
	 */
	public void saveDevice() {
        LogUtil.i("蓝牙-->saveDevice-->手环名称:" + device.getName() + "--" + device.getAddress());
        if ((device.getName() != null) && (device.getName().isEmpty() == false)) {
            LogUtil.i("蓝牙-->saveDevice-->保存:" + device.getName() + "--" + device.getAddress());
            SPUtil.put(context, "band_name", device.getName());
            SPUtil.put(context, "band_mac", device.getAddress());
        }
	}
	
	public boolean refreshDeviceCache() {
		boolean ret = false;
		if (bluetoothGatt != null) {
			try {
				BluetoothGatt localBluetoothGatt = bluetoothGatt;
		          // getMethod throws when no public refresh method exists; the catch below turns
		          // that, or any failure of invoke, into a false result.
		          Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
		          if (localMethod != null) {
		              ret = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
		          }
			} catch (Exception e) {
				LogUtil.i("蓝牙-->An exception occured while refreshing device");
			}
		}
		return ret;
	}

}
