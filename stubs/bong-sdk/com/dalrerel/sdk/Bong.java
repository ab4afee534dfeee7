// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): scans and connects
// the bands a test put within reach (BongBand). Connection states go out as the local broadcast
// cn.dalrerel.bong.ble_state_change (extras state, address); callbacks arrive on the main thread.
package com.dalrerel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalrerel.ble.BLEInitCallback;
import com.dalrerel.ble.scan.BleDevice;
import com.dalrerel.ble.scan.BleScanCallback;
import com.dalrerel.ble.x.XBleManager;

import java.util.ArrayList;
import java.util.List;

import cn.dalrerel.sdk.model.BongFit;

public class Bong {

    private static final String ACTION_BLE_STATE = "cn.dalrerel.bong.ble_state_change";
    private static final String ACTION_BONG_FIT = "cn.dalrerel.sdk.bong_fit";
    private static final String EXTRA_BONG_FIT = "cn.dalrerel.sdk.bong_fit_value";

    /** onFailure code: no band with that address is within reach. */
    private static final int ERROR_DEVICE_NOT_FOUND = 1;

    private static final List<Bong> SCANNING = new ArrayList<>();

    private final Application application;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final BongManager bongManager = new BongManager(this);
    private final XBleManager bleManager = new XBleManager() {
        @Override
        protected boolean write(byte[] data) {
            BongBand band = Bong.this.band;
            if (band == null) {
                return false;
            }
            band.writes.add(data);
            return true;
        }
    };
    private BongBand band;
    Device device;
    private String[] names = new String[0];
    private BleScanCallback scanCallback;

    public Bong(Application application) {
        this.application = application;
    }

    public void connect(final String mac, final BLEInitCallback callback) {
        sendState("CONNECTING", mac);
        handler.post(new Runnable() {
            @Override
            public void run() {
                BongBand found = BongBand.find(mac);
                if (found == null) {
                    sendState("CONNECTION_BREAK", mac);
                    if (callback != null) {
                        callback.onFailure(ERROR_DEVICE_NOT_FOUND);
                    }
                    return;
                }
                if (found.bong != null && found.bong != Bong.this) {
                    found.bong.lost();
                }
                band = found;
                found.bong = Bong.this;
                sendState("CONNECTED", mac);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void disconnect() {
        if (band == null) {
            return;
        }
        String mac = band.mac;
        release();
        sendState("DISCONNECTING", mac);
    }

    /** The band went out of reach. */
    void lost() {
        String mac = band.mac;
        release();
        sendState("CONNECTION_BREAK", mac);
    }

    private void release() {
        band.bong = null;
        band.heartReader = null;
        band.sportType = null;
        band = null;
    }

    public boolean isConnected() {
        return band != null;
    }

    BongBand band() {
        return band;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Only bands with one of these names are reported by the next scans; no names reports all.
     */
    public void filter(String... names) {
        this.names = names;
    }

    public void startLeScan(Activity activity, BleScanCallback callback) {
        scanCallback = callback;
        synchronized (SCANNING) {
            if (!SCANNING.contains(this)) {
                SCANNING.add(this);
            }
        }
        for (BongBand b : BongBand.all()) {
            found(b);
        }
    }

    public void stopLeScan() {
        scanCallback = null;
        synchronized (SCANNING) {
            SCANNING.remove(this);
        }
    }

    static void bandAppeared(BongBand b) {
        List<Bong> scanning;
        synchronized (SCANNING) {
            scanning = new ArrayList<>(SCANNING);
        }
        for (Bong bong : scanning) {
            bong.found(b);
        }
    }

    private void found(final BongBand b) {
        if (names.length > 0) {
            boolean match = false;
            for (String name : names) {
                if (name.equals(b.name)) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                return;
            }
        }
        final BleScanCallback callback = scanCallback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when the scan was stopped (for example by an earlier result) meanwhile.
                if (callback != null && scanCallback == callback) {
                    callback.onScanResult(new BleDevice(b.name, b.mac));
                }
            }
        });
    }

    public BongManager fetchBongManager() {
        return bongManager;
    }

    public XBleManager getBleManager() {
        return bleManager;
    }

    private void sendState(String state, String mac) {
        Intent intent = new Intent(ACTION_BLE_STATE);
        intent.putExtra("state", state);
        intent.putExtra("address", mac);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    void sendFit(BongFit fit) {
        Intent intent = new Intent(ACTION_BONG_FIT);
        intent.putExtra(EXTRA_BONG_FIT, fit);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }
}
