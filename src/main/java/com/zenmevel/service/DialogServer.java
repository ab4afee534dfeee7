/*
 * Background service that checks the server for an app update each time it is started.
 * onStartCommand spawns a thread that issues an async GET through OkHttpManager. A successful
 * reply is parsed into UpdateApp and compared with the installed version name. Only a newer
 * version flagged as forced opens UpdateDialogActivity. Every reply, success or failure, ends with
 * the service stopping itself.
 */
package com.zenmevel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenmevel.activity.UpdateDialogActivity;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.UpdateApp;
import com.zenmevel.parser.json.UpdateAppParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;

import java.io.IOException;

import okhttp3.Request;

/**
 * 更新UI后台服务
 */
public class DialogServer extends Service{
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("DialogServer-->onBind");
        // Returning null means clients cannot bind; the service only works when started.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.i("DialogServer-->onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("DialogServer-->onStartCommand"+flags+"--"+startId);

        // A new thread is created on every start command, so repeated starts send repeated update
        // requests.
        final Thread localThread = new Thread(){
            public void run() {

                super.run();

                getUpdateData();
            }
        };

        localThread.start();

        return super.onStartCommand(intent, flags, startId);
    }

    private void getUpdateData(){
        StringHashMap params = new StringHashMap();
        // The parameter map is empty, so the URL depends only on makeUpdateUrl.
        String requestUrl = GetRequestUrl.makeUpdateUrl(params);
        OkHttpManager.getAsync(requestUrl, new OkHttpManager.DataCallBack() {

            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("IOException-->" + e.toString());
                stop();
            }

            @Override
            public void requestSuccess(boolean success, String result) throws Exception {
                LogUtil.i("result-->" + result);
                if (success) {
                    String currentVersion = AppUtil.getCurrentVersionName();
                    UpdateAppParser appParser = new UpdateAppParser();
                    UpdateApp updateApp = appParser.parse(result);
                    LogUtil.i("http-->updateApp-->" + updateApp.getVersion());

                    int cv = AppUtil.compareVersion(updateApp.getVersion(), currentVersion);
                    // Both conditions must hold: the version strings must differ and
                    // compareVersion(server, current) must be positive. An equal or older server
                    // version therefore never prompts.
                    if (!currentVersion.equals(updateApp.getVersion()) && cv > 0) {
                        //强制更新
                        if(updateApp.getForce()==1){
                            toUpdateDialogActivity(updateApp);
                        }
                    }
                }
                // Reached for failed-status replies as well, so the service ends after every
                // response that does not throw.
                stop();
            }

        });
    }

    private void stop() {
        // Stops the service through an explicit intent naming this class, which works from the
        // callback without holding the start id.
        Intent intent = new Intent(getApplicationContext(), DialogServer.class);
        stopService(intent);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    private void toUpdateDialogActivity(UpdateApp updateApp) {
        Intent intent = new Intent(getApplicationContext(), UpdateDialogActivity.class);
        intent.putExtra("updateApp", updateApp);
        // Needed because the activity is launched from a service context, which has no task of its
        // own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        LogUtil.i("DialogServer-->onDestroy");
        super.onDestroy();
    }
}
