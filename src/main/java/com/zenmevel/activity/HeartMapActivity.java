/*
 * Shows a month of heart-rate records as a two-series line chart (resting and exercise) and as a
 * table. `month` holds the start of the selected month in milliseconds; it begins at the current
 * month and changes when a month is picked from the title's calendar. The first window focus and
 * each picked month call `autoRefresh`, whose pull-to-refresh listener runs `getNetData`. That
 * method posts the member id and month, parses the reply into `datas`, ends the refresh, and calls
 * `initUI` to rebuild the chart and the table. Tapping a table row opens `DayMapActivity` for that
 * record's time.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.Heart;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.Table;
import com.zenmevel.parser.json.HeartParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.datepicker.CustomDatePicker;
import com.zenmevel.widget.pullableview.PullToRefreshLayout;
import com.zenmevel.widget.statisticalchart.ChartTableNewView;
import com.zenmevel.widget.statisticalchart.LineChartNewView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 连续几天的心率变化图
 */
public class HeartMapActivity extends BaseActivity implements View.OnClickListener {

	private CustomTitleLayout titleLayout;
	private LineChartNewView lcv;
	private ChartTableNewView tableView;
	private HorizontalScrollView scrollView;

	/**
	 * Replaced on every successful response and read later by the row-click listener. When the
	 * parser returns null, `initUI` hides the table.
	 */
	private List<Heart> datas;

	private CustomDatePicker customDatePicker1;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * `onWindowFocusChanged` fires every time focus returns, for example after coming back from
	 * `DayMapActivity`, so this flag limits the automatic load to the first time.
	 */
	private boolean isFirstIn = true;

	/**
	 * Start of the selected month in milliseconds; it is sent as the "month" parameter and also
	 * determines `dayNum` in `initUI`.
	 */
	private long month;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_map);

		initTitleView();
		initView();
		initData();
		initDatePicker();
		initRefresh();

		// Formatting now as "yyyy-MM" and parsing it back drops the day and time, so any moment in
		// a month becomes day 1 at 00:00 of that month. This runs before the first focus event, so
		// the first request already has a month.
		month = DateUtil.stringToLong(
				DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM"),
				"yyyy-MM");
	}

	private void initData() {

	}

	private void initTitleView() {
		titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
		titleLayout.setTitle(getString(R.string.health_tendency));
		titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The right label shows the two-digit current month followed by 月.
		String today = DateUtil.longToString(System.currentTimeMillis(), "MM")
				+ "月";
		titleLayout.setLlRight(today, R.drawable.ic_calendar_white,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String today = DateUtil.longToString(
								System.currentTimeMillis(), "yyyy-MM");
						// The picker always opens on day 1 of the current month, not on the month
						// already chosen.
						customDatePicker1.show(today + "-1");
					}
				});
	}

	private void initView() {
		lcv = (LineChartNewView) findViewById(R.id.lcv);
		tableView = (ChartTableNewView) findViewById(R.id.table);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(listener);
		pullToRefreshLayout.getViewTreeObserver();
		pullToRefreshLayout.setRefreshBackground(R.color.blue_bg);
	}

	private void initDatePicker() {
		// The upper bound is the current minute, formatted in the same pattern the picker returns
		// to `handle`.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		String now = sdf.format(new Date());

		customDatePicker1 = new CustomDatePicker(this,
				new CustomDatePicker.ResultHandler() {
					@Override
					public void handle(String time) {
						LogUtil.i("血压-->月份:" + time);
						// The picked string is parsed with the same pattern the picker was built
						// with. The label is then updated, and `autoRefresh` reloads the data for
						// the new month through the refresh listener.
						month = DateUtil.stringToLong(time, "yyyy-MM-dd HH:mm");
						titleLayout.setTvRight(
								DateUtil.longToString(month, "MM") + "月", null);
						autoRefresh();
					}
				}, "2010-01-01 00:00", now);
		customDatePicker1.showSpecificTime(false);
		customDatePicker1.hideDay(true);
		customDatePicker1.setIsLoop(true);
	}

	private void initRefresh() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Refreshing through the layout shows its refresh state and reaches `getNetData` via
	 * `onRefresh`; the null guard covers calls made before `initView` has run.
	 */
	public void autoRefresh() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.autoRefresh();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isFirstIn) {
			isFirstIn = false;
			autoRefresh();
		}
	}

	private PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			getNetData();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		}
	};

	/**
	 * Every path ends with `finishNetData`, so the pull-to-refresh never stays in its loading
	 * state.
	 */
	private void getNetData() {
		pullToRefreshLayout.setRefreshStateTextView("正在刷新...");
		if (!AppUtil.checkNetworkConnection(this)) {
			ToastUtil.showShort(this, getString(R.string.network_error));
			finishNetData(false);
		} else {

			StringHashMap hashMap = new StringHashMap();
			hashMap.put("memberId", GlobalInfo.getCurrentUser().getId());
			hashMap.put("month", month + "");
			OkHttpManager.postAsync(GetRequestUrl.makeHealthHeartListUrl(null),
					hashMap, new OkHttpManager.DataCallBack() {
						@Override
						public void requestFailure(Request request, IOException e) {
							LogUtil.i("e-->" + e);
							ToastUtil.showShort(HeartMapActivity.this,
									getString(R.string.network_error));
							finishNetData(false);
						}

						@Override
						public void requestSuccess(boolean success,String data) {
							if (!success) {
								ToastUtil.showShort(HeartMapActivity.this,
										data);
								finishNetData(false);
							} else {
								// The refresh is ended after parsing, and reported as failed if
								// parsing fails. On JSONException datas is emptied, so initUI
								// draws an empty month.
								HeartParser heartParser = new HeartParser();
								try {
									datas = heartParser.parse(data);

									// Capped at 31 entries, the longest month. For example, 35
									// parsed records keep only the first 31, and `subList` returns
									// a view of the parsed list.
									if (datas != null && datas.size() > 31) {
										datas = datas.subList(0, 31);
									}
									finishNetData(true);

								} catch (JSONException e) {
									e.printStackTrace();
									datas = new ArrayList<Heart>();
									finishNetData(false);
								}
								initUI();
							}
						}
					});
		}
	}

	/**
	 * When `datas` is null only the table is hidden; the chart keeps whatever it drew last.
	 */
	private void initUI() {
		if (datas == null) {
			tableView.setVisibility(View.GONE);
		} else {
			scrollView.fullScroll(View.FOCUS_UP);

			int dayNum = DateUtil.getDaysByTime(month);
			LogUtil.i("血糖-->趋势图-->initUI dayNum:" + dayNum);
			float[] text01 = new float[datas.size()];
			float[] text02 = new float[datas.size()];
			// Starting at 6 gives the y-axis a non-zero top even when every reading is 0.
			double max = 6;
			int position = 0;
			for (Heart heart : datas) {
				text01[position] = heart.getHeartRate();
				text02[position] = heart.getHeartRateSport();
				if (max < heart.getHeartRate()) {
					max = heart.getHeartRate();
				}
				if (max < heart.getHeartRateSport()) {
					max = heart.getHeartRateSport();
				}
				position++;
			}

			int i = 0;
			String[] strX = new String[datas.size()];
			for (i = 0; i < datas.size(); i++) {
				// X labels are 1-based sequence numbers rather than dates, matching the unit
				// "bpm/序号".
				strX[i] = "" + (i + 1);
			}

			// The maximum is rounded down to a multiple of 5, then 10 is added. A maximum of 87
			// gives 85 + 10 = 95, and the default 6 gives 15.
			int maxYValue = (int) (max - (max % 5) + 10);
			int[] strY = new int[5];
			for (i = 0; i < strY.length; i++) {
				// The labels step down by a fifth of the top and end at 0. For a top of 95 the
				// step is 19, giving 76, 57, 38, 19, 0; the top value itself goes to
				// `setMaxValue`.
				int resulty = maxYValue - (maxYValue / 5) * (i + 1);
				strY[i] = resulty;
			}

			lcv.setPrepare(false);
			lcv.setText(text01);
			lcv.setText2(text02);
			lcv.setY(strY);
			lcv.setX(strX);
			lcv.setMaxValue(maxYValue);

			// Each point gets 45dp plus 80dp of margin, so 30 points need 1430dp converted to
			// pixels; the chart is never narrower than `widthScreen`, so a short month still fills
			// the scroll view.
			int with = strX.length * AppUtil.dip2px(this, 45)
					+ AppUtil.dip2px(this, 80);
			if (with < widthScreen)
				with = widthScreen;
			lcv.setLayoutParams(new LinearLayout.LayoutParams(with,
					LinearLayout.LayoutParams.MATCH_PARENT));

			lcv.setUnit("bpm/序号");

			lcv.setPrepare(true);
			lcv.start(2);

			ArrayList<Table> tables = new ArrayList<Table>();
			for (i = 0; i < datas.size(); i++) {
				Heart heart = datas.get(i);
				String time = DateUtil.longToString(heart.getTime(),
						"yyyy-MM-dd");
				Table table = new Table();
				// A rate of 0 is shown as "--" in the table, although the chart still plots it as
				// 0.
				String p1 = "--";
				String p2 = "--";
				if (heart.getHeartRate() != 0) {
					p1 = heart.getHeartRate() + "";
				}

				if (heart.getHeartRateSport() != 0) {
					p2 = heart.getHeartRateSport() + "";
				}
				// The columns are sequence number, date, resting rate and exercise rate, in the
				// same order as the headers passed to `setDataList`.
				table.setTxts(new String[] { (i + 1) + "", time, p1, p2 });
				tables.add(table);
			}
			tableView.setmSpecial(1);
			tableView.setDataList(tables, new String[] { "排序", "日期", "静息心率",
					"运动心率" });

			tableView.setVisibility(View.VISIBLE);
			tableView.setClickTabListener(new ChartTableNewView.OnClickTabListener() {
				@Override
				public void clickItem(int position) {
					Intent intent = new Intent(HeartMapActivity.this,
							DayMapActivity.class);
					// `position` indexes the `datas` field at the time of the click, which is the
					// same list that built the current table.
					intent.putExtra("day", datas.get(position).getTime());
					intent.putExtra("type", DayMapActivity.TYPE_HEART);
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * 完成数据请求以后的操作
	 */
	private void finishNetData(boolean isSuccess) {
		// `refreshFinish` receives 1 when the load failed and 0 when it succeeded.
		if (!isSuccess) {
			pullToRefreshLayout.refreshFinish(1);
		} else {
			pullToRefreshLayout.refreshFinish(0);
		}
	}

}
