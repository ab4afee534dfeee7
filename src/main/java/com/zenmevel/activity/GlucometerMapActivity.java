/*
 * Loads one month of blood glucose readings for the current user and shows them as a three-line
 * chart and a table. onCreate sets month from the current year-month, and the first window focus
 * calls autoRefresh. That pull-to-refresh runs onRefresh and then getNetData, which posts memberId
 * and month, parses the reply into datas and then calls initUI to fill the chart and table.
 * Picking a month in the title's date picker updates month and refreshes again. Tapping a table
 * row opens DayMapActivity for that reading's submit time.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.Glucometer;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.Table;
import com.zenmevel.parser.json.GlucometerParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.datepicker.CustomDatePicker;
import com.zenmevel.widget.pullableview.PullToRefreshLayout;
import com.zenmevel.widget.statisticalchart.ChartTableNewView;
import com.zenmevel.widget.statisticalchart.LineChartNewView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 血糖趋势图
 *
 */

public class GlucometerMapActivity extends BaseActivity implements OnClickListener {

    private CustomTitleLayout titleLayout;

    private PullToRefreshLayout pullToRefreshLayout;
    private LineChartNewView lcv;
    private ChartTableNewView tableView;
    private HorizontalScrollView scrollView;

    private ArrayList<Glucometer> datas;
    /**
     * Ensures the automatic refresh happens only on the first focus gain, not every time the
     * window regains focus.
     */
    private boolean isFirstIn = true;

    private CustomDatePicker customDatePicker1;
    /**
     * Millisecond value sent as the "month" request parameter and used for the day count; written
     * in onCreate and by the date picker handler.
     */
    private long month;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glucometer_map);

        initTitleView();
        initView();
        initData();
        initDatePicker();
        initRefresh();

        // Set here after the views exist; the first request only starts on window focus, which
        // comes after onCreate, so month is filled by then.
        String dateTime = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM");
        month = DateUtil.stringToLong(dateTime, "yyyy-MM");
    }

    private void initData() {

    }

    private void initTitleView() {
        titleLayout = findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.health_tendency));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Initial label is the current month number plus 月; the picker handler replaces it with
        // the chosen month.
        String dateTime = DateUtil.longToString(System.currentTimeMillis(), "MM") + "月";
        titleLayout.setLlRight(dateTime, R.drawable.ic_calendar_white, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at day 1 of the current month, regardless of any month
                // chosen earlier.
                String dateTime = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM");
                customDatePicker1.show(dateTime + "-1");
            }
        });
    }

    private void initView() {
        lcv = findViewById(R.id.lcv);
        tableView = findViewById(R.id.table);
        scrollView = findViewById(R.id.scrollView);
        pullToRefreshLayout = findViewById(R.id.refresh_view);
        // listener is a field initializer, so it is already assigned when onCreate reaches this
        // line.
        pullToRefreshLayout.setOnRefreshListener(listener);
        pullToRefreshLayout.getViewTreeObserver();
        pullToRefreshLayout.setRefreshBackground(R.color.blue_bg);
    }

    private void initDatePicker() {
        // nowDate is passed as the picker's end time, with 2010-01-01 00:00 as its start.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String nowDate = sdf.format(new Date());

        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                LogUtil.i("血压-->月份:" + time);
                // The picker returns time in the same "yyyy-MM-dd HH:mm" pattern it was
                // initialised with, so it parses here.
                month = DateUtil.stringToLong(time, "yyyy-MM-dd HH:mm");
                titleLayout.setTvRight(DateUtil.longToString(month, "MM") + "月", null);
                // Shows the refresh animation and triggers onRefresh, which reloads data for the
                // new month.
                autoRefresh();
            }
        }, "2010-01-01 00:00", nowDate); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        customDatePicker1.showSpecificTime(false); // 不显示时和分
        customDatePicker1.hideDay(true);
        customDatePicker1.setIsLoop(true); // 允许循环滚动
    }


    private void initRefresh() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Only pull-down does anything; onLoadMore is empty.
     */
    private PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            getNetData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }
    };

    /**
     * The null check skips calls that arrive before initView has found the layout.
     */
    public void autoRefresh() {
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstIn) {
            isFirstIn = false;


            autoRefresh();
        }
    }

    private void getNetData() {
        pullToRefreshLayout.setRefreshStateTextView("正在刷新...");
        // When offline, no request is sent; the refresh is closed as failed right away.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData(false);
        } else {
            StringHashMap params = new StringHashMap();
            String customerId = GlobalInfo.getCurrentUser().getId();
            params.put("memberId", customerId);
            // month is sent as its long millisecond value converted to a string.
            params.put("month", month + "");

            String url = GetRequestUrl.makeHealthListGlucoseUrl(null);
            OkHttpManager.postAsync(url, params, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(GlucometerMapActivity.this, getString(R.string.network_error));
                    finishNetData(false);
                }

                @Override
                public void requestSuccess(boolean success, String result) {
                    // On a non-success reply, result is treated as a message and shown as a toast.
                    if (!success) {
                        ToastUtil.showShort(GlucometerMapActivity.this, result);
                        finishNetData(false);
                    } else {
                        // The refresh is reported as successful only after parsing. If parsing
                        // throws, the refresh is reported as failed and initUI does not run.
                        GlucometerParser glucometerParser = new GlucometerParser();
                        try {
                            datas = glucometerParser.parse(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            finishNetData(false);
                            return;
                        }
                        // The refresh indicator is closed before the views are rebuilt from the
                        // new datas.
                        finishNetData(true);
                        initUI();
                    }
                }
            });
        }
    }

    private void initUI() {
        // A null parse result hides the table but leaves the chart as it was.
        if (datas == null) {
            tableView.setVisibility(View.GONE);
        } else {
            scrollView.fullScroll(View.FOCUS_UP);

            // dayNum is only logged; the chart is sized by the number of readings.
            int dayNum = DateUtil.getDaysByTime(month);
            LogUtil.i("血糖-->趋势图-->initUI dayNum:" + dayNum);

            float[] text01 = new float[datas.size()];
            float[] text02 = new float[datas.size()];
            float[] text03 = new float[datas.size()];
            // Starting at 6 keeps the Y axis at least 10 high even when all readings are lower.
            double max = 6;
            int position = 0;
            for (Glucometer glucometer : datas) {
                text01[position] = glucometer.getEmptiness();
                text02[position] = glucometer.getOnehour();
                text03[position] = glucometer.getTwohour();
                if (max < glucometer.getEmptiness())
                    max = glucometer.getEmptiness();
                if (max < glucometer.getOnehour())
                    max = glucometer.getOnehour();
                if (max < glucometer.getTwohour())
                    max = glucometer.getTwohour();

                position++;
            }
            // X labels are sequence numbers 1..n, not dates.
            String[] strX = new String[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                strX[i] = (i + 1) + "";
            }
            // Rounds max up to the next multiple of 5 that is strictly greater: 6 gives 10, 12.3
            // gives 10 + 5 = 15, and exactly 10 gives 15.
            int maxYValue = (int) (max - max % 5 + 5);
            int[] strY = new int[5];
            for (int i = 0; i < strY.length; i++) {
                // Five labels from the top step down to 0. For 10 the step is 2, giving 8,6,4,2,0;
                // for 15 the step is 3, giving 12,9,6,3,0. maxYValue is a multiple of 5, so the
                // division is exact.
                int resulty = maxYValue - (maxYValue / strY.length) * (i + 1);
                strY[i] = resulty;
            }


            // Preparation is switched off while the data, axes and size are replaced, then
            // switched on before start.
            lcv.setPrepare(false);
            lcv.setText(text01);
            lcv.setText2(text02);
            lcv.setText3(text03);
            lcv.setY(strY);
            lcv.setX(strX);
            lcv.setMaxValue(maxYValue);
            // Each point gets 45dp plus 80dp overall, so 10 readings need 530dp; the result is
            // never narrower than widthScreen, so the horizontal scroll only applies to wide
            // charts.
            int with = strX.length * AppUtil.dip2px(this, 45) + AppUtil.dip2px(this, 80);
            if (with < widthScreen) {
                with = widthScreen;
            }
            lcv.setLayoutParams(new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.MATCH_PARENT));
            lcv.setUnit("mmol/序号");
            lcv.setPrepare(true);
            lcv.start(2);

            ArrayList<Table> tables = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                Glucometer glucometer = datas.get(i);

                String time = DateUtil.longToString(glucometer.getSubmittime(), "yyyy-MM-dd");

                Table table = new Table();
                // A zero reading is shown as "--" in the table, though the chart arrays still plot
                // it as 0.
                String glucometerEmptiness = "--";
                String glucometerOnehour = "--";
                String glucometerTwohour = "--";
                if (glucometer.getEmptiness() != 0) {
                    glucometerEmptiness = glucometer.getEmptiness() + "";
                }
                if (glucometer.getOnehour() != 0) {
                    glucometerOnehour = glucometer.getOnehour() + "";
                }
                if (glucometer.getTwohour() != 0) {
                    glucometerTwohour = glucometer.getTwohour() + "";
                }
                // The cell order must match the header array passed to setDataList below.
                table.setTxts(new String[]{(i + 1) + "", time, glucometerEmptiness, glucometerOnehour, glucometerTwohour});
                tables.add(table);
            }
            tableView.setmSpecial(1);
            tableView.setDataList(tables, new String[]{"排序", "日期", "空腹", "餐后1H", "餐后2H"});
            tableView.setVisibility(View.VISIBLE);
            tableView.setClickTabListener(new ChartTableNewView.OnClickTabListener() {
                @Override
                public void clickItem(int position) {
                    Intent intent = new Intent(GlucometerMapActivity.this, DayMapActivity.class);
                    // position indexes datas directly, which matches because the rows were built
                    // from datas in the same order.
                    intent.putExtra("day", datas.get(position).getSubmittime());
                    intent.putExtra("type", DayMapActivity.TYPE_GLUCOSE);
                    startActivity(intent);
                }
            });
        }
    }

    private void finishNetData(boolean isSuccess) {
        // 1: 刷新失败, 0: 刷新成功
        if (!isSuccess) {
            pullToRefreshLayout.refreshFinish(1);
        } else {
            pullToRefreshLayout.refreshFinish(0);
        }
    }
}
