/*
 * Shows a dialog-styled list of the main user's family accounts and lets the user switch the
 * current account, go back to the main account, or move on to adding a new one. onCreate builds
 * the views with an empty list, starts an asynchronous fetch of the friend list keyed by the main
 * user's id, then fills the list from the local database. When the fetch succeeds, the reversed
 * result replaces that list, is written back to the database and is shown. Choosing an account
 * updates GlobalInfo's current user and returns RESULT_OK with that account's id in the "id" extra
 * before closing.
 */
package com.zenmevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.adapter.FriendDialogAdapter;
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
import com.zenmevel.widget.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 亲友列表对话框
 */
public class FriendListDialogActivity extends BaseDialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout llMain;
    private CircleImageView ivPhoto;
    private TextView tvNick;
    private MyListView lvFrined;
    private RelativeLayout rlAddFriend;
    private View vEmpty;
    private ImageView ivClose;
    private FriendDialogAdapter adapter;
    /**
     * List the adapter displays. initData and the network callback each replace it and then call
     * adapter.setData, so positions passed to onItemClick index this same list.
     */
    private List<User> friends;

    public static final int ADD_FRIEND_CODE = 1001;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_friend_list);
        // Full screen height but only as wide as the content, so the dialog spans the screen
        // vertically.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Must run first because initData and the request callback both use the adapter created
        // here.
        initView();
        // The request is asynchronous, so the database contents loaded by initData are shown first
        // and replaced only when a successful response arrives.
        getFriendsNetData();
        initData();
    }

    // 初始化数据
    private void initData() {
        // Local accounts from the database, shown until the server list arrives.
        friends = UserDBManager.queryOtherMainAllUser();
        User mainUser = GlobalInfo.getMainUser();
        tvNick.setText(ZenmevelUtil.getName(mainUser));
        ZenmevelUtil.initPhoto(mainUser, ivPhoto);
        adapter.setData(friends);
    }

    // 初始化UI
    private void initView() {
        llMain = (LinearLayout) findViewById(R.id.ll_main);
        ivPhoto = (CircleImageView) findViewById(R.id.iv_photo);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        lvFrined = (MyListView) findViewById(R.id.lv_frined);
        rlAddFriend = (RelativeLayout) findViewById(R.id.rl_add_friend);
        vEmpty = findViewById(R.id.v_empty);
        ivClose = (ImageView) findViewById(R.id.iv_close);

        vEmpty.setOnClickListener(this);
        llMain.setOnClickListener(this);
        rlAddFriend.setOnClickListener(this);
        lvFrined.setOnItemClickListener(this);
        ivClose.setOnClickListener(this);

        // Starts empty so the adapter has a non-null list before any data is loaded.
        friends = new ArrayList<>();
        adapter = new FriendDialogAdapter(friends, this);
        lvFrined.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_main:
                User userCurrent = GlobalInfo.getCurrentUser();
                User userMain = GlobalInfo.getMainUser();
                // Tapping the header returns to the main account; if it is already current, the
                // dialog stays open and no result is set.
                if(!userCurrent.getId().equals(userMain.getId())){
                    GlobalInfo.initCurrentUser(userMain);
                    Intent intent2 = new Intent();
                    intent2.putExtra("id", userMain.getId());
                    setResult(Activity.RESULT_OK, intent2);
                    finish();
                }
                break;
            case R.id.rl_add_friend: {
                Intent intent = new Intent(this, AddFriendsActivity.class);
                startActivity(intent);
                // Closes without setting a result, so the caller sees no account change.
                finish();
                break;
            }
            case R.id.iv_close:
            case R.id.v_empty:
                finish();
                break;
            default:
                break;
        }
    }

    // 处理列表item点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User userCurrent = GlobalInfo.getCurrentUser();
        User userFriend = friends.get(position);
        // Switching only happens for a different account: the id is saved under "current_id" in
        // preferences, set in GlobalInfo, and returned in the "id" extra.
        if (userFriend != null && !userFriend.getId().equals(userCurrent.getId())) {
            SPUtil.put(this, "current_id", userFriend.getId());
            GlobalInfo.initCurrentUser(userFriend);
            Intent intent = new Intent();
            intent.putExtra("id", userFriend.getId());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else if (userFriend.getId().equals(userCurrent.getId())) {
            ToastUtil.showShort(this, "已经是当前亲友账号");
        }
    }

	/*-----------------------------------------获取数据部分-------------------------------------------*/

    /**
     * 获取亲友数据回来解析数据
     */
    private void getFriendsNetData() {
        // Without a connection no request is made, and the database list from initData stays on
        // screen.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            return;
        }
        StringHashMap hashMap = new StringHashMap();
        // Keyed by the main user's id, so the same list is fetched whichever account is current.
        hashMap.put("memberId", GlobalInfo.getMainUser().getId());
        OkHttpManager.postAsync(GetRequestUrl.makeFriendListUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(FriendListDialogActivity.this, getString(R.string.network_error));
            }

            public void requestSuccess(boolean isSuc, String result) {
                System.out.println("result-->" + result);
                // A false flag means the server refused the request; result then holds a message
                // that is shown as-is.
                if (!isSuc) {
                    ToastUtil.showShort(FriendListDialogActivity.this, result);
                } else {
                    try {
                        friends = new UserParser().parseUserList(result);
                        // Reversed before display, so the last entry in the response becomes the
                        // first row.
                        Collections.reverse(friends);
                        initNetUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 根据返回的数据，显示UI
    private void initNetUI() {
        // Stores the fresh list before showing it, so the next opening starts from this data
        // through initData.
        UserDBManager.updateUsers(friends);
        adapter.setData(friends);
    }
}
