/*
 * Shows each Message as a row with its title, content and date. For messages of type 1 it also
 * shows a monitor label that opens HealthCheckActivity for that message. Views are inflated once
 * and reused through a ViewHolder tag, so every bind resets the label's visibility for the current
 * message.
 */
package com.zenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.activity.HealthCheckActivity;
import com.zenmevel.model.Message;
import com.zenmevel.util.DateUtil;
import com.zenmevel.widget.CircleImageView;

import java.util.List;

public class MessageAdapter extends XNBaseAdapter<Message> {
    private CallListener listener;

    public MessageAdapter(List<Message> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(View convertView, final Message msg, final int position) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_message, null);
            holder.ivPhoto = (CircleImageView) convertView.findViewById(R.id.iv_photo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_msg_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
            holder.tvMonitor = (TextView) convertView.findViewById(R.id.tv_msg_monitor);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvContent.setText(msg.getMsg());
        // The pattern yyyy.MM.dd has no hour or minute fields, so only the date of the message
        // time is shown.
        String time = DateUtil.longToString(msg.getTime(), "yyyy.MM.dd");
        holder.tvTime.setText(time);
        holder.tvContent.setText(msg.getMsg());
        holder.tvTitle.setText(msg.getTitle());
        // Visibility is set in both branches because a recycled row may have shown the label for
        // an earlier type-1 message.
        if (msg.getType() == 1) {
            holder.tvMonitor.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind so the click captures this row's message
            // rather than one from a recycled row.
            holder.tvMonitor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HealthCheckActivity.class);
                    // The activity receives the whole message under "message" and its check id
                    // separately under "check_id". Because putExtra accepts a Message, Message has
                    // to be Serializable or Parcelable.
                    intent.putExtra("message", msg);
                    intent.putExtra("check_id", msg.getCheckid());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.tvMonitor.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setListener(CallListener listener) {
        this.listener = listener;
    }


    private final class ViewHolder {
        CircleImageView ivPhoto;
        TextView tvTitle;
        TextView tvTime;
        TextView tvMonitor;
        TextView tvContent;
    }


    public interface CallListener {
        public void finishCall(int position);
    }
}
