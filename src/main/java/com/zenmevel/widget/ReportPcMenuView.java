/*
 * A collapsible report menu header with background, icon, title, content text and an arrow.
 * initData fills it and marks it open. openContent and closeContent switch an isOpen flag and swap
 * the arrow between downward and leftward icons. The isOpen method returns that state to the
 * caller.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmevel.R;

/**
 * 体检报告-报告单菜单
 */

public class ReportPcMenuView extends RelativeLayout {

	private LinearLayout llContainer;
	private ImageView ivMenu, ivArrow;
	private TextView tvTitle, tvContent;
	/**
	 * Tracks only the arrow state; these methods change nothing else in the view, such as whether
	 * the content is visible.
	 */
	private boolean isOpen;

	public ReportPcMenuView(Context context) {
		super(context);
		iniView(context);
	}

	public ReportPcMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView(context);
	}

	public ReportPcMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniView(context);
	}

	private void iniView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.part_report_pc_menu, this, true);
		llContainer = view.findViewById(R.id.ll_container);
		ivMenu = view.findViewById(R.id.iv_menu);
		tvTitle = view.findViewById(R.id.tv_title);
		tvContent = view.findViewById(R.id.tv_content);
		ivArrow = view.findViewById(R.id.iv_arrow);
	}

	/**
	 * bgId and imageId are drawable resource ids; every call resets the item to the open state.
	 */
	public void initData(int bgId, int imageId, String title, String content) {
		llContainer.setBackgroundResource(bgId);
		ivMenu.setImageResource(imageId);
		tvTitle.setText(title);
		tvContent.setText(content);

		ivArrow.setImageResource(R.drawable.ic_arrow_bottom_white);
		isOpen = true;
	}

	public void openContent() {
		ivArrow.setImageResource(R.drawable.ic_arrow_bottom_white);
		isOpen = true;
	}

	public void closeContent() {
		ivArrow.setImageResource(R.drawable.ic_arrow_left_white);
		isOpen = false;
	}

	public boolean isOpen() {
		return isOpen;
	}

}
