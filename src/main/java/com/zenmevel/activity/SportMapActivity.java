/*
 * Shows a month of exercise history as a line chart of session durations and a table of sessions.
 * The first window focus, and each month picked in the date picker, triggers the pull-to-refresh
 * layout. Its onRefresh calls getNetData, which posts memberId and month and parses the reply into
 * datas. initUI then draws datas, and finishNetData ends the refresh as success or failure. month
 * and datas are the state shared between these steps.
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
import com.zenmevel.model.Sport;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.Table;
import com.zenmevel.parser.json.SportParser;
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

/***
 * 历史记录 运动
 */
public class SportMapActivity extends BaseActivity implements View.OnClickListener{
    private CustomDatePicker customDatePicker1;
    private CustomTitleLayout titleLayout;
    private LineChartNewView lcv;
    private ChartTableNewView tableView;
    private ArrayList<Sport> datas;
    /**
     * A millisecond value from DateUtil.stringToLong; it is sent to the server as text.
     */
    private long month;//日期
    private HorizontalScrollView scrollView;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Makes the automatic refresh happen on the first window focus only.
     */
    private boolean isFirstIn = true;
    private PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            getNetData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }

    };
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_map);
        initTitleView();
        initView();
        initData();
        initDatePicker();
        initRefresh();
        // Set to the current month's "yyyy-MM" time; no request runs before this, because
        // refreshing waits for window focus.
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

        // The right title text shows the two-digit current month followed by 月.
        String today = DateUtil.longToString(System.currentTimeMillis(), "MM")+"月";
        titleLayout.setLlRight(today, R.drawable.ic_calendar_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择日期
                String today = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM");

                // The picker always opens on the first day of the current month, whatever month
                // was picked before.
                customDatePicker1.show(today + "-1");
            }
        });
    }


    private void initView() {

        lcv = (LineChartNewView) findViewById(R.id.lcv);
        tableView = (ChartTableNewView) findViewById(R.id.table);
        //为了让chartTableView里的数据能水平滚动 ，还需要在外层添加一个HorizontalScrollView包裹着它
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(listener);
        pullToRefreshLayout.setRefreshBackground(R.color.blue_bg);
    }

    private void initDatePicker() {
        // now is the picker's upper bound and "2010-01-01 00:00" its lower bound.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());

        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                LogUtil.i("血压-->月份:" + time);
                // The picked time replaces month, the title shows its month, and a refresh fetches
                // that month's data.
                month = DateUtil.stringToLong(time, "yyyy-MM-dd HH:mm");
                titleLayout.setTvRight(DateUtil.longToString(month,"MM")+"月",null);
                //刷新
                autoRefresh();

            }
        }, "2010-01-01 00:00", now);
        // Hours, minutes and the day are hidden, so only year and month are picked.
        customDatePicker1.showSpecificTime(false); // 不显示时和分
        customDatePicker1.hideDay(true);
        customDatePicker1.setIsLoop(true); // 循环滚动
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }




    private void initRefresh() {

    }

    public  void autoRefresh(){
        if (pullToRefreshLayout!=null){
            pullToRefreshLayout.autoRefresh();
        }
    }
    /**
     * The first focus triggers an automatic refresh; later focus changes are ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstIn) {
            isFirstIn = false;
            //自动刷新数据
            autoRefresh();
        }
    }


    private void  getNetData() {
        pullToRefreshLayout.setRefreshStateTextView("正在刷新...");
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData(false);
        } else {
            StringHashMap hashMap = new StringHashMap();
            hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
            hashMap.put("month", ""+month);
            OkHttpManager.postAsync(GetRequestUrl.makeHealthMapUrl(null), hashMap,
                    new OkHttpManager.DataCallBack() {
                        @Override
                        public void requestFailure(Request request, IOException e) {
                            LogUtil.i("e-->" + e);
                            ToastUtil.showShort(SportMapActivity.this, getString(R.string.network_error));
                            finishNetData(false);
                        }

                        @Override
                        public void requestSuccess(boolean success, String data) {
                            if (!success) {
                                ToastUtil.showShort(SportMapActivity.this, data);
                                finishNetData(false);
                            } else {
                                // The refresh ends after parsing. On a JSONException datas is
                                // emptied, so an empty month is drawn, and the refresh is reported
                                // as failed.
                                SportParser sportParser = new SportParser();
                                try {
                                    // A successful parse replaces datas completely; earlier months
                                    // are not kept.
                                    datas = sportParser.parse(data);
                                    finishNetData(true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    datas = new ArrayList<Sport>();
                                    finishNetData(false);
                                }
                                initUI();
                            }
                        }
                    });
        }
    }

    /**
     * 初始化UI 显示数据
     */
    private void initUI() {
        // datas is null only if the parser returned null; then the table is hidden and the chart
        // left unchanged.
        if (datas == null) {
            tableView.setVisibility(View.GONE);
        } else {
            scrollView.fullScroll(HorizontalScrollView.FOCUS_UP);//回到顶部
            // dayNum is only logged; the chart has one point per session.
            int dayNum = DateUtil.getDaysByTime(month);
            LogUtil.i("血糖-->趋势图-->initUI dayNum:" + dayNum);
            float[] text01 = new float[datas.size()];
            // max starts at 6, so the axis top is at least 10; each longer session raises it.
            double max = 6;
            int position = 0;
            for (Sport sport : datas) {
                text01[position] = sport.getSporttime();
                if (max < sport.getSporttime()) {
                    max = sport.getSporttime();
                }
                position++;
            }



            /**
             * X轴标识
             */
            String[] strX = new String[datas.size()];
            // X labels are sequence numbers 1..n, not dates.
            for (int i = 0; i < datas.size(); i++) {
                strX[i] =""+ (i+1) ;
            }

            /**
             * Y轴标识
             */
            int maxYValue = (int) (max - max % 5 + 5);
            int[] strY = new int[5];
            for (int i = 0; i < strY.length; i++) {
                int resulty = maxYValue - (maxYValue / 5) * (i + 1);
                strY[i] = resulty;
            }
            // The chart is marked unprepared while data is set and prepared again before start(2).
            lcv.setPrepare(false);
            lcv.setText(text01);
            lcv.setY(strY);
            lcv.setX(strX);
            lcv.setMaxValue(maxYValue);
            // 45dp per point plus 80dp, but never narrower than widthScreen; 10 sessions need
            // 530dp, scrolled horizontally when wider than the screen.
            int with = strX.length * AppUtil.dip2px(this, 45) + AppUtil.dip2px(this, 80);
            if (with < widthScreen) {
                with = widthScreen;
            }
            lcv.setLayoutParams(new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.MATCH_PARENT));
            lcv.setUnit("分钟/序号");
            lcv.setPrepare(true);
            lcv.start(2);


            //**********************表格************************************************/
            ArrayList<Table> tables = new ArrayList<Table>();
            for (int i = 0; i < datas.size(); i++) {
                Sport sport = datas.get(i);
                String time = DateUtil.longToString(sport.getSubmittime(), "yyyy-MM-dd");
                Table table = new Table();
                // Intensity 0, 1 and 2 map to small, medium and large; any other value keeps the
                // small default.
                String sportStrength="小运动量";
                if (sport.getSportitensity()==0){
                    sportStrength="小运动量";
                }else  if (sport.getSportitensity()==1){
                    sportStrength="中运动量";
                }else  if (sport.getSportitensity()==2){
                    sportStrength="大运动量";
                }
                // Row columns: sequence number, submit date, minutes, intensity label and RPE
                // grade, in the same order as the header.
                table.setTxts(new String[]{(i + 1) + "", time, sport.getSporttime() + "", sportStrength, sport.getRpegrade() + ""});
                tables.add(table);
            }

            tableView.setDataList(tables, new String[]{"排序", "日期", "时长\n(分钟)", "运动强度", "RPE评估"});
            tableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * refreshFinish gets 0 for success and 1 for failure, which closes the pull-to-refresh layout.
     */
    private void finishNetData(boolean isSuccess) {
        if (!isSuccess) {
            pullToRefreshLayout.refreshFinish(1);
        } else {
            pullToRefreshLayout.refreshFinish(0);
        }
    }


}
