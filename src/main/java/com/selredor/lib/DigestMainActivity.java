/*
 * Runs one ECG capture session for a calling app and hands the outcome back through an activity
 * result with code 101. onCreate validates the launch extras, builds the views and dialogs, then
 * either asks the server for the remaining service quota (upload mode) or offers to start at once
 * (offline mode). Device search, live readings and recording go through an InteractPreViewData
 * subclass whose callbacks update the status views and open the finish dialog. Network callbacks
 * run off the main thread and report back through mHandlerNotifyResult, which shows dialogs and
 * finishes the activity. mResultIntent collects result extras across all of these steps.
 */
package com.selredor.lib;

import android.app.Activity;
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

public class DigestMainActivity extends Activity {
    /**
     * Upload mode taken from the "upload_ecg_data" extra: 1 checks the server quota and uploads
     * the recording, 0 works offline and never contacts the server.
     */
    private int mUploadEcgData;
    private String mUserName;
    private String mSex;
    private String mBirthday;
    private String mUserId;
    private String mPhoneNumber;
    private int mPaceMaker;
    private String mBodySituation;
    private String mAppId;
    private String mAppSecret;
    private String mAppEcgId;
    /**
     * Chooses the server base: 0 uses mTestWebServer1 and 1 uses mWebServer. Only read when
     * mUploadEcgData is 1.
     */
    private int mEcgMode;
    private String mEcgCardNo;
    private String mEcgCardKey;
    private String mUserIdCard;
    /**
     * When 1, a PrintBeanInfo is built and the recorder is asked for a local report image. Offline
     * mode forces it to 1.
     */
    private int mGenLocalImageFlag;
    /**
     * Created in onCreate before any validation, because validation failures already put their
     * notify_msg on it. Every setResult call in this activity passes this same instance.
     */
    private Intent mResultIntent;
    private TextView mHeartRateData;
    private TextView mBlueToothStatus;
    private TextView mLeadFallStatus;
    private TextView mPowerStatus;
    private TextView mDigestPicture;
    private TextView mExitView;
    private Dialog mLoadingDialog;
    /**
     * Owns the Bluetooth device and the ECG recording. It is released in onDestroy, or earlier
     * after a successful upload, where it is also set to null so it is not released twice.
     */
    private InteractPreViewData mInteractPreViewData;
    private SelfDialogs mExitDialog;
    private SelfDialogs mServiceNoticeDialog;
    private SelfDialogs mDeviceDisconnectedDialog;
    /**
     * Millisecond timestamp taken when recording starts. uploadFile later rebuilds the file name
     * from it as prefix + ".bin", so it must stay unchanged between the start click and the
     * upload.
     */
    private long mBinFileNamePreFix;
    private SelfDialogs mDataDigestFinish;
    /**
     * Last average heart rate reported by the recorder; sent inside measure_para on upload.
     */
    private int mAverageHeartRate;
    private String mEcgServiceId;  //心电采集业务ID
    private String mEcgServiceKey;  //心电采集业务KEY
    /**
     * Like the fields below, filled from the "data" object of a successful sdk.start response.
     */
    private String mVerifyTotalNum;
    private String mVerifyUsedNum;
    private String mServerTotalNum;  //服务的总次数
    private String mServerUsedNum;  //服务的已用次数
    /**
     * Expected as yyyy-MM-dd by checkStopDate; also returned to the caller as service_stop_date.
     */
    private String mServerStartDate;
    private String mServerStopDate;
    /**
     * Taken from the sdk.start response and sent back as member_id on upload, so the quota request
     * has to succeed before an upload.
     */
    private String mMemberId;
    /**
     * Taken from the "show_log" extra. Most diagnostic logging is gated on it, including the
     * server responses.
     */
    private boolean mLogFlag;
    private PrintBeanInfo mPrintBeanInfo;
    /**
     * Base URL used when mEcgMode is 1 (or, for the quota request, any mode other than 0).
     */
    private final static String mWebServer = "https://axd.ecgservice.example/api/sdk/0_1_0/";
    private final static String mTestWebServer = "https://knx.ecgservice.example/agent_sdk/0_1_0/sdk/";
    /**
     * Base URL used when mEcgMode is 0.
     */
    private final static String mTestWebServer1 = "https://api.ecgservice.example/api/sdk/0_1_0/";
    /**
     * Sent as the sdk_version form field on upload.
     */
    private final static String SDK_VERSION = "0.9.1";
    /**
     * Message codes for mHandlerNotifyResult; they only need to be distinct from each other inside
     * this handler.
     */
    private final static int UPLOAD_BIN_FILE_SUCCESS = 121;
    private final static int UPLOAD_BIN_FILE_FAILED = 122;
    private final static int FINISH_SIGNAL = 123;
    private final static int GET_SERVER_COUNT_SUCCESS = 124;
    private final static int GET_SERVER_COUNT_FAILED = 125;

    /**
     * Created in a field initializer, so it is bound to the main thread's looper, because the
     * activity is constructed there. OkHttp callbacks post here so that dialogs, setResult and
     * finish run on the UI thread.
     */
    private Handler mHandlerNotifyResult = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The upload succeeded: the raw server response becomes upload_result with notify_msg
            // 11500, and finish is queued 300 ms later.
            if(msg.what == UPLOAD_BIN_FILE_SUCCESS) {
                mLoadingDialog.cancel();
                mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                mResultIntent.putExtra("notify_msg", 11500);
                mResultIntent.putExtra("upload_result", (String)msg.obj);
                setResult(101, mResultIntent);
                    // Device resources are freed right away, and the field is nulled so onDestroy
                    // does not free them again.
                    if(mInteractPreViewData != null) {
                        mInteractPreViewData.destroyResource();
                        mInteractPreViewData = null;
                    }
            } else if(msg.what == UPLOAD_BIN_FILE_FAILED) {
                // Upload failure: upload_result holds either the exception message or the unparsed
                // response body, depending on which path posted it.
                mLoadingDialog.cancel();
                mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                mResultIntent.putExtra("notify_msg", 11401);
                mResultIntent.putExtra("upload_result", (String)msg.obj);
                setResult(101, mResultIntent);
            } else if(msg.what == FINISH_SIGNAL) {
                // Every delayed exit in this class goes through this message, so finishing always
                // happens on the main thread.
                finish();
            } else if(msg.what == GET_SERVER_COUNT_FAILED) {
                // The quota request failed. The notify_msg code was already set by the callback
                // that posted this, so the dialog only waits for acknowledgement before finishing.
                mServiceNoticeDialog.setMessage("获取服务次数失败");
                mServiceNoticeDialog.setYesOnclickListener("我知道了", new SelfDialogs.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        mServiceNoticeDialog.dismiss();
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    }
                });
                mServiceNoticeDialog.show();

            } else if(msg.what == GET_SERVER_COUNT_SUCCESS) {
                // The quota figures go into the result before any decision is made, so the caller
                // receives them whichever dialog follows.
                mResultIntent.putExtra("service_stop_date", mServerStopDate);
                mResultIntent.putExtra("service_total_num", mServerTotalNum);
                mResultIntent.putExtra("service_used_num", mServerUsedNum);
                Log.i("blb", "----total num:" + mServerTotalNum + ", used num :" + mServerUsedNum);
                // Both counts are parsed as integers. For example, total "10" and used "10" gives
                // 10 <= 10, so the quota counts as used up and the exit code is 11302. The stop
                // date is checked only when quota remains.
                if(Integer.parseInt(mServerTotalNum) <= Integer.parseInt(mServerUsedNum)) {
                    mServiceNoticeDialog.setMessage("心电采集次数已经用完");
                    mServiceNoticeDialog.setYesOnclickListener("我知道了", new SelfDialogs.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            mServiceNoticeDialog.dismiss();
                            mResultIntent.putExtra("notify_msg", 11302);
                            setResultIntent_Exit();
                        }
                    });
                    mServiceNoticeDialog.show();
                } else if(!checkStopDate(mServerStopDate)) {
                    // checkStopDate returns false for a date that is today, a past date or an
                    // unparsable one; all of these end with notify_msg 11303.
                    mServiceNoticeDialog.setMessage("心电服务已到期");
                    mServiceNoticeDialog.setYesOnclickListener("我知道了", new SelfDialogs.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            mServiceNoticeDialog.dismiss();
                            mResultIntent.putExtra("notify_msg", 11303);
                            setResultIntent_Exit();
                        }
                    });
                    mServiceNoticeDialog.show();
                } else {
                    // Quota and date are both fine: the counts are shown, and device search starts
                    // only once the user confirms.
                    mServiceNoticeDialog.setMessage("总次数" + mServerTotalNum + ", 已用" + mServerUsedNum + "次, 到期时间：" + mServerStopDate);
                    mServiceNoticeDialog.setYesOnclickListener("开始采集", new SelfDialogs.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            mServiceNoticeDialog.dismiss();
                            mInteractPreViewData.startSearch();
                        }
                    });
                    mServiceNoticeDialog.show();
                }

            }
        }
    };

    public void requestPermission() {

    }

    /**
     * The order matters: the extras are read before initialialProperties because it depends on
     * mUploadEcgData, mGenLocalImageFlag, mSex and mBirthday. Only a successful validation leads
     * to the server request or to the offline start dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i("blb", "-------get package name:" + getPackageName());
        // Layouts, ids and styles are looked up by name at runtime through getIdentifier, so the
        // resources must exist under these exact names in the package that hosts the activity.
        setContentView(getResources().getIdentifier("digest_activity_main", "layout", getPackageName()));
        requestPermission();
        mResultIntent = new Intent();
        // On a validation failure this has already set notify_msg and queued finish. The views are
        // still initialised below, but nothing is started.
        boolean checkResult = getPropertyFromIntent(getIntent());
        // The PrintBeanInfo block in here reads mSex and mBirthday. It only runs when
        // mGenLocalImageFlag is 1, and that value is reached only after both fields have passed
        // validation.
        initialProperties();
        if(mLogFlag) {
            try {
                Log.i("blb", "--------getPackage:" + getPackageName() + ", manifest package:" + getPackageManager().getPackageInfo(getPackageName(), 0).packageName + ", context:" + getApplicationContext().getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if(checkResult) {
            // Upload mode: search waits until the quota response has been handled in
            // GET_SERVER_COUNT_SUCCESS.
            if(mUploadEcgData == 1) {
                requestServerGetServerCount();
            } else if(mUploadEcgData == 0) {
                mServiceNoticeDialog.setMessage("心电采集离线模式准备就绪");
                mServiceNoticeDialog.setYesOnclickListener("开始采集", new SelfDialogs.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        mServiceNoticeDialog.dismiss();
                        mInteractPreViewData.startSearch();
                    }
                });
                mServiceNoticeDialog.show();
            }
        }
    }


    /**
     * Releases the device if the upload success path has not already done it and nulled the field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mInteractPreViewData != null) {
            mInteractPreViewData.destroyResource();
        }
    }

    /**
     * Publishes whatever extras mResultIntent holds now, then finishes after 500 ms via
     * FINISH_SIGNAL. Callers must put their notify_msg before calling this.
     */
    private void setResultIntent_Exit() {
        setResult(101, mResultIntent);
        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 500);
    }


    /**
     * Builds the report metadata, looks up the views, creates the dialogs and the recorder, and
     * wires the click handlers. The finish dialog's positive button depends on mUploadEcgData, so
     * this has to run after getPropertyFromIntent.
     */
    private void initialProperties() {
        // Report header data is only needed when a local report image will be generated.
        if(mGenLocalImageFlag == 1) {
            mPrintBeanInfo = new PrintBeanInfo();
            mPrintBeanInfo.setPrintTitle("心电图报告");
            mPrintBeanInfo.setVersionData("爱心电 V0.9.1");
            // A sex value of "1" maps to the first label; any other value maps to the second.
            mPrintBeanInfo.setSex(mSex.equalsIgnoreCase("1") ? "男":"女");
            try {
                // If the birthday cannot be parsed or the age computed, the exception is logged
                // and the age is left unset; the report is still built.
                mPrintBeanInfo.setAge("" + GetAgeFromBirthday.getAge(GetAgeFromBirthday.parse(mBirthday)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPrintBeanInfo.setName("" + mUserName);
            mPrintBeanInfo.setPhoneNumber("" + mPhoneNumber);
            mPrintBeanInfo.setStatusBeforeTest("" + mBodySituation);
        }
        // None of these lookups is checked for null, so each of these ids has to exist in
        // digest_activity_main.
        mHeartRateData = (TextView) findViewById(getResources().getIdentifier("heartRate", "id", getPackageName()));
        mBlueToothStatus = (TextView) findViewById(getResources().getIdentifier("bluetoothStatus", "id", getPackageName()));
        mLeadFallStatus = (TextView) findViewById(getResources().getIdentifier("leadFallStatus", "id", getPackageName()));
        mPowerStatus = (TextView) findViewById(getResources().getIdentifier("powerStatus", "id", getPackageName()));
        mDigestPicture = (TextView) findViewById(getResources().getIdentifier("digestPicture", "id", getPackageName()));
        mExitView = (TextView) findViewById(getResources().getIdentifier("wr_exit", "id", getPackageName()));


        // The loading dialog is shown while the upload runs. It swallows the back key and ignores
        // outside touches, so only the handler's cancel() closes it.
        View view = LayoutInflater.from(this).inflate(getResources().getIdentifier("wr_loading_layout", "layout", getPackageName()), null);
        mLoadingDialog = new Dialog(this, getResources().getIdentifier("wr_common_dialog", "style", getPackageName())) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("blb","-----key event back");
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(view);

        // Removes the decor padding and centres the window so the inflated layout sets its own
        // size.
        Window window = mLoadingDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // Shown when discovery ends without a device; its button finishes immediately, without
        // setting a result here.
        mExitDialog = new SelfDialogs(this,false);
        mExitDialog.setMessage("没有搜索到心电设备!");
        mExitDialog.setYesOnclickListener("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                mExitDialog.dismiss();
                finish();
            }
        });

        // One instance is reused for every quota, expiry and start notice. Each use replaces its
        // message and its button listener before show().
        mServiceNoticeDialog = new SelfDialogs(this, false);
        // Shown after the device disconnects; its button finishes without setting a result here.
        mDeviceDisconnectedDialog = new SelfDialogs(this, false);
        mDeviceDisconnectedDialog.setMessage("心电设备已经断开");
        mDeviceDisconnectedDialog.setYesOnclickListener("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                mDeviceDisconnectedDialog.dismiss();
                finish();
            }
        });

        // Leaves 300 ms later through FINISH_SIGNAL, with whatever result has been set so far, if
        // any.
        mExitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
            }
        });

        // The view ids are resolved by name like the others. The remaining constructor arguments
        // are passed through unchanged, and the overridden callbacks below are how the recorder
        // reports progress.
        mInteractPreViewData = new InteractPreViewData(this, getResources().getIdentifier("digestMainView", "id", getPackageName()), getResources().getIdentifier("wr_rootView", "id", getPackageName()), "cc1612", null, true, 2) {
            @Override
            public void foundDevice() {
            }

            @Override
            public void discoveryFinish(int discoveryResultPau) {
                // Only a result of 1 shows the exit dialog; any other value does nothing here.
                if (discoveryResultPau == 1) {
                    //如果没有找到设备，则显示Dialog
                    mExitDialog.show();
                }
            }

            @Override
            public void startDiscovery() {
                mBlueToothStatus.setText("搜索中");
            }

            @Override
            public void connectedRemoteDevice() {
                mBlueToothStatus.setText("已连接");
            }

            // Status texts are reset to placeholders, then the thread sleeps for one second before
            // the disconnect dialog appears.
            @Override
            public void disconnectedRemoteDevice() {
                mBlueToothStatus.setText("已断开");
                mLeadFallStatus.setText("---");
                mPowerStatus.setText("---");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mDeviceDisconnectedDialog.show();

            }

            @Override
            public void bluetoothOffing() {
                mBlueToothStatus.setText("蓝牙正在关闭");
            }

            @Override
            public void bluetoothOff() {
                mBlueToothStatus.setText("蓝牙已关闭");
            }

            @Override
            public void bluetoothOning() {
                mBlueToothStatus.setText("蓝牙正在打开");
            }

            @Override
            public void bluetoothOn() {
                mBlueToothStatus.setText("蓝牙已打开");
            }

            @Override
            public void heartRateChangeCallBack(int heartRate) {
                mHeartRateData.setText(heartRate + "bpm");
            }

            // A generated image path is returned as initial_ecg_url. The rate is also kept for
            // uploadFile, then the finish dialog opens.
            @Override
            public void pictureIsReady(String absPath, int averageHeartRate) {
                mResultIntent.putExtra("average_heart_rate", averageHeartRate);
                mAverageHeartRate = averageHeartRate;
                mResultIntent.putExtra("initial_ecg_url", absPath);
                Log.i("blb", "----------picture is ready");
                mDataDigestFinish.show();
            }

            // No image exists in this case, so initial_ecg_url is set to an empty string. The bin
            // path passed in is not stored; the upload rebuilds it from mBinFileNamePreFix.
            @Override
            public void binFileIsReady(String absPath, int averageHeartRate) {
                mResultIntent.putExtra("average_heart_rate", averageHeartRate);
                mAverageHeartRate = averageHeartRate;
                mResultIntent.putExtra("initial_ecg_url", "");
               Log.i("blb", "-----------bin file is ready");
                mDataDigestFinish.show();
            }

            // Power levels 0 to 4 map to five labels; any other value leaves the previous text on
            // screen.
            @Override
            public void refreshPower_LeadFall(int power, int[] leadFall) {
                if (power == 0) {
                    mPowerStatus.setText("没电");
                } else if (power == 1) {
                    mPowerStatus.setText("低电量");
                } else if (power == 2) {
                    mPowerStatus.setText("中电量");
                } else if (power == 3) {
                    mPowerStatus.setText("高电量");
                } else if (power == 4) {
                    mPowerStatus.setText("满电量");
                }

                // Index i of leadFall stands for a fixed lead label (0 = "1", 1 = "2", 2 to 7 = V1
                // to V6); indices above 7 are ignored. For example, {0,1,0,1,0,0,0,0} builds
                // "2,V2,".
                String leadFallStatus = new String("");
                for (int i = 0; i < leadFall.length; i++) {
                    if (leadFall[i] == 1) {
                        switch (i) {
                            case 0:
                                leadFallStatus += "1,";
                                break;
                            case 1:
                                leadFallStatus += "2,";
                                break;
                            case 2:
                                leadFallStatus += "V1,";
                                break;
                            case 3:
                                leadFallStatus += "V2,";
                                break;
                            case 4:
                                leadFallStatus += "V3,";
                                break;
                            case 5:
                                leadFallStatus += "V4,";
                                break;
                            case 6:
                                leadFallStatus += "V5,";
                                break;
                            case 7:
                                leadFallStatus += "V6,";
                                break;
                            default:
                                break;

                        }
                    }
                }

                // The trailing comma is dropped and the detached suffix added, so "2,V2," becomes
                // "2,V2" plus the suffix. An empty string means no lead is flagged and shows the
                // normal text.
                if (leadFallStatus != null & leadFallStatus.length() != 0) {
                    leadFallStatus = leadFallStatus.substring(0, leadFallStatus.length() - 1);
                    leadFallStatus += "导联脱落";
                } else {
                    leadFallStatus = "导连正常";
                }
                mLeadFallStatus.setText(leadFallStatus);
            }
        };

        // Starts recording. The button stays disabled until the user picks "continue" in the
        // finish dialog, which blocks a second start in the meantime.
        mDigestPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDigestPicture.setClickable(false);
                // This timestamp becomes the bin file name prefix; uploadFile later locates the
                // file with the same value.
                mBinFileNamePreFix = System.currentTimeMillis();
                mInteractPreViewData.startDigestHeartRateData(mBinFileNamePreFix, mPrintBeanInfo, mGenLocalImageFlag == 1);
            }
        });

        // Its positive button depends on the mode: upload starts a network upload, offline returns
        // notify_msg 11501 and exits.
        mDataDigestFinish = new SelfDialogs(this, true);
        mDataDigestFinish.setMessage("采集成功，心电报告已经生成");
        if(mUploadEcgData == 1) {
            mDataDigestFinish.setYesOnclickListener("上传心电文件", new SelfDialogs.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    mDataDigestFinish.dismiss();
                    mLoadingDialog.show();
                    // uploadFile builds the request and reads the file on this worker thread, and
                    // OkHttp then runs the call asynchronously. The result comes back through
                    // mHandlerNotifyResult.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // The path is rebuilt as external storage + "/doctor/" + prefix +
                            // ".bin". Mode 0 uses mTestWebServer1 and mode 1 uses mWebServer; no
                            // other mode starts an upload.
                            if(mEcgMode == 0) {
                                uploadFile(mTestWebServer1, Environment.getExternalStorageDirectory() + "/doctor/", mBinFileNamePreFix + ".bin", mAverageHeartRate);
                            } else if(mEcgMode == 1) {
                                uploadFile(mWebServer, Environment.getExternalStorageDirectory() + "/doctor/", mBinFileNamePreFix + ".bin", mAverageHeartRate);
                            }
                        }
                    }.start();
                }
            });
        } else if(mUploadEcgData == 0) {
            mDataDigestFinish.setYesOnclickListener("结束采集", new SelfDialogs.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    // Offline completion: the result intent already carries average_heart_rate and
                    // initial_ecg_url from the ready callback.
                    mResultIntent.putExtra("notify_msg", 11501);
                    setResult(101, mResultIntent);
                    mDataDigestFinish.dismiss();
                    mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                }
            });
        }
        // Both modes can record again: the dialog closes and the start button is re-enabled.
        mDataDigestFinish.setNoOnclickListener("继续采集", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                mDataDigestFinish.dismiss();
                mDigestPicture.setClickable(true);
            }
        });
    }

    /**
     * Checks the launch extras one at a time, in a fixed order. The first invalid one sets its own
     * notify_msg (11200 to 11215), queues exit and returns false, so later fields are never read.
     * For example, a bad "sex" extra stops at 11202 before the birthday is checked. Returns true
     * only when every required extra passes.
     */
    private boolean getPropertyFromIntent(Intent intent) {
        boolean result = false;
        // A missing extra defaults to 0, which is offline mode if the validator accepts it.
        mUploadEcgData = intent.getIntExtra("upload_ecg_data", 0);
        if(!ValidateSourceInfo.isValidUploadEcgDataParam("" + mUploadEcgData)) {
            mResultIntent.putExtra("notify_msg", 11200);
            setResultIntent_Exit();
            return result;
        }
        mUserName = intent.getStringExtra("user_name");
        if(!ValidateSourceInfo.isValidUserName(mUserName)) {
            mResultIntent.putExtra("notify_msg", 11201);
            setResultIntent_Exit();
            return result;
        }
        mSex= intent.getStringExtra("sex");
        if(!ValidateSourceInfo.isValidSex(mSex)) {
            mResultIntent.putExtra("notify_msg", 11202);
            setResultIntent_Exit();
            return result;
        }
        mBirthday= intent.getStringExtra("birthday");
        if(!ValidateSourceInfo.isValidDate(mBirthday)) {
            mResultIntent.putExtra("notify_msg", 11203);
            setResultIntent_Exit();
            return result;
        }
        mPhoneNumber = intent.getStringExtra("phone_number");
        if(!ValidateSourceInfo.isValidPhone(mPhoneNumber)) {
            mResultIntent.putExtra("notify_msg", 11204);
            setResultIntent_Exit();
            return result;
        }
        // A missing extra defaults to -1, and ValidateSourceInfo decides whether that is
        // acceptable.
        mPaceMaker = intent.getIntExtra("pacemaker_ind", -1);
        if(!ValidateSourceInfo.isValidPaceMaker("" + mPaceMaker)) {
            mResultIntent.putExtra("notify_msg", 11205);
            setResultIntent_Exit();
            return result;
        }
        mBodySituation = intent.getStringExtra("phys_sign");
        if(!ValidateSourceInfo.isValidPhysicSign(mBodySituation)) {
            mResultIntent.putExtra("notify_msg", 11206);
            setResultIntent_Exit();
            return result;
        }
        // The credentials, identity and card fields are required only in upload mode. In offline
        // mode they stay null and the server is never called.
        if(mUploadEcgData == 1) {
            mAppId = intent.getStringExtra("app_id");
            if(!ValidateSourceInfo.isValidAppId(mAppId)) {
                mResultIntent.putExtra("notify_msg", 11207);
                setResultIntent_Exit();
                return result;
            }
            mAppSecret = intent.getStringExtra("app_secret");
            if(!ValidateSourceInfo.isValidAppSecret(mAppSecret)) {
                mResultIntent.putExtra("notify_msg", 11208);
                setResultIntent_Exit();
                return result;
            }
            mUserId = intent.getStringExtra("user_id");
            if(!ValidateSourceInfo.isValidUserId(mUserId)) {
                mResultIntent.putExtra("notify_msg", 11209);
                setResultIntent_Exit();
                return result;
            }
            mUserIdCard = intent.getStringExtra("id_card");
            if(!ValidateSourceInfo.isValidUserIdCard(mUserIdCard)) {
                mResultIntent.putExtra("notify_msg", 11210);
                setResultIntent_Exit();
                return result;
            }
            // A missing extra defaults to 0, which selects mTestWebServer1.
            mEcgMode = intent.getIntExtra("ecg_mode", 0);
            if(!ValidateSourceInfo.isValidEcgMode("" + mEcgMode)) {
                mResultIntent.putExtra("notify_msg", 11211);
                setResultIntent_Exit();
                return result;
            }
            mGenLocalImageFlag = intent.getIntExtra("gen_local_ecg_report", 0);
            if(!ValidateSourceInfo.isValidGenLocalEcgReport("" + mGenLocalImageFlag)) {
                mResultIntent.putExtra("notify_msg", 11212);
                setResultIntent_Exit();
                return result;
            }
            mEcgCardNo = intent.getStringExtra("ecg_card_no");
            if(!ValidateSourceInfo.isValidEcgCardNo(mEcgCardNo)) {
                mResultIntent.putExtra("notify_msg", 11213);
                setResultIntent_Exit();
                return result;
            }
            mEcgCardKey = intent.getStringExtra("ecg_card_key");
            if(!ValidateSourceInfo.isValidEcgCardKey(mEcgCardKey)) {
                mResultIntent.putExtra("notify_msg", 11214);
                setResultIntent_Exit();
                return result;
            }
            mAppEcgId = intent.getStringExtra("app_ecg_id");
            if(!ValidateSourceInfo.isValidAppEcgId(mAppEcgId)) {
                mResultIntent.putExtra("notify_msg", 11215);
                setResultIntent_Exit();
                return result;
            }
        } else if(mUploadEcgData == 0) {
            // Offline mode always produces a local report image, whatever "gen_local_ecg_report"
            // holds.
            mGenLocalImageFlag = 1;
        }
        // Read last, so when validation fails early mLogFlag stays false and the onCreate logging
        // is skipped.
        mLogFlag = intent.getBooleanExtra("show_log", false);
        result = true;
        return result;
    }

    /**
     * Posts an "sdk.start" form to the chosen server. A response with code 0 fills the quota and
     * service fields and posts GET_SERVER_COUNT_SUCCESS; any other outcome sets notify_msg and
     * posts GET_SERVER_COUNT_FAILED.
     */
    private void requestServerGetServerCount() {
        String url = null;
        // Any mode other than 0 goes to mWebServer, unlike the upload, which only handles modes 0
        // and 1.
        if(mEcgMode == 0) {
            url = mTestWebServer1 ;
        } else {
            url = mWebServer;
        }
        Log.i("blb","---app user id:" + mUserId);
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_id", mAppId)
                .addFormDataPart("app_secret", mAppSecret)
                .addFormDataPart("method", "sdk.start")
                .addFormDataPart("ecg_card_no", mEcgCardNo)
                .addFormDataPart("ecg_card_key", mEcgCardKey)
                .addFormDataPart("user_name", mUserName)
                .addFormDataPart("sex", mSex)
                .addFormDataPart("birthday", mBirthday)
                .addFormDataPart("phone_number", mPhoneNumber)
                .addFormDataPart("app_user_id", mUserId)
                .addFormDataPart("id_card", mUserIdCard)
                .build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // A new client is built for each request, with a 10 s connect timeout and a 15 s write
        // timeout; the read timeout keeps OkHttp's default.
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = httpBuilder
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread. UI work is
        // therefore handed to the handler, while mResultIntent and setResult are set directly from
        // that thread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            // A network or I/O failure is reported as notify_msg 11301.
            @Override
            public void onFailure(Call call, IOException e) {
                if(mLogFlag) {
                    Log.i("blb","---------request server count's response failed:" + e.getMessage());
                }
                mResultIntent.putExtra("notify_msg", 11301);
                setResult(101, mResultIntent);
                mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as a string before parsing, so it can be logged and is
                // consumed exactly once.
                String responseStr = response.body().string();
                if(mLogFlag) {
                    Log.i("blb","-------request server count's response string:" + responseStr);
                }
                try {
                    JSONObject object = new JSONObject(responseStr);
                    if(mLogFlag) {
                        Log.i("blb","--------response object result:" + object.toString());
                    }
                    // optInt returns 0 when "code" is missing or not numeric, so a JSON object
                    // without a code takes this success branch.
                    if(object.optInt("code") == 0) {
                        if(mLogFlag) {
                            Log.i("blb","----------response successful");
                        }
                        // optString returns an empty string for missing keys. An empty count then
                        // fails in Integer.parseInt, and an empty stop date makes checkStopDate
                        // return false.
                        JSONObject resultObj = object.optJSONObject("data");
                        mServerTotalNum = resultObj.optString("diag_total_num");
                        mServerUsedNum = resultObj.optString("diag_used_num");
                        mServerStopDate = resultObj.optString("stop_date");
                        mServerStartDate = resultObj.optString("start_date");
                        mVerifyTotalNum = resultObj.optString("verify_total_num");
                        mVerifyUsedNum = resultObj.optString("verify_used_num");
                        mEcgServiceId = resultObj.optString("ecg_service_id");
                        mEcgServiceKey = resultObj.optString("ecg_service_key");
                        mMemberId = resultObj.optString("member_id");
                        Message successMessage = mHandlerNotifyResult.obtainMessage();
                        successMessage.what = GET_SERVER_COUNT_SUCCESS;
                        mHandlerNotifyResult.sendMessage(successMessage);
                    } else if(object.optInt("code") == 11001){
                        // Each recognised server error code is passed to the caller unchanged as
                        // notify_msg.
                        mResultIntent.putExtra("notify_msg", 11001);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    } else if(object.optInt("code") == 11002){
                        mResultIntent.putExtra("notify_msg", 11002);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    } else if(object.optInt("code") == 11003){
                        mResultIntent.putExtra("notify_msg", 11003);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    } else if(object.optInt("code") == 11004){
                        mResultIntent.putExtra("notify_msg", 11004);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    } else if(object.optInt("code") == 11005){
                        mResultIntent.putExtra("notify_msg", 11005);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    } else if(object.optInt("code") == 11006){
                        mResultIntent.putExtra("notify_msg", 11006);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    } else if(object.optInt("code") == 11011){
                        mResultIntent.putExtra("notify_msg", 11011);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    } else if(object.optInt("code") == 11012){
                        mResultIntent.putExtra("notify_msg", 11012);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    } else if(object.optInt("code") == 11013){
                        mResultIntent.putExtra("notify_msg", 11013);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    } else if(object.optInt("code") == 11014){
                        mResultIntent.putExtra("notify_msg", 11014);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    } else if(object.optInt("code") == 11020){
                        mResultIntent.putExtra("notify_msg", 11020);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    } else {
                        // A valid JSON response with any code not listed above is reported as
                        // 11301, the same as a network failure.
                        if(mLogFlag) {
                            Log.i("blb","--------request server count's response successful, but analysis failed");
                        }
                        mResultIntent.putExtra("notify_msg", 11301);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is also reported as 11301.
                    e.printStackTrace();
                    if(mLogFlag) {
                        Log.i("blb","-------request server count's response exception:" + e.getMessage());
                    }
                    mResultIntent.putExtra("notify_msg", 11301);
                    setResult(101, mResultIntent);
                    mHandlerNotifyResult.sendEmptyMessage(GET_SERVER_COUNT_FAILED);
                }

            }
        });
    }


    /**
     * Sends the recording with metadata as an "sdk.upload" multipart form. Code 0 posts
     * UPLOAD_BIN_FILE_SUCCESS carrying the body. The listed error codes set notify_msg and finish
     * without an upload_result extra. Every other outcome posts UPLOAD_BIN_FILE_FAILED.
     */
    private void uploadFile(String url, String filePath, String fileName, int avgHeartRate) {
        File file = new File(filePath, fileName);
        // Whether the file exists is only logged; the request is built either way.
        if (file.exists()) {
            if(mLogFlag) {
                Log.i("blb", "file exist");
            }
        } else {
            if(mLogFlag) {
                Log.i("blb", "----file not exist");
            }
        }

        if(mLogFlag) {
            Log.i("blb", "--------filePath:" + filePath + ", name:" + fileName);
        }

        // The interval and axis fields are sent as empty strings, and only the average heart rate
        // carries a value. The bean is serialised with Gson into the measure_para field.
        MeasurParaBean measurParaBean = new MeasurParaBean();
        measurParaBean.setPRInt("");
        measurParaBean.setQRSInt("");
        measurParaBean.setPRTAxis("");
        measurParaBean.setQTInt("");
        measurParaBean.setQTCInt("");
        measurParaBean.setAvgHeartRate("" + avgHeartRate);

        // The file is attached as an octet-stream part named "ecg", with the bin file name as the
        // part's file name.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // member_id comes from the earlier sdk.start response. phys_sign falls back to an empty
        // string when null; the other fields are sent as they are.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_id", mAppId)
                .addFormDataPart("app_secret", mAppSecret)
                .addFormDataPart("method", "sdk.upload")
                .addFormDataPart("member_id", mMemberId)
                .addFormDataPart("pacemaker_ind", "" + mPaceMaker)
                .addFormDataPart("phys_sign", (mBodySituation == null ? "" : mBodySituation))
                .addFormDataPart("ecg_card_no", mEcgCardNo)
                .addFormDataPart("ecg_card_key", mEcgCardKey)
                .addFormDataPart("app_ecg_id", mAppEcgId)
                .addFormDataPart("measure_para", (new Gson()).toJson(measurParaBean))
                .addFormDataPart("sdk_version", SDK_VERSION)
                .addFormDataPart("sdk_platform", "0")
                .addFormDataPart("ecg", fileName, fileBody).build();
        // The app secret is written as asterisks; the other fields are logged in plain text when
        // logging is on.
        if(mLogFlag) {
            Log.i("blb",
                    "----request body content: user_id,"
                            + mUserId + ", user_name, "
                            + mUserName + ", sex, "
                            + mSex + ", birthday, "
                            + mBirthday + ", phone, "
                            + mPhoneNumber + ", measure_para, "
                            + (new Gson()).toJson(measurParaBean) + ", pacemaker_ind, "
                            + mPaceMaker + ", phys_sign, "
                            + mBodySituation + ", ecg_mode, "
                            + mEcgMode + ", id_card, "
                            + mUserIdCard + ", app_id, "
                            + mAppId + ", app_secret, "
                            + "***" + ", file_name:" + fileName
            );
        }
        Request request = new Request.Builder().url(url).post(requestBody).build();
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = httpBuilder
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // Same client settings as the quota request. Callbacks run off the main thread and reach
        // the UI only through mHandlerNotifyResult.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            // Here upload_result carries the exception message rather than a response body.
            @Override
            public void onFailure(Call call, IOException e) {
                if(mLogFlag) {
                    Log.i("blb","---------upload file's response failed:" + e.getMessage());
                }
                Message message = mHandlerNotifyResult.obtainMessage();
                message.what = UPLOAD_BIN_FILE_FAILED;
                message.obj = e.getMessage();
                mHandlerNotifyResult.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if(mLogFlag) {
                    Log.i("blb","-------upload file's response string:" + responseStr);
                }
                try {
                    JSONObject object = new JSONObject(responseStr);
                    // optInt yields 0 for a missing "code", which counts as success and passes the
                    // raw body back as upload_result.
                    if(object.optInt("code") == 0) {
                        if(mLogFlag) {
                            Log.i("blb", "----------upload file successful");
                        }
                        Message message = mHandlerNotifyResult.obtainMessage();
                        message.what = UPLOAD_BIN_FILE_SUCCESS;
                        message.obj = responseStr;
                        mHandlerNotifyResult.sendMessage(message);
                    } else if(object.optInt("code") == 11001){
                        // Recognised error codes become notify_msg and finish after 300 ms. These
                        // branches do not go through the UPLOAD_BIN_FILE_FAILED message.
                        mResultIntent.putExtra("notify_msg", 11001);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    } else if(object.optInt("code") == 11002){
                        mResultIntent.putExtra("notify_msg", 11002);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    } else if(object.optInt("code") == 11003){
                        mResultIntent.putExtra("notify_msg", 11003);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    } else if(object.optInt("code") == 11004){
                        mResultIntent.putExtra("notify_msg", 11004);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    } else if(object.optInt("code") == 11005){
                        mResultIntent.putExtra("notify_msg", 11005);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    } else if(object.optInt("code") == 11006){
                        mResultIntent.putExtra("notify_msg", 11006);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    } else if(object.optInt("code") == 11011){
                        mResultIntent.putExtra("notify_msg", 11011);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    } else if(object.optInt("code") == 11012){
                        mResultIntent.putExtra("notify_msg", 11012);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    } else if(object.optInt("code") == 11013){
                        mResultIntent.putExtra("notify_msg", 11013);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    } else if(object.optInt("code") == 11014){
                        mResultIntent.putExtra("notify_msg", 11014);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    } else if(object.optInt("code") == 11020){
                        mResultIntent.putExtra("notify_msg", 11020);
                        setResult(101, mResultIntent);
                        mHandlerNotifyResult.sendEmptyMessageDelayed(FINISH_SIGNAL, 300);
                    } else {
                        // Any other code is treated as a failed upload, with the response body
                        // attached.
                        if(mLogFlag) {
                            Log.i("blb","--------upload file failed");
                        }
                        Message message = mHandlerNotifyResult.obtainMessage();
                        message.what = UPLOAD_BIN_FILE_FAILED;
                        message.obj = responseStr;
                        mHandlerNotifyResult.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(mLogFlag) {
                        Log.i("blb","-------upload file's response exception:" + e.getMessage());
                    }
                    // A body that does not parse as JSON is returned unparsed as upload_result.
                    Message message = mHandlerNotifyResult.obtainMessage();
                    message.what = UPLOAD_BIN_FILE_FAILED;
                    message.obj = responseStr;
                    mHandlerNotifyResult.sendMessage(message);
                }

            }
        });

    }

    /**
     * Returns true only when the current time is before the start of the stop date. The date is
     * parsed as yyyy-MM-dd at local midnight, so on the stop date itself the result is already
     * false. A parse failure, including an empty string, also returns false.
     */
    private boolean checkStopDate(String stopDate) {
        boolean result = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date();
        try {
            Date serverDate = simpleDateFormat.parse(stopDate);
            // before() is strict, so a current time exactly equal to the parsed midnight counts as
            // expired.
            if(nowDate.before(serverDate)) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}
