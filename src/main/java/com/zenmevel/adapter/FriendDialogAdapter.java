/*
 * List adapter for the friend picker dialog: each row shows a user's photo and name, plus a
 * current marker on the row of the user GlobalInfo holds as current.
 */
package com.zenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.model.User;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;

import java.util.List;

/**
 * 亲友选择对话框的列表：头像、名字，当前用户一行带“当前”标记
 */
public class FriendDialogAdapter extends XNBaseAdapter<User> {

    public FriendDialogAdapter(List<User> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(View convertView, User user, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_dialog, null);
        }
        ZenmevelUtil.initPhoto(user, (CircleImageView) convertView.findViewById(R.id.iv_photo));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(ZenmevelUtil.getName(user));
        // A user without an id is never marked; the check runs at bind time, so after the current
        // user changes the list needs notifyDataSetChanged to move the marker.
        boolean current = user.getId() != null && user.getId().equals(GlobalInfo.getCurrentUser().getId());
        convertView.findViewById(R.id.tv_current).setVisibility(current ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
