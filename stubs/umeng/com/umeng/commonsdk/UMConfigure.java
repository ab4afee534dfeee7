// Stand-in for the Umeng common SDK (com.umeng.umsdk:common, not served by any registry): keeps the
// settings the app starts Umeng with, so PushAgent can tell whether it was initialised.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    private static Context context;
    private static int deviceType;
    private static String pushSecret;

    /**
     * Reads the app key from the manifest on the real SDK; here it only records the call.
     */
    public static void init(Context ctx, int type, String secret) {
        context = ctx.getApplicationContext();
        deviceType = type;
        pushSecret = secret;
    }

    public static boolean isInit() {
        return context != null;
    }

    public static int getDeviceType() {
        return deviceType;
    }

    public static String getPushSecret() {
        return pushSecret;
    }
}
