/*
 * Shows an app-update prompt built from the UpdateApp passed in the "updateApp" intent extra. On
 * confirmation it downloads the package to external storage, shows progress in a round progress
 * bar, and then hands the file to the system package installer. onCreate stops DialogServer, binds
 * the views, and only then fills them, so initData can rely on every view being bound. The
 * download's Call is captured through the init callback so the in-progress stop button can abort
 * it. When force is 1 the cancel button is hidden and back presses are ignored, leaving update as
 * the only way out.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.UpdateApp;
import com.zenmevel.service.DialogServer;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.RoundProgressBar;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class UpdateDialogActivity extends BaseDialogActivity implements View.OnClickListener {

    private Button btnUpdate;
    private Button btnCancel;
    private TextView tvVersion;
    private UpdateApp updateApp;
    private RoundProgressBar rpbUpdate;
    private LinearLayout llContainer;
    private TextView tvContent;
    private LinearLayout llUpdate;
    private Button btnUpdateCancel;
    /**
     * Set only by the download's init callback and null until a download starts, which is why the
     * stop button checks it before cancelling.
     */
    private Call call;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_update);
        updateApp = (UpdateApp) getIntent().getSerializableExtra("updateApp");
        Intent intent = new Intent(this, DialogServer.class);
        stopService(intent);
        initView();
        initData();
    }

    private void initData() {
        // A missing extra closes the screen at once; onClick and onBackPressed are never reached
        // with a null updateApp through this path.
        if (updateApp == null) {
            finish();
        } else {
            // A forced update removes the cancel button here, and onBackPressed blocks back, so
            // the user cannot dismiss the prompt.
            if (updateApp.getForce() == 1) {
                btnCancel.setVisibility(View.GONE);
            }
            tvVersion.setText("升级到" + updateApp.getVersion() + "版本");
            tvContent.setText(updateApp.getMsg());
        }
    }

    private void initView() {
        btnUpdate = (Button) findViewById(R.id.btn_update);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        rpbUpdate = (RoundProgressBar) findViewById(R.id.rpb_update);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvContent = (TextView) findViewById(R.id.tv_content);
        llUpdate = (LinearLayout) findViewById(R.id.ll_update);
        btnUpdateCancel = (Button) findViewById(R.id.btn_update_cancel);

        btnUpdate.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnUpdateCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update://更新按钮
                String downloadUrl = updateApp.getUrl();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                if (downloadUrl != null && !downloadUrl.contains("http"))
                    downloadUrl = "http://" + downloadUrl;
                //网络下载
                downLoadApk(downloadUrl);
                break;
            case R.id.btn_cancel://取消更新
                finish();
                break;
            case R.id.btn_update_cancel://停止下载
                if (call != null)
                    call.cancel();
                finish();
                break;
        }
    }

    /**
     * 下载apk文件
     */
    private void downLoadApk(String downloadUrl) {
        // Swaps the prompt content for the progress panel, and requestFailure swaps them back so
        // the user can retry.
        llContainer.setVisibility(View.GONE);
        llUpdate.setVisibility(View.VISIBLE);
        String path = Environment.getExternalStorageDirectory() + "/xn/apk/";
        OkHttpManager.downloadAsync(downloadUrl, path, new OkHttpManager.ProgressDataCallBack() {
            @Override
            public void onProgress(long total, long current) {
                // Converts bytes to a whole percentage, e.g. 512 of 2048 bytes gives 25.
                int progress = accuracy(current, total);
                System.out.println("UpdateDialogActivity-->下载进度：" + current + "/" + total);
                LogUtil.i("UpdateDialogActivity-->total-->" + total + "current-->" + current + "progress-->"
                        + progress);
                rpbUpdate.setProgress(progress);
            }

            @Override
            public void init(Call call) {
                UpdateDialogActivity.this.call = call;
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                System.out.println("UpdateDialogActivity-->下载文件失败" + e.toString() + e.getMessage());
                ToastUtil.showShort(UpdateDialogActivity.this, "下载失败，请重试");
                rpbUpdate.setProgress(0);
                llUpdate.setVisibility(View.GONE);
                llContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                System.out.println("UpdateDialogActivity-->下载文件成功" + result);
                rpbUpdate.setProgress(100);
                ToastUtil.showShort(UpdateDialogActivity.this, "下载完成" + result);
                // finish() only schedules closing, so the installer is still started from this
                // activity afterwards.
                finish();
                File file = new File(result);
                openFileInstall(file);
            }
        });
    }

    /**
     * 打开文件
     */
    private void openFileInstall(File file) {
        Intent intent = new Intent();
        // NEW_TASK lets the installer run in its own task, independent of this finishing dialog.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    public static int accuracy(double num, double total) {
        // The cast truncates rather than rounds, so 99.9 becomes 99 and the bar reaches 100 only
        // through requestSuccess.
        int accuracy_num = (int) (num / total * 100);
        return accuracy_num;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed only for a forced update; any other value, or a null updateApp, falls
        // through to the default behaviour.
        if (updateApp != null && updateApp.getForce() == 1) {
        } else {
            super.onBackPressed();
        }
    }
}
