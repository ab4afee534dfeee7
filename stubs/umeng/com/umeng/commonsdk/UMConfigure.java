// Stand-in for the Umeng common SDK (com.umeng.umsdk:common, not served by any registry): remembers that
// the app started Umeng, so PushAgent can tell whether it was initialised.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    private static Context context;

    /**
     * Reads the app key from the manifest on the real SDK; here it only records the call.
     */
    public static void init(Context ctx, int type, String secret) {
        context = ctx.getApplicationContext();
    }

    public static boolean isInit() {
        return context != null;
    }
}
