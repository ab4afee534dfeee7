/*
 * Common base for the app's activities. On create it records the screen width in pixels into
 * widthScreen and reports app start to the Umeng push agent; on resume and pause it reports to
 * Umeng analytics.
 */
package com.zenmevel.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zenmevel.util.LogUtil;

public class BaseActivity extends AppCompatActivity {

    protected int widthScreen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        widthScreen = outMetrics.widthPixels;

        PushAgent.getInstance(this).onAppStart();
        LogUtil.i("友盟-->BaseActivity-->id:" + PushAgent.getInstance(this).getRegistrationId());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses that override onResume or onPause must call super so these analytics calls
        // stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
