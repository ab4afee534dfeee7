/*
 * Lets the user pick a gender with two image buttons, then passes the choice to
 * UserFirstSettingActivity and closes. Choosing a button stores the value (1 for man, 0 for
 * woman), swaps both button images to mark the selection, and enables the next button, which stays
 * disabled until a choice is made.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.zenmevel.R;

public class GenderActivity extends BaseActivity implements View.OnClickListener {
	private Button btnMan;
	private Button btnWoman;
	private Button btnNext;
	/**
	 * Defaults to 1, but this default is never sent without a choice because next stays disabled
	 * until switchGemder runs.
	 */
	private int gender = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender);
		initView();
	}

	private void initView() {
		btnMan = (Button) findViewById(R.id.btn_man);
		btnWoman = (Button) findViewById(R.id.btn_woman);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setEnabled(false);
		btnNext.setOnClickListener(this);
		btnWoman.setOnClickListener(this);
		btnMan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_man:
				switchGemder(1);
				break;
			case R.id.btn_woman:
				switchGemder(0);
				break;
			case R.id.btn_next: {
				Intent intent = new Intent(this, UserFirstSettingActivity.class);
				intent.putExtra("gender", gender);
				startActivity(intent);
				finish();
				break;
			}
		}
	}

	private void switchGemder(int id) {
		gender = id;
		if (id == 1) {
			btnMan.setBackgroundResource(R.drawable.man01);
			btnWoman.setBackgroundResource(R.drawable.woman02);
		} else {
			btnMan.setBackgroundResource(R.drawable.man02);
			btnWoman.setBackgroundResource(R.drawable.woman01);
		}
		btnNext.setEnabled(true);
	}

}
