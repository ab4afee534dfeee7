// Stand-in for the Umeng push SDK (not served by any registry): the base of the app's message handler. The
// real SDK calls it for each pushed message; no message arrives here.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
