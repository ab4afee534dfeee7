/*
 * Lets the user choose which exam items to run, showing only the items the server allows. onCreate
 * fetches the allowed items by posting the current user's profile; the reply becomes data, and
 * initUI shows or hides the five item labels. Each label toggles its own selected state, and
 * judgeSelectd, selectAll and selectNoAll keep the select-all label and isTxtAll consistent with
 * the visible items. startTest copies the selections into a ReportParam, adds the report and test
 * ids from data and opens the first selected item's screen in a fixed order. Tapping the error
 * panel repeats the fetch.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.ReportParam;
import com.zenmevel.model.User;
import com.zenmevel.parser.json.ReportParamParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class TestSelectActivity extends BaseActivity
        implements View.OnClickListener {
    //标题
    private CustomTitleLayout titleLayout;

    /**
     * Intent extra key under which the ReportParam is handed to the next exam screen.
     */
    public static final String PARAM_REPORT = "reportParam";

    private Button btnSubmit;//提交
    private TextView tvFace;//面部
    private TextView tvHeart;//心音
    private TextView tvAsk;//病史问卷
    private TextView tvVoice;//语音
    private TextView tvTongue;//舌相
    private TextView tvSelectAll;//全选按钮
    /**
     * True means the label reads "全选" and the next tap selects everything; false means it reads
     * "取消全选" and the next tap clears. It starts true, as the label does.
     */
    private boolean isTxtAll = true;//判断全选按钮

    /**
     * Stays null until a fetch succeeds and parses; startTest refuses to proceed while it is null.
     */
    private ReportParam data;
    private ProgressDialog progressDialog;

    /**
     * Exactly one of llError and llContent is visible after each fetch, switched by finishNetData.
     */
    private LinearLayout llError;
    private LinearLayout llContent;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_select);

        initView();
        initTitleView();
        getNetData();
    }

    private void initView() {
        tvFace = (TextView) findViewById(R.id.tv_face);
        tvHeart = (TextView) findViewById(R.id.tv_heart);
        tvAsk = (TextView) findViewById(R.id.tv_ask);
        tvVoice = (TextView) findViewById(R.id.tv_voice);
        tvTongue = (TextView) findViewById(R.id.tv_tongue);
        tvSelectAll = (TextView) findViewById(R.id.tv_select_all);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        llError = (LinearLayout) findViewById(R.id.ll_error);

        tvFace.setOnClickListener(this);
        tvHeart.setOnClickListener(this);
        tvAsk.setOnClickListener(this);
        tvVoice.setOnClickListener(this);
        tvTongue.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        llError.setOnClickListener(this);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle("体检项目");
        titleLayout.setIvLeft(R.drawable.ic_arrow_left_white, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit://提交
                startTest();
                break;
            case R.id.ll_error:
                getNetData();
                break;
            case R.id.tv_heart://心音
                // Each item tap flips its own selection and then lets judgeSelectd update the
                // select-all label.
                tvHeart.setSelected(tvHeart.isSelected() ? false : true);
                judgeSelectd(tvHeart.isSelected());
                break;
            case R.id.tv_face://面相
                tvFace.setSelected(tvFace.isSelected() ? false : true);
                judgeSelectd(tvFace.isSelected());
                break;
            case R.id.tv_tongue://舌相
                tvTongue.setSelected(tvTongue.isSelected() ? false : true);
                judgeSelectd(tvTongue.isSelected());
                break;
            case R.id.tv_voice://语音
                tvVoice.setSelected(tvVoice.isSelected() ? false : true);
                judgeSelectd(tvVoice.isSelected());
                break;
            case R.id.tv_ask://病史问卷
                tvAsk.setSelected(tvAsk.isSelected() ? false : true);
                judgeSelectd(tvAsk.isSelected());
                break;
            case R.id.tv_select_all://一键设置
                // isTxtAll decides the direction: a tap either selects all visible items or clears
                // them, and the called method also flips the label.
                if (isTxtAll) {
                    selectAll();
                } else {
                    selectNoAll();
                }
                break;
        }
    }


    //判断选择情况
    private void judgeSelectd(boolean isSelected) {
        // Turning an item on changes the label only when every visible item is now selected;
        // turning any item off always resets it to "全选".
        if (isSelected) {//判断所有的按钮是否被选中了
            boolean isAll = isAll();
            if (isAll) {//如果全部被选中了
                isTxtAll = false;
                tvSelectAll.setText("取消全选");
            }
        } else {
            isTxtAll = true;
            tvSelectAll.setText("全选");
        }
    }

    //判断是否全部被选中
    private boolean isAll() {
        // Checks visible items in the order face, tongue, voice, heart, ask and returns false at
        // the first visible unselected one; with face hidden, tongue and voice selected and heart
        // not, the result is false at heart. When no item is visible it stays false.
        boolean isAll = false;

        if (tvFace.getVisibility() == View.VISIBLE) {
            isAll = tvFace.isSelected();
            if (!isAll) {
                return isAll;
            }
        }
        if (tvTongue.getVisibility() == View.VISIBLE) {
            isAll = tvTongue.isSelected();
            if (!isAll) {
                return isAll;
            }
        }
        if (tvVoice.getVisibility() == View.VISIBLE) {
            isAll = tvVoice.isSelected();
            if (!isAll) {
                return isAll;
            }
        }
        if (tvHeart.getVisibility() == View.VISIBLE) {
            isAll = tvHeart.isSelected();
            if (!isAll) {
                return isAll;
            }
        }
        if (tvAsk.getVisibility() == View.VISIBLE) {
            isAll = tvAsk.isSelected();
        }
        return isAll;
    }

    //全部不选
    private void selectNoAll() {
        // Only visible items are touched; hidden ones were already cleared by initUI, so they stay
        // unselected.
        isTxtAll = true;
        tvSelectAll.setText("全选");
        if (tvFace.getVisibility() == View.VISIBLE) {
            tvFace.setSelected(false);
        }
        if (tvTongue.getVisibility() == View.VISIBLE) {
            tvTongue.setSelected(false);
        }
        if (tvVoice.getVisibility() == View.VISIBLE) {
            tvVoice.setSelected(false);
        }
        if (tvHeart.getVisibility() == View.VISIBLE) {
            tvHeart.setSelected(false);
        }
        if (tvAsk.getVisibility() == View.VISIBLE) {
            tvAsk.setSelected(false);
        }
    }

    //全选
    private void selectAll() {
        // Hidden items keep their cleared state, so select-all never marks an item the server did
        // not offer.
        isTxtAll = false;
        tvSelectAll.setText("取消全选");
        if (tvFace.getVisibility() == View.VISIBLE) {
            tvFace.setSelected(true);
        }
        if (tvTongue.getVisibility() == View.VISIBLE) {
            tvTongue.setSelected(true);
        }
        if (tvVoice.getVisibility() == View.VISIBLE) {
            tvVoice.setSelected(true);
        }
        if (tvHeart.getVisibility() == View.VISIBLE) {
            tvHeart.setSelected(true);
        }
        if (tvAsk.getVisibility() == View.VISIBLE) {
            tvAsk.setSelected(true);
        }
    }


    private void startTest() {
        //获取体检的项目
        ReportParam reportParam = new ReportParam();
        // All five flags are recorded even though only one target screen is opened, so the
        // ReportParam carries the full selection onward.
        reportParam.setShowFace(tvFace.isSelected());
        reportParam.setShowTongue(tvTongue.isSelected());
        reportParam.setShowVoice(tvVoice.isSelected());
        reportParam.setShowHeart(tvHeart.isSelected());
        reportParam.setShowAsk(tvAsk.isSelected());
        // A missing server reply is treated as a network error, because the report and test ids
        // come only from data.
        if (data == null) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }
        reportParam.setReport_id(data.getReport_id());
        reportParam.setTest_id(data.getTest_id());

        //获取需要体检的项目
        Class<?> cls = null;
        // The first selected item in this order wins: face, tongue, voice, heart, ask. With tongue
        // and heart selected, TongueActivity opens.
        if (tvFace.isSelected()) {
            // the past cases are asked first; their screen opens the face step
            cls = PastCaseActivity.class;
        } else if (tvTongue.isSelected()) {
            cls = TongueActivity.class;
        } else if (tvVoice.isSelected()) {
            cls = VoiceOtherActivity.class;
        } else if (tvHeart.isSelected()) {
            cls = HeartActivity.class;
        } else if (tvAsk.isSelected()) {
            // Without a test id the newer question screen is used; with one, AskActivity is opened
            // instead.
            if (tvAsk.isSelected() && (data.getTest_id() == null || TextUtils.isEmpty(data.getTest_id()))) {
                cls = AskNewActivity.class;
            } else {
                cls = AskActivity.class;
            }
        }

        // cls stays null only when no item is selected.
        if (cls == null) {
            ToastUtil.showShort(this, "请选择你要体检的项目");
        } else {
            Intent intent = new Intent(this, cls);
            intent.putExtra(PARAM_REPORT, reportParam);
            startActivity(intent);
            // This screen is finished so going back from the exam does not return to the
            // selection.
            finish();
        }
    }


    /**
     * 获取服务器数据
     */
    private void getNetData() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
        } else {
            // Avoids stacking a second progress dialog when a retry tap arrives while one is still
            // showing.
            if (progressDialog == null || !progressDialog.isShowing()) {
                showProgress();
            }

            Map<String, String> maps = new HashMap<>();
            maps.put("memberId", GlobalInfo.getCurrentUser().getId());
            User user = GlobalInfo.getCurrentUser();
            maps.put("u_name", ZenmevelUtil.getName(user));
            // Any gender value other than 1 is sent as "女".
            String sex = "男";
            if (user.getGender() != 1) {
                sex = "女";
            }
            maps.put("u_sex", sex);
            maps.put("u_tel", user.getTelephone());
            // A birthday of 0 is sent as the fixed default date; any other value is formatted as
            // yyyy-MM-dd.
            String birthday = "1990-01-01";
            if (user.getBirthday() != 0L) {
                birthday = DateUtil.longToString1000(user.getBirthday(), "yyyy-MM-dd");
            }
            maps.put("u_birthday", birthday);
            maps.put("u_province", user.getProvince());
            maps.put("u_city", user.getCity());
            maps.put("u_area", user.getDistrict());


            // The fetched reply decides which items appear; until it arrives, the layout's initial
            // visibility applies.
            OkHttpManager.postAsync(GetRequestUrl.makeTestItems(null), maps,
                    new OkHttpManager.DataCallBack() {

                        @Override
                        public void requestFailure(Request request, IOException e) {
                            LogUtil.i("IOException-->" + e.toString());
                            finishNetData(false);
                            ToastUtil.showShort(TestSelectActivity.this, getString(R.string.network_error));
                        }


                        @Override
                        public void requestSuccess(boolean success, String result) throws Exception {
                            // A reply with success false shows the error panel, where a tap
                            // retries; on success the reply is parsed and the items are shown or
                            // hidden.
                            if (!success) {
                                finishNetData(false);
                            } else {
                                finishNetData(true);

                                ReportParamParser paramParser = new ReportParamParser();
                                data = paramParser.parse(result);
                                initUI();
                            }
                        }
                    });
        }
    }


    //根据获取到的值初始化UI
    private void initUI() {
        // A null parse result leaves the labels as they are, although the content panel has
        // already been shown.
        if (data != null) {
            if (data.isShowFace()) {
                tvFace.setVisibility(View.VISIBLE);
            } else {
                tvFace.setVisibility(View.GONE);
                // Hiding an item also clears its selection so isAll, select-all and startTest
                // ignore it.
                tvFace.setSelected(false);
            }

            if (data.isShowTongue()) {
                tvTongue.setVisibility(View.VISIBLE);
            } else {
                tvTongue.setVisibility(View.GONE);
                tvTongue.setSelected(false);
            }

            if (data.isShowVoice()) {
                tvVoice.setVisibility(View.VISIBLE);
            } else {
                tvVoice.setVisibility(View.GONE);
                tvVoice.setSelected(false);
            }

            if (data.isShowHeart()) {
                tvHeart.setVisibility(View.VISIBLE);
            } else {
                tvHeart.setVisibility(View.GONE);
                tvHeart.setSelected(false);
            }
            if (data.isShowAsk()) {
                tvAsk.setVisibility(View.VISIBLE);
            } else {
                tvAsk.setVisibility(View.GONE);
                tvAsk.setSelected(false);
            }
        }
    }


    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "检测更新。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void finishNetData(boolean isSuccess) {
        if (progressDialog != null)
            progressDialog.dismiss();

        // Shows the content on success and the error panel, where a tap retries, on any failure.
        if (isSuccess) {
            llError.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE);
        } else {
            llError.setVisibility(View.VISIBLE);
            llContent.setVisibility(View.GONE);
        }
    }

}
