/*
 * Binds each Device to a recycled row showing its type name, id and name, and passes taps on the
 * row's unbind button to an optional OnUnboundClickListener. getView inflates the layout only when
 * no view is handed in, and caches the looked-up children in a ViewHolder stored as the view's
 * tag. The listener can be set at any time, because each click reads the field at the moment it
 * fires.
 */
package com.zenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.model.Device;

import java.util.List;

public class BoundDeviceAdapter extends XNBaseAdapter<Device> {

    /**
     * Null until setListener is called; until then, taps on the unbind button do nothing.
     */
    private OnUnboundClickListener listener;

    public BoundDeviceAdapter(List<Device> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(View convertView, final Device device, int position) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, null);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tvDeviceId = (TextView) convertView.findViewById(R.id.tv_device_id);
            holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.btnUnbound = (Button) convertView.findViewById(R.id.btn_unBound);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The click listener is replaced on every bind because a recycled row's button would
        // otherwise still report the device it showed before.
        holder.btnUnbound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.unboundDevice(device);
                }
            }
        });
        // Types above 4 fall back to the last DEVICE_NAME entry, so type 7 shows the last name
        // while type 2 shows DEVICE_NAME[2].
        if (device.getType() > 4) {
            holder.tvType.setText(DeviceConstant.DEVICE_NAME[DeviceConstant.DEVICE_NAME.length-1]);
        } else {
            holder.tvType.setText(DeviceConstant.DEVICE_NAME[device.getType()]);
        }
        holder.tvDeviceId.setText(device.getDeviceId());
        holder.tvDeviceName.setText("设备:" + device.getDeviceName());
        return convertView;
    }

    private final class ViewHolder {
        TextView tvType;
        TextView tvDeviceId;
        TextView tvDeviceName;
        Button btnUnbound;
    }

    public OnUnboundClickListener getListener() {
        return listener;
    }

    public void setListener(OnUnboundClickListener listener) {
        this.listener = listener;
    }

    public interface OnUnboundClickListener {
        public void unboundDevice(Device device);
    }
}
