/*
 * Screen for entering a blood pressure reading by hand as shrink and diastole values and posting
 * it to the health blood endpoint. Submit checks the network, requires both fields to be
 * non-empty, shows a progress dialog, then posts through OkHttpManager. The callback dismisses the
 * progress and then either toasts the server message or shows a success dialog that closes the
 * screen. An optional checkid extra is sent with the post and forwarded to the device measurement
 * screen, which replaces this one; the title's right text opens the trend chart.
 */
package com.zenmevel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 血压手动 输入框
 */
public class BloodPressureHandActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitleLayout titleLayout;

    private EditText etDiastole;
    private LinearLayout llDeviceCheck;
    private EditText etShrink;
    private Button btnSubmit;
    private ProgressDialog progressDialog;
    /**
     * Overwritten in onCreate from the intent and may become null there when the extra is absent;
     * it is sent only when non-empty.
     */
    private String checkid = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_hand);
        LogUtil.i("血压-->onCreate");
        initView();
        initTitleView();
        // Needed only when the user submits or switches to device measurement, so reading it after
        // view setup is enough.
        checkid = getIntent().getStringExtra("checkid");
    }

    private void initView() {
        etDiastole = (EditText) findViewById(R.id.et_diastole);
        llDeviceCheck = (LinearLayout) findViewById(R.id.ll_device_check);
        etShrink = (EditText) findViewById(R.id.et_shrink);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        llDeviceCheck.setOnClickListener(this);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.blood_pressure_hand));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleLayout.setTvRight(getString(R.string.health_tendency), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BloodPressureHandActivity.this, BloodPressureMapActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_submit://确认
                requestNetwork();
                break;
            case R.id.ll_device_check://设备检测
                Intent intent = new Intent(this, BloodPressureActivity.class);
                intent.putExtra("checkid", checkid);
                startActivity(intent);
                // Finishing here replaces this screen with the device measurement screen instead
                // of stacking it.
                finish();
                break;
        }

    }

    /**
     * 判断填写
     */
    private boolean isConfirm(String shrink, String diastole) {

        // Checks presence only. Any non-empty text, including non-numeric text, passes and is sent
        // as typed.
        if (!TextUtils.isEmpty(shrink) && !TextUtils.isEmpty(diastole)) {
            return true;
        }
        return false;
    }

    /**
     * 提交网络数据
     */
    private void requestNetwork() {
        String shrink = etShrink.getText().toString();
        String diastole = etDiastole.getText().toString();

        //网络异常
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            // No request is in flight at this point, so this only dismisses a progress dialog left
            // from an earlier submit.
            finishNetData();
            //填写格式错误
        } else if (!isConfirm(shrink, diastole)) {
            ToastUtil.showShort(BloodPressureHandActivity.this, "请正确填写");
            //提交数据
        } else {
            showProgress();
            Map<String, String> maps = new HashMap<>();
            maps.put("memberId", GlobalInfo.getCurrentUser().getId());
            maps.put("shrink", shrink);
            maps.put("diastole", diastole);
            maps.put("type", "1");
            // checkId is added only when a non-empty check id arrived with the intent.
            if (checkid != null && !TextUtils.isEmpty(checkid)) {
                maps.put("checkId", "" + checkid);
            }

            OkHttpManager.postAsync(GetRequestUrl.makeHealthBloodUrl(null), maps,
                    new OkHttpManager.DataCallBack() {
                        @Override
                        public void requestFailure(Request request, IOException e) {
                            // Progress is dismissed first on either outcome, before any message is
                            // shown.
                            finishNetData();
                            LogUtil.i("e-->" + e);
                            ToastUtil.showShort(BloodPressureHandActivity.this, getString(R.string.network_error));
                        }

                        @Override
                        public void requestSuccess(boolean isOK, String result) throws Exception {

                            finishNetData();
                            System.out.println("result-->" + result);
                            // When isOK is false, the result string itself is shown as the error
                            // message.
                            if (!isOK) {
                                ToastUtil.showShort(BloodPressureHandActivity.this, result);
                            } else if (!isFinishing()) {
                                Dialog dialog = CustomDialog.createMessageDialog(BloodPressureHandActivity.this, "提交成功", "ok",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        });
                                dialog.show();
                            }

                        }
                    });
        }
    }

    /***网络状态*/
    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "正在提交。。。");
        // Back can dismiss the spinner but an outside touch cannot. The cancel listener is empty,
        // so cancelling leaves the request running.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // 设置progressDialog 的cancel事件
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps an open progress dialog from outliving the
        // activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
