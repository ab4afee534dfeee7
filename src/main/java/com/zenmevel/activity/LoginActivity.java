/*
 * Runs a login screen where the user signs in with a phone number and an SMS code. The agreement
 * checkbox turns the login button on and off. Asking for a code checks the number and starts a
 * 60-second countdown that locks the get-code label. It then RSA-encrypts the number and posts it,
 * and any failure ends the countdown early through stopSms. Logging in posts the number and code.
 * On success the user is stored as the only saved user, and the app opens one of three screens
 * depending on the profile data. A background Timer and the main-thread handler share time and
 * timer, and only handleMessage changes the label or cancels the timer.
 */
package com.zenmevel.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.UserDBManager;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.User;
import com.zenmevel.parser.json.UserParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.RsaUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.StringUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.util.umeng.UmengUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONException;

/**
 * Handles clicks for the login button, the get-code label and the agreement link; onClick tells
 * them apart by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etTel;
    private EditText etMessageCode;
    private Button btLogin;
    private TextView tvGetCode;
    private ProgressDialog progressDialog;
    private CheckBox cbAgreement;
    private TextView tvUserAgreement;
    /**
     * Non-null only while a countdown runs; handleMessage and onDestroy use that to decide whether
     * there is anything to cancel.
     */
    private Timer timer = null; // 倒计时重发短信验证码计时器
    private TimerTask timerTask = null; // 倒计时器任务
    /**
     * Volatile because the Timer thread reads it while the main thread writes it.
     */
    private volatile int time = 0; // 倒计时时间
    private TextView tvAppName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
    }

    private void initView() {
        etTel = (EditText) findViewById(R.id.et_telephone);
        etMessageCode = (EditText) findViewById(R.id.et_shortMessageCode);
        btLogin = (Button) findViewById(R.id.bt_login);
        tvGetCode = (TextView) findViewById(R.id.tv_verificationCode);
        cbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
        tvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
        // Matches the button to the checkbox's starting state from the layout, because the
        // listener below only fires on later changes.
        if (cbAgreement.isChecked()) {
            btLogin.setEnabled(true);
        } else {
            btLogin.setEnabled(false);
        }

        btLogin.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);

        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btLogin.setEnabled(true);
                } else {
                    btLogin.setEnabled(false);
                }
            }
        });
        tvAppName = (TextView) findViewById(R.id.tv_app_name);
        tvAppName.setText(ZenmevelUtil.getAppName(this));
    }

    /**
     * Each branch only starts its action; all validation happens inside getMsgCode and submitData.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_agreement:
                Intent intent = new Intent(v.getContext(), WebviewActivity.class);
                intent.putExtra("data_url", RequestUrl.URL_API_USER_PROTOCOL);
                startActivity(intent);
                break;
            case R.id.tv_verificationCode:
                getMsgCode();
                break;
            case R.id.bt_login:
                submitData();
                break;
            default:
                break;
        }
    }

    /**
     * Posts an end message rather than cancelling directly, so callbacks stop the countdown
     * through the same handler path as a normal finish.
     */
    private void stopSms() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Shows an error toast without starting a countdown if there is no network or the number is
     * empty or fails StringUtil.isPhoneNumberValid.
     */
    private void getMsgCode() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
        } else {
            String telephone = etTel.getText().toString().trim();

            if (!TextUtils.isEmpty(telephone) && StringUtil.isPhoneNumberValid(telephone)) {
                // The countdown starts before the request is sent, so the label stays locked while
                // the request is in flight; both failure paths below unlock it.
                countDown();
                StringHashMap hashMap = new StringHashMap();
                String encryptData = null;
                try {
                    // Only this request sends the number encrypted with RsaUtil; submitData sends
                    // it as typed.
                    encryptData = RsaUtil.encryptByPublicKey(telephone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("电话号码-->" + encryptData);
                hashMap.put("telephone", encryptData);
                hashMap.put("type", "login");
                OkHttpManager.postAsync(
                        GetRequestUrl.makeSmsCodeUrl(null),
                        hashMap,
                        new OkHttpManager.DataCallBack() {

                            @Override
                            public void requestFailure(Request request, IOException e) {
                                // No progress dialog is opened for this request, so this only
                                // dismisses one left from an earlier login attempt, if any.
                                finishNetData();
                                LogUtil.i("e-->" + e);
                                ToastUtil.showShort(LoginActivity.this, getString(R.string.network_error));
                                stopSms();
                            }

                            @Override
                            public void requestSuccess(boolean success, String result) {
                                finishNetData();
                                System.out.println("result-->" + result);
                                // When success is false, the server's result string is shown to
                                // the user as the error text.
                                if (!success) {
                                    ToastUtil.showShort(LoginActivity.this, result);
                                    stopSms();
                                } else {
                                    ToastUtil.showShort(LoginActivity.this, R.string.sms_send_success);
                                }
                            }
                        }
                );
            } else {
                ToastUtil.showShort(this, getString(R.string.login_telephone_error));
            }
        }
    }

    /**
     * Checks the network, then the phone number, then that the code is non-empty, and stops at the
     * first failure with its own toast.
     */
    private void submitData() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
        } else {
            String telephone = etTel.getText().toString().trim();
            if (!TextUtils.isEmpty(telephone) && StringUtil.isPhoneNumberValid(telephone)) {
                String code = etMessageCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(this, getString(R.string.login_code_error));
                } else {
                    // The dialog shown here is closed by finishNetData in both callbacks.
                    showProgress();
                    StringHashMap hashMap = new StringHashMap();
                    hashMap.put("telephone", telephone);
                    hashMap.put("sms_code", code);
                    OkHttpManager.postAsync(
                            GetRequestUrl.makeLoginUrl(null),
                            hashMap,
                            new OkHttpManager.DataCallBack() {

                                @Override
                                public void requestFailure(Request request, IOException e) {
                                    finishNetData();
                                    LogUtil.i("e-->" + e);
                                    ToastUtil.showShort(LoginActivity.this, getString(R.string.network_error));
                                }

                                @Override
                                public void requestSuccess(boolean success, String result) {
                                    finishNetData();
                                    System.out.println("result-->" + result);
                                    if (!success) {
                                        ToastUtil.showShort(LoginActivity.this, result);
                                    } else {
                                        // Parsing, storing and navigation all happen in one try
                                        // block, so a JSONException leaves the user on this screen
                                        // with a data-error toast.
                                        UserParser userParser = new UserParser();
                                        try {
                                            User user = userParser.parseUser(result);
                                            // Marks the user as main, then clears the table before
                                            // adding, so this user is the only row UserDBManager
                                            // holds.
                                            user.setMain(1);
                                            UserDBManager.deletAllUser();
                                            UserDBManager.addUser(user);
                                            // Saves the user id under current_id through SPUtil,
                                            // and the same id is passed to UmengUtil.init.
                                            SPUtil.put(LoginActivity.this,"current_id",user.getId());
                                            UmengUtil umengUtil = new UmengUtil();
            								umengUtil.init(LoginActivity.this,user.getId());
                                            ToastUtil.showShort(LoginActivity.this, "登录成功");
                                            // Picks the next screen. With no ID card it goes to
                                            // IDCardActivity. With an ID card and both height and
                                            // weight set on GlobalInfo.getMainUser, it goes to
                                            // ConnectArmbandActivity. Otherwise it goes to
                                            // UserFirstSettingActivity. Every branch calls finish
                                            // so Back does not return here.
                                            if (user.getIdcard() != null && !TextUtils.isEmpty(user.getIdcard())) {
                                                if (GlobalInfo.getMainUser().getHeight() != null && GlobalInfo.getMainUser().getWeight() != null) {
                                                    Intent intent = new Intent(LoginActivity.this, ConnectArmbandActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    Intent intent = new Intent(LoginActivity.this, UserFirstSettingActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            } else {
                                                Intent intent = new Intent(LoginActivity.this, IDCardActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        } catch (JSONException e) {
                                            ToastUtil.showShort(LoginActivity.this, getString(R.string.network_data_error));
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                    );
                }
            } else {
                ToastUtil.showShort(this, getString(R.string.login_telephone_error));
            }
        }
    }

    // 重发短信验证码倒计时
    private void countDown() {
        // Making the label unclickable stops a second tap from creating a second Timer while one
        // is running.
        tvGetCode.setClickable(false);
        time = 60;
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // The timer thread only reads time, while the handler on the main thread
                // decrements it. From 60 the label shows 59 down to 1, and the tick that then sees
                // 1 or less ends the countdown, about 60 seconds in all.
                Message msg = handler.obtainMessage();
                if (time <= 1) {
                    msg.what = 1;
                } else {
                    // 展示一秒之后的时间剩余情况 自动刷新
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };
        // 这里设置的是 0秒后启动，每隔1秒重复一次
        timer.schedule(timerTask, 0, 1000);
    }

    // 刷新控件显示内容
    @SuppressLint("StringFormatMatches")
    private Handler handler = new Handler() {

        // The handler is built with no Looper argument while the activity is being constructed, so
        // it runs on the main thread. A message with what 0 is one countdown tick; what 1 ends the
        // countdown or resets the label.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The value is lowered before it is shown, so the tick sent while time is 60
                    // displays 59, and one sent at 2 displays 1.
                    time--;
                    tvGetCode.setText(String.format(getString(R.string.login_wait_ontry), time));
                    break;
                case 1: {
                    // This also runs when the countdown has already stopped (timer is null). In
                    // that case only the label is re-enabled and reset.
                    if (timer != null) {
                        // Resetting to 0 lets any tick already queued for the old timer be read as
                        // finished rather than as a running countdown.
                        time = 0;
                        timer.cancel();
                        timer = null;
                        timerTask = null;
                    }
                    // Runs for a normal finish, for stopSms, and when nothing was running, so the
                    // label always ends up clickable with its original text.
                    tvGetCode.setClickable(true);
                    tvGetCode.setText(R.string.login_get_code);
                }
                default:
                    break;
            }
        }
    };

    /**
     * Back can close the dialog but a touch outside cannot. The cancel listener does nothing, so
     * cancelling only hides the dialog and the request callback still runs.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "正在验证。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

    }

    /**
     * The null check is needed because the SMS callbacks call this even if a login dialog was
     * never shown.
     */
    private void finishNetData() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Cancels the Timer so no more ticks are posted to the handler after the activity is gone, and
     * dismisses the dialog so its window is not left attached to a destroyed activity.
     */
    public void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask = null;
        }
        super.onDestroy();
    }
}
