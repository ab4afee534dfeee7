/*
 * Collects first-time profile details (birthday, height, weight and an optional photo) and posts
 * them with the gender to the user-info endpoint. Gender comes from the intent and falls back to
 * the stored main user's gender. Height and weight start from gender-based defaults, and the ruler
 * views overwrite the string fields through listeners. Choosing a photo uploads it at once, and
 * the returned URL is kept in photoUrl. That URL is sent with the profile only if the upload has
 * finished before Next is pressed. On server success the main user is updated, saved through
 * UserDBManager, and the flow moves on to ConnectArmbandActivity; back always returns to
 * GenderActivity.
 */
package com.zenmevel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.UserDBManager;
import com.zenmevel.constant.AppConstant;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.manager.CameraAndPhotoManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.User;
import com.zenmevel.parser.json.FileUploadParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CircleImageView;
import com.zenmevel.widget.datepicker.CustomDatePicker;
import com.zenmevel.widget.rulerview.ScaleRulerView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

public class UserFirstSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the picker's range strings, the "now" upper bound and stringToLong, so the
     * picker's result string must keep this layout.
     */
    private static String formatType = "yyyy-MM-dd HH:mm";
    private TextView tvBirthday;
    private Button btnNext;
    private ImageView ivBack;
    private CustomDatePicker customDatePicker;
    private String now;
    private int gender;
    /**
     * Millisecond value sent as the birthday when no date is picked; it also preselects the picker
     * when the birthday field is tapped.
     */
    private long birthday = 631123200000L;
    private CircleImageView ivPhoto;
    private CameraAndPhotoManager cameraAndPhotoManager;
    private String photoUrl;
    private ScaleRulerView heightWheelView;
    private ScaleRulerView weightWheelView;
    private String height;
    private String weight;
    private TextView tvHeight;
    private TextView tvWeight;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_first_setting);
        gender = getIntent().getIntExtra("gender", GlobalInfo.getMainUser().getGender());
        initView();
        initPicker();
    }

    private void initPicker() {
        SimpleDateFormat sdf = new SimpleDateFormat(formatType, Locale.CHINA);
        // Becomes the picker's upper bound, so no future birthday can be chosen.
        now = sdf.format(new Date());
        // 生日
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // 回调接口，获得选中的时间
                btnNext.setEnabled(true);
                // Takes only the date part before the space and reformats it for display, while
                // the next line parses the full string into milliseconds.
                String dataResult = DateUtil.getformatType(time.split(" ")[0], "yyyy-MM-dd", "yyyy年MM月dd日");
                tvBirthday.setText(dataResult);
                birthday = DateUtil.stringToLong(time, formatType);
                LogUtil.i(time + "---" + birthday);
            }
        }, "1900-01-01 00:00", now);

        // Hides the hour and minute columns, so the chosen time part stays at the picker's
        // default.
        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(false); // 不允许循环滚动
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        btnNext = (Button) findViewById(R.id.btn_next);
        ivPhoto = (CircleImageView) findViewById(R.id.iv_photo);
        ivPhoto.setOnClickListener(this);

        ivBack.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        if (gender == 1) {
            ivPhoto.setImageResource(R.drawable.man01);
        } else {
            ivPhoto.setImageResource(R.drawable.woman01);
        }

        tvHeight = (TextView) findViewById(R.id.tv_height);
        float defaultHeight;
        float defaultWeight;
        if (gender == 1) {
            defaultHeight = 173;
            defaultWeight = 68;
        } else {
            defaultHeight = 160;
            defaultWeight = 43;
        }

        tvHeight.setText(defaultHeight + "cm");
        // Height and weight travel as strings built from floats, e.g. 173f yields "173.0" here and
        // "173.0cm" on screen.
        height = defaultHeight + "";
        heightWheelView = (ScaleRulerView) findViewById(R.id.scale_height);
        heightWheelView.initViewParam(defaultHeight, 200, 80);
        heightWheelView.setValueChangeListener(value -> {
            tvHeight.setText(value + "cm");
            height = value + "";
        });

        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvWeight.setText(defaultWeight + "kg");
        weight = defaultWeight + "";
        weightWheelView = (ScaleRulerView) findViewById(R.id.scale_weight);
        weightWheelView.initViewParam(defaultWeight, 110, 25);
        weightWheelView.setValueChangeListener(value -> {
            tvWeight.setText(value + "kg");
            weight = value + "";
        });

        cameraAndPhotoManager = new CameraAndPhotoManager(this);
        // The uploaded file is read from the fixed user_photo.jpg path under AppConstant.IMG_PATH,
        // not from imgFile, so the manager's output must land there.
        cameraAndPhotoManager.setOnImageListener((bitmap, imgFile) -> {
            ivPhoto.setImageBitmap(bitmap);
            uploadFile();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                requestNetwork();
                break;
            case R.id.iv_photo:
                cameraAndPhotoManager.start();
                break;
            case R.id.tv_birthday:
                String dateString = "1990-01-01";
                // birthday starts nonzero and is only replaced by a parsed value, so the stored
                // user's birthday is consulted only if parsing ever yields 0.
                if (birthday != 0) {
                    dateString = DateUtil.longToString1000(birthday, "yyyy-MM-dd");
                } else if (GlobalInfo.getMainUser().getBirthday() != 0) {
                    dateString = DateUtil.longToString1000(GlobalInfo.getMainUser().getBirthday(),
                            "yyyy-MM-dd");
                }
                customDatePicker.show(dateString);
                break;
            case R.id.iv_back:
                back();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CameraAndPhotoManager receives every result so it can finish the camera or gallery flow
        // it started and fire the image listener.
        cameraAndPhotoManager.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadFile() {
        List<File> files = new ArrayList<>();
        // Left empty, so the upload sends only the file part.
        Map<String, String> maps = new HashMap<>();
        File file = new File(AppConstant.IMG_PATH + "user_photo.jpg");
        files.add(file);
        OkHttpManager.uploadFile(GetRequestUrl.makeUploadPhotoUrl(null), maps, files, new OkHttpManager
                .DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(UserFirstSettingActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) throws Exception {
                LogUtil.i("http-->imgUrls-->" + "success" + success + "--" + data);
                if (!success) {
                    ToastUtil.showShort(UserFirstSettingActivity.this, data);
                    return;
                }
                List<String> imgUrls = new FileUploadParser().parse(data);
                // A null or empty URL list leaves photoUrl at its previous value, so an earlier
                // successful upload is still sent.
                if (imgUrls == null || imgUrls.size() == 0) {
                    ToastUtil.showShort(UserFirstSettingActivity.this, "返回数据异常");
                    return;
                }
                // Only the first returned URL is kept; it is sent in requestNetwork if it has
                // arrived by then.
                photoUrl = imgUrls.get(0);
            }
        });
    }

    private void requestNetwork() {
        String birthdayStr = tvBirthday.getText().toString();
        // Validation stops at the first failing check and shows a single toast: no network first,
        // then a missing height, then a missing weight.
        if (!isPassMuster(birthdayStr, height, weight)) {
            return;
        }
        showProgress();
        StringHashMap hashMap = new StringHashMap();
        User user = GlobalInfo.getMainUser();
        // A user without an id is sent back to login instead of posting a profile.
        if (user == null || user.getId() == null) {
            ToastUtil.showShort(this, "未登录");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        String userId = user.getId();
        hashMap.put("memberId", userId);// 用户ID
        hashMap.put("height", height);// 身高
        hashMap.put("weight", weight);// 体重
        hashMap.put("sex", gender + "");// 性别
        // Sent as the raw millisecond count converted to a string.
        hashMap.put("birthday", birthday + "");// 生日
        if (photoUrl != null && !TextUtils.isEmpty(photoUrl)) {
            hashMap.put("photo", photoUrl);// 头像
        }
        OkHttpManager.postAsync(GetRequestUrl.makeUserInfoUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                // Both callbacks dismiss the dialog before anything else, so a failed or rejected
                // request leaves the screen usable for another try.
                finishNetData();
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(UserFirstSettingActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                finishNetData();
                System.out.println("result-->" + data);
                if (!success) {
                    ToastUtil.showShort(UserFirstSettingActivity.this, data);
                    return;
                }
                // Mutates the shared main user object before persisting it, so the rest of the app
                // sees the new values without reloading.
                User user = GlobalInfo.getMainUser();
                user.setWeight(weight);
                user.setHeight(height);
                user.setGender(gender);
                user.setBirthday(birthday);
                if (photoUrl != null && !TextUtils.isEmpty(photoUrl)) {
                    user.setPhoto(photoUrl);
                }
                UserDBManager.updateUser(user);
                Intent intent = new Intent(UserFirstSettingActivity.this, ConnectArmbandActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    private boolean isPassMuster(String birthday, String height, String weight) {
        boolean result = true;
        if (!AppUtil.checkNetworkConnection(this)) {
            result = false;
            ToastUtil.showShort(this, getString(R.string.network_error));
        } else if (TextUtils.isEmpty(height)) {
            result = false;
            ToastUtil.showShort(this, getString(R.string.user_setting_height_no));
        } else if (TextUtils.isEmpty(weight)) {
            result = false;
            ToastUtil.showShort(this, getString(R.string.user_setting_weight_no));
        }
        return result;
    }

    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "初始化用户信息...");
        // Back can dismiss the dialog but a touch outside cannot; cancelling does not stop the
        // request.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    private void finishNetData() {
        // Assumes showProgress ran first; it is only called from the request callbacks, which
        // follow showProgress.
        progressDialog.dismiss();
    }

    private void back() {
        Intent intentBack = new Intent(this, GenderActivity.class);
        startActivity(intentBack);
        this.finish();
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog still showing when the activity is destroyed mid-request.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (customDatePicker != null)
            customDatePicker = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this screen, and GenderActivity is then started
        // explicitly, matching the back arrow's behaviour.
        super.onBackPressed();
        Intent intentBack = new Intent(this, GenderActivity.class);
        startActivity(intentBack);
        this.finish();
    }
}
