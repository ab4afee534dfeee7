/*
 * Loads one report by the id passed in the launching Intent, posts a detail request, parses the
 * JSON reply with ReportParser and fills a screen of collapsible sections: age, constitution,
 * state table, risk, sex, area, five-six tables, plan and summary. onCreate binds views, then init
 * resets every section to expanded and empty before the request, so a reply only ever writes onto
 * a cleared screen. Each section header toggles its own content and arrow in onClick. A separate
 * paid query runs from btnMore and either starts a WXPay order or calls initMajorUi, depending on
 * the reply text. One ProgressDialog field is shared by both requests.
 */
package com.zenmevel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.AreaFeature;
import com.zenmevel.model.FiveSix;
import com.zenmevel.model.Integral;
import com.zenmevel.model.Physique;
import com.zenmevel.model.Program;
import com.zenmevel.model.Report;
import com.zenmevel.model.SexFeature;
import com.zenmevel.model.StateData;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.parser.json.ReportParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.statisticalchart.ChartTableView;
import com.zenmevel.widget.statisticalchart.HistogramView;
import com.zenmevel.widget.statisticalchart.TableCommonView;
import com.zenmevel.patient.wxapi.WXPay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

/**
 * Registers itself as the click listener for every section header and btnMore, so onClick
 * dispatches on the view id.
 */
public class ReportDetailActivity extends BaseActivity implements View.OnClickListener {

    // 全局
    private CustomTitleLayout titleLayout;
    /**
     * Each section uses three views: a clickable header row, an arrow icon that shows the state,
     * and a content container whose visibility onClick toggles.
     */
    private LinearLayout llReportAge;
    private ImageView ivAgeArrow;
    private LinearLayout llReportAgeContent;
    // 年龄
    private TextView tvAgeFeature;

    private LinearLayout llReportPhysiqueDiscern;
    private ImageView ivPhysiqueDiscernArrow;
    private LinearLayout llReportPhysiqueDiscernContent;
    // 阴阳
    private TextView tvYinyang;
    // 五形
    private TextView tvFive;
    // 九体
    private TextView tvNine;
    /**
     * Filled by initUIData from the integral lists of the "yinyang", "five" and "nine"
     * constitution entries, and hidden when that list is empty.
     */
    private HistogramView histogramYinyang, histogramFive, histogramNine;

    private LinearLayout llReportPostureDiscern;
    private ImageView ivPostureDiscernArrow;
    private LinearLayout llReportPostureDiscernContent;
    // 状态表格
    private ChartTableView tableView;
    private HistogramView histogramNature, histogramConclusion;

    private LinearLayout llReportRisk;
    private ImageView ivRiskArrow;
    private LinearLayout llReportRiskContent;
    // 风险评估
    private HistogramView histogramRiskView;

    private LinearLayout llReportSex;
    private ImageView ivSexArrow;
    private LinearLayout llReportSexContent;
    // 性别特征
    private TextView tvSexFeature;

    private LinearLayout llReportAreaFeature;
    private ImageView ivAreaFeatureArrow;
    private LinearLayout llReportAreaFeatureContent;
    // 地域特征
    private TextView tvAreaFeature;

    private LinearLayout llReportFiveSix;
    private ImageView ivFiveSixArrow;
    private LinearLayout llReportFiveSixContent;
    // 五六运气
    private TextView tvFiveSixConclusion;
    /**
     * Each table gets one eight-column row, built by dealFiveSix in the same order as its header
     * titles.
     */
    private TableCommonView tableBirth, tableNow;

    private LinearLayout llReportProgram;
    private ImageView ivProgramArrow;
    private LinearLayout llReportProgramContent;
    // 方案计划
    private TextView tvMedicinalTea;
    private TextView tvTea;
    private TextView tvMedicinedDiet;
    private TextView tvMusic;
    private TextView tvMotion;

    // 总结
    private LinearLayout llResult;
    private TextView tvReportTime;
    private TextView tvReportResult;

    /**
     * Starts getPayedSearchData; initMajorUi sets its visibility.
     */
    private Button btnMore;

    /**
     * report holds the latest parsed detail and is read throughout initUIData; initUIAndData sets
     * both fields back to null.
     */
    private Report report, lastReport;
    /**
     * Replaced by each showProgress call, so finishNetData and onDestroy can only dismiss the most
     * recent dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the Intent extra "report_id" and sent as testId in the detail request and as
     * commodityId in the paid query.
     */
    private String report_id;
    private boolean isMajor = true;
    /**
     * Built in init with this activity and report_id; getPayedSearchData calls getOrder on it when
     * the server answers "0".
     */
    WXPay wxPay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);

        // Views must be bound before initTitleView and initData, because init writes to many of
        // these fields straight away.
        initView();
        initTitleView();
        initData();
    }

    /**
     * Binds every section view by id and attaches this activity as the listener to the header rows
     * and btnMore; content views get no listener.
     */
    private void initView() {
        llReportAge = (LinearLayout) findViewById(R.id.ll_report_age);
        ivAgeArrow = (ImageView) findViewById(R.id.iv_age_arrow);
        llReportAgeContent = (LinearLayout) findViewById(R.id.ll_report_age_content);
        tvAgeFeature = (TextView) findViewById(R.id.tv_age_feature);
        llReportAge.setOnClickListener(this);

        llReportPhysiqueDiscern = (LinearLayout) findViewById(R.id.ll_report_physique_discern);
        ivPhysiqueDiscernArrow = (ImageView) findViewById(R.id.iv_physique_discern_arrow);
        llReportPhysiqueDiscernContent = (LinearLayout) findViewById(R.id.ll_report_physique_discern_content);
        tvYinyang = (TextView) findViewById(R.id.tv_yingyang);
        tvFive = (TextView) findViewById(R.id.tv_five);
        tvNine = (TextView) findViewById(R.id.tv_nine);
        histogramYinyang = (HistogramView) findViewById(R.id.histogram_yinyang);
        histogramFive = (HistogramView) findViewById(R.id.histogram_five);
        histogramNine = (HistogramView) findViewById(R.id.histogram_nine);
        llReportPhysiqueDiscern.setOnClickListener(this);

        llReportPostureDiscern = (LinearLayout) findViewById(R.id.ll_report_posture_discern);
        ivPostureDiscernArrow = (ImageView) findViewById(R.id.iv_posture_discern_arrow);
        llReportPostureDiscernContent = (LinearLayout) findViewById(R.id.ll_report_posture_discern_content);
        tableView = (ChartTableView) findViewById(R.id.table);
        histogramNature = (HistogramView) findViewById(R.id.histogram_nature);
        histogramConclusion = (HistogramView) findViewById(R.id.histogram_conclusion);
        llReportPostureDiscern.setOnClickListener(this);

        llReportRisk = (LinearLayout) findViewById(R.id.ll_report_risk);
        ivRiskArrow = (ImageView) findViewById(R.id.iv_risk_arrow);
        llReportRiskContent = (LinearLayout) findViewById(R.id.ll_report_risk_content);
        histogramRiskView = (HistogramView) findViewById(R.id.histogram_risk);
        llReportRisk.setOnClickListener(this);

        llReportSex = (LinearLayout) findViewById(R.id.ll_report_sex);
        ivSexArrow = (ImageView) findViewById(R.id.iv_sex_arrow);
        llReportSexContent = (LinearLayout) findViewById(R.id.ll_report_sex_content);
        tvSexFeature = (TextView) findViewById(R.id.tv_sex_feature);
        llReportSex.setOnClickListener(this);

        llReportAreaFeature = (LinearLayout) findViewById(R.id.ll_report_area_feature);
        ivAreaFeatureArrow = (ImageView) findViewById(R.id.iv_area_feature_arrow);
        llReportAreaFeatureContent = (LinearLayout) findViewById(R.id.ll_report_area_feature_content);
        tvAreaFeature = (TextView) findViewById(R.id.tv_area_feature);
        llReportAreaFeature.setOnClickListener(this);

        llReportFiveSix = (LinearLayout) findViewById(R.id.ll_report_five_six);
        ivFiveSixArrow = (ImageView) findViewById(R.id.iv_five_six_arrow);
        llReportFiveSixContent = (LinearLayout) findViewById(R.id.ll_report_five_six_content);
        tvFiveSixConclusion = (TextView) findViewById(R.id.tv_five_six_conclusion);
        tableBirth = (TableCommonView) findViewById(R.id.table_birth_five_six);
        tableNow = (TableCommonView) findViewById(R.id.table_now_five_six);
        llReportFiveSix.setOnClickListener(this);

        llReportProgram = (LinearLayout) findViewById(R.id.ll_report_program);
        ivProgramArrow = (ImageView) findViewById(R.id.iv_program_arrow);
        llReportProgramContent = (LinearLayout) findViewById(R.id.ll_report_program_content);
        tvMedicinalTea = (TextView) findViewById(R.id.tv_medicinal_tea);
        tvTea = (TextView) findViewById(R.id.tv_tea);
        tvMedicinedDiet = (TextView) findViewById(R.id.tv_medicined_diet);
        tvMusic = (TextView) findViewById(R.id.tv_music);
        tvMotion = (TextView) findViewById(R.id.tv_motion);
        llReportProgram.setOnClickListener(this);

        llResult = (LinearLayout) findViewById(R.id.ll_result);
        tvReportTime = (TextView) findViewById(R.id.tv_report_time);
        tvReportResult = (TextView) findViewById(R.id.tv_report_result);

        btnMore = (Button) findViewById(R.id.btn_more);
        // btnMore shares the listener with the headers; onClick sends its id to
        // getPayedSearchData.
        btnMore.setOnClickListener(this);
    }

    /**
     * The left title icon closes the screen with finish().
     */
    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.report));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 根据传值参数记载不同数据
     */
    private void initData() {
        // getStringExtra returns null when the extra is absent; report_id then stays null and that
        // null value is put into both requests.
        report_id = getIntent().getStringExtra("report_id");
        LogUtil.i("体检报告id-->" + report_id);
        init();
    }

    /**
     * Order: set the btnMore/program layout, clear all sections, start the async detail fetch,
     * then build WXPay. Calling it again reloads the same report from a cleared screen.
     */
    public void init() {
        initMajorUi(false);
        initUIAndData();
        getNetData();
        wxPay = new WXPay(this, report_id);
    }

    /**
     * Resets the screen before a fetch: clears texts, resets charts and tables through their init
     * methods and expands every section, so a failed or malformed reply leaves an empty expanded
     * layout.
     */
    private void initUIAndData() {
        tvReportResult.setText("");
        tvReportTime.setText("");
        // report is cleared here, so until a successful reply arrives only initUIData's caller may
        // read it.
        report = null;

        // 全局
        lastReport = null;
        // Every section starts expanded with the down arrow; onClick relies on VISIBLE meaning
        // expanded, so these pairs must stay in sync.
        llReportAgeContent.setVisibility(View.VISIBLE);
        ivAgeArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
        // 年龄
        tvAgeFeature.setText("");

        llReportPhysiqueDiscernContent.setVisibility(View.VISIBLE);
        ivPhysiqueDiscernArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
        // 阴阳
        tvYinyang.setText("");
        // 五形
        tvFive.setText("");
        // 九体
        tvNine.setText("");
        // Resetting the histograms here removes bars left over from an earlier load when init is
        // called again.
        histogramYinyang.init();
        histogramFive.init();
        histogramNine.init();

        llReportPostureDiscernContent.setVisibility(View.VISIBLE);
        ivPostureDiscernArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
        // 状态表格
        tableView.init();
        // The posture section's table and both histograms are reset together because initUIData
        // refills them together.
        histogramConclusion.init();
        histogramNature.init();

        // The sex and area texts get a "no data" placeholder; initUIData overwrites it even when
        // the built text is empty.
        llReportSexContent.setVisibility(View.VISIBLE);
        ivSexArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
        // 性别特征
        tvSexFeature.setText("无数据");

        llReportRiskContent.setVisibility(View.VISIBLE);
        ivRiskArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
        // 风险评估
        histogramRiskView.init();

        llReportProgramContent.setVisibility(View.VISIBLE);
        ivProgramArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
        // 方案计划
        tvMedicinalTea.setText("");
        tvTea.setText("");
        tvMedicinedDiet.setText("");
        tvMusic.setText("");
        tvMotion.setText("");

        llReportAreaFeatureContent.setVisibility(View.VISIBLE);
        ivAreaFeatureArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
        // 地域特征

        tvAreaFeature.setText("无数据");
        llReportFiveSixContent.setVisibility(View.VISIBLE);
        ivFiveSixArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
        // 五六运气
        tvFiveSixConclusion.setText("");
        tableBirth.init();
        tableNow.init();
    }

    /**
     * Called with false from init and with true when the paid query returns "1".
     */
    private void initMajorUi(boolean isMajor) {
        if (true) {
            llReportProgram.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.GONE);
        } else {
            llReportProgram.setVisibility(View.GONE);
            btnMore.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Each header case flips its content between VISIBLE and GONE and swaps the arrow: left
        // arrow for collapsed, down arrow for expanded. A view in any state other than VISIBLE is
        // treated as collapsed and gets expanded.
        switch (v.getId()) {
            case R.id.ll_report_five_six:
                if (llReportFiveSixContent.getVisibility() == View.VISIBLE) {
                    llReportFiveSixContent.setVisibility(View.GONE);
                    ivFiveSixArrow.setImageResource(R.drawable.ic_arrow_left_black);
                } else {
                    llReportFiveSixContent.setVisibility(View.VISIBLE);
                    ivFiveSixArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
                }
                break;
            case R.id.ll_report_area_feature:
                if (llReportAreaFeatureContent.getVisibility() == View.VISIBLE) {
                    llReportAreaFeatureContent.setVisibility(View.GONE);
                    ivAreaFeatureArrow.setImageResource(R.drawable.ic_arrow_left_black);
                } else {
                    llReportAreaFeatureContent.setVisibility(View.VISIBLE);
                    ivAreaFeatureArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
                }
                break;
            case R.id.ll_report_sex:
                if (llReportSexContent.getVisibility() == View.VISIBLE) {
                    llReportSexContent.setVisibility(View.GONE);
                    ivSexArrow.setImageResource(R.drawable.ic_arrow_left_black);
                } else {
                    llReportSexContent.setVisibility(View.VISIBLE);
                    ivSexArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
                }
                break;
            case R.id.ll_report_age:
                if (llReportAgeContent.getVisibility() == View.VISIBLE) {
                    llReportAgeContent.setVisibility(View.GONE);
                    ivAgeArrow.setImageResource(R.drawable.ic_arrow_left_black);
                } else {
                    llReportAgeContent.setVisibility(View.VISIBLE);
                    ivAgeArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
                }
                break;
            case R.id.ll_report_physique_discern:
                if (llReportPhysiqueDiscernContent.getVisibility() == View.VISIBLE) {
                    llReportPhysiqueDiscernContent.setVisibility(View.GONE);
                    ivPhysiqueDiscernArrow.setImageResource(R.drawable.ic_arrow_left_black);
                } else {
                    llReportPhysiqueDiscernContent.setVisibility(View.VISIBLE);
                    ivPhysiqueDiscernArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
                }
                break;
            // 体态辨识
            case R.id.ll_report_posture_discern:
                if (llReportPostureDiscernContent.getVisibility() == View.VISIBLE) {
                    llReportPostureDiscernContent.setVisibility(View.GONE);
                    ivPostureDiscernArrow.setImageResource(R.drawable.ic_arrow_left_black);
                } else {
                    llReportPostureDiscernContent.setVisibility(View.VISIBLE);
                    ivPostureDiscernArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
                }
                break;
            case R.id.ll_report_risk:
                if (llReportRiskContent.getVisibility() == View.VISIBLE) {
                    llReportRiskContent.setVisibility(View.GONE);
                    ivRiskArrow.setImageResource(R.drawable.ic_arrow_left_black);
                } else {
                    llReportRiskContent.setVisibility(View.VISIBLE);
                    ivRiskArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
                }
                break;
            case R.id.ll_report_program:
                if (llReportProgramContent.getVisibility() == View.VISIBLE) {
                    llReportProgramContent.setVisibility(View.GONE);
                    ivProgramArrow.setImageResource(R.drawable.ic_arrow_left_black);
                } else {
                    llReportProgramContent.setVisibility(View.VISIBLE);
                    ivProgramArrow.setImageResource(R.drawable.ic_arrow_bottom_black);
                }
                break;
            // 付费查询
            case R.id.btn_more:
                // The btn_more case sends a network request instead of toggling a section.
                getPayedSearchData();
                break;
            default:
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getNetData() {
        // Returns at once with a toast when offline, so no progress dialog is shown and the screen
        // keeps its cleared state.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }

        // The dialog is modal until one of the callbacks calls finishNetData.
        showProgress();
        StringHashMap hashMap = new StringHashMap();
        // Request body: testId is the report id and memberId is the current user's id from
        // GlobalInfo.
        hashMap.put("testId", report_id);
        hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
        OkHttpManager.postAsync(GetRequestUrl.makeReportDetailUrl(null),
                hashMap, new OkHttpManager.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        LogUtil.i("e-->" + e);
                        ToastUtil.showShort(ReportDetailActivity.this, e.toString());
                        // On transport failure only the exception text is shown and the dialog
                        // closed; report stays null.
                        finishNetData();
                    }

                    @Override
                    public void requestSuccess(boolean success, String data) {
                        System.out.println("data-->" + data);
                        // The dialog is closed before parsing, so it goes away even when parsing
                        // throws.
                        finishNetData();
                        if (success) {
                            ReportParser reportParser = new ReportParser();
                            try {
                                // report is assigned before initUIData runs, because initUIData
                                // reads every section from this field.
                                report = reportParser.parseDetial(data);
                                initUIData();
                            } catch (JSONException e) {
                                // A malformed response is printed and shown as a message. The
                                // screen keeps the reset state from initUIAndData.
                                e.printStackTrace();
                                ToastUtil.showShort(ReportDetailActivity.this, e.toString());
                            }
                        } else {
                            // When success is false, data is shown to the user as the error
                            // message.
                            ToastUtil.showShort(ReportDetailActivity.this, data);
                        }
                    }
                });
    }

    /**
     * Shows each constitution conclusion only when its text, trimmed, is non-empty; it runs after
     * initUIData has set those texts, so a missing entry keeps the cleared "" from initUIAndData
     * and is hidden.
     */
    private void initPhysiqueUi() {
        // 阴阳UI
        if (tvYinyang.getText() != null && !TextUtils.isEmpty(tvYinyang.getText().toString().trim())) {
            tvYinyang.setVisibility(View.VISIBLE);
        } else {
            tvYinyang.setVisibility(View.GONE);
        }
        // 五形UI
        if (tvFive.getText() != null && !TextUtils.isEmpty(tvFive.getText().toString().trim())) {
            tvFive.setVisibility(View.VISIBLE);
        } else {
            tvFive.setVisibility(View.GONE);
        }
        // 九体UI
        if (tvNine.getText() != null && !TextUtils.isEmpty(tvNine.getText().toString().trim())) {
            tvNine.setVisibility(View.VISIBLE);
        } else {
            tvNine.setVisibility(View.GONE);
        }
    }

    /**
     * Copies every part of report into its section. It assumes report is non-null and that
     * getPhysiqueIdentify, getStateConclusions, getStateNatures, getSexFeature, getAreaFeature,
     * getBirthFiveSix and getNowFiveSix return non-null values, since they are dereferenced
     * without checks.
     */
    private void initUIData() {
        /**** 年龄 ****/
        tvAgeFeature.setText(report.getAgeCharacteristics());
        /**** 体质辨识 ****/
        Physique nine = report.getPhysiqueIdentify().get("nine");
        // The constitution results are looked up by the keys "nine", "yinyang" and "five"; a
        // missing key gives null and that block is skipped.
        Physique yinyang = report.getPhysiqueIdentify().get("yinyang");
        Physique five = report.getPhysiqueIdentify().get("five");

        // 九体
        if (nine != null) {
            // Keeps only the text before the first space and widens each hyphen, e.g. "A-B C"
            // becomes "A —— B".
            tvNine.setText(nine.getConclusion().split(" ")[0].replace("-", " —— "));
            // An empty integral list hides only the histogram; the conclusion text above it is
            // still set.
            if (nine.getIntegrals() == null || nine.getIntegrals().size() == 0) {
                histogramNine.setVisibility(View.GONE);
            } else {
                List<Integral> integrals = nine.getIntegrals();
                float[] datas = new float[integrals.size()];
                String[] natureText = new String[integrals.size()];

                for (int i = 0; i < integrals.size(); i++) {
                    Integral data = integrals.get(i);
                    datas[i] = data.getValue();
                    // The labels for this chart are the first two characters of each name, so
                    // every name here needs at least two characters or substring throws.
                    natureText[i] = data.getName().substring(0, 2);
                }
                // getMaxScore's result is truncated to int, then raised to the next multiple of 10
                // above it: 37.5 gives 37, then 37 - 7 + 10 = 40. An exact 40 gives 50, so the top
                // bar never touches the top of the axis.
                int maxScore = (int) ZenmevelUtil.getMaxScore(datas);
                maxScore = maxScore - (maxScore % 10) + 10;
                // Six y-axis labels, filled from the end so index 0 is the top: with maxScore 40
                // the step is 40 / 5 = 8 and the array becomes "40","32","24","16","8","0".
                // Because maxScore is a multiple of 10, dividing by 5 is exact.
                String[] sortList = new String[6];
                for (int i = 0; i < sortList.length; i++) {
                    sortList[sortList.length - i - 1] = maxScore /
                            (sortList.length - 1) * i + "";
                }

                // Data, x labels, y labels and max value are all set before requestLayout, so the
                // view measures with the complete new set.
                histogramNine.setAniProgress(datas);
                histogramNine.setxWeeks(natureText);
                histogramNine.setySteps(sortList);
                histogramNine.setMaxValue(maxScore);
                histogramNine.requestLayout();
                histogramNine.setVisibility(View.VISIBLE);
            }
        }

        // 阴阳
        if (yinyang != null) {
            // Same conclusion trimming as the nine-type block; the yin-yang names are used in full
            // as x labels.
            tvYinyang.setText(yinyang.getConclusion().split(" ")[0].replace("-", " —— "));
            if (yinyang.getIntegrals() == null || yinyang.getIntegrals().size() == 0) {
                histogramYinyang.setVisibility(View.GONE);
            } else {
                LogUtil.i("报告详情-->Integral-size:" + yinyang.getIntegrals().size());
                List<Integral> integrals = yinyang.getIntegrals();
                float[] datas = new float[integrals.size()];
                String[] natureText = new String[integrals.size()];

                for (int i = 0; i < integrals.size(); i++) {
                    Integral data = integrals.get(i);
                    datas[i] = data.getValue();
                    natureText[i] = data.getName();
                }
                int maxScore = (int) ZenmevelUtil.getMaxScore(datas);
                // A separate variable keeps the truncated raw max for the log line below, while
                // maxScoreY is the rounded axis top.
                int maxScoreY = maxScore - (maxScore % 10) + 10;
                String[] sortList = new String[6];
                for (int i = 0; i < sortList.length; i++) {
                    sortList[sortList.length - i - 1] = maxScoreY /
                            (sortList.length - 1) * i + "";
                }

                histogramYinyang.setAniProgress(datas);
                histogramYinyang.setxWeeks(natureText);
                histogramYinyang.setySteps(sortList);
                histogramYinyang.setMaxValue(maxScoreY);
                histogramYinyang.requestLayout();
                LogUtil.i("报告详情-->Integral-数据:" + maxScore + "--" + maxScoreY);
                histogramYinyang.setVisibility(View.VISIBLE);
            }
        }

        // 五形
        if (five != null) {
            // Same pattern as the other two constitution blocks: full names as labels, axis
            // rounded up to the next multiple of 10.
            tvFive.setText(five.getConclusion().split(" ")[0].replace("-", " —— "));
            if (five.getIntegrals() == null || five.getIntegrals().size() == 0) {
                histogramFive.setVisibility(View.GONE);
            } else {
                List<Integral> integrals = five.getIntegrals();
                float[] datas = new float[integrals.size()];
                String[] natureText = new String[integrals.size()];

                for (int i = 0; i < integrals.size(); i++) {
                    Integral data = integrals.get(i);
                    datas[i] = data.getValue();
                    natureText[i] = data.getName();
                }
                int maxScore = (int) ZenmevelUtil.getMaxScore(datas);
                maxScore = maxScore - (maxScore % 10) + 10;
                String[] sortList = new String[6];
                for (int i = 0; i < sortList.length; i++) {
                    sortList[sortList.length - i - 1] = maxScore /
                            (sortList.length - 1) * i + "";
                }

                histogramFive.setAniProgress(datas);
                histogramFive.setxWeeks(natureText);
                histogramFive.setySteps(sortList);
                histogramFive.setMaxValue(maxScore);
                histogramFive.requestLayout();
                histogramFive.setVisibility(View.VISIBLE);
            }
        }
        // Must run after all three conclusion texts are set, because it decides visibility from
        // their current text.
        initPhysiqueUi();

        /**** 状态表格 ****/
        // 表格数据
        ArrayList<StateData> stateDatas = new ArrayList<>();
        // Conclusions are listed first and natures after them, so the table rows follow that
        // order.
        stateDatas.addAll(report.getStateConclusions());
        stateDatas.addAll(report.getStateNatures());
        // The three header titles name the table's columns: element, score and state.
        tableView.setDataList(stateDatas,new String[]{"健康状态要素","积分","状态"});

        // 第一个直方图，问题选项
        int size1 = 0;
        // Only entries for which ZenmevelUtil.getState returns 2 are charted. This first pass
        // counts them so the arrays can be sized exactly; the second pass fills them in the same
        // order.
        for (int i = 0; i < report.getStateConclusions().size(); i++) {
            StateData stateData = report.getStateConclusions().get(i);
            if (ZenmevelUtil.getState(stateData) == 2) {
                size1++;
            }
        }

        if (size1 == 0) {
            histogramConclusion.setVisibility(View.GONE);
        } else {
            histogramConclusion.setVisibility(View.VISIBLE);

            float[] datas = new float[size1];
            String[] natureText = new String[size1];

            // index advances only on a match, so it ends equal to size1 and no slot stays empty.
            int index = 0;
            for (int i = 0; i < report.getStateConclusions().size(); i++) {
                StateData stateData = report.getStateConclusions().get(i);
                if (ZenmevelUtil.getState(stateData) == 2) {
                    datas[index] = stateData.getScore();
                    natureText[index] = stateData.getElement();
                    index++;
                }

            }

            histogramConclusion.setAniProgress(datas);
            histogramConclusion.setxWeeks(natureText);

            int maxScore = (int) ZenmevelUtil.getMaxScore(datas);
            // Here the axis rounds up to the next multiple of 50: a max of 120 gives 120 - 20 + 50
            // = 150, and labels 150, 120, 90, 60, 30, 0.
            maxScore = maxScore - (maxScore % 50) + 50;
            String[] sortList = new String[6];
            for (int i = 0; i < sortList.length; i++) {
                sortList[sortList.length - i - 1] = maxScore /
                        (sortList.length - 1) * i + "";
            }
            histogramConclusion.setySteps(sortList);
            histogramConclusion.setMaxValue(maxScore);
            histogramConclusion.requestLayout();
        }

        // 第二个直方图，体质选项
        int size2 = 0;
        // Same two-pass count and fill as the conclusion chart, applied to the nature list.
        for (int i = 0; i < report.getStateNatures().size(); i++) {
            StateData stateData = report.getStateNatures().get(i);
            if (ZenmevelUtil.getState(stateData) == 2) {
                size2++;
            }
        }

        if (size2 == 0) {
            histogramNature.setVisibility(View.GONE);
        } else {
            histogramNature.setVisibility(View.VISIBLE);

            float[] datas = new float[size2];
            String[] natureText = new String[size2];

            int index = 0;
            for (int i = 0; i < report.getStateNatures().size(); i++) {
                StateData stateData = report.getStateNatures().get(i);
                if (ZenmevelUtil.getState(stateData) == 2) {
                    datas[index] = stateData.getScore();
                    natureText[index] = stateData.getElement();
                    index++;
                }
            }

            histogramNature.setAniProgress(datas);
            histogramNature.setxWeeks(natureText);

            int maxScore = (int) ZenmevelUtil.getMaxScore(datas);
            // Same rounding to the next multiple of 50 as the conclusion chart; 50 and 5 steps
            // give whole steps of 10.
            maxScore = maxScore - (maxScore % 50) + 50;
            String[] sortList = new String[6];
            for (int i = 0; i < sortList.length; i++) {
                sortList[sortList.length - i - 1] = maxScore /
                        (sortList.length - 1) * i + "";
            }
            histogramNature.setySteps(sortList);
            histogramNature.setMaxValue(maxScore);
            histogramNature.requestLayout();
        }

        /**** 风险评估 ****/
        if (report.getRiskEvaluate() == null || report.getRiskEvaluate().size() == 0) {
            histogramRiskView.setVisibility(View.GONE);
        } else {
            LogUtil.i("报告详情--> 数据 - 报告详情：" + report.getRiskEvaluate().size());
            // Each risk entry is charted, with no state filter, using its score and element name.
            histogramRiskView.setVisibility(View.VISIBLE);

            // 风险证素直方图
            float[] datas = new float[report.getRiskEvaluate().size()];
            String[] natureText = new String[report.getRiskEvaluate().size()];

            for (int i = 0; i < report.getRiskEvaluate().size(); i++) {
                StateData data = report.getRiskEvaluate().get(i);
                datas[i] = data.getScore();
                natureText[i] = data.getElement();
            }

            histogramRiskView.setAniProgress(datas);
            histogramRiskView.setxWeeks(natureText);

            int maxScore = (int) ZenmevelUtil.getMaxScore(datas);
            // Rounded up to the next multiple of 50, e.g. 63 becomes 100 with labels 100, 80, 60,
            // 40, 20, 0.
            maxScore = maxScore - (maxScore % 50) + 50;
            String[] sortList = new String[6];
            for (int i = 0; i < sortList.length; i++) {
                sortList[sortList.length - i - 1] = maxScore /
                        (sortList.length - 1) * i + "";
            }

            histogramRiskView.setySteps(sortList);
            histogramRiskView.setMaxValue(maxScore);
            // Only the risk chart gets a bitmap for its bars, decoded from a drawable on every
            // successful load.
            Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blue_bg);
            histogramRiskView.setRectBitmap(bp);
            histogramRiskView.requestLayout();
        }

        /**** 性别特征 ****/
        SexFeature sexFeature = report.getSexFeature();
        // Each non-empty part gets two full-width spaces of indent and its own line; if all three
        // parts are empty the text becomes "", replacing the placeholder.
        String sexFeatureTxt = "";
        if (sexFeature.getFeatureOne() != null && !TextUtils.isEmpty(sexFeature.getFeatureOne())) {
            sexFeatureTxt += ("　　" + sexFeature.getFeatureOne() + "\n");
        }
        if (sexFeature.getFeatureTwo() != null && !TextUtils.isEmpty(sexFeature.getFeatureTwo())) {
            sexFeatureTxt += ("　　" + sexFeature.getFeatureTwo() + "\n");
        }
        if (sexFeature.getConclusion() != null && !TextUtils.isEmpty(sexFeature.getConclusion())) {
            sexFeatureTxt += ("　　" + sexFeature.getConclusion() + "\n");
        }
        // getSexFeature is dereferenced above without a null check, so the parser must always
        // supply this object.
        tvSexFeature.setText(sexFeatureTxt);

        /**** 地域环境特征 ****/
        AreaFeature areaFeature = report.getAreaFeature();
        // Seven optional area fields are joined in fixed order, each indented and on its own line;
        // null and empty values are skipped.
        String areaFeatureTxt = "";
        if (areaFeature.getArea() != null && !TextUtils.isEmpty(areaFeature.getArea())) {
            areaFeatureTxt += ("　　" + areaFeature.getArea() + "\n");
        }
        if (areaFeature.getClimatic() != null && !TextUtils.isEmpty(areaFeature.getClimatic())) {
            areaFeatureTxt += ("　　" + areaFeature.getClimatic() + "\n");
        }
        if (areaFeature.getDiet() != null && !TextUtils.isEmpty(areaFeature.getDiet())) {
            areaFeatureTxt += ("　　" + areaFeature.getDiet() + "\n");
        }
        if (areaFeature.getSeason() != null && !TextUtils.isEmpty(areaFeature.getSeason())) {
            areaFeatureTxt += ("　　" + areaFeature.getSeason() + "\n");
        }
        if (areaFeature.getSolarterm() != null && !TextUtils.isEmpty(areaFeature.getSolarterm())) {
            areaFeatureTxt += ("　　" + areaFeature.getSolarterm() + "\n");
        }
        if (areaFeature.getEnvironment() != null && !TextUtils.isEmpty(areaFeature.getEnvironment())) {
            areaFeatureTxt += ("　　" + areaFeature.getEnvironment() + "\n");
        }
        if (areaFeature.getConclusion() != null && !TextUtils.isEmpty(areaFeature.getConclusion())) {
            areaFeatureTxt += ("　　" + areaFeature.getConclusion() + "\n");
        }
        // As with the sex text, an all-empty result still clears the placeholder.
        tvAreaFeature.setText(areaFeatureTxt);

        /**** 方案计划 ****/
        Program program = report.getProgram();
        // If program is null, nothing in this block runs, so the five texts keep the "" from
        // initUIAndData and their earlier visibility.
        if (program != null) {
            // 药茶
            if (program.getMedicinalTea() != null && !TextUtils.isEmpty(program.getMedicinalTea())) {
                // Each plan line is indented by two full-width spaces; empty entries hide their
                // view rather than showing a blank line.
                tvMedicinalTea.setText("　　" + program.getMedicinalTea());
                tvMedicinalTea.setVisibility(View.VISIBLE);
            } else {
                tvMedicinalTea.setVisibility(View.GONE);
            }
            // 茶饮
            if (program.getTea() != null && !TextUtils.isEmpty(program.getTea())) {
                tvTea.setText("　　" + program.getTea());
                tvTea.setVisibility(View.VISIBLE);
            } else {
                tvTea.setVisibility(View.GONE);
            }
            // 药膳
            if (program.getMedicinedDiet() != null && !TextUtils.isEmpty(program.getMedicinedDiet())) {
                tvMedicinedDiet.setText("　　" + program.getMedicinedDiet());
                tvMedicinedDiet.setVisibility(View.VISIBLE);
            } else {
                tvMedicinedDiet.setVisibility(View.GONE);
            }
            // 经络音乐
            if (program.getMusic() != null && !TextUtils.isEmpty(program.getMusic())) {
                tvMusic.setText("　　" + program.getMusic());
                tvMusic.setVisibility(View.VISIBLE);
            } else {
                tvMusic.setVisibility(View.GONE);
            }
            // 更适合您的运动
            if (program.getMotion() != null && !TextUtils.isEmpty(program.getMotion())) {
                tvMotion.setText("　　" + program.getMotion());
                tvMotion.setVisibility(View.VISIBLE);
            } else {
                tvMotion.setVisibility(View.GONE);
            }
        }

        /**** 五六运气****/
        String[] titleBirth = new String[]{"出生日期", "年运", "司天", "在泉", "主运", "客运", "主气", "客气"};
        ArrayList<String[]> birthDatas = new ArrayList<>();
        // Each five-six table gets exactly one data row, taken from the birth or the check-time
        // values.
        birthDatas.add(dealFiveSix(report.getBirthFiveSix()));


        // The row from dealFiveSix must have the same eight-column order as titleBirth, or values
        // would sit under the wrong heading.
        tableBirth.setDataList(birthDatas, titleBirth);
        String[] titleNow = new String[]{"体检日期", "年运", "司天", "在泉", "主运", "客运", "主气", "客气"};
        ArrayList<String[]> nowDatas = new ArrayList<>();
        nowDatas.add(dealFiveSix(report.getNowFiveSix()));

        tableNow.setDataList(nowDatas,titleNow);
        String wuliuConclusion = "";
        // A null conclusion array leaves the text empty; otherwise each element gets an indent and
        // its own line.
        if (report.getConclusionFiveSix() != null) {
            for (int i = 0;i < report.getConclusionFiveSix().length;i++) {
                wuliuConclusion += ("　　" + report.getConclusionFiveSix()[i] + "\n");
            }
        }
        tvFiveSixConclusion.setText(wuliuConclusion);


        /**** 综述 ****/
        String test_time = DateUtil.longToString(report.getTest_time(),"MM月dd日");
        // The test time is shown as month and day only, formatted with the pattern "MM月dd日".
        tvReportTime.setText(test_time);
        tvReportResult.setText(report.getSummary());
    }

    /**
     * Puts the eight FiveSix values into a row in the order of the table titles: date, year luck,
     * celestial qi, earth qi, host and guest phase, host and guest climatic qi. A null fiveSix
     * throws.
     */
    private String[] dealFiveSix(FiveSix fiveSix) {
        String[] five = new String[]{fiveSix.getDate(),fiveSix.getYearLucky(),fiveSix.getCelestialManagerQi(),
                fiveSix.getQiInTheEarth(),fiveSix.getHostEvolutivePhase(),fiveSix.getGuestEvolutivePhase(),
                fiveSix.getHostClimaticQi(),fiveSix.getGuestClimaticQi()};
        return five;
    }

    /**
     * Asks the server about payment for this report, with the same offline check and progress
     * dialog as getNetData.
     */
    private void getPayedSearchData() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }

        showProgress();
        StringHashMap hashMap = new StringHashMap();
        // The report id is sent as commodityId, so payment is looked up per report.
        hashMap.put("commodityId", report_id);
        hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
        // type is sent as the fixed string "0" in every query.
        hashMap.put("type", "0");
        OkHttpManager.postAsync(GetRequestUrl.makeWxPaySearchUrl(null),
                hashMap, new OkHttpManager.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        LogUtil.i("e-->" + e);
                        ToastUtil.showShort(ReportDetailActivity.this, getString(R.string.network_error));
                        finishNetData();
                    }

                    @Override
                    public void requestSuccess(boolean success, String data) {
                        // The dialog closes before the reply is acted on, so a payment flow
                        // started by getOrder does not run under it.
                        finishNetData();
                        if (success) {
                            // A reply of "0" starts a WXPay order and "1" calls initMajorUi(true);
                            // any other successful reply changes nothing.
                            if ("0".equals(data)) {
                                wxPay.getOrder();
                            } else if ("1".equals(data)) {
                                initMajorUi(true);
                            }
                        } else {
                            ToastUtil.showShort(ReportDetailActivity.this, data);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a dialog still open during a request from outliving the activity.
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

    /**
     * 显示进度条
     */
    private void showProgress() {
        // Each call creates a new dialog and overwrites the field, so an earlier dialog still
        // showing is no longer reachable through progressDialog.
        progressDialog = ProgressDialog.show(this, null, "加载中...");
        // Not cancelable, by back press or outside touch, so only finishNetData or onDestroy
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * 关闭进度条
     */
    private void finishNetData() {
        // Null-checked because this can run before showProgress has created any dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
