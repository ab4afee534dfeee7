/*
 * Shows the current user's messages in a pull-to-refresh list that pages through the server. A
 * pull down calls getNetData(true), which requests page 1 and replaces the list through
 * refresh(List). A pull up calls getNetData(false), which requests the page after the last one
 * loaded and appends it through add(...). The datas list is shared by the adapter and the click
 * handler, and page advances only inside the success callback. The first load is started from code
 * after the first layout pass, and tapping a row opens a screen chosen by the message type.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.adapter.MessageAdapter;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.Message;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.parser.json.MsgParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.pullableview.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MessageListActivity extends BaseActivity implements AdapterView
        .OnItemClickListener {
    private CustomTitleLayout titleLayout;
    private ListView listView;
    private View listEmptyView = null;
    private MessageAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Backing list for the adapter and for onItemClick; refresh(List) swaps in a new list and
     * add(...) appends to this one, each time handing it back to the adapter with setData.
     */
    private List<Message> datas = new ArrayList<>();
    /**
     * Number of the last page that loaded successfully; it is 0 until the first success, so a
     * load-more before any refresh asks for page 1.
     */
    private int page = 0;
    /**
     * Page size, sent as pageSize with every request.
     */
    private int limit = 20;

    /**
     * Guards the single automatic refresh issued from the first layout pass.
     */
    private boolean isFirstIn = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initView();
        initTitleView();
    }

    private void initView() {
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // Pull gestures reach getNetData through the listener field defined further down.
        pullToRefreshLayout.setOnRefreshListener(listener);
        // Load-more starts enabled; add(...) turns it off when a page comes back empty, and
        // refresh(List) turns it on again when a refresh returns rows.
        pullToRefreshLayout.setCanPullUpload(true);
        pullToRefreshLayout.setRefreshStateTextViewColor(Color.parseColor("#4b4b4b"));

        listView = (ListView) findViewById(R.id.content_view);
        initListView();

        ViewTreeObserver vto = pullToRefreshLayout.getViewTreeObserver();
        // The first refresh waits for the first global layout pass, when the refresh layout has
        // been measured, instead of starting directly in onCreate.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isFirstIn) {
                    refresh();
                    isFirstIn = false;
                }
                // The listener detaches itself after the first pass, so later layout changes don't
                // start more refreshes.
                pullToRefreshLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        listEmptyView = findViewById(R.id.rl_empty_view);
        TextView emptyText = (TextView) findViewById(R.id.tv_text1);
        emptyText.setText("暂无数据");
        emptyText.setTextColor(Color.BLACK);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.message));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageListActivity.this.finish();
            }
        });
    }

    private void initListView() {
        // The adapter starts with the empty datas list; rows appear only after a request succeeds.
        adapter = new MessageAdapter(datas, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes datas directly, and datas is the same list last passed to the adapter.
        Message message = datas.get(position);
        // Type 1 opens HealthCheckActivity with the whole message and its check id; every other
        // type shows only the message text in MessageDialogActivity.
        if (message.getType() == 1) {
            Intent intent = new Intent(this, HealthCheckActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("check_id", message.getCheckid());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MessageDialogActivity.class);
            intent.putExtra("content", message.getMsg());
            startActivity(intent);
        }
    }

    private PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout
            .OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            getNetData(true);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            getNetData(false);
        }
    };

    /**
     * Starts a refresh from code through the layout, as if the user had pulled down; it is used
     * for the first load.
     */
    public void refresh() {
        pullToRefreshLayout.autoRefresh();
    }

    private void getNetData(final boolean isRefresh) {
        // Without a connection no request is sent, but the layout is still told the load failed so
        // its refresh or load-more indicator stops.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishRefreshLayout(isRefresh, false);
            return;
        }
        StringHashMap hashMap = new StringHashMap();

        // page moves on only when the page arrives, so a failed load-more asks for it again
        final int pageIndex = isRefresh ? 1 : page + 1;
        // Example: with page = 2, a load-more sends pageIndex 3 and a refresh sends 1; on success
        // page becomes 3 or 1.
        hashMap.put("pageIndex", "" + pageIndex);
        hashMap.put("pageSize", "" + limit);
        hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());

        OkHttpManager.postAsync(GetRequestUrl.makeMsgListUrl(null), hashMap, new OkHttpManager
                .DataCallBack() {

            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                finishRefreshLayout(isRefresh, false);
                ToastUtil.showShort(MessageListActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean status, String result) throws Exception {
                // A false status means the server rejected the request; result then holds the text
                // to show, and page is left unchanged.
                if (!status) {
                    ToastUtil.showShort(MessageListActivity.this, result);
                    finishRefreshLayout(isRefresh, false);
                } else {
                    // The layout is finished before parsing, and only this path moves page to
                    // pageIndex.
                    finishRefreshLayout(isRefresh, true);
                    page = pageIndex;
                    MsgParser msgParser = new MsgParser();
                    ArrayList<Message> mess = msgParser.parseList(result);
                    if (isRefresh) {
                        refresh(mess);
                    } else {
                        add(mess);
                    }
                }
            }
        });

    }

    /**
     * Replaces the list rather than clearing it, so the parsed list itself becomes what the
     * adapter and onItemClick see from now on.
     */
    private void refresh(ArrayList<Message> messages) {
        datas = messages;
        adapter.setData(datas);
        // An empty result shows the empty view and leaves load-more as it was; any rows hide the
        // empty view and re-enable load-more after an earlier end of list.
        if (datas == null || datas.size() == 0) {
            listEmptyView.setVisibility(View.VISIBLE);
        } else {
            listEmptyView.setVisibility(View.GONE);
            pullToRefreshLayout.setCanPullUpload(true);
        }
    }

    private void add(ArrayList<Message> messages) {
        datas.addAll(messages);
        adapter.setData(datas);
        // An empty page marks the end: the user is told, and pull-up loading stays off until a
        // refresh returns rows. page has already moved to the empty page's number, so after page 3
        // comes back empty, page is 3.
        if (messages.size() == 0) {
            ToastUtil.showShort(this, "已经到底了");
            pullToRefreshLayout.setCanPullUpload(false);
        }
    }

    /**
     * Reports the outcome to the refresh layout, 0 for success and 1 for failure, through
     * refreshFinish for a pull down or loadmoreFinish for a pull up.
     */
    private void finishRefreshLayout(boolean isRefresh, boolean isSuccess) {
        if (isRefresh) { // 刷新调用的方法
            if (isSuccess) {
                pullToRefreshLayout.refreshFinish(0);
            } else {
                pullToRefreshLayout.refreshFinish(1);
            }
        } else {  // 加载更多调用的方法
            if (isSuccess) {
                pullToRefreshLayout.loadmoreFinish(0);
            } else {
                pullToRefreshLayout.loadmoreFinish(1);
            }
        }
    }

}
