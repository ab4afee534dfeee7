/*
 * Privacy settings screen with two switches: the doctor-read switch and the gesture-password
 * switch. The doctor switch starts from the locally saved preference and is then overwritten from
 * the server by getNetPrivateData. Each tap on it posts the new value through getNetData, which
 * saves the value locally only on success and flips the switch back through finishNetData on
 * failure. The gesture switch opens GestureEditActivity when turned on and deletes the stored
 * gesture when turned off, and onActivityResult settles its final state. Bluetooth helpers check
 * and open the adapter and log state broadcasts.
 */
package com.zenmevel.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.BluetoothUtils;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.gestureLock.GestureStorage;

import java.io.IOException;

import okhttp3.Request;

public class PrivateActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request code that marks the result coming back from GestureEditActivity.
     */
    public static final int GESTURE_CODE = 0x1001;

    private CustomTitleLayout titleLayout;

    private SwitchCompat switchDoctor;
    private SwitchCompat switchGesture;

    /**
     * Mirror of the doctor switch, kept in step by onCheckedChanged; finishNetData flips it to
     * undo a failed change.
     */
    private boolean isDoctorRead;
    /**
     * Whether a gesture password exists; read from GestureStorage at start and reset when the
     * editor returns.
     */
    private boolean isGeture;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        initView();
        initTitleView();
        getNetPrivateData();
    }

    private void initView() {
        switchDoctor = (SwitchCompat) findViewById(R.id.switch_doctor_read);
        switchGesture = (SwitchCompat) findViewById(R.id.switch_gesture);

        // Local copy of the doctor setting, which getNetData writes only after the server accepts
        // a change.
        isDoctorRead = (boolean) SPUtil.get(this, "doctor_read", false);
        isGeture = GestureStorage.isSaveGesturePassword(this);

        // 先设置初始状态再添加监听，避免初始化时触发监听
        switchDoctor.setChecked(isDoctorRead);
        switchGesture.setChecked(isGeture);

        switchDoctor.setOnCheckedChangeListener(this);
        switchGesture.setOnCheckedChangeListener(this);

        // A tap toggles the switch first, which fires onCheckedChanged, and then reaches onClick,
        // so getNetData reads the new state. A setChecked call from code fires only
        // onCheckedChanged and sends nothing.
        switchDoctor.setOnClickListener(this);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.private_protect));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_doctor_read:
                getNetData();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs for user taps and for every setChecked call that changes the state, including those
        // from the server load and from onActivityResult.
        if (buttonView.equals(switchDoctor)) {
            isDoctorRead = isChecked;
        } else if (buttonView.equals(switchGesture)) {
            // Turning the gesture switch on only opens the editor; the switch stays on until
            // onActivityResult decides.
            if (isChecked) {
                Intent intent = new Intent(this, GestureEditActivity.class);
                intent.putExtra("from", "from_private");
                startActivityForResult(intent, GESTURE_CODE);
            } else {
                // Turning it off deletes the stored gesture at once, with no confirmation.
                GestureStorage.deleteGesturePassword(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GESTURE_CODE:
                // Only RESULT_OK with a returned intent counts as a saved gesture. Example: the
                // user backs out of the editor, the result is not OK, and setChecked(false) fires
                // onCheckedChanged, which deletes the gesture password.
                if (RESULT_OK == resultCode && data != null) {
                    isGeture = true;
                } else {
                    isGeture = false;
                }
                // When the switch is already on and the result is OK, setChecked(true) changes
                // nothing and fires no callback, so the editor is not opened again.
                switchGesture.setChecked(isGeture);
                break;
        }
    }

    /**
     * 获取私密设置数据
     */
    private void getNetPrivateData() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }

        StringHashMap hashMap = new StringHashMap();
        // The request is keyed by the main user's id.
        hashMap.put("id", GlobalInfo.getMainUser().getId());

        OkHttpManager.postAsync(GetRequestUrl.makeGetPrivateUrl(null), hashMap, new OkHttpManager
                .DataCallBack() {

            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(PrivateActivity.this, getString(R.string.network_error));
                // A failed read passes true so that finishNetData doesn't flip the switch, which
                // keeps the locally saved value.
                finishNetData(true);
            }

            @Override
            public void requestSuccess(boolean status, String result) {
                // 服务器返回的结果就在result里
                System.out.println("data-->" + result);
                // With a successful status, a result of "1" turns the switch on and anything else
                // turns it off. This updates isDoctorRead through onCheckedChanged but neither
                // posts nor saves the value.
                if (status) {
                    finishNetData(true);
                    if ("1".equals(result)) {
                        switchDoctor.setChecked(true);
                    } else {
                        switchDoctor.setChecked(false);
                    }
                } else {
                    ToastUtil.showShort(PrivateActivity.this, result);
                    finishNetData(true);
                }
            }
        });
    }

    /**
     * 更改私密设置
     */
    private void getNetData() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }

        // Read after the tap has already toggled the switch, so this is the newly requested value.
        final boolean isChecked = switchDoctor.isChecked();
        int type;
        if (isChecked) {
            // Example: turning the switch on sends allow=1, and turning it off sends allow=0.
            type = 1;
        } else {
            type = 0;
        }
        StringHashMap hashMap = new StringHashMap();
        hashMap.put("id", GlobalInfo.getMainUser().getId());
        hashMap.put("allow", "" + type);

        OkHttpManager.postAsync(GetRequestUrl.makeSetPrivateUrl(null), hashMap,
                new OkHttpManager
                        .DataCallBack() {

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        LogUtil.i("e-->" + e);
                        ToastUtil.showShort(PrivateActivity.this, getString(R.string
                                .network_error));
                        // On failure finishNetData(false) flips isDoctorRead back and re-checks
                        // the switch to match. That setChecked fires onCheckedChanged again but
                        // not onClick, so no second request is sent.
                        finishNetData(false);
                    }

                    @Override
                    public void requestSuccess(boolean status, String result) {
                        // 服务器返回的结果就在result里
                        System.out.println("data-->" + result);
                        if (status) {
                            // The server's reply is shown on success too, and this is the only
                            // place the preference is written.
                            finishNetData(true);
                            ToastUtil.showShort(PrivateActivity.this, result);
                            SPUtil.put(PrivateActivity.this, "doctor_read", isChecked);
                        } else {
                            ToastUtil.showShort(PrivateActivity.this, result);
                            finishNetData(false);
                        }
                    }
                });
    }

    /**
     * Back closes the dialog but outside taps don't; the empty cancel listener means cancelling
     * leaves any request running.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "正在设置。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * Dismisses the progress dialog if one was created, then undoes the last toggle when isSuccess
     * is false. Example: a tap from off to on sets isDoctorRead to true; a failed request makes it
     * false again and unchecks the switch.
     */
    private void finishNetData(boolean isSuccess) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!isSuccess) {
            isDoctorRead = !isDoctorRead;
            switchDoctor.setChecked(isDoctorRead);
        }
    }


    /**
     * 打开蓝牙。
     *
     * @return boolean
     */
    private boolean openBlueTooth() {
        // Returns true when Bluetooth is already on or was switched on successfully, and false
        // when the device has no Bluetooth or turning it on failed.
        boolean bRet = false;

        // 检测是否支持蓝牙设备。
        if (!BluetoothUtils.isBluetoothSupported()) {
            ToastUtil.showShort(this, "该手机不支持蓝牙");
        }
        // 判断当前蓝牙是否已经打开，如没有打开，就打开蓝牙。
        else if (!BluetoothUtils.isBluetoothEnabled()) {
            // 打开蓝牙
            bRet = BluetoothUtils.turnOnBluetooth();
            if (!bRet) {
                ToastUtil.showShort(this, "打开蓝牙失败，请手动打开蓝牙");
            }
        }
        // 这种情况就是已经打开了蓝牙。
        else {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Logs Bluetooth adapter state changes; any other action matches no case and is ignored.
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // 系统蓝牙状态监听
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state extra yields 0, which matches none of the four cases below,
                    // so nothing is logged.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.i("蓝牙STATE_OFF...");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtil.i("蓝牙设备搜索中...");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.i("蓝牙STATE_TURNING_OFF...");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.i("正在打开蓝牙...");

                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing so it isn't left attached to a destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * onResume and onPause only call through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
