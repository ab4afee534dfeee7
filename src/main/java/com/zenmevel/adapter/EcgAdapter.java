/*
 * List adapter for ECG records; each row shows the record's time, formatted by DateUtil from the
 * long returned by getTime as year through seconds.
 */
package com.zenmevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.model.EcgLock;
import com.zenmevel.util.DateUtil;

import java.util.List;

/**
 * 心电图记录列表：每行显示记录时间。
 */
public class EcgAdapter extends XNBaseAdapter<EcgLock> {

    public EcgAdapter(List<EcgLock> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(View convertView, EcgLock item, int position) {
        // A recycled row is reused as is and only its time text is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ecg, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_ecg_time)).setText(
                DateUtil.longToString(item.getTime(), "yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }
}
