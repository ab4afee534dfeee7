/*
 * Reads a weight from a Bluetooth scale, shows it with the BMI and a ring gauge, and posts weight
 * and height to the health-weight endpoint. onCreate sets up the views and the starting height,
 * then builds a BluetoothBongDriverManager whose two listeners wrap each state change (what 1003)
 * or reading (what 1004) in a Message for the handler. The handler updates the screen and stores
 * each reading in weight; dealResult turns weight and height into the BMI text, the ring and the
 * submit button state. The height dialog and the submit call share those same two fields. A
 * successful submit shows a message dialog whose button closes the activity.
 */
package com.zenmevel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.le.ScanFilter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.manager.BluetoothBongDriverManager;
import com.zenmevel.manager.BluetoothDriverManager;
import com.zenmevel.model.User;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.AnnulusCommonView;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

/**
 * 健康自检--体重计
 */
public class WeightActivity extends BaseActivity implements View.OnClickListener {

    private AnnulusCommonView annulus;
    private TextView tvBMI;
    private TextView tvHeight;
    private TextView tvWeight;
    private TextView tvResult;
    private TextView tvMsg;
    private Button btnSearch;
    private Button btnSubmit;
    private LinearLayout llHand;
    private CustomTitleLayout titleLayout;
    private BluetoothBongDriverManager bluetoothDriverManager;
    private ProgressDialog progressDialog;
    private Dialog abnormalDialog;
    /**
     * Set to false on the first window focus change; no other code in this class reads or sets it.
     */
    private boolean isFirst = true;

    /**
     * Passed on to WeightHandActivity and sent as checkId, but only when it is non-null and
     * non-empty.
     */
    private String checkid = "";
    /**
     * Height in cm, used for the BMI and the ring bounds; it comes from the user profile (170 when
     * that is empty) and is replaced by the height dialog.
     */
    private float height;
    /**
     * Latest scale reading, shown in kg; it stays 0 until the first 1004 message, which is why the
     * height dialog tests weight > 0.
     */
    private float weight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_scale);

        // getStringExtra returns null when the extra is absent, replacing the "" default, so every
        // later use checks for null as well as empty.
        checkid = getIntent().getStringExtra("checkid");

        initView();
        initTitleView();
        initData();

        // ScanFilter exists only from API 21, so on older systems the manager gets a null filter
        // list.
        List<ScanFilter> filters = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filters = DeviceConstant.getFilterWeight();
        }
        bluetoothDriverManager = new BluetoothBongDriverManager(this, filters, "bong fit mini");
        bluetoothDriverManager.setOnDeviceListener(new BluetoothDriverManager.OnDeviceListener() {
            @Override
            public void stateChange(String state) {
                LogUtil.i("蓝牙-->体重计-->状态-->" + state);
                // The listeners only post messages; the handler was created on the main thread in
                // a field initializer, so all view changes run there.
                Message msg = new Message();
                msg.what = 1003;
                msg.obj = state;
                handler.sendMessage(msg);
            }
        });

        bluetoothDriverManager.setOnWeightListener(new BluetoothBongDriverManager.OnWeightListener() {
            @Override
            public void receive(int status, float weight) {
                LogUtil.i("蓝牙-->体重计-->数值-->" + status + "--" + weight);
                // Status and weight travel in the Bundle; the 1004 branch of the handler reads
                // both back and stores weight before calling dealResult.
                Message msg = new Message();
                msg.what = 1004;
                Bundle bundle = new Bundle();
                bundle.putInt("status", status);
                bundle.putFloat("weight", weight);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

    }

    private void initView() {
        llHand = (LinearLayout) findViewById(R.id.ll_hand);
        annulus = (AnnulusCommonView) findViewById(R.id.annulus);
        tvBMI = (TextView) findViewById(R.id.tv_bmi);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvResult = (TextView) findViewById(R.id.tv_result);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        btnSearch = (Button) findViewById(R.id.btn_search);

        btnSubmit.setOnClickListener(this);
        // Submit stays disabled until a status 1 reading arrives or the height dialog reruns
        // dealResult(1).
        btnSubmit.setEnabled(false);
        btnSearch.setOnClickListener(this);
        llHand.setOnClickListener(this);
        tvHeight.setOnClickListener(this);

    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.weight_scale_check));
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
                        Intent intent = new Intent(WeightActivity.this, WeightMapActivity.class);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_hand:
                // Switching to manual entry passes checkid along and finishes this screen;
                // WeightHandActivity does the reverse, so only one of the two stays open.
                Intent intent = new Intent(this, WeightHandActivity.class);
                intent.putExtra("checkid", checkid);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_submit:
                requestNetwork();
                break;
            case R.id.btn_search:
                LogUtil.i("体重-->" + bluetoothDriverManager + "---" + bluetoothDriverManager.isConnect());
                // startDevice is called only while not connected, so taps while a link is up do
                // nothing.
                if (bluetoothDriverManager != null && !bluetoothDriverManager.isConnect()) {
                    bluetoothDriverManager.startDevice();
                }
                break;
            case R.id.tv_height:
                showHeightDialog();
                break;
        }
    }

    /**
     * Example: a profile height of "165" gives 165.0 and the label "身高 165.0cm"; a null or empty
     * value gives the 170 default.
     */
    private void initData() {
        String heightStr = GlobalInfo.getCurrentUser().getHeight();
        if (null != heightStr && !TextUtils.isEmpty(heightStr)) {
            height = Float.parseFloat(heightStr);
        } else {
            height = 170;
        }

        tvHeight.setText("身高 " + new DecimalFormat("0.0").format(height) + "cm");
    }

    /**
     * Status 1 enables submit and draws the full result; status 0 disables submit and only moves
     * the ring value, with no animation. Any other status changes nothing.
     */
    private void dealResult(int status) {
        if (status == 1) {
            btnSubmit.setEnabled(true);
            tvHeight.setText("身高 " + new DecimalFormat("0.0").format(height) + "cm");
            tvWeight.setText("体重 " + new DecimalFormat("0.0").format(weight) + "kg");
            float bmi = ZenmevelUtil.getBMI(weight, height);

            // The warning dialog comes up before the labels change, and only for a BMI outside the
            // normal band.
            showAbnormalDialog(bmi);
            tvBMI.setText(new DecimalFormat("0.0").format(bmi));
            tvResult.setText(ZenmevelUtil.getStature(bmi));
            tvResult.setVisibility(View.VISIBLE);
            // The ring's low and high marks are the weights ZenmevelUtil.getWeight returns for BMI
            // 18.4 and 24 at the current height, so they move when the height is edited.
            annulus.setLow(ZenmevelUtil.getWeight(18.4f, height));
            annulus.setHigh(ZenmevelUtil.getWeight(24, height));
            annulus.setValueAndAnim(weight);
        } else if (status == 0) {
            btnSubmit.setEnabled(false);
            annulus.setValue(weight);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirst) {
            isFirst = false;
        }
    }

    /**
     * Back and outside touches can't cancel this dialog, so it stays up until finishNetData
     * dismisses it.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "提交中...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * Also called on the no-network path before any progress dialog exists, so progressDialog may
     * still be null there.
     */
    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Submit is enabled only after a status 1 reading, so weight here is that reading or a later
     * one. Both values are sent with one decimal and type 0. checkId is added only when
     * non-empty.
     */
    private void requestNetwork() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            final User user = GlobalInfo.getCurrentUser();
            showProgress();
            Map<String, String> maps = new HashMap<>();
            maps.put("memberId", user.getId());
            // Locale.US symbols keep "." as the decimal mark on any device locale; e.g. 72.36 is
            // sent as "72.4".
            maps.put("weight", new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(weight));
            maps.put("height", new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(height));
            // WeightHandActivity posts to the same URL with type "1".
            maps.put("type", "0");
            if (null != checkid && !TextUtils.isEmpty(checkid)) {
                maps.put("checkId", "" + checkid); //检测体检
            }
            OkHttpManager.postAsync(GetRequestUrl.makeHealthWeightUrl(null), maps,
                    new OkHttpManager.DataCallBack() {
                        @Override
                        public void requestFailure(Request request, IOException e) {
                            finishNetData();
                            LogUtil.i("e-->" + e);
                            ToastUtil.showShort(WeightActivity.this, getString(R.string.network_error));
                        }

                        @Override
                        public void requestSuccess(boolean flag, String result)
                                throws Exception {
                            finishNetData();
                            if (!flag) {
                                ToastUtil.showShort(WeightActivity.this, result);
                            } else {
                                // Only the main user's stored profile is updated. weight + "" is
                                // the float's own text, not the one-decimal string sent, e.g.
                                // 72.36 is saved as "72.36".
                                if (GlobalInfo.isMainUser()) {
                                    User user = GlobalInfo.getMainUser();
                                    user.setWeight(weight + "");
                                    user.setHeight(height + "");
                                    GlobalInfo.initMainUser(user);
                                }
                                // An empty success message is replaced by a default text so the
                                // dialog always has something to show.
                                if (result == null || TextUtils.isEmpty(result)) {
                                    result = "提交成功";
                                }
                                Dialog dialog = CustomDialog.createMessageDialog(WeightActivity.this,
                                        result, getString(R.string.ok),
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The button's tag holds its dialog. Dismissing it
                                                // and finishing closes the screen once the user
                                                // confirms.
                                                Dialog dialog = (Dialog) v.getTag();
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                dialog.show();
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The search is stopped before the manager is destroyed, and the field is cleared so the
        // null check in onClick sees it as gone.
        if (bluetoothDriverManager != null) {
            bluetoothDriverManager.stopSearch();
            bluetoothDriverManager.destroy();
            bluetoothDriverManager = null;
        }
        if (abnormalDialog != null) {
            abnormalDialog.dismiss();
            abnormalDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the two message kinds posted by the Bluetooth listeners: 1003 carries a state name
     * in obj, 1004 carries status and weight in its data Bundle.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    String state = (String) msg.obj;
                    LogUtil.i("蓝牙-->体重计-->状态值：" + state);
                    // The search button is disabled during SEARCHING and CONNECTING and re-enabled
                    // only by CONNECTION_BREAK or DISCONNECTING. Other states leave it as it was,
                    // and BOUND or any unlisted state changes nothing.
                    switch (state) {
                        case "SEARCHING":
                            tvMsg.setText("搜索中...");
                            btnSearch.setEnabled(false);
                            break;
                        case "SEARCHED":
                            tvMsg.setText("搜索到设备");
                            break;
                        case "SEARCH_BREAK":
                            tvMsg.setText("搜索失败");
                            break;
                        case "OPEN_BLUETOOTH":
                            tvMsg.setText("打开蓝牙");
                            break;
                        case "CONNECTING":
                            tvMsg.setText("连接中...");
                            btnSearch.setEnabled(false);
                            break;
                        case "CONNECTED":
                            tvMsg.setText("已连接上了");

                            break;
                        case "CONNECTION_BREAK":
                            tvMsg.setText("连接失败");
                            btnSearch.setEnabled(true);
                            break;
                        case "DISCONNECTING":
                            tvMsg.setText("连接断开了");
                            btnSearch.setEnabled(true);
                            break;
                        case "BOUND":
                            break;
                    }
                    break;
                case 1004: {
                    Bundle bundle = msg.getData();
                    int status = bundle.getInt("status");
                    // weight must be stored before dealResult, which reads the field rather than a
                    // parameter.
                    weight = bundle.getFloat("weight");
                    LogUtil.i("蓝牙-->体重计-->数值2-->" + status + "--" + weight);
                    dealResult(status);
                    break;
                }

            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * BMI 24 and above gets the "偏胖" text (both upper branches use it), 18.4 and below gets "偏瘦",
     * and values in between show nothing. Example: 26 warns, 18.4 warns, 20 shows no dialog. No
     * new dialog is made while the previous one is still showing.
     */
    private void showAbnormalDialog(float bmi) {
        String viewHint = null;
        if (bmi >= 28) {
            viewHint = "您偏胖了";
        } else if (bmi >= 24 && bmi < 28) {
            viewHint = "您偏胖了";
        } else if (bmi <= 18.4f) {
            viewHint = "您偏瘦了";
        }
        if (viewHint != null && (abnormalDialog == null || !abnormalDialog.isShowing())) {
            abnormalDialog = CustomDialog.createMessageDialog(this, viewHint,
                    getString(R.string.ok));
            abnormalDialog.setCancelable(true);
            abnormalDialog.setCanceledOnTouchOutside(true);
            abnormalDialog.show();

        }
    }

    /**
     * Confirm parses the typed height. Empty or unreadable text shows a toast and keeps the dialog
     * open; valid text updates the label, hides the keyboard and closes the dialog.
     */
    private void showHeightDialog() {
        Dialog dialog = CustomDialog.createEditDialog(this, "请输入您的身高 cm", "确定", "取消",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v.getTag(R.id.et_txt);
                        Dialog dialog = (Dialog) v.getTag();
                        String content = editText.getText().toString();
                        // Empty input and text that Float.parseFloat cannot read are rejected.
                        if (null != content && !TextUtils.isEmpty(content)) {
                            try {
                                height = Float.parseFloat(content);
                            } catch (NumberFormatException e) {
                                ToastUtil.showShort(WeightActivity.this, "请正确填写");
                                return;
                            }
                            tvHeight.setText("身高 " + new DecimalFormat("0.0").format(height) + "cm");
                            AppUtil.closeKeybord(editText, WeightActivity.this);
                            dialog.dismiss();
                            // Once any reading has arrived, the new height reruns dealResult(1) so
                            // the BMI and ring bounds follow it; this also enables submit even if
                            // the last reading had status 0.
                            if (weight>0){
                                dealResult(1);
                            }
                        } else {
                            ToastUtil.showShort(WeightActivity.this, "请正确填写");
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel hides the keyboard and closes the dialog, leaving height
                        // unchanged.
                        EditText editText = (EditText) v.getTag(R.id.et_txt);
                        Dialog dialog = (Dialog) v.getTag();
                        AppUtil.closeKeybord(editText, WeightActivity.this);
                        dialog.dismiss();

                    }
                });
        // Touching outside doesn't close the dialog; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
