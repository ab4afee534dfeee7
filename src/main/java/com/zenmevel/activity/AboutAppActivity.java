/*
 * Shows the app's about screen: environment name, version and rows for update check, version
 * history, feedback, sharing and the user agreement. Each row's click goes to one onClick switch,
 * which opens a web page or another activity. Only the update row calls the server: a network
 * check, a progress dialog, an async GET, then a parsed version comparison that opens an update
 * dialog or shows a toast. The progressDialog field is shared between the click and the async
 * callbacks, so they can dismiss the dialog that the click opened.
 */
package com.zenmevel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.BuildConfig;
import com.zenmevel.R;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.constant.drive.DeviceShow;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.UpdateApp;
import com.zenmevel.parser.json.UpdateAppParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.IOException;

import okhttp3.Request;

/**
 * 设置界面
 * 关于软件
 */
public class AboutAppActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvName;
    private TextView tvVersion;
    private LinearLayout llVersionUpdate;
    private TextView tvVersionUpdate;
    private LinearLayout llVersionHistory;
    private LinearLayout llFeedback;
    private TextView tvUserAgreement;
    private LinearLayout llShareApp;
    private TextView tvAppName;//当前app名字
    private CustomTitleLayout titleLayout;
    private ProgressDialog progressDialog;//检测更新进度条

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setContentView must run before initView and initTitleView, because their findViewById
        // calls look up views in this layout and would find nothing without it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        initView();
        initTitleView();
    }

    private void initView(){
        tvName = (TextView) findViewById(R.id.tv_name);
        // configType indexes APP_ENVI_NAME directly, so it must be a valid index of that array or
        // this line throws.
        String nameStr = RequestUrl.APP_ENVI_NAME[RequestUrl.configType];
        // For any configType other than 1 or 2, the build timestamp goes on a second line; with
        // configType 3 the text becomes the environment name, a newline, then CREAT_TIME.
        if (RequestUrl.configType != 1
            && RequestUrl.configType != 2) {
            nameStr = nameStr + "\n" + BuildConfig.CREAT_TIME;
        }
        tvName.setText(nameStr);
        tvName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String url = "http://192.168.11.160:8080/1/demo.html";
                Intent intent = new Intent(v.getContext(), WebviewNewActivity.class);
                intent.putExtra("data_url",url);
                intent.putExtra("is_tilte",false);
                v.getContext().startActivity(intent);
                // Returning false leaves the long press unconsumed, so releasing the touch can
                // also fire the click listener set below.
                return false;
            }
        });
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows URL_API and BASE_SERVER_MAIN_URL joined into one string with no
                // separator.
                String msg = RequestUrl.URL_API + BuildConfig.BASE_SERVER_MAIN_URL;
                Dialog dialog = CustomDialog.createMessageDialog(v.getContext(), msg, "确定");
                dialog.show();
            }
        });
        tvVersion = (TextView) findViewById(R.id.tv_version);
        // With showType 1 the label reads like "V<version> - show"; any other value shows only
        // "V<version>".
        if(DeviceShow.showType == 1){
            tvVersion.setText("V" + AppUtil.getCurrentVersionName() + " - show");
        }else{
            tvVersion.setText("V" + AppUtil.getCurrentVersionName());
        }
        llVersionUpdate = (LinearLayout) findViewById(R.id.ll_version_update);
        tvVersionUpdate = (TextView) findViewById(R.id.tv_version_update);
        llVersionHistory = (LinearLayout) findViewById(R.id.ll_version_history);
        llFeedback = (LinearLayout) findViewById(R.id.ll_feedback);
        tvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
        llShareApp = (LinearLayout) findViewById(R.id.ll_share_app);
        tvAppName = (TextView) findViewById(R.id.tv_app_name);
        // All five rows share this activity as their listener, so each must have a case in onClick
        // to do anything.
        llVersionUpdate.setOnClickListener(this);
        llVersionHistory.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        llShareApp.setOnClickListener(this);
    }

    private void initTitleView(){
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.app_about));
        titleLayout.setIvLeft(R.drawable.ic_arrow_left_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setBackgroundResource(R.color.alpha);
    }

    @Override
    public void onClick(View v) {
        // An ID with no matching case is ignored.
        switch (v.getId()){
            case R.id.ll_version_update:
                getUpdateData();
                break;
            case R.id.ll_version_history:
                Intent intent = new Intent(this,WebviewActivity.class);
                intent.putExtra("data_url",RequestUrl.URL_API_VERSION_HISTORY);
                startActivity(intent);
                break;
            case R.id.ll_feedback:
                Intent intentFeedback = new Intent(this,FeedbackActivity.class);
                startActivity(intentFeedback);
                break;
            case R.id.ll_share_app:
                Intent intentShare = new Intent(this,ShareAppActivity.class);
                startActivity(intentShare);
                break;
            case R.id.tv_user_agreement:
                Intent intentUser = new Intent(v.getContext(),WebviewActivity.class);
                intentUser.putExtra("data_url",RequestUrl.URL_API_USER_PROTOCOL);
                startActivity(intentUser);
                break;
        }
    }

    private void getUpdateData() {
        // When offline, only a toast is shown and no dialog or request is started.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(AboutAppActivity.this, getString(R.string.network_error));
        } else {
            // A new dialog is created only when none is showing, so repeated taps while a check
            // runs do not stack dialogs; each tap still sends its own request.
            if (progressDialog == null || !progressDialog.isShowing()) {
                showProgress();
            }
            // The map stays empty, so the update URL is built with no extra parameters.
            StringHashMap hashMap = new StringHashMap();
            OkHttpManager.getAsync(GetRequestUrl.makeUpdateUrl(hashMap), new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtil.i("IOException-->" + e.toString());
                    // On failure the dialog closes before the error toast, so the screen is not
                    // left blocked.
                    finishNetData();
                    ToastUtil.showShort(AboutAppActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean success, String result) throws Exception {
                    LogUtil.i("result-->" + result);
                    // The dialog closes on every reply, before success is checked; when success is
                    // false nothing else is shown.
                    finishNetData();
                    if (success) {
                        String currentVersion = AppUtil.getCurrentVersionName();
                        UpdateAppParser updateAppParser = new UpdateAppParser();
                        UpdateApp updateApp = updateAppParser.parse(result);
                        LogUtil.i("http-->updateApp-->" + updateApp.getVersion() + "--" + currentVersion);
                        int cv = AppUtil.compareVersion(updateApp.getVersion(), currentVersion);
                        // An update is offered only when the server version string differs from
                        // the current one and compareVersion(server, current) returns a positive
                        // value; otherwise the already-up-to-date message is shown.
                        if (!currentVersion.equals(updateApp.getVersion()) && cv > 0) {
                            Intent intent = new Intent(AboutAppActivity.this, UpdateDialogActivity.class);
                            // Passing the parsed object as an extra requires UpdateApp to be
                            // Serializable or Parcelable.
                            intent.putExtra("updateApp", updateApp);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // A negative request code makes this act like startActivity, so
                            // onActivityResult is never called for it.
                            startActivityForResult(intent, -1);
                        } else {
                            ToastUtil.showShort(AboutAppActivity.this, getString(R.string.main_update_app_msg));
                        }
                    }
                }
            });
        }
    }

    private void showProgress(){
        progressDialog = ProgressDialog.show(this, null, "检测更新。。。");
        // Back cancels the dialog but a touch outside does not; the empty cancel listener only
        // closes it, and the request keeps running.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void finishNetData(){
        // The null check covers a reply before any dialog was created; dismissing an already
        // cancelled dialog has no further effect.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
}
