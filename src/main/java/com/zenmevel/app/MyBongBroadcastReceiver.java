/*
 * Receiver whose onReceive ignores every broadcast delivered to it; no state changes and no work
 * result.
 */
package com.zenmevel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBongBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
