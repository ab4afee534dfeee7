/*
 * Launch screen that shows the app name, version and an environment label, waits two seconds and
 * then sends the user to the right screen. An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT
 * finishes it at once. Otherwise it starts BandServer with type -1 and BandProtectService, binds
 * to BandServer, and stores the bound service on the application object before calling its
 * initData. After the delay the user goes to a shortcut target, to a web view for APP_TYPE 2 or 3,
 * or through version and first-open checks to the guide, login, ID card, gesture unlock or main
 * screen.
 */
package com.zenmevel.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.model.User;
import com.zenmevel.service.BandProtectService;
import com.zenmevel.service.BandServer;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.ToActivity;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.gestureLock.GestureStorage;

public class SplashActivity extends BaseActivity {
    private TextView tvAppName;
    private TextView tvVersion;
    private TextView tvName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.i("SplashActivity-->onCreate-->"+(getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 如果本Activity在栈顶，直接finish，不多次创建
            finish();
        }else{
            setContentView(R.layout.activity_splash);
            tvVersion = (TextView) findViewById(R.id.tv_version);
            tvVersion.setText("V" + AppUtil.getCurrentVersionName());
            tvName = (TextView) findViewById(R.id.tv_name);
            // configType is used as an index into APP_ENVI_NAME, so it must lie inside that array;
            // configs other than 1 and 2 get an extra second line on the label.
            String nameStr = RequestUrl.APP_ENVI_NAME[RequestUrl.configType];
            if(RequestUrl.configType == 1 || RequestUrl.configType == 2){}else {
                nameStr += "\n201911250954";
            }
            tvName.setText(nameStr);
            tvAppName = (TextView) findViewById(R.id.tv_app_name);
            tvAppName.setText(ZenmevelUtil.getAppName(this));
            String shortcut_to = getIntent().getStringExtra("shortcut_to");
            // Only the app's own shortcut target is opened; any other name starts as usual.
            if(TestSelectActivity.class.getName().equals(shortcut_to)){
                Handler handler = new Handler();
                // After two seconds a logged-in user opens the shortcut class by name inside this
                // package; otherwise the login screen opens.
                handler.postDelayed(()->{
                    if (isLogin()){
                        Intent intent = new Intent();
                        intent.setClassName(getPackageName(), shortcut_to);
                        startActivity(intent);
                        finish();
                    }else {
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }, 2000);
            }else {
                Handler handler = new Handler();
                // Without a shortcut target, skip runs after the same two-second delay.
                handler.postDelayed(()->{skip();}, 2000);
            }

            // The same intent starts and binds BandServer; BIND_AUTO_CREATE creates it if needed,
            // and conn fills MyApplication's bandServer once the binder arrives.
            Intent intent = new Intent(this, BandServer.class);
            intent.putExtra("type", -1);
            startService(intent);
            bindService(intent, conn, Context.BIND_AUTO_CREATE);
            Intent intent1 = new Intent(this, BandProtectService.class);
            startService(intent1);
        }
    }

    /**
     * APP_TYPE 2 or 3 skips every version and login check and opens WebviewNewActivity. Otherwise
     * the stored "version" defaults to 0, so a first run always shows the guide. Example: stored
     * 3, current 4, shows the guide and saves 4; the next launch has 4 == 4 and goes to
     * toActivity.
     */
    private void skip() {
        int versionCode = AppUtil.getCurrentVersionCode(this);
        int version = (Integer) SPUtil.get(this, "version", 0);

        if (RequestUrl.APP_TYPE == 2 || RequestUrl.APP_TYPE == 3) {
            Intent intent = new Intent(this, WebviewNewActivity.class);
            String url = RequestUrl.local("http://203.0.113.10:8908/app/#/patient/patient_home");
            intent.putExtra("data_url", url);
            intent.putExtra("is_tilte", false);
            startActivity(intent);
            finish();
        }else {
            if (version < versionCode) {
                SPUtil.put(this, "version", versionCode);
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                finish();
            } else {
                toActivity();
            }
        }
    }

    /**
     * A missing "first_open_app" key or a stored true sends the user to the guide; only a stored
     * false goes on to the login checks.
     */
    public void toActivity() {
        if (SPUtil.contains(this, "first_open_app")) {
            boolean isFirstUser = (Boolean) SPUtil.get(this, "first_open_app", true);
            if (isFirstUser) {
                Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                startActivity(intent);
                finish();
            } else {
                //isLogin()是一个方法，是判断用户已经登录过
                if (isLogin()) {
                    User user = GlobalInfo.getMainUser();
                    // A logged-in user without an ID card number must enter one first; with one, a
                    // saved gesture password leads to gesture verification, otherwise straight to
                    // the main screen.
                    if (user.getIdcard() != null && !TextUtils.isEmpty(user.getIdcard())){
                        //进入手势锁验证//本地是否存储有解锁密码
                        if (GestureStorage.isSaveGesturePassword(SplashActivity.this)) {
                            Intent intent = new Intent(SplashActivity.this, GestureVerifyActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ToActivity.toMain(this);
                            finish();
                        }
                    }else {
                        Intent intent = new Intent(SplashActivity.this, IDCardActivity.class);
                        startActivity(intent);
                        finish();
                    }


                } else {//进行跳转到登录界面
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Counts as logged in only when a main user exists and its id is non-empty.
     */
    private boolean isLogin() {
        User user = GlobalInfo.getMainUser();
        if (user == null || TextUtils.isEmpty(user.getId())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * onServiceConnected casts the binder to BandServer.MyBinder to reach the service;
     * onServiceDisconnected does nothing, so the stored bandServer reference stays as it was.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BandServer.MyBinder myBinder = (BandServer.MyBinder) service;
            MyApplication.getApplication().bandServer = myBinder.getService();
            MyApplication.getApplication().bandServer.initData();
            LogUtil.i("服务-->开启成功-->"+MyApplication.getApplication().bandServer);
        }
    };
}
