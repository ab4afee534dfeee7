/*
 * Lets the user type a body temperature, pick one of two measuring sites and submit the reading
 * for the current user. The typed text is checked, reformatted to one decimal place and posted
 * with the member id, a fixed type of "1", the site index and an optional checkid taken from the
 * launching intent. A progress dialog covers the request, and finishNetData dismisses it on every
 * path that follows showProgress. A successful reply shows a message dialog whose button closes
 * the screen. The device-check row instead hands checkid on to ThermometerActivity and closes this
 * screen.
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
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.User;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

/**
 * 功能：手动输入体温
 */

public class ThermometerHandActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitleLayout titleLayout;
    private EditText etThermometer;
    private LinearLayout llDeviceCheck;
    private Button btnSubmit;
    private ProgressDialog progressDialog;
    private TextView tvEcergen;
    private TextView tvOxter;
    /**
     * Replaced in onCreate by the "checkid" intent extra, which is null when the extra is absent;
     * it is sent only when non-null and non-empty.
     */
    private String checkid = "";
    /**
     * Site index sent as "part": 0 after tapping tv_ecergen, 1 after tapping tv_oxter; it starts
     * at 0 to match the view selected in initView.
     */
    private int typePart = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermometer_hand);
        LogUtil.i("血压-->onCreate");
        initView();
        initTitleView();
        // Read after the views are built; nothing uses it before the user taps.
        checkid = getIntent().getStringExtra("checkid");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        tvEcergen = (TextView) findViewById(R.id.tv_ecergen);
        tvOxter = (TextView) findViewById(R.id.tv_oxter);
        etThermometer = (EditText) findViewById(R.id.et_thermometer);
        llDeviceCheck = (LinearLayout) findViewById(R.id.ll_device_check);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        llDeviceCheck.setOnClickListener(this);
        tvEcergen.setOnClickListener(this);
        tvOxter.setOnClickListener(this);

        // The initial selection matches typePart's default of 0, so the UI and the value sent
        // agree before any tap.
        tvEcergen.setSelected(true);
    }

    /**
     * 初始化 头部
     */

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
                Intent intent = new Intent(ThermometerHandActivity.this, ThermometerMapActivity.class);
                startActivity(intent);
            }
        });
    }


    private void initData() {

    }

    /**
     * Both options are cleared before the tapped one is selected, so exactly one of them shows as
     * selected.
     */
    private void typeTimeChange(TextView textView) {
        tvEcergen.setSelected(false);
        tvOxter.setSelected(false);
        textView.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                requestNetwork();
                break;
            case R.id.ll_device_check:
                Intent intent = new Intent(ThermometerHandActivity.this, ThermometerActivity.class);
                intent.putExtra("checkid", checkid);
                startActivity(intent);
                // This screen closes after handing the checkid on, so going back from
                // ThermometerActivity does not return here.
                finish();
                break;
            case R.id.tv_ecergen:
                typePart = 0;
                typeTimeChange((TextView) v);
                break;
            case R.id.tv_oxter:
                typePart = 1;
                typeTimeChange((TextView) v);
                break;
        }
    }

    /**
     * 是否合法效验
     */

    private boolean isConfirm(String thermometer) {
        if (TextUtils.isEmpty(thermometer)) {
            return false;
        }
        try {
            // Only parseability is checked; the parsed value is thrown away here and parsed again
            // in requestNetwork.
            Float.parseFloat(thermometer);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    private void requestNetwork() {
        // With no connection nothing is sent; finishNetData only dismisses a dialog if one was
        // created earlier.
        if (!AppUtil.checkNetworkConnection(ThermometerHandActivity.this)) {
            ToastUtil.showShort(ThermometerHandActivity.this, getString(R.string.network_error));
            finishNetData();
        } else {
            final String thermometer = etThermometer.getText().toString();
            if (!isConfirm(thermometer)) {
                ToastUtil.showShort(this, "请正确填写");
                finishNetData();
                return;
            }

            User user = GlobalInfo.getCurrentUser();
            // The progress dialog is created only after validation passes, so the early-return
            // branches above never leave one open.
            showProgress();

            // The US symbols force '.' as the separator whatever the device locale, and "#.0"
            // keeps exactly one fraction digit with no forced integer digit: "37" gives "37.0",
            // "36.78" gives "36.8", "0.5" gives ".5".
            DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            final String thermometerDecimal = df.format(Float.parseFloat(thermometer));
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("memberId", user.getId());
            maps.put("temperature", thermometerDecimal);
            maps.put("type", "1");
            maps.put("part", "" + typePart);
            // checkId is left out of the body entirely when no id came with the intent.
            if (checkid != null && !TextUtils.isEmpty(checkid)) {
                maps.put("checkId", checkid);
            }
            OkHttpManager.postAsync(GetRequestUrl.makeHealthTemperatureUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    // The dialog is dismissed before the toast on transport failure as well.
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(ThermometerHandActivity.this, R.string.network_error);
                }

                @Override
                public void requestSuccess(boolean isSuccess, String result) throws Exception {
                    // Dismissed first so it never outlives any server reply.
                    finishNetData();
                    if (!isSuccess) {
                        // On a server-reported failure the response text itself is shown as the
                        // toast message.
                        ToastUtil.showShort(ThermometerHandActivity.this, result);
                    } else {

                        // An empty success body is replaced with a default message so the dialog
                        // always has a title.
                        if (result == null || TextUtils.isEmpty(result)) {
                            result = "提交成功";
                        }
                        // No dialog is attached once the activity is closing, since showing one on
                        // a finishing window can fail.
                        if (isFinishing()) {
                            return;
                        }
                        String title = result;
                        Dialog dialog = CustomDialog.createMessageDialog(ThermometerHandActivity.this, title, getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button's tag is expected to hold the dialog; it is dismissed
                                // before finish so the window is not leaked.
                                if (!isFinishing()) {
                                    ((Dialog) v.getTag()).dismiss();
                                    finish();
                                }

                            }
                        });
                        dialog.show();

                    }
                }
            });
        }
    }

    /**
     * 显示进度
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "正在提交。。。");
        // Back can cancel the dialog but an outside touch cannot; the cancel listener does
        // nothing, so cancelling only hides the dialog and the pending reply is still handled.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * 加载完毕
     */
    private void finishNetData() {
        // The null check is needed because finishNetData can run before showProgress has ever been
        // called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
