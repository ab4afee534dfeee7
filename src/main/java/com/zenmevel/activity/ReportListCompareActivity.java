/*
 * Shows the current user's reports in a pull-to-refresh list where two can be ticked and sent to a
 * side-by-side comparison screen. The first global layout pass starts an automatic refresh.
 * Pulling down calls getNetData(true) and pulling up calls getNetData(false), and both post a
 * paged request for the user's reports with reportType 1. On success the parsed reports either
 * replace the list or are appended to it. The datas list backs the adapter and is also searched
 * for each selected report when the comparison extras are built.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.adapter.ReportAdapter;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.Report;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.parser.json.ReportParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.pullableview.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ReportListCompareActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private Button btnStart;
    private View listEmptyView = null;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView listView;

    private CustomTitleLayout titleLayout;

    /**
     * Guards the one-time automatic refresh started from the first layout pass.
     */
    private boolean isFirstIn = true;

    /**
     * Backing list for the adapter; refresh(ArrayList) swaps in the parsed list as the new
     * reference, while add appends to whichever list is current.
     */
    private List<Report> datas = new ArrayList<Report>();
    private ReportAdapter adapter;

    /**
     * Index of the last page loaded, starting at 1; a load-more asks for page + 1 and only
     * increments page when that request succeeds, so a failed load-more asks for the same page
     * again.
     */
    private int page = 1;
    /**
     * Sent as pageSize on every request.
     */
    private int limit = 20;

    /**
     * Overwritten with the current user's id on each request before it is sent as memberId.
     */
    private String currentId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_list_compare);
        initView();
        initTitleView();
        initData();
    }

    private void initView() {
        btnStart = (Button) findViewById(R.id.btn_start);
        btnStart.setOnClickListener(this);

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(listener);
        // Load-more starts enabled; add turns it off when an empty page arrives and refresh turns
        // it back on once a refresh returns rows.
        pullToRefreshLayout.setCanPullUpload(true);

        // ListView
        listView = (ListView) findViewById(R.id.content_view);
        initListView();

        ViewTreeObserver vto = pullToRefreshLayout.getViewTreeObserver();
        // The first refresh waits until the views have been laid out, and the listener then
        // removes itself so later layout passes do not start another refresh.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isFirstIn) {
                    refresh();
                    isFirstIn = false;
                }
                ViewTreeObserver obs = pullToRefreshLayout.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
            }

        });

        // refresh(ArrayList) shows this view when a refresh returns no rows and hides it
        // otherwise.
        listEmptyView = findViewById(R.id.rl_empty_view);
        TextView emptyText = (TextView) findViewById(R.id.tv_text1);
        emptyText.setText("暂无数据");
        emptyText.setTextColor(Color.WHITE);
    }

    private void initListView() {

        // The adapter tracks which rows are ticked, and onClick reads them back through
        // getSelectIds.
        adapter = new ReportAdapter(datas, this,true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.report_contrast));
        titleLayout.setBackgroundResource(R.color.blue_bg);
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setBackgroundResource(R.color.blue_bg4);
    }

    private void initData() {
        initUIAndData();
    }

    private void initUIAndData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                ArrayList<String> selectIds = adapter.getSelectIds();
                // Comparison needs exactly two selected ids; any other count, including zero or
                // three, only shows a toast.
                if(selectIds.size() == 2){
                    Intent intent = new Intent(this,ReportDetailCompareActivity.class);
                    String [] testIds = new String[2];
                    testIds[0] = selectIds.get(0);
                    testIds[1] = selectIds.get(1);
                    String [] hospitals = new String[2];
                    String [] healthstatus = new String[2];
                    // Each selected id is matched against datas so that index 0 and 1 of hospitals
                    // and healthstatus line up with testIds; with ids "a" and "b", hospitals[0]
                    // comes from report "a". An id not found in datas leaves its slots null.
                    for (Report report:datas){
                        if(report.getId().equals(selectIds.get(0))){
                            hospitals[0] = report.getHospital();
                            healthstatus[0] = report.getHealthstatus();
                        }
                        if(report.getId().equals(selectIds.get(1))){
                            hospitals[1] = report.getHospital();
                            healthstatus[1] = report.getHealthstatus();
                        }
                    }
                    // The detail screen receives three parallel String arrays of length 2 under
                    // these keys.
                    intent.putExtra("testIds",testIds);
                    intent.putExtra("hospitals",hospitals);
                    intent.putExtra("healthstatus",healthstatus);
                    startActivity(intent);
                }else
                ToastUtil.showShort(this,"请选择两个报告对比");

                break;
        }
    }


    /**
     * 点击item监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 刷新操作
     */
    public void refresh() {
        pullToRefreshLayout.autoRefresh();
    }

    /**
     * 获取网络数据
     */
    private void getNetData(final boolean isRefresh) {
        // With no connection the layout is closed as failed and no request is sent.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishRefreshLayout(isRefresh, false);
        } else {

            StringHashMap hashMap = new StringHashMap();
            // Example: after pages 1 and 2 have loaded (page is 2), a load-more sends pageIndex 3,
            // while a refresh resets page to 1 and sends pageIndex 1.
            if (isRefresh) {
                page = 1;
                hashMap.put("pageIndex", page + "");
            } else {
                hashMap.put("pageIndex", (page + 1) + "");
            }
            hashMap.put("pageSize", limit + "");
            // Reads the global current user on every call, so a current user must be set before
            // any refresh or load-more.
            currentId = GlobalInfo.getCurrentUser().getId();
            hashMap.put("memberId", currentId);
            hashMap.put("reportType", "1");

            OkHttpManager.postAsync(GetRequestUrl.makeReportListNewUrl(null),
                    hashMap, new OkHttpManager.DataCallBack() {

                        @Override
                        public void requestFailure(Request request, IOException e) {
                            LogUtil.i("e-->" + e);
                            // The layout is closed before the toast so the spinner stops even
                            // though no data arrived.
                            finishRefreshLayout(isRefresh, false);
                            ToastUtil.showShort(ReportListCompareActivity.this, getString(R.string.network_error));
                        }

                        @Override
                        public void requestSuccess(boolean success, String data) throws Exception {
                            if (!success) {
                                // When success is false, data carries the text shown in the toast.
                                ToastUtil.showShort(ReportListCompareActivity.this, data);
                                finishRefreshLayout(isRefresh, false);
                            } else {
                                // The layout is closed as successful before parsing, so it is
                                // already finished whatever parseListNew then does.
                                finishRefreshLayout(isRefresh, true);

                                ReportParser reportParser = new ReportParser();
                                ArrayList<Report> reports = reportParser.parseListNew(data);
                                if (isRefresh) {
                                    refresh(reports);
                                } else {
                                    // page advances only here, after a successful load-more,
                                    // keeping it equal to the last page actually received.
                                    page++;
                                    add(reports);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 关闭刷新组件
     */
    private void finishRefreshLayout(boolean isRefresh, boolean isSuccess) {
        // 0 表示成功，1 表示失败
        if (isRefresh) {
            // isRefresh selects refreshFinish or loadmoreFinish, so the finish call matches the
            // kind of pull that started the request.
            if (isSuccess) {
                pullToRefreshLayout.refreshFinish(0);
            } else {
                pullToRefreshLayout.refreshFinish(1);
            }
        } else {
            if (isSuccess) {
                pullToRefreshLayout.loadmoreFinish(0);
            } else {
                pullToRefreshLayout.loadmoreFinish(1);
            }
        }
    }

    /**
     * Replaces the shown rows with a fresh first page and updates the global report flag from it.
     */
    private void refresh(ArrayList<Report> reports) {
        datas.clear();
        datas = reports;
        adapter.setData(datas);
        // A null or empty parse result shows the empty view and leaves load-more as it was.
        if (datas == null || datas.size() == 0) {
            listEmptyView.setVisibility(View.VISIBLE);
        } else {
            listEmptyView.setVisibility(View.GONE);
            pullToRefreshLayout.setCanPullUpload(true);
            // Only the first report's isCreate decides the flag: 1 appends GT_REPORT_NEW to the
            // globalType string, and the contains check keeps it from being added twice; any other
            // value strips every occurrence.
            if (datas.get(0).getIsCreate() == 1) {
                if (!GlobalInfo.globalType.contains(GlobalInfo.GT_REPORT_NEW)) {
                    GlobalInfo.globalType += GlobalInfo.GT_REPORT_NEW;
                }
            } else {
                GlobalInfo.globalType = GlobalInfo.globalType.replace(GlobalInfo.GT_REPORT_NEW, "");
            }
        }
    }

    /**
     * Appends a further page; an empty page means the end was reached, so a toast is shown and
     * load-more is switched off until the next refresh with rows.
     */
    private void add(ArrayList<Report> reports) {
        datas.addAll(reports);
        adapter.setData(datas);
        if (reports.size() == 0) {
            ToastUtil.showShort(this, "已经到底了");
            pullToRefreshLayout.setCanPullUpload(false);
        }
    }

    /**
     * Pull-down reloads from page 1 and pull-up loads the next page, both through getNetData.
     */
    private PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            getNetData(true);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            getNetData(false);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
