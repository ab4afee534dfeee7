// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry).
package com.dalrerel.ble.scan;

public interface BleScanCallback {

    void onScanResult(BleDevice device);

    void onError(Exception error);
}
