/*
 * Shows today's heart rate, sleep and step figures for the user and draws seven-day line charts
 * for all three. A pull-to-refresh drives the flow. When a supported band is connected and the
 * main user is current, data is synced from whichever band type is bound, kept in
 * healthWristbandDatas, shown and uploaded, and a successful upload of the data list then fetches
 * the last seven days from the server. Otherwise the server fetch runs directly, and its parsed
 * result in healthServerDatas is drawn by initNetUI. The boolean from initConnectHint both sets
 * the connect banner and decides whether a band sync may run.
 */
package com.zenmevel.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalrerel.sdk.db.DBHeart;
import cn.dalrerel.sdk.model.BongBlock;
import cn.dalrerel.sdk.model.Sum;

import com.dalrerel.sdk.BongManager;
import com.dalrerel.sdk.ResultCallback;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zenmevel.R;
import com.zenmevel.activity.ConnectArmbandActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.device.band.BandGattCommon;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.HealthData;
import com.zenmevel.model.State;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.parser.json.HealthListParser;
import com.zenmevel.service.BandServer;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.pullableview.PullToRefreshLayout;
import com.zenmevel.widget.statisticalchart.LineChartView;
import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONException;

/**
 * <p>
 * 描述：运动页面Fragment
 */
public class HealthFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach and used for toasts, preferences and device-binding checks, so it is only
	 * valid while the fragment is attached.
	 */
	private Context context;
	/**
	 * Cached across onCreateView calls so the inflated layout, its bound widgets and listeners are
	 * reused instead of being rebuilt.
	 */
	private View view;
	private CustomTitleLayout titleLayout;
	/**
	 * 总的数值
	 */
	private TextView tvTopStep, tvTopHeart, tvTopSleep;
	/**
	 * 今日数值
	 */
	private TextView tvSleep, tvheart, tvStep;
	private TextView connectNoContent;
	/**
	 * 心跳
	 */
	private LineChartView lcvHeart;
	/**
	 * 睡眠
	 */
	private LineChartView lcvSleep;
	/**
	 * 步数
	 */
	private LineChartView lcvStep;

	private LinearLayout llConnectNo;
	private ImageView ivCancel;
	/**
	 * 下拉刷新布局
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * 是否是第一次进入 用于初始化数据
	 */
	private boolean isFirstIn = true;
	/**
	 * 本地运动数据
	 */
	private List<HealthData> healthWristbandDatas;
	/**
	 * 服务器 运动数据
	 */
	private List<HealthData> healthServerDatas;
	/**
	 * 数据同步时间
	 */
	private long syncTime;
	/***
	 * 当前用户id
	 */
	private String currentId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, so a cached view is detached from its previous
		// container before it is returned again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// Inflated without a root, which is why full-size layout params are set by hand on the
			// next line.
			view = inflater.inflate(R.layout.fragment_health, null);
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			initView(view);
		}

		return view;
	}

	private void initView(View view) {
		tvTopStep = (TextView) view.findViewById(R.id.tv_top_step);
		tvTopHeart = (TextView) view.findViewById(R.id.tv_top_heart);
		tvTopSleep = (TextView) view.findViewById(R.id.tv_top_sleep);
		tvSleep = (TextView) view.findViewById(R.id.tv_sleep);
		tvheart = (TextView) view.findViewById(R.id.tv_heart);
		tvStep = (TextView) view.findViewById(R.id.tv_step);
		lcvHeart = (LineChartView) view.findViewById(R.id.lcv_heart);
		lcvSleep = (LineChartView) view.findViewById(R.id.lcv_sleep);
		lcvStep = (LineChartView) view.findViewById(R.id.lcv_step);
		llConnectNo = (LinearLayout) view.findViewById(R.id.ll_connect_no);
		ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
		connectNoContent = (TextView) view.findViewById(R.id.tv_connect_no_content);

		llConnectNo.setOnClickListener(this);
		ivCancel.setOnClickListener(this);

		// Created before any sync runs, because every band path clears and refills this list
		// rather than creating it.
		healthWristbandDatas = new ArrayList<>();

		initRefresh();

		initConnectHint();

		// Shows zeros until the first refresh completes; this also reads the current user's
		// birthday for the sleep recommendation.
		initTodayViewData(0, 0, 0);

		initTitleView(view);
	}

	private void initTitleView(View view) {
		titleLayout = (CustomTitleLayout) view.findViewById(R.id.rl_title);
		titleLayout.setTitle(getString(R.string.health));
		titleLayout.setBackgroundResource(R.color.blue_bg);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_connect_no:
				// Request code 0x1001 is matched in onActivityResult, so returning from the
				// connect screen triggers a refresh.
				Intent intentConnect = new Intent(context, ConnectArmbandActivity.class);
				intentConnect.putExtra("from","from_health");
				startActivityForResult(intentConnect, 0x1001);
				break;
			case R.id.iv_cancel:
				llConnectNo.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 初始化连接提示
	 */
	public boolean initConnectHint() {
		// Returns true only when the band server exists, is connected and the bound device is a
		// Bong, MI2 or SmartBand, and then the banner is hidden. A connected device of any other
		// kind gets a disabled banner with connect_no3 and false. With no connection the banner is
		// enabled and its text depends on whether a band is bound.
		if (MyApplication.getApplication().bandServer != null && MyApplication.getApplication().bandServer.isConnected()) {
			if (DeviceConstant.isBoundBong(context) || DeviceConstant.isBoundMI2(context) || DeviceConstant.isSmartBand(context)) {//手环设备
				//手环连接的通知
				connectNoContent.setText(R.string.connect_no2);
				llConnectNo.setEnabled(true);
				llConnectNo.setVisibility(View.GONE);
				return true;
			} else {//手表设备
				connectNoContent.setText(R.string.connect_no3);
				llConnectNo.setEnabled(false);
				llConnectNo.setVisibility(View.VISIBLE);
			}
		} else {
			// 没有连接手环 提示 开启手环
			if (DeviceConstant.isBoundBand(context)) {//绑定了手环
				connectNoContent.setText(R.string.connect_no2);
			} else {
				//未绑定手环
				connectNoContent.setText(R.string.connect_no2_2);
			}
			llConnectNo.setEnabled(true);
			llConnectNo.setVisibility(View.VISIBLE);
		}

		return false;
	}

	/**
	 * 同步手环数据的
	 */
	private void syncbandData() {
		// Checks the connection again before dispatching, in the order Bong, MI2, SmartBand, and
		// falls back to a plain server fetch when the band is not usable.
		if (initConnectHint()) {
			if (DeviceConstant.isBoundBong(context)) {
				syncbongData();
			} else if (DeviceConstant.isBoundMI2(context)) {
				syncMi2Data();
			} else if (DeviceConstant.isSmartBand(context)) {
				syncSmartBandData();
			}
		} else {
			getNetData();
		}
	}

	/**
	 * 同步SmartBand手环数据
	 */
	private void syncSmartBandData() {
		pullToRefreshLayout.setRefreshStateTextView("同步手环数据...");
		WriteCommandToBLE mWriteCommand = WriteCommandToBLE.getInstance(getContext());
		if (MyApplication.getApplication().bandServer != null) {
			// The listener must be registered before the rate sync starts so that its status
			// results reach the handler, which then chains the sleep and step syncs.
			MyApplication.getApplication().bandServer.setSmartBandListener(smartBandListener);
		}
		mWriteCommand.syncAllRateData();
	}

	/**
	 * 同步小米2手环数据
	 */
	private void syncMi2Data() {
		pullToRefreshLayout.setRefreshStateTextView("同步手环数据...");
		// Setting the listener replaces any earlier one. Callbacks are moved onto the UI thread
		// and are dropped if the fragment no longer has an activity.
		MyApplication.getApplication().bandServer.bandGatt.setSyncListener(new BandGattCommon.BandGattSyncListener() {
			@Override
			public void bandSync(final long step, final int lightSleep, final int deepSleep, final List<Byte> hearts) {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtil.i("同步-->" + lightSleep + "--" + deepSleep);
						// Sleep is the sum of light and deep sleep in minutes. The sleep upload is
						// started before the main upload, and only the main upload's success leads
						// on to the server fetch.
						initBandData(ZenmevelUtil.getHeartAverage(hearts), lightSleep + deepSleep, step);
						uploadingSleepNetData();
						uploadingNetData();
					}
				});
			}

			@Override
			public void error(final String msg) {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtil.i("同步失败-->" + msg);
						finishNetData(false);
					}
				});
			}
		});
		MyApplication.getApplication().bandServer.bandGatt.syncData();
	}

	private void syncbongData() {
		MyApplication.getApplication().bandServer.hearttype = 0;
		BongManager bongManager = MyApplication.getApplication().bandServer.getBong()
				.fetchBongManager();
		pullToRefreshLayout.setRefreshStateTextView("同步手环数据...");
		// On completion the local store is read back on the UI thread, then both uploads start, in
		// the reverse order to the MI2 path.
		bongManager.syncAuto(new ResultCallback() {
			@Override
			public void finished() {
				LogUtil.i("同步手环成功");
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initBongData();
						uploadingNetData();
						uploadingSleepNetData();
					}
				});

			}

			@Override
			public void onError(Throwable t) {
				LogUtil.e("onError: " + t);
				// Ends the refresh as failed so the pull-to-refresh spinner does not stay open.
				finishNetData(false);
			}
		});
	}


	/**
	 * Replaces the list with a single entry stamped at today's midnight, so the upload sends one
	 * day. The step count is narrowed to int here.
	 */
	private void initBandData(int heart, int sleep, long step) {
		healthWristbandDatas.clear();
		HealthData healthData = new HealthData();
		healthData.setHeart(heart);
		healthData.setSleep(sleep);
		healthData.setStep((int) step);
		healthData.setSportDateStamp(DateUtil.getTodayZero());
		healthWristbandDatas.add(healthData);
		initTodayViewData(heart, sleep, step);
	}

	private void initBongData() {
		healthWristbandDatas.clear();
		BongManager mBongManager = MyApplication.getApplication().bandServer.getBong().fetchBongManager();
		//差几天
		int lengDay;
		// The number of days rebuilt depends on the last sync: 1 if it was today, 2 if yesterday,
		// and 3 otherwise, which includes a syncTime of 0 when no sync has happened.
		if (DateUtil.isSameDay(syncTime, DateUtil.getTodayZero())) {
			lengDay = 1;
		} else if (DateUtil.isSameDay(syncTime, DateUtil.getYesterdayZero())) {
			lengDay = 2;
		} else {
			lengDay = 3;
		}
		for (int i = 0; i < lengDay; i++) {
			HealthData healthData = new HealthData();
			//获取心率
			long start = DateUtil.getTodayZero() - DateUtil.dayLength * i;
			long end = (start + DateUtil.dayLength - 1);
			List<DBHeart> dbHeartList = mBongManager.fetchHeart(start, end);
			LogUtil.i("initBongData--> heart --------" + start + "--" + end + "--" + dbHeartList);
			List<Short> hearts = new ArrayList<>();
			if (dbHeartList != null && dbHeartList.size() != 0) {
				for (DBHeart dbHeart : dbHeartList) {
					hearts.add(dbHeart.getHeart());
				}
			}
			// An empty list is passed through when the store returns null or no records, leaving
			// the averaging to ZenmevelUtil.
			int averageHeart = ZenmevelUtil.getHeartAverageS(hearts);
			healthData.setHeart(averageHeart);
			//设置开始时间 为当天零点
			healthData.setSportDateStamp(start);

			//获取i天前的时间戳
			long day = System.currentTimeMillis() - 86400000 * i;
			Sum sum = mBongManager.fetchSum(day);//参数为截至时间戳
			healthData.setSleep((int) sum.getSleepTimeLength());
			healthData.setStep(sum.getStep());
			healthData.setSleepQuality(sum.getSleepQuality());
			healthData.setSleepQualityName(ZenmevelUtil.sleepQualityName(sum.getSleepQuality()));
			LogUtil.i("fetch_summary: 一天的总结" + day + " ： sum =  " + sum + "---心率：" + healthData.getHeart() + "----开始时间：" + start + "----结束时间：" + end);

			// 以下代码为获取 活动数据的示例：
			List<BongBlock> bongBlockListToday = mBongManager.fetchActivityOneDay(day);
			int deepSleep = 0, lightSleep = 0, wakeup = 0;
			List<State> states = new ArrayList<>();
			if (bongBlockListToday != null) {
				LogUtil.i("fetch_activity: ========================================================");
				for (BongBlock bongBlock : bongBlockListToday) {
					LogUtil.i("fetch_activity: block " + bongBlock);
					// Blocks of present type 3 add to deepSleep, type 2 to lightSleep and type 4
					// to wakeup; blocks of other types are only recorded as states.
					int type = bongBlock.getPresent_type();
					if (type == 3) {
						deepSleep += bongBlock.getTimeLength();
					} else if (type == 2) {
						lightSleep += bongBlock.getTimeLength();
					} else if (type == 4) {
						wakeup += bongBlock.getTimeLength();
					}
					State state = new State();
					state.setStartTime(bongBlock.getStart_time());
					state.setEndTime(bongBlock.getEnd_time());
					state.setType(bongBlock.getPresent_type());
					states.add(state);
				}
			}
			Gson gson = new Gson();
			// Summed block lengths are divided by 60 with integer division, so a total of 5430 is
			// stored as 90.
			healthData.setDeepSleep(deepSleep / 60);
			healthData.setLightSleep(lightSleep / 60);
			LogUtil.i("运动数据-->睡眠时间-->Sleep:" + healthData.getSleep() + ",deepSleep:" + healthData.getDeepSleep() + ",lightSleep:" + healthData.getLightSleep() + ",wakeup：" + (wakeup / 60));
			healthWristbandDatas.add(healthData);
		}
		// Stored in memory and under "band_sync" in preferences, so the next refresh can reload it
		// and choose how many days to rebuild.
		syncTime = System.currentTimeMillis();
		SPUtil.put(MyApplication.getApplication(), "band_sync", syncTime);
	}

	private void initRefresh() {
		pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);

		pullToRefreshLayout.setOnRefreshListener(listener);
		ViewTreeObserver vto = pullToRefreshLayout.getViewTreeObserver();
		// Runs the first automatic refresh only after the layout has been measured. The listener
		// removes itself on its first call, and isFirstIn also stops a repeat if the view is laid
		// out again.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (isFirstIn) {
					autoRefresh();
					isFirstIn = false;
				}
				pullToRefreshLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	public void autoRefresh() {
		// Guarded because it can be called from onActivityResult or onHiddenChanged before
		// initRefresh has run.
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.autoRefresh();
		}
	}

	private PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// The persisted sync time is loaded only while the field is still 0, so the preference
			// is read at most once per fragment instance until a sync sets it.
			if (syncTime == 0) {
				syncTime = (long) SPUtil.get(context, "band_sync", (long) (0));
			}

			long nowTime = System.currentTimeMillis();
			//距上次同步的时间
			long time = nowTime - syncTime;
			boolean connect = initConnectHint();
			//链接了手环
			if (!connect || !GlobalInfo.isMainUser()) {
				getNetData();
			} else {
				syncbandData();
			}
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Proceeds when either result data is present or the result is OK, so a cancel that still
		// returns data also refreshes.
		if (data != null || resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 0x1001:
					autoRefresh();
					break;
			}
		}
	}

	/**
	 * 上传睡眠数据
	 */
	private void uploadingSleepNetData() {
		// With no network this toasts but does not end the refresh, since the main upload that
		// runs next reports the failure and ends it.
		pullToRefreshLayout.setRefreshStateTextView("上传手环数据...");
		if (!AppUtil.checkNetworkConnection(context)) {
			ToastUtil.showShort(context, context.getString(R.string.network_error));
		} else {
			if (healthWristbandDatas == null || healthWristbandDatas.size() == 0) {
				return;
			}
			StringHashMap hashMap = new StringHashMap();
			hashMap.put("memberId", GlobalInfo.getMainUser().getId());
			// The minutes are converted to hours with two decimals in the US locale so the decimal
			// point is always '.', for example 450 minutes becomes "7.50".
			String sleep = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(healthWristbandDatas.get(0).getSleep() / 60f);
			hashMap.put("sleepTime", sleep);
			OkHttpManager.postAsync(GetRequestUrl.makeHealthSleepUrl(null), hashMap, new OkHttpManager.DataCallBack() {
				@Override
				public void requestFailure(Request request, IOException e) {
					LogUtil.i("e-->" + e);
					ToastUtil.showShort(context, getString(R.string.network_error));
					finishNetData(false);
				}

				@Override
				public void requestSuccess(boolean success, String result) {
					System.out.println("result-->" + result);
					// Only failure ends the refresh here; on success, completion is left to the
					// main upload and the fetch it starts.
					if (!success) {
						ToastUtil.showShort(context, result);
						finishNetData(false);
					}
				}
			});
		}
	}

	/**
	 * 上传手环数据
	 */
	private void uploadingNetData() {
		pullToRefreshLayout.setRefreshStateTextView("上传手环数据...");
		if (!AppUtil.checkNetworkConnection(context)) {
			ToastUtil.showShort(context, context.getString(R.string.network_error));
			finishNetData(false);
		} else {
			StringHashMap hashMap = new StringHashMap();
			Gson gson = new Gson();
			hashMap.put("memberId", GlobalInfo.getMainUser().getId());
			hashMap.put("idcard", GlobalInfo.getMainUser().getIdcard());
			// The whole list is sent as JSON under "data", so after a Bong sync up to three days
			// are uploaded in one request.
			hashMap.put("data", gson.toJson(healthWristbandDatas));
			OkHttpManager.postAsync(GetRequestUrl.makeUploadHealthUrl2(null), hashMap, new OkHttpManager.DataCallBack() {
				@Override
				public void requestFailure(Request request, IOException e) {
					LogUtil.i("e-->" + e);
					ToastUtil.showShort(context, getString(R.string.network_error));
					finishNetData(false);
				}

				@Override
				public void requestSuccess(boolean success, String result) {
					System.out.println("result-->" + result);
					if (!success) {
						ToastUtil.showShort(context, result);
						finishNetData(false);
					} else {
						// Success continues with the server fetch, which ends the refresh and
						// redraws the charts.
						getNetData();

					}
				}
			});
		}
	}


	/**
	 * 请求网络数据
	 */
	private void getNetData() {

		pullToRefreshLayout.setRefreshStateTextView("获取近期数据...");
		if (!AppUtil.checkNetworkConnection(context)) {
			ToastUtil.showShort(context, getContext().getString(R.string.network_error));
			finishNetData(false);
		} else {
			StringHashMap hashMap = new StringHashMap();
			// Uses the current user, who may differ from the main user. The id is recorded so
			// onHiddenChanged can spot a user switch.
			currentId = GlobalInfo.getCurrentUser().getId();
			hashMap.put("memberId", currentId);
			hashMap.put("date", System.currentTimeMillis() + "");
			// Asks for seven records ending now, matching the seven chart columns built in
			// initNetUI.
			hashMap.put("size", "7");
			OkHttpManager.postAsync(GetRequestUrl.makeHealthUrl(null), hashMap, new OkHttpManager.DataCallBack() {
				@Override
				public void requestFailure(Request request, IOException e) {
					LogUtil.i("e-->" + e);
					ToastUtil.showShort(context, getString(R.string.network_error));
					finishNetData(false);
				}

				@Override
				public void requestSuccess(boolean success, String result) {
					System.out.println("result-->" + result);
					if (!success) {
						ToastUtil.showShort(context, result);
						finishNetData(false);
					} else {
						// The refresh is marked successful before parsing. If parsing throws,
						// healthServerDatas keeps its earlier value and initNetUI draws that, or
						// nothing if it is null.
						finishNetData(true);
						//成功解析
						HealthListParser healthListParser = new HealthListParser();
						try {
							healthServerDatas = healthListParser.parse(result);
						} catch (JSONException e) {
							ToastUtil.showShort(context, e + "");
							e.printStackTrace();
						}
						initNetUI();
					}
				}
			});
		}

	}

	private void finishNetData(boolean isSuccess) {
		// 1 表示刷新失败，0 表示刷新成功
		if (!isSuccess) {
			pullToRefreshLayout.refreshFinish(1);
		} else {
			pullToRefreshLayout.refreshFinish(0);
		}
	}

	private void initNetUI() {
		if (healthServerDatas != null) {
			initTodayViewData(healthServerDatas);
			//获取今日时间
			long currentDate = System.currentTimeMillis();
			// Filled from the end, so index 0 is six days ago and index 6 is now, giving
			// oldest-to-newest columns.
			long[] dates = new long[7];
			for (int i = 0; i < dates.length; i++) {
				//获取7天前时间戳
				dates[7 - i - 1] = currentDate - DateUtil.dayLength * i;
			}
			//每一天
			int maxHeart = 0, maxSleep = 0, maxStep = 0;
			String[] dateX = new String[7];
			float[] textHeart = new float[7], textSleep = new float[7], textStep = new float[7];
			for (int i = 0; i < dates.length; i++) {
				dateX[i] = DateUtil.longToString(dates[i], "M/d");
				LogUtil.i("dates[" + i + "]-->" + dates[i] + "---" + dateX[i]);
				boolean haveSameDay = false;
				// Maxima are taken over all server records, not just the seven shown days. If
				// several records fall on one day, the last one in the list wins.
				for (HealthData healthData : healthServerDatas) {
					if (healthData.getHeart() > maxHeart) {
						maxHeart = healthData.getHeart();
					}
					if (healthData.getSleep() > maxSleep) {
						maxSleep = healthData.getSleep();
					}
					if (healthData.getStep() > maxStep) {
						maxStep = healthData.getStep();
					}

					if (DateUtil.isSameDay(healthData.getSportDateStamp(), dates[i])) {
						textHeart[i] = healthData.getHeart();
						textSleep[i] = healthData.getSleep() / 60f;
						textStep[i] = healthData.getStep();
						haveSameDay = true;
						LogUtil.i("是否是同一天-->" + textHeart[i] + "---" + textSleep[i] + "---" + textStep[i]);
					}
				}
				// Days without a matching record plot as 0.
				if (!haveSameDay) {
					textHeart[i] = 0;
					textSleep[i] = 0;
					textStep[i] = 0;
				}
			}


			//心率图表数据
			int maxHeartValue = maxHeart - maxHeart % 25 + 50;
			int[] strYHeart = new int[5];
			for (int i = 0; i < strYHeart.length; i++) {
				int resulty = maxHeartValue - maxHeartValue / 5 * (i + 1);
				strYHeart[i] = resulty;
			}
			lcvHeart.setText(textHeart);
			lcvHeart.setY(strYHeart);
			lcvHeart.setX(dateX);
			lcvHeart.setMaxValue(maxHeartValue);
			lcvHeart.setColor("#88bf57");
			lcvHeart.setUnit("bpm");
			lcvHeart.start(2);//配置线颜色样式

			//睡眠图表数据
			maxSleep = maxSleep / 60 + 1;//注意单位为小时
			int maxSleepValue = maxSleep - maxSleep % 5 + 5;
			int[] strYSleep = new int[5];
			for (int i = 0; i < strYSleep.length; i++) {
				int resulty = maxSleepValue - maxSleepValue / 5 * (i + 1);
				strYSleep[i] = resulty;
			}
			lcvSleep.setText(textSleep);
			lcvSleep.setY(strYSleep);
			lcvSleep.setX(dateX);
			lcvSleep.setMaxValue(maxSleepValue);
			lcvSleep.setColor("#ffb325");
			lcvSleep.setUnit("h");
			lcvSleep.start(2);//配置线颜色样式

			//步数图表数据
			int maxStepValue = maxStep - maxStep % 100 + 200;
			int[] strYStep = new int[5];
			for (int i = 0; i < strYStep.length; i++) {
				int resulty = maxStepValue - maxStepValue / 5 * (i + 1);
				strYStep[i] = resulty;
			}
			lcvStep.setText(textStep);
			lcvStep.setY(strYStep);
			lcvStep.setX(dateX);
			lcvStep.setMaxValue(maxStepValue);
			lcvStep.setColor("#32ccfe");
			lcvStep.setUnit("步");
			lcvStep.start(2);//配置线颜色样式
			lcvStep.setType(1);
		}
	}

	/***
	 * 设置今日数据
	 * @param healthDatas
	 */
	private void initTodayViewData(List<HealthData> healthDatas) {
		// The first record dated today is shown; if none matches, the figures fall back to zeros.
		long currentDate = System.currentTimeMillis();
		for (HealthData healthData : healthDatas) {
			if (DateUtil.isSameDay(healthData.getSportDateStamp(), currentDate)) {
				initTodayViewData(healthData.getHeart(), healthData.getSleep(), healthData.getStep());
				saveTodayData(healthData.getHeart(), healthData.getSleep(), healthData.getStep());
				return;
			}
		}

		initTodayViewData(0, 0, 0);
	}

	private void initTodayViewData(int heart, int sleep, long step) {
		tvheart.setText(heart + "");
		tvStep.setText(step + "");
		// Sleep minutes are shown as hours with two decimals in the default locale, so 450 becomes
		// 7.50.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String strSleep = decimalFormat.format(sleep / 60f);
		tvSleep.setText(strSleep);

		//步数状态
		tvTopStep.setText(ZenmevelUtil.getStepState(step));
		//总心跳
		tvTopHeart.setText(heart * 24 * 60 + "");
		//按年龄推荐的睡眠时间
		long birthday = GlobalInfo.getCurrentUser().getBirthday();
		// The recommended sleep comes from the current user's age, computed from the stored
		// birthday.
		tvTopSleep.setText(ZenmevelUtil.getBestSleep(DateUtil.getAge(birthday)));
	}

	private void saveTodayData(int heart, int sleep, int step) {
	}

	private int getAverage(List<DBHeart> dbHeartList) {
		// Integer average that returns 0 for a null or empty list, so it never divides by zero.
		if (dbHeartList == null || dbHeartList.size() == 0) {
			return 0;
		}
		int num = 0;
		for (DBHeart heart : dbHeartList) {
			num += heart.getHeart();
		}
		return num / dbHeartList.size();
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.i("onHiddenChanged-->" + hidden);
		// When the fragment becomes visible the banner is refreshed, and data is reloaded only if
		// the current user changed since the last fetch or no fetch has recorded an id.
		if (!hidden) {
			initConnectHint();
			if (currentId == null || !currentId.equals(GlobalInfo.getCurrentUser().getId())) {
				autoRefresh();
			}
		}
	}

	/**
	 * 将手环状态码转换为handler消息
	 */
	private BandServer.SmartBandListener smartBandListener = new BandServer.SmartBandListener() {
		@Override
		public void OnResult(boolean model, int result) {
			// Acts only when model is true. Result 2 maps to 2003; 1, 4 and 22 map to 2000; 5 to
			// 2002; 23 to 2001; 19 to -1; 20 to 1999; other results are ignored.
			if (model) {
				Message message;
				switch (result) {
					case 2:
						message = new Message();
						message.what = 2003;
						handler.sendMessage(message);
						break;
					case 1:
					case 4:
					case 22:
						message = new Message();
						message.what = 2000;
						handler.sendMessage(message);
						break;
					case 5:
						message = new Message();
						message.what = 2002;
						handler.sendMessage(message);
						break;
					case 23:
						message = new Message();
						message.what = 2001;
						handler.sendMessage(message);
						break;
					case 19:
						message = new Message();
						message.what = -1;
						handler.sendMessage(message);
						break;
					case 20:
						message = new Message();
						message.what = 1999;
						handler.sendMessage(message);
						break;
				}
			}
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 2001 and 2002 start the sleep and step syncs. Code 2003 reads today's rate,
			// sleep and steps from the local database, shows them and uploads them. Code -1 ends
			// the refresh as failed, and 1999 only updates the banner.
			switch (msg.what) {
				case 1999:
					initConnectHint();
					break;
				case -1:
					initConnectHint();
					finishNetData(false);
					break;
				case 2001:
					WriteCommandToBLE.getInstance(getContext()).syncAllSleepData();
					break;
				case 2002:
					WriteCommandToBLE.getInstance(getContext()).syncAllStepData();
					break;
				case 2003:
					UTESQLOperate operate = UTESQLOperate.getInstance(getContext());
					String today = DateUtil.getTodayDate();
					RateOneDayInfo oneDayInfo = operate.queryRateOneDayMainInfo(today);
					int rate = oneDayInfo.getVerageRate();
					int sleep = operate.querySleepDate(today);
					int step = operate.queryStepDate(today);
					initBandData(rate, sleep, step);
					uploadingSleepNetData();
					uploadingNetData();
					break;

			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The connection may have changed while the fragment was away, so the banner is rebuilt on
		// every resume.
		initConnectHint();
		// Page start here is paired with the page end in onPause for analytics timing.
		MobclickAgent.onPageStart("HealthFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HealthFragment");
	}
}
