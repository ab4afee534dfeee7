// Stand-in for the Umeng analytics SDK (not served by any registry): the app reports its sessions and
// pages here; nothing in this build reads them back, so the calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
