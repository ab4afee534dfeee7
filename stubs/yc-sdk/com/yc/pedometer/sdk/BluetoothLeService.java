// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry):
// the SDK's Bluetooth service. It connects the bands a test put within reach (UteBand), writes the
// connected flag into GlobalVariable.SettingSP, and reports to the ICallback on the main thread.
package com.yc.pedometer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yc.pedometer.utils.GlobalVariable;

/**
 * Connects to no Bluetooth device. A MAC is only looked up among the UteBand objects present in
 * the process, and an unknown one gives a failed result with the disconnect status instead of a
 * radio connection attempt.
 */
public class BluetoothLeService {

    static final int DISCONNECT_STATUS = 19;
    static final int CONNECTED_STATUS = 20;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ICallback callback;
    private UteBand band;

    BluetoothLeService(Context context) {
        this.context = context;
    }

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    UteBand band() {
        return band;
    }

    void connect(final String mac) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UteBand found = UteBand.find(mac);
                if (found == null) {
                    report(false, DISCONNECT_STATUS);
                    return;
                }
                if (found.service != null && found.service != BluetoothLeService.this) {
                    found.service.disconnect();
                }
                if (band != null && band != found) {
                    disconnect();
                }
                band = found;
                found.service = BluetoothLeService.this;
                saveConnected(true);
                report(true, CONNECTED_STATUS);
            }
        });
    }

    void disconnect() {
        if (band == null) {
            return;
        }
        band.service = null;
        band.rateTesting = false;
        band.bloodPressureTesting = false;
        band = null;
        saveConnected(false);
        result(true, DISCONNECT_STATUS);
    }

    private void saveConnected(boolean connected) {
        context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE).edit()
                .putBoolean(GlobalVariable.BLE_CONNECTED_SP, connected).commit();
    }

    void result(final boolean result, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(result, status);
            }
        });
    }

    private void report(boolean result, int status) {
        if (callback != null) {
            callback.OnResult(result, status);
        }
    }
}
