/*
 * Runs a ten-item activity rating form (eating, bathing, dressing, stair climbing and similar) and
 * submits its total score for the current member. initView binds each SportTableView row to its
 * title; the submit button drives requestNetwork, which checks the network and checks that every
 * row has a score, sums the rows and posts the total. On a successful reply a message dialog is
 * shown. Only when the user taps its button is the score stored in preferences, in the in-memory
 * current user and in the user database, before the screen either moves on or closes.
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

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.UserDBManager;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.User;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.SportTableView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class SportTableActivity extends BaseActivity
        implements View.OnClickListener {

    //标题
    private CustomTitleLayout titleLayout;
    private Button btnSubmit;
    private ProgressDialog progressDialog;
    /**
     * Optional check id from the launching intent; getStringExtra returns null when the extra is
     * absent, so this can be null even though it starts as "".
     */
    private String checkid = "";

    //获取所有id
    private int[] ids = new int[]{R.id.rl01, R.id.rl02, R.id.rl03, R.id.rl04, R.id.rl05,
            R.id.rl06, R.id.rl07, R.id.rl08, R.id.rl09, R.id.rl10};

    /**
     * Parallel to ids: titles[i] labels the row whose view id is ids[i], so both arrays must keep
     * the same length and order.
     */
    private String[] titles = new String[]{"进食", "洗澡", "修饰", "穿衣", "控制大便", "控制小便",
            "如厕", "床椅移动", "平地行走", "上下楼梯"};
    /**
     * Filled by initView in the order of ids; sized from ids so the two cannot drift apart.
     */
    private SportTableView[] sportTableViews = new SportTableView[ids.length];

    /**
     * Total of all row scores, rebuilt on each submit and read later by the success dialog's click
     * handler.
     */
    private int scroe = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_table);
        LogUtil.i("血压-->onCreate");
        initView();
        initTitleView();
        checkid = getIntent().getStringExtra("checkid");
    }

    private void initView() {
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        for (int i = 0; i < ids.length; i++) {
            sportTableViews[i] = (SportTableView) findViewById(ids[i]);
            sportTableViews[i].setTitleText(titles[i]);
        }
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.health_assist));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvRight(getString(R.string.health_tendency),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SportTableActivity.this, SportMapActivity.class);
                        startActivity(intent);
                    }
                });
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                requestNetwork();
                break;
        }
    }

    //判断是否全部填写完成
    private boolean isConfig() {
        // A negative score from a row counts as not yet answered, so one unanswered row makes the
        // form incomplete.
        boolean flag = true;
        for (int i = 0; i < sportTableViews.length; i++) {
            if (sportTableViews[i].getScore() < 0) {
                flag = false;
                break;
            }
        }
        return flag;
    }


    /**
     * Failed checks call finishNetData, which does nothing when no progress dialog exists yet, so
     * the early branches need no separate guard.
     */
    private void requestNetwork() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else if (!isConfig()) {
            ToastUtil.showShort(this, "还未选择完全");
            finishNetData();
        } else {
            //计算总分
            scroe = 0;
            // Reset to 0 just above so a repeated submit does not add onto the previous total; for
            // example, ten rows scoring 10 each give 100.
            for (int i = 0; i < sportTableViews.length; i++) {
                scroe += sportTableViews[i].getScore();
            }

            showProgress();

            Map<String, String> maps = new HashMap<>();
            maps.put("memberId", GlobalInfo.getCurrentUser().getId());
            maps.put("adlGrade", scroe + "");
            // Adds checkId only when a non-empty id arrived, so an absent extra sends no key at
            // all.
            if (checkid != null && !TextUtils.isEmpty(checkid)) {
                maps.put("checkId", checkid + "");
            }
            OkHttpManager.postAsync(GetRequestUrl.makeHealthAdlUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(SportTableActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean success, String data) throws Exception {
                    finishNetData();
                    System.out.println("result-->" + data);
                    // On failure the server text in data is shown as the toast; on success the
                    // dialog is skipped if the activity is already finishing, since a dialog
                    // cannot be attached to a closing window.
                    if (!success) {
                        ToastUtil.showShort(SportTableActivity.this, data);
                    } else if (!isFinishing()) {
                        //保存成功
                        Dialog dialog = CustomDialog.createMessageDialog(SportTableActivity.this,
                                "提交成功", "ok", new View.OnClickListener() {
                                    // Runs only after the user confirms, so nothing is saved
                                    // locally if the dialog is dismissed some other way.
                                    @Override
                                    public void onClick(View v) {
                                        //保存分数
                                        SPUtil.put(SportTableActivity.this, "sport_scroe", scroe);
                                        //保存数据库
                                        User user = GlobalInfo.getCurrentUser();
                                        // The same scroe goes to preferences, to the in-memory
                                        // user through initCurrentUser and to the database row,
                                        // keeping all three copies in step.
                                        user.setSport_score(scroe);
                                        GlobalInfo.initCurrentUser(user);
                                        LogUtil.i("活动-->adl-->" + user.getSport_score());
                                        UserDBManager.updateKey(user.getId(), "sport_score", "" + scroe);


                                        // Only a full 100 continues to SportHandActivity, passing
                                        // checkid on; any lower total just closes this screen.
                                        if (scroe == 100) {
                                            Intent intent = new Intent(SportTableActivity.this,
                                                    SportHandActivity.class);
                                            if (checkid != null && !TextUtils.isEmpty(checkid)) {
                                                intent.putExtra("checkid", checkid);
                                            }
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            finish();
                                        }

                                    }
                                });
                        dialog.show();
                    }
                }
            });

        }
    }

    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "正在提交。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void finishNetData() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Dismissed before destruction so the progress window is not left attached to a destroyed
        // activity.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
