/*
 * Lets the signed-in user move their account to a new phone number in two steps: request an SMS
 * code for the typed number, then submit that code. Tapping the code label starts a Timer whose
 * ticks pass through the Handler, which counts the label down and finally re-enables it; stopSms
 * ends the countdown early when sending fails. Both requests post asynchronously through
 * OkHttpManager behind a ProgressDialog that each callback dismisses. A successful change updates
 * the label, clears both fields, saves the new number on the main user in memory and in
 * UserDBManager, and shows a confirmation dialog.
 */
package com.zenmevel.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmevel.R;
import com.zenmevel.activity.UserSettingActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.UserDBManager;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.User;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.RsaUtil;
import com.zenmevel.util.StringUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

//设置-换绑手机号
public class UserSettingPhoneFragment extends Fragment implements View.OnClickListener {
    private TextView tvCurrentPhone, tvGetCode;
    private EditText etPhoneNew, etSmsCode;
    private Button btnSave;
    /**
     * timer and timerTask are non-null only while a countdown runs; time holds the seconds left,
     * set to 60 by countDown, decremented by the Handler and reset to 0 when the countdown stops.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    private int time = 0;
    /**
     * Holds the most recent dialog from showProgress; finishNetData and onDestroyView dismiss that
     * one.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept across view re-creation, so the layout is inflated and its listeners are set only once.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so a cached view still attached to the previous
        // container is detached before it is returned; otherwise the framework would throw when
        // adding it again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_user_setting_phone, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            initView(view);
        }

        return view;
    }

    private void initView(View view) {
        tvCurrentPhone = (TextView) view.findViewById(R.id.tv_current_phone);
        tvGetCode = (TextView) view.findViewById(R.id.tv_verificationCode);
        etPhoneNew = (EditText) view.findViewById(R.id.et_phone_new);
        etSmsCode = (EditText) view.findViewById(R.id.et_sms_code);
        btnSave = (Button) view.findViewById(R.id.btn_save);

        tvGetCode.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tvCurrentPhone.setText(AppUtil.hidePhoneNum(GlobalInfo.getMainUser().getTelephone()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verificationCode:
                getMsgCode();
                break;
            case R.id.btn_save:
                submitData();
                break;
        }
    }

    /**
     * Created on the fragment's thread, normally the main thread, so ticks from the Timer's
     * background thread reach the views only through it: what 0 is one tick, and what 1 ends the
     * countdown.
     */
    private Handler handler = new Handler() {
        @SuppressLint("StringFormatMatches")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Trace: countDown sets 60 and the first tick runs at once, so the label shows
                    // 59, then about one less each second, down to 1.
                    time--;
                    if (isAdded()) {
                        tvGetCode.setText(String.format(getActivity().getString(R.string.login_wait_ontry), time));
                    }
                    break;
                case 1:
                    // timer is already null after an earlier stop, for example when stopSms and
                    // the last tick both send what 1; the label is reset in either case.
                    if (timer != null) {
                        time = 0;
                        timer.cancel();
                        timer = null;
                        timerTask = null;
                    }
                    tvGetCode.setClickable(true);
                    tvGetCode.setText(R.string.login_get_code);

                    break;
            }
        }
    };
    /**
     * Ends the countdown early through the same path as the last tick, so the label becomes
     * tappable again for a retry.
     */
    private void stopSms() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    //获取短信验证码
    private void getMsgCode() {
        if (!AppUtil.checkNetworkConnection(getContext())) {
            ToastUtil.showShort(getContext(), getString(R.string.network_error));
            return;
        }

        final String telephone = etPhoneNew.getText().toString().trim();
        if (TextUtils.isEmpty(telephone) || !StringUtil.isPhoneNumberValid(telephone)) {
            ToastUtil.showShort(getContext(), getString(R.string.user_setting_telephone_error));
            return;
        }

        // The countdown starts before the request, so the label cannot be tapped again while the
        // request is in flight; both failure paths below undo it through stopSms.
        countDown();
        showProgress();
        StringHashMap hashMap = new StringHashMap();
        hashMap.put("memberId", GlobalInfo.getMainUser().getId());
        String encryptData = null;
        try {
            // Only the number is encrypted with RsaUtil's public key; memberId and type are sent
            // as plain values.
            encryptData = RsaUtil.encryptByPublicKey(telephone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hashMap.put("telephone", encryptData);
        hashMap.put("type", "alter");

        OkHttpManager.postAsync(GetRequestUrl.makeSmsCodeUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(final Request request, final IOException e) {
                finishNetData();
                LogUtil.i("e-->" + e);
                // getString needs the fragment to be attached, hence the isAdded check before it.
                if (isAdded()) {
                    ToastUtil.showShort(getContext(), getString(R.string.network_error));
                }
                stopSms();
            }

            @Override
            public void requestSuccess(final boolean success, final String data) {
                finishNetData();
                System.out.println("result-->" + data);
                if (!success) {
                    ToastUtil.showShort(getContext(), data);
                    stopSms();
                } else {
                    ToastUtil.showShort(getContext(), R.string.sms_send_success);
                }
            }
        });
    }

    /**
     * Disables the label first; the schedule has no initial delay, so the first tick runs
     * immediately and the rest follow every 1000 ms until a what 1 message cancels the timer.
     */
    private void countDown() {
        tvGetCode.setClickable(false);
        time = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                Message msg = handler.obtainMessage();
                // Reads time on the timer thread while the Handler decrements it on the main
                // thread; once it reaches 1, the tick ends the countdown instead of showing 0.
                if (time <= 1) {
                    msg.what = 1;
                } else {
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    //提交数据
    private void submitData() {
        if (!AppUtil.checkNetworkConnection(getContext())) {
            ToastUtil.showShort(getContext(), getString(R.string.network_error));
            return;
        }

        final String newPhone = etPhoneNew.getText().toString().trim();
        if (TextUtils.isEmpty(newPhone) || !StringUtil.isPhoneNumberValid(newPhone)) {
            ToastUtil.showShort(getContext(), getString(R.string.user_setting_telephone_error));
            return;
        }

        String code = etSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(getContext(), getString(R.string.user_setting_sms_error));
            return;
        }

        showProgress();
        StringHashMap hashMap = new StringHashMap();
        hashMap.put("memberId", GlobalInfo.getMainUser().getId());
        hashMap.put("sms_code", code);
        // oldPhone comes from the main user, the same number the label shows until the success
        // path replaces it.
        hashMap.put("oldPhone", GlobalInfo.getMainUser().getTelephone());
        hashMap.put("newPhone", newPhone);

        OkHttpManager.postAsync(GetRequestUrl.makePhoneChangeUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(final Request request, final IOException e) {
                finishNetData();
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(getContext(), e.toString());
            }

            @Override
            public void requestSuccess(final boolean success, final String data) {
                finishNetData();
                if (!success) {
                    ToastUtil.showShort(getContext(), data);
                } else {
                    // The views, the in-memory user and the database row are all updated before
                    // the isAdded check, so the new number is stored even if the fragment has been
                    // detached; only the dialog needs the fragment attached.
                    tvCurrentPhone.setText(AppUtil.hidePhoneNum(newPhone));
                    etPhoneNew.setText("");
                    etSmsCode.setText("");
                    //更新用户信息
                    User user = GlobalInfo.getMainUser();
                    user.setTelephone(newPhone);
                    UserDBManager.updateUser(user);
                    if (!isAdded()) return;
                    //弹窗提示修改成功
                    String s = (data == null || TextUtils.isEmpty(data)) ? "修改成功" : data;

                    // A null or empty server message falls back to a fixed success text. The
                    // button handler finds the dialog to dismiss through the clicked view's tag.
                    Dialog dialog = CustomDialog.createMessageDialog(getContext(), s, getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The host is UserSettingActivity, or MainActivity through
                                    // UserSettingFragment.
                                    if (getActivity() instanceof UserSettingActivity) {
                                        ((UserSettingActivity) getActivity()).initUserDataUi();
                                    }

                                    ((Dialog) v.getTag()).dismiss();
                                }
                            });
                    dialog.show();
                }
            }
        });
    }

    private void showProgress() {
        // Each call creates a new dialog and replaces the field.
        progressDialog = ProgressDialog.show(getContext(), null, "正在保存。。。");

        progressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        // Back can cancel the dialog, but this listener does nothing, so the request keeps running
        // and its callback still calls finishNetData.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    private void finishNetData() {
        progressDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so no dialog stays shown after the fragment's view is destroyed; the
        // field is null if no request was ever started.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd use the same name so MobclickAgent can pair them into one page
        // visit.
        MobclickAgent.onPageStart("UserSettingPhoneFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserSettingPhoneFragment");
    }
}
