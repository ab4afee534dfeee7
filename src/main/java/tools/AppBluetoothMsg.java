/*
 * Plain public static fields, readable and replaceable from any class, shared by the acquisition
 * code.
 */
package tools;

import android.app.Activity;
import android.content.Context;

/**
 * 心电采集过程中各部分共用的全局状态。
 */
public class AppBluetoothMsg {
    // 当前的设备数据接收
    public static ReceiveDataFromDevice g_receiveDataFromDevice;
    // 设备版本：0 未知，1 或 2
    public static int g_remoteDeviceVersion = 0;
    // 采集界面
    public static Activity g_reviewActivity;
    public static Context mContext;
}
