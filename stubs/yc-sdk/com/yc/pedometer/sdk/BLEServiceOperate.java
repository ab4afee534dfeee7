// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry):
// entry to the SDK's Bluetooth service. The service becomes ready shortly after the first
// getInstance (ServiceStatusCallback 39); until then getBleService is null and connect fails.
package com.yc.pedometer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BLEServiceOperate {

    private static final int SERVICE_READY = 39;

    private static BLEServiceOperate instance;

    private final Context context;
    private BluetoothLeService bleService;
    private ServiceStatusCallback serviceStatusCallback;

    private BLEServiceOperate(Context context) {
        this.context = context;
    }

    public static synchronized BLEServiceOperate getInstance(Context context) {
        if (instance == null) {
            instance = new BLEServiceOperate(context.getApplicationContext());
            instance.bindService();
        }
        return instance;
    }

    private void bindService() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bleService = new BluetoothLeService(context);
                if (serviceStatusCallback != null) {
                    serviceStatusCallback.OnServiceStatuslt(SERVICE_READY);
                }
            }
        });
    }

    /** The band connected through the service, or null. */
    static synchronized UteBand connectedBand() {
        if (instance == null || instance.bleService == null) {
            return null;
        }
        return instance.bleService.band();
    }

    /** The ready service, or null. */
    static synchronized BluetoothLeService service() {
        return instance == null ? null : instance.bleService;
    }

    public void setServiceStatusCallback(ServiceStatusCallback serviceStatusCallback) {
        this.serviceStatusCallback = serviceStatusCallback;
    }

    public BluetoothLeService getBleService() {
        return bleService;
    }

    /**
     * @return false while the service is not ready
     */
    public boolean connect(String mac) {
        if (bleService == null) {
            return false;
        }
        bleService.connect(mac);
        return true;
    }

    public void disConnect() {
        if (bleService != null) {
            bleService.disconnect();
        }
    }
}
