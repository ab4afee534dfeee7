/*
 * Collects a feedback category and text and posts them with the main user's id to the feedback
 * endpoint. Three category labels act as a single-choice group: each click restyles all three and
 * sets type. Submit checks the text and the network, shows a progress dialog, then sends the
 * request asynchronously. The callback always dismisses the progress dialog first. It then shows
 * either the server message as a toast or a confirmation dialog whose OK button closes the screen.
 * Page start and end events are reported to analytics on resume and pause.
 */
package com.zenmevel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.IOException;

import okhttp3.Request;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitleLayout titleLayout;// 头部布局

    private TextView tvSuggest;
    private TextView tvPerformance;
    private TextView tvOther;
    private EditText etContent;
    private Button btnSubmit;

    /**
     * Only the three values set in initView and onClick are ever assigned.
     */
    private int type; // 类型：0-其他 1-功能建议 2-性能建议
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initTitleView();
    }

    // 初始化界面控件
    private void initView() {
        tvSuggest = (TextView) findViewById(R.id.tv_suggest);
        tvPerformance = (TextView) findViewById(R.id.tv_performance);
        tvOther = (TextView) findViewById(R.id.tv_other);
        etContent = (EditText) findViewById(R.id.et_content);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        tvSuggest.setOnClickListener(this);
        tvPerformance.setOnClickListener(this);
        tvOther.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // Default selection; the highlight and type must stay paired as they are in onClick.
        switchTab(tvSuggest);
        type = 1;
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.feedback2));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 切换tab
    private void switchTab(TextView textView) {
        // All three labels are reset first so that exactly one stays highlighted after the chosen
        // one is styled.
        tvSuggest.setBackgroundResource(R.drawable.shap_circle_border_black);
        tvPerformance.setBackgroundResource(R.drawable.shap_circle_border_black);
        tvOther.setBackgroundResource(R.drawable.shap_circle_border_black);
        tvSuggest.setTextColor(Color.parseColor("#4e4e4e"));
        tvPerformance.setTextColor(Color.parseColor("#4e4e4e"));
        tvOther.setTextColor(Color.parseColor("#4e4e4e"));
        textView.setBackgroundResource(R.drawable.blue_button01);
        textView.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_submit:
                submitData();
                break;
            case R.id.tv_suggest:
                switchTab(tvSuggest);
                type = 1;
                break;
            case R.id.tv_performance:
                switchTab(tvPerformance);
                type = 2;
                break;
            case R.id.tv_other:
                switchTab(tvOther);
                type = 0;
                break;
        }
    }

    private void showProgress() {
        // Replaced on every submit; finishNetData and onDestroy dismiss whichever dialog was
        // created last.
        progressDialog = ProgressDialog.show(this, null, "正在发送。。。");
        // Back can cancel the dialog but a touch outside cannot; the empty cancel listener leaves
        // the request running, so the callback still fires.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    // 提交数据
    private void submitData() {
        String content = etContent.getText().toString();
        // TextUtils.isEmpty checks only null or zero length, so whitespace-only text is sent; text
        // is checked before the network.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShort(this, getString(R.string.feedback_content_no));
            return;
        }
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }
        showProgress();
        StringHashMap hashMap = new StringHashMap();
        // Feedback is filed under the main user, not the identity currently selected.
        hashMap.put("memberId", GlobalInfo.getMainUser().getId());
        hashMap.put("type", type+"");
        hashMap.put("content", content);
        OkHttpManager.postAsync(GetRequestUrl.makeFeedbackUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                // The progress dialog is dismissed before the toast, on both failure and success.
                finishNetData();
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(FeedbackActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                finishNetData();
                System.out.println("result-->" + data);
                if (!success) {
                    // On a non-success response the data string is the message shown.
                    ToastUtil.showShort(FeedbackActivity.this, data);
                } else if (!isFinishing()) {
                    String s;
                    // A null or empty reply falls back to a fixed success message.
                    if (data == null || TextUtils.isEmpty(data)) {
                        s = "提交成功";
                    } else {
                        s = data;
                    }
                    Dialog dialog = CustomDialog.createMessageDialog(FeedbackActivity.this, s,
                            getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Expects CustomDialog to store the dialog as the tag of the
                                    // button's view; a different tag would fail the cast.
                                    Dialog tempDialog = (Dialog) v.getTag();
                                    tempDialog.dismiss();
                                    finish();
                                }
                            });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Dismisses the dialog created by showProgress, which submitData always calls before the
     * request.
     */
    private void finishNetData() {
        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("FeedBackFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("FeedBackFragment");
    }

    @Override
    public void onDestroy() {
        // The null check is needed because the dialog exists only after a submit.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
