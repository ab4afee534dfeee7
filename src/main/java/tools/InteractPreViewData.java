/*
 * Shows a live ECG preview for an activity and, in real-time mode, turns Bluetooth packets into a
 * saved recording. The constructor inflates the chart and a loading dialog. When realTime is true,
 * it also registers a broadcast receiver and a main-looper handler that filters and draws each
 * incoming packet. After startSearch and startDigestHeartRateData, packets are collected until 465
 * are held. A worker thread then writes either a bin file or a chart image, and posts the outcome
 * to mHandlerDrawView, which calls the abstract result callbacks. destroyResource ends the session
 * and finishes the activity.
 */
package tools;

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
import android.view.WindowManager;
import android.widget.TextView;

import heartrate.tools.CalHeartRateTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the Bluetooth-event and result callbacks declared near the end. They are
 * called from the broadcast receiver or from the two handlers.
 */
public abstract class InteractPreViewData {

    private final static int GET_SOCKET_FAILED = 1;
    private final static int GET_SOCKET_SUCCESSFUL = 0;
    /**
     * Posted by saveHeartRateBinData to mHandlerDrawView, next to the 101 and 102 codes declared
     * further down.
     */
    private final static int SAVE_HEART_RATE_DATA = 103;
    private LayoutInflater mLayoutInflater;
    private ViewGroup mRootView;
    private View mLoadingView;
    private CalHeartRateTool mCalHeartRateTool;
    /**
     * True while a digest is collecting packets from a version 1 or version 2 device. Set by
     * startDigestHeartRateData and cleared when 465 packets are held, or by destroyResource.
     */
    private boolean mDigestFlag1, mDigestFlag2;
    private TextView mCountDown;
    /**
     * Static, so packet sources can post to it without a reference to this object. Created only in
     * real-time mode, and set to null by destroyResource.
     */
    public static Handler mHandlerPreView;
    /**
     * Static, so each new instance replaces the chart that earlier instances draw into.
     */
    private static Cardiograph12View cardiograph12View;
    private List<EffectivePointData> mEffectivePointFromCompletePackage;
    /**
     * Per-lead max/min values from getMaxMin12. Computed on the worker thread and read later on
     * the handler thread by setPrintData.
     */
    private float[][] Card12MaxMinArrays;
    private GeneratePhotoPreView mGeneratePhotoPreView;
    private PrintBeanInfo mPrintBeanInfo;
    /**
     * Decimal text of the long given to startDigestHeartRateData. Used as the output file name and
     * parsed back as epoch milliseconds for the check time.
     */
    private String mTargetPictureFileNamePrefix;
    private boolean mGenLocalHeartRateImageFlag;
    /**
     * Gate for every broadcast action. Set only in startSearch, so Bluetooth broadcasts that
     * arrive earlier are ignored.
     */
    private boolean mReceiveBluetoothAction;
    private Dialog mLoadingDialog;
    private BluetoothTools mBluetoothTools;
    /**
     * Latest power and lead-off status taken from a packet and passed to refreshPower_LeadFall.
     */
    private static int mPowerStatus;
    private static int[] mLeadFallStatus;
    //为了实时数据的过滤
    private static int LEAD_COUNT = 8;
    /**
     * When false, no receiver, reader or packet handler is created, and destroyResource does
     * nothing.
     */
    private boolean mRealTime_Simulation;

    private CalculateHeartRate4Leads mCalculateHeartRate4Leads;

    //接收判断是哪种设备的数据
    public static final int DEAL_PACKAGE_DATA = 611;
    public static final int DEAL_PACKAGE_DATA2 = 612;

    //用来判断断开的设备是否为当前设备的随机数
    private int mDisconnectedRandomInt;
    /**
     * Handled with any device version; it resets the chart's data.
     */
    public static int DEAL_CLEAR_DATA = 701;

    private ReceiveDataFromDevice mReceiveDataFromDevice;

    /**
     * Static lists filled on the main looper while digesting, then read and cleared by the worker
     * thread that saves them.
     */
    private static List<CompletePackageData> mRealTimeHeartRatePackage = new ArrayList<CompletePackageData>();
    private static List<CompletePackageData2> mRealTimeHeartRatePackage2 = new ArrayList<CompletePackageData2>();
    
    /**
     * Counts handled packets, capped at 1001 because it only grows while at most 1000. So the
     * loading dialog is cancelled exactly once, at the 50th packet of a session.
     */
    private static int mReceiveDataCount = 0;

    
    public InteractPreViewData(Activity activity, int digestMainView, int rootView, String model, String mac, boolean realTime,int muscleFilter) {
        // Holds eight entries until the first packet replaces it with the device's own status
        // array.
        mLeadFallStatus = new int[8];
        mLayoutInflater = LayoutInflater.from(activity);
        mRootView = (ViewGroup) activity.findViewById(rootView);
        // Layouts, styles and view ids are looked up by name through getIdentifier, so the host
        // app must contain resources with these names.
        View view = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("wr_loading_layout", "layout", activity.getPackageName()), null);
        mLoadingDialog = new Dialog(activity, activity.getResources().getIdentifier("wr_common_dialog", "style", activity.getPackageName())) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back is consumed. Together with setCanceledOnTouchOutside(false), this means
                // only code in this class can close the loading dialog.
                boolean returnValue = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("blb", "-----key event back");
                    returnValue = true;
                } else {
                    returnValue = super.onKeyDown(keyCode, event);
                }
                return returnValue;
            }
        };
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(view);
        Window window = mLoadingDialog.getWindow();
        // Removes the window's decor padding and centres the dialog.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window
                .getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        ViewGroup DigestMainView = (ViewGroup) activity.findViewById(digestMainView);
        // Attaches the chart layout to the given container. It must run before the lookups below,
        // because they search the activity's view tree.
        mLayoutInflater.inflate(activity.getResources().getIdentifier("cardiograph_view_layout", "layout", activity.getPackageName()), DigestMainView, true);

        cardiograph12View = (Cardiograph12View) activity.findViewById(activity.getResources().getIdentifier("digestView", "id", activity.getPackageName()));

        mGeneratePhotoPreView = (GeneratePhotoPreView) activity.findViewById(activity.getResources().getIdentifier("printPreShow", "id", activity.getPackageName()));

        mCountDown = (TextView) activity.findViewById(activity.getResources().getIdentifier("countDownTimer", "id", activity.getPackageName()));
        
        // Publishes the activity and app context in shared static fields. destroyResource later
        // uses g_reviewActivity to unregister the receiver and finish the activity.
        AppBluetoothMsg.g_reviewActivity = activity;
        AppBluetoothMsg.mContext = activity.getApplicationContext();

        mCalculateHeartRate4Leads = new CalculateHeartRate4Leads();

        //实时数据
        mRealTime_Simulation = realTime;
        // Static counter, so it is reset for every new instance.
        mReceiveDataCount = 0;

        if (mRealTime_Simulation) {
            // The receiver stays registered until destroyResource unregisters it through
            // g_reviewActivity.
            registerBluetoothReceiver(activity);

            mReceiveDataFromDevice = new ReceiveDataFromDevice(activity);

            //备份app蓝牙数据对象
            AppBluetoothMsg.g_receiveDataFromDevice = mReceiveDataFromDevice;

            // The model is always passed to the reader; a target MAC is set only when one is
            // given.
            mReceiveDataFromDevice.setModel(model);
            if (mac != null) {
                mReceiveDataFromDevice.setTargetMac(mac);
            }

            mBluetoothTools = BluetoothTools.getBluetoothToolsInstance();
            // Filter switches are set on the BluetoothTools instance before any packet can reach
            // the handler that calls filterRealTime.
            mBluetoothTools.setBaseFilter(true);
			//设置肌电过滤设状态值
			mBluetoothTools.setMuscleFilter(muscleFilter);
            mBluetoothTools.setFreFilter(true);

            // Bound to the activity's main looper, so packet handling runs on the UI thread and
            // can touch views directly.
            mHandlerPreView = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if ((msg.what == DEAL_PACKAGE_DATA) && (AppBluetoothMsg.g_remoteDeviceVersion == 1)) {
                        if (msg.arg1 == 0) {   //update data
                            CompletePackageData dataSource = (CompletePackageData) msg.obj;
                            // The 2D per-lead samples are flattened, filtered as LEAD_COUNT leads,
                            // then reshaped before drawing. The digest stores the unfiltered
                            // package object.
                            short[][] dataFromBluetooth = dataSource.getDataFromPackage();
                            mLeadFallStatus = dataSource.getLeadStatus();
                            mPowerStatus = dataSource.getPower();
                            refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);

                            short[] filterSource = dataSource.transformTwoDimensArrayToOneDimenArray(dataFromBluetooth);
                            short[] tempResult = mBluetoothTools.filterRealTime(filterSource, LEAD_COUNT);
                            short[][] filterResult = dataSource.transformOneDimenArrayToTwoDimensArray(tempResult);
                            cardiograph12View.addSourcePointNewSecond(filterResult,mBluetoothTools.getMuscleFilterSwitch());
                            if (mDigestFlag1 == true) {
                                mRealTimeHeartRatePackage.add(dataSource);

                                // One countdown step per 31 packets. For example, 31 packets show
                                // 14 and 434 show 1.
                                if (mRealTimeHeartRatePackage.size() % 31 == 0) {
                                    mCountDown.setText((15 - mRealTimeHeartRatePackage.size() / 31) + "");
                                }

                                // Digestion ends once 465 packages are stored. The flag is cleared
                                // before the worker thread starts, so later packages are not added
                                // while the list is being saved. The list is cleared before the
                                // result is posted.
                                if (15 - mRealTimeHeartRatePackage.size() / 31 == 0) {
                                    mDigestFlag1 = false;
                                    mLoadingDialog.show();

                                    // The picture flag chosen in startDigestHeartRateData decides
                                    // which worker runs.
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

                            // to judge the data counts received
                            if (mReceiveDataCount <= 1000) {
                                mReceiveDataCount++;
                            }
                            if (mReceiveDataCount == 50) {
                                mLoadingDialog.cancel();
                            }
                        } else if (msg.arg1 == 0x198) {

                        }
                    } 
                    
                    else if ((msg.what == DEAL_PACKAGE_DATA2) && (AppBluetoothMsg.g_remoteDeviceVersion == 2)) {

                        if (msg.arg1 == 0) {

                            CompletePackageData2 dataSource = (CompletePackageData2) msg.obj;
                            short[][] dataFromBluetooth = dataSource.getDataFromPackage();

                            short[] filterSource = dataSource.transformTwoDimensArrayToOneDimenArray(dataFromBluetooth);
                            short[] tempResult = mBluetoothTools.filterRealTime(filterSource, LEAD_COUNT);
                            short[][] filterResult = dataSource.transformOneDimenArrayToTwoDimensArray(tempResult);
                            mLeadFallStatus = dataSource.getLeadStatus();
                            mPowerStatus = dataSource.getPower();
                            refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);

                            Log.i("lyj", "--------filter result:" + filterResult.length);
                            int sequenceIndex = dataSource.getFrameSequence();
                            // The first packet after startSearch only sets the baseline and is
                            // drawn. It is never stored and does not advance the countdown.
                            if (mLastReceiveDataFrameSequence == -1) {
                                mLastReceiveDataFrameSequence = sequenceIndex;
                                cardiograph12View.addSourcePointNewSecond(filterResult,mBluetoothTools.getMuscleFilterSwitch());
                            } else {
                                if (mDigestFlag2 == true) {
                                    if (sequenceIndex < mLastReceiveDataFrameSequence - 256 / 2) {
                                        // A drop of more than half the sequence range seen while
                                        // digesting counts as one wrap, also when frame 0 is lost.
                                        mReceive255TotalCount++;
                                    }
                                    Log.i("blb", "----------blb package2 size:" + mRealTimeHeartRatePackage2.size() + ", total 255count:" + mReceive255TotalCount);
                                }

                                // Sequences wrap at 256: a higher index, or a drop of more than
                                // half the range, is new. Otherwise, a lower index is treated as a
                                // resent copy of an earlier frame and is not drawn again.
                                if (sequenceIndex > mLastReceiveDataFrameSequence
                                        || sequenceIndex < mLastReceiveDataFrameSequence - 256 / 2) {  //true data

                                    mLastReceiveDataFrameSequence = sequenceIndex;
                                    cardiograph12View.addSourcePointNewSecond(filterResult,mBluetoothTools.getMuscleFilterSwitch());

                                    if (mDigestFlag2 == true) {
                                        int currentListSize = mRealTimeHeartRatePackage2.size();

                                        // The first frame stored in a digest sets the offset, so
                                        // that frame lands in slot 0.
                                        if (mInitialPackageDistanceWith0 == -1) {
                                            mInitialPackageDistanceWith0 = sequenceIndex;
                                        }

                                        // The slot index is sequence wraps times 256 plus the
                                        // current sequence, minus the first stored sequence. For
                                        // example, if the first stored frame was 10 and one
                                        // wrap has been counted, frame 5 goes to slot 256 +
                                        // 5 - 10 = 251. Slots for skipped frames are filled with
                                        // null, so a package's list position always matches its
                                        // frame position.
                                        for (int i = currentListSize; i < mReceive255TotalCount * 256 + sequenceIndex - mInitialPackageDistanceWith0; i++) {
                                            mRealTimeHeartRatePackage2.add(i, null);
                                        }

                                        // After the null fill above, the list size equals this
                                        // slot whenever the slot was beyond the old size, so the
                                        // frame is appended at its own slot.
                                        mRealTimeHeartRatePackage2.add(mReceive255TotalCount * 256 + sequenceIndex - mInitialPackageDistanceWith0, dataSource);

                                    }

                                } else {  //redundancy data in the same package for first data is maybe lost

                                    if (mDigestFlag2 == true) {
                                        // A resent frame replaces the entry already at its
                                        // computed slot. A frame whose slot is not in the list
                                        // is dropped.
                                        int slot = mReceive255TotalCount * 256 + sequenceIndex - mInitialPackageDistanceWith0;
                                        if (slot >= 0 && slot < mRealTimeHeartRatePackage2.size()) {
                                            mRealTimeHeartRatePackage2.set(slot, dataSource);
                                        }
                                    }
                                }

                                // The list size includes null placeholders, so skipped frames
                                // count toward the 465 total.
                                if (mDigestFlag2 == true) {
                                    if (mRealTimeHeartRatePackage2.size() % 31 == 0) {
                                        mCountDown.setText((15 - mRealTimeHeartRatePackage2.size() / 31) + "");
                                    }

                                    // Uses <= 0 because a gap can move the size past 465 in one
                                    // step. For example, at 500 the result is 15 − 16 = −1.
                                    if (15 - mRealTimeHeartRatePackage2.size() / 31 <= 0) {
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

                            // to judge the data counts received
                            if (mReceiveDataCount <= 1000) {
                                mReceiveDataCount++;
                            }
                            if (mReceiveDataCount == 50) {
                                mLoadingDialog.cancel();
                            }
                        }

                    } else if (msg.what == DEAL_CLEAR_DATA) {
                        cardiograph12View.resetAllDataDouglas();
                    }
                }
            };

            // See the field above; this value ties disconnect handling to this session.
            mDisconnectedRandomInt = RandomIntToJudgeDisconnectedDevice.getInstance().nextInt();

        }
    }

    /**
     * Writes <name>.png under the doctor folder of external storage. Failures are logged, and
     * null is returned when writing did not succeed.
     */
    private File saveBitmap(Bitmap bitmap, String pictureName) {
        Log.e("lyj", "保存图片");
        File f = new File(Environment.getExternalStorageDirectory() + "/doctor/",
                pictureName + ".png");
        // The doctor folder is created if it is missing. A failed createNewFile is only logged,
        // and the stream below makes a second attempt to open the file.
        f.getParentFile().mkdirs();
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(f);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            // A false result from compress, with no exception, also leads to a null return.
            saved = compressed;
            Log.i("lyj", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
            }
        }

        return saved ? f : null;
    }

    //保存心率数据文件并通知平均心率
    private String saveHeartRateBinData() {
        String filePath = "";

        if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
            filePath = mBluetoothTools.saveCompletePackageData(mRealTimeHeartRatePackage, mTargetPictureFileNamePrefix, mHeartRateList);
            mRealTimeHeartRatePackage.clear();
        } else if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
            filePath = mBluetoothTools.saveCompletePackageData2(mRealTimeHeartRatePackage2, mTargetPictureFileNamePrefix, mHeartRateList);
            mRealTimeHeartRatePackage2.clear();
        }

        // The path and integer average are posted to mHandlerDrawView, so the callback runs on
        // that handler's thread.
        Message message = mHandlerDrawView.obtainMessage();
        message.what = SAVE_HEART_RATE_DATA;
        message.obj = filePath;

        // Averages whatever mHeartRateList holds after the save call. For example, 72, 75 and 80
        // give 227 / 3 = 75. A zero sum reports 0 and skips the division, so an empty list cannot
        // divide by zero.
        int averageHeartRate = 0;
        for (int i = 0; i < mHeartRateList.size(); i++) {
            averageHeartRate += mHeartRateList.get(i);
        }

        if (averageHeartRate == 0) {
            message.arg1 = 0;
        } else {
            averageHeartRate = averageHeartRate / mHeartRateList.size();
            message.arg1 = averageHeartRate;
        }

        mHandlerDrawView.sendMessage(message);

        return filePath;
    }

    /**
     * Runs on a worker thread. It needs mPrintBeanInfo, which startDigestHeartRateData stores
     * whenever the picture flag is true, and that flag is the only path that starts this method.
     */
    private void generateHeartRatePicture() {

        if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
            // The effective points and max/min arrays built here are read by mHandlerDrawView once
            // NOTIFY_DATA_CHANGE arrives.
            mEffectivePointFromCompletePackage = mBluetoothTools.convertCompletePackageDataToEffectivePointData(mRealTimeHeartRatePackage, 25, mSmallGridWidth, mHeartRateList, mTargetPictureFileNamePrefix);
            mRealTimeHeartRatePackage.clear();
            Card12MaxMinArrays = mBluetoothTools.getMaxMin12(mEffectivePointFromCompletePackage);
        } else if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
            mEffectivePointFromCompletePackage = mBluetoothTools.convertCompletePackageDataToEffectivePointData2(mRealTimeHeartRatePackage2, 25, mSmallGridWidth, mHeartRateList, mTargetPictureFileNamePrefix);
            mRealTimeHeartRatePackage2.clear();
            Card12MaxMinArrays = mBluetoothTools.getMaxMin12(mEffectivePointFromCompletePackage);
        }

        // The prefix was built from a long, so parseLong restores that value and it is formatted
        // as the check time.
        mPrintBeanInfo.setCheckTime(transformDataFormation(Long.parseLong(mTargetPictureFileNamePrefix)));
        int averageHeartRate = 0;
        for (int i = 0; i < mHeartRateList.size(); i++) {
            averageHeartRate += mHeartRateList.get(i);
        }

        // Same integer average as in saveHeartRateBinData, stored as text and parsed back when the
        // picture is reported.
        if (averageHeartRate == 0) {
            mPrintBeanInfo.setAverageHeartRate("" + averageHeartRate);
        } else {
            averageHeartRate = averageHeartRate / mHeartRateList.size();
            mPrintBeanInfo.setAverageHeartRate("" + averageHeartRate);
        }

        mHandlerDrawView.sendEmptyMessage(NOTIFY_DATA_CHANGE);
    }
    
    /**
     * Formats epoch milliseconds in the default time zone. The pattern puts two spaces between the
     * date and the time.
     */
    private String transformDataFormation(long source){
    	SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        java.util.Date dt = new Date(source);
        String sDateTime = sdf.format(dt);
        Log.i("blb","---------time:"+sDateTime);
		return sDateTime;
	}

    //注册给定Activity的蓝牙接受器
    private void registerBluetoothReceiver(Activity activity) {
        // Every action is ignored until startSearch sets mReceiveBluetoothAction.
        mStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getAction();

                if (mReceiveBluetoothAction == true) {
                    if (act.equals(BluetoothDevice.ACTION_FOUND)) {
                        InteractPreViewData.this.foundDevice();
                    }
                    if (act.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

                        // No socket when discovery ends means no device was connected, so failure
                        // (1) is reported and the dialog is closed. Otherwise success (0) is
                        // reported and the dialog stays open.
                        if (mReceiveDataFromDevice.mBTSocket == null) {
                            InteractPreViewData.this.discoveryFinish(1);
                            //没找到远程设备
                            //else区域事情可以交给设备连接函数处理
                            mLoadingDialog.cancel();
                        } else {
                            InteractPreViewData.this.discoveryFinish(0);
                        }
                    }
                    if (act.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                        InteractPreViewData.this.startDiscovery();
                    }
                    // The reader is asked to determine the device version before the subclass
                    // hears of the connection. The version decides which packet messages are
                    // accepted.
                    if (act.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                        //发送状态查询命令给设备
                        sendStartCMDToDevice();

                        InteractPreViewData.this.connectedRemoteDevice();
                    }
                    if (act.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                        //判断断开的设备是否为当前设备
                    	if(mDisconnectedRandomInt == RandomIntToJudgeDisconnectedDevice.getInstance().getValue()){
	                        //断开连接执行的操作
	                        mReceiveDataFromDevice.releaseReadWriteRelevantProperty();
	                        InteractPreViewData.this.disconnectedRemoteDevice();
                    		
                    	}
                    }
                    if (act.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        // ERROR as the default means a missing extra falls through to the default
                        // branch.
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        switch (state) {
                            case BluetoothAdapter.STATE_OFF:
                                InteractPreViewData.this.bluetoothOff();
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                InteractPreViewData.this.bluetoothOffing();
                                break;
                            case BluetoothAdapter.STATE_ON:
                                InteractPreViewData.this.bluetoothOn();
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                InteractPreViewData.this.bluetoothOning();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // A failed registration is only logged, so broadcasts would then never arrive.
        try {
            activity.registerReceiver(mStateReceiver, filter);
        } catch (Exception e) {
            Log.i("blb", "-------register recevier exception error");
        }
    }

    /**
     * Valid only in real-time mode, because the device reader exists only then. The sequence
     * baseline and wrap count are reset here, and the first stored sequence is reset when a
     * digest starts and in destroyResource.
     */
    public void startSearch() {
        // Enables the receiver before the search begins, so discovery broadcasts from this search
        // are handled.
        mReceiveBluetoothAction = true;
        mReceiveDataFromDevice.startBTSearch();

        //初始化数据
        mLastReceiveDataFrameSequence = -1;
        mReceive255TotalCount = 0;
        mReceiveDataCount = 0;

        // The dialog stays shown until the 50th packet, a discovery with no socket, or a saved
        // result cancels it.
        mLoadingDialog.show();
    }

    private BroadcastReceiver mStateReceiver;

    /**
     * Asks the reader to determine the remote device version; called on each ACL connect.
     */
    private void sendStartCMDToDevice() {
        mReceiveDataFromDevice.judgeRemoteDeviceVersion();
    }

    private void sendEndCMDToDevice() {
        mReceiveDataFromDevice.sendEndCmdToDevice();
    }

    //销毁不需要的资源，比如注销服务等
    public void destroyResource() {

        // Everything here applies only to real-time sessions.
        if (mRealTime_Simulation) {

            //version 1
            {
                // Collection stops and the version 1 list is cleared, so a later session does not
                // inherit stale packages.
                mDigestFlag1 = false;
                if ((mRealTimeHeartRatePackage != null) && (mRealTimeHeartRatePackage.size() != 0)) {
                    mRealTimeHeartRatePackage.clear();
                }
                if (AppBluetoothMsg.g_receiveDataFromDevice != null) {
                    // The end command goes out before the shared reader is destroyed and cleared.
                    AppBluetoothMsg.g_receiveDataFromDevice.sendEndCmdToDevice();
                    AppBluetoothMsg.g_receiveDataFromDevice.destroy();
                    AppBluetoothMsg.g_receiveDataFromDevice = null;
                }
                if (AppBluetoothMsg.g_reviewActivity != null) {
                    try {
                        AppBluetoothMsg.g_reviewActivity.unregisterReceiver(mStateReceiver);
                    } catch (Exception e) {
                        Log.i("blb", "unregister receiver error");
                    }
                    // Finishes the activity given to the constructor, not just this view.
                    AppBluetoothMsg.g_reviewActivity.finish();
                    AppBluetoothMsg.g_reviewActivity = null;
                }

                if (mHandlerPreView != null) {
                    mHandlerPreView = null;
                }
            }

            //version 2
            {
                mDigestFlag2 = false;
                // Sequence state returns to its unset values, so the next session starts from a
                // fresh baseline.
                mInitialPackageDistanceWith0 = -1;
                mReceive255TotalCount = 0;
                mLastReceiveDataFrameSequence = -1;

                if (AppBluetoothMsg.g_receiveDataFromDevice != null) {
                    AppBluetoothMsg.g_receiveDataFromDevice.sendEndCmdToDevice();
                    AppBluetoothMsg.g_receiveDataFromDevice.destroy();
                    AppBluetoothMsg.g_receiveDataFromDevice = null;
                }
                if ((mRealTimeHeartRatePackage2 != null) && (mRealTimeHeartRatePackage2.size() != 0)) {
                    mRealTimeHeartRatePackage2.clear();
                }
                if (AppBluetoothMsg.g_reviewActivity != null) {
                    try {
                        AppBluetoothMsg.g_reviewActivity.unregisterReceiver(mStateReceiver);
                    } catch (Exception e) {
                        Log.i("blb", "unregister receiver error");
                    }
                    AppBluetoothMsg.g_reviewActivity.finish();
                    AppBluetoothMsg.g_reviewActivity = null;
                }
                if (mHandlerPreView != null) {
                    mHandlerPreView = null;
                }
                
            }
            
            // With version 0, the handler's version checks reject both packet message types until
            // a device version is set again.
            AppBluetoothMsg.g_remoteDeviceVersion = 0;

        }
    }

    private Bitmap convertViewToBitmap(View view) {
        // Size comes from layout params, not the measured size, so the view needs explicit pixel
        // width and height; createBitmap rejects zero or negative sizes. RGB_565 keeps no alpha.
        Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.RGB_565);

        Log.i("blb", "-------convert view's height, :" + view.getLayoutParams().height + ", width: " + view.getLayoutParams().width + ", getHeight:" + view.getHeight());
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    //remoteDeviceInfo: 1 for 没有连接到远程设备
    //remoteDeviceInfo: 0 for 已连接到远程设备
    public abstract void discoveryFinish(int remoteDeviceInfo);

    public abstract void startDiscovery();

    public abstract void foundDevice();

    public abstract void connectedRemoteDevice();

    public abstract void disconnectedRemoteDevice();

    public abstract void bluetoothOff();

    public abstract void bluetoothOffing();

    public abstract void bluetoothOn();

    public abstract void bluetoothOning();

    /**
     * Called after a bin save, with the saved path and the integer average.
     */
    public abstract void binFileIsReady(String absFilePath, int averageHeartRate);

    /**
     * Called only when saveBitmap returned a file, with its absolute path and the average parsed
     * back from mPrintBeanInfo.
     */
    public abstract void pictureIsReady(String pictureFilePath, int averageHeartRate);
    
    public abstract void heartRateChangeCallBack(int heartRate);
    
    /**
     * Called for every accepted packet, before it is drawn.
     */
    public abstract void refreshPower_LeadFall(int powerStatus, int[] leadFallStatus);

    //开始检测
    public void startDigestHeartRateData(long targetPictureFileNamePrefix, PrintBeanInfo printBeanInfo, boolean genLocalHeartRateImageFlag) {
        mGenLocalHeartRateImageFlag = genLocalHeartRateImageFlag;
        // mPrintBeanInfo is kept only in picture mode, the only mode that reads it.
        if (mGenLocalHeartRateImageFlag) {
            mPrintBeanInfo = printBeanInfo;
        }

        // If the version is still 0, neither flag is set and nothing is collected, but the
        // countdown is still shown.
        if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
            mDigestFlag1 = true;
        } else if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
            // Resetting the offset and wrap count makes the first frame stored in this digest land
            // in slot 0.
            mInitialPackageDistanceWith0 = -1;
            mReceive255TotalCount = 0;
            mDigestFlag2 = true;
        }

        mTargetPictureFileNamePrefix = targetPictureFileNamePrefix + "";
        mCountDown.setVisibility(View.VISIBLE);
    }

//====================== interface and variable for complete package ===================
    private int mLastReceiveDataFrameSequence = -1;
    private int mInitialPackageDistanceWith0 = -1;
    /**
     * Number of sequence wraps seen during the current digest. It is counted only while
     * mDigestFlag2 is true.
     */
    private int mReceive255TotalCount;


    /**
     * Passed to every save and convert call, then averaged. It is never cleared in this class.
     */
    private List<Integer> mHeartRateList = new ArrayList<Integer>();
    //小格长度的设置
    float mSmallGridWidth = 11.811024F;

    private final int NOTIFY_DATA_CHANGE = 101;
    private final int SAVE_VIEW_TO_PICTURE = 102;

    /**
     * The no-argument Handler binds to the looper of the thread that creates this instance. The
     * worker threads post here so view updates and callbacks leave the worker thread.
     */
    private Handler mHandlerDrawView = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == NOTIFY_DATA_CHANGE) {
                mGeneratePhotoPreView.setPrintData(mEffectivePointFromCompletePackage, Card12MaxMinArrays, mPrintBeanInfo);
                // The capture runs as a separate message 400 ms later, after this message has
                // returned.
                mHandlerDrawView.sendEmptyMessageDelayed(SAVE_VIEW_TO_PICTURE, 400);
            } else if (msg.what == SAVE_VIEW_TO_PICTURE) {
                // Without a prefix the handler returns before closing the dialog or calling back.
                if (mTargetPictureFileNamePrefix == null || mTargetPictureFileNamePrefix.length() == 0) {
                    return;
                }

                // Resets the countdown to 15 and hides it, ready for the next digest.
                mCountDown.setText("15");
                mCountDown.setVisibility(View.INVISIBLE);

                //目标图片路径
                File pictureFile = saveBitmap(convertViewToBitmap(mGeneratePhotoPreView), mTargetPictureFileNamePrefix);

                //隐藏加载框
                mLoadingDialog.cancel();

                if (pictureFile != null) {
                    pictureIsReady(pictureFile.getAbsolutePath(), Integer.parseInt(mPrintBeanInfo.getAverageHeartRate()));
                }

            } else if (msg.what == SAVE_HEART_RATE_DATA) {
                if (mTargetPictureFileNamePrefix == null || mTargetPictureFileNamePrefix.length() == 0) {
                    return;
                }

                mCountDown.setText("15");
                mCountDown.setVisibility(View.INVISIBLE);

                //隐藏加载框
                mLoadingDialog.cancel();

                String absFilePath = (String) msg.obj;
                // arg1 carries the integer average computed by saveHeartRateBinData, or 0 when the
                // sum was zero.
                int averageHeartRate = msg.arg1;
                binFileIsReady(absFilePath, averageHeartRate);

            }
        }
    };

//====================== interface and variable for complete package ===================end

}
