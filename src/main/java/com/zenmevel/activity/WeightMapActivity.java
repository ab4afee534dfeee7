/*
 * Shows one month of weight records as a line chart with a table below it. The first time the
 * window gains focus, the pull-to-refresh layout is triggered, and its listener posts the current
 * member id and the selected month to the server. A successful response is parsed into Weight
 * records, and initUI builds the chart arrays, the Y-axis ticks and the table rows from them. The
 * calendar button in the title opens a month-only picker; choosing a month updates `month` and the
 * title text, then refreshes again.
 */
package com.zenmevel.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.Table;
import com.zenmevel.model.Weight;
import com.zenmevel.parser.json.WeightParser;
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

public class WeightMapActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitleLayout titleLayout;
    private PullToRefreshLayout pullToRefreshLayout;
    private CustomDatePicker customDatePicker1;

    private LineChartNewView lcv;
    private ChartTableNewView tableView;
    private HorizontalScrollView scrollView;

    /**
     * Guards the single automatic refresh in onWindowFocusChanged, which can be called many times
     * while the activity lives.
     */
    private boolean isFirstIn = true;
    /**
     * Start of the selected month in milliseconds, as produced by DateUtil; sent to the server as
     * a decimal string.
     */
    private long month;
    /**
     * Stays null until the first successful response, and initUI hides the table while it is null;
     * a parse error replaces it with an empty list instead.
     */
    private ArrayList<Weight> datas;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_map);

        initTitleView();
        initView();
        initData();
        initDatePicker();
        initRefresh();

        // Formats the current time as "yyyy-MM" and parses it back, dropping day and time so the
        // value points at the start of the current month. It runs before any request, because the
        // first fetch waits for window focus.
        month = DateUtil.stringToLong(DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM"), "yyyy-MM");
    }

    private void initData() {

    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.health_tendency));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title's right side shows the current month number with the "月" suffix, e.g. "03月".
        String today = DateUtil.longToString(System.currentTimeMillis(), "MM") + "月";
        titleLayout.setLlRight(today, R.drawable.ic_calendar_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String today = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM");
                // The picker always opens on the current year and month with day 1, not on the
                // month chosen last.
                customDatePicker1.show(today + "-1");
            }
        });
    }

    private void initView() {
        lcv = (LineChartNewView) findViewById(R.id.lcv);
        tableView = (ChartTableNewView) findViewById(R.id.table);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(listener);
        pullToRefreshLayout.getViewTreeObserver();
        pullToRefreshLayout.setRefreshBackground(R.color.blue_bg);
    }

    /**
     * A pull-down reloads the selected month; load-more is ignored.
     */
    private PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            getNetData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    };

    private void initDatePicker() {

        // The same "yyyy-MM-dd HH:mm" pattern is used for the picker's range bounds and for
        // parsing its result in handle, so the two must stay in step.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                LogUtil.i("血压-->月份:" + time);
                // The picked timestamp replaces `month` before the title text and the refresh use
                // it.
                month = DateUtil.stringToLong(time, "yyyy-MM-dd HH:mm");
                titleLayout.setTvRight(DateUtil.longToString(month, "MM") + "月", null);

                autoRefresh();
            }
        }, "2010-01-01 00:00", now);
        customDatePicker1.showSpecificTime(false); // 不显示时和分
        customDatePicker1.hideDay(true);
        customDatePicker1.setIsLoop(true); // 允许循环滚动
    }

    private void initRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    public void autoRefresh() {
        // autoRefresh is public, so it checks that initView has already created the layout.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain starts a load, after the window is on screen.
        if (isFirstIn) {
            isFirstIn = false;
            autoRefresh();
        }
    }

    private void getNetData() {
        pullToRefreshLayout.setRefreshStateTextView("正在刷新...");
        // With no connection, no request is sent and the refresh is closed in its failure state.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData(false);
            return;
        }
        StringHashMap hashMap = new StringHashMap();
        hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
        hashMap.put("month", month + "");
        OkHttpManager.postAsync(GetRequestUrl.makeHealthWeightListUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(WeightMapActivity.this, getString(R.string.network_error));
                finishNetData(false);
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                // On a server-side failure, `data` carries the message shown in the toast.
                if (!success) {
                    ToastUtil.showShort(WeightMapActivity.this, data);
                    finishNetData(false);
                } else {
                    // If parsing throws, datas is cleared so initUI draws an empty month rather
                    // than the previous one.
                    finishNetData(true);

                    WeightParser weightParser = new WeightParser();
                    try {
                        datas = weightParser.parse(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        datas = new ArrayList<>();
                    }
                    initUI();
                }
            }
        });
    }

    private void initUI() {
        // datas is null only before any successful load; an empty list still takes the else
        // branch.
        if (datas == null) {
            tableView.setVisibility(View.GONE);
        } else {
            scrollView.fullScroll(HorizontalScrollView.FOCUS_UP);

            float[] text01 = new float[datas.size()];
            float[] textBar = new float[datas.size()];
            // max starts at 50, so the axis top is never below 55, even for an empty list or light
            // weights.
            double max = 50;
            int position = 0;
            for (Weight weight : datas) {
                text01[position] = weight.getBmi();
                textBar[position] = weight.getWeight();
                if (max < weight.getWeight()) {
                    max = weight.getWeight();
                }
                position++;
            }

            String[] strX = new String[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                strX[i] = i + 1 + "";
            }
            // Rounds max down to a multiple of 5 and adds 5. Example: a max of 72 gives 72 - 2 + 5
            // = 75, and an exact 60 gives 65.
            int maxYValue = (int) (max - (max % 5) + 5);
            int[] strY = new int[5];
            for (int i = 0; i < strY.length; i++) {
                // Tick labels descend in steps of maxYValue / 5 using integer division. For 75 the
                // step is 15, giving 60, 45, 30, 15, 0; for 55 the step is 11, giving 44, 33, 22,
                // 11, 0.
                int resulty = maxYValue - maxYValue / 5 * (i + 1);
                strY[i] = resulty;
            }
            // The chart's data is replaced between setPrepare(false) and setPrepare(true), and
            // start(2) runs only after all the arrays and the width are set.
            lcv.setPrepare(false);
            lcv.setText(text01);
            lcv.setTextBar(textBar);
            lcv.setY(strY);
            lcv.setX(strX);
            lcv.setMaxValue(maxYValue);
            // Allows 45dp per record plus 80dp, and never less than widthScreen. Example: 10
            // records at density 2 give 900 + 160 = 1060 px, which the horizontal scroll view can
            // scroll.
            int with = strX.length * AppUtil.dip2px(this, 45) + AppUtil.dip2px(this, 80);
            if (with < widthScreen) {
                with = widthScreen;
            }
            lcv.setLayoutParams(new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.MATCH_PARENT));
            lcv.setUnit("kg/序号");
            lcv.setPrepare(true);
            lcv.start(2);

            ArrayList<Table> tables = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                Weight weight = datas.get(i);
                String time = DateUtil.longToString(weight.getSubmittime(), "yyyy-MM-dd");

                Table table = new Table();
                // Column order must match the header array below: 1-based index, date, height,
                // weight, BMI.
                table.setTxts(new String[]{i + 1 + "", time, weight.getHeight() + "", weight.getWeight() + "", weight.getBmi() + ""});
                tables.add(table);
            }
            tableView.setDataList(tables, new String[]{"排序", "日期", "身高", "体重", "BMI"});
            tableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * refreshFinish receives 1 for failure and 0 for success.
     */
    private void finishNetData(boolean isSuccess) {
        if (!isSuccess) {
            pullToRefreshLayout.refreshFinish(1);
        } else {
            pullToRefreshLayout.refreshFinish(0);
        }
    }

}
