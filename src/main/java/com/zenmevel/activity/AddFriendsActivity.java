/*
 * Runs a form for adding a friend profile under the signed-in main user and posts it to the
 * add-friend endpoint. Tapping the code label with a valid phone starts a 60-second countdown and
 * looks the phone up on the server. If the phone belongs to an existing user, the profile fields
 * are filled and locked, and then an SMS code is requested. A chosen photo is uploaded at once and
 * its returned URL is kept until submit. Submitting checks the inputs, shows a progress dialog and
 * sends the profile with the SMS code; on success it clears the form and closes once the message
 * dialog is confirmed. The timer thread and the main-thread handler share the time field, and
 * onDestroy tears down the timer, queued messages and dialog.
 */
package com.zenmevel.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.constant.AppConstant;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.manager.CameraAndPhotoManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.User;
import com.zenmevel.parser.json.FileUploadParser;
import com.zenmevel.parser.json.UserParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.IdCardUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.RsaUtil;
import com.zenmevel.util.StringUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.datepicker.CustomDatePicker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONException;

/**
 * Implements OnClickListener, so one onClick method dispatches every tappable view by its ID.
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {

    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final String PHOTO_FILE_NAME = "user_photo.jpg";
    /**
     * Created in onCreate. Its listener gets the chosen bitmap and starts the upload, and
     * onActivityResult forwards activity results to it.
     */
    private CameraAndPhotoManager cameraAndPhotoManager;

    private CustomTitleLayout titleLayout;
    private CircleImageView ivPhoto;
    private Button btnMan, btnWoman, btnSubmit;
    private EditText etNick, etHeight, etWeight, etSmsCode, etPhone, etIdcard;
    private TextView tvBirthday, tvGetCode;
    private File tempFile;
    private CustomDatePicker customDatePicker;
    /**
     * Current time in formatType, computed once in initPicker. It is passed to the picker as the
     * upper end of its range and is also the date the picker opens on.
     */
    private String now;
    private String photoName;

    // 保留的小数位数
    private int mDecimalNumber = 1;
    /**
     * Stays -1 until a gender button is tapped, and isPassMuster rejects -1 for a new profile.
     * switchGemder sets 1 for man and 0 for woman, and the value is sent as the sex parameter.
     */
    private int gender = -1;
    /**
     * One pattern shared by the picker's range strings and by the parsing of its result into
     * birthday.
     */
    private static String formatType = "yyyy-MM-dd HH:mm";
    /**
     * 生日时间
     */
    private long birthday;
    /**
     * First URL returned by the last successful photo upload. It stays null if no upload has
     * succeeded, and submitData then omits the photo parameter.
     */
    private String photoUrl;
    /**
     * Result of the phone lookup. A null object or a null ID means the phone has no existing
     * account, and submitData reads the unmasked ID number from here.
     */
    private User user;

    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Volatile because the timer thread reads it while the main-thread handler decrements and
     * resets it.
     */
    private volatile int time = 0;
    /**
     * Set by initUser when the phone matches an existing user. isPassMuster then skips the gender,
     * nickname, height and weight checks, since those fields are already filled and locked.
     */
    private boolean isAllowNoParam;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initView and initTitleView, because every findViewById
        // call needs the inflated layout.
        setContentView(R.layout.activity_friend_add);


        initView();
        initTitleView();
        initPicker();
        cameraAndPhotoManager = new CameraAndPhotoManager(this);
        // The upload is asynchronous, so a submit sent before it finishes goes without a photo
        // URL.
        cameraAndPhotoManager.setOnImageListener(new CameraAndPhotoManager.OnImageListener() {
            @Override
            public void finishCall(Bitmap bitmap, File imgFile) {
                ivPhoto.setImageBitmap(bitmap);
                uploadFile();

            }
        });
    }

    private void initView() {
        ivPhoto = findViewById(R.id.iv_photo);
        btnMan = findViewById(R.id.btn_man);
        btnWoman = findViewById(R.id.btn_woman);
        etNick = findViewById(R.id.et_nick);
        etHeight = findViewById(R.id.et_height);
        etWeight = findViewById(R.id.et_weight);
        tvBirthday = findViewById(R.id.tv_birthday);
        btnSubmit = findViewById(R.id.btn_submit);
        tvGetCode = findViewById(R.id.tv_verificationCode);
        etPhone = findViewById(R.id.et_phone);
        etSmsCode = findViewById(R.id.et_sms_code);
        etIdcard = findViewById(R.id.et_idcard);
        tvGetCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        btnWoman.setOnClickListener(this);
        btnMan.setOnClickListener(this);
        // Limits height and weight to mDecimalNumber digits after the point. It judges by the
        // existing text in dest, not by the typed source.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String lastInputContent = dest.toString();
                if (lastInputContent.contains(".")) {
                    int index = lastInputContent.indexOf(".");
                    // Example: dest "65." has its point at index 2. An insert at dend 3 gives 3 -
                    // 2 = 1, below 2, so "65.5" is accepted. The next insert at dend 4 gives 2,
                    // and returning "" drops it. Inserts before the point still pass, and null
                    // keeps the typed text unchanged.
                    if (dend - index >= mDecimalNumber + 1) {
                        return "";
                    }
                }
                return null;
            }
        };
        etHeight.setFilters(new InputFilter[]{inputFilter});
        etWeight.setFilters(new InputFilter[]{inputFilter});
    }

    private void initPicker() {
        SimpleDateFormat sdf = new SimpleDateFormat(formatType, Locale.CHINA);
        now = sdf.format(new Date());
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker returns "yyyy-MM-dd HH:mm". Only the date part before the space is
                // reformatted for display as year-month-day in Chinese, while birthday is parsed
                // from the full string with formatType.
                String dataResult = DateUtil.getformatType(time.split(" ")[0], "yyyy-MM-dd", "yyyy年MM月dd日");
                tvBirthday.setText(dataResult);
                birthday = DateUtil.stringToLong(time, formatType);
                LogUtil.i(time + "---" + birthday);
            }
        }, "1900-01-01 00:00", now);
        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(false);
    }


    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.friend_wristband_add));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back icon only finishes the activity, discarding the form.
                finish();
            }
        });
    }

    /**
     * Clears the visible fields and restores the camera icon after a successful submit. gender,
     * photoUrl, user and isAllowNoParam keep their values.
     */
    private void initData() {
        etNick.setText("");
        etHeight.setText("");
        etWeight.setText("");
        tvBirthday.setText("");
        etPhone.setText("");
        etSmsCode.setText("");
        etIdcard.setText("");
        ivPhoto.setImageResource(R.drawable.ic_camera);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                //上传操作。后台接口
                submitData(photoName);
                break;
            case R.id.iv_photo:
                // Starts camera or gallery selection; the result returns through onActivityResult
                // to the manager.
                cameraAndPhotoManager.start();
                break;
            case R.id.btn_man:
                switchGemder(1);
                break;
            case R.id.btn_woman:
                switchGemder(0);
                break;
            case R.id.tv_verificationCode:
                // The code label first looks the phone up, and only a successful lookup goes on to
                // request the SMS code.
                getUserInfoByphone();
                break;
            case R.id.tv_birthday:
                // The picker opens on the current time.
                customDatePicker.show(now);
                break;
            default:
                break;
        }
    }

    /**
     * 切换性别
     *
     * @param gender
     */
    private void switchGemder(int gender) {
        // Highlights the chosen button: 1 shows man01 with woman02, and any other value shows
        // man02 with woman01. initUser also passes a looked-up user's gender here, so any value
        // other than 1 displays as woman.
        this.gender = gender;
        if (gender == 1) {
            btnMan.setBackgroundResource(R.drawable.man01);
            btnWoman.setBackgroundResource(R.drawable.woman02);
        } else {
            btnMan.setBackgroundResource(R.drawable.man02);
            btnWoman.setBackgroundResource(R.drawable.woman01);
        }
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before super, so the manager sees the camera, gallery and crop results for
        // this activity.
        cameraAndPhotoManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void uploadFile() {
        // Uploads the photo read from the fixed path AppConstant.IMG_PATH plus PHOTO_FILE_NAME,
        // with an empty map of extra form fields.
        List<File> files = new ArrayList<File>();
        Map<String, String> maps = new HashMap<String, String>();
        File file = new File(AppConstant.IMG_PATH + PHOTO_FILE_NAME);
        files.add(file);
        OkHttpManager.uploadFile(GetRequestUrl.makeUploadPhotoUrl(null), maps, files, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(AddFriendsActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) throws Exception {
                LogUtil.i("http-->imgUrls-->success" + success + "--" + data);
                // On a server failure, data holds the message that is toasted, and photoUrl keeps
                // its earlier value.
                if (!success) {
                    ToastUtil.showShort(AddFriendsActivity.this, data);
                } else {
                    // Only the first URL of the parsed list is kept.
                    List<String> imgUrls = new FileUploadParser().parse(data);//返回的文件地址，只取第一个
                    photoUrl=imgUrls.get(0);
                    LogUtil.i("imgUrls-->" +imgUrls.get(0));
                }
            }
        });
    }

    /**
     * 通过电话号码获取用户信息
     */
    private void getUserInfoByphone() {
        // Network and phone format are checked first, so an invalid phone neither starts the
        // countdown nor sends a request.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }
        String telephone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(telephone) || !StringUtil.isPhoneNumberValid(telephone)) {
            ToastUtil.showShort(this, getString(R.string.user_setting_telephone_error));
            return;
        }
        // The countdown starts before the lookup, so repeat taps are blocked while the two chained
        // requests run.
        countDown();
        StringHashMap hashMap = new StringHashMap();
        // The lookup sends the main user's ID and the plain phone; getMsgCode later sends the
        // phone RSA-encrypted.
        hashMap.put("memberId", GlobalInfo.getMainUser().getId());
        hashMap.put("telephone", telephone);
        OkHttpManager.postAsync(GetRequestUrl.makeUserInfoByPhotoUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                // A failed lookup toasts an error but leaves the countdown running.
                finishNetData();
                LogUtil.e("e-->" + e);
                ToastUtil.showShort(AddFriendsActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                finishNetData();
                LogUtil.i("result-->" + data);
                if (!success) {
                    ToastUtil.showShort(AddFriendsActivity.this, data);
                } else {
                    try {
                        // The steps run in order: parse, fill or unlock the form, then request the
                        // SMS code. A JSON error toasts its message, and no code is requested.
                        user = new UserParser().parseUser(data);
                        initUser(user);
                        getMsgCode();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showShort(AddFriendsActivity.this, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Holds the body of the last successful SMS-code response.
     */
    private String data="";

    /**
     * 获取短信验证码
     */
    private void getMsgCode() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }
        // Checked again because the phone field stays editable while the lookup runs.
        String telephone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(telephone) || !StringUtil.isPhoneNumberValid(telephone)) {
            ToastUtil.showShort(this, getString(R.string.user_setting_telephone_error));
            return;
        }
        StringHashMap hashMap = new StringHashMap();
        hashMap.put("id", GlobalInfo.getMainUser().getId());
        String encryptData = null;
        try {
            // The phone is encrypted with RsaUtil's public key before sending, alongside the main
            // user's ID and the fixed type "friend".
            encryptData = RsaUtil.encryptByPublicKey(telephone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hashMap.put("telephone", encryptData);
        hashMap.put("type", "friend");
        OkHttpManager.postAsync(GetRequestUrl.makeSmsCodeUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                finishNetData();
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(AddFriendsActivity.this, getString(R.string.network_error));
                // A failed request ends the countdown at once through stopSms, so the user can ask
                // again without waiting.
                stopSms();
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                finishNetData();
                if (!success) {
                    ToastUtil.showShort(AddFriendsActivity.this, data);
                    stopSms();
                } else {
                    ToastUtil.showShort(AddFriendsActivity.this, R.string.sms_send_success);
                    AddFriendsActivity.this.data=data;
                }
            }
        });
    }


    private void stopSms() {
        // Sends what=1 to the handler. The handler cancels any running timer, makes the label
        // clickable again and clears its text.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void initUser(User user) {
        // No existing account: every profile field is unlocked and required at submit. Only
        // initUser disables the ID field, so a disabled field still holds a masked number from an
        // earlier lookup and is cleared.
        if (user == null || user.getId() == null) {
            ivPhoto.setEnabled(true);
            btnMan.setEnabled(true);
            btnWoman.setEnabled(true);
            etNick.setEnabled(true);
            tvBirthday.setEnabled(true);
            etHeight.setEnabled(true);
            etWeight.setEnabled(true);
            if (!etIdcard.isEnabled()) {
                etIdcard.setEnabled(true);
                etIdcard.setText("");
            }
            isAllowNoParam = false;
            return;
        }
        // Existing account: the profile fields are locked and filled from the user. The phone and
        // SMS fields stay editable, and the ID field stays editable only when no ID number is
        // stored.
        ivPhoto.setEnabled(false);
        btnMan.setEnabled(false);
        btnWoman.setEnabled(false);
        etNick.setEnabled(false);
        tvBirthday.setEnabled(false);
        etHeight.setEnabled(false);
        etWeight.setEnabled(false);
        isAllowNoParam = true;

        ZenmevelUtil.initPhoto(user, ivPhoto);
        switchGemder(user.getGender());
        etNick.setText(user.getName());
        tvBirthday.setText(DateUtil.longToString1000(user.getBirthday(), "yyyy年MM月dd日"));
        // A null or "0" height or weight is not shown, so that field keeps whatever it held
        // before.
        if (!(user.getHeight() == null || "0".equals(user.getHeight()))) {
            etHeight.setText(user.getHeight());
        }
        if (!(user.getWeight() == null || "0".equals(user.getWeight()))) {
            etWeight.setText(user.getWeight());
        }
        // A stored ID number is shown masked through AppUtil.hideId and locked, and submitData
        // then sends the full number from user.
        if (user.getIdcard() == null) {
            etIdcard.setEnabled(true);
        } else {
            etIdcard.setEnabled(false);
            etIdcard.setText(AppUtil.hideId(user.getIdcard()));
        }

    }

    /**
     * 获取验证码倒计时
     */
    private void countDown() {
        // Made unclickable so the lookup-and-SMS chain cannot start twice during the countdown.
        tvGetCode.setClickable(false);
        // The timer fires at once and then every second. Each tick below 1 sends what=0 and the
        // handler decrements time, so the label shows 59, 58 … 1. A tick that sees time of 1 or
        // less sends what=1, which cancels the timer and makes the button clickable again.
        time = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                if (time <= 1) {
                    msg.what = 1;
                } else {
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };
        // The task runs on the Timer's own thread, so it only posts messages; the handler does the
        // view updates on the main thread.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 停止
     */
    private void stopDowm() {

    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler handler = new Handler() {
        @SuppressLint("StringFormatMatches")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    time--;
                    // The remaining seconds are filled into the login_wait_ontry text.
                    tvGetCode.setText(String.format(getString(R.string.login_wait_ontry), time));
                    break;
                case 1:
                    // The null check makes a repeated what=1 harmless for the timer, while the
                    // label is still restored.
                    if (timer != null) {
                        time = 0;
                        timer.cancel();
                        timer = null;
                        timerTask = null;
                    }
                    tvGetCode.setClickable(true);
                    tvGetCode.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 提交数据
     *
     * @param name
     */
    private void submitData(String name) {
        // 昵称、联系方式、身高、生日、体重、性别（0女1男）
        String idcard;
        // Without a looked-up user or a known ID number it comes from the field. Otherwise it comes
        // from the user object, because the field holds only the masked form.
        if (user == null || user.getId() == null || user.getIdcard() == null) {
            idcard = etIdcard.getText().toString().trim();
        } else {
            idcard = user.getIdcard();
        }
        String phone = etPhone.getText().toString().trim();
        String code = etSmsCode.getText().toString().trim();
        String nick = etNick.getText().toString().trim();
        String birth = tvBirthday.getText().toString().trim();
        String height = etHeight.getText().toString().trim();
        String weight = etWeight.getText().toString().trim();
        // isPassMuster toasts the first failing rule. The ID number is checked afterwards for both
        // new and existing users.
        if (!isPassMuster(gender, phone, code, nick, height, weight)) {
            return;
        }
        if (TextUtils.isEmpty(idcard) || !IdCardUtil.isValidatedAllIdcard(idcard)) {
            ToastUtil.showShort(this, getString(R.string.idcard_error));
            return;
        }
        // The progress dialog appears only once validation passes, and both callback paths call
        // finishNetData to dismiss it.
        showProgress();
        StringHashMap hashMap = new StringHashMap();
        hashMap.put("memberId", GlobalInfo.getMainUser().getId());
        hashMap.put("phone", phone);
        hashMap.put("nick", nick);
        // The nickname is sent as both nick and name.
        hashMap.put("name", nick);
        hashMap.put("idcard", idcard);
        // The birthday sent is derived from the ID number by IdCardUtil.getBirthday, not taken
        // from the picker.
        hashMap.put("birthday", "" + IdCardUtil.getBirthday(idcard));
        hashMap.put("height", height);
        hashMap.put("weight", weight);
        hashMap.put("sex", "" + gender);
        hashMap.put("smsCode", code);
        // The photo is included only after an upload has succeeded.
        if (photoUrl != null) {
            hashMap.put("photo", photoUrl);
        }

        OkHttpManager.postAsync(GetRequestUrl.makeAddFriendUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                finishNetData();
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(AddFriendsActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                finishNetData();
                if (!success) {
                    ToastUtil.showShort(AddFriendsActivity.this, data);
                } else if (!isFinishing()) {
                    initData();
                    // An empty server message is replaced by a default success text.
                    if (data == null || TextUtils.isEmpty(data)) {
                        data = "添加成功";
                    }
                    Dialog dialog = CustomDialog.createMessageDialog(AddFriendsActivity.this, data, getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                            // Confirming dismisses the dialog taken from the button's tag and then
                            // finishes the activity.
                            finish();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * 检测提交条件
     *
     * @param grader
     * @param phone
     * @param code
     * @param nick
     * @param height
     * @param weight
     * @return
     */
    private boolean isPassMuster(int grader, String phone, String code, String nick, String height, String weight) {
        // Checks stop at the first failure, with its toast, in this order: network, phone, SMS
        // code. An existing user passes from there; otherwise gender, nickname, height and weight
        // must be set. For example, a new person with gender -1 and everything else filled gets
        // the gender toast and false. Birthday is not checked here.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return false;
        }
        if (TextUtils.isEmpty(phone) || !StringUtil.isPhoneNumberValid(phone)) {
            ToastUtil.showShort(this, getString(R.string.user_setting_telephone_error));
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(this, getString(R.string.user_setting_sms_error));
            return false;
        }
        if (isAllowNoParam) {
            return true;
        }
        if (grader == -1) {
            ToastUtil.showShort(this, getString(R.string.user_setting_gender_error));
            return false;
        }
        if (TextUtils.isEmpty(nick)) {
            ToastUtil.showShort(this, getString(R.string.user_setting_nick_no));
            return false;
        }
        if (TextUtils.isEmpty(height)) {
            ToastUtil.showShort(this, getString(R.string.user_setting_height_no));
            return false;
        }
        if (TextUtils.isEmpty(weight)) {
            ToastUtil.showShort(this, getString(R.string.user_setting_weight_no));
            return false;
        }
        return true;
    }

    private ProgressDialog progressDialog;

    private void showProgress() {
        // The back key can cancel the dialog but a touch outside cannot. The cancel listener is
        // empty, so the request carries on.
        progressDialog = ProgressDialog.show(this, null, "正在提交。。。");
        progressDialog.setCancelable(true);//设置进度条可以按退回键取消
        progressDialog.setCanceledOnTouchOutside(false);//设置点击进度条以外地方，进度条不会消失
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void finishNetData() {
        // Null check because the lookup and SMS callbacks call this even when showProgress never
        // ran.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog's window is not left attached to a destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The timer is cancelled and queued messages are dropped, so no tick updates tvGetCode
        // after destroy.
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
