/*
 * A RelativeLayout that inflates part_custom_namevalue_container into itself, shows a title in
 * tvName, and appends one CustomNameValueLayout row to llContainer for each map entry. The
 * data-and-name constructor first chains to the inflating constructor, so the views exist before
 * init fills them. setData appends rows without removing the existing ones and leaves the title
 * unchanged. Rows follow HashMap iteration order, not insertion order.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmevel.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义nameandvalue的容器布局
 */
public class CustomNameValueParentLayout extends RelativeLayout {
    private TextView tvName;
    private LinearLayout llContainer;

    HashMap<String, String> data;
    private String name;

    public CustomNameValueParentLayout(Context context) {
        this(context, null, 0);
    }

    /**
     * this(context) inflates the views first; name and data must be assigned before init reads
     * them.
     */
    public CustomNameValueParentLayout(Context context, HashMap<String, String> dataMap, String nameStr) {
        this(context);
        this.data = dataMap;
        this.name = nameStr;
        init();
    }

    public CustomNameValueParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNameValueParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView(context);
    }

    private void iniView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.part_custom_namevalue_container, this, true);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        tvName = (TextView) view.findViewById(R.id.tv_name);
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
        init();
    }

    /**
     * A null data map throws a NullPointerException here; the constructors without data never call
     * this method.
     */
    private void init() {
        tvName.setText(name);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            CustomNameValueLayout customNameValueLayout = new CustomNameValueLayout(getContext());
            customNameValueLayout.setContent(entry.getKey(), entry.getValue());
            llContainer.addView(customNameValueLayout);
        }
    }
}
