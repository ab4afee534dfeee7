/*
 * Builds the "My" tab: the signed-in user's avatar, name and app version above a list of entries
 * that each open another screen. onCreateView inflates the layout once and reuses it, and initView
 * sends every entry's click to onClick, which dispatches by view id. The update entry checks the
 * network, shows a progress dialog, then compares the server version with the installed one in an
 * async callback. The two microphone entries store micTppe before asking for permission, and the
 * grant callback reads it to pick the web page to open. onResume and onActivityResult both refresh
 * the user info.
 */
package com.zenmevel.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmevel.R;
import com.zenmevel.activity.AboutAppActivity;
import com.zenmevel.activity.BandInfoActivity;
import com.zenmevel.activity.ConnectArmbandActivity;
import com.zenmevel.activity.EcgListActivity;
import com.zenmevel.activity.FeedbackActivity;
import com.zenmevel.activity.FriendListActivity;
import com.zenmevel.activity.GlucometerActivity;
import com.zenmevel.activity.LoginActivity;
import com.zenmevel.activity.PrivateActivity;
import com.zenmevel.activity.ShareAppActivity;
import com.zenmevel.activity.ThermometerActivity;
import com.zenmevel.activity.UpdateDialogActivity;
import com.zenmevel.activity.UserSettingActivity;
import com.zenmevel.activity.WebviewNewActivity;
import com.zenmevel.activity.WeightActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.UpdateApp;
import com.zenmevel.model.User;
import com.zenmevel.parser.json.UpdateAppParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.CommonAppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;
import com.zenmevel.widget.CustomTitleLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

/**
 * Registers itself as the click listener for every entry, so all navigation goes through onClick.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code shared by the friend list and user settings screens; onActivityResult refreshes
     * the profile for this code only.
     */
    private static final int FRIENDLIST_SWITCH = 3001;
    private static final int REQUESTCODE = 0x0065;

    /**
     * Kept across onCreateView calls so the inflated hierarchy and its listeners are built once
     * per fragment instance.
     */
    private View view;
    private CircleImageView ivPhoto;
    private TextView tvNick, tvFriendCircle, tvTest, tvThermometer, tvWeightScale, tvOther, tvOther2,
            tvGlucometer, tvSleep, tvSetting, tvPrivacy, tvFeedback, tvShareApp, tvUpdateApp, tvOutLogin,
            tvBand, tvVersion, tvAboutApp;
    private CustomTitleLayout titleLayout;
    private RelativeLayout rlSetting, rlPrivacy;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set in onAttach and used for intents, toasts and the progress dialog, so those calls expect
     * the fragment to have been attached.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still sit in its old container, and Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }

        } else {
            // Inflating with a null root drops the root's layout params from XML, which is why
            // MATCH_PARENT params are set by hand on the next line.
            view = inflater.inflate(R.layout.fragment_my, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            initView(view);
        }

        return view;
    }

    // 0: open the AI main page, 1: open the AI service list
    private int micTppe = 0;

    /**
     * The settings and privacy rows are only looked up here; their visibility is decided later by
     * isMainUser on each resume.
     */
    private void initView(View view) {
        ivPhoto = (CircleImageView) view.findViewById(R.id.iv_photo);
        tvNick = (TextView) view.findViewById(R.id.tv_nick);

        tvFriendCircle = (TextView) view.findViewById(R.id.tv_friend_circle);
        tvOther = (TextView) view.findViewById(R.id.tv_other);
        tvOther2 = (TextView) view.findViewById(R.id.tv_other2);
        tvThermometer = (TextView) view.findViewById(R.id.tv_thermometer);
        tvWeightScale = (TextView) view.findViewById(R.id.tv_weight_scale);
        tvGlucometer = (TextView) view.findViewById(R.id.tv_glucometer);
        tvSleep = (TextView) view.findViewById(R.id.tv_sleep);
        tvTest = (TextView) view.findViewById(R.id.tv_test);
        tvSetting = (TextView) view.findViewById(R.id.tv_setting);
        tvPrivacy = (TextView) view.findViewById(R.id.tv_privacy);
        tvFeedback = (TextView) view.findViewById(R.id.tv_feedback);
        tvShareApp = (TextView) view.findViewById(R.id.tv_share_app);
        tvUpdateApp = (TextView) view.findViewById(R.id.tv_update_app);
        tvOutLogin = (TextView) view.findViewById(R.id.tv_out_login);
        tvBand = (TextView) view.findViewById(R.id.tv_band);
        tvVersion = (TextView) view.findViewById(R.id.tv_version);
        tvAboutApp = (TextView) view.findViewById(R.id.tv_about_app);
        rlSetting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        rlPrivacy = (RelativeLayout) view.findViewById(R.id.rl_privacy);

        tvTest.setOnClickListener(this);
        tvFriendCircle.setOnClickListener(this);
        tvOther.setOnClickListener(this);
        tvOther2.setOnClickListener(this);

        tvThermometer.setOnClickListener(this);
        tvGlucometer.setOnClickListener(this);
        tvSleep.setOnClickListener(this);
        tvWeightScale.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvShareApp.setOnClickListener(this);
        tvUpdateApp.setOnClickListener(this);
        tvOutLogin.setOnClickListener(this);
        tvBand.setOnClickListener(this);
        tvAboutApp.setOnClickListener(this);

        initTitleView(view);
        initData();
    }

    private void initTitleView(View view) {
        titleLayout = (CustomTitleLayout) view.findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.main_my));
        // The title bar is configured but hidden, so the screen shows no title.
        titleLayout.setVisibility(ViewGroup.GONE);
    }

    private void initData() {
        initUserInfo();
        // The installed version name is shown with a leading "V".
        tvVersion.setText("V" + AppUtil.getCurrentVersionName());
    }

    private void initUserInfo() {
        User user = GlobalInfo.getCurrentUser();
        // Photo and name are filled only when a user with an id exists; otherwise whatever the
        // views already show stays unchanged.
        if (user != null && user.getId() != null) {
            ZenmevelUtil.initPhoto(user, ivPhoto);

            String name = ZenmevelUtil.getName(user);
            LogUtil.i("user-->name-->" + name);
            tvNick.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case is a view id registered in initView; ids without a case fall through to
            // default and do nothing.
            case R.id.tv_friend_circle:
                Intent intentFriendCircle = new Intent(context, FriendListActivity.class);
                startActivityForResult(intentFriendCircle, FRIENDLIST_SWITCH);
                break;
            case R.id.tv_other:
                micTppe = 0;
                checkPermission();
                break;
            case R.id.tv_other2:
                micTppe = 1;
                checkPermission();
                break;
            case R.id.tv_test:
                CommonAppUtil.toTestActivity(getContext());
                break;

            case R.id.tv_thermometer:
                Intent intentThermometer = new Intent(context, ThermometerActivity.class);
                startActivity(intentThermometer);
                break;
            case R.id.tv_weight_scale:
                Intent intentWeightScale = new Intent(context, WeightActivity.class);
                startActivity(intentWeightScale);
                break;
            case R.id.tv_glucometer:
                Intent intentGlucometer = new Intent(context, GlucometerActivity.class);
                startActivity(intentGlucometer);
                break;

            case R.id.tv_sleep:
                Intent intentSleep = new Intent(context, EcgListActivity.class);
                startActivity(intentSleep);
                break;
            case R.id.tv_setting:
                Intent intentSetting = new Intent(context, UserSettingActivity.class);
                // Uses the same request code as the friend list, so returning from either screen
                // with RESULT_OK and data reloads the avatar and name.
                startActivityForResult(intentSetting, FRIENDLIST_SWITCH);
                break;

            case R.id.tv_privacy:
                Intent intentPrivacy = new Intent(context, PrivateActivity.class);
                startActivity(intentPrivacy);
                break;
            case R.id.tv_feedback:
                Intent intentFeedback = new Intent(context, FeedbackActivity.class);
                startActivity(intentFeedback);
                break;
            case R.id.tv_band:
                // A bound band opens its info screen. Otherwise the connect screen opens with
                // extra "from" set to "from_band" under request 4097, which onActivityResult has
                // no case for, so that result only reaches the superclass.
                if (DeviceConstant.isBoundBand(context)) {
                    Intent intentBand = new Intent(context, BandInfoActivity.class);
                    startActivity(intentBand);
                } else {
                    Intent intentConnect = new Intent(context, ConnectArmbandActivity.class);
                    intentConnect.putExtra("from", "from_band");
                    startActivityForResult(intentConnect, 4097);
                }
                break;
            case R.id.tv_share_app:
                Intent intentShareApp = new Intent(context, ShareAppActivity.class);
                startActivity(intentShareApp);
                break;
            case R.id.tv_update_app:
                getUpdateData();
                break;
            case R.id.tv_about_app:
                Intent intentAbout = new Intent(context, AboutAppActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.tv_out_login:

                // Clears the current user first, then opens login and finishes the host activity
                // so the back button cannot return to this screen.
                ZenmevelUtil.outUser();
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void getUpdateData() {

        // When offline, the method toasts and returns before any dialog is created, so nothing
        // needs dismissing.
        if (!AppUtil.checkNetworkConnection(context)) {
            ToastUtil.showShort(context, context.getString(R.string.network_error));
            return;
        }

        // Avoids stacking a second dialog if the user taps update again while a check is still
        // running.
        if (progressDialog == null || !progressDialog.isShowing()) {
            showProgress();
        }

        // An empty parameter map is handed to the URL builder.
        StringHashMap hashMap = new StringHashMap();
        OkHttpManager.getAsync(GetRequestUrl.makeUpdateUrl(hashMap), new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("IOException-->" + e.toString());
                // The dialog is dismissed before the isAdded check, so it closes even if the
                // fragment has been detached; getString would throw IllegalStateException on a
                // detached fragment, hence the guard.
                finishNetData();
                if (isAdded()) {
                    ToastUtil.showShort(context, getString(R.string.network_error));
                }
            }

            @Override
            public void requestSuccess(boolean success, String result) throws Exception {
                LogUtil.i("result-->" + result);
                // Dismissing first means a reply with success false just closes the dialog and
                // shows no message.
                finishNetData();
                if (success && isAdded()) {

                    String currentVersion = AppUtil.getCurrentVersionName();
                    UpdateAppParser updateAppParser = new UpdateAppParser();
                    UpdateApp updateApp = updateAppParser.parse(result);
                    LogUtil.i("http-->updateApp-->" + updateApp.getVersion() + "--" + currentVersion);
                    int cv = AppUtil.compareVersion(updateApp.getVersion(), currentVersion);

                    // Treated as up to date when the strings match or compareVersion returns zero
                    // or less; only a positive result opens the update dialog screen.
                    if (currentVersion.equals(updateApp.getVersion()) || cv <= 0) {
                        ToastUtil.showShort(context, getString(R.string.main_update_app_msg));
                    } else {

                        Intent intent = new Intent(getContext(), UpdateDialogActivity.class);
                        // The parsed UpdateApp travels to the dialog screen under the "updateApp"
                        // extra.
                        intent.putExtra("updateApp", updateApp);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    private void showProgress() {
        // Back can cancel the dialog but an outside touch cannot; cancelling only closes it, so
        // the request keeps running and its callback can still toast or open the update screen.
        progressDialog = ProgressDialog.show(context, null, "检测更新。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // nothing to do on cancel
            }
        });
    }

    /**
     * The null check covers a call made before any dialog was ever created.
     */
    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are ignored, so a screen that returns
        // RESULT_OK with no intent does not trigger a refresh.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        // The labeled break leaves the switch just as a plain break would.
        request:
        switch (requestCode) {
            case FRIENDLIST_SWITCH:
                initUserInfo();
                break request;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i("onHiddenChanged-->" + hidden);
    }

    /**
     * Shows the settings and privacy rows only for the main user; running on every resume means a
     * change of user shows up the next time this tab is visible.
     */
    private void isMainUser() {
        // 只有主用户显示设置和隐私入口
        if (GlobalInfo.isMainUser()) {
            rlSetting.setVisibility(ViewGroup.VISIBLE);
            rlPrivacy.setVisibility(ViewGroup.VISIBLE);
        } else {
            rlSetting.setVisibility(ViewGroup.GONE);
            rlPrivacy.setVisibility(ViewGroup.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here keeps the name and photo current after edits made on screens that are not
        // started for a result.
        initUserInfo();
        isMainUser();
        // This call and the one in onPause use the same page name, so the analytics start and end
        // events pair up.
        MobclickAgent.onPageStart("ReportListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReportListFragment");
    }



    private void checkPermission(){
        AndPermission.with(this)
                .requestCode(200)
                .permission(Permission.MICROPHONE)
                .callback(this)
                .rationale(new RationaleListener() {
                    @Override public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // Shown when the system reports that the user should see an explanation;
                        // the library's stock dialog lets the user continue or cancel the request.
                        AndPermission.rationaleDialog(getContext(), rationale).show();
                    }
                })
                .start();
    }
    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantedPermissions) {
        LogUtil.i("getPermissionsYes权限-->" + grantedPermissions.size());
        // micTppe 0 opens the main AI page and any other value opens the service list.
        if(micTppe==0){
            toWeb();
        }else {
            toWeb2();
        }
    }

    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> deniedPermissions) {
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + deniedPermissions.size());
        // When permission is denied only a toast appears and no page opens.
        ToastUtil.showShort(getContext(), "权限被拒绝,请检查权限");
    }

    private void toWeb(){
        Intent intent = new Intent(context, WebviewNewActivity.class);
        // The fixed URL is passed through RequestUrl.local, and the result goes to
        // WebviewNewActivity as "data_url", with "is_tilte" set to true.
        String url = "http://familyhealth.example/hsb/AiMainController.do?main&source_type=android&source_version=2.3.2";
        intent.putExtra("data_url", RequestUrl.local(url));
        intent.putExtra("is_tilte", true);
        startActivity(intent);
    }

    private void toWeb2(){
        Intent intent = new Intent(context, WebviewNewActivity.class);
        String url = "http://familyhealth.example/hsb/aiServiceController.do?mobileList&source_type=android&source_version=2.3.2";
        String name = ZenmevelUtil.getName(GlobalInfo.getCurrentUser());
        // The phone number and display name are appended after the existing query string with "&";
        // getCurrentUser is called twice, once for the name and once for the telephone.
        url+= "&patientId="+GlobalInfo.getCurrentUser().getTelephone()+"&patientName="+name ;
        intent.putExtra("data_url", RequestUrl.local(url));
        intent.putExtra("is_tilte", true);
        startActivity(intent);

    }

}
