/*
 * Starts the app process. onCreate records the instance for the static getApplication, installs
 * the crash handler, configures the image loader, sets up the band SDK with a fixed profile and
 * registers Umeng push with custom message and click handlers. Other classes such as GlobalInfo
 * reach SharedPreferences through getApplication, so the instance is assigned before any of these
 * steps. A push tap opens its target only when a main user with an id exists; otherwise
 * LoginActivity is started.
 */
package com.zenmevel.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dalrerel.sdk.BongSdk;
import cn.dalrerel.sdk.model.Gender;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.zenmevel.R;
import com.zenmevel.exception.CrashHandler;
import com.zenmevel.model.User;
import com.zenmevel.service.BandServer;
import com.zenmevel.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MyApplication extends Application {
    public final static String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";

    public BandServer bandServer;
    /**
     * Null until onCreate runs; it is set once per process and read through getApplication.
     */
    private static MyApplication myApp = null;

    @Override
    public void onCreate() {

        super.onCreate();

        // onCreate runs in every process the app starts, so the logged name shows which process
        // this is; it prints null when the process is not found.
        LogUtil.i("MyApplication-->onCreate---" + getProcessName(this));
        myApp = this;

        // 设置异常捕获
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());

        // ImageLoader must be initialized before any display call, so it is configured during
        // process start.
        initImageLoader(getApplicationContext());

        // SDK setup failures are printed and swallowed so startup continues. setUser runs before
        // initSdk with a fixed height of 180, weight of 75 and male gender.
        try {
            BongSdk.enableDebug(true);
            BongSdk.setUser(180, 75F, Gender.MALE);
            BongSdk.initSdk(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initUpush();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Bound to the main looper in initUpush before the message handler is registered, so custom
     * messages posted from the push worker thread run on a thread where a Toast can be shown.
     */
    private Handler handler;

    private void initUpush() {
        // The common Umeng SDK is initialized before the push agent is obtained and configured.
        UMConfigure.init(this, 0, null);
        PushAgent mPushAgent = PushAgent.getInstance(this);

        handler = new Handler(getMainLooper());

        mPushAgent.setNotificationPlaySound(0);

        /**
         * 该Handler是在IntentService中被调用，故
         * 1. 如果需启动Activity，需添加Intent.FLAG_ACTIVITY_NEW_TASK
         * 2. IntentService里的onHandleIntent方法是并不处于主线程中，因此，如果需调用到主线程，需如下所示；
         *      或者可以直接启动Service
         * */
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 对于自定义消息，PushSDK默认只统计送达。若开发者需要统计点击和忽略,则需手动调用统计方法。
                        boolean isClickOrDismissed = true;
                        if (isClickOrDismissed) {
                            //自定义消息的点击统计
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        } else {
                            //自定义消息的忽略统计
                            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
                        }
                        // The message's custom payload string is shown as a long toast.
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });

            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                LogUtil.i("友盟-->getNotification-->回调消息：" + msg.toString() + "--" + msg.builder_id);
                Intent intent = new Intent();
                PendingIntent pendingIntent = PendingIntent.getActivity(myApp, 0, intent, 0);
                // Builds the tray notification from the message title and text with the launcher
                // icon, and removes it from the tray once tapped; myApp serves as the context
                // here.
                Notification noti = new Notification.Builder(myApp)
                        .setContentTitle(msg.title)
                        .setContentText(msg.text)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
                return noti;
            }
        };
        // Registering this handler routes both custom messages and notification building through
        // the overrides above.
        mPushAgent.setMessageHandler(messageHandler);

        /**
         * 该Handler是在BroadcastReceiver中被调用，故
         * 如果需启动Activity，需添加Intent.FLAG_ACTIVITY_NEW_TASK
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                LogUtil.i("友盟-->dealWithCustomAction-->回调消息：" + msg);
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }

            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                super.handleMessage(context, uMessage);
                LogUtil.i("友盟-->handleMessage-->回调消息：" + uMessage.extra + "--" + uMessage.activity + "--" + uMessage.custom);
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                LogUtil.i("友盟-->openActivity-->回调消息：" + uMessage.extra + "--" + uMessage.activity + "--" + uMessage.custom);
                // Logged in means the main user has a nonempty id. Otherwise the push target is
                // replaced by LoginActivity, started by class name with FLAG_ACTIVITY_NEW_TASK
                // because this runs outside an activity.
                if (isLogin())
                    super.openActivity(context, uMessage);
                else {
                    Intent intent = new Intent();
                    intent.setClassName(context, "com.zenmevel.activity.LoginActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                // The library's default handling runs first, then the message fields are logged.
                super.openUrl(context, uMessage);
                LogUtil.i("友盟-->openUrl-->回调消息：" + uMessage.extra + "--" + uMessage.activity + "--" + uMessage.custom);
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                super.launchApp(context, uMessage);
                LogUtil.i("友盟-->launchApp-->回调消息：" + uMessage.extra + "--" + uMessage.activity + "--" + uMessage.custom);
            }
        };
        //使用完全自定义处理
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        System.out.println("友盟-->注册");
        // On success the device token is only logged, and on failure the two strings are logged as
        // received; nothing is stored.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                LogUtil.i("友盟-->注册成功-->deviceToken：" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.i("友盟-->s：" + s + ",s1:" + s1);
            }
        });
    }

    /**
     * 获取当前应用程序的实例
     *
     * @return 返回当前application实例
     */
    public static synchronized MyApplication getApplication() {
        return myApp;
    }

    /**
     * Decoded images are held to at most 720x1280 in memory. Three loader threads run at priority
     * 3 (NORM_PRIORITY 5 minus 2), memory uses a 2 MB LRU cache, and the disk cache from
     * createDiskCache is limited to 50 MB and 100 files.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).memoryCacheExtraOptions(720, 1280)
                .threadPoolSize(3)// 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(createDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100) // 缓存的文件数量
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    private static DiskCache createDiskCache(File cacheDir) {
        try {
            // LruDiskCache takes the cache directory, no reserve directory, hash-code file names,
            // a 52,428,800-byte (50 MB) limit and a 100-file limit. If it throws IOException, an
            // UnlimitedDiskCache in the same directory is used instead, which has no size or count
            // limit.
            return new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            e.printStackTrace();
            return new UnlimitedDiskCache(cacheDir);
        }
    }

    /**
     * 获得当前进程的名字
     *
     * @param context
     * @return 进程名称，找不到时为null
     */
    private String getProcessName(Context context) {
        String processName = null;

        // ActivityManager
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));

        // The running-process list is matched against this process's pid; a null list or no match
        // leaves the name null.
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo info : runningApps) {
                if (info.pid == android.os.Process.myPid() && info.processName != null) {
                    processName = info.processName;

                    break;
                }
            }
        }
        return processName;
    }

    private boolean isLogin() {
        // getMainUser may query the database when its cache is empty, so this check can reach
        // storage.
        User user = GlobalInfo.getMainUser();
        if (user != null && !TextUtils.isEmpty(user.getId()))
            return true;
        return false;
    }

}
