// Stand-in for the Umeng push SDK (not served by any registry): message statistics. The clicks and
// dismissals the app reports are kept so a run can see them.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

    private static UTrack instance;

    private final List<UMessage> clicked = new ArrayList<>();
    private final List<UMessage> dismissed = new ArrayList<>();

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        clicked.add(msg);
    }

    public synchronized void trackMsgDismissed(UMessage msg) {
        dismissed.add(msg);
    }

    public synchronized List<UMessage> getClickedMessages() {
        return new ArrayList<>(clicked);
    }

    public synchronized List<UMessage> getDismissedMessages() {
        return new ArrayList<>(dismissed);
    }
}
