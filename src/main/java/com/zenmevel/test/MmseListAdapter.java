/*
 * List adapter for MMSE records. It fills each row with the form title and, when the record is
 * finished, its total score. Row views are reused when the list supplies one.
 */
package com.zenmevel.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.adapter.XNBaseAdapter;

import java.util.List;

/**
 * MMSE量表列表：标题，已完成的显示总分
 */
public class MmseListAdapter extends XNBaseAdapter<Mmse> {

    public MmseListAdapter(List<Mmse> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(View convertView, Mmse mmse, int position) {
        // Inflates only when no recycled row is supplied; otherwise the existing row is rebound.
        if (convertView == null) {
            // Inflating with a null parent means the root layout params of item_mmse_list are not
            // applied by this call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mmse_list, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(mmse.getMmse_title());
        ((TextView) convertView.findViewById(R.id.tv_score)).setText(mmse.getFinish() == 1 ? "总分：" + mmse.getAll_score() : "");
        return convertView;
    }
}
