/*
 * Runs one ECG capture session as an activity that returns a result to its caller. It checks the
 * caller's extras, asks a server for the remaining service counts when online, searches for and
 * connects to a Bluetooth device, records data, and then either uploads the recorded .bin file or
 * ends offline. A Handler bound to the main thread is the hub. OkHttp callbacks on worker threads
 * send it message codes, and it shows dialogs, fills mResultIntent, calls setResult(101, ...) and
 * posts FINISH_SIGNAL to close. mResultIntent is shared by validation, device callbacks and
 * network callbacks, so onCreate creates it before parsing extras, builds the UI, and only then
 * starts the service check or the device search.
 */
package com.zenmevel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmevel.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tools.GetAgeFromBirthday;
import tools.InteractPreViewData;
import tools.MeasurParaBean;
import tools.PrintBeanInfo;
import tools.SelfDialogs;
import tools.ValidateSourceInfo;

/**
 * Every exit path puts a notify_msg code into mResultIntent and returns it with result code 101,
 * then closes the activity with a delayed FINISH_SIGNAL.
 */
public class DigestMainActivity extends BaseActivity
{
	/**
	 * Status labels looked up by resource name in initialProperties and written from the
	 * InteractPreViewData callbacks, which update them as the device reports changes.
	 */
	private TextView mHeartRateData;
	private TextView mBlueToothStatus;
	private TextView mLeadFallStatus;
	private TextView mPowerStatus;
	private TextView mDigestPicture;
	private TextView mExitView;
	
	/**
	 * mExitDialog, mDeviceDisconnectedDialog and the yes buttons of the status dialogs close the
	 * activity; mServiceNoticeDialog gets a new message and yes listener each time it is shown.
	 */
	private SelfDialogs mExitDialog;
	private SelfDialogs mDataDigestFinish;
	private SelfDialogs mServiceNoticeDialog;
	private SelfDialogs mDeviceDisconnectedDialog;
	
	/**
	 * Shown while an upload runs; the Handler cancels it when UPLOAD_BIN_FILE_SUCCESS or
	 * UPLOAD_BIN_FILE_FAILED arrives.
	 */
	private Dialog mLoadingDialog;
	private InteractPreViewData mInteractPreViewData;
	
	/**
	 * Collects every extra returned to the caller; it is created in onCreate before
	 * getPropertyFromIntent, which writes error codes into it.
	 */
	private Intent mResultIntent;
	
	/**
	 * Set from System.currentTimeMillis() when capture starts; uploadFile rebuilds the file name
	 * from it, so a prefix of 123456 uploads "123456.bin" from the external storage "/doctor/"
	 * folder.
	 */
	private long mBinFileNamePreFix;
	
	private String mUserName;
	/**
	 * initialProperties prints "1" as male and any other value as female.
	 */
	private String mSex;  //1--male  2--female
	private String mBirthday;
	private String mPhoneNumber;
	/**
	 * Picks the server: 0 selects mTestWebServer1, and in the upload dialog 1 selects mWebServer.
	 */
	private int mEcgMode;
	private String mUserId;
	
	private PrintBeanInfo mPrintBeanInfo;
	
	private String mBodySituation;
	/**
	 * Chooses the flow in onCreate and which yes button the finish dialog gets; it stays 0 when
	 * the extra is missing.
	 */
	private int mUploadEcgData;
	private int mPaceMaker;//0――无起搏器;1――有起搏器
	private String mAppId;
	private String mAppSecret;
	private String mEcgCardNo;
	private String mEcgCardKey;
	private String mAppEcgId;
	
	private String mMemberId;
	private String mUserIdCard;
	private int mAverageHeartRate;
	/**
	 * When 1, initialProperties builds mPrintBeanInfo and capture is asked to render a local
	 * image; offline mode forces it to 1.
	 */
	private int mGenLocalImageFlag;
	
	/**
	 * Numeric strings taken from the sdk.start response; the Handler compares them with
	 * Integer.parseInt and echoes them into the result.
	 */
	private String mServerStopDate;
	private String mServerTotalNum;
	private String mServerUsedNum;
	
	/**
	 * Filled from the same "data" object of the sdk.start response as the counts above.
	 */
	private String mServerStartDate;
	private String mVerifyTotalNum;
	private String mVerifyUsedNum;
	private String mEcgServiceId;
	private String mEcgServiceKey;
	/**
	 * Message codes for mHandlerNotifyResult; they only need to differ from each other.
	 */
	private static final int UPLOAD_BIN_FILE_SUCCESS=121;
	private static final int UPLOAD_BIN_FILE_FAILED=122;
	private static final int FINISH_SIGNAL=123;
	private static final int GET_SERVER_COUNT_SUCCESS=124;
	private static final int GET_SERVER_COUNT_FAILED=125;
	/**
	 * Turns on the extra logging; it stays false unless every extra is valid and "show_log" is
	 * true.
	 */
	private boolean mLogFlag;
	/**
	 * Sent as the "sdk_version" form field on upload.
	 */
	private static final String SDK_VERSION="0.9.1";

	private static final String mTestWebServer="https://knx.ecg-platform.example/agent_sdk/0_1_0/sdk/";
	/**
	 * requestServerGetServerCount uses mTestWebServer1 when mEcgMode is 0 and mWebServer for any
	 * other mode.
	 */
	private static final String mTestWebServer1="https://api.ecg-platform.example/api/sdk/0_1_0/";
	private static final String mWebServer="https://axd.ecg-platform.example/api/sdk/0_1_0/";
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
	 * thread, so the branches below may touch views and dialogs even when the message comes from
	 * an OkHttp thread.
	 */
	private Handler mHandlerNotifyResult=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what== UPLOAD_BIN_FILE_SUCCESS)
			{
				mLoadingDialog.cancel();
				// FINISH_SIGNAL is delayed 300 ms on this same thread, so setResult below still
				// runs before finish().
				mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
				mResultIntent.putExtra("notify_msg",11500);//成功
				// msg.obj holds the raw response body of the upload.
				mResultIntent.putExtra("upload_result",(String)msg.obj);//成功
				setResult(101, mResultIntent);
				
				// Releasing it here and nulling it stops onDestroy from destroying it a second
				// time.
				if(mInteractPreViewData!=null)
				{
					mInteractPreViewData.destroyResource();
					mInteractPreViewData=null;
				}
			}
			else if(msg.what== UPLOAD_BIN_FILE_FAILED)
			{
				mLoadingDialog.cancel();
				mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
				mResultIntent.putExtra("notify_msg",11401);//上传失败
				mResultIntent.putExtra("upload_result",(String)msg.obj);
				setResult(101, mResultIntent);
			}
			else if(msg.what== FINISH_SIGNAL)
			{
				finish();
			}
			else if(msg.what== GET_SERVER_COUNT_FAILED)
			{
				//弹出窗口，提示信息
				mServiceNoticeDialog.setMessage("获取服务次数失败");
				mServiceNoticeDialog.setYesOnclickListener("我知道了", new SelfDialogs.onYesOnclickListener()
				{
					@Override
					public void onYesClick()
					{
						mServiceNoticeDialog.dismiss();
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
				});
				mServiceNoticeDialog.show();
			}
			else if(msg.what== GET_SERVER_COUNT_SUCCESS)
			{
				//检测有效期和所剩次数是否可以继续使用服务，弹出窗口，提示信息
				mResultIntent.putExtra("service_stop_date",mServerStopDate);
				mResultIntent.putExtra("service_total_num",mServerTotalNum);
				mResultIntent.putExtra("service_used_num",mServerUsedNum);

				Log.i("blb","----total num:"+mServerTotalNum+", used num :"+mServerUsedNum);

				if(Integer.parseInt(mServerTotalNum)<=Integer.parseInt(mServerUsedNum))
				{
					mServiceNoticeDialog.setMessage("心电采集次数已经用完");
					mServiceNoticeDialog.setYesOnclickListener("我知道了", new SelfDialogs.onYesOnclickListener()
					{
						@Override
						public void onYesClick()
						{
							mServiceNoticeDialog.dismiss();
							mResultIntent.putExtra("notify_msg",11302);//次数已经用完
							setResultIntent_Exit();
						}
					});
					mServiceNoticeDialog.show();
				}
				else
				{
					// checkStopDate returns false when the stop date is today or already past, and
					// also when it cannot be parsed.
					if(!checkStopDate(mServerStopDate))
					{
						mServiceNoticeDialog.setMessage("心电服务已到期");
						mServiceNoticeDialog.setYesOnclickListener("我知道了", new SelfDialogs.onYesOnclickListener()
						{
							@Override
							public void onYesClick()
							{
								mServiceNoticeDialog.dismiss();
								mResultIntent.putExtra("notify_msg",11303);//服务已到期
								setResultIntent_Exit();
							}
						});
						mServiceNoticeDialog.show();
					}
					else
					{
						// Shows the total count, the used count and the stop date, and lets the
						// user start collection.
						mServiceNoticeDialog.setMessage("总次数"+mServerTotalNum+", 已用"+mServerUsedNum+"次, 到期时间："+mServerStopDate);
						mServiceNoticeDialog.setYesOnclickListener("开始采集", new SelfDialogs.onYesOnclickListener()
						{
							@Override
							public void onYesClick()
							{
								mServiceNoticeDialog.dismiss();
								mInteractPreViewData.startSearch();
							}
						});
						mServiceNoticeDialog.show();
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.i("blb","心电图-------get package name:"+this.getPackageName());
		setContentView(R.layout.digest_activity_main);

		requestPermission();

		mResultIntent=new Intent();
		// On failure this has already set the result and scheduled finish() after 500 ms; onCreate
		// still builds the UI but starts neither the server check nor the search.
		boolean checkResult=getPropertyFromIntent(this.getIntent());
		
		// Must follow getPropertyFromIntent, because it reads mGenLocalImageFlag, mSex, mBirthday
		// and mUploadEcgData set there.
		initialProperties();
		if(mLogFlag)
		{
			try
			{
				Log.i("blb","心电图--------getPackage:"+this.getPackageName()+", manifest package:"+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName+", context:"+this.getApplicationContext().getPackageName());
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		Log.i("blb","心电图-------checkResult:"+checkResult);

		if(checkResult)
		{
			// Online mode waits for the service counts; the search starts only from the
			// GET_SERVER_COUNT_SUCCESS dialog.
			if(mUploadEcgData==1)
			{
				requestServerGetServerCount();
			}
			else if(mUploadEcgData==0)
			{
				// Offline mode needs no server, so the user can start the search straight away.
				mServiceNoticeDialog.setMessage("心电采集离线模式准备就绪");
				mServiceNoticeDialog.setYesOnclickListener("开始采集", new SelfDialogs.onYesOnclickListener()
				{
					@Override
					public void onYesClick()
					{
						mServiceNoticeDialog.dismiss();
						mInteractPreViewData.startSearch();
					}
				});
				mServiceNoticeDialog.show();
			}
		}
	}

	public void requestPermission()
	{
	}

	
	
	/**
	 * Releases the capture resources unless the upload-success branch has already released them
	 * and set the field to null.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mInteractPreViewData!=null)
		{
			mInteractPreViewData.destroyResource();
		}
	}
	/**
	 * Callers put their notify_msg code into mResultIntent first; this returns it with code 101
	 * and closes the activity after 500 ms.
	 */
	private void setResultIntent_Exit()
	{
		setResult(101, mResultIntent);
		mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,500);
	}
	
	/**
	 * Builds the print info, views, dialogs and the capture object, and wires each click and
	 * callback to the shared dialogs and the Handler.
	 */
	private void initialProperties()
	{
		if(mGenLocalImageFlag==1)
		{
			mPrintBeanInfo=new PrintBeanInfo();
			mPrintBeanInfo.setPrintTitle("心电图报告");
			mPrintBeanInfo.setVersionData("心电图");
			mPrintBeanInfo.setSex(mSex.equalsIgnoreCase("1")?"男":"女");
			// If the birthday cannot be turned into an age, the age stays unset and the report is
			// still built.
			try
			{
				mPrintBeanInfo.setAge(""+GetAgeFromBirthday.getAge(GetAgeFromBirthday.parse(mBirthday)));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			mPrintBeanInfo.setName(""+mUserName);
			mPrintBeanInfo.setPhoneNumber(""+mPhoneNumber);
			mPrintBeanInfo.setStatusBeforeTest(""+mBodySituation);
		}
		
		
		// Views are resolved by name at run time in the current package through getIdentifier, not
		// through R.id constants.
		mHeartRateData=(TextView) findViewById(this.getResources().getIdentifier("heartRate", "id", this.getPackageName()));
		mBlueToothStatus=(TextView) findViewById(this.getResources().getIdentifier("bluetoothStatus", "id", this.getPackageName()));
		mLeadFallStatus=(TextView) findViewById(this.getResources().getIdentifier("leadFallStatus", "id", this.getPackageName()));
		mPowerStatus=(TextView) findViewById(this.getResources().getIdentifier("powerStatus", "id", this.getPackageName()));
		mDigestPicture=(TextView) findViewById(this.getResources().getIdentifier("digestPicture", "id", this.getPackageName()));
		mExitView=(TextView) findViewById(this.getResources().getIdentifier("wr_exit", "id", this.getPackageName()));
		
		LayoutInflater layoutInflater=LayoutInflater.from(this);  
        	View loadingLayout=layoutInflater.inflate(this.getResources().getIdentifier("wr_loading_layout", "layout", this.getPackageName()), null);
		// onKeyDown swallows Back, and together with setCanceledOnTouchOutside(false) this leaves
		// the Handler's cancel() as the only way to close the loading dialog.
		mLoadingDialog=new Dialog(this,this.getResources().getIdentifier("wr_common_dialog", "style", this.getPackageName()) )
		{
			@Override
		    public boolean onKeyDown(int keyCode, KeyEvent event) 
			{
		        if (keyCode == KeyEvent.KEYCODE_BACK) 
		        {
		       	 	Log.i("blb", "-----key event back");
		       	 	return true;
		        } 
		        else
		        {
		        	return super.onKeyDown(keyCode, event);
		        }
			}
		};
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setContentView(loadingLayout);
		Window dialogWindow = mLoadingDialog.getWindow();
		// Removes the decor padding and centres the dialog window.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.gravity =Gravity.CENTER;
		dialogWindow.setAttributes(params);
		
		// Its message reads that no ECG device was found; discoveryFinish shows it when it
		// receives 1, and confirming closes the activity.
		mExitDialog=new SelfDialogs(this,false);
		mExitDialog.setMessage("没有搜索到心电设备!");
		mExitDialog.setYesOnclickListener("我知道了", new SelfDialogs.onYesOnclickListener()
		{
			@Override
			public void onYesClick()
			{
				mExitDialog.dismiss();
				finish();
			}
		});

		mServiceNoticeDialog=new SelfDialogs(this,false);

		// Shown after a disconnect; confirming closes the activity.
		mDeviceDisconnectedDialog=new SelfDialogs(this,false);
		mDeviceDisconnectedDialog.setMessage("心电设备已经断开");
		mDeviceDisconnectedDialog.setYesOnclickListener("我知道了", new SelfDialogs.onYesOnclickListener()
		{
			@Override
			public void onYesClick()
			{
				mDeviceDisconnectedDialog.dismiss();
				finish();
			}
		});


		// Closes the activity after 300 ms without touching the result, so the caller gets
		// whatever result was set earlier, or RESULT_CANCELED if none was.
		mExitView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
			}
		});
		
		// Anonymous subclass whose overrides turn device events into label text and dialogs; it is
		// built with the view ids of the drawing area and the root view, looked up by name.
		mInteractPreViewData=new InteractPreViewData(this,this.getResources().getIdentifier("digestMainView", "id", this.getPackageName()),this.getResources().getIdentifier("wr_rootView", "id", this.getPackageName()),"cc1612",null,true,2)
		{
			@Override
			public void refreshPower_LeadFall(int pwStatus, int[] lfStatus)
			{
				// Power levels 0 to 4 map to labels from empty to full; any other value leaves the
				// label unchanged.
				if(pwStatus==0)
				{
					mPowerStatus.setText("没电");
				}
				else if(pwStatus==1)
				{
					mPowerStatus.setText("低电量");
				}
				else if(pwStatus==2)
				{
					mPowerStatus.setText("中电量");
				}
				else if(pwStatus==3)
				{
					mPowerStatus.setText("高电量");
				}
				else if(pwStatus==4)
				{
					mPowerStatus.setText("满电量");
				}

				// Each index whose flag is 1 adds its lead label plus a comma, and indices above 7
				// add nothing. Example: {0,1,0,0,1,0,0,0} builds "2,V3,".
				String leadFallStatusString=new String("");
				for(int i=0; i<lfStatus.length;i++)
				{
					if(lfStatus[i]==1)
					{
						switch(i)
						{
							case 0:leadFallStatusString+="1,";break;
							case 1:leadFallStatusString+="2,";break;
							case 2:leadFallStatusString+="V1,";break;
							case 3:leadFallStatusString+="V2,";break;
							case 4:leadFallStatusString+="V3,";break;
							case 5:leadFallStatusString+="V4,";break;
							case 6:leadFallStatusString+="V5,";break;
							case 7:leadFallStatusString+="V6,";break;
						}
					}
				}
				
				// The string is never null here, so this only tests for at least one detached
				// lead.
				boolean hasLFItem=(leadFallStatusString!=null)&(leadFallStatusString.length()==0?false:true);
				if(hasLFItem)
				{
					// Drops the trailing comma before adding the suffix, so "2,V3," becomes "2,V3"
					// followed by the detached-leads text.
					leadFallStatusString=leadFallStatusString.substring(0, leadFallStatusString.length()-1);
					leadFallStatusString+="导联脱落";
				}
				else
				{
					leadFallStatusString="导连正常";
				}
				mLeadFallStatus.setText(leadFallStatusString);
			}
			@Override
			public void foundDevice()
			{
			}
			@Override
			public void discoveryFinish(int found)
			{
				// Only the value 1 shows the exit dialog; any other value leaves the screen as it
				// is.
				if(found==1)
				{
					mExitDialog.show();
				}
			}
			@Override
			public void startDiscovery()
			{
				mBlueToothStatus.setText("搜索中");
			}
			@Override
			public void connectedRemoteDevice()
			{
				mBlueToothStatus.setText("已连接");
			}
			@Override
			public void disconnectedRemoteDevice()
			{
				mBlueToothStatus.setText("已断开");
				mLeadFallStatus.setText("---");
				mPowerStatus.setText("---");
				// Waits one second on the calling thread after resetting the labels and before
				// showing the dialog.
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				mDeviceDisconnectedDialog.show();
			}
			@Override
			public void bluetoothOffing()
			{
				mBlueToothStatus.setText("蓝牙正在关闭");
			}
			@Override
			public void bluetoothOff()
			{
				mBlueToothStatus.setText("蓝牙已关闭");
			}
			@Override
			public void bluetoothOning()
			{
				mBlueToothStatus.setText("蓝牙正在打开");
			}
			@Override
			public void bluetoothOn()
			{
				mBlueToothStatus.setText("蓝牙已打开");
			}
			@Override
			public void heartRateChangeCallBack(int heartRate)
			{
				com.zenmevel.util.LogUtil.i("心电图-->heartRateChangeCallBack:"+heartRate);
				mHeartRateData.setText(heartRate+"bpm");
			}

			// Stores the average heart rate and the image path in the result, keeps the average
			// for the upload, and lets the user choose what happens next.
			@Override
			public void pictureIsReady(String filePath, int averageHeartRate)
			{
				com.zenmevel.util.LogUtil.i("心电图-->pictureIsReady--averageHeartRate:"+averageHeartRate+", absPath:"+filePath);
				mResultIntent.putExtra("average_heart_rate", averageHeartRate);
				mAverageHeartRate=averageHeartRate;
				mResultIntent.putExtra("initial_ecg_url", filePath);

				Log.i("blb","----------picture is ready。 ");

				mDataDigestFinish.show();
			}

			// Same as pictureIsReady, except that no image exists, so initial_ecg_url is returned
			// empty.
			@Override
			public void binFileIsReady(String filePath, int averageHeartRate)
			{
				com.zenmevel.util.LogUtil.i("心电图-->binFileIsReady--averageHeartRate:"+averageHeartRate+", absPath:"+filePath);
				mResultIntent.putExtra("average_heart_rate", averageHeartRate);
				mAverageHeartRate=averageHeartRate;
				mResultIntent.putExtra("initial_ecg_url", "");

				Log.i("blb","-----------bin file is ready");

				mDataDigestFinish.show();
			}
		};
		
		// The button stays disabled until the user picks "continue" in the finish dialog. The new
		// prefix names the file that capture writes and that uploadFile later reads.
		mDigestPicture.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDigestPicture.setClickable(false);
				mBinFileNamePreFix=System.currentTimeMillis();
				mInteractPreViewData.startDigestHeartRateData(mBinFileNamePreFix,mPrintBeanInfo,mGenLocalImageFlag==1);
			}
		});
		
		// Its yes button depends on the mode chosen below, while its no button always resumes
		// capture.
		mDataDigestFinish=new SelfDialogs(this,true);
		mDataDigestFinish.setMessage("采集成功，心电报告已经生成");

		if(mUploadEcgData==1)
		{
			// Online mode uploads the newly captured file; the loading dialog stays up until the
			// Handler receives the upload result.
			mDataDigestFinish.setYesOnclickListener("上传心电文件", new SelfDialogs.onYesOnclickListener()
			{
				@Override
				public void onYesClick()
				{
					mDataDigestFinish.dismiss();
					mLoadingDialog.show();

					// uploadFile builds the file body and the client, so it runs on its own thread
					// rather than on the main thread.
					new Thread()
					{
						public void run()
						{
							super.run();
							// Mode 0 uploads to mTestWebServer1 and mode 1 to mWebServer, using
							// the same prefix set when capture started.
							if (mEcgMode == 0)
							{
								uploadFile(mTestWebServer1, Environment.getExternalStorageDirectory() + "/doctor/", mBinFileNamePreFix + ".bin", mAverageHeartRate);
							} else if (mEcgMode == 1)
							{
								uploadFile(mWebServer, Environment.getExternalStorageDirectory() + "/doctor/", mBinFileNamePreFix + ".bin", mAverageHeartRate);
							}
						}
					}.start();
				}
			});
		}
		else if(mUploadEcgData==0)
		{
			// Offline mode returns the result at once and closes the activity, with no server
			// contact.
			mDataDigestFinish.setYesOnclickListener("结束采集", new SelfDialogs.onYesOnclickListener()
			{
				@Override
				public void onYesClick()
				{
					mResultIntent.putExtra("notify_msg",11501);//结束采集
					setResult(101, mResultIntent);
					mDataDigestFinish.dismiss();
					mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
				}
			});
		}
		// Lets the user record again; the next click stamps a new prefix, so the next file gets a
		// new name.
		mDataDigestFinish.setNoOnclickListener("继续采集", new SelfDialogs.onNoOnclickListener()
		{
			@Override
			public void onNoClick()
			{
				mDataDigestFinish.dismiss();
				mDigestPicture.setClickable(true);
			}
		});
	}
	
	/**
	 * Checks the extras in a fixed order, and the first failure stores its code, schedules the
	 * exit and returns false. Codes rise by one per check, from 11200 for upload_ecg_data to 11215
	 * for app_ecg_id. Example: a valid name with an invalid sex gives 11202, and no later check
	 * runs.
	 */
	private boolean getPropertyFromIntent(Intent sourceIntent)
	{
		boolean succeed=false;

		mUploadEcgData=sourceIntent.getIntExtra("upload_ecg_data", 0);  //0--离线  1--在线

		Log.i("blb","心电图-------mUploadEcgData:"+mUploadEcgData);

		// The int is passed to the validator as a decimal string, for example 1 becomes "1".
		if(!ValidateSourceInfo.isValidUploadEcgDataParam(""+mUploadEcgData))
		{
			Log.i("blb","心电图-------isValidUploadEcgDataParam");
			mResultIntent.putExtra("notify_msg",11200);
			setResultIntent_Exit();
		}
		else
		{
			Log.i("blb","心电图-------getPropertyFromIntent001");
			mUserName = sourceIntent.getStringExtra("user_name");
			if (!ValidateSourceInfo.isValidUserName(mUserName))
			{
				Log.i("blb","心电图-------getPropertyFromIntent002");
				mResultIntent.putExtra("notify_msg", 11201);
				setResultIntent_Exit();
			}
			else
			{
				Log.i("blb","心电图-------getPropertyFromIntent003");
				mSex = sourceIntent.getStringExtra("sex");
				if (!ValidateSourceInfo.isValidSex(mSex))
				{
					mResultIntent.putExtra("notify_msg", 11202);
					setResultIntent_Exit();
				}
				else
				{
					Log.i("blb","心电图-------getPropertyFromIntent004");
					mBirthday = sourceIntent.getStringExtra("birthday");
					if (!ValidateSourceInfo.isValidDate(mBirthday))
					{
						Log.i("blb","心电图-------getPropertyFromIntent005");
						mResultIntent.putExtra("notify_msg", 11203);
						setResultIntent_Exit();
					}
					else
					{
						Log.i("blb","心电图-------getPropertyFromIntent006");
						mPhoneNumber = sourceIntent.getStringExtra("phone_number");
						if (!ValidateSourceInfo.isValidPhone(mPhoneNumber))
						{
							Log.i("blb","心电图-------getPropertyFromIntent007");
							mResultIntent.putExtra("notify_msg", 11204);
							setResultIntent_Exit();
						}
						else
						{
							Log.i("blb","心电图-------getPropertyFromIntent008");
							// A missing extra reads as -1, which the validator receives as "-1".
							mPaceMaker = sourceIntent.getIntExtra("pacemaker_ind", -1);//0――无起搏器;1――有起搏器
							if (!ValidateSourceInfo.isValidPaceMaker(""+mPaceMaker))
							{
								Log.i("blb","心电图-------getPropertyFromIntent009");
								mResultIntent.putExtra("notify_msg", 11205);
								setResultIntent_Exit();
							}
							else
							{
								mBodySituation = sourceIntent.getStringExtra("phys_sign");
								if (!ValidateSourceInfo.isValidPhysicSign(mBodySituation))
								{
									Log.i("blb","心电图-------getPropertyFromIntent0010");
									mResultIntent.putExtra("notify_msg", 11206);
									setResultIntent_Exit();
								}
								else
								{
									// app_id through app_ecg_id are read and checked only in
									// online mode; offline they stay null.
									if (mUploadEcgData == 1)   //在线模式
									{
										Log.i("blb","心电图-------getPropertyFromIntent0011");
										mAppId = sourceIntent.getStringExtra("app_id");
										if (!ValidateSourceInfo.isValidAppId(mAppId))
										{
											Log.i("blb","心电图-------getPropertyFromIntent0012");
											mResultIntent.putExtra("notify_msg", 11207);
											setResultIntent_Exit();
										}
										else
										{
											mAppSecret = sourceIntent.getStringExtra("app_secret");
											if (!ValidateSourceInfo.isValidAppSecret(mAppSecret))
											{
												Log.i("blb","心电图-------getPropertyFromIntent013");
												mResultIntent.putExtra("notify_msg", 11208);
												setResultIntent_Exit();
											}
											else
											{
												mUserId = sourceIntent.getStringExtra("user_id");
												if (!ValidateSourceInfo.isValidUserId(mUserId))
												{
													Log.i("blb","心电图-------getPropertyFromIntent014");
													mResultIntent.putExtra("notify_msg", 11209);
													setResultIntent_Exit();
												}
												else
												{
													mUserIdCard = sourceIntent.getStringExtra("id_card");
													if (!ValidateSourceInfo.isValidUserIdCard(mUserIdCard))
													{
														mResultIntent.putExtra("notify_msg", 11210);
														setResultIntent_Exit();
														Log.i("blb","心电图-------getPropertyFromIntent015");
													}
													else
													{
														mEcgMode = sourceIntent.getIntExtra("ecg_mode", 0);
														if (!ValidateSourceInfo.isValidEcgMode(""+mEcgMode))
														{
															mResultIntent.putExtra("notify_msg", 11211);
															setResultIntent_Exit();
															Log.i("blb","心电图-------getPropertyFromIntent016");
														}
														else
														{
															mGenLocalImageFlag = sourceIntent.getIntExtra("gen_local_ecg_report", 0);
															if (!ValidateSourceInfo.isValidGenLocalEcgReport(""+mGenLocalImageFlag))
															{
																mResultIntent.putExtra("notify_msg", 11212);
																setResultIntent_Exit();
																Log.i("blb","心电图-------getPropertyFromIntent017");
															}
															else
															{
																mEcgCardNo = sourceIntent.getStringExtra("ecg_card_no");
																if (!ValidateSourceInfo.isValidEcgCardNo(mEcgCardNo))
																{
																	mResultIntent.putExtra("notify_msg", 11213);
																	setResultIntent_Exit();
																	Log.i("blb","心电图-------getPropertyFromIntent018");
																}
																else
																{
																	mEcgCardKey = sourceIntent.getStringExtra("ecg_card_key");
																	if (!ValidateSourceInfo.isValidEcgCardKey(mEcgCardKey))
																	{
																		mResultIntent.putExtra("notify_msg", 11214);
																		setResultIntent_Exit();
																		Log.i("blb","心电图-------getPropertyFromIntent019");
																	}
																	else
																	{
																		mAppEcgId = sourceIntent.getStringExtra("app_ecg_id");
																		if (!ValidateSourceInfo.isValidAppEcgId(mAppEcgId))
																		{
																			mResultIntent.putExtra("notify_msg", 11215);
																			setResultIntent_Exit();
																			Log.i("blb","心电图-------getPropertyFromIntent020");
																		}
																		else
																		{
																			succeed=true;
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
									else
									{
										// Offline mode always renders a local image, so
										// initialProperties builds mPrintBeanInfo.
										if (mUploadEcgData == 0)
										{
											mGenLocalImageFlag = 1;//强制本地生成心电图
										}
										
										succeed=true;
									}
								
									// the log flag is only read once every parameter is valid
									if(succeed)
									{
										mLogFlag=sourceIntent.getBooleanExtra("show_log",false);
									}
								}
							}
						}
					}
				}	
			}
		}

		return succeed;
	}
	
	/**
	 * Posts a multipart form with method "sdk.start" carrying the app, card and user details. The
	 * call is queued, so the callbacks run on an OkHttp thread: they only write fields and the
	 * result, then post a code to the Handler, which does the UI work.
	 */
	private void requestServerGetServerCount()
	{
		Log.i("blb","心电图---app user id:"+mUserId);
		RequestBody requestBody=null;
		
		String urlSource;
		if(mEcgMode==0)
			urlSource=mTestWebServer1;
		else
			urlSource=mWebServer;
		
		requestBody=new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("app_id",mAppId)
				.addFormDataPart("app_secret",mAppSecret)
				.addFormDataPart("method","sdk.start")
				.addFormDataPart("ecg_card_no",mEcgCardNo)
				.addFormDataPart("ecg_card_key",mEcgCardKey)
				.addFormDataPart("user_name",mUserName)
				.addFormDataPart("sex",mSex)
				.addFormDataPart("birthday",mBirthday)
				.addFormDataPart("phone_number",mPhoneNumber)
				.addFormDataPart("app_user_id",mUserId)
				.addFormDataPart("id_card",mUserIdCard)
				.build();

		Request request=new Request.Builder()
                .url(urlSource)
                .post(requestBody)
                .build();
		
		// A new client is built for each call, with a 10 s connect timeout and a 15 s write
		// timeout; the read timeout keeps OkHttp's default.
		okhttp3.OkHttpClient.Builder httpBuidler=new okhttp3.OkHttpClient.Builder();
		OkHttpClient okHttpClient=httpBuidler
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(15,TimeUnit.SECONDS)
				.build();
		Call call=okHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				Log.i("blb","心电图---e:"+e.getMessage());
				if(mLogFlag)
				{
					Log.i("blb","心电图---------request server count's response failed:"+e.getMessage());
				}
				mResultIntent.putExtra("notify_msg",11301);//获取服务次数失败
				setResult(101, mResultIntent);
				mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				Log.i("blb","心电图---onResponse");
				// The body can be read only once, so the string is kept for logging and parsing.
				String responseStr=response.body().string();
				Log.i("blb","心电图---responseStr:"+responseStr);
				if(mLogFlag)
				{
					Log.i("blb","心电图-------request server count's response string:"+responseStr);
				}
				try
				{
					JSONObject jsonObject=new JSONObject(responseStr);
					if(mLogFlag)
					{
						Log.i("blb","--------response object result:"+jsonObject.toString());
					}
					// Code 0 stores the counts, stop date and member_id used later by uploadFile
					// before the success message is posted, so the Handler sees the new values.
					if(jsonObject.optInt("code")==0)
					{
						if(mLogFlag)
						{
							Log.i("blb","----------response successful");
						}
						
						JSONObject resultObj=jsonObject.optJSONObject("data");
						mServerTotalNum=resultObj.optString("diag_total_num");
						mServerUsedNum=resultObj.optString("diag_used_num");
						mServerStopDate=resultObj.optString("stop_date");
						
						mServerStartDate=resultObj.optString("start_date");
						mVerifyTotalNum=resultObj.optString("verify_total_num");
						mVerifyUsedNum=resultObj.optString("verify_used_num");
						mEcgServiceId=resultObj.optString("ecg_service_id");
						mEcgServiceKey=resultObj.optString("ecg_service_key");
						mMemberId=resultObj.optString("member_id");
						
						Message msg=mHandlerNotifyResult.obtainMessage();
						msg.what=GET_SERVER_COUNT_SUCCESS;
						mHandlerNotifyResult.sendMessage(msg);
					}
					else if(jsonObject.optInt("code")==11001)
					{
						mResultIntent.putExtra("notify_msg",11001);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
					else if(jsonObject.optInt("code")==11002)
					{
						mResultIntent.putExtra("notify_msg",11002);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
					else if(jsonObject.optInt("code")==11003)
					{
						mResultIntent.putExtra("notify_msg",11003);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
					else if(jsonObject.optInt("code")==11004)
					{
						mResultIntent.putExtra("notify_msg",11004);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
					else if(jsonObject.optInt("code")==11005)
					{
						mResultIntent.putExtra("notify_msg",11005);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
					else if(jsonObject.optInt("code")==11006)
					{
						mResultIntent.putExtra("notify_msg",11006);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
					else if(jsonObject.optInt("code")==11011)
					{
						mResultIntent.putExtra("notify_msg",11011);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
					else if(jsonObject.optInt("code")==11012)
					{
						mResultIntent.putExtra("notify_msg",11012);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
					else if(jsonObject.optInt("code")==11013)
					{
						mResultIntent.putExtra("notify_msg",11013);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
					else if(jsonObject.optInt("code")==11014)
					{
						mResultIntent.putExtra("notify_msg",11014);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
					else if(jsonObject.optInt("code")==11020)
					{
						mResultIntent.putExtra("notify_msg",11020);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
					else
					{
						if(mLogFlag)
						{
							Log.i("blb","--------request server count's response successful, but analysis failed");
						}
						mResultIntent.putExtra("notify_msg",11301);//获取服务次数失败
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					if(mLogFlag)
					{
						Log.i("blb","-------request server count's response exception:"+e.getMessage());
					}
					mResultIntent.putExtra("notify_msg",11301);//获取服务次数失败
					setResult(101, mResultIntent);
					mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
				}
			}
		});
	}
	/**
	 * Posts a multipart form with method "sdk.upload": app and card details, member_id from
	 * sdk.start, measure_para as JSON and the file as the "ecg" part. Whether the file exists is
	 * only logged; the request is built either way.
	 */
	private void uploadFile(String webServer,String filePath, String name, int averageHeartRate)
	{
		//MediaType 为要上传文件类型。
		File file=new File(filePath,name);
		
		if(file.exists())
		{
			if(mLogFlag)
				Log.i("blb", "file exist");
		}
		else
		{
			if(mLogFlag)
				Log.i("blb", "----file not exist");
		}						
		
		if(mLogFlag)
			Log.i("blb", "--------filePath:"+filePath+", name:"+name);
		// Only the average heart rate is filled in; the interval and axis values go out as empty
		// strings.
		MeasurParaBean dataBean=new MeasurParaBean();
		dataBean.setPRInt("");
		dataBean.setQRSInt("");
		dataBean.setPRTAxis("");
		dataBean.setQTInt("");
		dataBean.setQTCInt("");
		dataBean.setAvgHeartRate(""+averageHeartRate);
		MediaType fileType=MediaType.parse("application/octet-stream");
		// Sent as application/octet-stream under its own name, for example "123456.bin".
		RequestBody fileBody=RequestBody.create(fileType, file);
		RequestBody requestBody=new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("app_id",mAppId)
				.addFormDataPart("app_secret",mAppSecret)
				.addFormDataPart("method","sdk.upload")
				.addFormDataPart("member_id",mMemberId)
				.addFormDataPart("pacemaker_ind",""+mPaceMaker)
				.addFormDataPart("phys_sign",mBodySituation==null?"":mBodySituation)
				.addFormDataPart("ecg_card_no",mEcgCardNo)
				.addFormDataPart("ecg_card_key",mEcgCardKey)
				.addFormDataPart("app_ecg_id",mAppEcgId)
				.addFormDataPart("measure_para",new Gson().toJson(dataBean))
				.addFormDataPart("sdk_version",SDK_VERSION)
				.addFormDataPart("sdk_platform",0+"")
				.addFormDataPart("ecg",name,fileBody)
				.build();
		if(mLogFlag)
		{
			Log.i("blb", "----request body content: user_id,"+mUserId+", user_name, "+mUserName+", sex, "+mSex+", birthday, "+mBirthday+", phone, "+mPhoneNumber+", measure_para, "+new Gson().toJson(dataBean)+", pacemaker_ind, "+mPaceMaker+", phys_sign, "+mBodySituation+", ecg_mode, "+mEcgMode+", id_card, "+mUserIdCard+", app_id, "+mAppId+", file_name:"+name);
		}
		Request request=new Request.Builder()
	                .url(webServer)
	                .post(requestBody)
	                .build();
		okhttp3.OkHttpClient.Builder httpBuidler=new okhttp3.OkHttpClient.Builder();
		OkHttpClient okHttpClient=httpBuidler
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(15,TimeUnit.SECONDS)
				.build();
		Call call=okHttpClient.newCall(request);
		// A transport failure reaches the Handler as UPLOAD_BIN_FILE_FAILED carrying the exception
		// message.
		call.enqueue(new okhttp3.Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				if(mLogFlag)
				{
					Log.i("blb","心电图---------upload file's response failed:"+e.getMessage());
				}
				Message msg=mHandlerNotifyResult.obtainMessage();
				msg.what=UPLOAD_BIN_FILE_FAILED;
				msg.obj=e.getMessage();
				mHandlerNotifyResult.sendMessage(msg);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				String responseStr=response.body().string();
				if(mLogFlag)
				{
					Log.i("blb","心电图-------upload file's response string:"+responseStr);
				}
				
				JSONObject jsonObject;
				try
				{
					jsonObject = new JSONObject(responseStr);
					// Code 0 sends the raw body, which the Handler returns to the caller as
					// upload_result.
					if(jsonObject.optInt("code")==0)
					{
						if(mLogFlag)
						{
							Log.i("blb","心电图----------upload file successful");
						}
						Message msg=mHandlerNotifyResult.obtainMessage();
						msg.what=UPLOAD_BIN_FILE_SUCCESS;
						msg.obj=responseStr;
						mHandlerNotifyResult.sendMessage(msg);
					}
					else if(jsonObject.optInt("code")==11001)
					{
						mResultIntent.putExtra("notify_msg",11001);
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
					else if(jsonObject.optInt("code")==11002)
					{
						mResultIntent.putExtra("notify_msg",11002);
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
					else if(jsonObject.optInt("code")==11003)
					{
						mResultIntent.putExtra("notify_msg",11003);
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
					else if(jsonObject.optInt("code")==11004)
					{
						mResultIntent.putExtra("notify_msg",11004);
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
					else if(jsonObject.optInt("code")==11005)
					{
						mResultIntent.putExtra("notify_msg",11005);
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
					else if(jsonObject.optInt("code")==11006)
					{
						mResultIntent.putExtra("notify_msg",11006);
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
					else if(jsonObject.optInt("code")==11011)
					{
						mResultIntent.putExtra("notify_msg",11011);
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
					else if(jsonObject.optInt("code")==11012)
					{
						mResultIntent.putExtra("notify_msg",11012);
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
					else if(jsonObject.optInt("code")==11013)
					{
						mResultIntent.putExtra("notify_msg",11013);
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
					else if(jsonObject.optInt("code")==11014)
					{
						mResultIntent.putExtra("notify_msg",11014);
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
					else if(jsonObject.optInt("code")==11020)
					{
						mResultIntent.putExtra("notify_msg",11020);
						setResult(101, mResultIntent);
						mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL,300);
					}
					else
					{
						if(mLogFlag)
						{
							Log.i("blb","心电图--------upload file failed");
						}
						Message msg=mHandlerNotifyResult.obtainMessage();
						msg.what=UPLOAD_BIN_FILE_FAILED;
						msg.obj=responseStr;
						mHandlerNotifyResult.sendMessage(msg);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					if(mLogFlag)
					{
						Log.i("blb","心电图-------upload file's response exception:"+e.getMessage());
					}
					Message msg=mHandlerNotifyResult.obtainMessage();
					msg.what=UPLOAD_BIN_FILE_FAILED;
					msg.obj=responseStr;
					mHandlerNotifyResult.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Parses src as yyyy-MM-dd, which gives midnight local time at the start of that day, and
	 * returns true only if now is earlier. So on the stop date itself the result is already false,
	 * and a string that cannot be parsed also yields false.
	 */
	private boolean checkStopDate(String src) {
		String formatStr = "yyyy-MM-dd" ;
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		Date d = new Date();
		boolean isBefore=false;
		try {
			Date clearTime = sdf.parse(src) ;
			isBefore = d.before(clearTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isBefore;
	}
}
