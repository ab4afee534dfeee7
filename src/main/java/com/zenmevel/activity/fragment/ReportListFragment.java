/*
 * Shows the signed-in member's report list, loading it in pages of 20 through a pull-to-refresh
 * layout. The first layout pass calls autoRefresh on the layout; its listener sends pull-down to
 * getNetData(true) and pull-up to getNetData(false). getNetData posts an async request, and its
 * callback closes the layout's indicator and then either replaces or appends the list. The page
 * counter, the datas list and currentId are shared between these calls, and flags in
 * GlobalInfo.globalType are both read and written here. Tapping an item opens one of four detail
 * screens, and showing the fragment again can trigger a reload.
 */
package com.zenmevel.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmevel.R;
import com.zenmevel.activity.ReportDetailActivity;
import com.zenmevel.activity.ReportDetailDataActivity;
import com.zenmevel.activity.ReportDetailDataPcActivity;
import com.zenmevel.activity.ReportDetailPCActivity;
import com.zenmevel.activity.ReportListCompareActivity;
import com.zenmevel.adapter.ReportAdapter;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.listener.NoDoubleItemClickListener;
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

/**
 * 报告列表
 */
public class ReportListFragment extends Fragment implements OnClickListener {

    /**
     * The inflated root is kept across onCreateView calls, so the same view hierarchy and list
     * state are reused when the fragment's view is rebuilt.
     */
    private View view;
    private CustomTitleLayout titleLayout;

    private PullToRefreshLayout pullToRefreshLayout;
    private ListView listView;
    private ReportAdapter adapter;
    private View listEmptyView = null;// 列表空的视图

    private boolean isFirstIn = true;// 是否第一次进入

    /**
     * The list handed to the adapter; refresh(tempData) swaps in the parsed list, and add appends
     * to whichever list is current.
     */
    private List<Report> datas = new ArrayList<>();

    /**
     * page is the 1-based page last requested; refresh resets it to 1 and load-more pre-increments
     * it, for example from 1 to 2, rolling back to 1 if that request fails.
     */
    private int page = 1, limit = 20;

    /**
     * Member id used for the last request; onHiddenChanged compares it with the current user to
     * tell whether the shown list belongs to someone else.
     */
    private String currentId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the cached view may still sit in its old container, and adding a view
        // that already has a parent throws, so it is detached first.
        if (view != null) {
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        } else {
            // Inflated with no parent, so layout params are set here to fill the container.
            view = inflater.inflate(R.layout.fragment_report_list, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        // 下拉刷新
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(listener);
        // Load-more is turned on here and on each non-empty refresh; add turns it off once a page
        // comes back empty.
        pullToRefreshLayout.setCanPullUpload(true);

        listView = (ListView) view.findViewById(R.id.content_view);
        initListView();

        // 布局完成后再触发自动刷新
        ViewTreeObserver vto = pullToRefreshLayout.getViewTreeObserver();
        // The listener removes itself after its first call, and isFirstIn is cleared, so later
        // layout passes never start another automatic refresh.
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // 第一次进入自动刷新
                if (isFirstIn) {
                    refresh();
                    isFirstIn = false;
                }

                pullToRefreshLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The placeholder is toggled by hand in refresh(tempData) rather than attached to the
        // ListView as its empty view.
        listEmptyView = view.findViewById(R.id.rl_empty_view);
        TextView emptyText = (TextView) view.findViewById(R.id.tv_text1);
        emptyText.setText("暂无数据");
        emptyText.setTextColor(Color.WHITE);

        initTitleView(view);
    }

    private void initTitleView(View view) {
        titleLayout = (CustomTitleLayout) view.findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.report));
        titleLayout.setBackgroundResource(R.color.blue_bg);
        titleLayout.setTvRight(getString(R.string.report_contrast), new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ReportListCompareActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initListView() {
        // The adapter starts on the datas list; because refresh(tempData) reassigns datas, setData
        // must be called after each change to keep the adapter on the current list.
        adapter = new ReportAdapter(datas, getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Only asks the layout to auto-refresh; the request itself is sent from the listener's
     * onRefresh, which calls getNetData(true).
     */
    public void refresh() {
        pullToRefreshLayout.autoRefresh();
    }

    /**
     * 获取网络数据
     *
     * @param isRefresh true 刷新 false 加载更多
     */
    private void getNetData(final boolean isRefresh) {
        // With no connection no request is sent; the indicator is closed as failed and page is
        // untouched, since it only changes after this check.
        if (!AppUtil.checkNetworkConnection(getContext())) {
            ToastUtil.showShort(getContext(), getString(R.string.network_error));

            finishRefreshLayout(isRefresh, false);

            return;
        }

        StringHashMap hashMap = new StringHashMap();
        if (isRefresh) {
            page = 1;
            hashMap.put("pageIndex", page + "");
        } else {
            hashMap.put("pageIndex", (++page) + "");
        }
        hashMap.put("pageSize", limit + "");
        // Recorded before sending, so currentId names the member whose data is loading.
        currentId = GlobalInfo.getCurrentUser().getId();
        hashMap.put("memberId", currentId);
        hashMap.put("reportType", "0");

        OkHttpManager.postAsync(GetRequestUrl.makeReportListNewUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                // Undoes the pre-increment, so retrying load-more asks for the same page again.
                if (!isRefresh) {
                    page--;
                }
                finishRefreshLayout(isRefresh, false);

                if (isVisible()) {
                    ToastUtil.showShort(getContext(), getString(R.string.network_error));
                }
            }

            @Override
            public void requestSuccess(boolean success, String content) throws Exception {
                // On a server-reported failure the response body itself is the toast text, and the
                // same page rollback applies.
                if (!success) {
                    ToastUtil.showShort(getContext(), content);
                    if (!isRefresh) {
                        page--;
                    }
                    finishRefreshLayout(isRefresh, false);
                    return;
                }
                // The indicator is closed as successful before the content is parsed.
                finishRefreshLayout(isRefresh, true);

                ReportParser reportParser = new ReportParser();
                ArrayList<Report> tempList = reportParser.parseListNew(content);
                if (isRefresh) {
                    refresh(tempList);
                } else {
                    add(tempList);
                }
            }
        });
    }

    // 0 成功 1 失败
    private void finishRefreshLayout(boolean isRefresh, boolean isSuccess) {
        if (isRefresh) {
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
     * Replaces the whole list with the first page; an empty or null result shows the placeholder
     * and leaves the load-more setting as it was.
     */
    private void refresh(ArrayList<Report> tempData) {
        datas.clear();
        datas = tempData;

        adapter.setData(datas);

        if (datas == null || datas.size() == 0) {
            listEmptyView.setVisibility(View.VISIBLE);
        } else {
            listEmptyView.setVisibility(View.GONE);
            pullToRefreshLayout.setCanPullUpload(true);

            // GT_REPORT_NEW is added only when the newest report has isCreate 1 and the flag is
            // not already present, so it never appears twice; it is removed when isCreate is not 1.
            if (datas.get(0).getIsCreate() == 1) {
                if (!GlobalInfo.globalType.contains(GlobalInfo.GT_REPORT_NEW)) {
                    GlobalInfo.globalType = GlobalInfo.globalType + GlobalInfo.GT_REPORT_NEW;
                }
            } else {
                GlobalInfo.globalType = GlobalInfo.globalType.replace(GlobalInfo.GT_REPORT_NEW, "");
            }
        }
    }

    /**
     * An empty page means the end: for example, after 40 items an empty third page keeps 40 rows,
     * shows the bottom toast and disables pull-up until a non-empty refresh turns it back on.
     */
    private void add(ArrayList<Report> tempData) {
        datas.addAll(tempData);
        adapter.setData(datas);

        if (tempData.size() == 0) {
            ToastUtil.showShort(getContext(), "已经到底了");
            pullToRefreshLayout.setCanPullUpload(false);
        }
    }

    private NoDoubleItemClickListener itemClickListener = new NoDoubleItemClickListener() {
        @Override
        public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (!AppUtil.checkNetworkConnection(getContext())) {
                ToastUtil.showShort(getContext(), getString(R.string.network_error));
                return;
            }

            // Positions count header rows, so headers are subtracted; taps on headers or past the
            // last item are ignored.
            int index = position - listView.getHeaderViewsCount();
            if (index >= datas.size() || index < 0) {
                return;
            }

            Report report = datas.get(index);
            // Type 1 reports open only once created and pass getId; other types open at once and
            // pass getReportId. In both branches a non-empty user id selects the PC variant of the
            // detail screen.
            if (report.getReporttype() == 1) {
                if (report.getIsCreate() == 1) {
                    if (report.getUserid() != null && !TextUtils.isEmpty(report.getUserid())) {   //PC版报告生成
                        Intent intent1 = new Intent(getContext(), ReportDetailPCActivity.class);
                        intent1.putExtra("report_id", report.getId());
                        startActivity(intent1);
                    } else {
                        Intent intent = new Intent(getContext(), ReportDetailActivity.class);
                        intent.putExtra("report_id", report.getId());
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showShort(getContext(), "报告还未生成，请耐心等待");
                }
            } else {
                if (report.getUserid() != null && !TextUtils.isEmpty(report.getUserid())) {
                    Intent intent = new Intent(getContext(), ReportDetailDataPcActivity.class);
                    intent.putExtra("report_id", report.getReportId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), ReportDetailDataActivity.class);
                    intent.putExtra("report_id", report.getReportId());
                    startActivity(intent);
                }
            }
        }
    };

    // 下拉刷新监听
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        LogUtil.i("onHiddenChanged-->" + hidden);

        if (!hidden) {   //当界面isShow的时候自动刷新当前界面
            // Reloads when a different member is signed in than the one last requested, or when
            // the list-refresh flag is set; the flag is removed before refreshing, so each set
            // triggers only one reload.
            if (currentId == null || !currentId.equals(GlobalInfo.getCurrentUser().getId())) {
                refresh();
            } else {
                if (GlobalInfo.globalType.contains(GlobalInfo.GT_REPORTLIST_REFRESH)) {
                    GlobalInfo.globalType = GlobalInfo.globalType.replace(GlobalInfo.GT_REPORTLIST_REFRESH, "");
                    refresh();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics are paired: onPageStart here and onPageEnd in onPause use the same page
        // name.
        MobclickAgent.onPageStart("ReportListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReportListFragment");
    }
}
