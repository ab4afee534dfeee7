/*
 * Lets the user enter a blood glucose reading by hand, choose when it was taken, and post it to
 * the server for the current user. The three time tabs set typeTime to 0, 1 or 2 and keep exactly
 * one tab selected. Submit validates the text, formats it to one decimal place and sends it
 * asynchronously, with an optional check id from the launching intent, while a progress dialog
 * shows. Every outcome of the request dismisses that dialog, and success shows a confirmation
 * whose button closes the screen. The device entry instead hands the check id to
 * GlucometerActivity and closes.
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
 * 手动血糖数据
 */
public class GlucometerHandActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvEmpty, tvHour1, tvHour2;
    private EditText etGlucometer;
    private LinearLayout llDeviceCheck;
    private Button btnSubmit;
    private ProgressDialog progressDialog;
    private CustomTitleLayout titleLayout; // 标题
    /**
     * Replaced in onCreate by the intent extra, which is null when absent. In that case no checkId
     * is sent and null is forwarded to GlucometerActivity.
     */
    private String checkid ="";
    private int typeTime=0; // 时间。0为空腹，1为餐后1小时，2位餐后2小时

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glucometer_hand);
        LogUtil.i("血压-->onCreate");
        initView();
        initTitleView();//初始化标题栏
        // Read after the views are built; it is only used by submit and the device entry, both of
        // which run after onCreate.
        checkid = getIntent().getStringExtra("checkid");
    }

    private void initView() {
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvHour1 = (TextView) findViewById(R.id.tv_hour1);
        tvHour2 = (TextView) findViewById(R.id.tv_hour2);
        etGlucometer = (EditText) findViewById(R.id.et_glucometer);
        llDeviceCheck = (LinearLayout) findViewById(R.id.ll_device_check);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        llDeviceCheck.setOnClickListener(this);
        tvEmpty.setOnClickListener(this);
        tvHour1.setOnClickListener(this);
        tvHour2.setOnClickListener(this);
        // Matches typeTime's initial 0, so the selected tab and the sent value agree before any
        // tap.
        tvEmpty.setSelected(true);
    }

    // 初始化标题
    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.blood_pressure_hand));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the trend screen without closing this one, so the user can come back to the entry.
        titleLayout.setTvRight(getString(R.string.health_tendency), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GlucometerHandActivity.this, GlucometerMapActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
    }

    /**
     * Clears all three tabs before selecting tv, so only one ever shows as selected.
     */
    private void typeTimeChange(TextView tv){
        tvEmpty.setSelected(false);
        tvHour1.setSelected(false);
        tvHour2.setSelected(false);
        tv.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                requestNetwork();
                break;
            case R.id.ll_device_check: {
                Intent intent = new Intent(this, GlucometerActivity.class);
                intent.putExtra("checkid", checkid);
                startActivity(intent);
                // Closes this screen so device measurement replaces manual entry.
                finish();
                break;
            }
            case R.id.tv_empty:
                typeTime =0;
                typeTimeChange(tvEmpty);
                break;
            case R.id.tv_hour1:
                typeTime =1;
                typeTimeChange(tvHour1);
                break;
            case R.id.tv_hour2:
                typeTime =2;
                typeTimeChange(tvHour2);
                break;
            default:
                break;
        }

    }

    // 判断输入是否为有效数字
    private boolean isConfirm(String result) {
        // Accepts anything Float.parseFloat accepts, such as "5.6" or "-3"; the caller's range
        // check then rejects small and negative values.
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        try {
            Float.parseFloat(result);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // 链接网络保存血糖数据
    private void requestNetwork() {
        final String glucometer = etGlucometer.getText().toString();


        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            // Also called on the rejection paths; it dismisses a dialog only if one was shown
            // earlier.
            finishNetData();
        } else if (!isConfirm(glucometer)||Float.parseFloat(glucometer)<0.1) {
            ToastUtil.showShort(this,"请正确填写血糖值");
            finishNetData();
        } else {
            showProgress();

            // Locale.US keeps a dot as the decimal separator on any device locale. For example,
            // input "7" becomes "7.0" and "5.46" becomes "5.5".
            DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String glucose2= df.format(Float.parseFloat(glucometer));

            Map<String,String> maps= new HashMap<>();
            // Stored for the current user, which may be a family account rather than the main one.
            maps.put("memberId", GlobalInfo.getCurrentUser().getId());
            maps.put("glucose", glucose2);
            // type is always sent as 1.
            maps.put("type", 1+"");
            maps.put("typeTime", typeTime+"");
            // checkId is added only when non-empty; TextUtils.isEmpty already covers null.
            if(checkid!=null && !TextUtils.isEmpty(checkid)) {
                maps.put("checkId", "" + checkid);
            }

            OkHttpManager.postAsync(GetRequestUrl.makeHealthGlucoseUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    // Dismissed first on failure as well, so the progress dialog ends with the
                    // request either way.
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(GlucometerHandActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean isSuc, String result) throws Exception {
                    // Dismissed before the result is inspected, so the progress dialog never stays
                    // up after a response.
                    finishNetData();
                    System.out.println("result-->" + result);
                    if (!isSuc) {
                        ToastUtil.showShort(GlucometerHandActivity.this, result);
                    } else if (!isFinishing()) {
                        Dialog dialog = CustomDialog.createMessageDialog(GlucometerHandActivity.this, "提交成功", "ok", new View.OnClickListener() {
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

    private void showProgress() {
        // Kept in a field so finishNetData and onDestroy can dismiss it.
        progressDialog = ProgressDialog.show(this, null, "正在提交。。。");
        // Back can dismiss the progress, but the request keeps running and its callback still
        // reports the outcome.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    // 完成网络请求操作
    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }



    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity if it closes during a
        // request.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
