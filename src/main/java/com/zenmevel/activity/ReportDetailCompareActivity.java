/*
 * Shows two health reports side by side. It reads hospitals, test ids and health statuses from the
 * launching intent, starts both detail requests back to back, and fills the comparison only once
 * both replies are parsed. Each callback stores its result in its own slot of reports, and only
 * the one that finds the other slot already filled dismisses the progress dialog and calls
 * initUIData, so drawing waits for whichever reply comes last. Until then initUIAndData's
 * placeholders stay and the six comparison rows stay hidden. Any failure shows a toast and
 * dismisses the shared dialog.
 */
package com.zenmevel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.Report;
import com.zenmevel.model.StateData;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.parser.json.ReportParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.ReportCompareView;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;

public class ReportDetailCompareActivity extends BaseActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    /**
     * Parallel arrays taken from the intent: index 0 feeds the left column and index 1 the right,
     * so each needs at least two entries.
     */
    private String[] hospitals;
    private String[] testIds;
    private String[] healthstatus;
    private CustomTitleLayout titleLayout;
    private TextView tvLeftHospital;
    private TextView tvRightHospital;
    private TextView tvLeftResport;
    private TextView tvRightResport;
    private TextView tvLeftScore;
    private TextView tvRightScore;
    private ReportCompareView rcv01;
    private ReportCompareView rcv02;
    private ReportCompareView rcv03;
    private ReportCompareView rcv04;
    private ReportCompareView rcv05;
    private ReportCompareView rcv06;
    private TextView tvHealthState;
    private TextView tvLeftTime;
    private TextView tvRightTime;
    /**
     * One slot per request; a slot is null until that reply has been parsed, which is what the
     * completion checks test.
     */
    private Report[] reports = new Report[2];


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail_compare);
        // The extras are read before initData because the requests index testIds and initUIData
        // indexes hospitals and healthstatus.
        Intent intent = getIntent();
        hospitals = intent.getStringArrayExtra("hospitals");
        testIds = intent.getStringArrayExtra("testIds");
        healthstatus = intent.getStringArrayExtra("healthstatus");
        initView();
        initTitleView();
        initData();
    }

    private void initView() {
        tvLeftHospital = (TextView) findViewById(R.id.tv_left_hospital);
        tvRightHospital = (TextView) findViewById(R.id.tv_right_hospital);
        tvLeftResport = (TextView) findViewById(R.id.tv_left_report);
        tvRightResport = (TextView) findViewById(R.id.tv_right_report);
        tvLeftScore = (TextView) findViewById(R.id.tv_left_score);
        tvRightScore = (TextView) findViewById(R.id.tv_right_score);
        rcv01 = (ReportCompareView) findViewById(R.id.rcv01);
        rcv02 = (ReportCompareView) findViewById(R.id.rcv02);
        rcv03 = (ReportCompareView) findViewById(R.id.rcv03);
        rcv04 = (ReportCompareView) findViewById(R.id.rcv04);
        rcv05 = (ReportCompareView) findViewById(R.id.rcv05);
        rcv06 = (ReportCompareView) findViewById(R.id.rcv06);
        tvHealthState = (TextView) findViewById(R.id.tv_health_state);
        tvLeftTime = (TextView) findViewById(R.id.tv_left_time);
        tvRightTime = (TextView) findViewById(R.id.tv_right_time);

    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.report_compare));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setBackgroundResource(R.color.blue_bg4);
    }

    private void initData() {
        // Placeholders are set before the requests so the screen shows "--" and no rows until both
        // reports arrive.
        initUIAndData();
        getNetData01();
        getNetData02();

    }

    private void initUIAndData() {
        tvLeftHospital.setText("");
        tvRightHospital.setText("");
        tvLeftResport.setText("--");
        tvRightResport.setText("--");
        tvLeftScore.setText("--");
        tvRightScore.setText("--");
        rcv01.initData(0, 0, "--");
        rcv02.initData(0, 0, "--");
        rcv03.initData(0, 0, "--");
        rcv04.initData(0, 0, "--");
        rcv05.initData(0, 0, "--");
        rcv06.initData(0, 0, "--");
        rcv01.setVisibility(View.GONE);
        rcv02.setVisibility(View.GONE);
        rcv03.setVisibility(View.GONE);
        rcv04.setVisibility(View.GONE);
        rcv05.setVisibility(View.GONE);
        rcv06.setVisibility(View.GONE);
        tvHealthState.setText("--");
    }


    @Override
    public void onClick(View v) {

    }

    private void getNetData01() {
        // When offline only a toast is shown; the matching slot in reports stays null, so the
        // comparison is never drawn.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));


        } else {
            showProgress();
            // The request pairs the left report's test id with the current user's id.
            final StringHashMap map = new StringHashMap();
            map.put("testId", testIds[0]);
            map.put("memberId", GlobalInfo.getCurrentUser().getId());
            OkHttpManager.postAsync(GetRequestUrl.makeReportDetailUrl(null), map,
                    new OkHttpManager.DataCallBack() {
                        @Override
                        public void requestFailure(Request request, IOException e) {
                            LogUtil.i("e-->" + e);

                            ToastUtil.showShort(ReportDetailCompareActivity.this, e.toString());
                            // The progress dialog is shared by both requests, so dismissing it
                            // here hides it for the other request as well.
                            finishNetData();
                        }

                        @Override
                        public void requestSuccess(final boolean isSuccess, final String data) {
                            System.out.println("data-->" + data);
                            if (!isSuccess) {
                                ToastUtil.showShort(ReportDetailCompareActivity.this, data);
                                finishNetData();
                            } else {
                                ReportParser reportParser = new ReportParser();
                                try {
                                    reports[0] = reportParser.parseDetial(data);
                                    // Completion check: if report 1 arrived first, its callback
                                    // saw reports[0] null and did nothing; this callback now sees
                                    // reports[1] set and draws the comparison.
                                    if (reports[1] != null) {
                                        finishNetData();
                                        initUIData();
                                    }


                                } catch (JSONException e) {
                                    ToastUtil.showShort(ReportDetailCompareActivity.this, e.toString());
                                    finishNetData();
                                    e.printStackTrace();

                                }

                            }

                        }
                    });


        }

    }

    private void getNetData02() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));

        } else {
            showProgress();
            final StringHashMap map = new StringHashMap();
            // Same request as getNetData01, but for the right report, stored in reports[1].
            map.put("testId", testIds[1]);
            map.put("memberId", GlobalInfo.getCurrentUser().getId());
            OkHttpManager.postAsync(GetRequestUrl.makeReportDetailUrl(null), map,
                    new OkHttpManager.DataCallBack() {
                        @Override
                        public void requestFailure(Request request, IOException e) {
                            LogUtil.i("e-->" + e);
                            ToastUtil.showShort(ReportDetailCompareActivity.this, e.toString());
                            finishNetData();
                        }

                        @Override
                        public void requestSuccess(final boolean isSuccess, final String data) {
                            System.out.println("data-->" + data);
                            if (!isSuccess) {
                                ToastUtil.showShort(ReportDetailCompareActivity.this, data);
                                finishNetData();
                            } else {
                                ReportParser reportParser = new ReportParser();
                                try {
                                    reports[1] = reportParser.parseDetial(data);

                                    // Mirror of the check in getNetData01: whichever of the two
                                    // replies is parsed second triggers the single initUIData
                                    // call.
                                    if (reports[0] != null) {
                                        finishNetData();
                                        initUIData();
                                    }
                                } catch (JSONException e) {
                                    ToastUtil.showShort(ReportDetailCompareActivity.this, e.toString());
                                    finishNetData();
                                    e.printStackTrace();

                                }


                            }

                        }
                    });


        }

    }

    private void initUIData() {
        // reports is created with two slots and never reassigned, so this test always passes; that
        // both slots are filled is ensured by the callers' completion checks.
        if (reports != null && reports.length >= 2) {
            // With a hospital name, the name is shown and the label reads as a physical
            // examination report. Otherwise the hospital text is made INVISIBLE, keeping its
            // space, and the label reads as a self-check report.
            if (hospitals != null && hospitals[0] != null) {
                tvLeftHospital.setVisibility(View.VISIBLE);
                tvLeftHospital.setText(hospitals[0]);
                tvLeftResport.setText("体检报告");
            } else {
                tvLeftHospital.setVisibility(View.INVISIBLE);
                tvLeftResport.setText("自检报告");
            }
            if (hospitals != null && hospitals[1] != null) {
                tvRightHospital.setVisibility(View.VISIBLE);
                tvRightHospital.setText(hospitals[1]);
                tvRightResport.setText("体检报告");
            } else {
                tvRightHospital.setVisibility(View.INVISIBLE);
                tvRightResport.setText("自检报告");
            }
            // Each side's score comes from its health status and its risk evaluation list. If left
            // is 80 and right is 72, the left is greater and the state reads "上升" (rise). If left
            // is lower it reads "下降" (fall), and equal scores read as unchanged.
            int leftHealth = ZenmevelUtil.getHealthScore(healthstatus[0], reports[0].getRiskEvaluate());
            int rightHealth = ZenmevelUtil.getHealthScore(healthstatus[1], reports[1].getRiskEvaluate());
            tvLeftScore.setText(leftHealth + "");
            tvRightScore.setText(rightHealth + "");
            if (leftHealth > rightHealth) {
                tvHealthState.setText("上升");
            } else if (leftHealth < rightHealth) {
                tvHealthState.setText("下降");
            } else {
                tvHealthState.setText("保持之前水平");
            }
            // Test times are formatted with the pattern given here, such as 2-digit month and day
            // and a 24-hour clock.
            tvLeftTime.setText(DateUtil.longToString(reports[0].getTest_time(), "yyyy/MM/dd HH:mm"));
            tvRightTime.setText(DateUtil.longToString(reports[1].getTest_time(), "yyyy/MM/dd HH:mm"));
            // Pairs the items by position, up to the shorter list, and only positions 0 to 5 have
            // a row. For lists of 4 and 7 items, rcv01 to rcv04 are filled and shown, while rcv05
            // and rcv06 stay hidden. The row label is taken from the left report's item only.
            for (int i = 0; i < reports[0].getRiskEvaluate().size() && i < reports[1].getRiskEvaluate().size(); i++) {

                StateData leftStateData = reports[0].getRiskEvaluate().get(i);
                StateData rightStateData = reports[1].getRiskEvaluate().get(i);
                switch (i) {
                    case 0:
                        rcv01.initData(leftStateData.getScore(), rightStateData.getScore(), leftStateData.getElement());
                        rcv01.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        rcv02.initData(leftStateData.getScore(), rightStateData.getScore(), leftStateData.getElement());
                        rcv02.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        rcv03.initData(leftStateData.getScore(), rightStateData.getScore(), leftStateData.getElement());
                        rcv03.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        rcv04.initData(leftStateData.getScore(), rightStateData.getScore(), leftStateData.getElement());
                        rcv04.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        rcv05.initData(leftStateData.getScore(), rightStateData.getScore(), leftStateData.getElement());
                        rcv05.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        rcv06.initData(leftStateData.getScore(), rightStateData.getScore(), leftStateData.getElement());
                        rcv06.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            }


        }
    }

    private void showProgress() {
        // The dialog is created once and reused: the first request creates it, and the second
        // request's call re-shows the same instance. The back key can still cancel it, which does
        // nothing else, but touching outside cannot.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, "加载中...");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        } else {

            progressDialog.show();
        }
    }

    private void finishNetData() {
        // The dialog is still null if no request was started, for example when offline.
        if (progressDialog != null) {

            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {

        // Dismisses a dialog that may still be showing when the activity goes away, so its window
        // is not left attached.
        if (progressDialog != null) {
            progressDialog.dismiss();

        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

}
