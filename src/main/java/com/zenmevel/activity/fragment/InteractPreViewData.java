/*
 * Shows a live multi-lead ECG trace from a Bluetooth handset and records a fixed-length capture of
 * it as a picture or a bin file. The constructor builds the views and a loading dialog. In
 * real-time mode it also registers a Bluetooth broadcast receiver and a main-looper handler that
 * filters each incoming packet and draws it. startSearch enables broadcast handling and starts the
 * device search. startDigestHeartRateData then arms a capture that fills static packet lists until
 * 15 blocks of 31 packets exist, hands them to a worker thread, and reports back through
 * mHandlerDrawView and the abstract callbacks. destroyResource stops the device, unregisters the
 * receiver and finishes the activity.
 */
package com.zenmevel.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenmevel.R;

import heartrate.tools.CalHeartRateTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tools.AppBluetoothMsg;
import tools.BluetoothTools;
import tools.CalculateHeartRate4Leads;
import tools.Cardiograph12View;
import tools.CompletePackageData;
import tools.CompletePackageData2;
import tools.EffectivePointData;
import tools.GeneratePhotoPreView;
import tools.PrintBeanInfo;
import tools.RandomIntToJudgeDisconnectedDevice;
import tools.ReceiveDataFromDevice;

public abstract class InteractPreViewData {
	/**
	 * Message code for packets from a version 1 device; the preview handler acts on it only while
	 * AppBluetoothMsg.g_remoteDeviceVersion is 1.
	 */
	public static final int DEAL_PACKAGE_DATA = 611;
	/**
	 * Message code for packets from a version 2 device; it is acted on only while the device
	 * version is 2.
	 */
	public static final int DEAL_PACKAGE_DATA2 = 612;
	/**
	 * Message code that makes the preview handler reset the cardiograph view's data.
	 */
	public static int DEAL_CLEAR_DATA = 701;
	private static final int SAVE_HEART_RATE_DATA = 103;
	/**
	 * Static so that the packet receiver can post to it. It exists only in real-time mode and is
	 * set to null by destroyResource, after which nothing reaches it.
	 */
	public static Handler mHandlerPreView;
	/**
	 * Version 2 capture buffer, indexed by sequence position relative to the first captured
	 * packet. Slots for packets that never arrived hold null, so the list can grow by more than
	 * one per message.
	 */
	private static List<CompletePackageData2> mRealTimeHeartRatePackage2 = new ArrayList<CompletePackageData2>();
	private static final int GET_SOCKET_SUCCESSFUL = 0; // 获取BluetoothSocket对象成功
	private static final int GET_SOCKET_FAILED = 1; // 获取BluetoothSocket对象失败
	private static int[] mLeadFallStatus; // 12导联的脱落状态
	private static int mPowerStatus; // 手持设备的电量信息
	private static int LEAD_COUNT = 8;
	/**
	 * Counts packets since the last startSearch, stops increasing past 1001, and is used only to
	 * hide the loading dialog at the 50th packet.
	 */
	private static int mReceiveDataCount = 0; // 接收到数据包P1或P2的数量
	private static Cardiograph12View cardiograph12View;
	/**
	 * Version 1 capture buffer; packets are appended in arrival order with no sequence handling.
	 */
	private static List<CompletePackageData> mRealTimeHeartRatePackage = new ArrayList<CompletePackageData>();
	private boolean mGenLocalHeartRateImageFlag; // 是否生成本地图片的标志
	private LayoutInflater mLayoutInflater;
	private ViewGroup mRootView;
	/**
	 * Counts sequence wrap-arounds seen during a version 2 capture. Each wrap adds 256 to the
	 * computed slot index.
	 */
	private int mReceive255TotalCount; // 共收到255的次数
	/**
	 * -1 means no version 2 packet has been seen since the last search or destroy, so the next
	 * packet is drawn without any order check.
	 */
	private int mLastReceiveDataFrameSequence = -1; // 保存上一次接收数据大包中的序列号
	private List<Integer> mHeartRateList = new ArrayList<Integer>(); // 保存心率数据列表
	private float[][] Card12MaxMinArrays;
	private List<EffectivePointData> mEffectivePointFromCompletePackage;
	/**
	 * Flag 1 arms capture for version 1 devices and flag 2 for version 2. Each is cleared when its
	 * buffer is full, so packets arriving during saving are only drawn.
	 */
	private boolean mDigestFlag1, mDigestFlag2; // 是否继续捕获数据包标记1或2
	float mSmallGridWidth = 11.811024f;
	private BroadcastReceiver mStateReceiver;
	private BluetoothTools mBluetoothTools; // 与蓝牙设备交互的蓝牙工具类对象
	private ReceiveDataFromDevice mReceiveDataFromDevice; // 从手持设备接收和发送数据的类对象
	private boolean mRealTime_Simulation; // 实时还是模拟状态
	/**
	 * Sequence number of the first packet in a version 2 capture; -1 until that packet arrives.
	 */
	private int mInitialPackageDistanceWith0 = -1; // 记录第一个序列号与0的差距

	private Dialog mLoadingDialog; // 加载等待时对话框
	private View mLoadingView;
	private GeneratePhotoPreView mGeneratePhotoPreView; // 生成图片的view
	private PrintBeanInfo mPrintBeanInfo; // 需要打印的vo信息
	private final int NOTIFY_DATA_CHANGE = 101; // 通知预览view进行绘制工作
	private final int SAVE_VIEW_TO_PICTURE = 102; // 保存预览view的照片
	private boolean mReceiveBluetoothAction; // 是否接收到蓝牙广播的标志
	/**
	 * Runs on the looper of the thread that constructs this object. Worker threads post here so
	 * that view updates and the abstract callbacks happen on that thread.
	 */
	private Handler mHandlerDrawView = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			if (msg.what == NOTIFY_DATA_CHANGE) {
				// Hands the finished points and per-lead extremes to the preview view. The 400 ms
				// delay before the snapshot gives the view time to draw them.
				mGeneratePhotoPreView.setPrintData(
						mEffectivePointFromCompletePackage, Card12MaxMinArrays,
						mPrintBeanInfo);
				mHandlerDrawView.sendEmptyMessageDelayed(SAVE_VIEW_TO_PICTURE,
						400); // 延迟让预览view加载成功
			} else if (msg.what == SAVE_VIEW_TO_PICTURE) {
				// An empty or null prefix means no capture is under way, so the message is
				// dropped.
				if (mTargetPictureFileNamePrefix != null
						&& mTargetPictureFileNamePrefix.length() != 0) {
					// Resets the countdown to its starting value of 15 and hides it, ready for the
					// next capture.
					mCountDown.setText(15 + "");
					mCountDown.setVisibility(View.INVISIBLE);
					File pictureFile = saveBitmap(
							convertViewToBitmap(mGeneratePhotoPreView),
							mTargetPictureFileNamePrefix);
					mLoadingDialog.cancel();
					if (pictureFile != null) {
						// The average heart rate was stored as a decimal string by
						// generateHeartRatePicture and is parsed back here.
						pictureIsReady(
								pictureFile.getAbsolutePath(),
								Integer.parseInt(mPrintBeanInfo.getAverageHeartRate()));
					}
				}
			} else if (msg.what == SAVE_HEART_RATE_DATA) {
				if (mTargetPictureFileNamePrefix != null
						&& mTargetPictureFileNamePrefix.length() != 0) {
					mCountDown.setText(15 + "");
					mCountDown.setVisibility(View.INVISIBLE);
					String absFilePath = (String) msg.obj;
					mLoadingDialog.cancel();
					// 回调保存为bin文件成功的函数
					int averageHeartRate = msg.arg1;
					// A null result in msg.obj from saveHeartRateBinData is passed on unchanged.
					binFileIsReady(absFilePath, averageHeartRate);
				}

			}

		};
	};
	private String mTargetPictureFileNamePrefix; // 保存打印的图片的前缀名称
	private CalHeartRateTool mCalHeartRateTool;
	private int mDisconnectedRandomInt;
	private TextView mCountDown; // 显示倒计时秒数
	private CalculateHeartRate4Leads mCalculateHeartRate4Leads;

	public abstract void disconnectedRemoteDevice();

	public abstract void connectedRemoteDevice();

	public abstract void foundDevice();

	public abstract void refreshPower_LeadFall(int powerStatus,
			int[] leadFallStatus);

	public abstract void bluetoothOn();

	public abstract void heartRateChangeCallBack(int heartRate);

	public abstract void bluetoothOffing();

	public abstract void bluetoothOff();

	public abstract void bluetoothOning();

	public abstract void startDiscovery();

	public abstract void discoveryFinish(int status);

	/**
	 * 文件准备好后的回调函数
	 * 
	 * @param absFilePath
	 * @param heartRate
	 */
	public abstract void binFileIsReady(String absFilePath, int heartRate);

	/**
	 * 图片准备好后的回调函数
	 * 
	 * @param absPicturePath
	 * @param heartRate
	 */
	public abstract void pictureIsReady(String absPicturePath, int heartRate);

	/**
	 * Runs on a worker thread once the capture is full. It writes the buffer that matches the
	 * device version, clears that buffer, and posts the path and average heart rate to
	 * mHandlerDrawView. It returns "" when the version is neither 1 nor 2.
	 */
	private String saveHeartRateBinData() {
		String result = "";
		if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
			result = mBluetoothTools.saveCompletePackageData(mRealTimeHeartRatePackage,
					mTargetPictureFileNamePrefix, mHeartRateList);
			mRealTimeHeartRatePackage.clear();
		} else if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
			result = mBluetoothTools.saveCompletePackageData2(
					mRealTimeHeartRatePackage2, mTargetPictureFileNamePrefix,
					mHeartRateList);
			mRealTimeHeartRatePackage2.clear();
		}
		Message message = mHandlerDrawView.obtainMessage();
		message.what = SAVE_HEART_RATE_DATA;
		message.obj = result;
		// The integer average of mHeartRateList, for example (70 + 72 + 75) / 3 = 72. A zero sum,
		// which includes an empty list, is sent as 0 so that no division by zero occurs.
		int averageHeartRate = 0;
		for (int i = 0; i < mHeartRateList.size(); i++) {
			averageHeartRate += mHeartRateList.get(i);
		}
		if (averageHeartRate == 0) {
			message.arg1 = 0;
		} else {
			averageHeartRate = averageHeartRate / (mHeartRateList.size());
			message.arg1 = averageHeartRate;
		}
		mHandlerDrawView.sendMessage(message);
		return result;
	}

	/**
	 * Worker-thread half of the picture path. It converts the captured packets into drawable
	 * points, computes per-lead extremes, and fills the print bean with the check time and average
	 * rate. It then asks the main handler to draw and save the preview. mPrintBeanInfo is set only
	 * when genLocalImage was true, which is the only case that calls this.
	 */
	private void generateHeartRatePicture() {
		if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
			mEffectivePointFromCompletePackage = mBluetoothTools
					.convertCompletePackageDataToEffectivePointData(mRealTimeHeartRatePackage,
							25f, mSmallGridWidth, mHeartRateList,
							mTargetPictureFileNamePrefix);
			mRealTimeHeartRatePackage.clear();
			Card12MaxMinArrays = mBluetoothTools
					.getMaxMin12(mEffectivePointFromCompletePackage);
		} else if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
			mEffectivePointFromCompletePackage = mBluetoothTools
					.convertCompletePackageDataToEffectivePointData2(mRealTimeHeartRatePackage2,
							25f, mSmallGridWidth, mHeartRateList,
							mTargetPictureFileNamePrefix);
			mRealTimeHeartRatePackage2.clear();
			Card12MaxMinArrays = mBluetoothTools
					.getMaxMin12(mEffectivePointFromCompletePackage);
		}
		// The file-name prefix is the capture's start time in milliseconds, so parsing it back
		// gives the time to print.
		mPrintBeanInfo.setCheckTime(transformDataFormation(Long
				.parseLong(mTargetPictureFileNamePrefix)));
		// Same integer averaging as saveHeartRateBinData; a zero sum is stored as "0" and is not
		// divided.
		int averageHeartRate = 0;
		for (int i = 0; i < mHeartRateList.size(); i++) {
			averageHeartRate += mHeartRateList.get(i);
		}
		if (averageHeartRate == 0) {
			mPrintBeanInfo.setAverageHeartRate(averageHeartRate + "");
		} else {
			averageHeartRate = averageHeartRate / (mHeartRateList.size());
			mPrintBeanInfo.setAverageHeartRate(averageHeartRate + "");
		}
		mHandlerDrawView.sendEmptyMessage(NOTIFY_DATA_CHANGE);
	}

	/**
	 * 格式化时间格式
	 */
	private String transformDataFormation(long source) {
		// SimpleDateFormat uses the device's default time zone and locale, and the pattern puts
		// two spaces between the date and the time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		Date dt = new Date(source);
		String sDateTime = sdf.format(dt);
		Log.i("blb", "---------time:" + sDateTime);
		return sDateTime;
	}

	/**
	 * 开始提取心率数据
	 * 
	 * @param timeMillis
	 * @param printBeanInfo
	 * @param genLocalImage
	 */
	public void startDigestHeartRateData(long timeMillis,
			PrintBeanInfo printBeanInfo, boolean genLocalImage) {
		// When genLocalImage is false, the earlier print bean is kept but not used, because the
		// bin-file path runs instead.
		mGenLocalHeartRateImageFlag = genLocalImage;
		if (genLocalImage) {
			mPrintBeanInfo = printBeanInfo;
		}
		if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
			mDigestFlag1 = true;
		} else if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
			// Resetting the offset and wrap count makes the first packet after this call land at
			// index 0 of the version 2 buffer.
			mInitialPackageDistanceWith0 = -1;
			mReceive255TotalCount = 0;
			mDigestFlag2 = true;
		}
		// The timestamp string becomes both the output file name and, on the picture path, the
		// printed check time.
		mTargetPictureFileNamePrefix = timeMillis + "";
		mCountDown.setVisibility(View.VISIBLE); // 显示倒计时
	}

	/**
	 * Resource names are looked up at runtime with getIdentifier, so the activity's layouts must
	 * contain them. In simulation mode no receiver, handler or BluetoothTools is created, so
	 * startSearch and the packet pipeline are meant for real-time mode only.
	 */
	public InteractPreViewData(Activity activity, int digestRootViewId,
			int rootViewId, String preRenderModel, String targetMac,
			boolean realTime_Simulation, int muscleFilter) {

		// Eight lead-fall slots, matching LEAD_COUNT, until the first packet replaces the array.
		mLeadFallStatus = new int[8];
		mLayoutInflater = LayoutInflater.from(activity);
		mRootView = (ViewGroup) activity.findViewById(rootViewId);
		LayoutInflater mInflater = LayoutInflater.from(activity);
		mLoadingView = mInflater
				.inflate(R.layout.wr_loading_layout, null);
		// Consuming the back key, together with disabling outside touches, means the dialog closes
		// only through cancel calls in code.
		mLoadingDialog = new Dialog(activity, R.style.wr_common_dialog) {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("blb", "-----key event back");
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}

		};
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setContentView(mLoadingView);
		Window window = mLoadingDialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		ViewGroup mDigestView = (ViewGroup) activity
				.findViewById(digestRootViewId);
		mLayoutInflater.inflate(
				activity.getResources().getIdentifier("cardiograph_view_layout",
						"layout", activity.getPackageName()), mDigestView, true);
		cardiograph12View = (Cardiograph12View) activity.findViewById(activity
				.getResources().getIdentifier("digestView", "id",
						activity.getPackageName()));
		mGeneratePhotoPreView = (GeneratePhotoPreView) activity
				.findViewById(activity
						.getResources()
						.getIdentifier("printPreShow", "id",
								activity.getPackageName()));
		mCountDown = (TextView) activity.findViewById(activity.getResources()
				.getIdentifier("countDownTimer", "id", activity.getPackageName()));
		// 保存活动对象
		AppBluetoothMsg.g_reviewActivity = activity;
		AppBluetoothMsg.mContext = activity.getApplicationContext();
		mCalculateHeartRate4Leads = new CalculateHeartRate4Leads();
		mRealTime_Simulation = realTime_Simulation;
		mReceiveDataCount = 0;
		if (realTime_Simulation) {
			registerBluetoothReceiver(activity);
			mReceiveDataFromDevice = new ReceiveDataFromDevice(activity); // 实例化接收数据类对象
			AppBluetoothMsg.g_receiveDataFromDevice = mReceiveDataFromDevice;
			mReceiveDataFromDevice.setModel(preRenderModel);
			if (targetMac != null) {
				mReceiveDataFromDevice.setTargetMac(targetMac);
			}
			mBluetoothTools = BluetoothTools.getBluetoothToolsInstance();
			mBluetoothTools.setBaseFilter(true);
			mBluetoothTools.setMuscleFilter(muscleFilter);
			mBluetoothTools.setFreFilter(true);

			// Runs on the main looper, so drawing and countdown updates happen on the UI thread,
			// while the capture work is moved to new threads.
			mHandlerPreView = new Handler(activity.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == DEAL_PACKAGE_DATA
							&& AppBluetoothMsg.g_remoteDeviceVersion == 1) {
						if (msg.arg1 == GET_SOCKET_SUCCESSFUL) {
							CompletePackageData completePackageData = (CompletePackageData) msg.obj;
							short[][] source = completePackageData
									.getDataFromPackage();
							// Lead status and power are reported to the subclass for every packet,
							// whether or not a capture is armed.
							mLeadFallStatus = completePackageData.getLeadStatus();
							mPowerStatus = completePackageData.getPower();
							// 刷新电量信息
							refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);
							short[] oneDimenArray = completePackageData
									.transformTwoDimensArrayToOneDimenArray(source);

							// The packet is flattened to one array for filtering over LEAD_COUNT
							// leads and then reshaped back to per-lead rows before drawing.
							short[] filterArray = mBluetoothTools
									.filterRealTime(oneDimenArray, LEAD_COUNT);
							short[][] filterResultArray = completePackageData
									.transformOneDimenArrayToTwoDimensArray(filterArray);
							cardiograph12View.addSourcePointNewSecond(
									filterResultArray,
									mBluetoothTools.getMuscleFilterSwitch());
							if (mDigestFlag1) {
								mRealTimeHeartRatePackage
										.add(completePackageData);
								// Every 31 packets the countdown drops by one, from 14 at 31
								// packets down to 0 at 465.
								if (((mRealTimeHeartRatePackage.size()) % 31) == 0) {
									mCountDown
											.setText((15 - mRealTimeHeartRatePackage
													.size() / 31) + "");
								}
								// At 465 packets, 465 / 31 = 15, so capture stops. The flag is
								// cleared on this thread before the worker starts, so the worker
								// reads a list that no longer grows.
								if (15 - mRealTimeHeartRatePackage.size() / 31 == 0) {
									mDigestFlag1 = false;
									mLoadingDialog.show();
									if (mGenLocalHeartRateImageFlag) {
										new Thread() {
											@Override
											public void run() {
												super.run();
												generateHeartRatePicture();
											}
										}.start();
									} else {
										new Thread() {
											@Override
											public void run() {
												super.run();
												saveHeartRateBinData();
											}
										}.start();
									}
								}
							}

							// 累加接收p1或p2的总个数
							if (mReceiveDataCount <= 1000) {
								mReceiveDataCount++;
							}
							// 当收到50条数据后，取消loading框
							if (mReceiveDataCount == 50) {
								// Hides the loading dialog shown by startSearch once 50 packets
								// prove that data is flowing.
								mLoadingDialog.cancel();
							}
							
						} else if (msg.arg1 == 408) {
							
						}
					} else if (msg.what == DEAL_PACKAGE_DATA2
							&& AppBluetoothMsg.g_remoteDeviceVersion == 2) {
						if (msg.arg1 == GET_SOCKET_SUCCESSFUL) {
							CompletePackageData2 mCompletePackageData2 = (CompletePackageData2) msg.obj;
							short[][] source = mCompletePackageData2
									.getDataFromPackage();
							short[] oneDimenArray = mCompletePackageData2
									.transformTwoDimensArrayToOneDimenArray(source);
							
							short[] filterArray = mBluetoothTools
									.filterRealTime(oneDimenArray, LEAD_COUNT);
							short[][] filterResultArray = mCompletePackageData2
									.transformOneDimenArrayToTwoDimensArray(filterArray);
							mLeadFallStatus = mCompletePackageData2.getLeadStatus();
							mPowerStatus = mCompletePackageData2.getPower();
							// 刷新电量信息
							refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);
							Log.i("lyj",
									"--------filter result:"
											+ filterResultArray.length);
							// Sequence numbers drive both drawing order and slot placement in the
							// capture buffer.
							int frameSequence = mCompletePackageData2
									.getFrameSequence();

							// 第一次获取数据包
							if (mLastReceiveDataFrameSequence == -1) {
								mLastReceiveDataFrameSequence = frameSequence;
								cardiograph12View.addSourcePointNewSecond(
										filterResultArray,
										mBluetoothTools.getMuscleFilterSwitch());
							} else {
								if (mDigestFlag2) { 
									// 用于统计255出现的次数
									// A drop of more than half the sequence range counts as a wrap.
									if (frameSequence < mLastReceiveDataFrameSequence - 256 / 2) {
										mReceive255TotalCount++;
									}
									Log.i("blb",
											"----------blb package2 size:"
													+ mRealTimeHeartRatePackage2
															.size()
													+ ", total 255count:"
													+ mReceive255TotalCount);
								}
								// 序列号顺序增加且没有超出最大值
								if (frameSequence > mLastReceiveDataFrameSequence
										|| frameSequence < mLastReceiveDataFrameSequence - 256 / 2) {
									mLastReceiveDataFrameSequence = frameSequence;
									cardiograph12View.addSourcePointNewSecond(
											filterResultArray,
											mBluetoothTools.getMuscleFilterSwitch());
									if (mDigestFlag2) {
										int packageSize2 = mRealTimeHeartRatePackage2
												.size();
										// 第一次获取相应数据包时要将差距保存起来
										if (mInitialPackageDistanceWith0 == -1) {
											// The first captured sequence becomes the offset, so
											// that packet lands at index 0. It is reset to -1 when
											// a capture starts and in destroyResource.
											mInitialPackageDistanceWith0 = frameSequence
													- 0;
										}
										// Fills the gap with null slots up to the target index.
										// For example, with offset 250, size 1 and one wrap,
										// sequence 5 gives 256 + 5 - 250 = 11, so nulls go into
										// slots 1 to 10 and the packet goes into slot 11.
										for (int i = packageSize2; i < 256
												* mReceive255TotalCount
												+ frameSequence
												- mInitialPackageDistanceWith0; i++) {
											mRealTimeHeartRatePackage2.add(i,
													null);
										}
										mRealTimeHeartRatePackage2
												.add((256 * mReceive255TotalCount
														+ frameSequence - mInitialPackageDistanceWith0),
														mCompletePackageData2);
									}
									// 序列号未按顺序增加，替换已有位置的数据包
								} else {
									// An out-of-order sequence overwrites the slot that its
									// computed index points at, when that slot exists, using the
									// same formula as the append branch.
									if (mDigestFlag2) {
										// The guards keep the overwrite inside slots that already
										// exist and skip it before the first captured packet has
										// set the offset.
										int index = 256 * mReceive255TotalCount
												+ frameSequence - mInitialPackageDistanceWith0;
										if (mInitialPackageDistanceWith0 != -1 && index >= 0
												&& index < mRealTimeHeartRatePackage2.size()) {
											mRealTimeHeartRatePackage2.set(index,
													mCompletePackageData2);
										}
									}
								}
								if (mDigestFlag2) {
									// The null padding lets the size jump past a multiple of 31,
									// so the countdown can skip a number.
									if (((mRealTimeHeartRatePackage2.size()) % 31) == 0) {
										mCountDown
												.setText((15 - mRealTimeHeartRatePackage2
														.size() / 31) + "");
									}
									// Uses <= 0 rather than == 0 because null padding can carry
									// the size past 465 in one step.
									if (15 - mRealTimeHeartRatePackage2.size()
											/ 31 <= 0) {
										// The flag is cleared on the main thread before the worker
										// starts, so this handler stops adding to the list while
										// the worker reads it; the worker clears it before posting.
										mDigestFlag2 = false;
										mLoadingDialog.show();
										if (mGenLocalHeartRateImageFlag) {
											new Thread() {
												@Override
												public void run() {
													super.run();
													generateHeartRatePicture();
												}
											}.start();
										} else {
											new Thread() {
												@Override
												public void run() {
													super.run();
													saveHeartRateBinData();
												}
											}.start();
										}
									}
								}
							}
							// 累加接收p1或p2的总个数
							if (mReceiveDataCount <= 1000) {
								mReceiveDataCount++;
							}
							// 当收到50条数据后，取消loading框
							if (mReceiveDataCount == 50) {
								mLoadingDialog.cancel();
							}
						}
					} else if (msg.what == DEAL_CLEAR_DATA) {
						// Clears the drawn trace without touching the capture buffers or the
						// sequence tracking.
						cardiograph12View.resetAllDataDouglas();
					}
				}
			};
			// Keeps the current value of the shared singleton. On a disconnect broadcast the
			// current value is compared with this one, and only a match leads to handling the
			// disconnect.
			mDisconnectedRandomInt = RandomIntToJudgeDisconnectedDevice
					.getInstance().nextInt();
		}
	}

	/**
	 * 将view保存到bitmap对象中
	 * 
	 * @param view
	 *            需要转换Bitmap对象的view对象
	 * @return
	 */
	private Bitmap convertViewToBitmap(View view) {
		// Sizes the bitmap from the layout params, not the measured size, so the view needs
		// positive fixed dimensions; MATCH_PARENT or WRAP_CONTENT would make createBitmap throw.
		// RGB_565 has no alpha channel.
		Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width,
				view.getLayoutParams().height, Bitmap.Config.RGB_565);
		Log.i("blb", "-------convert view's height, :"
				+ view.getLayoutParams().height + ", width: "
				+ view.getLayoutParams().width + ", getHeight:"
				+ view.getHeight());
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * 将Bitmap对象保存为文件
	 * 
	 * @param bitmap
	 * @param pictureName
	 */
	private File saveBitmap(Bitmap bitmap, String pictureName) {
		Log.e("lyj", "保存图片");
		// The /doctor/ folder is not created here. If creating or writing the file fails, the
		// stack trace is printed and null is returned.
		File f = new File(Environment.getExternalStorageDirectory() + "/doctor/",
				pictureName + ".png");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality value of 100 has no effect. Any existing file with
			// the same name is overwritten, and try-with-resources closes the stream on every
			// path.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			Log.i("lyj", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return f;
	}

	/**
	 * Every broadcast is ignored until startSearch sets mReceiveBluetoothAction. The registering
	 * activity is kept for unregistering in destroyResource.
	 */
	private void registerBluetoothReceiver(final Activity activity) {
		mStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String act = intent.getAction();
				if (mReceiveBluetoothAction) {
					if (act.equals(BluetoothDevice.ACTION_FOUND)) {
						foundDevice();
					}
					if (act.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

						// The static socket is used to tell whether discovery produced a
						// connection. Without one the failure status is reported and the loading
						// dialog is closed.
						if (ReceiveDataFromDevice.mBTSocket == null) {

							discoveryFinish(GET_SOCKET_FAILED);
							mLoadingDialog.cancel();
						} else {
							discoveryFinish(GET_SOCKET_SUCCESSFUL);
						}

					}
					if (act.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
						startDiscovery();
					}
					if (act.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) { // 连接建立
						// On a new link the start command is sent by judgeRemoteDeviceVersion,
						// before the subclass is told that the device connected.
						sendStartCMDToDevice(); // 发送开启心率数据传输命令
						connectedRemoteDevice();
					}
					if (act.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) { // 断开连接
						if (mDisconnectedRandomInt == RandomIntToJudgeDisconnectedDevice
								.getInstance().getValue()) {
							mReceiveDataFromDevice
									.releaseReadWriteRelevantProperty(); // 释放读写与通信断开有关的资源
							disconnectedRemoteDevice();
						}
					}
					if (act.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) { // 适配器的打开和关闭状态
						// Integer.MIN_VALUE as the default lands in the default branch when the
						// extra is missing.
						int blueState = intent.getIntExtra(
								BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
						switch (blueState) {
						case BluetoothAdapter.STATE_TURNING_ON:
							bluetoothOning();
							break;
						case BluetoothAdapter.STATE_ON: // 蓝牙已打开
							bluetoothOn();
							break;
						case BluetoothAdapter.STATE_TURNING_OFF:
							bluetoothOffing();
							break;
						case BluetoothAdapter.STATE_OFF:
							bluetoothOff();
							break;
						default:
							break;
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		// 找到设备的广播
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		// 开始查找
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		// 查找结束的广播
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// 设备连接状态改变的广播
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// 蓝牙适配器状态改变的广播
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// 注册广播接收器，接收并处理搜索结果
		try {
			// A registration failure is only logged, so broadcasts may never arrive while the rest
			// of the class keeps running.
			activity.registerReceiver(mStateReceiver, filter);
		} catch (Exception e) {
			Log.i("blb", "-------register recevier exception error");
		}
	}

	/**
	 * Needs real-time mode, because mReceiveDataFromDevice exists only then. The sequence reset
	 * makes the first packet of the new session be drawn without an order check.
	 */
	public void startSearch() {
		mReceiveBluetoothAction = true;
		// 进行蓝牙的搜索与连接
		mReceiveDataFromDevice.startBTSearch();
		mLastReceiveDataFrameSequence = -1; // 每次查找时，都恢复-1初始化值
		mReceive255TotalCount = 0; // 恢复255数量为初始值0
		mReceiveDataCount = 0;
		// The dialog closes at the 50th packet or when discovery ends without a socket.
		mLoadingDialog.show();
	}

	/**
	 * 发送开启数据传输命令
	 */
	private void sendStartCMDToDevice() {
		mReceiveDataFromDevice.judgeRemoteDeviceVersion();
	}

	/**
	 * 发送停止数据传输命令
	 */
	private void sendEndCMDToDevice() {
		mReceiveDataFromDevice.sendEndCmdToDevice();
	}

	/**
	 * Does nothing in simulation mode. In real-time mode it clears both capture buffers, ends and
	 * releases the device link, unregisters the receiver, finishes the activity, and drops the
	 * static handler.
	 */
	public void destroyResource() {
		if (mRealTime_Simulation) {
			mDigestFlag1 = false;
			if (mRealTimeHeartRatePackage != null
					&& mRealTimeHeartRatePackage.size() != 0) {
				mRealTimeHeartRatePackage.clear();
			}
			if (AppBluetoothMsg.g_receiveDataFromDevice != null) {
				AppBluetoothMsg.g_receiveDataFromDevice.sendEndCmdToDevice();
				AppBluetoothMsg.g_receiveDataFromDevice.destroy();
				AppBluetoothMsg.g_receiveDataFromDevice = null;
			}
			if (AppBluetoothMsg.g_reviewActivity != null) {
				
				try {
					AppBluetoothMsg.g_reviewActivity
							.unregisterReceiver(mStateReceiver);
				} catch (Exception e) {
					Log.i("blb", "unregister receiver error");
				}
				AppBluetoothMsg.g_reviewActivity.finish();
				AppBluetoothMsg.g_reviewActivity = null;
			}
			if (mHandlerPreView != null) {
				mHandlerPreView = null;
			}
			mDigestFlag2 = false;
			mInitialPackageDistanceWith0 = -1;
			mReceive255TotalCount = 0;
			mLastReceiveDataFrameSequence = -1;

			if (AppBluetoothMsg.g_receiveDataFromDevice != null) {
				AppBluetoothMsg.g_receiveDataFromDevice.sendEndCmdToDevice();
				AppBluetoothMsg.g_receiveDataFromDevice.destroy();
				AppBluetoothMsg.g_receiveDataFromDevice = null;
			}
			if (mRealTimeHeartRatePackage2 != null
					&& mRealTimeHeartRatePackage2.size() != 0) {
				mRealTimeHeartRatePackage2.clear();
			}
			if (AppBluetoothMsg.g_reviewActivity != null) {
				try {
					AppBluetoothMsg.g_reviewActivity
							.unregisterReceiver(mStateReceiver);
				} catch (Exception e) {
					Log.i("blb", "unregister receiver error");
				}
				AppBluetoothMsg.g_reviewActivity.finish();
				AppBluetoothMsg.g_reviewActivity = null;
			}
			if (mHandlerPreView != null) {
				mHandlerPreView = null;
			}
			// Setting the version to 0 makes both packet branches of the preview handler ignore
			// any further packet messages.
			AppBluetoothMsg.g_remoteDeviceVersion = 0;

		}
	}

}
