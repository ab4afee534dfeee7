/*
 * Shows a month of sleep records for the current member as a horizontally scrollable line chart
 * plus a numbered table, driven by a pull-to-refresh layout. Each refresh goes through
 * syncbandData: only when the selected month is the current one, GlobalInfo.isMainUser() holds and
 * a band is connected does it first pull readings from the wristband; otherwise it fetches the
 * month from the server with getNetData. Band readings are collected into healthWristbandDatas and
 * posted by uploadingSleepNetData and uploadingNetData, and a successful uploadingNetData reloads
 * the month. The month field is shared by the server request, the sync decision and the date
 * picker. Every outcome ends the spinner through finishNetData.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalrerel.sdk.db.DBHeart;
import cn.dalrerel.sdk.model.BongBlock;
import cn.dalrerel.sdk.model.Sum;

import com.dalrerel.sdk.BongManager;
import com.dalrerel.sdk.ResultCallback;
import com.google.gson.Gson;
import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.device.band.BandGattCommon;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.HealthData;
import com.zenmevel.model.Heart;
import com.zenmevel.model.Sleep;
import com.zenmevel.model.State;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.Table;
import com.zenmevel.parser.json.SleepParser;
import com.zenmevel.service.BandServer;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.datepicker.CustomDatePicker;
import com.zenmevel.widget.pullableview.PullToRefreshLayout;
import com.zenmevel.widget.statisticalchart.ChartTableNewView;
import com.zenmevel.widget.statisticalchart.LineChartNewView;
import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONException;

public class SleepMapActivity extends BaseActivity implements OnClickListener {
    /**
     * Passed when opening the web report, so onActivityResult reloads the chart on return from it.
     */
    public final static int REQUEST_CODE = 1001;

    private CustomTitleLayout titleLayout;
    private HorizontalScrollView scrollView;
    private LineChartNewView lcv;
    private ChartTableNewView tableView;
    private PullToRefreshLayout pullToRefreshLayout;
    private LinearLayout llConnectNo;
    private ImageView ivCancel;
    private TextView connectNoContent;
    private Button btnSleepTable;

    private boolean isFirstIn = true;// 是否第1次进来，第1次进来，让它自动刷新
    private ArrayList<Sleep> datas;
    private CustomDatePicker customDatePicker1;
    /**
     * Millisecond timestamp inside the selected month; sent as the "month" request parameter and
     * compared with now to decide whether band sync is allowed.
     */
    private long month;
    /**
     * Per-day band readings, rebuilt on each sync: one entry for today from initBandData, or one
     * to three days from initBongData with index 0 always today. The whole list is uploaded as
     * JSON, while the sleep upload reads only entry 0.
     */
    private List<HealthData> healthWristbandDatas;
    /**
     * Time of the last bong sync in this activity instance; it starts at 0, so the first
     * initBongData reads three days.
     */
    private long syncTime;
    /**
     * Holds null when the intent has no "checkid" extra, replacing this empty default; onClick
     * adds it to the report URL only when it is non-empty.
     */
    private String checkid = "";// 是否是从体检报告跳转过来的

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_map);
        checkid = getIntent().getStringExtra("checkid");
        initTitleView();
        initView();
        initData();
        initDatePicker();
        initRefresh();
        // Formatting to "yyyy-MM" and parsing back truncates now to the start of the current
        // month. The first refresh runs later from onWindowFocusChanged, so it already sees this
        // value.
        month = DateUtil.stringToLong(DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM"), "yyyy-MM");
    }

    private void initData() {
    }

    /**
     * 初始化标题栏
     */
    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.health_tendency));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right side of the title shows the month number followed by 月; the picker callback
        // replaces this text when a month is chosen.
        String today = DateUtil.longToString(System.currentTimeMillis(), "MM") + "月";
        titleLayout.setLlRight(today, R.drawable.ic_calendar_white, new OnClickListener() {
            @Override
            public void onClick(View v) {
                String today = DateUtil.longToString(System.currentTimeMillis(),"yyyy-MM");
                // The picker always opens on day 1 of the current month, not on the month that is
                // currently selected.
                customDatePicker1.show(today+"-1");
            }
        });
    }

    private void initView() {
        btnSleepTable = (Button) findViewById(R.id.btn_sleep_table);
        btnSleepTable.setOnClickListener(this);
        lcv = (LineChartNewView) findViewById(R.id.lcv);
        tableView = (ChartTableNewView) findViewById(R.id.table);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);// 刷新布局
        pullToRefreshLayout.setOnRefreshListener(listener);// 设置下拉事件监听
        pullToRefreshLayout.getViewTreeObserver();
        pullToRefreshLayout.setRefreshBackground(R.color.blue_bg);
        llConnectNo = (LinearLayout) findViewById(R.id.ll_connect_no);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        connectNoContent = (TextView) findViewById(R.id.tv_connect_no_content);
        llConnectNo.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        healthWristbandDatas = new ArrayList<>();
    }

    private void initDatePicker() {
        // The picker range runs from a fixed start up to the current minute, so future months
        // cannot be chosen.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调处理日期
                LogUtil.i("血压-->月份:" + time);
                // The picker returns its time as "yyyy-MM-dd HH:mm"; after month is replaced,
                // autoRefresh runs the refresh listener, which reloads for the new month.
                month = DateUtil.stringToLong(time, "yyyy-MM-dd HH:mm");
                titleLayout.setTvRight(DateUtil.longToString(month, "MM") + "月", null);
                autoRefresh();
            }

        }, "2010-01-01 00:00", now);
        // Time and day are hidden so only year and month are picked; setIsLoop lets the wheels
        // wrap around.
        customDatePicker1.showSpecificTime(false);
        customDatePicker1.hideDay(true);
        customDatePicker1.setIsLoop(true);
    }

    private void initRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sleep_table:
                String url;
                if (checkid != null && !TextUtils.isEmpty(checkid)){
                     // The report page is opened in WebviewActivity with the current user's id
                     // and, when present, the check id; the result comes back under REQUEST_CODE.
                     url = RequestUrl.SLEEP_URL + "&memberid=" + GlobalInfo.getCurrentUser().getId() +"&checkid="+checkid;
                }else {
                    url = RequestUrl.SLEEP_URL + "&memberid=" + GlobalInfo.getCurrentUser().getId();
                }
                Intent intent = new Intent(v.getContext(), WebviewActivity.class);
                intent.putExtra("data_url", url);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.ll_connect_no:
                Intent intentConnect = new Intent(this, ConnectArmbandActivity.class);
                intentConnect.putExtra("from", "from_health");
                // 0x1001 is 4097, not REQUEST_CODE (1001), so returning from the connect screen
                // does not trigger a refresh; onResume updates the connection hint instead.
                startActivityForResult(intentConnect, 0x1001);
                break;
            case R.id.iv_cancel:
                // Hides the hint only until the next initConnectHint call, which can show it
                // again.
                llConnectNo.setVisibility(View.GONE);
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from the report page reloads the month.
        if (REQUEST_CODE==requestCode){
            autoRefresh();
        }
    }

    // 自动刷新
    public void autoRefresh() {
        // Guarded because the picker callback or a focus change may call this before the view is
        // bound.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first time the window gains focus this starts the initial load; clearing the flag
        // keeps later focus changes from reloading.
        if (isFirstIn) {
            isFirstIn = false;
            autoRefresh();
        }
    }

    /**
     * 下拉刷新、上拉加载的监听
     */
    private PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) { // 下拉刷新
            // Every pull goes through syncbandData, which picks between a band sync and a plain
            // server fetch.
            syncbandData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }
    };

    private void getNetData() {
        pullToRefreshLayout.setRefreshStateTextView("正在刷新...");
        // Without a network the refresh ends as failed and initUI is not called, so the chart
        // keeps whatever datas held before.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData(false);
            return;
        }
        StringHashMap hashMap = new StringHashMap();
        hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
        // The month is sent as its millisecond value written as a decimal string.
        hashMap.put("month", month + "");
        OkHttpManager.postAsync(GetRequestUrl.makeHealthSleepListUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(SleepMapActivity.this, getString(R.string.network_error));
                finishNetData(false);
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                // When success is false, data carries the server's message, which is shown as a
                // toast.
                if (!success) {
                    ToastUtil.showShort(SleepMapActivity.this, data);
                    finishNetData(false);
                    return;
                }
                // The refresh indicator is closed after parsing, so a parse error shows as a
                // failed refresh.
                SleepParser sleepParser = new SleepParser();
                try {
                    // If parsing throws, the refresh ends as failed and an empty month is drawn.
                    datas = sleepParser.parse(data);
                    finishNetData(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    datas = new ArrayList<>();
                    finishNetData(false);
                }
                initUI();
            }
        });
    }

    private void initUI() {
        // datas is null only until the first response has been handled, so nothing is drawn before
        // then.
        if (datas == null) {
            tableView.setVisibility(View.GONE);
            return;
        }
        scrollView.fullScroll(View.FOCUS_UP);
        // dayNum is only logged; the X axis is sized by the number of records, not the days in the
        // month.
        int dayNum = DateUtil.getDaysByTime(month);
        LogUtil.i("血糖-->趋势图-->initUI dayNum:" + dayNum);

        //　画点
        float[] text01 = new float[datas.size()];
        // Starting max at 4 makes the axis reach at least 5 even for short or missing sleep; a
        // negative sleep time marks a missing record, whose slot stays at 0.0f and does not raise
        // max.
        double max = 4;
        int position = 0;
        for (Sleep wristbandData : datas) {
            if (wristbandData.getSleeptime() >= 0) {
                text01[position] = wristbandData.getSleeptime();
                if (max < text01[position])
                    max = text01[position];
            }
            position++;
        }

        // 画X轴
        String[] strX = new String[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            // X labels are 1-based sequence numbers ("1", "2", ...), not days of the month, and
            // match the first table column.
            strX[i] = 1 + i + "";
        }

        // 画Y轴
        int maxYValue = (int) (max - max % 5 + 5);
        // maxYValue in the line above rounds max up to the next multiple of 5 and always adds a
        // step, even on an exact multiple: max 4 gives 4 - 4 + 5 = 5, max 7.5 gives 7.5 - 2.5 + 5
        // = 10, and max 10 gives 15.
        int[] strY = new int[5];
        for (int i = 0; i < strY.length; i++) {
            // Five ticks step down from the top: maxYValue 10 gives step 2 and ticks 8, 6, 4, 2,
            // 0; 15 gives 12, 9, 6, 3, 0. The division is exact because maxYValue is a multiple of
            // 5.
            int resulty = maxYValue - (maxYValue / 5) * (i + 1);
            strY[i] = resulty;
        }

        // The chart is marked unprepared while its values, axes and size are replaced, then
        // prepared again just before start(2).
        lcv.setPrepare(false);
        lcv.setText(text01);
        lcv.setY(strY);
        lcv.setX(strX);
        lcv.setMaxValue(maxYValue);
        // 根据X轴数量调整画布大小
        int with = strX.length * AppUtil.dip2px(this, 45) + AppUtil.dip2px(this, 80);// plus 80
        // With only a few records the canvas is widened to widthScreen so the chart fills the
        // screen.
        if (with < widthScreen) {
            with = widthScreen;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.MATCH_PARENT);
        lcv.setLayoutParams(layoutParams);
        lcv.setUnit("H/序号");
        lcv.setPrepare(true);
        lcv.start(2);

        // 画表格
        ArrayList<Table> Tables = new ArrayList();
        for (int i = 0; i < datas.size(); i++) {
            Sleep sleep = datas.get(i);
            String time = DateUtil.longToString(sleep.getSubmittime(), "yyyy-MM-dd");
            Table table1 = new Table();
            String sleepTime = "--";
            String sleepqualitygrade = "--";
            // Cells show "--" when sleep time is negative or the quality grade is 0 or below; the
            // date is taken from the record's submit time.
            if (sleep.getSleeptime() >= 0) {
                sleepTime = sleep.getSleeptime() + "";
            }
            if (sleep.getSleepqualitygrade() > 0) {
                sleepqualitygrade = "" + sleep.getSleepqualitygrade();
            }
            table1.setTxts(new String[]{(i + 1) + "", time, sleepTime, "" + sleepqualitygrade});

            Tables.add(table1);
        }
        // The four headers follow the same order as the four cells built for each row.
        tableView.setDataList(Tables, new String[]{"排序", "日期", "睡眠", "睡眠质量评分"});
        tableView.setVisibility(View.VISIBLE);
    }

    private void finishNetData(boolean isSuccess) {
        // Code 1 reports a failed refresh and code 0 a successful one to the layout.
        if (!isSuccess) {
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        pullToRefreshLayout.refreshFinish(0);// 告诉控件刷新完毕了
    }

    /****************************************** 云中心start **********************************************/

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes here come from smartBandListener.OnResult; the no-arg Handler runs them on the
            // main thread, where the activity creates this field, so the views can be touched
            // directly.
            switch (msg.what) {
                case 1990:
                    initConnectHint();
                    break;
                // Sent for band status 19: the connection hint is rechecked and the refresh ends
                // as failed.
                case -1:
                    initConnectHint();
                    finishNetData(false);
                    break;
                // 2001 (status 23) starts a sleep sync, 2002 (status 5) a step sync, and 2003
                // (status 2) reads today's totals from the band's local database and uploads them.
                case 2001:
                    WriteCommandToBLE.getInstance(SleepMapActivity.this).syncAllSleepData();
                    break;
                case 2002:
                    WriteCommandToBLE.getInstance(SleepMapActivity.this).syncAllStepData();
                    break;
                case 2003:
                    UTESQLOperate uTESQLOperate = UTESQLOperate.getInstance(SleepMapActivity.this);
                    String sportDate = DateUtil.getTodayDate();
                    RateOneDayInfo rateOneDayInfo = uTESQLOperate.queryRateOneDayMainInfo(sportDate);
                    // Average heart rate, sleep and steps are all looked up by today's date string
                    // and packed into a single entry for today.
                    int aver = rateOneDayInfo.getVerageRate();
                    int sleep = uTESQLOperate.querySleepDate(sportDate);
                    int step = uTESQLOperate.queryStepDate(sportDate);
                    initBandData(aver, sleep, step);
                    // Both uploads are asynchronous; only a successful uploadingNetData reloads
                    // the month and ends the refresh.
                    uploadingSleepNetData();
                    uploadingNetData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clearing the listener keeps the band server from posting into this activity after it is
        // gone, and removing handler messages drops anything still queued.
        if (MyApplication.getApplication().bandServer != null) {
            MyApplication.getApplication().bandServer.setSmartBandListener(null);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.closeKeyboard(this);
        // Rechecks the band state on every return, for example after leaving the connect screen.
        initConnectHint();
    }

    /**
     * 初始化 是否连接手环的提示语
     *
     * @return 是否已经连接
     */
    public boolean initConnectHint() {
        // There are three outcomes: no server or no connection shows a clickable hint, with text
        // that depends on whether a band is bound; connected with none of the bong, MI2 or smart
        // band types shows a disabled hint; otherwise the hint is hidden. Only the last case
        // returns true.
        boolean isConnected = true;
        // 连接状态
        if (MyApplication.getApplication().bandServer == null || !MyApplication.getApplication().bandServer.isConnected()) {
            if (DeviceConstant.isBoundBand(this)) {
                connectNoContent.setText(R.string.connect_no2);
            } else {
                connectNoContent.setText(R.string.connect_no2_2);
            }
            llConnectNo.setEnabled(true);
            llConnectNo.setVisibility(View.VISIBLE);
            isConnected = false;
        } else {
            if (!DeviceConstant.isBoundBong(this) && !DeviceConstant.isBoundMI2(this) && !DeviceConstant.isSmartBand(this)) {
                connectNoContent.setText(R.string.connect_no3);
                llConnectNo.setEnabled(false);
                llConnectNo.setVisibility(View.VISIBLE);
                isConnected = false;
            } else {
                connectNoContent.setText(R.string.connect_no2);
                llConnectNo.setEnabled(true);
                llConnectNo.setVisibility(View.GONE);
            }
        }
        return isConnected;
    }

    private void syncbandData() {
        // Band data is only for today, so any other month always goes to the server.
        boolean sameMouth = DateUtil.isSameMouth(System.currentTimeMillis(), month);
        if (sameMouth && GlobalInfo.isMainUser()) {
            boolean isConnected = initConnectHint();
            // True here means at least one of the three band types is bound, so exactly one of the
            // branches below always runs.
            if (isConnected) {
                if (DeviceConstant.isBoundBong(this)) {
                    syncbongData();
                } else if (DeviceConstant.isBoundMI2(this)) {
                    syncCommonData();
                } else if (DeviceConstant.isSmartBand(this)) {
                    syncSmartBandData();
                }
            } else {
                getNetData();
            }
        } else {
            getNetData();
        }
    }

    /**
     * 同步手环数据
     */
    private void syncSmartBandData() {
        pullToRefreshLayout.setRefreshStateTextView("同步手环数据...");
        WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(this);
        if (MyApplication.getApplication().bandServer != null) {
            // The listener is registered before syncAllRateData so the status callbacks reach the
            // handler; onDestroy unregisters it.
            MyApplication.getApplication().bandServer.setSmartBandListener(smartBandListener);
        }
        mWriteCommand.syncAllRateData();
    }

    private void syncCommonData() {
        pullToRefreshLayout.setRefreshStateTextView("同步手环数据...");
        // This replaces any earlier sync listener on bandGatt. The results are moved onto the UI
        // thread before views and uploads are touched.
        MyApplication.getApplication().bandServer.bandGatt.setSyncListener(new BandGattCommon.BandGattSyncListener() {

            @Override
            public void bandSync(final long step, final int lightSleep, final int deepSleep, final List<Byte> hearts) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("同步-->" + lightSleep + "--" + deepSleep);
                        // Light and deep sleep are added together into one sleep total, and the
                        // heart value is the average of the returned samples.
                        initBandData(ZenmevelUtil.getHeartAverage(hearts), lightSleep + deepSleep, step);
                        uploadingSleepNetData();
                        uploadingNetData();
                    }
                });
            }

            @Override
            public void error(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("同步失败-->" + msg);
                        finishNetData(false);
                    }
                });
            }
        });
        // syncData is called only after the listener is in place, so its result is not missed.
        MyApplication.getApplication().bandServer.bandGatt.syncData();
    }

    private void syncbongData() {
        MyApplication.getApplication().bandServer.hearttype = 0;
        BongManager bongManager = MyApplication.getApplication().bandServer.getBong().fetchBongManager();
        pullToRefreshLayout.setRefreshStateTextView("同步手环数据...");
        // On success the bong's stored days are read and uploaded; on error the refresh ends as
        // failed. Both callbacks switch to the UI thread first.
        bongManager.syncAuto(new ResultCallback() {
            @Override
            public void finished() {
                LogUtil.i("同步手环成功");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initBongData();
                        uploadingNetData();
                        uploadingSleepNetData();
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                LogUtil.e("onError: " + t);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishNetData(false);
                    }
                });
            }

        });
    }

    private BandServer.SmartBandListener smartBandListener = new BandServer.SmartBandListener() {

        @Override
        public void OnResult(boolean isConnected, int status) {
            // Callbacks are ignored while disconnected. Statuses 1, 4, 22 and 20 post codes 2000
            // and 1999, which reach the handler's default branch and do nothing.
            if (isConnected) {
                switch (status) {
                    case 1:
                    case 4:
                    case 22:
                        Message message1 = new Message();
                        message1.what = 2000;
                        handler.sendMessage(message1);
                        break;
                    case 5:
                        Message message3 = new Message();
                        message3.what = 2002;
                        handler.sendMessage(message3);
                        break;
                    case 2:
                        Message message4 = new Message();
                        message4.what = 2003;
                        handler.sendMessage(message4);
                        break;
                    case 19:
                        Message message6 = new Message();
                        message6.what = -1;
                        handler.sendMessage(message6);
                        break;
                    case 20:
                        Message message7 = new Message();
                        message7.what = 1999;
                        handler.sendMessage(message7);
                        break;
                    case 23:
                        Message message8 = new Message();
                        message8.what = 2001;
                        handler.sendMessage(message8);
                        break;
                }

            }
        }
    };

    private void initBandData(int aver, int sleep, long step) {
        // Clearing first leaves exactly one entry, stamped at today's midnight; step is narrowed
        // to int.
        healthWristbandDatas.clear();
        HealthData healthWristband = new HealthData();
        healthWristband.setHeart(aver);
        healthWristband.setSleep(sleep);
        healthWristband.setStep((int) step);
        healthWristband.setSportDateStamp(DateUtil.getTodayZero());
        healthWristbandDatas.add(healthWristband);
    }

    private void initBongData() {
        healthWristbandDatas.clear();
        BongManager mBongManager = MyApplication.getApplication().bandServer.getBong().fetchBongManager();
        // 根据上次同步时间决定读取的天数
        int lengDay;
        // Reads only as many days as the last sync may have missed: synced today gives 1,
        // yesterday gives 2, anything older, including the initial 0, gives 3.
        if (DateUtil.isSameDay(syncTime, DateUtil.getTodayZero())) {
            lengDay = 1;
        } else if (DateUtil.isSameDay(syncTime, DateUtil.getYesterdayZero())) {
            lengDay = 2;
        } else {
            lengDay = 3;
        }
        for (int i = 0; i < lengDay; i++) {
            HealthData healthWristband = new HealthData();
            // Day i covers midnight i days back through the last millisecond of that day; for
            // example, i = 1 covers all of yesterday.
            long start = DateUtil.getTodayZero() - DateUtil.dayLength * i;
            long end = start + DateUtil.dayLength - 1;
            List<DBHeart> dbHeartList = mBongManager.fetchHeart(start, end);
            int average = 0;
            List<Heart> heartRates = new ArrayList<>();
            if (dbHeartList != null && dbHeartList.size() != 0) {
                int heartTotal = 0;
                for (DBHeart dbHeart : dbHeartList) {
                    LogUtil.i("fetch_heart_rate: heart --------i:" + i + "---heart:" + dbHeart + dbHeart.getManual());
                    heartTotal += dbHeart.getHeart().shortValue();
                    Heart heartRate = new Heart();
                    heartRate.setHeartRate(dbHeart.getHeart().shortValue());
                    heartRate.setTime(dbHeart.getTimestamp());
                    heartRates.add(heartRate);
                }
                // The average uses integer division, so 70, 71 and 73 give 214 / 3 = 71. With no
                // samples the heart value stays 0 and no heartrates JSON is set.
                average = heartTotal / dbHeartList.size();
                healthWristband.setHeartrates(new Gson().toJson(heartRates));
            }
            healthWristband.setHeart(average);
            healthWristband.setSportDateStamp(start);

            // 86400000 is one day in milliseconds; the summary and activity blocks are fetched for
            // a moment i days before now, not for the midnight window used for heart rate. With i
            // at most 2 the int product cannot overflow.
            long time = System.currentTimeMillis() - 86400000 * i;
            Sum sum = mBongManager.fetchSum(time);
            healthWristband.setSleep((int) sum.getSleepTimeLength());
            healthWristband.setStep(sum.getStep());
            healthWristband.setSleepQuality(sum.getSleepQuality());
            healthWristband.setSleepQualityName(ZenmevelUtil.sleepQualityName(sum.getSleepQuality()));
            LogUtil.i("fetch_summary: 一天的总结" + time + " ： sum =  " + sum + "---心率：" + healthWristband.getHeart() + "----开始时间：" + start + "----结束时间：" + end);

            List<BongBlock> bongBlockListToday = mBongManager.fetchActivityOneDay(time);
            int deepSleep = 0;
            int lightSleep = 0;
            int wake = 0;
            List<State> stateList = new ArrayList<>();
            if (bongBlockListToday != null) {
                LogUtil.i("fetch_activity: ========================================================");
                for (BongBlock block : bongBlockListToday) {
                    LogUtil.i("fetch_activity: block " + block);
                    int present_type = block.getPresent_type();
                    // Present types 3, 2 and 4 add to deep sleep, light sleep and wake; every
                    // block, whatever its type, is also kept in stateList.
                    if (present_type == 3) {
                        deepSleep += block.getTimeLength();
                    } else if (present_type == 2) {
                        lightSleep += block.getTimeLength();
                    } else if (present_type == 4) {
                        wake += block.getTimeLength();
                    }
                    State state = new State();
                    state.setStartTime(block.getStart_time());
                    state.setEndTime(block.getEnd_time());
                    state.setType(block.getPresent_type());
                    stateList.add(state);
                }
            }
            Gson gson = new Gson();
            String status = gson.toJson(stateList);
            healthWristband.setStates(status);
            // Integer division drops the remainder, so a total of 150 becomes 2.
            healthWristband.setDeepSleep(deepSleep / 60);
            healthWristband.setLightSleep(lightSleep / 60);
            LogUtil.i("运动数据-->睡眠时间-->Sleep:" + healthWristband.getSleep() + ",deepSleep:" + healthWristband.getDeepSleep() + ",lightSleep:" + healthWristband.getLightSleep() + ",wakeup：" + wake / 60);
            healthWristbandDatas.add(healthWristband);
        }
        // Stamped after reading so the next sync on the same day reads only today; the same value
        // is also saved under "band_sync".
        syncTime = System.currentTimeMillis();
        SPUtil.put(MyApplication.getApplication(), "band_sync", syncTime);// 记录同步手环时间
    }

    private void uploadingSleepNetData() {
        pullToRefreshLayout.setRefreshStateTextView("上传手环数据...");
        // Unlike uploadingNetData, this does not end the refresh when offline; it is always called
        // together with uploadingNetData, which does.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }
        if (healthWristbandDatas == null || healthWristbandDatas.size() == 0) {
            return;
        }
        StringHashMap hashMap = new StringHashMap();
        // Uploads under the main user's id, while getNetData reads with the current user's id.
        hashMap.put("memberId", GlobalInfo.getMainUser().getId());
        DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
        // Entry 0 is always today; its sleep divided by 60 is formatted to two decimals, so 450
        // becomes "7.50".
        String sleepTime = df.format(healthWristbandDatas.get(0).getSleep() / 60f);
        hashMap.put("sleepTime", sleepTime);
        OkHttpManager.postAsync(GetRequestUrl.makeHealthSleepUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(SleepMapActivity.this, getString(R.string.network_error));
                finishNetData(false);
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                System.out.println("result-->" + data);
                // A successful reply does nothing more; reloading is left to uploadingNetData.
                if (!success) {
                    ToastUtil.showShort(SleepMapActivity.this, data);
                    finishNetData(false);
                    return;
                }
            }
        });
    }


    private void uploadingNetData() {
        pullToRefreshLayout.setRefreshStateTextView("上传手环数据...");
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData(false);
            return;
        }
        StringHashMap hashMap = new StringHashMap();
        Gson gson = new Gson();
        hashMap.put("memberId", GlobalInfo.getMainUser().getId());
        hashMap.put("idcard", GlobalInfo.getMainUser().getIdcard());

        // The whole list of days is serialized by Gson into the single "data" parameter.
        hashMap.put("data", gson.toJson(healthWristbandDatas));
        OkHttpManager.postAsync(GetRequestUrl.makeUploadHealthUrl2(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(SleepMapActivity.this, getString(R.string.network_error));
                finishNetData(false);
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                System.out.println("result-->" + data);
                if (!success) {
                    ToastUtil.showShort(SleepMapActivity.this, data);
                    finishNetData(false);
                    return;
                }
                // Only a successful upload reloads the month, and getNetData then ends the
                // refresh.
                getNetData();
            }
        });
    }
    /****************************************** 云中心end **********************************************/
}
