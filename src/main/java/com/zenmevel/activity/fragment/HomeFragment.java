/*
 * Home tab fragment showing the current user's photo and name, that user's latest message fetched
 * from the server, and a prompt to connect a band when none is bound. initUser is the refresh
 * path: it reads GlobalInfo's current user, stores its id in currentId and reloads the band prompt
 * and the message. MainActivity, onActivityResult and onHiddenChanged call it. The inflated view
 * is kept for the fragment's lifetime, so setup runs once and later onCreateView calls hand back
 * the same view.
 */
package com.zenmevel.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.activity.ConnectArmbandActivity;
import com.zenmevel.activity.FriendListDialogActivity;
import com.zenmevel.activity.MessageListActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.Message;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.User;
import com.zenmevel.parser.json.MsgParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 首页Fragment：当前用户、最新医生消息、手环连接提示
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Distinct codes tell the band-connect result from the friend-switch result in
     * onActivityResult.
     */
    private static final int REQUEST_CONNECT_BAND = 0x1001;
    private static final int REQUEST_SWITCH_FRIEND = 0x1002;

    /**
     * Set in onAttach and used for intents, toasts and checks, including inside the network
     * callbacks.
     */
    private Context context;
    private View view;
    private CircleImageView ivPhoto;
    private TextView tvName;
    private TextView tvMsgTitle;
    private TextView tvMsgContent;
    private LinearLayout llBand;
    /***
     * 当前显示的用户id
     */
    private String currentId = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept view may still sit in an old container; it is detached first because a view can
        // have only one parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            initView(view);
            initUser();
        }
        return view;
    }

    private void initView(View view) {
        ivPhoto = (CircleImageView) view.findViewById(R.id.iv_photo);
        tvName = (TextView) view.findViewById(R.id.tv_home_name);
        tvMsgTitle = (TextView) view.findViewById(R.id.tv_home_msg_title);
        tvMsgContent = (TextView) view.findViewById(R.id.tv_home_msg_content);
        llBand = (LinearLayout) view.findViewById(R.id.ll_home_band);
        llBand.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        view.findViewById(R.id.ll_home_msg).setOnClickListener(this);
    }

    /**
     * 显示当前用户并加载他的最新消息
     */
    public void initUser() {
        // MainActivity.switchUser can call this before the view exists; the user is then loaded
        // when onCreateView first runs.
        if (view == null) {
            return;
        }
        User user = GlobalInfo.getCurrentUser();
        currentId = user.getId();
        ZenmevelUtil.initPhoto(user, ivPhoto);
        tvName.setText(ZenmevelUtil.getName(user));
        initBandHint();
        getMsgData();
    }

    /**
     * 没有绑定手环时显示连接提示
     */
    private void initBandHint() {
        // Checked again on every show and on return from the connect screen, so the prompt follows
        // the current binding.
        llBand.setVisibility(DeviceConstant.isBoundBand(context) ? View.GONE : View.VISIBLE);
    }

    /**
     * 首页消息
     */
    private void getMsgData() {
        // Without a network only a toast shows and the previous message stays on screen.
        if (!AppUtil.checkNetworkConnection(context)) {
            ToastUtil.showShort(context, getString(R.string.network_error));
            return;
        }
        StringHashMap hashMap = new StringHashMap();
        hashMap.put("memberId", currentId);
        OkHttpManager.postAsync(GetRequestUrl.makeHomeMsgUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                // isAdded guards getString, which needs the fragment attached when the reply
                // arrives late.
                if (isAdded()) {
                    ToastUtil.showShort(context, getString(R.string.network_error));
                }
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                LogUtil.i("首页消息-->" + data);
                if (!success) {
                    // On a failed request the returned data text itself is shown as the toast.
                    ToastUtil.showShort(context, data);
                } else {
                    try {
                        showMsg(new MsgParser().parse(data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparseable data is treated as an empty Message, which shows the
                        // no-message text.
                        showMsg(new Message());
                    }
                }
            }
        });
    }

    private void showMsg(Message msg) {
        // An empty body hides the title; otherwise the title shows only when it has text.
        if (TextUtils.isEmpty(msg.getMsg())) {
            tvMsgTitle.setVisibility(View.GONE);
            tvMsgContent.setText(R.string.home_msg_none);
        } else {
            tvMsgTitle.setVisibility(TextUtils.isEmpty(msg.getTitle()) ? View.GONE : View.VISIBLE);
            tvMsgTitle.setText(msg.getTitle());
            tvMsgContent.setText(msg.getMsg());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home_band:
                Intent intent = new Intent(context, ConnectArmbandActivity.class);
                intent.putExtra("from", "from_home");
                // The "from" extra tells the connect screen it was opened from home; a RESULT_OK
                // return refreshes the prompt.
                startActivityForResult(intent, REQUEST_CONNECT_BAND);
                break;
            case R.id.iv_photo:
                startActivityForResult(new Intent(context, FriendListDialogActivity.class), REQUEST_SWITCH_FRIEND);
                break;
            case R.id.ll_home_msg:
                startActivity(new Intent(context, MessageListActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // view != null skips updates when the view was never created.
        if (requestCode == REQUEST_CONNECT_BAND && resultCode == Activity.RESULT_OK && view != null) {
            initBandHint();
        }
        if (requestCode == REQUEST_SWITCH_FRIEND && resultCode == Activity.RESULT_OK && view != null) {
            initUser();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i("onHiddenChanged-->" + hidden);
        // MainActivity hides and shows tabs instead of replacing them, so this is where a
        // returning home tab refreshes: the band prompt always, the user and message only when the
        // current user's id differs, e.g. "12" stored and "15" now current.
        if (!hidden && view != null) {
            initBandHint();
            // 切换了当前用户时重新加载
            if (currentId == null || !currentId.equals(GlobalInfo.getCurrentUser().getId())) {
                initUser();
            }
        }
    }
}
