/*
 * Edits the signed-in user's profile: name, masked ID number and birthday are shown read-only,
 * while height and weight take input limited to one decimal digit. Saving validates the displayed
 * values and posts only height and weight. On success it writes the new values back to
 * GlobalInfo's main user and UserDBManager, redraws the form and, when hosted by
 * UserSettingActivity, that activity's header, then shows a dialog. The date picker's handler
 * fills both tvBirthday and the birthday field, and saving prefers that field over reparsing the
 * displayed date.
 */
package com.zenmevel.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmevel.R;
import com.zenmevel.activity.UserSettingActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.UserDBManager;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.User;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.datepicker.CustomDatePicker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Request;

/**
 * 设置&个人资料界面
 */
public class UserSettingInfoFragment extends Fragment implements
        View.OnClickListener {
    /**
     * Cached root; initView runs only for the first inflation, so the same EditTexts and their
     * contents are reused when the view is shown again.
     */
    private View view;

    private EditText etNick, etIdcard, etHeight, etWeight;
    private TextView tvBirthday;
    private Button btnSave;
    private ProgressDialog progressDialog;

    /**
     * Birthday picked in the picker and parsed with formatType; it stays 0 until a date is picked,
     * which makes saving fall back to the displayed text.
     */
    private long birthday;
    private CustomDatePicker customDatePicker;// 时间选择器
    /**
     * Pattern shared by the picker's range, its result string and the parse into birthday.
     */
    private static String formatType = "yyyy-MM-dd HH:mm";
    /**
     * Current time in formatType; used as the upper bound of the picker range.
     */
    private String now;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Detaches a reused view from its previous parent, since a view with a parent cannot be
        // added again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_user_setting_info, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            initView(view);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initView(View view) {
        etNick = (EditText) view.findViewById(R.id.et_nick);
        etIdcard = (EditText) view.findViewById(R.id.et_idcard);
        etHeight = (EditText) view.findViewById(R.id.et_height);
        etWeight = (EditText) view.findViewById(R.id.et_weight);
        tvBirthday = (TextView) view.findViewById(R.id.tv_birthday);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        // Only height and weight stay editable; nick, ID and birthday are filled from the stored
        // user.
        etNick.setEnabled(false);
        etIdcard.setEnabled(false);
        tvBirthday.setEnabled(false);

        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Works on the text before the edit. Once the text has a dot, an insert ending
                // mDecimalNumber+1 or more characters past the dot is refused by returning an
                // empty string. With 170.5 (dot at 3), typing at the end (dend 5) gives 2 and is
                // refused, while typing at dend 4 gives 1 and is kept. Returning null keeps the
                // input as typed.
                String lastInputContent = dest.toString();

                if (lastInputContent.contains(".")) {
                    int index = lastInputContent.indexOf(".");
                    if (dend - index >= mDecimalNumber + 1) {
                        return "";
                    }
                }
                return null;
            }
        };
        // One filter instance serves both fields; it holds no state of its own.
        etHeight.setFilters(new InputFilter[]{inputFilter});
        etWeight.setFilters(new InputFilter[]{inputFilter});
        initPicker();
        initUserData();
    }

    /**
     * Digits allowed after the dot; field initializers run before onCreateView, so the filter
     * already sees 1.
     */
    private int mDecimalNumber = 1;// 保留小数位数

    private void initPicker() {
        SimpleDateFormat sdf = new SimpleDateFormat(formatType,
                Locale.CHINA); // 格式化时间
        now = sdf.format(new Date()); // 当前时间
        // 时间选择器
        customDatePicker = new CustomDatePicker(getContext(),
                new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // The picker returns yyyy-MM-dd HH:mm. The date part is reformatted for
                        // display, so 1990-05-12 00:00 shows as 1990年05月12日, while birthday is
                        // parsed from the whole string.
                        String dataResult = DateUtil.getformatType(
                                time.split(" ")[0], "yyyy-MM-dd", "yyyy年MM月dd日");
                        tvBirthday.setText(dataResult);
                        birthday = DateUtil.stringToLong(time, formatType);
                        LogUtil.i("生日选择：" + time + "---" + birthday + "---"
                                + dataResult);
                    }
                }, "1900-01-01 00:00", now);
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_birthday:
                // The picker opens on the picked date, else on the stored birthday, else on
                // 1990-01-01.
                String dateString = "1990-01-01";
                if (birthday != 0) {
                    dateString = DateUtil.longToString(birthday,
                            "yyyy-MM-dd");
                } else if (GlobalInfo.getMainUser().getBirthday() != 0) {
                    dateString = DateUtil.longToString(GlobalInfo.getMainUser().getBirthday(), "yyyy-MM-dd");
                }
                customDatePicker.show(dateString);
                break;
            case R.id.btn_save:
                submitData();
                break;
        }
    }

    private void initUserData() {
        User user = GlobalInfo.getMainUser();
        // A non-empty real name takes precedence over the nick.
        if (user.getName() !=null&&!TextUtils.isEmpty(user.getName())){
            etNick.setText(user.getName());
        }else {
            etNick.setText(user.getNick());
        }

        // The ID number goes through AppUtil.hideId before display; the field is disabled and
        // submitData never reads it.
        etIdcard.setText(AppUtil.hideId(user.getIdcard()));
        tvBirthday.setText(DateUtil.longToString1000(user.getBirthday(),
                "yyyy年MM月dd日"));
        etHeight.setText(user.getHeight());
        etWeight.setText(user.getWeight());
    }

    private void submitData() {
        final String nick = etNick.getText().toString();
        // This is the displayed yyyy年MM月dd日 text; it is only checked for emptiness, and parsed
        // back when no date was picked.
        final String birthday = tvBirthday.getText().toString();
        final String height = etHeight.getText().toString();
        final String weight = etWeight.getText().toString();

        // isPassParam toasts the first problem and returns false, so nothing is sent and no
        // progress dialog appears.
        if (isPassParam(nick, birthday, height, weight)) {
            showProgress();
            // Only height and weight go to the server. On success, birthday (and the nick, when no
            // real name is shown) are written back to the local user from the displayed values.
            StringHashMap hashMap = new StringHashMap();
            hashMap.put("memberId", GlobalInfo.getMainUser().getId());
            hashMap.put("height", height);
            hashMap.put("weight", weight);
            OkHttpManager.postAsync(GetRequestUrl.makeUserInfoUrl(null), hashMap, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    // Dismissed first in both callbacks, so the dialog closes even when the
                    // fragment is no longer added.
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    // getString needs the fragment attached, so the toast is skipped once it has
                    // been removed.
                    if (isAdded()) {
                        ToastUtil.showShort(getContext(), getString(R.string.network_error));
                    }
                }

                @Override
                public void requestSuccess(boolean success, String data) {
                    finishNetData();
                    System.out.println("result-->" + data);
                    if (!success) {
                        if (isAdded()) {
                            ToastUtil.showShort(UserSettingInfoFragment.this.getContext(), data);
                        }
                    } else {
                        User user = GlobalInfo.getMainUser();
                        // The field shows the real name when there is one; only a shown nick is
                        // written back as the nick.
                        if (TextUtils.isEmpty(user.getName())) {
                            user.setNick(nick);
                        }
                        // A picked date takes precedence; otherwise the displayed text, such as
                        // 1990年05月12日, is parsed with the display pattern.
                        if (UserSettingInfoFragment.this.birthday > 0) {
                            user.setBirthday(UserSettingInfoFragment.this.birthday);
                        } else {
                            user.setBirthday(DateUtil.stringToLong(
                                    birthday, "yyyy年MM月dd日"));
                        }
                        user.setHeight(height);
                        user.setWeight(weight);

                        UserDBManager.updateUser(user);

                        // Redraws the form from the updated user, replacing the typed height and
                        // weight with the stored values.
                        initUserData();

                        // The host is UserSettingActivity, or MainActivity through
                        // UserSettingFragment, whose header refreshes when it is shown.
                        if (getActivity() instanceof UserSettingActivity) {
                            ((UserSettingActivity) getActivity()).initUserDataUi();
                        }
                        // A form left before the answer came saves the values but shows nothing.
                        if (!isAdded()) {
                            return;
                        }

                        final String s;
                        // Shows the server's message when there is one, otherwise a fixed success
                        // text.
                        if (data == null || TextUtils.isEmpty(data)) {
                            s = "保存成功";
                        } else {
                            s = data;
                        }

                        Dialog dialog = CustomDialog.createMessageDialog(
                                getContext(), s,
                                getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The clicked button's tag is read as its dialog.
                                        // Confirming closes the settings activity, not MainActivity.
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.dismiss();

                                        if (getActivity() instanceof UserSettingActivity) {
                                            getActivity().finish();
                                        }
                                    }
                                });

                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Checks network, nick, birthday, height and weight in that order and toasts only the first
     * failure.
     */
    private boolean isPassParam(String nick, String birthday, String height,
                                String weight) {
        boolean result = false;
        if (!AppUtil.checkNetworkConnection(getContext())) {
            ToastUtil.showShort(getContext(), getString(R.string.network_error));
        } else if (TextUtils.isEmpty(nick)) {
            ToastUtil.showShort(getContext(), getString(R.string.user_setting_nick_no));
        } else if (TextUtils.isEmpty(birthday)) {
            ToastUtil.showShort(getContext(), getString(R.string.user_setting_birthday_no));
        } else if (TextUtils.isEmpty(height)) {
            ToastUtil.showShort(getContext(), getString(R.string.user_setting_height_no));
        } else if (TextUtils.isEmpty(weight)) {
            ToastUtil.showShort(getContext(), getString(R.string.user_setting_weight_no));
        } else {
            result = true;
        }
        return result;
    }


    private void showProgress() {
        // Back can cancel the dialog but a touch outside cannot. Cancelling only hides it; the
        // request keeps running and its callback still calls finishNetData.
        progressDialog = ProgressDialog.show(getContext(), null,
                "正在发送。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
    }

    private void finishNetData() {
        progressDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Null when no save was started; dismissing here keeps the dialog from outliving the view.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPageEnd so Umeng pairs this page view.
        MobclickAgent.onPageStart("UserSettingInfoFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserSettingInfoFragment");
    }

}
