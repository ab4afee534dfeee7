/*
 * Shows the bound band's stored name, MAC and battery, and lets the user toggle two heart-rate
 * monitoring switches, pick a timed-monitoring interval, shake the band, add a band or unbind it.
 * State lives in SPUtil preferences and in MyApplication's bandServer, which may be null, so each
 * band call is guarded by a null check. initData copies preferences into the views and runs again
 * after unbinding and after a successful ConnectArmbandActivity result (request 0x1001). The
 * notification switch mirrors the system setting, and the siBandState flag separates programmatic
 * sets from user taps so that only a tap opens the settings screen (request 0x1002).
 */
package com.zenmevel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.MyApplication;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;

import java.util.ArrayList;
import java.util.List;

// 手环 详情页
public class BandInfoActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Same string as Settings.ACTION_APPLICATION_DETAILS_SETTINGS; toApplicationSettings uses it
     * only on API levels below 21.
     */
    public static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";
    private CustomTitleLayout titleLayout;
    private LinearLayout llConnectNo;
    private TextView tvConnectNoContent;
    private ImageView ivCancel;
    private RelativeLayout rlAddBand;
    private Button btnAddBand;
    private Button btnRemoveBand;
    private LinearLayout llBandInfo;
    private TextView tvBandName;
    private TextView tvBandMac;
    private TextView tvBandBattery;
    private TextView tvShake;

    private SwitchCompat switchBandState;
    private SwitchCompat switchAbnormalMonitoring;
    private SwitchCompat switchDynamicMonitoring;
    private TextView tvTimeMonitor;

    private ProgressDialog progressDialog;

    private String bandName;
    private String bandMac;
    private String bandBattery;
    private boolean isAbnormalMonitoring;
    private boolean isDynamicMonitoring;

    /**
     * While false, onCheckedChanged treats a switchBandState change as programmatic and does not
     * open the settings screen; it is true at all other times.
     */
    private boolean siBandState = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_info);

        initView();
        initTitleView();

        // initData must run after initView because it writes into the views found there. Setting
        // the monitoring switches here fires onCheckedChanged, which stores the same values back
        // and may start or stop heart rate.
        initData();
        siBandState = false;
        switchBandState.setChecked(isOpenNotigication());
        siBandState = true;
    }

    private void initView() {
        llConnectNo = (LinearLayout) findViewById(R.id.ll_connect_no);
        tvConnectNoContent = (TextView) findViewById(R.id.tv_connect_no_content);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        rlAddBand = (RelativeLayout) findViewById(R.id.rl_add_band);
        btnAddBand = (Button) findViewById(R.id.btn_add_band);
        btnRemoveBand = (Button) findViewById(R.id.btn_remove_band);

        llBandInfo = (LinearLayout) findViewById(R.id.ll_band_info);
        tvBandName = (TextView) findViewById(R.id.tv_band_name);
        tvBandMac = (TextView) findViewById(R.id.tv_band_mac);
        tvBandBattery = (TextView) findViewById(R.id.tv_band_battery);
        tvShake = (TextView) findViewById(R.id.tv_shake);

        switchBandState = (SwitchCompat) findViewById(R.id.switch_band_state);
        switchAbnormalMonitoring = (SwitchCompat) findViewById(R.id.switch_abnormal_monitoring);
        switchDynamicMonitoring = (SwitchCompat) findViewById(R.id.switch_dynamic_monitoring);
        tvTimeMonitor = (TextView) findViewById(R.id.tv_time_monitor);

        tvTimeMonitor.setOnClickListener(this);

        switchBandState.setOnCheckedChangeListener(this);
        switchAbnormalMonitoring.setOnCheckedChangeListener(this);
        switchDynamicMonitoring.setOnCheckedChangeListener(this);
        btnAddBand.setOnClickListener(this);
        btnRemoveBand.setOnClickListener(this);
        llConnectNo.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        tvShake.setOnClickListener(this);
        // The not-connected banner starts hidden; isConnectHint, called from initData and
        // onResume, decides whether to show it.
        llConnectNo.setVisibility(View.GONE);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.band));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // Missing keys fall back to "" and false, so after removeBand has cleared them this call
        // blanks the views and unchecks both switches.
        bandName = (String) SPUtil.get(this, "band_name", "");
        bandMac = (String) SPUtil.get(this, "band_mac", "");
        bandBattery = (String) SPUtil.get(this, "band_battery", "");
        isAbnormalMonitoring = (boolean) SPUtil.get(this, "switch_abnormal_monitoring", false);
        isDynamicMonitoring = (boolean) SPUtil.get(this, "band_dynamic_monitoring", false);

        switchAbnormalMonitoring.setChecked(isAbnormalMonitoring);
        switchDynamicMonitoring.setChecked(isDynamicMonitoring);
        tvBandName.setText(bandName);
        tvBandMac.setText(bandMac);
        tvBandBattery.setText(bandBattery);
        // This also refreshes the banner. The add-band area is hidden and the info panel shown
        // here whatever is stored.
        isConnectHint();
        rlAddBand.setVisibility(View.GONE);
        llBandInfo.setVisibility(View.VISIBLE);

        // The picker rows are built in TIME_TYPE order.
        timeDatas = new ArrayList<>();
        for (int i = 0; i < TIME_TYPE.length; i++) {
            timeDatas.add(TIME_TYPE[i]);
        }
        // The stored type is used directly as an index into TIME_TYPE, so it must lie in 0–6; a
        // missing key gives 0, the first entry.
        int timeType = (int) SPUtil.get(this, "band_time_monitoring_type", 0);
        tvTimeMonitor.setText(TIME_TYPE[timeType]);
    }

    /**
     * Disconnects and forgets the band, deletes the seven band-related preference keys, and
     * refreshes the views from the now-empty preferences. It then opens ConnectArmbandActivity and
     * closes this screen.
     */
    private void removeBand() {
        // 中断连接
        if (MyApplication.getApplication().bandServer != null) {
            MyApplication.getApplication().bandServer.disconnect();
            MyApplication.getApplication().bandServer.removeBand();
        }
        // 清除所有手环信息
        SPUtil.remove(this, "band_name");
        SPUtil.remove(this, "band_mac");
        SPUtil.remove(this, "band_battery");
        SPUtil.remove(this, "switch_abnormal_monitoring");
        SPUtil.remove(this, "band_dynamic_monitoring");
        SPUtil.remove(this, "band_time_monitoring_type");
        SPUtil.remove(this, "band_time_monitoring_time");

        initData();
        Intent intentConnect = new Intent(BandInfoActivity.this, ConnectArmbandActivity.class);
        startActivityForResult(intentConnect, 0x1001);
        finish();
    }

    /**
     * Interval choices for timed monitoring; the index of the chosen entry is what gets stored
     * under band_time_monitoring_type.
     */
    public static final String[] TIME_TYPE = {"关闭", "每1个小时", "每2个小时", "每3个小时", "每4个小时", "每5个小时", "每6个小时"};
    private List<String> timeDatas;
    private int timeMonitor;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_band:
                // The "from" extra marks the launch as coming from this screen. A RESULT_OK with
                // data under request 0x1001 reloads the views in onActivityResult.
                Intent intent2 = new Intent(this, ConnectArmbandActivity.class);
                intent2.putExtra("from", "from_band");
                startActivityForResult(intent2, 0x1001);
                break;
            case R.id.tv_shake:
                if (MyApplication.getApplication().bandServer != null) {
                    MyApplication.getApplication().bandServer.shakeBand();
                }
                break;
            case R.id.tv_time_monitor:
                // Rows come from timeDatas. A row tap is handled by listener, which stores the
                // choice and closes the dialog.
                Dialog dialogList = CustomDialog.createListButtonDialog(BandInfoActivity.this, timeDatas, listener);
                dialogList.setCanceledOnTouchOutside(true);
                dialogList.setCancelable(true);
                dialogList.show();
                break;
            case R.id.btn_remove_band:
                Dialog dialog = CustomDialog.createMessageDialog(this, "确定解除绑定吗？",
                        "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm button's tag is expected to hold its dialog. The
                                // dialog is dismissed first, then the band is unbound, then
                                // Bluetooth is turned off.
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                                removeBand();
                                closeBluetooth();
                            }
                        }, null);
                dialog.show();
                break;
            case R.id.ll_connect_no:
                // isConnectHint also refreshes the banner. The tap opens the connect screen only
                // when no connected band exists.
                boolean isConnect = isConnectHint();
                if (!isConnect) {
                    Intent intentConnect = new Intent(BandInfoActivity.this, ConnectArmbandActivity.class);
                    intentConnect.putExtra("from", "from_band");
                    startActivityForResult(intentConnect, 0x1001);

                }
                break;
            case R.id.iv_cancel:
                llConnectNo.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Both monitoring switches share one heart-rate measurement. Turning either on resets
        // startBongHeartTime to 0 and calls startHeartRate(0); turning one off stops it only when
        // the other switch is also off. Example: with abnormal and dynamic both on, turning
        // dynamic off leaves heart rate running.
        if (buttonView.equals(switchAbnormalMonitoring)) {
            SPUtil.put(this, "switch_abnormal_monitoring", isChecked);
            if (isChecked) {
                if (MyApplication.getApplication().bandServer != null) {
                    MyApplication.getApplication().bandServer.startBongHeartTime = 0;
                    MyApplication.getApplication().bandServer.startHeartRate(0);
                }
            } else {
                if (!switchDynamicMonitoring.isChecked()) {
                    if (MyApplication.getApplication().bandServer != null) {
                        MyApplication.getApplication().bandServer.stopHeartRate();
                    }
                }
            }
        } else if (buttonView.equals(switchDynamicMonitoring)) {
            SPUtil.put(this, "band_dynamic_monitoring", isChecked);
            if (isChecked) {
                if (MyApplication.getApplication().bandServer != null) {
                    MyApplication.getApplication().bandServer.startBongHeartTime = 0;
                    MyApplication.getApplication().bandServer.startHeartRate(0);
                }
            } else {
                if (!switchAbnormalMonitoring.isChecked()) {
                    if (MyApplication.getApplication().bandServer != null) {
                        MyApplication.getApplication().bandServer.stopHeartRate();
                    }
                }
            }

        } else if (buttonView.equals(switchBandState)) {
            LogUtil.i("手环--> onCheckedChanged :" + siBandState + "--" + isChecked);
            // A user tap (flag true) opens the notification settings instead of changing anything
            // here. The switch is resynced when that screen returns with request 0x1002.
            if (siBandState) {
                toApplicationSettings();
            } else {
                siBandState = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The resync ignores resultCode and data because the notification state is read directly
        // from the system. The flag guard keeps the resync from reopening settings.
        if (0x1002 == requestCode) {
            siBandState = false;
            switchBandState.setChecked(isOpenNotigication());
            siBandState = true;
        }
        // Request 0x1001 comes from ConnectArmbandActivity launches; only a RESULT_OK carrying
        // data reloads the stored band info.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x1001:
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true only when bandServer exists and reports connected. Otherwise it shows the
     * banner, worded by DeviceConstant.isBoundBand, and returns false.
     */
    private boolean isConnectHint() {
        if (MyApplication.getApplication().bandServer == null
                || !MyApplication.getApplication().bandServer.isConnected()) {
            llConnectNo.setVisibility(View.VISIBLE);
            if (DeviceConstant.isBoundBand(this)) {
                tvConnectNoContent.setText(R.string.connect_no2);
            } else {
                tvConnectNoContent.setText(R.string.connect_no2_2);
            }
            return false;
        } else {
            llConnectNo.setVisibility(View.GONE);
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks again on each return to the screen, since the connection may have changed while
        // the user was away.
        isConnectHint();
    }

    /**
     * 一键跳转到应用设置开启应用通知权限界面
     */
    private final void toApplicationSettings() {
        // Picks the notification-settings screen by API level. Level 26 and up uses
        // EXTRA_APP_PACKAGE, levels 21–25 use the app_package and app_uid extras, and older
        // versions fall back to the app details page addressed by a package: URI.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(SETTINGS_ACTION);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        startActivityForResult(intent, 0x1002);
    }

    /**
     * 判断是否开启了通知
     */
    private boolean isOpenNotigication() {
        // Reads the app-wide notification enablement, which is the value the band switch displays.
        NotificationManagerCompat notification = NotificationManagerCompat.from(this);
        boolean isEnabled = notification.areNotificationsEnabled();
        return isEnabled;
    }


    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The clicked row's id is used as the TIME_TYPE index, so rows must carry ids 0–6. The
            // current time is stored next to the type to record when the interval was chosen.
            timeMonitor = view.getId();
            tvTimeMonitor.setText(TIME_TYPE[timeMonitor]);
            SPUtil.put(view.getContext(), "band_time_monitoring_type", timeMonitor);
            long time = System.currentTimeMillis();
            SPUtil.put(view.getContext(), "band_time_monitoring_time", time);
            if (MyApplication.getApplication().bandServer != null) {
                MyApplication.getApplication().bandServer.startBongHeartTime = 0;
            }
            // As with the unbind confirm button, the row's tag is expected to hold the dialog.
            Dialog dialog = (Dialog) view.getTag();
            dialog.dismiss();
        }
    };


    /**
     * Turns the device's Bluetooth adapter off if it is on; called after unbinding.
     */
    private void closeBluetooth() {
        BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();
        if (mBluetooth.isEnabled()) {    //判断是否打开
            mBluetooth.disable();
        }
    }
}
