/*
 * Manages the friend list. The header shows the main user's photo and name, and the list is first
 * filled from UserDBManager without the main user, then replaced by the server's list, which is
 * also saved back to the database. Tapping a friend or the switch button makes that user current
 * through GlobalInfo, shows MainActivity's home fragment and calls its switchUser. The switch
 * button is disabled while the current user's main flag is 1. Network reloads happen on first view
 * creation, when the fragment becomes visible and after AddFriendsActivity returns; onResume only
 * rebinds.
 */
package com.zenmevel.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmevel.R;
import com.zenmevel.activity.AddFriendsActivity;
import com.zenmevel.activity.MainActivity;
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
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;
import com.zenmevel.widget.MyListView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

/***************************************************************
 * 好友管理
 ***************************************************************/
public class FriendListFragment extends Fragment implements View.OnClickListener {

    private View view;
    private CircleImageView ivPhoto;
    private TextView tvNick;
    private MyListView lvFrined;
    private RelativeLayout rlAddFriend;
    private Button btnSwitch;

    private HomeFragment homeFragment;

    private FriendAdapter adapter;
    /**
     * The same list is given to the adapter, so a click position from the adapter indexes into it;
     * the network load replaces both together.
     */
    private List<User> friends;

    /**
     * Request code for AddFriendsActivity, checked in onActivityResult.
     */
    public static final int ADD_FRIEND = 1001;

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
        if (null != view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_friend_list, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        ivPhoto = (CircleImageView) view.findViewById(R.id.iv_photo);
        tvNick = (TextView) view.findViewById(R.id.tv_nick);
        lvFrined = (MyListView) view.findViewById(R.id.lv_frined);
        rlAddFriend = (RelativeLayout) view.findViewById(R.id.rl_add_friend);
        btnSwitch = (Button) view.findViewById(R.id.btn_switch);

        rlAddFriend.setOnClickListener(this);
        btnSwitch.setOnClickListener(this);

        if (GlobalInfo.getCurrentUser().getMain() == 1) {
            btnSwitch.setEnabled(false);
        }

        initPhoto();
        initListView();

        tvNick.setText(ZenmevelUtil.getName(GlobalInfo.getMainUser()) + "(我)");

        adapter.setListener(new FriendAdapter.CallListener() {
            @Override
            public void finishCall(int position) {
                // Switches to the tapped friend, using the position as an index into `friends`.
                switchUser(friends.get(position));
            }
        });

        getFriendsNetData();
    }

    public void initPhoto() {
        ZenmevelUtil.initPhoto(GlobalInfo.getMainUser(), ivPhoto);
    }

    private void initListView() {
        friends = UserDBManager.queryAllUser();

        // Removes only the first entry whose id equals the main user's id. The break is required,
        // because removing inside a for-each loop and then continuing would throw
        // ConcurrentModificationException.
        for (User user : friends) {
            if (GlobalInfo.getMainUser().getId().equals(user.getId())) {
                friends.remove(user);
                break;
            }
        }

        adapter = new FriendAdapter(friends, getContext());
        lvFrined.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_friend:
                Intent intent = new Intent(getContext(), AddFriendsActivity.class);
                startActivityForResult(intent, ADD_FRIEND);
                break;
            case R.id.btn_switch:
                switchUser(GlobalInfo.getMainUser());
                break;
        }
    }

    private void switchUser(User user) {
        User userCurrent = GlobalInfo.getCurrentUser();
        // Picking the user who is already current does nothing.
        if (!userCurrent.getId().equals(user.getId())) {
            GlobalInfo.initCurrentUser(user);
            homeFragment = ((MainActivity) getActivity()).homeFragment;
            ((MainActivity) getActivity()).switchFragment(homeFragment, "homeFragment");
            ((MainActivity) getActivity()).switchUser();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i("onHiddenChanged-->" + hidden);
        // Each time the fragment is shown again, the photo is reloaded and the list is fetched
        // again.
        if (!hidden) {
            initPhoto();
            refreshData(true);
        }
    }

    private void refreshData(boolean requestNetData) {
        // Re-evaluated on every refresh, because the current user may have changed since the view
        // was built.
        if (GlobalInfo.getCurrentUser().getMain() == 1) {
            btnSwitch.setEnabled(false);
        } else {
            btnSwitch.setEnabled(true);
        }
        adapter.notifyDataSetChanged();

        if (requestNetData) {
            getFriendsNetData();
        }
    }

    private void getFriendsNetData() {
        // Without a connection, the list from the database stays in place.
        if (!AppUtil.checkNetworkConnection(getContext())) {
            ToastUtil.showShort(getContext(), getString(R.string.network_error));
            return;
        }
        StringHashMap hashMap = new StringHashMap();
        hashMap.put("id", GlobalInfo.getMainUser().getId());
        OkHttpManager.postAsync(GetRequestUrl.makeFriendListUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(getContext(), getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                System.out.println("result-->" + data);
                if (!success) {
                    ToastUtil.showShort(getContext(), data);
                } else {
                    try {
                        // The server list is reversed before display; unlike initListView, no
                        // entry is removed from it.
                        friends = new UserParser().parseUserList(data);
                        Collections.reverse(friends);
                        initNetUI();
                    } catch (JSONException e) {
                        // If parsing fails, neither `friends` nor the adapter is changed.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initNetUI() {
        if (friends != null) {
            // The fetched list is written to the database first, so the next local load in
            // initListView starts from it.
            UserDBManager.updateUsers(friends);
            adapter.setData(friends);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADD_FRIEND:
                // Any result from AddFriendsActivity, including a cancel, triggers a network
                // reload.
                refreshData(true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only refreshes the button state and the adapter; the network fetch is left to
        // onHiddenChanged and onActivityResult.
        refreshData(false);
        MobclickAgent.onPageStart("FriendListFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FriendListFragment");
    }
}
