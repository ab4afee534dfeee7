// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): heart readings of
// BongManager.readHeartValue, one onReadBatter per reading (0 while the band finds no pulse).
package com.dalrerel.sdk.command;

import com.dalrerel.sdk.ResultCallback;

public interface HeartCallback extends ResultCallback {

    void onReadBatter(int heart);
}
