/*
 * Shows every stored MMSE record in a ListView and opens MmseActivity for the one tapped. initView
 * calls DataUtil.initMmse before querying the table. The list is loaded once in onCreate and
 * shared by the adapter and the click handler.
 */
package com.zenmevel.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmevel.R;
import com.zenmevel.activity.BaseActivity;
import com.zenmevel.widget.CustomTitleLayout;

import java.util.ArrayList;

public class MmseListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private CustomTitleLayout titleLayout;
	private ListView lvMmse;
	private ArrayList<Mmse> data;
	private MmseListAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mmse_list);
		initTitleView();
		initView();
	}

	private void initTitleView() {
		titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
		titleLayout.setTitle("列表");
		titleLayout.setIvLeft(R.drawable.ic_arrow_left_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		DataUtil.initMmse(this);
		// The same list backs the adapter and onItemClick, so a clicked position maps directly to
		// its record.
		data = MmseDBManager.queryAll();
		lvMmse = (ListView) findViewById(R.id.lv_mmse);
		adapter = new MmseListAdapter(data, this);
		lvMmse.setAdapter(adapter);
		lvMmse.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MmseListActivity.this, MmseActivity.class);
		// Only the record's id travels in the intent, under the key "id".
		intent.putExtra("id", data.get(position).getId());
		startActivity(intent);
	}
}
