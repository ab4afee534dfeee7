/*
 * Shows the main user's circle of linked users. The main user's photo and name sit at the top, and
 * the other users are listed below. The list is filled first from the local database and then
 * replaced by the server's list, which is also written back to the database. The main user is the
 * logged-in owner; the current user is the identity being acted as. Choosing a row through the
 * adapter callback, or pressing the switch button to go back to the main user, changes the current
 * identity. The new id is saved to preferences, RESULT_OK is returned and the screen closes. After
 * the add-friend screen returns, the list is requested again.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.adapter.FriendAdapter;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.UserDBManager;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.User;
import com.zenmevel.parser.json.UserParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.MyListView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 亲友圈
 */
public class FriendListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for AddFriendsActivity, matched in onActivityResult.
     */
    public static final int ADD_FRIEND = 1001;

    private CustomTitleLayout titleLayout;// 头部布局

    private CircleImageView ivPhoto;
    private TextView tvNick;
    private MyListView lvFrined;
    private RelativeLayout rlAddFriend;
    private Button btnSwitch;

    private List<User> friends;
    private FriendAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        initView();
        initTitleView();
    }

    // 初始化界面控件
    private void initView() {
        ivPhoto = (CircleImageView) findViewById(R.id.iv_photo);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        lvFrined = (MyListView) findViewById(R.id.lv_frined);
        rlAddFriend = (RelativeLayout) findViewById(R.id.rl_add_friend);
        btnSwitch = (Button) findViewById(R.id.btn_switch);

        rlAddFriend.setOnClickListener(this);
        btnSwitch.setOnClickListener(this);

        LogUtil.i("亲友圈-->" + GlobalInfo.getCurrentUser().getMain() + "--" + GlobalInfo.getCurrentUser().getNick()
                + "--" + GlobalInfo.getCurrentUser().getId());
        // 当前用户即主用户时不可切换
        if(TextUtils.equals(GlobalInfo.getCurrentUser().getId(), GlobalInfo.getMainUser().getId())) {
            // Ids are compared, so switching back is blocked only while the main user is already
            // current.
            btnSwitch.setEnabled(false);
        }

        // initListView must run before setListener, because it creates the adapter.
        initPhoto();
        initListView();
        tvNick.setText(ZenmevelUtil.getName(GlobalInfo.getMainUser()) + "(我)");

        adapter.setListener(new FriendAdapter.CallListener() {

            @Override
            public void finishCall(int position) {
                switchUser(friends.get(position));
            }

        });
        // The network fetch runs after the local list is shown, so cached users appear at once.
        getFriendsNetData();
    }

    public void initPhoto() {
        ZenmevelUtil.initPhoto(GlobalInfo.getMainUser(),ivPhoto);
    }

    private void initListView() {
        friends = UserDBManager.queryAllUser();
        // Only the first matching user is removed; the break is required because removing during a
        // for-each loop throws ConcurrentModificationException on the next iteration.
        for(User user : friends) {
            if(GlobalInfo.getMainUser().getId().equals(user.getId())) {
                friends.remove(user);
                break;
            }
        }
        adapter = new FriendAdapter(friends, this);
        lvFrined.setAdapter(adapter);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.friend_circle));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_friend:
                Intent intent = new Intent(FriendListActivity.this, AddFriendsActivity.class);
                startActivityForResult(intent, ADD_FRIEND);
                break;
            case R.id.btn_switch:
                // 切换身份
                switchUser(GlobalInfo.getMainUser());
                break;
        }
    }

    // 切换身份
    private void switchUser(User user) {
        User userCurrent = GlobalInfo.getCurrentUser();
        // Selecting the identity already current does nothing: no save, result or close.
        if(!userCurrent.getId().equals(user.getId())) {
            // Stores the chosen id under "current_id" in preferences and updates the in-memory
            // current user.
            SPUtil.put(FriendListActivity.this,"current_id",user.getId());
            GlobalInfo.initCurrentUser(user);
            setResult(RESULT_OK, new Intent());
            finish();
            // finish() only schedules closing, so this update still runs.
            GlobalInfo.globalType =  GlobalInfo.globalType + GlobalInfo.GT_HOME;
        }

    }

    // 获取网络数据
    private void getFriendsNetData() {
        // Without a network the toast is shown and the local list stays as it is.
        if(!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this,getString(R.string.network_error));
            return;
        }
        StringHashMap hashMap = new StringHashMap();
        hashMap.put("memberId", GlobalInfo.getMainUser().getId());
        OkHttpManager.postAsync(GetRequestUrl.makeFriendListUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(FriendListActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                System.out.println("result-->" + data);
                if (!success) {
                    ToastUtil.showShort(FriendListActivity.this, data);
                    return;
                } else {
                    try {
                        // If parsing throws, friends keeps its previous list and the UI is not
                        // touched.
                        friends = new UserParser().parseUserList(data);
                        // The server's order is reversed before display and storage.
                        Collections.reverse(friends);
                        initNetUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void initNetUI() {
        if (friends != null) {
            // The parsed users are written to the database before the adapter shows them.
            UserDBManager.updateUsers(friends);
            adapter.setData(friends);
        }
    }

    // 刷新数据
    private void refreshData(boolean requestNetData) {
        // Here the main flag decides the button state, unlike the id comparison in initView.
        if(GlobalInfo.getCurrentUser().getMain() == 1) {
            btnSwitch.setEnabled(false);
        } else {
            btnSwitch.setEnabled(true);
        }
        // Redraws the current rows before any new request.
        adapter.notifyDataSetChanged();

        if(requestNetData) {
            getFriendsNetData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is refreshed for any result code, including when adding was cancelled.
        switch (requestCode) {
            case ADD_FRIEND:
                // 刷新数据
                refreshData(true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
