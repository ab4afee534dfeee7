// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry):
// band events. OnResult status: 20 connected, 19 disconnected, 23 / 5 / 2 rate / sleep / step sync
// done; other codes (48, 49, 50 during a blood-pressure test, ...) come from the band.
package com.yc.pedometer.sdk;

public interface ICallback {

    void OnResult(boolean result, int status);

    void OnDataResult(boolean result, int status, byte[] data);

    void onCharacteristicWriteCallback(int status);

    void onIbeaconWriteCallback(boolean result, int tag, int status, String uuid);

    void onQueryDialModeCallback(boolean result, int status, int mode, int groupIndex);

    void onControlDialCallback(boolean result, int action, int value);

    void onSportsTimeCallback(boolean result, String time, int status, int value);
}
