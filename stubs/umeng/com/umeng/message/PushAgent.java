// Stand-in for the Umeng push SDK (not served by any registry): registers the device with a token
// kept in the app's preferences, and keeps the aliases, handlers and settings the app hands it so a
// run can see them. Callbacks arrive on the main thread.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The device token is made on the device as a random 32-character hex string and kept in the app's
 * preferences, whereas the real SDK obtains its token from Umeng's push servers. Aliases stay only
 * in this object's memory and are never sent anywhere.
 */
public class PushAgent {

    private static final String SP_NAME = "umeng_push";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Set<String>> aliases = new LinkedHashMap<>();
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private int notificationPlaySound;
    private int appStartCount;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The token stays in the app's preferences, so later runs get the same one, as a real device
     * token does.
     */
    public void register(final IUmengRegisterCallback callback) {
        if (!UMConfigure.isInit()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure("-1", "UMConfigure.init 未调用");
                }
            });
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_DEVICE_TOKEN, "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_TOKEN, token).commit();
        }
        final String deviceToken = token;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    /**
     * Empty until the device has been registered once.
     */
    public String getRegistrationId() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_TOKEN, "");
    }

    public void addAlias(final String alias, final String aliasType, final UTrack.ICallBack callBack) {
        synchronized (aliases) {
            Set<String> set = aliases.get(aliasType);
            if (set == null) {
                set = new LinkedHashSet<>();
                aliases.put(aliasType, set);
            }
            set.add(alias);
        }
        // Alias calls here always report success on the main thread, because nothing goes over the
        // network. With the real SDK, the ICallBack can report a failure.
        reply(callBack, "add alias:" + alias + " type:" + aliasType);
    }

    public void deleteAlias(final String alias, final String aliasType, final UTrack.ICallBack callBack) {
        synchronized (aliases) {
            Set<String> set = aliases.get(aliasType);
            if (set != null) {
                set.remove(alias);
            }
        }
        reply(callBack, "delete alias:" + alias + " type:" + aliasType);
    }

    private void reply(final UTrack.ICallBack callBack, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(true, message);
            }
        });
    }

    public Set<String> getAliases(String aliasType) {
        synchronized (aliases) {
            Set<String> set = aliases.get(aliasType);
            return set == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(set);
        }
    }

    public void onAppStart() {
        appStartCount++;
    }

    public int getAppStartCount() {
        return appStartCount;
    }

    public void setNotificationPlaySound(int notificationPlaySound) {
        this.notificationPlaySound = notificationPlaySound;
    }

    public int getNotificationPlaySound() {
        return notificationPlaySound;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
