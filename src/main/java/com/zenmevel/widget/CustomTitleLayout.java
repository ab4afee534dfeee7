/*
 * Title bar that inflates widget_custom_title and exposes setters for the title, a left icon, a
 * right icon and a right text group whose click area is the surrounding LinearLayout. The setters
 * only make views visible; none hides them again.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmevel.R;

/**
 * 通用标题栏：左侧返回图标、居中标题、右侧图标或文字（文字可带图标）
 */
public class CustomTitleLayout extends RelativeLayout {
    private ImageView ivLeft, ivRight, ivLlRight;
    private TextView tvTitle, tvRight;
    private LinearLayout llRight;

    public CustomTitleLayout(Context context) {
        // Both shorter constructors chain to the three-argument one, so the view setup runs once.
        this(context, null);
    }

    public CustomTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView(context);
    }

    private void iniView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_custom_title, this, true);
        ivLeft = (ImageView) findViewById(R.id.title_iv_left);
        tvTitle = (TextView) findViewById(R.id.title_tv_title);
        ivRight = (ImageView) findViewById(R.id.title_iv_right);
        llRight = (LinearLayout) findViewById(R.id.title_ll_right);
        tvRight = (TextView) findViewById(R.id.title_tv_right);
        ivLlRight = (ImageView) findViewById(R.id.title_iv_ll_right);
        // 布局里没有指定背景时使用标题栏默认背景色
        if (getBackground() == null) {
            // The super constructor has already applied any XML background, so this default only
            // fills in when none was given.
            setBackgroundResource(R.color.title_bg);
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitle(String title, int color) {
        tvTitle.setText(title);
        // color is a color value passed straight to setTextColor, not a color resource id.
        tvTitle.setTextColor(color);
    }

    /**
     * 左侧图标（一般是返回）
     */
    public void setIvLeft(int resId, OnClickListener listener) {
        ivLeft.setImageResource(resId);
        ivLeft.setOnClickListener(listener);
        // The icon shows even if the layout hid it; call again to swap the icon or the listener.
        ivLeft.setVisibility(VISIBLE);
    }

    /**
     * 右侧图标
     */
    public void setIvRight(int resId, OnClickListener listener) {
        ivRight.setImageResource(resId);
        ivRight.setOnClickListener(listener);
        ivRight.setVisibility(VISIBLE);
    }

    /**
     * 右侧文字。listener 为 null 时只改文字，保留原来的点击事件
     */
    public void setTvRight(String text, OnClickListener listener) {
        tvRight.setText(text);
        if (listener != null) {
            // The listener goes on the LinearLayout, so tapping the text or its icon fires it.
            llRight.setOnClickListener(listener);
        }
        llRight.setVisibility(VISIBLE);
    }

    /**
     * 右侧文字加图标（如月份加日历图标）
     */
    public void setLlRight(String text, int resId, OnClickListener listener) {
        tvRight.setText(text);
        ivLlRight.setImageResource(resId);
        ivLlRight.setVisibility(VISIBLE);
        // Unlike setTvRight, a null listener here replaces any earlier one.
        llRight.setOnClickListener(listener);
        llRight.setVisibility(VISIBLE);
    }
}
