/*
 * Lets the user set a gesture unlock pattern by drawing it twice. The GestureContentView callback
 * receives each drawn code. Codes shorter than four are rejected, the first valid one is kept and
 * shown on the LockIndicator, and a matching second one is saved through GestureStorage before
 * moving on. The reset link returns to the first-draw stage. After saving, a caller that passed
 * "from" as "from_private" gets RESULT_OK; otherwise the flow goes to ConnectArmbandActivity when
 * the main user has height and weight, or to UserFirstSettingActivity when either is missing.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;
import com.zenmevel.widget.gestureLock.GestureContentView;
import com.zenmevel.widget.gestureLock.GestureDrawline;
import com.zenmevel.widget.gestureLock.GestureStorage;
import com.zenmevel.widget.gestureLock.LockIndicator;

/**
 * 设置手势密码界面
 */
public class GestureEditActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTextTip;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;
    private TextView mTextReset;
    private LockIndicator mLockIndicator;

    private String mParamSetUpcode = null;
    /**
     * True while waiting for the first drawing; it is cleared after any valid input and set again
     * only by the reset link.
     */
    private boolean mIsFirstInput = true;
    /**
     * First valid code; a second drawing must equal it exactly to be saved.
     */
    private String mFirstPassword = null;
    private String mConfirmPassword = null;
    public static final String PARAM_IS_FIRST_ADVICE = "PARAM_IS_FIRST_ADVICE";
    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

    private String from;
    private int mParamIntentCode;
    private String mParamPhoneNumber;


    private CircleImageView ivPhoto;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gesture_edit);
        // Read by toOtherActivity to decide between returning a result and continuing the setup
        // flow.
        from = getIntent().getStringExtra("from");
        setUpViews();
        setUpListeners();
        ivPhoto= (CircleImageView) findViewById(R.id.iv_photo);
        ZenmevelUtil.initPhoto(GlobalInfo.getMainUser(),ivPhoto);
    }

    private void setUpViews() {
        mTextReset = (TextView) findViewById(R.id.text_reset);
        // Not clickable until a first pattern is drawn, since there is nothing to reset before
        // then.
        mTextReset.setClickable(false);

        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);

        mTextTip = (TextView) findViewById(R.id.text_tip);

        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        mGestureContentView = new GestureContentView(this, false, "",
                new GestureDrawline.GestureCallBack() {

                    @Override
                    public void onGestureCodeInput(String inputCode) {

                        // A code shorter than four characters gets a tip, and the drawing is
                        // cleared at once. The return skips the stage change below, so the user
                        // stays on the same step.
                        if (!isInputPassValidate(inputCode)) {
                            String text = "<font color='#FFFFFF'>最少链接4个点, 请重新输入</font>";
                            Spanned result;
                            // The flag overload of Html.fromHtml exists from API 24; older
                            // versions use the one-argument form.
                            if(Build.VERSION.SDK_INT>=24) {
                                result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
                            } else {
                                result = Html.fromHtml(text);
                            }
                            mTextTip.setText(result);
                            mGestureContentView.clearDrawlineState(0L);
                            return;
                        }

                        if (mIsFirstInput) {
                            mFirstPassword = inputCode;
                            // Shows the first pattern on the indicator so the user can see what to
                            // repeat.
                            updateCodeList(inputCode);
                            mGestureContentView.clearDrawlineState(0L);
                            mTextReset.setClickable(true);
                            mTextReset.setText(getString(R.string.reset_gesture_code));

                            mTextTip.setText("请再绘制一次手势密码");

                        } else {
                            // Only an exact string match with the first code counts, and the value
                            // saved is mFirstPassword.
                            if (inputCode.equals(mFirstPassword)) {
                                mGestureContentView.clearDrawlineState(0L);
                                GestureStorage.saveGesturePassword(GestureEditActivity.this, mFirstPassword);
                                toOtherActivity();
                            } else {
                                String text = "<font color='#FFFFFF'>与上一次绘制不一致，请重新绘制</font>";
                                Spanned result;
                                if(Build.VERSION.SDK_INT>=24) {
                                    result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
                                } else {
                                    result = Html.fromHtml(text);
                                }
                                mTextTip.setText(result);
                                // 左右移动动画
                                Animation shakeAnimation = AnimationUtils.loadAnimation(
                                        GestureEditActivity.this, R.anim.shake);
                                mTextTip.startAnimation(shakeAnimation);
                                // Waits 1300 ms before clearing so the wrong drawing stays visible
                                // while the tip shakes. The stage stays at confirmation, so the
                                // next drawing is checked against the same first code.
                                mGestureContentView.clearDrawlineState(1300L);
                            }

                        }

                        // Reached after every valid drawing, which moves to or keeps the
                        // confirmation stage; after a save the activity is already finishing.
                        mIsFirstInput = false;

                    }

                    @Override
                    public void checkedSuccess() {

                    }

                    @Override
                    public void checkedFail() {

                    }
                });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
        // Starts with an empty indicator.
        updateCodeList("");
    }

    private void toOtherActivity(){
        // This caller only needs RESULT_OK; the intent carries no data.
        if("from_private".equals(from)){
            setResult(RESULT_OK,new Intent());
        }else {
            // Both height and weight must be set to skip the profile setting screen.
            if(GlobalInfo.getMainUser().getHeight()!=null&&GlobalInfo.getMainUser().getWeight()!=null) {
                Intent intent = new Intent(this, ConnectArmbandActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, UserFirstSettingActivity.class);
                startActivity(intent);
            }
        }
        // Runs on every branch, so this screen never stays on the back stack after a save.
        finish();
    }

    private void setUpListeners() {
        mTextReset.setOnClickListener(this);
    }

    /**
     * 更新状态列表以及手势密码正确显示
     */
    private void updateCodeList(String inputCode) {
        // 更新选择的图案
        mLockIndicator.setPath(inputCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_reset: {
                // Returns to the first stage; mFirstPassword is overwritten by the next valid
                // drawing, so it needs no clearing here.
                mIsFirstInput = true;
                updateCodeList("");
                mTextTip.setText(getString(R.string.set_gesture_pattern));
                break;
            }
            default:
                break;
        }
    }

    /**
     * 检查输入的密码是否符合要求
     */
    private boolean isInputPassValidate(String password) {
        // TextUtils.isEmpty covers null and "". For example, a code of length 3 fails and one of
        // length 4 passes.
        if (TextUtils.isEmpty(password) || password.length() < 4) {
            return false;
        }
        return true;
    }

}
