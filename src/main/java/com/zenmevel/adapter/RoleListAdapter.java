/*
 * List adapter for video room members; each row sets its image from the member's drawable resource
 * id and its text from the name.
 */
package com.zenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevel.R;

import java.util.List;

/**
 * 视频聊天室用户列表：头像和名字
 */
public class RoleListAdapter extends XNBaseAdapter<RoleInfo> {

    public RoleListAdapter(Context context, List<RoleInfo> roles) {
        super(roles, context);
    }

    @Override
    public View getView(View convertView, RoleInfo role, int position) {
        // Rows are inflated without a parent, and recycled ones are reused with only icon and name
        // reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_role, null);
        }
        ((ImageView) convertView.findViewById(R.id.iv_role)).setImageResource(role.getRoleIconID());
        ((TextView) convertView.findViewById(R.id.tv_role_name)).setText(role.getName());
        return convertView;
    }
}
