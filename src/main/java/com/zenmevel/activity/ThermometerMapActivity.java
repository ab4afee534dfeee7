/*
 * Shows one month of the current user's temperature readings as a line chart and a table. The
 * selected month is kept in `month`; choosing a date in the picker changes it, updates the title
 * label and starts a pull-to-refresh, and the first window focus starts one as well. Each refresh
 * runs getNetData, which posts memberId and month, parses the reply into datas and reports the
 * refresh result. initUI then derives the plotted values, the y-axis labels, the chart width and
 * the table rows. Tapping a row opens DayMapActivity for that reading's submit time.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.Table;
import com.zenmevel.model.Thermometer;
import com.zenmevel.parser.json.ThermometerParser;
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
 * 功能 体温曲线
 */

public class ThermometerMapActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitleLayout titleLayout;
    private CustomDatePicker customDatePicker1;
    private LineChartNewView lcv;
    private ChartTableNewView tableView;
    /**
     * Replaced on each successful parse; the row click listener reads it at tap time, so a row
     * position is an index into this list.
     */
    private ArrayList<Thermometer> datas;
    private HorizontalScrollView scrollView;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Limits the automatic refresh to the first time the window gains focus.
     */
    private boolean isFirstIn = true;
    /**
     * Sent as a decimal string in the "month" field of each list request.
     */
    private long month;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermometer_map);
        initTitleView();
        initView();
        initData();
        initDatePicker();
        initRefresh();
        // Set from the current time formatted as "yyyy-MM" and parsed back with the same pattern.
        // This happens at the end of onCreate, which is still before the first window focus
        // triggers a refresh.
        month = DateUtil.stringToLong(DateUtil.longToString(System.currentTimeMillis(),
                "yyyy-MM"), "yyyy-MM");
    }

    private void initData() {

    }

    /**
     * 初始化 头部
     */

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.health_tendency));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //显示当前月份
        String today = DateUtil.longToString(System.currentTimeMillis(), "MM") + "月";
        titleLayout.setLlRight(today, R.drawable.ic_calendar_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String today = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM");
                // The picker always opens on the current year-month plus "-1", not on the month
                // chosen last.
                customDatePicker1.show(today + "-1");
            }
        });

    }

    private void initView() {
        lcv = (LineChartNewView) findViewById(R.id.lcv);
        tableView = (ChartTableNewView) findViewById(R.id.table);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // The listener field is initialised at construction, before onCreate runs, so it is
        // non-null here.
        pullToRefreshLayout.setOnRefreshListener(listener);
        pullToRefreshLayout.getViewTreeObserver();
        pullToRefreshLayout.setRefreshBackground(R.color.blue_bg);
    }

    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        // The selectable range runs from the fixed lower bound to the current minute.
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                LogUtil.i("血压-->月份:" + time);
                // The picked "yyyy-MM-dd HH:mm" string becomes the new month value sent by the
                // next request.
                month = DateUtil.stringToLong(time, "yyyy-MM-dd HH:mm");
                titleLayout.setTvRight(DateUtil.longToString(month, "MM") + "月", null);
                autoRefresh();
            }
        }, "2010-01-01 00:00", now);
        // Time and day columns are hidden, so only year and month can be picked.
        customDatePicker1.showSpecificTime(false);
        customDatePicker1.hideDay(true);
        customDatePicker1.setIsLoop(true);
    }

    private void initRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 自动刷新
     */

    public void autoRefresh() {
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.autoRefresh();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can change many times; without the flag every return to this window would refetch.
        if (isFirstIn) {
            isFirstIn = false;
            autoRefresh();
        }
    }

    private PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Only pull-down refresh fetches data; onLoadMore does nothing.
            getNetData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    };


    private void getNetData() {
        pullToRefreshLayout.setRefreshStateTextView("正在刷新...");
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            // refreshFinish(1) ends the refresh as failed; 0 elsewhere marks success.
            finishNetData(false);
        } else {
            StringHashMap hashMap = new StringHashMap();
            hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
            hashMap.put("month", month + "");
            OkHttpManager.postAsync(GetRequestUrl.makeHealthTemperatureListUrl(null), hashMap, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(ThermometerMapActivity.this, getString(R.string.network_error));
                    finishNetData(false);
                }

                @Override
                public void requestSuccess(boolean isSuccess, String result) {
                    if (!isSuccess) {
                        ToastUtil.showShort(ThermometerMapActivity.this, result);
                        finishNetData(false);
                    } else {
                        // The refresh is reported as successful only after parsing. On
                        // JSONException it is reported as failed and nothing is rendered.
                        ThermometerParser thermometerParser = new ThermometerParser();
                        try {
                            datas = thermometerParser.parse(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            finishNetData(false);
                            return;
                        }
                        finishNetData(true);
                        // Rendering happens only after the refresh is marked finished, and only
                        // for a parsed list.
                        initUI();
                    }

                }
            });
        }
    }

    private void initUI() {
        // With no list the table is hidden, while the chart keeps whatever it showed before.
        if (datas == null) {
            tableView.setVisibility(View.GONE);
        } else {
            scrollView.fullScroll(HorizontalScrollView.FOCUS_UP);
            // One plotted value per reading: forehead if non-zero, otherwise the oxter value, so 0
            // means no reading at that site.
            float[] text01 = new float[datas.size()];
            // Starting at 42 keeps the axis top at 45 or more even when every reading is lower.
            double max = 42;
            int position = 0;
            for (Thermometer thermometer : datas) {
                thermometer.getSubmittime();
                if (thermometer.getForehead() != 0) {
                    text01[position] = thermometer.getForehead();
                } else {
                    text01[position] = thermometer.getOxter();
                }
                // The maximum looks at both sites, even when only the forehead value is plotted.
                if (max < thermometer.getForehead()) {
                    max = thermometer.getForehead();
                }

                if (max < thermometer.getOxter()) {
                    max = thermometer.getOxter();
                }

                position++;
            }

            String strX[] = new String[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                // X labels are 1-based sequence numbers, not dates.
                strX[i] = i + 1 + "";
            }

            // Rounds up past the next multiple of 5: 42 gives 42 - 2 + 5 = 45, 40 gives 45, 43.7
            // gives 43.7 - 3.7 + 5 = 45.
            int maxYValue = (int) (max - max % 5 + 5);
            int strY[] = new int[5];
            int resulty = 0;
            for (int i = 0; i < strY.length; i++) {
                // Labels fall in integer steps of maxYValue / 5: for 45 the step is 9, giving 36,
                // 27, 18, 9, 0.
                resulty = maxYValue - (maxYValue / 5 * (i + 1));
                strY[i] = resulty;
            }
            lcv.setPrepare(false);
            lcv.setText(text01);
            lcv.setY(strY);
            lcv.setX(strX);
            lcv.setMaxValue(maxYValue);

            // Each point gets 45dp plus an 80dp margin; 10 readings need 530dp in pixels, and the
            // chart is never narrower than widthScreen.
            int with = strX.length * AppUtil.dip2px(this, 45)
                    + AppUtil.dip2px(this, 80);
            if (with < widthScreen) {
                with = widthScreen;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    with, ViewGroup.LayoutParams.MATCH_PARENT);
            lcv.setLayoutParams(layoutParams);
            lcv.setUnit("℃/序号");
            lcv.setPrepare(true);
            lcv.start(2);
            ArrayList<Table> tables = new ArrayList<Table>();
            for (int i = 0; i < datas.size(); i++) {
                Thermometer thermometer = datas.get(i);
                String time = DateUtil.longToString(thermometer.getSubmittime(), "yyyy-MM-dd");
                Table table = new Table();
                // "--" marks a site whose value is 0, matching the zero rule used for the chart.
                String glucometerForehead = "--";
                String glucometerOxter = "--";
                if (thermometer.getForehead() != 0) {
                    glucometerForehead = thermometer.getForehead() + "";
                }
                if (thermometer.getOxter() != 0) {
                    glucometerOxter = thermometer.getOxter() + "";
                }

                // Cell order must match the four header titles passed to setDataList.
                table.setTxts(new String[]{(i + 1) + "", time, glucometerForehead, glucometerOxter});
                tables.add(table);
            }
            tableView.setmSpecial(1);
            tableView.setDataList(tables, new String[]{"排序", "日期", "额温", "腋下温度"});
            tableView.setVisibility(View.VISIBLE);
            tableView.setClickTabListener(new ChartTableNewView.OnClickTabListener() {
                @Override
                public void clickItem(int position) {
                    Intent intent = new Intent(ThermometerMapActivity.this, DayMapActivity.class);
                    // The submit time of the reading at that list index is passed as "day".
                    intent.putExtra("day", datas.get(position).getSubmittime());//点击的时间
                    intent.putExtra("type", DayMapActivity.TYPE_TEMPERATURE);
                    startActivity(intent);
                }
            });

        }
    }


    /**
     * 加载完毕
     */
    private void finishNetData(boolean isSuccess) {
        if (!isSuccess) {
            // The flag picks the result code given to refreshFinish.
            pullToRefreshLayout.refreshFinish(1);
        } else {
            pullToRefreshLayout.refreshFinish(0);
        }

    }
}
