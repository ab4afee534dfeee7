/*
 * Horizontal name-value row created only from code; it inflates widget_name_value into itself with
 * vertical padding, and setContent sets both texts together.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;

/**
 * 自定义 name 和 value 的一行，放在 CustomNameValueParentLayout 里
 */
public class CustomNameValueLayout extends LinearLayout {
    private TextView tvName;
    private TextView tvValue;

    public CustomNameValueLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // 8 dp converted to pixels and truncated, e.g. 16 px at density 2.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        LayoutInflater.from(context).inflate(R.layout.widget_name_value, this, true);
        tvName = (TextView) findViewById(R.id.name_value_tv_name);
        tvValue = (TextView) findViewById(R.id.name_value_tv_value);
    }

    public void setContent(String name, String value) {
        tvName.setText(name);
        tvValue.setText(value);
    }
}
