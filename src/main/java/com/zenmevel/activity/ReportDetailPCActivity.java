/*
 * Loads one health check report and shows it. Every field first gets a "--" placeholder. The code
 * then posts the report id and the current member id to the report detail URL. On a successful
 * reply it parses the data into a ReportPC and fills in the user header, BMI, doctor conclusion,
 * meddle scheme, a state table, a risk histogram, physique traits and the personality result.
 * Three collapsible sections show or hide their content on tap, and four menu entries each open a
 * separate screen with one part of the parsed report. The parsed reportPC is the shared state: the
 * menu handlers do nothing while it is null, so they work only after a reply has been parsed.
 */
package com.zenmevel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.Physique;
import com.zenmevel.model.ReportPC;
import com.zenmevel.model.StateData;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.Table;
import com.zenmevel.parser.json.ReportParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;
import com.zenmevel.widget.CommonMenuView;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.ReportPcMenuView;
import com.zenmevel.widget.statisticalchart.ChartTableNewView;
import com.zenmevel.widget.statisticalchart.HistogramNewView;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONException;

public class ReportDetailPCActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitleLayout titleLayout;
    private CircleImageView ivPhoto;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvWeight;
    private TextView tvBmi;
    private TextView tvHeight;
    ReportPcMenuView rvSummary;
    private LinearLayout llSummary;
    private TextView tvDoctorResult;
    private TextView tvProgram;
    ReportPcMenuView rvFocus;
    private LinearLayout llFocus;
    private TextView tvTestResult;
    private TextView tvWeightBmi;
    private ImageView ivBmi;
    private ChartTableNewView tableHealthState;
    private LinearLayout llRisk;
    private HistogramNewView histogramRisk;
    private LinearLayout llHabitus;
    private TextView tvHabitus1, tvHabitus2, tvHabitus3, tvHabitus4, tvHabitus5, tvHabitus6, tvHabitus7;
    private LinearLayout llCharacter;
    private TextView tvCharacter;
    ReportPcMenuView rvResult;
    private LinearLayout llResult;
    private CommonMenuView menuLook, menuHear, menuAsk, menuHeart;
    private ProgressDialog progressDialog;

    /**
     * Read from the launching intent's "report_id" extra. It is sent as testId in the request and
     * passed on as "test_id" to every detail screen the menus open.
     */
    private String report_id;
    /**
     * Stays null until parseDetialPC returns without throwing. The menu cases in onClick check it
     * before reading any part of it.
     */
    private ReportPC reportPC;
    private TextView tvWarmPrompt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail_pc);

        // initView must run first, because initUIAndData (reached through initData) calls methods
        // on the views it looks up.
        initView();
        initTitleView();
        initData();
    }

    private void initView() {
        ivPhoto = (CircleImageView) findViewById(R.id.iv_photo);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        tvBmi = (TextView) findViewById(R.id.tv_bmi);

        rvSummary = (ReportPcMenuView) findViewById(R.id.rv_summary);
        llSummary = (LinearLayout) findViewById(R.id.ll_summary);
        tvDoctorResult = (TextView) findViewById(R.id.tv_doctor_result);
        tvProgram = (TextView) findViewById(R.id.tv_program);

        rvSummary.setOnClickListener(this);

        rvFocus = (ReportPcMenuView) findViewById(R.id.rv_focus);
        llFocus = (LinearLayout) findViewById(R.id.ll_focus);
        tvTestResult = (TextView) findViewById(R.id.tv_test_result);
        tvWeightBmi = (TextView) findViewById(R.id.tv_weight_bmi);
        ivBmi = (ImageView) findViewById(R.id.iv_bmi);
        tableHealthState = (ChartTableNewView) findViewById(R.id.table_health_state);
        llRisk = (LinearLayout) findViewById(R.id.ll_risk);
        histogramRisk = (HistogramNewView) findViewById(R.id.histogram_risk);
        llHabitus = (LinearLayout) findViewById(R.id.ll_habitus);
        tvHabitus1 = (TextView) findViewById(R.id.tv_habitus1);
        tvHabitus2 = (TextView) findViewById(R.id.tv_habitus2);
        tvHabitus3 = (TextView) findViewById(R.id.tv_habitus3);
        tvHabitus4 = (TextView) findViewById(R.id.tv_habitus4);
        tvHabitus5 = (TextView) findViewById(R.id.tv_habitus5);
        tvHabitus6 = (TextView) findViewById(R.id.tv_habitus6);
        tvHabitus7 = (TextView) findViewById(R.id.tv_habitus7);
        llCharacter = (LinearLayout) findViewById(R.id.ll_character);
        tvCharacter = (TextView) findViewById(R.id.tv_character);

        rvFocus.setOnClickListener(this);

        rvResult = (ReportPcMenuView) findViewById(R.id.rv_result);
        llResult = (LinearLayout) findViewById(R.id.ll_result);
        menuLook = (CommonMenuView) findViewById(R.id.menu_look);
        menuHear = (CommonMenuView) findViewById(R.id.menu_hear);
        menuAsk = (CommonMenuView) findViewById(R.id.menu_ask);
        menuHeart = (CommonMenuView) findViewById(R.id.menu_heart);
        tvWarmPrompt = (TextView) findViewById(R.id.tv_warm_prompt);

        rvResult.setOnClickListener(this);
        menuLook.setOnClickListener(this);
        menuHear.setOnClickListener(this);
        menuAsk.setOnClickListener(this);
        menuHeart.setOnClickListener(this);

    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.report));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setBackgroundResource(R.color.blue_bg4);
    }

    private void initData() {
        // No default is applied, so a launch without this extra leaves report_id null, and null is
        // what gets sent and forwarded.
        report_id = getIntent().getStringExtra("report_id");
        LogUtil.i("体检报告id-->" + report_id);

        // Placeholders are set before the request, so the screen shows "--" if there is no
        // network, the request fails or parsing throws.
        initUIAndData();
        getNetData();
    }

    /**
     * Puts every view into its empty starting state. Text fields show "--", the three sections get
     * their header art and are made visible, the BMI arrow is hidden, the charts are initialised
     * empty, and the four menu entries get their titles and icons.
     */
    private void initUIAndData() {

        tvName.setText("--");
        tvHeight.setText("--");
        tvWeight.setText("--");
        tvBmi.setText("--");
        tvTime.setText("--");

        // Each section header takes a background, an icon, a title and a subtitle. The same call
        // pattern is used for the focus and result sections below.
        rvSummary.initData(R.drawable.blue_blue_bg, R.drawable.ic_report_menu01, getString(R.string.report_pc_suggest), getString(R.string.report_pc_suggest_content));
        llSummary.setVisibility(View.VISIBLE);
        tvDoctorResult.setText("--");
        tvProgram.setText("--");

        rvFocus.initData(R.drawable.red_red_bg, R.drawable.ic_report_menu02, getString(R.string.report_pc_focus), getString(R.string.report_pc_focus_content));
        llFocus.setVisibility(View.VISIBLE);
        tvTestResult.setText("--");
        tvWeightBmi.setText("--");
        ivBmi.setVisibility(View.GONE);

        tableHealthState.init();
        histogramRisk.init();

        tvHabitus1.setText("--");
        tvHabitus2.setText("--");
        tvHabitus3.setText("--");
        tvHabitus4.setText("--");
        tvHabitus5.setText("--");
        tvHabitus6.setText("--");
        // Unlike the other habitus fields, this one keeps its label. initUIData later writes the
        // value after the same label text.
        tvHabitus7.setText("对外界环境适应能力： --");
        tvCharacter.setText("--");

        rvResult.initData(R.drawable.yellow_yellow_bg, R.drawable.ic_report_menu03, getString(R.string.report_pc_result), getString(R.string.report_pc_result_content));
        llResult.setVisibility(View.VISIBLE);

        menuLook.setTitle(R.string.report_pc_look);
        menuLook.setImage(R.drawable.ic_look);
        menuHear.setTitle(R.string.report_pc_hear);
        menuHear.setImage(R.drawable.ic_hear);
        menuAsk.setTitle(R.string.report_pc_ask);
        menuAsk.setImage(R.drawable.ic_ask);
        menuHeart.setTitle(R.string.report_pc_heart);
        menuHeart.setImage(R.drawable.ic_heart2);

    }

    @Override
    public void onClick(View v) {
        // The three section headers work the same way: if the header reports itself open, it
        // closes and its content layout is hidden; otherwise it opens and the layout is shown.
        switch (v.getId()) {
            case R.id.rv_summary:
                if (rvSummary.isOpen()) {
                    rvSummary.closeContent();
                    llSummary.setVisibility(View.GONE);
                } else {
                    rvSummary.openContent();
                    llSummary.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rv_focus:
                if (rvFocus.isOpen()) {
                    rvFocus.closeContent();
                    llFocus.setVisibility(View.GONE);
                } else {
                    rvFocus.openContent();
                    llFocus.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rv_result:
                if (rvResult.isOpen()) {
                    rvResult.closeContent();
                    llResult.setVisibility(View.GONE);
                } else {
                    rvResult.openContent();
                    llResult.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.menu_look:
                // Only wangzhen is checked, so shezhen may be forwarded as null.
                if (reportPC != null && reportPC.getWangzhen() != null) {
                    Intent intent = new Intent(ReportDetailPCActivity.this, ReportDetailPCLookActivity.class);
                    intent.putExtra("test_id", report_id);
                    intent.putExtra("wangzhen", reportPC.getWangzhen());
                    intent.putExtra("shezhen", reportPC.getShezhen());
                    startActivity(intent);
                }
                break;
            case R.id.menu_hear:
                if (reportPC != null && reportPC.getWenzhen() != null) {
                    Intent intent1 = new Intent(ReportDetailPCActivity.this, ReportDetailPCHearActivity.class);
                    intent1.putExtra("test_id", report_id);
                    intent1.putExtra("wenzhen", reportPC.getWenzhen());
                    startActivity(intent1);
                }
                break;
            case R.id.menu_ask:
                // getReport is also required here because the physique value comes from the
                // report's physique map under "nine", the same lookup initUIData uses.
                if (reportPC != null && reportPC.getPersonality() != null && reportPC.getReport() != null) {
                    Intent intent2 = new Intent(ReportDetailPCActivity.this, ReportDetailPCAskActivity.class);
                    intent2.putExtra("test_id", report_id);
                    intent2.putExtra("personality", reportPC.getPersonality());
                    // The cast picks the Serializable overload of putExtra. At runtime the stored
                    // value must implement Serializable, or the cast throws ClassCastException.
                    intent2.putExtra("physique", (Serializable) reportPC.getReport().getPhysiqueIdentify().get("nine"));
                    startActivity(intent2);
                }
                break;
            case R.id.menu_heart:
                if (reportPC != null && reportPC.getMaizhen() != null) {
                    Intent intent3 = new Intent(ReportDetailPCActivity.this, ReportDetailPCHeartActivity.class);
                    intent3.putExtra("test_id", report_id);
                    intent3.putExtra("maizhen", reportPC.getMaizhen());
                    startActivity(intent3);
                }
                break;
        }
    }

    /**
     * Starts the single load of the report. Both callbacks dismiss the progress dialog; only a
     * successful, parsed reply replaces the placeholders.
     */
    private void getNetData() {
        // With no connection, the method shows a message and stops. It opens no dialog and sends
        // no request, so reportPC stays null and the menus stay inert.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
        } else {
            showProgress();
            StringHashMap params = new StringHashMap();
            params.put("testId", report_id);
            // Assumes a current user is set, since getId is called on it directly.
            params.put("memberId", GlobalInfo.getCurrentUser().getId());
            OkHttpManager.postAsync(GetRequestUrl.makeHealthReportDetailPCUrl(null), params, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    // On transport failure, the exception text is shown and the dialog is closed.
                    // reportPC is untouched, so the placeholders and any earlier data remain.
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(ReportDetailPCActivity.this, e.toString());
                    finishNetData();
                }

                @Override
                public void requestSuccess(boolean result, String string) {
                    System.out.println("data-->" + string);
                    // The dialog is dismissed before parsing, so it closes even if parsing throws.
                    // When parsing fails, the error is shown as a message, reportPC stays as it
                    // was and the "--" placeholders remain.
                    finishNetData();
                    if (!result) {
                        // When the server flags the call as failed, the raw response string is
                        // shown as the message without parsing.
                        ToastUtil.showShort(ReportDetailPCActivity.this, string);
                    } else {
                        ReportParser reportParser = new ReportParser();
                        try {
                            // reportPC is assigned before initUIData runs. If initUIData then
                            // throws, the menu entries still work with the parsed data.
                            reportPC = reportParser.parseDetialPC(string);
                            initUIData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showShort(ReportDetailPCActivity.this, e.toString());
                        } catch (NumberFormatException e) {
                            // This comes from the weight or height parse in initUIData and gets no
                            // message. Fields set before that parse (photo, time, name, height,
                            // weight) keep their values, and the rest stay "--".
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires reportPC, its user and its report to be non-null. It is called only right after a
     * successful parse.
     */
    private void initUIData() {
        ZenmevelUtil.initPhoto(reportPC.getUser(), ivPhoto);
        tvTime.setText(DateUtil.longToString(reportPC.getReport().getTest_time(), "yyyy/MM/dd"));
        tvName.setText(reportPC.getUser().getName());
        tvHeight.setText(reportPC.getReport().getHeight());
        tvWeight.setText(reportPC.getReport().getWeight());

        LogUtil.i("体检报告pc-->" + reportPC.getReport().getWeight() + "--" + reportPC.getReport().getHeight());

        // Weight and height must both be numeric strings. A parse failure here is not a
        // JSONException, so the catch around initUIData handles it separately.
        float weight = Float.parseFloat(reportPC.getReport().getWeight());
        float height = Float.parseFloat(reportPC.getReport().getHeight());
        float bmi = ZenmevelUtil.getBMI(weight, height);
        // The "#.0" pattern keeps one decimal, for example 22.46 gives "22.5". A value below 1 has
        // no leading zero, so 0.5 gives ".5".
        String bmiStr = new DecimalFormat("#.0").format(bmi);
        tvBmi.setText(bmiStr);
        // The literal string "null" counts as absent, just like a Java null.
        if (reportPC.getDoctorConclusion() == null || "null".equals(reportPC.getDoctorConclusion())) {
            tvDoctorResult.setText("--");
            // Clearing the listener makes a tap on "--" do nothing, even if a listener was set
            // earlier.
            tvDoctorResult.setOnClickListener(null);
        } else {
            // The two full-width spaces indent the first line. Tapping opens MessageDialogActivity
            // with the full text, which may be longer than the view shows.
            tvDoctorResult.setText("　　" + reportPC.getDoctorConclusion());
            tvDoctorResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReportDetailPCActivity.this, MessageDialogActivity.class);
                    intent.putExtra("content", reportPC.getDoctorConclusion());
                    startActivity(intent);
                }
            });
        }

        if (reportPC.getMeddleScheme() == null || "null".equals(reportPC.getMeddleScheme())) {
            tvProgram.setText("--");
            tvProgram.setOnClickListener(null);
        } else {
            tvProgram.setText("　　" + reportPC.getMeddleScheme());
            tvProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReportDetailPCActivity.this, MessageDialogActivity.class);
                    intent.putExtra("content", reportPC.getMeddleScheme());
                    startActivity(intent);
                }
            });
        }

        tvTestResult.setText("　　" + reportPC.getReport().getSummary());
        tvWeightBmi.setText(bmiStr);
        // The test uses the unrounded float, not bmiStr. Above 24 gives the red arrow and red
        // text, below 18.5 gives green, and 18.5 to 24 inclusive hides the arrow and uses black.
        // For example, 24.04 displays as "24.0" but still shows red.
        if (bmi > 24) {
            ivBmi.setVisibility(View.VISIBLE);
            ivBmi.setImageResource(R.drawable.ic_arrow_red);
            tvWeightBmi.setTextColor(getResources().getColor(R.color.red_text));
        } else if (bmi < 18.5) {
            ivBmi.setVisibility(View.VISIBLE);
            ivBmi.setImageResource(R.drawable.ic_arrow_green);
            tvWeightBmi.setTextColor(getResources().getColor(R.color.green));
        } else {
            ivBmi.setVisibility(View.GONE);
            tvWeightBmi.setTextColor(getResources().getColor(R.color.black_txt));
        }

        // Each state conclusion becomes one three-column row: element, score as text, and the
        // state string from ZenmevelUtil.getStateString.
        ArrayList<Table> tables = new ArrayList<>();
        for (int i = 0; i < reportPC.getReport().getStateConclusions().size(); i++) {
            StateData s = reportPC.getReport().getStateConclusions().get(i);
            Table t = new Table();
            t.setTxts(new String[]{
                    s.getElement(),
                    s.getScore() + "",
                    ZenmevelUtil.getStateString(s)
            });
            tables.add(t);
        }

        // State natures are appended after the conclusions in the same column layout, so the table
        // lists all conclusions first.
        for (int i = 0; i < reportPC.getReport().getStateNatures().size(); i++) {
            StateData s = reportPC.getReport().getStateNatures().get(i);
            Table t = new Table();
            t.setTxts(new String[]{
                    s.getElement(),
                    s.getScore() + "",
                    ZenmevelUtil.getStateString(s)
            });
            tables.add(t);
        }


        tableHealthState.setDataList(tables, new String[]{"健康状态要素", "积分", "状态"});

        // A null or empty risk list hides the whole risk block, and the histogram keeps its empty
        // init state.
        if (reportPC.getReport().getRiskEvaluate() == null || reportPC.getReport().getRiskEvaluate().size() == 0) {
            llRisk.setVisibility(View.GONE);
        } else {
            LogUtil.i("报告详情--> 数据 - 报告详情：" + reportPC.getReport().getRiskEvaluate().size());
            llRisk.setVisibility(View.VISIBLE);

            // The scores and element names are parallel arrays. Index i in both comes from risk
            // entry i, and that is how the bars line up with their x labels.
            float scoresRisk[] = new float[reportPC.getReport().getRiskEvaluate().size()];
            String[] elementRisk = new String[reportPC.getReport().getRiskEvaluate().size()];
            for (int i = 0; i < reportPC.getReport().getRiskEvaluate().size(); i++) {
                StateData el = reportPC.getReport().getRiskEvaluate().get(i);
                scoresRisk[i] = el.getScore();
                elementRisk[i] = el.getElement();
            }

            histogramRisk.setAniProgress(scoresRisk);
            histogramRisk.setxWeeks(elementRisk);
            // The cast truncates the maximum, and the next line lifts it to the next multiple of
            // 10 strictly above it. For example, 37 becomes 40, and 40 becomes 50, so the tallest
            // bar never touches the top.
            int maxScore = (int) ZenmevelUtil.getMaxScore(scoresRisk);
            int maxScoreY = maxScore - maxScore % 10 + 10;
            // Six y labels run from maxScoreY down to 0, filled in reverse so index 0 is the top.
            // For example, maxScoreY 40 gives "40","32","24","16","8","0". The step is exact
            // because maxScoreY is a multiple of 10.
            String scoreY[] = new String[6];
            for (int i = 0; i < scoreY.length; i++) {
                scoreY[scoreY.length - 1 - i] = maxScoreY / 5 * i + "";
            }
            histogramRisk.setySteps(scoreY);
            histogramRisk.setMaxValue(maxScoreY);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blue_bg);
            histogramRisk.setRectBitmap(bitmap);
            histogramRisk.setBackgroundResource(R.drawable.shap_white_bg);
            // A new layout pass is requested so the histogram measures itself again with the data,
            // labels and background just set.
            histogramRisk.requestLayout();
        }

        //从列表中取得体质九辩识作结论
        Physique physique = reportPC.getReport().getPhysiqueIdentify().get("nine");

        // Without a "nine" entry, the habitus block is hidden and its "--" placeholders are never
        // replaced.
        if (physique != null) {
            llHabitus.setVisibility(View.VISIBLE);
            // The seven reads below require getCharacteristic to return at least seven entries; a
            // shorter array throws ArrayIndexOutOfBoundsException.
            String[] c = ZenmevelUtil.getCharacteristic(physique.getConclusion());
            tvHabitus1.setText(c[0]);
            tvHabitus2.setText(c[1]);
            tvHabitus3.setText(c[2]);
            tvHabitus4.setText(c[3]);
            tvHabitus5.setText(c[4]);
            tvHabitus6.setText(c[5]);
            tvHabitus7.setText("对外界环境适应能力：" + c[6]);
        } else {
            llHabitus.setVisibility(View.GONE);
        }

        // The block is shown only when chracterresult is present. fiveresult is not checked and is
        // joined in front of it with a colon.
        if (reportPC.getPersonality() == null || reportPC.getPersonality().getChracterresult() == null) {
            llCharacter.setVisibility(View.GONE);
        } else {
            llCharacter.setVisibility(View.VISIBLE);
            tvCharacter.setText("　　" + reportPC.getPersonality().getFiveresult() + ":" + reportPC.getPersonality().getChracterresult());
        }

    }

    /**
     * The three-argument ProgressDialog.show creates a dialog that cannot be cancelled, and
     * outside touches are also disabled. The dialog therefore stays until finishNetData or
     * onDestroy dismisses it, and the cancel listener has no body.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(ReportDetailPCActivity.this, null, "加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    private void finishNetData() {
        // progressDialog is null only when no request was started, which happens when the network
        // check fails.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the activity goes away, so it does not outlive the window
        // it is attached to if the request is still running.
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
