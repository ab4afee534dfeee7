/*
 * Shows one day's health readings of a single kind (heart rate, blood pressure, glucose or
 * temperature) as a numbered table, with the day and kind taken from intent extras. Loading runs
 * through the pull-to-refresh layout: the first window-focus change calls autoRefresh, and the
 * layout's onRefresh listener calls getNetData. getNetData picks the URL for the type, posts
 * memberId and dayStamp, parses the reply with the parser of the same type, and builds the table
 * in the matching initUI method. finishNetData ends the refresh with code 0 on success and 1 on
 * any failure, and a type that matches no constant closes the activity.
 */
package com.zenmevel.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.Blood;
import com.zenmevel.model.Glucometer;
import com.zenmevel.model.Heart;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.Table;
import com.zenmevel.model.Thermometer;
import com.zenmevel.parser.json.BloodParser;
import com.zenmevel.parser.json.GlucometerParser;
import com.zenmevel.parser.json.HeartParser;
import com.zenmevel.parser.json.ThermometerParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.pullableview.PullToRefreshLayout;
import com.zenmevel.widget.statisticalchart.ChartTableNewView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 功能：每天的数据详情
 */
public class DayMapActivity extends BaseActivity implements View.OnClickListener{

    /** 心跳--心脏 */
    public static String TYPE_HEART = "heart";
    /** 血压--血压仪 */
    public static String TYPE_BLOOD = "blood";
    /** 血糖--血糖仪 */
    public static String TYPE_GLUCOSE = "glucose";
    /** 体温--体温仪 */
    public static String TYPE_TEMPERATURE = "temperature";

    private CustomTitleLayout titleLayout;
    private ChartTableNewView tableView;
    /**
     * Guards the automatic first refresh so that later focus changes, such as returning from a
     * dialog, do not reload.
     */
    private boolean isFirstIn = true;

    //标识哪一天
    private long day;
    /**
     * One list per reading type. Only the list whose type matches the intent's type is filled, and
     * it is replaced on each refresh.
     */
    private List<Heart> hearDatas;
    private List<Blood> bloodDatas;
    private List<Thermometer> thermometerDatas;
    private List<Glucometer> glucometerDatas;
    /**
     * Compared against the four TYPE_ constants both when choosing the URL and when choosing the
     * parser.
     */
    private String type;

    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_map);

        //获得要进行展示的那一天
        day = this.getIntent().getLongExtra("day", 0l);
        //获得是哪种类型 心率，体温，血压，血糖
        type = this.getIntent().getStringExtra("type");
        LogUtil.i("DayMapActivity-->"+"type:"+type);
        //初始化标题部分
        initTitleView();
        initView();
        initData();
        initRefresh();
    }

    private void initData() {
    }

    private void initTitleView() {
        // The title shows the chosen day formatted with the year-month-day pattern.
        String txtTitle = DateUtil.longToString(day, "yyyy年MM月dd日");
        titleLayout = (CustomTitleLayout)this.findViewById(R.id.rl_title);
        titleLayout.setTitle(txtTitle);
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tableView = (ChartTableNewView)this.findViewById(R.id.table);
        pullToRefreshLayout = (PullToRefreshLayout)this.findViewById(R.id.refresh_view);
        // The refresh listener is attached here and is what actually triggers getNetData.
        pullToRefreshLayout.setOnRefreshListener(listener);
        pullToRefreshLayout.getViewTreeObserver();
        pullToRefreshLayout.setRefreshBackground(R.color.blue_bg);
    }

    private void initRefresh(){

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

    public void autoRefresh(){
        if (pullToRefreshLayout!=null) {
            pullToRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );

        // This fires on the first focus change whether focus is gained or lost, after which
        // isFirstIn stays false for the life of the activity.
        if(isFirstIn){
            isFirstIn= false;
            autoRefresh();
        }
    }

    /**
     * Only pull-down refresh loads data. onLoadMore is left empty, so the day's list is never
     * paged.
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

    /**
     * The layout gets 0 after a successful load and 1 for no network, a request failure, an
     * unsuccessful response, a parse error or an unknown type.
     */
    private void finishNetData(boolean isSuccess){
        if(!isSuccess){
            pullToRefreshLayout.refreshFinish(1);
        }else {
            pullToRefreshLayout.refreshFinish(0);
        }
    }

    /*
    * 网络获取数据*/
    private void getNetData() {
        //  正在刷新
        pullToRefreshLayout.setRefreshStateTextView("正在刷新...");
        // With no connection, the refresh is closed as failed at once and no request is sent.
        if (!AppUtil.checkNetworkConnection(DayMapActivity.this)) {
            ToastUtil.showShort(DayMapActivity.this, getString(R.string.network_error));
            finishNetData(false);
        }else{
            StringHashMap hashMap = new StringHashMap();
            hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
            // dayStamp is the day's milliseconds as a decimal string.
            hashMap.put("dayStamp", day +"");//获取那一天的数据
            String findUrl = null;
            // Each type is tested with its own if, and each if that matches overwrites findUrl.
            if(TYPE_HEART.equals(type)){
                //心率
                findUrl = GetRequestUrl.makeHealthHeartDayListUrl(null);
            }
            if(TYPE_BLOOD.equals(type)){
                //血压
                findUrl = GetRequestUrl.makeHealthBloodDayListUrl(null);
            }
            if(TYPE_GLUCOSE.equals(type)){
                //血糖
                findUrl = GetRequestUrl.makeHealthGlucoseDayListUrl(null);
            }
            if(TYPE_TEMPERATURE.equals(type)){
                //体温
                findUrl = GetRequestUrl.makeHealthTemperatureDayListUrl(null);
            }
            LogUtil.i("DayMapActivity-->"+"url:"+findUrl);
            // A type matching none of the constants leaves findUrl null. The refresh is closed as
            // failed and the activity finishes, since no URL exists to query.
            if(null == findUrl){
                finishNetData(false);
                finish();
                return;
            }
            OkHttpManager.postAsync(findUrl, hashMap, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtil.i("e-->"+e);
                    ToastUtil.showShort(DayMapActivity.this, DayMapActivity.this.getString(R.string.network_error));
                    finishNetData(false);
                }

                @Override
                public void requestSuccess(boolean isSucess, String data) {
                    if (!isSucess) {
                        //网络连接失败，弹出提示信息
                        ToastUtil.showShort(DayMapActivity.this, data);
                        finishNetData(false);
                    } else {
                        // Reported as success only after parsing, so a JSONException shows a
                        // failed refresh.
                        try {
                            // The parser is chosen by the same type comparisons used for the URL,
                            // so the reply is parsed by the parser of the type that was requested.
                            if(TYPE_HEART.equals(DayMapActivity.this.type)){
                                //心率
                                HeartParser heartParser = new HeartParser();
                                DayMapActivity.this.hearDatas = heartParser.parse(data);
                                //心率 的ui展示
                                initUIHeart();
                            }
                            if(TYPE_BLOOD.equals(DayMapActivity.this.type)){
                                //血压
                                BloodParser bloodParser= new BloodParser();
                                DayMapActivity.this.bloodDatas = bloodParser.parse(data);
                                //血压 的ui展示
                                initUIBlood();
                            }
                            if(TYPE_GLUCOSE.equals(DayMapActivity.this.type)){
                                //血糖
                                GlucometerParser glucometerParser = new GlucometerParser();
                                DayMapActivity.this.glucometerDatas = glucometerParser.parse(data);
                                //血糖 的ui展示
                                initUIGlucometer();
                            }
                            if(TYPE_TEMPERATURE.equals(DayMapActivity.this.type)){
                                //体温
                                ThermometerParser thermometerParser = new ThermometerParser();
                                DayMapActivity.this.thermometerDatas = thermometerParser.parse(data);
                                //体温 的ui展示
                                initUIThermometer();
                            }
                            // This line is reached only after the branches have parsed and built
                            // their tables, so a JSONException skips it and the catch closes the
                            // refresh as failed.
                            finishNetData(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            finishNetData(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * 心率的ui展示
     */
    private void initUIHeart() {
        // A null list hides the table. An empty list still shows the table with its header and no
        // rows.
        if(null == hearDatas){
            tableView.setVisibility(View.GONE);
        }else {
            //展示新的数据
            ArrayList<Table> tables = new ArrayList<Table>();
            for (int i = 0; i < hearDatas.size(); i++) {
                Heart heart = hearDatas.get(i);
                // Only the hour and minute of each reading are shown, because the title already
                // names the day.
                String stime=DateUtil.longToString(heart.getTime(), "HH:mm");

                Table table = new Table();
                String resting = "--";
                String movement = "--";

                // A zero rate is shown as "--" rather than 0. For example, a resting rate of 72
                // and a sport rate of 0 at index 0 give the row "1", time, "72", "--".
                if(heart.getHeartRate() != 0){
                    resting = heart.getHeartRate()+"";
                }
                if(heart.getHeartRateSport() != 0){
                    movement = heart.getHeartRateSport() + "";
                }
                // The first cell is a 1-based row number, and the four cells line up with the four
                // headers passed below.
                table.setTxts(new String[]{(i+1)+"",stime,resting,movement});
                tables.add(table);
            }
            tableView.setDataList(tables, new String[]{"排序", "时间", "静息心率","运动心率"});
            tableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 血压的ui展示
     */
    private void initUIBlood() {
        if(null == bloodDatas){
            tableView.setVisibility(View.GONE);
        }else {
            //展示新的数据
            ArrayList<Table> tables = new ArrayList<Table>();
            for (int i = 0; i < bloodDatas.size(); i++) {
                Blood blood = bloodDatas.get(i);
                String stime=DateUtil.longToString(blood.getSubmittime(), "HH:mm");

                Table table = new Table();

                // Blood pressure values are printed as is, without the "--" substitution, so a
                // zero reading shows as 0.
                table.setTxts(new String[]{(i+1)+"",stime,blood.getShrink()+"",blood.getDiastole()+""});
                tables.add(table);
            }
            tableView.setDataList(tables, new String[]{"排序", "日期", "收缩压","舒张压"});
            tableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 血糖的ui展示
     */
    private void initUIGlucometer() {
        if(null == glucometerDatas){
            tableView.setVisibility(View.GONE);
        }else {
            //展示新的数据
            ArrayList<Table> tables = new ArrayList<Table>();
            for (int i = 0; i < glucometerDatas.size(); i++) {
                Glucometer glucometer = glucometerDatas.get(i);
                String stime=DateUtil.longToString(glucometer.getSubmittime(), "HH:mm");

                Table table = new Table();
                String glucometerEmptiness = "--";
                String glucometerOnehour = "--";
                String glucometerTwohour = "--";

                // Each of the three glucose readings is shown as "--" when it is zero. For
                // example, an empty-stomach value with both after-meal values at 0 shows two "--"
                // cells.
                if(glucometer.getEmptiness() != 0){
                    glucometerEmptiness = glucometer.getEmptiness()+"";
                }
                if(glucometer.getOnehour() != 0){
                    glucometerOnehour = glucometer.getOnehour() + "";
                }
                if(glucometer.getTwohour() != 0){
                    glucometerTwohour = glucometer.getTwohour() + "";
                }

                // Five cells match the five headers: index, time, empty-stomach, one hour after a
                // meal and two hours after a meal.
                table.setTxts(new String[]{(i+1)+"",stime,glucometerEmptiness,glucometerOnehour,glucometerTwohour});
                tables.add(table);
            }
            tableView.setDataList(tables, new String[]{"排序", "日期", "空腹","餐后1H","餐后2H"});
            tableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 体温的ui展示
     */
    private void initUIThermometer() {
        if(null == thermometerDatas){
            tableView.setVisibility(View.GONE);
        }else {
            //展示新的数据
            ArrayList<Table> tables = new ArrayList<Table>();
            for (int i = 0; i < thermometerDatas.size(); i++) {
                Thermometer thermometer = thermometerDatas.get(i);
                String stime=DateUtil.longToString(thermometer.getSubmittime(), "HH:mm");

                Table table = new Table();
                String thermometerForehead = "--";
                String thermometerOxter = "--";

                // Forehead and underarm temperatures of 0 are shown as "--", the same way as the
                // heart and glucose tables.
                if(thermometer.getForehead() != 0){
                    thermometerForehead = thermometer.getForehead()+"";
                }
                if(thermometer.getOxter() != 0){
                    thermometerOxter = thermometer.getOxter() + "";
                }

                // The row has four cells to match the four thermometer headers passed below.
                table.setTxts(new String[]{(i+1)+"",stime,thermometerForehead,thermometerOxter});
                tables.add(table);
            }
            tableView.setDataList(tables, new String[]{"排序", "日期", "额温","腋下温度"});
            tableView.setVisibility(View.VISIBLE);
        }
    }
}
