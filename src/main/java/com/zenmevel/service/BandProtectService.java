/*
 * Keeps BandServer alive. Each start command checks by class name whether BandServer is running,
 * and restarts it if not. The restart goes through the same StrongService binder that is handed to
 * bound clients, which can also use it to start or stop BandServer. START_STICKY asks the system
 * to recreate this service after it is killed.
 */
package com.zenmevel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenmevel.StrongService;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;

/**
 * 守护服务：BandServer不在运行时把它重新启动（BandServer也会反过来守护本服务）
 */
public class BandProtectService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("BandProtectService-->onStartCommand");
        startBandServer();
        // START_STICKY asks the system to recreate the service after killing it, so the check runs
        // again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get the StrongService binder and can start or stop BandServer through it.
        return startS1;
    }

    private void startBandServer() {
        // Matches the exact fully qualified class name. Renaming or moving BandServer without
        // updating this string makes the check always report it as stopped, so a start is
        // attempted every time.
        boolean isRun = AppUtil.isServiceWork(this, "com.zenmevel.service.BandServer");
        if (!isRun) {
            try {
                // Calls the binder implementation directly in this process, so its start logic is
                // shared with remote callers. RemoteException is only logged.
                startS1.startService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Declared after its use, but field initializers run during construction, so it is set before
     * onStartCommand or onBind can be called.
     */
    private StrongService.Stub startS1 = new StrongService.Stub() {

        @Override
        public void startService() throws RemoteException {
            LogUtil.i("BandProtectService-->启动BandServer");
            Intent i = new Intent(getBaseContext(), BandServer.class);
            // Every restart from this service sends the same type value, -1, as an extra.
            i.putExtra("type", -1);
            BandProtectService.this.getBaseContext().startService(i);
        }

        @Override
        public void stopService() throws RemoteException {
            Intent i = new Intent(getBaseContext(), BandServer.class);
            // Stops BandServer through the same explicit component Intent that starts it.
            BandProtectService.this.getBaseContext().stopService(i);
        }
    };
}
