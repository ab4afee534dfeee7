/*
 * Shows the detail of one health check report as a column of collapsible sections filled from a
 * single network fetch. The first onCreateView inflates and binds the views. initView then reads
 * report_id and calls init, which resets every section, posts the detail request and creates the
 * WXPay helper. On success the JSON is parsed into report, and initUIData writes text, histograms
 * and tables from it. The "more" button sends a second request that reports whether the plan is
 * bought: "1" reveals the program section, and "0" starts a WXPay order. Both requests share one
 * progress dialog that finishNetData dismisses.
 */
package com.zenmevel.activity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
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
 * 体检报告详情
 */
public class ReportDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * The inflated root, kept across onCreateView calls so that the bound fields and the data
     * already shown survive when the fragment's view is recreated.
     */
    private View view;
    /**
     * Saved in onAttach; initUIData uses it to decode the bitmap for the risk chart.
     */
    private Context context;

    /**
     * Each section below follows the same pattern: a clickable header row, an arrow icon, a
     * content container collapsed by default, and the views inside that container that show the
     * report data.
     */
    private LinearLayout llReportAge;
    private ImageView ivAgeArrow;
    private LinearLayout llReportAgeContent;
    private TextView tvAgeFeature;

    private LinearLayout llReportPhysiqueDiscern;
    private ImageView ivPhysiqueDiscernArrow;
    private LinearLayout llReportPhysiqueDiscernContent;
    private TextView tvYinyang;
    private TextView tvFive;
    private TextView tvNine;
    private HistogramView histogramYinyang;
    private HistogramView histogramFive;
    private HistogramView histogramNine;

    private LinearLayout llReportPostureDiscern;
    private ImageView ivPostureDiscernArrow;
    private LinearLayout llReportPostureDiscernContent;
    private ChartTableView tableView;
    private HistogramView histogramNature;
    private HistogramView histogramConclusion;

    private LinearLayout llReportSex;
    private ImageView ivSexArrow;
    private LinearLayout llReportSexContent;
    private TextView tvSexFeature;

    private LinearLayout llReportAreaFeature;
    private ImageView ivAreaFeatureArrow;
    private LinearLayout llReportAreaFeatureContent;
    private TextView tvAreaFeature;

    private LinearLayout llReportFiveSix;
    private ImageView ivFiveSixArrow;
    private LinearLayout llReportFiveSixContent;
    private TextView tvFiveSixConclusion;
    private TableCommonView tableBirth;
    private TableCommonView tableNow;

    private LinearLayout llReportProgram;
    private ImageView ivProgramArrow;
    private LinearLayout llReportProgramContent;
    private TextView tvMedicinalTea;
    private TextView tvTea;
    private TextView tvMedicinedDiet;
    private TextView tvMusic;
    private TextView tvMotion;

    private LinearLayout llResult;
    private TextView tvReportTime;
    private TextView tvReportResult;

    private LinearLayout llReportRisk;
    private ImageView ivRiskArrow;
    private LinearLayout llReportRiskContent;
    private HistogramView histogramRiskView;
    private Button btnMore;

    /**
     * Written only by initMajorUi. It is true after the purchase query has answered "1", and false
     * again on every init.
     */
    private boolean isMajor;
    /**
     * Comes from the "report_id" argument or from setReport_id. It is sent as test_id in the
     * detail request and as commodity_id in the purchase query, and it is passed to the WXPay
     * constructor.
     */
    private String report_id;

    /**
     * Holds the result of the last successful detail parse. initUIAndData sets it to null so a new
     * load starts empty.
     */
    private Report report;
    private Report lastReport;
    /**
     * Created anew at the end of every init, so it always carries the report_id of the current
     * load.
     */
    WXPay wxPay;

    /**
     * The dialog from the most recent showProgress call. finishNetData and onDestroy dismiss
     * whichever dialog this field holds at that time.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // On a later onCreateView the cached view may still be attached to its old container. A
        // View can have only one parent, so it is removed first; adding it to a new container
        // while it has a parent would throw an IllegalStateException.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            // Inflating with a null root gives the view no layout params, so MATCH_PARENT params
            // are set by hand on the next line.
            view = inflater.inflate(R.layout.fragment_report_detail, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            // Runs only when the view is first inflated. Binding and the first fetch therefore
            // happen once per fragment instance; later loads go through setReport_id.
            initView(view);
        }
        return view;
    }

    /**
     * Finds every section's views and registers this fragment as the click listener on each header
     * and on btnMore. It ends by reading report_id and calling init, and that call must stay last
     * because init touches every field bound above.
     */
    private void initView(View view) {
        //年龄特征
        llReportAge = (LinearLayout) view.findViewById(R.id.ll_report_age);
        ivAgeArrow = (ImageView) view.findViewById(R.id.iv_age_arrow);
        llReportAgeContent = (LinearLayout) view.findViewById(R.id.ll_report_age_content);
        tvAgeFeature = (TextView) view.findViewById(R.id.tv_age_feature);
        llReportAge.setOnClickListener(this);

        //体质判识
        llReportPhysiqueDiscern = (LinearLayout) view.findViewById(R.id.ll_report_physique_discern);
        ivPhysiqueDiscernArrow = (ImageView) view.findViewById(R.id.iv_physique_discern_arrow);
        llReportPhysiqueDiscernContent = (LinearLayout) view.findViewById(R.id.ll_report_physique_discern_content);
        tvYinyang = (TextView) view.findViewById(R.id.tv_yingyang);
        tvFive = (TextView) view.findViewById(R.id.tv_five);
        tvNine = (TextView) view.findViewById(R.id.tv_nine);
        histogramYinyang = (HistogramView) view.findViewById(R.id.histogram_yinyang);
        histogramFive = (HistogramView) view.findViewById(R.id.histogram_five);
        histogramNine = (HistogramView) view.findViewById(R.id.histogram_nine);
        llReportPhysiqueDiscern.setOnClickListener(this);

        //健康状态判识
        llReportPostureDiscern = (LinearLayout) view.findViewById(R.id.ll_report_posture_discern);
        ivPostureDiscernArrow = (ImageView) view.findViewById(R.id.iv_posture_discern_arrow);
        llReportPostureDiscernContent = (LinearLayout) view.findViewById(R.id.ll_report_posture_discern_content);
        tableView = (ChartTableView) view.findViewById(R.id.table);
        histogramNature = (HistogramView) view.findViewById(R.id.histogram_nature);
        histogramConclusion = (HistogramView) view.findViewById(R.id.histogram_conclusion);

        llReportPostureDiscern.setOnClickListener(this);
        //风险评估
        llReportRisk = (LinearLayout) view.findViewById(R.id.ll_report_risk);
        ivRiskArrow = (ImageView) view.findViewById(R.id.iv_risk_arrow);
        llReportRiskContent = (LinearLayout) view.findViewById(R.id.ll_report_risk_content);
        histogramRiskView = (HistogramView) view.findViewById(R.id.histogram_risk);
        llReportRisk.setOnClickListener(this);
        //性别特征
        llReportSex = (LinearLayout) view.findViewById(R.id.ll_report_sex);
        ivSexArrow = (ImageView) view.findViewById(R.id.iv_sex_arrow);
        llReportSexContent = (LinearLayout) view.findViewById(R.id.ll_report_sex_content);
        tvSexFeature = (TextView) view.findViewById(R.id.tv_sex_feature);
        llReportSex.setOnClickListener(this);
        //环境特征
        llReportAreaFeature = (LinearLayout) view.findViewById(R.id.ll_report_area_feature);
        ivAreaFeatureArrow = (ImageView) view.findViewById(R.id.iv_area_feature_arrow);
        llReportAreaFeatureContent = (LinearLayout) view.findViewById(R.id.ll_report_area_feature_content);
        tvAreaFeature = (TextView) view.findViewById(R.id.tv_area_feature);
        llReportAreaFeature.setOnClickListener(this);
        //五运六气
        llReportFiveSix = (LinearLayout) view.findViewById(R.id.ll_report_five_six);
        ivFiveSixArrow = (ImageView) view.findViewById(R.id.iv_five_six_arrow);
        llReportFiveSixContent = (LinearLayout) view.findViewById(R.id.ll_report_five_six_content);
        tvFiveSixConclusion = (TextView) view.findViewById(R.id.tv_five_six_conclusion);
        tableBirth = (TableCommonView) view.findViewById(R.id.table_birth_five_six);
        tableNow = (TableCommonView) view.findViewById(R.id.table_now_five_six);
        llReportFiveSix.setOnClickListener(this);
        //中医调养
        llReportProgram = (LinearLayout) view.findViewById(R.id.ll_report_program);
        ivProgramArrow = (ImageView) view.findViewById(R.id.iv_program_arrow);
        llReportProgramContent = (LinearLayout) view.findViewById(R.id.ll_report_program_content);
        tvMedicinalTea = (TextView) view.findViewById(R.id.tv_medicinal_tea);
        tvTea = (TextView) view.findViewById(R.id.tv_tea);
        tvMedicinedDiet = (TextView) view.findViewById(R.id.tv_medicined_diet);
        tvMusic = (TextView) view.findViewById(R.id.tv_music);
        tvMotion = (TextView) view.findViewById(R.id.tv_motion);
        llReportProgram.setOnClickListener(this);

        llResult = (LinearLayout) view.findViewById(R.id.ll_result);
        tvReportTime = (TextView) view.findViewById(R.id.tv_report_time);
        tvReportResult = (TextView) view.findViewById(R.id.tv_report_result);

        btnMore = (Button) view.findViewById(R.id.btn_more);
        btnMore.setOnClickListener(this);

        // The fragment must have been created with an arguments Bundle. If the "report_id" key is
        // missing, report_id is null and that null is sent as test_id.
        report_id = getArguments().getString("report_id");
        LogUtil.i("体检报告id-->" + report_id);
        init();
    }

    /**
     * 初始化ui
     */
    public void init()
    {
        // Order matters here. The UI first returns to the locked, non-member state and every
        // section is cleared. Only then does the fetch start, so a slow response never lands on
        // stale content. WXPay is built last with the current id.
        initMajorUi(false);
        initUIAndData();
        getNetData();
        wxPay = new WXPay(getContext(), report_id);
    }

    /**
     * Collapses every section, points each arrow left, clears text and calls init() on every chart
     * and table. A previous report's data therefore never shows while a new one loads. The sex and
     * area texts get the placeholder "无数据" instead of an empty string.
     */
    private void initUIAndData() {
        tvReportResult.setText("");
        tvReportTime.setText("");
        report = null;
        lastReport = null;

        llReportAgeContent.setVisibility(View.GONE);
        ivAgeArrow.setImageResource(R.drawable.ic_arrow_left_black);
        tvAgeFeature.setText("");

        llReportPhysiqueDiscernContent.setVisibility(View.GONE);
        ivPhysiqueDiscernArrow.setImageResource(R.drawable.ic_arrow_left_black);
        tvYinyang.setText("");
        tvFive.setText("");
        tvNine.setText("");
        histogramYinyang.init();
        histogramFive.init();
        histogramNine.init();

        llReportPostureDiscernContent.setVisibility(View.GONE);
        ivPostureDiscernArrow.setImageResource(R.drawable.ic_arrow_left_black);
        tableView.init();
        histogramConclusion.init();
        histogramNature.init();

        llReportSexContent.setVisibility(View.GONE);
        ivSexArrow.setImageResource(R.drawable.ic_arrow_left_black);
        tvSexFeature.setText("无数据");

        llReportRiskContent.setVisibility(View.GONE);
        ivRiskArrow.setImageResource(R.drawable.ic_arrow_left_black);
        histogramRiskView.init();

        llReportProgramContent.setVisibility(View.GONE);
        ivProgramArrow.setImageResource(R.drawable.ic_arrow_left_black);
        tvMedicinalTea.setText("");
        tvTea.setText("");
        tvMedicinedDiet.setText("");
        tvMusic.setText("");
        tvMotion.setText("");

        llReportAreaFeatureContent.setVisibility(View.GONE);
        ivAreaFeatureArrow.setImageResource(R.drawable.ic_arrow_left_black);
        tvAreaFeature.setText("无数据");

        llReportFiveSixContent.setVisibility(View.GONE);
        ivFiveSixArrow.setImageResource(R.drawable.ic_arrow_left_black);
        tvFiveSixConclusion.setText("");
        tableBirth.init();
        tableNow.init();
    }

    /**
     * 初始化会员权限
     *
     * @param isMajor 是否为VIP
     */
    private void initMajorUi(boolean isMajor) {
        // The program section and btnMore are shown in opposite states. Member mode reveals the
        // plan and hides the purchase button, and non-member mode does the reverse.
        this.isMajor = isMajor;
        if (isMajor) {
            llReportProgram.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.GONE);
        } else {
            llReportProgram.setVisibility(View.GONE);
            btnMore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each header click flips its content container. VISIBLE becomes GONE with the left arrow;
        // any other state, INVISIBLE included, becomes VISIBLE with the bottom arrow. The arrow
        // icon therefore always tracks the section state.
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
            // Unlike the headers, this button does not toggle anything. It starts the purchase
            // query, which may unlock the program section or start an order.
            case R.id.btn_more:
                getPayedSearchData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the result. Nothing returning from another activity changes this fragment's
        // state.
        LogUtil.i("onActivityResult-->ReportDetail-->" + requestCode + "--" + resultCode + "--" + data);
    }

    /**
     * 获取详细体检报告数据
     */
    private void getNetData() {
        // Without a connection the method shows a toast and returns before showProgress, so no
        // dialog is left open with nothing to dismiss it.
        if (!AppUtil.checkNetworkConnection(getContext())) {
            ToastUtil.showShort(getContext(), getString(R.string.network_error));
            return;
        }
        showProgress();
        StringHashMap hashMap = new StringHashMap();
        hashMap.put("test_id", report_id);
        // A logged-in user is required; getCurrentUser() is dereferenced without a null check.
        hashMap.put("member_id", GlobalInfo.getCurrentUser().getId());
        // Both callbacks call finishNetData, so the dialog is closed whether the request fails or
        // succeeds. On failure only the exception is logged and the sections stay in their reset
        // state.
        OkHttpManager.postAsync(GetRequestUrl.makeReportDetailUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                finishNetData();
            }

            @Override
            public void requestSuccess(boolean isSuccess, String data) {
                System.out.println("data-->" + data);
                finishNetData();
                // When the server reports failure, the returned data string itself is shown as the
                // toast text.
                if (!isSuccess) {
                    ToastUtil.showShort(getContext(), data);
                } else {
                    ReportParser reportParser = new ReportParser();
                    try {
                        // report is assigned before initUIData runs, because initUIData reads only
                        // this field. Only JSONException is caught here; an exception thrown while
                        // filling the UI propagates out of the callback.
                        report = reportParser.parseDetial(data);
                        initUIData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showShort(getContext(), "数据解析失败");
                    }
                }
            }
        });
    }

    /**
     * 判断体质辨识否需要显示
     */
    private void initPhysiqueUi() {

        // Runs after initUIData has set the three physique conclusions. Each TextView stays
        // visible only if its trimmed text is non-empty. When a physique key is missing from the
        // report, its text keeps the "" from initUIAndData and the view is hidden.
        if (tvYinyang.getText() != null && !TextUtils.isEmpty(tvYinyang.getText().toString().trim())) {
            tvYinyang.setVisibility(View.VISIBLE);
        } else {
            tvYinyang.setVisibility(View.GONE);
        }

        if (tvFive.getText() != null && !TextUtils.isEmpty(tvFive.getText().toString().trim())) {
            tvFive.setVisibility(View.VISIBLE);
        } else {
            tvFive.setVisibility(View.GONE);
        }

        if (tvNine.getText() != null && !TextUtils.isEmpty(tvNine.getText().toString().trim())) {
            tvNine.setVisibility(View.VISIBLE);
        } else {
            tvNine.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化详细体检ui数据
     */
    private void initUIData() {
        // Assumes report and its getPhysiqueIdentify() map are non-null. The three physique
        // entries are looked up under the keys "nine", "yinyang" and "five", and any of them may
        // be absent.
        tvAgeFeature.setText(report.getAgeCharacteristics());
        Physique physiqueNine = (Physique) report.getPhysiqueIdentify().get("nine");
        Physique physiqueYinyang = (Physique) report.getPhysiqueIdentify().get("yinyang");
        Physique physiqueFive = (Physique) report.getPhysiqueIdentify().get("five");

        if (physiqueNine != null) {
            // Keeps only the text before the first space and turns each "-" into " —— ". For
            // example "A-B C" becomes "A —— B". A null conclusion would throw here.
            tvNine.setText(physiqueNine.getConclusion().split(" ")[0].replace("-", " —— "));
            // With no integrals the histogram is hidden but the conclusion text still shows.
            if (physiqueNine.getIntegrals() == null || physiqueNine.getIntegrals().size() == 0) {
                histogramNine.setVisibility(View.GONE);
            } else {
                List<Integral> integrals = physiqueNine.getIntegrals();
                float[] scores = new float[integrals.size()];
                String[] element = new String[integrals.size()];
                for (int i = 0; i < integrals.size(); i++) {
                    Integral scoreData = integrals.get(i);
                    scores[i] = scoreData.getValue();
                    // Only the nine-physique labels are cut to their first two characters. A name
                    // shorter than two characters makes substring throw
                    // StringIndexOutOfBoundsException.
                    element[i] = scoreData.getName().substring(0, 2);
                }

                //Y轴赋值
                int y = (int) ZenmevelUtil.getMaxScore(scores);
                // Rounds the maximum down to a multiple of 10 and then adds 10, so the axis top is
                // always above the tallest bar. For example a maximum of 37.6 casts to 37 and
                // gives 30 + 10 = 40, while an exact 40 gives 50.
                y = y - y % 10 + 10;
                String[] scoreY = new String[6];
                // Fills six labels from the top down, at steps of y/5, so scoreY[0] is the top
                // value and scoreY[5] is "0". With y = 40 the labels are 40, 32, 24, 16, 8, 0.
                // Because y is a multiple of 10, y/5 divides without a remainder.
                for (int i = 0; i < scoreY.length; i++) {
                    scoreY[scoreY.length - i - 1] = "" + (y / 5 * i);
                }
                //设置数据
                histogramNine.setAniProgress(scores);
                histogramNine.setxWeeks(element);
                histogramNine.setySteps(scoreY);
                histogramNine.setMaxValue(y);
                // requestLayout makes the view measure and draw again with the new data set
                // through the setters above.
                histogramNine.requestLayout();
                // Set to VISIBLE explicitly because an earlier report may have left this chart
                // hidden.
                histogramNine.setVisibility(View.VISIBLE);
            }
        }
        if (physiqueYinyang != null) {
            tvYinyang.setText(physiqueYinyang.getConclusion().split(" ")[0].replace("-", " —— "));
            if (physiqueYinyang.getIntegrals() == null || physiqueYinyang.getIntegrals().size() == 0) {
                histogramYinyang.setVisibility(View.GONE);
            } else {
                //数据向量
                LogUtil.i("报告详情-->Integral-size:" + physiqueYinyang.getIntegrals().size());
                List<Integral> integrals = physiqueYinyang.getIntegrals();
                float[] scores = new float[integrals.size()];
                String[] element = new String[integrals.size()];
                for (int i = 0; i < integrals.size(); i++) {
                    Integral scoreData = integrals.get(i);
                    scores[i] = scoreData.getValue();
                    // The yinyang and five charts keep full names on the x axis, unlike the nine
                    // chart's two-character labels.
                    element[i] = scoreData.getName();
                }

                //Y轴赋值
                int maxScore = (int) ZenmevelUtil.getMaxScore(scores);
                // This uses the same rounding as the nine chart: a maximum of 62 gives 60 + 10 =
                // 70 and labels 70, 56, 42, 28, 14, 0.
                int y = maxScore - maxScore % 10 + 10;
                String[] scoreY = new String[6];
                for (int i = 0; i < scoreY.length; i++) {
                    scoreY[scoreY.length - i - 1] = "" + (y / 5 * i);
                }
                //设置数据
                histogramYinyang.setAniProgress(scores);
                histogramYinyang.setxWeeks(element);
                histogramYinyang.setySteps(scoreY);
                histogramYinyang.setMaxValue(y);
                histogramYinyang.requestLayout();
                LogUtil.i("报告详情-->Integral-数据:" + maxScore + "--" + y);
                histogramYinyang.setVisibility(View.VISIBLE);
            }
        }
        if (physiqueFive != null) {
            tvFive.setText(physiqueFive.getConclusion().split(" ")[0].replace("-", " —— "));
            if (physiqueFive.getIntegrals() == null || physiqueFive.getIntegrals().size() == 0) {
                histogramFive.setVisibility(View.GONE);
            } else {
                //数据向量
                List<Integral> integrals = physiqueFive.getIntegrals();
                float[] scores = new float[integrals.size()];
                String[] element = new String[integrals.size()];
                for (int i = 0; i < integrals.size(); i++) {
                    Integral scoreData = integrals.get(i);
                    scores[i] = scoreData.getValue();
                    element[i] = scoreData.getName();
                }

                //Y轴赋值
                int y = (int) ZenmevelUtil.getMaxScore(scores);
                // This is the same rounding to the next multiple of 10 used above.
                y = y - y % 10 + 10;
                String[] scoreY = new String[6];
                for (int i = 0; i < scoreY.length; i++) {
                    scoreY[scoreY.length - i - 1] = "" + (y / 5 * i);
                }
                //设置数据
                histogramFive.setAniProgress(scores);
                histogramFive.setxWeeks(element);
                histogramFive.setySteps(scoreY);
                histogramFive.setMaxValue(y);
                histogramFive.requestLayout();
                histogramFive.setVisibility(View.VISIBLE);
            }
        }
        initPhysiqueUi();

        // The table shows all conclusion rows followed by all nature rows in one list, under three
        // column headings. Nothing is filtered here, unlike the two histograms below.
        ArrayList<StateData> states = new ArrayList<>();
        states.addAll(report.getStateConclusions());
        states.addAll(report.getStateNatures());

        tableView.setDataList(states, new String[]{"健康状态要素", "积分", "状态"});

        // This is the first of two passes. It counts the conclusions whose ZenmevelUtil.getState
        // code is 2, so the score and label arrays can be sized exactly before the second pass
        // fills them.
        int sizeConclusion = 0;
        for (int i = 0; i < report.getStateConclusions().size(); i++) {
            StateData stateData = (StateData) report.getStateConclusions().get(i);
            if (ZenmevelUtil.getState(stateData) == 2) {
                sizeConclusion++;
            }
        }

        // When no conclusion has state code 2, the chart is hidden instead of drawing an empty
        // axis.
        if (sizeConclusion == 0) {
            histogramConclusion.setVisibility(View.GONE);
        } else {
            histogramConclusion.setVisibility(View.VISIBLE);

            float[] scores = new float[sizeConclusion];
            String[] element = new String[sizeConclusion];

            int position = 0;
            // The second pass repeats the same test, and position packs the matches into the front
            // of the arrays in list order.
            for (int i = 0; i < report.getStateConclusions().size(); i++) {
                StateData stateData = (StateData) report.getStateConclusions().get(i);
                if (ZenmevelUtil.getState(stateData) == 2) {
                    scores[position] = stateData.getScore();
                    element[position] = stateData.getElement();
                    position++;
                }
            }

            //设置数据
            histogramConclusion.setAniProgress(scores);
            histogramConclusion.setxWeeks(element);

            //Y轴赋值
            int y = (int) ZenmevelUtil.getMaxScore(scores);
            // These state charts round to multiples of 50. A maximum of 123 gives 100 + 50 = 150,
            // with labels 150, 120, 90, 60, 30, 0. Since y is a multiple of 50, every step y/5 is
            // a multiple of 10.
            y = y - y % 50 + 50;
            String[] scoreY = new String[6];
            for (int i = 0; i < scoreY.length; i++) {
                scoreY[scoreY.length - i - 1] = "" + (y / 5 * i);
            }
            histogramConclusion.setySteps(scoreY);
            histogramConclusion.setMaxValue(y);
            histogramConclusion.requestLayout();
        }

        // This repeats the conclusion chart's counting and filling, but for the nature list.
        int sizeNature = 0;
        for (int i = 0; i < report.getStateNatures().size(); i++) {
            StateData stateData = (StateData) report.getStateNatures().get(i);
            if (ZenmevelUtil.getState(stateData) == 2) {
                sizeNature++;
            }
        }

        if (sizeNature == 0) {
            histogramNature.setVisibility(View.GONE);
        } else {
            histogramNature.setVisibility(View.VISIBLE);

            float[] scores = new float[sizeNature];
            String[] element = new String[sizeNature];

            int position = 0;
            for (int i = 0; i < report.getStateNatures().size(); i++) {
                StateData stateData = (StateData) report.getStateNatures().get(i);
                if (ZenmevelUtil.getState(stateData) == 2) {
                    scores[position] = stateData.getScore();
                    element[position] = stateData.getElement();
                    position++;
                }
            }

            //设置数据
            histogramNature.setAniProgress(scores);
            histogramNature.setxWeeks(element);

            //Y轴赋值
            int y = (int) ZenmevelUtil.getMaxScore(scores);
            y = y - y % 50 + 50;
            String[] scoreY = new String[6];
            for (int i = 0; i < scoreY.length; i++) {
                scoreY[scoreY.length - i - 1] = "" + (y / 5 * i);
            }
            histogramNature.setySteps(scoreY);
            histogramNature.setMaxValue(y);
            histogramNature.requestLayout();
        }

        // The risk chart plots every entry without the state filter, and it is hidden only when
        // the list is null or empty.
        if (report.getRiskEvaluate() == null || report.getRiskEvaluate().size() == 0) {
            histogramRiskView.setVisibility(View.GONE);
        } else {
            LogUtil.i("报告详情--> 数据 - 报告详情：" + report.getRiskEvaluate().size());
            histogramRiskView.setVisibility(View.VISIBLE);

            float[] scoresRisk = new float[report.getRiskEvaluate().size()];
            String[] elementRisk = new String[report.getRiskEvaluate().size()];
            for (int i = 0; i < report.getRiskEvaluate().size(); i++) {
                StateData scoreData = (StateData) report.getRiskEvaluate().get(i);
                scoresRisk[i] = scoreData.getScore();
                elementRisk[i] = scoreData.getElement();
            }

            //设置数据
            histogramRiskView.setAniProgress(scoresRisk);
            histogramRiskView.setxWeeks(elementRisk);

            //Y轴赋值
            int y = (int) ZenmevelUtil.getMaxScore(scoresRisk);
            // This is the same rounding to the next multiple of 50 as the state charts.
            y = y - y % 50 + 50;
            String[] scoreY = new String[6];
            for (int i = 0; i < scoreY.length; i++) {
                scoreY[scoreY.length - i - 1] = "" + (y / 5 * i);
            }
            histogramRiskView.setySteps(scoreY);
            histogramRiskView.setMaxValue(y);
            // Decoded from the context saved in onAttach every time initUIData runs, and passed to
            // the chart through setRectBitmap.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_blue_bg);
            histogramRiskView.setRectBitmap(bitmap);
            histogramRiskView.requestLayout();
        }

        // getSexFeature() is assumed non-null. Each non-empty field is added with a two-space
        // full-width indent and a newline. If every field is empty the text becomes "" and
        // replaces the placeholder set in initUIAndData.
        SexFeature sexFeature = report.getSexFeature();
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
        tvSexFeature.setText(sexFeatureTxt);

        // Same building as the sex text, over seven area fields in a fixed order. A null
        // AreaFeature would throw here.
        AreaFeature areaFeature = report.getAreaFeature();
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
        tvAreaFeature.setText(areaFeatureTxt);

        //调理方案
        Program program = report.getProgram();
        if (program != null) {
            // Each non-empty part is shown with the full-width indent, and each empty part is
            // hidden, so the section lists only what the plan contains.
            if (program.getMedicinalTea() != null && !TextUtils.isEmpty(program.getMedicinalTea())) {
                tvMedicinalTea.setText("　　" + program.getMedicinalTea());
                tvMedicinalTea.setVisibility(View.VISIBLE);
            } else {
                tvMedicinalTea.setVisibility(View.GONE);
            }

            if (program.getTea() != null && !TextUtils.isEmpty(program.getTea())) {
                tvTea.setText("　　" + program.getTea());
                tvTea.setVisibility(View.VISIBLE);
            } else {
                tvTea.setVisibility(View.GONE);
            }

            if (program.getMedicinedDiet() != null && !TextUtils.isEmpty(program.getMedicinedDiet())) {
                tvMedicinedDiet.setText("　　" + program.getMedicinedDiet());
                tvMedicinedDiet.setVisibility(View.VISIBLE);
            } else {
                tvMedicinedDiet.setVisibility(View.GONE);
            }

            if (program.getMusic() != null && !TextUtils.isEmpty(program.getMusic())) {
                tvMusic.setText("　　" + program.getMusic());
                tvMusic.setVisibility(View.VISIBLE);
            } else {
                tvMusic.setVisibility(View.GONE);
            }

            if (program.getMotion() != null && !TextUtils.isEmpty(program.getMotion())) {
                tvMotion.setText("　　" + program.getMotion());
                tvMotion.setVisibility(View.VISIBLE);
            } else {
                tvMotion.setVisibility(View.GONE);
            }
        }

        // Each table gets one row built by dealFiveSix. The birth and test-date tables differ only
        // in their first heading, and each header array has the same eight entries, in order, as
        // the row.
        String[] tableTitle = new String[]{"出生日期", "年运", "司天", "在泉", "主运", "客运", "主气", "客气"};
        ArrayList<String[]> birthFiveSixDatas = new ArrayList<>();
        birthFiveSixDatas.add(dealFiveSix(report.getBirthFiveSix()));
        tableBirth.setDataList(birthFiveSixDatas, tableTitle);

        tableTitle = new String[]{"体检日期", "年运", "司天", "在泉", "主运", "客运", "主气", "客气"};
        ArrayList<String[]> nowFiveSixDatas = new ArrayList<>();
        nowFiveSixDatas.add(dealFiveSix(report.getNowFiveSix()));
        tableNow.setDataList(nowFiveSixDatas, tableTitle);

        String fiveSixConclusion = "";
        // Each conclusion line gets the indent and a newline. A null array leaves the text empty.
        if (report.getConclusionFiveSix() != null) {
            for (int i = 0; i < report.getConclusionFiveSix().length; i++) {
                fiveSixConclusion += ("　　" + report.getConclusionFiveSix()[i] + "\n");
            }
        }
        tvFiveSixConclusion.setText(fiveSixConclusion);

        // test_time is a long timestamp, shown as month and day only through the "MM月dd日" pattern.
        String date = DateUtil.longToString(report.getTest_time(), "MM月dd日");
        tvReportTime.setText(date);
        tvReportResult.setText(report.getSummary());

    }

    /**
     * Returns the eight values in the same order as the eight table headings, with the date first.
     * The FiveSix argument must be non-null.
     */
    private String[] dealFiveSix(FiveSix fiveSix) {
        return new String[]{fiveSix.getDate(), fiveSix.getYearLucky(), fiveSix.getCelestialManagerQi(),
                fiveSix.getQiInTheEarth(), fiveSix.getHostEvolutivePhase(), fiveSix.getGuestEvolutivePhase(),
                fiveSix.getHostClimaticQi(), fiveSix.getGuestClimaticQi()};
    }

    /**
     * 查询是否已购买方案，未购买则下单
     */
    private void getPayedSearchData() {
        // Unlike getNetData, this path reads the error string through getContext(), so it needs
        // the fragment to be attached when the button is pressed.
        if (!AppUtil.checkNetworkConnection(getContext())) {
            ToastUtil.showShort(getContext(), getContext().getString(R.string.network_error));
            return;
        }
        showProgress();
        StringHashMap hashMap = new StringHashMap();
        // The purchase query sends the report id as commodity_id, the user id as id, and the fixed
        // type "0".
        hashMap.put("commodity_id", report_id);
        hashMap.put("id", GlobalInfo.getCurrentUser().getId());
        hashMap.put("type", "0");
        OkHttpManager.postAsync(GetRequestUrl.makeWxPaySearchUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                // A failure here shows the network error toast, while a failed detail fetch only
                // logs it.
                ToastUtil.showShort(getContext(), getContext().getString(R.string.network_error));
                finishNetData();
            }

            @Override
            public void requestSuccess(boolean isSuccess, String data) {
                finishNetData();
                if (!isSuccess) {
                    ToastUtil.showShort(getContext(), data);
                } else {
                    // Only the plain answers "0" and "1" act. "0" asks wxPay for an order, "1"
                    // switches to member mode, and any other value just closes the dialog.
                    if ("0".equals(data)) {
                        wxPay.getOrder();
                    } else if ("1".equals(data)) {
                        initMajorUi(true);
                    }
                }
            }
        });
    }

    private void showProgress() {
        // The dialog can be closed neither by the back key nor by touching outside, so only
        // finishNetData or onDestroy closes it.
        progressDialog = ProgressDialog.show(getContext(), null, "加载中...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * The null check covers calls made before showProgress has ever run.
     */
    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // A request still pending when the fragment is destroyed leaves its dialog open, so the
        // dialog is dismissed here before the fragment goes away.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only logs. Hiding or showing the fragment does not reload the report.
        LogUtil.i("onHiddenChanged-->" + hidden);
    }

    /**
     * Switches to another report by running the full reset and fetch again, with a new WXPay. It
     * needs initView to have run already, because init uses the bound view fields; the first
     * onCreateView also re-reads report_id from the arguments.
     */
    public void setReport_id(String report_id) {
        this.report_id = report_id;
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking. The name passed here must match the one in onPause for the page
        // time to be counted.
        MobclickAgent.onPageStart("ReportDetailFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReportDetailFragment");
    }

}
