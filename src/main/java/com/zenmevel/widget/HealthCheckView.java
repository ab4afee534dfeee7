/*
 * A reusable health-check row: it inflates its own layout, shows a name and two values, and sets
 * up its button. The caller first calls setInitValue, then one of the two setTo methods to choose
 * where the button leads. Both of those methods start their target for a result with request code
 * 1001 on the given activity.
 */
package com.zenmevel.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.activity.WebviewActivity;

/**
 * 健康体检子项
 */

public class HealthCheckView extends RelativeLayout {

	private TextView tvName, tvValue1, tvValue2;
	private Button btnFinish;
	/**
	 * Kept in a field so the click handler reads it at tap time, not when the listener is
	 * attached; calling setInitValue after setToActivity still sends the newest id.
	 */
	private String checkId;

	public HealthCheckView(Context context) {
		super(context);
		iniView(context);
	}

	public HealthCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView(context);
	}

	public HealthCheckView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniView(context);
	}

	private void iniView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.part_health_check, this, true);
		tvName = view.findViewById(R.id.tv_name);
		tvValue1 = view.findViewById(R.id.tv_value1);
		tvValue2 = view.findViewById(R.id.tv_value2);
		btnFinish = view.findViewById(R.id.btn_finish);
	}

	public void setInitValue(String name, String value1, String value2, int finish, String checkId){
		this.checkId = checkId;
		tvName.setText(name);
		tvValue1.setText(value1);
		tvValue2.setText(value2);
		// Only 1 counts as done; any other value, such as 0 or 2, leaves the button enabled and
		// labelled unfinished.
		if(finish == 1){
			btnFinish.setEnabled(false);
			btnFinish.setText("完成");
			btnFinish.setBackgroundResource(R.drawable.shape_yellow);
		}else {
			btnFinish.setEnabled(true);
			btnFinish.setText("未完成");
			btnFinish.setBackgroundResource(R.drawable.blue_button01);
		}
	}

	public void setToActivity(final Activity activity, final Class<?> cls){
		// Each setTo method replaces the other's listener, so only the last one called decides the
		// target.
		btnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), cls);
				intent.putExtra("checkid", checkId);
				// Both paths use request code 1001, so the activity cannot tell them apart by
				// request code.
				activity.startActivityForResult(intent, 1001);
			}
		});
	}

	public void setToWebActivity(final Activity activity, final String url){
		btnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), WebviewActivity.class);
				intent.putExtra("data_url", url);
				activity.startActivityForResult(intent, 1001);
			}
		});
	}

}
