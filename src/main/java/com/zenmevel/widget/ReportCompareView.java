/*
 * Shows a named item with two thin bars comparing a left count with a right count, coloured by
 * which side is larger. initData sets the colours, then on each side splits ten layout-weight
 * units between a filled bar and an empty spacer, in proportion to the count.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;

/**
 * 体检报告-正常异常对比
 */

public class ReportCompareView extends RelativeLayout {

	private View right, right_empty, left, left_empty;
	private TextView tv_center;

	public ReportCompareView(Context context) {
		super(context);
		iniView(context);
	}

	public ReportCompareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView(context);
	}

	public ReportCompareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniView(context);
	}

	private void iniView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.part_report_compare, this, true);
		left = view.findViewById(R.id.left);
		left_empty = view.findViewById(R.id.left_empty);
		right = view.findViewById(R.id.right);
		right_empty = view.findViewById(R.id.right_empty);
		tv_center = view.findViewById(R.id.tv_center);
	}

	public void initData(int l, int r, String name){
		tv_center.setText(name);
		// The larger side turns red and the smaller green; equal counts make both green.
		if(l > r){
			left.setBackgroundResource(R.drawable.shap_red);
			right.setBackgroundResource(R.drawable.shap_green);
		}else if (l < r){
			left.setBackgroundResource(R.drawable.shap_green);
			right.setBackgroundResource(R.drawable.shap_red);
		}else{
			left.setBackgroundResource(R.drawable.shap_green);
			right.setBackgroundResource(R.drawable.shap_green);
		}

		float lWeight, lEWeight, rWeight, rEWeight;
		// Counts map to weight on a scale of 50: l = 20 gives an empty weight of 4 and a filled
		// weight of 6, so a larger count leaves a shorter filled bar.
		lEWeight = (((float) l) / 50 ) * 10;
		lWeight = 10 - lEWeight;
		rEWeight = (((float) r) / 50 ) * 10;
		rWeight = 10 - rEWeight;

		LogUtil.i("报告对比-->"+"权重："+name+"--"+lWeight+"--"+lEWeight+"--"+rWeight+"--"+rEWeight+"--"+l+"--"+r);

		// Each part is 5 dp tall; the weights take effect only because these parts sit in a
		// LinearLayout, as these params assume.
		left.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(getContext(), 5), lWeight));
		left_empty.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(getContext(), 5), lEWeight));
		right.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(getContext(), 5), rWeight));
		right_empty.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(getContext(), 5), rEWeight));
	}

}
