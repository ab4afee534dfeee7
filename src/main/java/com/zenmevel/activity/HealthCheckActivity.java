/*
 * Shows one health-check message and a card for each measurement that check asks for, loaded from
 * the server by the id in the launching intent. onCreate looks up the views, binds each card to
 * its detail activity, then calls getNetData, which posts the check id and the current member id.
 * A successful reply is parsed into healthCheck, and initUIData fills the message header and the
 * seven cards from it. When a result comes back with REQUEST_CODE, the same request runs again to
 * refresh the cards. A modal progress dialog covers each request and is dismissed when the
 * callback runs or when the activity is destroyed.
 */
package com.zenmevel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.HealthCheck;
import com.zenmevel.model.Message;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.parser.json.HealthCheckParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.HealthCheckView;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 消息-健康检测
 * HealthCheckActivity
 */
public class HealthCheckActivity extends BaseActivity implements View.OnClickListener {
    /**
     * onActivityResult refetches the check only when this request code comes back, whatever the
     * result code is.
     */
    public static final int REQUEST_CODE = 1001;
    /**
     * Read from the "check_id" intent extra, which is null if the extra is absent. It is sent as
     * the "id" request parameter and handed to every card's setInitValue.
     */
    private String checkid = "";

    private CustomTitleLayout titleLayout;

    private TextView tvName, tvTime, tvContent;

    /**
     * Each card is shown only when the parsed check includes that measurement, and is set to GONE
     * otherwise.
     */
    private HealthCheckView hcv_blood, hcv_glucose, hcv_heart, hcv_temperature, hcv_weight, hcv_sleep, hcv_sport;

    /**
     * Replaced by each successful parse and read only by initUIData.
     */
    private HealthCheck healthCheck;

    /**
     * A new dialog is created by each showProgress call, and only the most recent one is held here
     * for dismissal.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_check);
        checkid = getIntent().getStringExtra("check_id");
        initView();
        initTitleView();
        initData();
        getNetData();
    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.tv_msg_name);
        tvTime = (TextView) findViewById(R.id.tv_msg_time);
        tvContent = (TextView) findViewById(R.id.tv_msg_content);

        hcv_blood = (HealthCheckView) findViewById(R.id.hcv_blood);
        hcv_glucose = (HealthCheckView) findViewById(R.id.hcv_glucose);
        hcv_heart = (HealthCheckView) findViewById(R.id.hcv_heart);
        hcv_temperature = (HealthCheckView) findViewById(R.id.hcv_temperature);
        hcv_weight = (HealthCheckView) findViewById(R.id.hcv_weight);
        hcv_sleep = (HealthCheckView) findViewById(R.id.hcv_sleep);
        hcv_sport = (HealthCheckView) findViewById(R.id.hcv_sport);

        hcv_blood.setToActivity(this, BloodPressureActivity.class);
        hcv_glucose.setToActivity(this, GlucometerActivity.class);
        hcv_heart.setToActivity(this, HeartHomeActivity.class);
        hcv_temperature.setToActivity(this, ThermometerActivity.class);
        hcv_weight.setToActivity(this, WeightActivity.class);

        // 睡眠：先同步手环的睡眠趋势，由它带着checkid打开睡眠页面
        hcv_sleep.setToActivity(this, SleepMapActivity.class);

        // The target is chosen once at creation: a sport score of exactly 100 opens
        // SportHandActivity, and any other score opens SportTableActivity.
        if (GlobalInfo.getCurrentUser().getSport_score() == 100) {
            hcv_sport.setToActivity(this, SportHandActivity.class);
        } else {
            hcv_sport.setToActivity(this, SportTableActivity.class);
        }
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.msg_health_check));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult-->HealthCheckActivity-->" + requestCode);
        switch (requestCode) {
            case REQUEST_CODE:
                getNetData();
                break;
            default:
                break;
        }
    }

    private void getNetData() {
        // With no connection the user sees a toast and no dialog is shown, so nothing is left to
        // dismiss.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }

        showProgress();

        // The server identifies the check by "id" and the user by "memberId".
        StringHashMap map = new StringHashMap();
        map.put("id", checkid);
        map.put("memberId", GlobalInfo.getCurrentUser().getId());

        OkHttpManager.postAsync(GetRequestUrl.makeHealthCheckUrl(null),
                map, new OkHttpManager.DataCallBack() {

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        LogUtil.i("e-->" + e);
                        ToastUtil.showShort(HealthCheckActivity.this, e.toString());
                        finishNetData();
                    }

                    @Override
                    public void requestSuccess(boolean success, String data) {
                        System.out.println("data-->" + data);
                        // The dialog is dismissed before the branch, so it closes whether the
                        // server reports an error message or returns data.
                        finishNetData();
                        if (!success) {
                            ToastUtil.showShort(HealthCheckActivity.this, data);
                        } else {
                            HealthCheckParser healthCheckParser = new HealthCheckParser();
                            try {
                                // On a JSONException the trace is printed and initUIData is
                                // skipped, so the cards keep whatever they showed before.
                                healthCheck = healthCheckParser.parse(data);
                                initUIData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Each of the seven checks follows the same rule: a flag of 1 shows the card, and a finished
     * flag of 1 fills in its values. A requested but unfinished check shows "-" and "-", and any
     * other flag hides the card.
     */
    private void initUIData() {
        if (healthCheck != null) {
            initMsgUi(healthCheck.getMessage());
            String name, blood, heartbeat, manual;

            if (healthCheck.getIsBlood() == 1) {
                hcv_blood.setVisibility(View.VISIBLE);
                name = getString(R.string.msg_blood_check);
                if (healthCheck.getIsFinishBlood() == 1) {//测量过，显示结果
                    // Both values are in mmHg. The variable named heartbeat holds the diastolic
                    // value here and goes in as the third argument.
                    blood = healthCheck.getShrink() + "mmHg";
                    heartbeat = healthCheck.getDiastole() + "mmHg";
                    hcv_blood.setInitValue(name, blood, heartbeat, healthCheck.getIsFinishBlood(), checkid);
                } else {
                    hcv_blood.setInitValue(name, "-", "-", healthCheck.getIsFinishBlood(), checkid);
                }
            } else {
                hcv_blood.setVisibility(View.GONE);
            }

            if (healthCheck.getIsGlucose() == 1) {
                hcv_glucose.setVisibility(View.VISIBLE);
                name = getString(R.string.msg_glucose_check);
                if (healthCheck.getIsFinishGlucose() == 1) {
                    manual = "-";

                    // Only glucose types 0, 1 and 2 get a label. Any other type leaves the label
                    // as "-" while the reading is still shown.
                    if (healthCheck.getGlucoseType() == 0) {
                        manual = "空腹";
                    } else if (healthCheck.getGlucoseType() == 1) {
                        manual = "餐后1H";
                    } else if (healthCheck.getGlucoseType() == 2) {
                        manual = "餐后2H";
                    }

                    hcv_glucose.setInitValue(name, healthCheck.getGlucose() + "mmol/L", manual, healthCheck.getIsFinishGlucose(), checkid);
                } else {
                    hcv_glucose.setInitValue(name, "-", "-", healthCheck.getIsFinishGlucose(), checkid);
                }

            } else {
                hcv_glucose.setVisibility(View.GONE);
            }

            if (healthCheck.getIsHeart() == 1) {
                hcv_heart.setVisibility(View.VISIBLE);
                name = getString(R.string.msg_heart_check);

                if (healthCheck.getIsFinishHeart() == 1) {
                    heartbeat = "-";
                    manual = "-";

                    // The static rate is preferred, and an empty or "0" value falls through to the
                    // dynamic rate. For example, static "0" with dynamic "88" shows "88bpm" with
                    // the dynamic label. If both are empty or "0", the card shows "-bpm" with "-".
                    if (!TextUtils.isEmpty(healthCheck.getStaticHeartrate()) && !"0".equals(healthCheck.getStaticHeartrate())) {
                        heartbeat = healthCheck.getStaticHeartrate();
                        manual = "静态心率";
                    } else if (!TextUtils.isEmpty(healthCheck.getDynamicHeartrate()) && !"0".equals(healthCheck.getDynamicHeartrate())) {
                        heartbeat = healthCheck.getDynamicHeartrate();
                        manual = "动态心率";
                    }

                    hcv_heart.setInitValue(name, heartbeat + "bpm", manual, healthCheck.getIsFinishHeart(), checkid);
                } else {
                    hcv_heart.setInitValue(name, "-", "-", healthCheck.getIsFinishHeart(), checkid);
                }
            } else {
                hcv_heart.setVisibility(View.GONE);
            }

            if (healthCheck.getIsTemperature() == 1) {
                hcv_temperature.setVisibility(View.VISIBLE);
                name = getString(R.string.msg_temperature_check);

                if (healthCheck.getIsFinishTemperature() == 1) {
                    manual = "-";

                    // Only temperature types 0 and 1 get a label, and other types keep "-".
                    if (healthCheck.getTemperatureType() == 0) {
                        manual = "额温";
                    } else if (healthCheck.getTemperatureType() == 1) {
                        manual = "腋下温度";
                    }

                    hcv_temperature.setInitValue(name, healthCheck.getTemperature() + "℃", manual, healthCheck.getIsFinishTemperature(), checkid);
                } else {
                    hcv_temperature.setInitValue(name, "-", "-", healthCheck.getIsFinishTemperature(), checkid);
                }
            } else {
                hcv_temperature.setVisibility(View.GONE);
            }

            if (healthCheck.getIsWeight() == 1) {
                hcv_weight.setVisibility(View.VISIBLE);
                name = getString(R.string.msg_weight_check);

                if (healthCheck.getIsFinishWeight() == 1) {
                    // The height is shown as the first value and the weight as the second.
                    hcv_weight.setInitValue(name, healthCheck.getHeight() + "cm", healthCheck.getWeight() + "kg", healthCheck.getIsFinishWeight(), checkid);
                } else {
                    hcv_weight.setInitValue(name, "-", "-", healthCheck.getIsFinishWeight(), checkid);
                }
            } else {
                hcv_weight.setVisibility(View.GONE);
            }

            if (healthCheck.getIsSleep() == 1) {
                hcv_sleep.setVisibility(View.VISIBLE);
                name = getString(R.string.msg_sleep_check);
                blood = "-";
                heartbeat = "-";
                // A grade or time that is null or "-1" keeps "-". These values are computed before
                // the finished check but used only when it is 1. The sleep time becomes the first
                // value, so "7.5" shows as "7.5H", and the grade becomes the second.
                if (!"-1".equals(healthCheck.getSleepGrade()) && healthCheck.getSleepGrade() != null) {
                    blood = healthCheck.getSleepGrade();
                }
                if (!"-1".equals(healthCheck.getSleeptime()) && healthCheck.getSleeptime() != null) {
                    heartbeat = healthCheck.getSleeptime() + "H";
                }
                if (healthCheck.getIsFinishSleep() == 1) {//测量过，显示结果
                    hcv_sleep.setInitValue(name, heartbeat, blood, healthCheck.getIsFinishSleep(), checkid);
                } else {
                    hcv_sleep.setInitValue(name, "-", "-", healthCheck.getIsFinishSleep(), checkid);
                }
            } else {
                hcv_sleep.setVisibility(View.GONE);
            }


            if (healthCheck.getIsSport() == 1) {
                hcv_sport.setVisibility(View.VISIBLE);
                name = getString(R.string.msg_sport_check);

                if (healthCheck.getIsFinishSport() == 1) {
                    // Sport time is shown in minutes and exertion with an "RPE" suffix.
                    hcv_sport.setInitValue(name, healthCheck.getSportTime() + "分钟", healthCheck.getSportRPE() + "RPE", healthCheck.getIsFinishSport(), checkid);
                } else {
                    hcv_sport.setInitValue(name, "-", "-", healthCheck.getIsFinishSport(), checkid);
                }
            } else {
                hcv_sport.setVisibility(View.GONE);
            }
        }
    }

    private void initMsgUi(Message message) {
        // A null message leaves the header texts unchanged.
        if (message != null) {
            tvName.setText(message.getTitle());

            // The message time is formatted as year.month.day for the header.
            String time = DateUtil.longToString(message.getTime(), "yyyy.MM.dd");
            tvTime.setText(time);

            tvContent.setText(message.getMsg());
        }
    }

    private void showProgress() {
        // Back presses and outside touches cannot cancel the dialog, so it closes only through
        // finishNetData or onDestroy.
        progressDialog = ProgressDialog.show(this, null, "加载中...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * Called from both network callbacks. The null check covers the case where no dialog has been
     * shown.
     */
    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here stops the dialog from outliving its activity when the screen closes
        // while a request is still in flight.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
