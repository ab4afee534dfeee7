/*
 * Shows the current user's stored ECG records in a pull-to-refresh list and opens the ECG capture
 * screen. Rows come from the local database and are shown five per page. On the first window focus
 * the layout auto-refreshes, and after a one-second delay page 1 is reloaded. Each pull-up load
 * waits the same delay, then widens the visible slice by one page. When the capture screen returns
 * an image path, the path is stored with the current time and user id, the list is re-sliced to
 * the pages already shown, and the image viewer opens, as it also does when a row is tapped.
 */
package com.zenmevel.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmevel.R;
import com.zenmevel.adapter.EcgAdapter;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.EcgDBManager;
import com.zenmevel.model.EcgLock;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.pullableview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电图
 */
public class EcgListActivity extends BaseActivity implements AdapterView.OnItemClickListener  {

    private CustomTitleLayout titleLayout;// 头部布局
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView listView;

    private List<EcgLock> datas;// 数据源
    private EcgAdapter adapter;

    /**
     * Makes onWindowFocusChanged start the auto-refresh only on the first focus gain, not each
     * time the user comes back from a child screen.
     */
    private boolean isFirstIn = true; // 是否第一次进入
    /**
     * Number of five-row pages currently shown; pull-down resets it to 1 and each load-more raises
     * it before re-slicing.
     */
    private int page = 1;

    /**
     * Request code for the capture screen; onActivityResult compares against the literal 101, so
     * both must change together.
     */
    private static final int REQUESTCODE = 101;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg);
        // initView must run before initListView, which attaches the adapter to listView; refresh
        // later relies on the adapter created there.
        initView();
        initTitleView();
        initListView();
    }

    // 初始化控件
    private void initView() {
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(listener);

        pullToRefreshLayout.setCanPullUpload(true);

        listView = (ListView) findViewById(R.id.content_view);
    }

    // 初始化ListView信息
    private void initListView() {
        // The first fill is the full unpaged list; the first refresh trims it to five rows.
        datas =  EcgDBManager.query(GlobalInfo.getCurrentUser().getId());
        adapter = new EcgAdapter(datas,this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.ecg));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleLayout.setTvRight(getString(R.string.ecg_check), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toEcgActivity();
            }
        });

    }

    private PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The Handler is created on the UI thread, so the delayed reload and refreshFinish run
            // there after 1000 ms.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 千万别忘了告诉控件刷新完毕了哦！
                    pullToRefreshLayout.refreshFinish(0);
                    page = 1;
                    refresh(1);
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 千万别忘了告诉控件加载完毕了哦！
                    pullToRefreshLayout.loadmoreFinish(0);

                    // Pre-increment: page 1 becomes 2 before the call, so refresh(2) shows the
                    // first 10 records.
                    refresh(++page);
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(EcgListActivity.this,ImageEcgActivity.class);
        // position indexes datas, which holds the same slice that refresh last passed to the
        // adapter.
        intent.putExtra("url",datas.get(position).getPath());
        intent.putExtra("type",0);
        startActivity(intent);
    }

    // 刷新数据
    private void refresh(int page) {
        // Example with 12 stored records: page 2 gives 12 > 10, so a 10-row sublist is shown and
        // pull-up stays on; page 3 gives 12 > 15 false, so all 12 are shown and pull-up is turned
        // off.
        int num = 5; // 每次刷新的条数
        ArrayList<EcgLock> ecgLocks = EcgDBManager.query(GlobalInfo.getCurrentUser().getId());
        if(ecgLocks.size() > page * num) {
            // subList is a view of ecgLocks, and each call re-queries, so every refresh builds a
            // fresh backing list.
            datas = ecgLocks.subList(0,page*num);
            pullToRefreshLayout.setCanPullUpload(true);
        } else {
            datas = ecgLocks;
            pullToRefreshLayout.setCanPullUpload(false);
        }
        adapter.setData(datas);
    }

    private void finishRefreshLayout(boolean isSuccess) {
        if(isSuccess) {
            pullToRefreshLayout.refreshFinish(0);
        } else {
            pullToRefreshLayout.refreshFinish(1);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 第一次进入，初始化
        if(isFirstIn) {
            // Started here instead of in onCreate, after the window has focus.
            pullToRefreshLayout.autoRefresh();
            isFirstIn = false;
        }
    }

    /**
     * 跳转心电界面
     */
    public void toEcgActivity() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(this, DigestMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("app_id", "YOUR_APP_ID");
        bundle.putString("app_secret", "YOUR_APP_SECRET");
        bundle.putString("user_id", "555");

        bundle.putString("user_name", GlobalInfo.getCurrentUser().getName());
        // Gender 0 maps to "2"; any other value maps to "1".
        String sex = "1";
        if(GlobalInfo.getCurrentUser().getGender() == 0) {
            sex = "2";
        }
        bundle.putString("sex", sex);
        String birthday = DateUtil.longToString1000(GlobalInfo.getCurrentUser().getBirthday(),"yyyy-MM-dd");
        bundle.putString("birthday", birthday);
        bundle.putString("phone_number", GlobalInfo.getCurrentUser().getTelephone());

        bundle.putInt("pacemaker_ind", 0); // 0：非，1：起搏器
        bundle.putString("phys_sign", "正常"); // 体征信息
        bundle.putString("id_card", "000000000000000000"); // 身份证
        bundle.putInt("ecg_mode", 0); // 0：普通，1：专业模式

        //选传参数
        bundle.putInt("gen_local_ecg_report", 1); // 0:不生成PDF，1:生成PDF
        bundle.putInt("upload_ecg_data", 0);
        bundle.putString("ecg_card_no", "YOUR_ECG_CARD_NO");
        bundle.putString("ecg_card_key", "YOUR_ECG_CARD_KEY");
        bundle.putString("app_ecg_id", "555");

        intent.putExtras(bundle);
        intent.setComponent(componentName);
        // Uses REQUESTCODE so onActivityResult can tell this result apart.
        startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 101 and the result intent must be
        // present; any other result is ignored.
        if (requestCode == 101 && resultCode == 101 && (data != null)) {

            String mImageAddressStr = data.getStringExtra("initial_ecg_url");
            String mUploadResponseStr = data.getStringExtra("upload_result");
            String mServiceStopDate = data.getStringExtra("service_stop_date");
            String mServiceTotalNum = data.getStringExtra("service_total_num");
            String mServiceUsedNum = data.getStringExtra("service_used_num");
            // Missing extras default to 0 and -1; these values and the strings above are only
            // logged.
            int average_heart_rate = data.getIntExtra("average_heart_rate", 0);
            int mNotifyMsg = data.getIntExtra("notify_msg", -1);
            LogUtil.i("心电图-->average_heart_rate:" + average_heart_rate + ", mNotifyMsg:" + mNotifyMsg);
            LogUtil.i("心电图-->imageAddress:" + mImageAddressStr + ", UploadResponse:" + mUploadResponseStr + ", mServiceStopDate:"
                    + mServiceStopDate + ", mServiceTotalNum:" + mServiceTotalNum + ", mServiceUsedNum:" + mServiceUsedNum);

            // Only the initial image path decides whether a record is stored and shown.
            if (mImageAddressStr != null) {
                //心电地址根据用户本地存储时间来标识
                long now = System.currentTimeMillis();
                // The current time in milliseconds serves as the record's identifier.
                EcgLock ecgLock = new EcgLock(now,mImageAddressStr,GlobalInfo.getCurrentUser().getId());
                // 存储
                EcgDBManager.add(ecgLock);
                // Keeps the page count already shown instead of going back to page 1.
                refresh(page);

                Intent intent = new Intent(EcgListActivity.this,ImageEcgActivity.class);
                intent.putExtra("url",mImageAddressStr);
                intent.putExtra("type",0);
                startActivity(intent);
            }
        }
    }

}
