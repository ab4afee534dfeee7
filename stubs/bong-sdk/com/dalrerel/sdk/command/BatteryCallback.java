// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): battery level of
// BongManager.readBattery.
package com.dalrerel.sdk.command;

import com.dalrerel.sdk.ResultCallback;

public interface BatteryCallback extends ResultCallback {

    void onReadBatter(int remain);
}
