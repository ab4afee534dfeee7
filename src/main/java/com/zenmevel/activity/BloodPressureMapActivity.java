/*
 * Shows one month of the current member's blood pressure readings as a two-series line chart and a
 * table. The month starts as the current month and can be changed with a year-month picker. Each
 * change, each pull-down and the first window focus trigger autoRefresh, which leads to
 * getNetData. getNetData posts member id and month to the server, parses the reply into datas and
 * calls initUI, which builds the chart axes and the table rows. Tapping a row opens the day view
 * for that reading.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.Blood;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.Table;
import com.zenmevel.parser.json.BloodParser;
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
 * 血压趋势图
 */
public class BloodPressureMapActivity extends BaseActivity {

    private CustomTitleLayout titleLayout;
    private PullToRefreshLayout pullToRefreshLayout;
    private LineChartNewView lcv;
    private ChartTableNewView tableView;
    private HorizontalScrollView scrollView;
    private CustomDatePicker customDatePicker;

    private ArrayList<Blood> datas;
    private boolean isFirstIn = true;
    /**
     * Start of the selected month in epoch milliseconds; it is sent to the server as a decimal
     * string.
     */
    private long month;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_map);
        // Formatting now as "yyyy-MM" and parsing it back drops the day and time, leaving the
        // first instant of the current month.
        month = DateUtil.stringToLong(DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM"), "yyyy-MM");

        titleLayout = findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.health_tendency));
        titleLayout.setIvLeft(R.drawable.ic_back_white, v -> finish());
        // The right side of the title shows the month number followed by 月; tapping it opens the
        // picker.
        titleLayout.setLlRight(DateUtil.longToString(month, "MM") + "月", R.drawable.ic_calendar_white,
                v -> customDatePicker.show(DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM") + "-1"));

        lcv = findViewById(R.id.lcv);
        tableView = findViewById(R.id.table);
        scrollView = findViewById(R.id.scrollView);
        pullToRefreshLayout = findViewById(R.id.refresh_view);
        // Only pull-to-refresh loads data; load-more is left empty.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getNetData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        pullToRefreshLayout.setRefreshBackground(R.color.blue_bg);

        String nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // The picker allows dates from 2010-01-01 00:00 up to the moment the screen was created;
        // the chosen time becomes the new month and the title is updated before refreshing.
        customDatePicker = new CustomDatePicker(this, time -> {
            month = DateUtil.stringToLong(time, "yyyy-MM-dd HH:mm");
            titleLayout.setTvRight(DateUtil.longToString(month, "MM") + "月", null);
            pullToRefreshLayout.autoRefresh();
        }, "2010-01-01 00:00", nowDate);
        customDatePicker.showSpecificTime(false);
        customDatePicker.hideDay(true);
        customDatePicker.setIsLoop(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus change starts a load; later ones, for example after the picker
        // closes, do not.
        if (isFirstIn) {
            isFirstIn = false;
            pullToRefreshLayout.autoRefresh();
        }
    }

    private void getNetData() {
        pullToRefreshLayout.setRefreshStateTextView("正在刷新...");
        // Without a network no request is made; the refresh ends with code 1, and datas and the
        // chart keep their old contents.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        StringHashMap params = new StringHashMap();
        params.put("memberId", GlobalInfo.getCurrentUser().getId());
        params.put("month", month + "");
        OkHttpManager.postAsync(GetRequestUrl.makeHealthBloodListUrl(null), params, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(BloodPressureMapActivity.this, getString(R.string.network_error));
                pullToRefreshLayout.refreshFinish(1);
            }

            @Override
            public void requestSuccess(boolean success, String result) {
                // When the server reports failure, its result text is shown as the toast message.
                if (!success) {
                    ToastUtil.showShort(BloodPressureMapActivity.this, result);
                    pullToRefreshLayout.refreshFinish(1);
                    return;
                }
                // The refresh ends before parsing. A parse failure leaves an empty list, which
                // gives an empty chart and table instead of hiding them.
                pullToRefreshLayout.refreshFinish(0);
                try {
                    datas = new BloodParser().parse(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    datas = new ArrayList<>();
                    ToastUtil.showShort(BloodPressureMapActivity.this, getString(R.string.network_error));
                }
                initUI();
            }
        });
    }

    private void initUI() {
        // A null list hides the table and leaves the chart untouched.
        if (datas == null) {
            tableView.setVisibility(View.GONE);
            return;
        }
        scrollView.fullScroll(View.FOCUS_UP);
        float[] shrinks = new float[datas.size()];
        float[] diastoles = new float[datas.size()];
        String[] strX = new String[datas.size()];
        ArrayList<Table> tables = new ArrayList<>();
        // 收缩压正常上限140，纵轴至少到150
        int max = 140;
        for (int i = 0; i < datas.size(); i++) {
            Blood blood = datas.get(i);
            shrinks[i] = blood.getShrink();
            diastoles[i] = blood.getDiastole();
            max = Math.max(max, Math.max(blood.getShrink(), blood.getDiastole()));
            // X labels are 1-based sequence numbers, the same as the first table column.
            strX[i] = (i + 1) + "";
            Table table = new Table();
            table.setTxts(new String[]{(i + 1) + "", DateUtil.longToString(blood.getSubmittime(), "yyyy-MM-dd"),
                    blood.getShrink() + "", blood.getDiastole() + ""});
            tables.add(table);
        }
        // This rounds max up past the next multiple of 5: 163 becomes 165, 165 becomes 170, and
        // the 140 floor gives 145.
        int maxYValue = max - max % 5 + 5;
        int[] strY = new int[5];
        for (int i = 0; i < strY.length; i++) {
            // Five labels in descending order by integer steps of maxYValue / 5: for 170 the step
            // is 34, giving 136, 102, 68, 34, 0.
            strY[i] = maxYValue - maxYValue / strY.length * (i + 1);
        }
        // Data is set between setPrepare(false) and setPrepare(true), and only then is start(2)
        // called.
        lcv.setPrepare(false);
        lcv.setText(shrinks);
        lcv.setText2(diastoles);
        lcv.setY(strY);
        lcv.setX(strX);
        lcv.setMaxValue(maxYValue);
        // Each reading gets 45dp plus 80dp overall, but the chart is never narrower than the
        // screen; at density 2 ten readings need 10 * 90 + 160 = 1060px.
        int with = Math.max(widthScreen, strX.length * AppUtil.dip2px(this, 45) + AppUtil.dip2px(this, 80));
        lcv.setLayoutParams(new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.MATCH_PARENT));
        lcv.setUnit("mmHg/序号");
        lcv.setPrepare(true);
        lcv.start(2);

        tableView.setmSpecial(1);
        tableView.setDataList(tables, new String[]{"排序", "日期", "收缩压", "舒张压"});
        tableView.setVisibility(View.VISIBLE);
        // position indexes datas directly, so the table rows must stay in the same order as datas;
        // the row's submit time and the blood type are passed to the day view.
        tableView.setClickTabListener(position -> {
            Intent intent = new Intent(this, DayMapActivity.class);
            intent.putExtra("day", datas.get(position).getSubmittime());
            intent.putExtra("type", DayMapActivity.TYPE_BLOOD);
            startActivity(intent);
        });
    }
}
