// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): result of
// Bong.connect.
package com.dalrerel.ble;

public interface BLEInitCallback {

    void onSuccess();

    /**
     * @return true when the caller has handled the failure
     */
    boolean onFailure(int errorCode);
}
