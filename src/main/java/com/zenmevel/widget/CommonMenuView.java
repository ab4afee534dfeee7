/*
 * Row view that inflates widget_common_menu into itself and exposes an icon and a title, which
 * callers set from resource ids.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmevel.R;

/**
 * 通用菜单行：图标、标题、右箭头，整行可点击
 */
public class CommonMenuView extends RelativeLayout {
    private ImageView ivIcon;
    private TextView tvTitle;

    public CommonMenuView(Context context) {
        super(context);
        iniView(context);
    }

    public CommonMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    public CommonMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniView(context);
    }

    private void iniView(Context context) {
        // Every constructor runs this, and attaching to this makes the inflated layout its child;
        // both views must exist in that layout, or the setters throw NullPointerException.
        LayoutInflater.from(context).inflate(R.layout.widget_common_menu, this, true);
        ivIcon = (ImageView) findViewById(R.id.common_menu_iv_icon);
        tvTitle = (TextView) findViewById(R.id.common_menu_tv_title);
    }

    public void setTitle(int resId) {
        // Takes a string resource id, not text.
        tvTitle.setText(resId);
    }

    public void setImage(int resId) {
        ivIcon.setImageResource(resId);
    }
}
