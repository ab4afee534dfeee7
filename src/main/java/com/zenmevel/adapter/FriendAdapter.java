/*
 * Renders each User as a row with a photo, a display name and a switch button, and reports taps on
 * that button to a CallListener by row position. Rows are recycled through a ViewHolder kept in
 * the view's tag. The button's enabled state is worked out again on every bind by comparing the
 * row's user with GlobalInfo's current user.
 */
package com.zenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.model.User;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;

import java.util.List;

public class FriendAdapter extends XNBaseAdapter<User> {
    private CallListener listener;

    public FriendAdapter(List<User> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(View convertView, final User user, final int position) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend, null);
            holder.ivPhoto = (CircleImageView) convertView.findViewById(R.id.iv_photo);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.llFriend = (LinearLayout) convertView.findViewById(R.id.ll_friend);
            holder.btnSwitch = (Button) convertView.findViewById(R.id.btn_switch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ZenmevelUtil.initPhoto(user, holder.ivPhoto);
        holder.tvName.setText(ZenmevelUtil.getName(user));
        // The current user's own row gets a disabled button. Both branches set the state, so a
        // recycled row never keeps the previous user's setting. The check calls equals on the
        // current user's id, so that id must be non-null.
        User userCurrent = GlobalInfo.getCurrentUser();
        if (userCurrent != null && userCurrent.getId().equals(user.getId())) {
            holder.btnSwitch.setEnabled(false);
        } else {
            holder.btnSwitch.setEnabled(true);
        }
        holder.btnSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the position is passed, so the listener has to look the User up in the
                    // same list this adapter shows.
                    listener.finishCall(position);
                }
            }
        });
        return convertView;
    }

    public void setListener(CallListener listener) {
        this.listener = listener;
    }

    private final class ViewHolder {
        CircleImageView ivPhoto;
        TextView tvName;
        LinearLayout llFriend;
        Button btnSwitch;
    }

    public interface CallListener {
        public void finishCall(int position);
    }
}
