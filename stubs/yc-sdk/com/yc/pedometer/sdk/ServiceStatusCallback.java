// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry).
package com.yc.pedometer.sdk;

public interface ServiceStatusCallback {

    /**
     * @param status 39 when the SDK's Bluetooth service is ready
     */
    void OnServiceStatuslt(int status);
}
