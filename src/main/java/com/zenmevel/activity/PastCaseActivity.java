/*
 * Lets the user mark any of six past conditions by tapping their labels, then continue to the face
 * step. Each tap flips a label's selected state and recolours it, so the views themselves hold the
 * choices. The first window focus change shows a notes dialog that the back key and outside taps
 * can't close. The submit button opens FaceActivity with the report parameter this activity was
 * started with. getNetData posts the current time to the health URL, and its callbacks dismiss the
 * dialog that showProgress creates.
 */
package com.zenmevel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmevel.R;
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

public class PastCaseActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitleLayout titleLayout;
    /**
     * One label per condition; the selected flag of each label is the only record of the user's
     * choice.
     */
    private TextView tvHighBlood;
    private TextView tvHeart;
    private TextView tvDiabetes;
    private TextView tvTumour;
    private TextView tvGout;
    private TextView tvStroke;
    private Button btnSubmit;

    /**
     * Created only in showProgress and dismissed in finishNetData, so showProgress has to run
     * before any request reaches its callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * True until the first window focus change, so the notes dialog is shown once per activity
     * instance.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_case);
        initView();
        initTitleView();
    }

    private void initView() {
        tvHighBlood = (TextView) findViewById(R.id.tv_high_blood);
        tvHeart = (TextView) findViewById(R.id.tv_heart);
        tvDiabetes = (TextView) findViewById(R.id.tv_diabetes);
        tvTumour = (TextView) findViewById(R.id.tv_tumour);
        tvGout = (TextView) findViewById(R.id.tv_gout);
        tvStroke = (TextView) findViewById(R.id.tv_stroke);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        // All six labels and the submit button share onClick, which dispatches on the view id.
        tvHighBlood.setOnClickListener(this);
        tvHeart.setOnClickListener(this);
        tvDiabetes.setOnClickListener(this);
        tvTumour.setOnClickListener(this);
        tvGout.setOnClickListener(this);
        tvStroke.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }


    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.sizhen));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PastCaseActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Only FaceActivity is started here, with the exam's reportParam. The selected states
                // of the labels stay in this activity's views and are not put into the intent.
                Intent intent = new Intent(this, FaceActivity.class);
                // Passes on whatever object arrived under TestSelectActivity.PARAM_REPORT; if none
                // arrived, the extra is null.
                intent.putExtra(TestSelectActivity.PARAM_REPORT, getIntent().getSerializableExtra(TestSelectActivity.PARAM_REPORT));
                startActivity(intent);
                
                break;
            case R.id.tv_high_blood:
                // Toggle pattern shared by all six cases: the selected flag flips, then blue_bg
                // marks a selected label and black_txt an unselected one. Example: a first tap on
                // tvHighBlood selects it and turns it blue, and a second tap returns it to black.
                tvHighBlood.setSelected(tvHighBlood.isSelected() ? false : true);
                if (tvHighBlood.isSelected()) {
                    tvHighBlood.setTextColor(getResources().getColor(R.color.blue_bg));
                } else {
                    tvHighBlood.setTextColor(getResources().getColor(R.color.black_txt));
                }
                break;
            case R.id.tv_heart:
                tvHeart.setSelected(tvHeart.isSelected() ? false : true);
                if (tvHeart.isSelected()) {
                    tvHeart.setTextColor(getResources().getColor(R.color.blue_bg));
                } else {
                    tvHeart.setTextColor(getResources().getColor(R.color.black_txt));
                }
                break;
            case R.id.tv_diabetes:
                tvDiabetes.setSelected(tvDiabetes.isSelected() ? false : true);
                if (tvDiabetes.isSelected()) {
                    tvDiabetes.setTextColor(getResources().getColor(R.color.blue_bg));
                } else {
                    tvDiabetes.setTextColor(getResources().getColor(R.color.black_txt));
                }
                break;
            case R.id.tv_tumour:
                tvTumour.setSelected(tvTumour.isSelected() ? false : true);
                if (tvTumour.isSelected()) {
                    tvTumour.setTextColor(getResources().getColor(R.color.blue_bg));
                } else {
                    tvTumour.setTextColor(getResources().getColor(R.color.black_txt));
                }
                break;
            case R.id.tv_gout:
                tvGout.setSelected(tvGout.isSelected() ? false : true);
                if (tvGout.isSelected()) {
                    tvGout.setTextColor(getResources().getColor(R.color.blue_bg));
                } else {
                    tvGout.setTextColor(getResources().getColor(R.color.black_txt));
                }
                break;
            case R.id.tv_stroke:
                tvStroke.setSelected(tvStroke.isSelected() ? false : true);
                if (tvStroke.isSelected()) {
                    tvStroke.setTextColor(getResources().getColor(R.color.blue_bg));
                } else {
                    tvStroke.setTextColor(getResources().getColor(R.color.black_txt));
                }
                break;

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus change, whether focus was gained or lost; without the flag the
        // dialog would reappear every time the window regained focus, such as after the dialog
        // itself closes.
        if (isFirst) {
            isFirst = false;
            Dialog dialog = CustomDialog.createNotesDialog(this);
            // Both the back key and taps outside are disabled for this dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }
    }

    /**
     * 获取服务器数据
     */
    private void getNetData() {
        // With no connection only a toast is shown and no request is sent.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }

        StringHashMap hashMap = new StringHashMap();
        // The only parameter is the current time in milliseconds, sent as a decimal string.
        hashMap.put("date", "" + System.currentTimeMillis());

        OkHttpManager.postAsync(GetRequestUrl.makeHealthUrl(null), hashMap, new OkHttpManager
                .DataCallBack() {

            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(PastCaseActivity.this, getString(R.string.network_error));
                // Failure and success both dismiss the progress dialog before anything else is
                // reported.
                finishNetData();
            }

            @Override
            public void requestSuccess(boolean status, String result) {
                // 服务器返回的结果就在result里
                System.out.println("result-->" + result);
                finishNetData();
                // On a false status the result text is shown as the error; on success the result
                // is only printed to standard output.
                if (!status) {
                    ToastUtil.showShort(PastCaseActivity.this, result);
                }
            }
        });
    }


    private void showProgress() {
        // The dialog can be closed with back but not by tapping outside it.
        progressDialog = ProgressDialog.show(this, null, "正在提交。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // The cancel listener is empty, so cancelling only hides the dialog; the pending request
        // still runs and still calls finishNetData.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    private void finishNetData() {
        // Dismisses the dialog created by showProgress and expects that dialog to exist.
        progressDialog.dismiss();
    }

}
