/*
 * Handles a band connection broadcast: it reads the "state" string extra, stores it in
 * GlobalInfo.state for app-wide reads, starts wristband time and profile sync once the state is
 * "CONNECTED", logs it, and forwards it to a listener if one has been set.
 */
package com.zenmevel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalrerel.sdk.Bong;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ZenmevelUtil;

public class BongBroadcastReceiver extends BroadcastReceiver {
    private Bong bong;

    public BongBroadcastReceiver(Bong bong) {
        this.bong = bong;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("state");
        GlobalInfo.state = state;

        if (TextUtils.equals(state, "CONNECTED")) {
            //连接设备完成,要同步手环时间及个人信息
            ZenmevelUtil.initWristbandInfo(null);
        }

        LogUtil.i("onReceive: state = " + state);

        // The listener is optional; until setCallListener is called, each state is only stored and
        // logged.
        if (callListener != null)
            callListener.receiveState(state);
    }

    CallListener callListener;

    public interface CallListener {
        void receiveState(String state);
    }

    //设置Listener
    public void setCallListener(CallListener listener) {
        this.callListener = listener;
    }

}
