/*
 * Lists the devices bound to the current user, binds a new device from a typed or QR-scanned ID,
 * and unbinds one when its adapter row asks to. Each of the three network actions checks
 * connectivity, shows a blocking progress dialog, posts the memberId plus action parameters
 * through OkHttpManager.postAsync, and dismisses the dialog in both of its callbacks. The field
 * data is the shared device list: the find request replaces it, a bind appends to it, an unbind
 * removes from it, and each change is pushed back into the adapter. dataFind, dataEmpty and
 * dataError switch between the list, the empty/error view and the bind panel.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.adapter.BoundDeviceAdapter;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.Device;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.parser.json.DeviceParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;
import com.zxing.activity.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 功能：绑定设备
 */
public class BoundDeviceActivity extends BaseActivity implements View.OnClickListener{

    private static final String[] DEVICE_NAMES = {"小唐医"};

    private List<String> dataNames = new ArrayList<>();
    /**
     * Shared device list. It starts empty, is swapped for the parsed list after a find, and is
     * mutated in place by bind and unbind before being handed to the adapter again.
     */
    private List<Device> data;
    /**
     * Created once in initData. Its unbind callback is the only path into netUnboundDevice.
     */
    private BoundDeviceAdapter adapter;
    private ListView lvDevice;                          // 数据
    private EditText etDeviceId;
    private ImageView ivQrCode;                         // 二维码
    private Button btnBound;
    private LinearLayout llBound;
    private RelativeLayout rlEmptyView;                 // 空视图
    private TextView tvText1;
    private CustomTitleLayout titleLayout;
    /**
     * Holds only the most recently shown dialog, since showProgress overwrites it. finishNetData
     * and onDestroy therefore dismiss that latest one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData sets the adapter on lvDevice and
        // starts the find request whose callbacks change the views fetched there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_device);

        initView();
        initTitleView();
        initData();
    }

    private void initData() {

        for(int i=0;i<DEVICE_NAMES.length;i++){
            dataNames.add(DEVICE_NAMES[i]);
        }

        // The adapter is built over an empty list so the ListView has an adapter before the first
        // find completes.
        data = new ArrayList<Device>();
        adapter = new BoundDeviceAdapter(data,this);
        adapter.setListener(new BoundDeviceAdapter.OnUnboundClickListener() {
            @Override
            public void unboundDevice(Device device) {
                //调用网络请求，解绑设备
                netUnboundDevice(device);
            }
        });
        // The first load of bound devices starts here, so the screen fills itself without user
        // action.
        lvDevice.setAdapter(adapter);

        //网络请求，获取所有绑定后的设备数据
        netFindBoundData();
    }

    private void initView() {
        lvDevice = (ListView)this.findViewById(R.id.lv_device);
        btnBound = (Button) this.findViewById(R.id.btn_bound);
        ivQrCode = (ImageView) this.findViewById(R.id.iv_qr_code);
        etDeviceId =(EditText)this.findViewById(R.id.et_device_id);
        rlEmptyView = (RelativeLayout)this.findViewById(R.id.rl_empty_view);
        tvText1 = (TextView)this.findViewById(R.id.tv_text1);

        llBound = (LinearLayout)this.findViewById(R.id.ll_bound);

        // Clicks on these views all go to onClick below.
        btnBound.setOnClickListener(this);
        ivQrCode.setOnClickListener(this);

        // onClick has no case for the empty view, so tapping it does nothing until dataError
        // installs a retry listener or dataEmpty clears it.
        rlEmptyView.setOnClickListener(this);

    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout)this.findViewById(R.id.rl_title);
        titleLayout.setTitle(this.getString(R.string.device_bound));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the scanner with request code 0x1003, which onActivityResult matches to read
            // the scanned text.
            case R.id.iv_qr_code:
                //跳转新页面二维码扫描
                Intent intent = new Intent(BoundDeviceActivity.this, CaptureActivity.class);
                //requestCode不能小于0
                startActivityForResult(intent, 0x1003);
                break;
            case R.id.btn_bound:
                //调用网络请求，绑定设备
                netBoundDevice();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a missing result intent leaves the ID field unchanged and sends
        // nothing.
        if(data == null|| resultCode != RESULT_OK){
            return;
        }
        switch (requestCode) {
            case 0x1003:
                // The pattern is anchored at both ends, so find only succeeds when the whole
                // string is letters, digits or hyphens. For example, "AB-12" passes and is bound,
                // while "AB 12" fails on the space and shows the invalid-code toast.
                String result = data.getExtras().getString("result");
                //正则表达式 只能输入数字、字母和-
                Pattern p = Pattern.compile("^[A-Za-z0-9\\-]+$");
                Matcher m = p.matcher(result);
                if (m.find()) {
                    //如果二维码有效，显示二维码所带数据
                    etDeviceId.setText(result);
                    //调用网络请求，绑定设备
                    netBoundDevice();
                } else {
                    ToastUtil.showShort(BoundDeviceActivity.this, "二维码无效");
                }
                break;
        }
    }

    /**
     * 请求网络，查询所有绑定设备
     */
    private void netFindBoundData() {
        // Without a connection only a toast is shown. No progress dialog appears and the current
        // view state is kept.
        if (AppUtil.checkNetworkConnection(this)) {
            //如果网络正常
            showProgress();
            StringHashMap hashMap = new StringHashMap();
            // The memberId of the logged-in user scopes the request to that user's devices.
            hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
            String findUrl= GetRequestUrl.makeDeviceFindUrl(null);
            OkHttpManager.postAsync(findUrl, hashMap, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtil.i("e-->"+e);
                    ToastUtil.showShort(BoundDeviceActivity.this,e.toString());
                    //网络加载完成
                    finishNetData();
                    //数据加载异常
                    dataError();
                }

                @Override
                public void requestSuccess(boolean isSucess, String data) {
                    System.out.println("data-->"+data);
                    //网络加载完成
                    finishNetData();
                    if (!isSucess) {
                        //网络连接失败，弹出提示信息
                        ToastUtil.showShort(BoundDeviceActivity.this, data);
                        //数据加载异常
                        dataError();
                    } else {
                        DeviceParser deviceParser = new DeviceParser();
                        try {
                            // The whole list is replaced by the parsed result. dataFind then hands
                            // this new list to the adapter, while dataEmpty leaves the adapter
                            // with the old one but hides the list.
                            BoundDeviceActivity.this.data = deviceParser.parse(data);
                            //展示数据
                            if (BoundDeviceActivity.this.data.size() == 0) {
                                //无数据
                                dataEmpty();
                            }else{
                                //有数据，展示
                                dataFind();
                            }
                        } catch (JSONException e) {
                            // On a parse error the progress dialog is already closed, and the
                            // error view with its retry is shown.
                            e.printStackTrace();
                            //数据加载异常
                            dataError();
                        }
                    }
                }
            });
        } else {
            //网络异常
            ToastUtil.showShort(BoundDeviceActivity.this, BoundDeviceActivity.this.getString(R.string.network_error));
        }

    }

    /**
     * 请求网络，绑定设备
     */
    private void netBoundDevice() {
        //判断网络状态是否正常
        if (AppUtil.checkNetworkConnection(this)) {
            // The ID is read from the text field, so a scanned code reaches this point because
            // onActivityResult wrote it into the field first.
            String deviceId = etDeviceId.getText().toString();
            // An empty field stops the request before any progress dialog is shown.
            if(null==deviceId || TextUtils.isEmpty(deviceId)){
                ToastUtil.showShort(BoundDeviceActivity.this,"请输入设备唯一标识符");
                return;
            }
            //显示网络加载框
            showProgress();
            // The Device is built locally with fixed type 2 and name "S286". The same object is
            // sent as parameters and, on success, appended to the list, so the new row appears
            // without a reload.
            final Device device = new Device();
            device.setType(2);
            device.setDeviceId(deviceId);
            device.setDeviceName("S286");
            //封装请求参数
            StringHashMap hashMap = new StringHashMap();
            hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
            hashMap.put("deviceName", device.getDeviceName());
            hashMap.put("deviceId", device.getDeviceId());
            // The int type is sent as its decimal string, here "2".
            hashMap.put("deviceType", device.getType() + "");
            String findUrl = GetRequestUrl.makeDeviceBoundUrl(null);
            OkHttpManager.postAsync(findUrl, hashMap, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(BoundDeviceActivity.this, e.toString());
                    //网络加载完成
                    finishNetData();
                }

                @Override
                public void requestSuccess(boolean isSucess, String data) {
                    System.out.println("data-->"+data);
                    //网络加载完成
                    finishNetData();
                    if (!isSucess) {
                        //网络连接失败，弹出提示信息
                        ToastUtil.showShort(BoundDeviceActivity.this, data);
                    } else {
                        //数据加载成功
                        dataFind();
                        //将新设备添加到集合
                        BoundDeviceActivity.this.data.add(device);
                        adapter.setData(BoundDeviceActivity.this.data);

                        // The server's response text becomes the dialog message. An empty or null
                        // response falls back to a fixed success message.
                        String delData = data;
                        if (null == delData || TextUtils.isEmpty(delData)) {
                            delData = "绑定成功";
                        }
                        //弹出提示信息
                        Dialog dialog = CustomDialog.createMessageDialog(BoundDeviceActivity.this, delData, getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog to close is taken from the clicked view's tag, not
                                // from the local variable.
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }else{
            ToastUtil.showShort(BoundDeviceActivity.this,BoundDeviceActivity.this.getString(R.string.network_error));
        }
    }

    /**
     * 请求网络，解绑设备
     */
    private void netUnboundDevice(final Device device) {
        // The device passed in is the adapter's own list element, so remove on success drops that
        // row by equals.
        if (AppUtil.checkNetworkConnection(this)) {
            //如果网络正常
            showProgress();
            StringHashMap hashMap = new StringHashMap();
            hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
            hashMap.put("deviceId",device.getDeviceId());
            String findUrl= GetRequestUrl.makeDeviceUnboundUrl(null);
            OkHttpManager.postAsync(findUrl, hashMap, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtil.i("e-->"+e);
                    ToastUtil.showShort(BoundDeviceActivity.this,e.toString());
                    //网络加载完成
                    finishNetData();
                }

                @Override
                public void requestSuccess(boolean isSucess, String data) {
                    System.out.println("data-->"+data);
                    //网络加载完成
                    finishNetData();
                    if (!isSucess) {
                        //网络连接失败，弹出提示信息
                        ToastUtil.showShort(BoundDeviceActivity.this, data);
                    } else {
                        //数据加载成功
                        BoundDeviceActivity.this.data.remove(device);
                        adapter.setData(BoundDeviceActivity.this.data);
                        // Removing the last device switches to the empty state, which shows the
                        // bind panel again.
                        if(BoundDeviceActivity.this.data.size() == 0){
                            dataEmpty();
                        }
                        String delData = data;
                        if (null == delData || TextUtils.isEmpty(delData)) {
                            delData = "解绑成功";
                        }
                        //弹出提示信息
                        Dialog dialog = CustomDialog.createMessageDialog(BoundDeviceActivity.this, delData, getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        } else {
            //网络异常
            ToastUtil.showShort(BoundDeviceActivity.this, BoundDeviceActivity.this.getString(R.string.network_error));
        }
    }

    /**
     * 数据加载完成，更新UI
     */
    private void dataFind() {
        // Hides the empty view and bind panel, then rebinds the adapter to the current data list.
        rlEmptyView.setVisibility(View.GONE);
        lvDevice.setVisibility(View.VISIBLE);
        adapter.setData(data);
        llBound.setVisibility(View.GONE);
    }

    /**
     * 数据为空
     */
    private void dataEmpty() {
        // The empty view loses its click listener here, so tapping "no devices" does not retry.
        // The bind panel is shown so a first device can be added.
        rlEmptyView.setVisibility(View.VISIBLE);
        lvDevice.setVisibility(View.GONE);
        tvText1.setText("没有绑定任何设备");
        rlEmptyView.setOnClickListener(null);
        llBound.setVisibility(View.VISIBLE);
    }

    /**
     * 数据加载异常
     */
    private void dataError() {
        // The empty view becomes a retry button that reruns the find request, and the bind panel
        // stays hidden while the list state is unknown.
        rlEmptyView.setVisibility(View.VISIBLE);
        lvDevice.setVisibility(View.GONE);
        tvText1.setText("点击屏幕重新加载数据");
        rlEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用网络请求，获取列表数据
                netFindBoundData();
            }
        });
        llBound.setVisibility(View.GONE);
    }

    private void showProgress(){
        // The dialog cannot be cancelled by back or an outside touch, so only finishNetData or
        // onDestroy closes it.
        progressDialog = ProgressDialog.show(this, null, "加载中...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * 完成网络加载，关闭进度条
     * */
    private void finishNetData() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the activity is torn down, because a dialog still showing
        // after its activity is destroyed leaks its window.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
