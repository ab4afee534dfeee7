/*
 * Lets the user type height and weight by hand, pre-filled from the current user's profile, and
 * posts them to the same health-weight endpoint as WeightActivity with type "1". Submit checks the
 * network first, then that both fields are filled and parse as floats. Only then does it build the
 * request, with a progress dialog open that finishNetData closes on every exit path. On success
 * the main user's profile takes the typed values and a message dialog offers to close the screen.
 * The device link switches back to WeightActivity and passes checkid along.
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
 * 健康自检--手动输入
 */
public class WeightHandActivity extends BaseActivity implements View.OnClickListener {

    private EditText etHeight;
    private EditText etWeight;
    private LinearLayout llDeviceCheck;
    private Button btnSubmit;
    private CustomTitleLayout titleLayout;
    private ProgressDialog progressDialog;
    /**
     * Replaced in onCreate by the intent extra, which may be null; it is sent as checkId only when
     * non-empty.
     */
    private String checkid = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_hand);
        LogUtil.i("血压-->onCreate");
        initView();
        initTitleView();

        // Read after the views are set up, which is fine because checkid is only used from click
        // handlers.
        checkid = getIntent().getStringExtra("checkid");

    }

    private void initView() {
        etHeight = (EditText) findViewById(R.id.et_height);
        etWeight = (EditText) findViewById(R.id.et_weight);
        llDeviceCheck = (LinearLayout) findViewById(R.id.ll_device_check);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        btnSubmit.setOnClickListener(this);
        llDeviceCheck.setOnClickListener(this);

        // Pre-fills both fields with the current user's stored strings as they are, with no
        // formatting.
        etHeight.setText(GlobalInfo.getCurrentUser().getHeight());
        etWeight.setText(GlobalInfo.getCurrentUser().getWeight());
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.blood_pressure_hand));
        titleLayout.setIvLeft(R.drawable.ic_back_white,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        titleLayout.setTvRight(getString(R.string.health_tendency),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WeightHandActivity.this, WeightMapActivity.class);
                        startActivity(intent);
                    }
                });
    }

    private void initData() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                requestNetwork();
                break;
            case R.id.ll_device_check:
                // Mirror of WeightActivity's manual-entry link: checkid goes along and this screen
                // finishes.
                Intent intent = new Intent(this, WeightActivity.class);
                intent.putExtra("checkid", checkid);
                startActivity(intent);
                finish();
                break;
         }
    }

    /**
     * True only when both strings are non-empty. Whitespace-only text passes here and is then
     * rejected by the float parse in requestNetwork.
     */
    private boolean isConfirm(String result, String systolic) {
        if (TextUtils.isEmpty(result)) {
            return false;
        } else if (TextUtils.isEmpty(systolic)) {
            return false;
        }
        return true;

    }


    private void requestNetwork() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            // The raw texts are kept as finals so the callback can save exactly what the user
            // typed.
            final String weight = etWeight.getText().toString();
            final String height = etHeight.getText().toString();

            // Empty fields are rejected before any progress dialog is shown.
            if (!isConfirm(weight, height)) {
                ToastUtil.showShort(this, "请正确填写");
                finishNetData();
            } else {
                final User user = GlobalInfo.getCurrentUser();
                showProgress();
                // "#.0" always keeps one decimal but no forced integer digit, using "." on any
                // locale. Example: "70.26" becomes "70.3", "65" becomes "65.0" and "0.5" becomes
                // ".5".
                DecimalFormat df=new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
                String wstr;
                String hstr;
                try {
                    wstr=df.format(Float.parseFloat(weight));
                    hstr = df.format(Float.parseFloat(height));
                } catch (NumberFormatException e) {
                    ToastUtil.showShort(this, "请正确填写");
                    finishNetData();
                    return;
                }
                Map<String, String> maps = new HashMap<>();
                maps.put("memberId", user.getId());
                maps.put("weight", wstr);
                maps.put("height", hstr);
                maps.put("type", "1");
                if (checkid != null && !TextUtils.isEmpty(checkid)) {
                    maps.put("checkId", checkid);   //检测体检Id
                }
                OkHttpManager.postAsync(GetRequestUrl.makeHealthWeightUrl(null),
                        maps, new OkHttpManager.DataCallBack() {
                            @Override
                            public void requestFailure(Request request, IOException e) {
                                finishNetData();
                                LogUtil.i("e-->" + e);
                                ToastUtil.showShort(WeightHandActivity.this, R.string.network_error);
                            }

                            @Override
                            public void requestSuccess(boolean flag, String result)
                                    throws Exception {
                                finishNetData();
                                if (!flag) {
                                    ToastUtil.showShort(WeightHandActivity.this, result);
                                } else {
                                    if (GlobalInfo.isMainUser()) {
                                        User user = GlobalInfo.getMainUser();
                                        // The profile stores the raw typed strings, not the
                                        // one-decimal values sent; "70.26" is saved as "70.26".
                                        user.setWeight("" + weight);
                                        user.setHeight("" + height);
                                        GlobalInfo.initMainUser(user);
                                    }

                                    if (result == null || TextUtils.isEmpty(result)) {
                                        result = "提交成功";
                                    }
                                    // If the activity is already finishing, no dialog is created
                                    // on it.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    Dialog dialog = CustomDialog.createMessageDialog(WeightHandActivity.this,
                                            result, getString(R.string.ok),
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // The isFinishing check stops a second finish if the
                                                    // button is tapped while the activity is closing.
                                                    if (!isFinishing()) {
                                                        Dialog dialog = (Dialog) v.getTag();
                                                        dialog.dismiss();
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
    }

    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "正在提交。。。");
        // Unlike WeightActivity's dialog, this one can be cancelled with back. The empty listener
        // means cancelling only hides it, and nothing here stops the request, so its callback
        // still runs.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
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
        // Dismisses a progress dialog still open when the activity is destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
