/*
 * Lock screen for the saved gesture password. It shows the main user's photo and a gesture grid
 * that checks input against the stored password. A match clears the lines and opens the main
 * screen. A mismatch shows a red error tip that shakes, and the wrong lines are cleared after a
 * delay. Forgetting the gesture logs the user out and sends them to login.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.util.ToActivity;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;
import com.zenmevel.widget.gestureLock.GestureContentView;
import com.zenmevel.widget.gestureLock.GestureDrawline;
import com.zenmevel.widget.gestureLock.GestureStorage;

/**
 * 手势密码验证界面（启动时的手势锁）
 */
public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {
    private CircleImageView ivPhoto;
    private TextView mTextTip;
    private TextView mTextForget;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gesture_verify);
        setUpViews();
        ivPhoto = (CircleImageView) findViewById(R.id.iv_photo);
        ZenmevelUtil.initPhoto(GlobalInfo.getMainUser(), ivPhoto);
    }

    private void setUpViews() {
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
        mTextForget.setOnClickListener(this);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        // 校验模式：与本地保存的手势密码比较
        mGestureContentView = new GestureContentView(this, true, GestureStorage.getGesturePassword(this),
                new GestureDrawline.GestureCallBack() {

                    @Override
                    public void onGestureCodeInput(String inputCode) {

                    }

                    @Override
                    public void checkedSuccess() {
                        // A delay of 0 clears the drawn lines at once before leaving.
                        mGestureContentView.clearDrawlineState(0L);
                        ToActivity.toMain(GestureVerifyActivity.this);
                        finish();
                    }

                    @Override
                    public void checkedFail() {
                        String text = "<font color='#FF3B30'>" + getString(R.string.gesture_verify_error) + "</font>";
                        Spanned result;
                        // API 24 added the fromHtml overload that takes flags; older versions use
                        // the one-argument form.
                        if (Build.VERSION.SDK_INT >= 24) {
                            result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            result = Html.fromHtml(text);
                        }
                        mTextTip.setText(result);
                        // 左右移动动画
                        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
                        mTextTip.startAnimation(shakeAnimation);
                        // 保留错误的连线1.3秒后清除
                        mGestureContentView.clearDrawlineState(1300L);
                    }
                });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_forget_gesture:
                // 忘记手势密码：退出账号，重新登录
                ZenmevelUtil.outUser();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes the lock screen, so going back from login does not return to
                // it.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 未验证不能进入首页，返回直接退出
        finish();
    }
}
