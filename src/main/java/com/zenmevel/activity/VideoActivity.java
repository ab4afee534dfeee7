/*
 * Runs a two-party video chat screen on the AnyChat SDK: it reads connection and room settings
 * from the launching intent, logs in, enters the room after the login callback, shows the local
 * camera in a small corner frame and one remote user's video in the main surface. SDK callbacks
 * drive the flow: login triggers room entry, room entry opens the local camera and mic, and the
 * online-user and user-at-room messages rebuild the user list and bind a remote user to the remote
 * surface. The field userID is the shared state for the remote side, with 0 meaning nobody is
 * bound. Teardown goes through leaveVideo, which a flag keeps to a single run whether the exit
 * dialog, a link close or onDestroy reaches it first.
 */
package com.zenmevel.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.util.ConfigService;
import com.zenmevel.R;
import com.zenmevel.adapter.RoleInfo;
import com.zenmevel.adapter.RoleListAdapter;
import com.zenmevel.app.MyApplication;
import com.zenmevel.permissions.PermissionListener;
import com.zenmevel.permissions.PermissionsUtil;
import com.zenmevel.util.AnyChatUtil;
import com.zenmevel.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the listener for both SDK event interfaces; registration happens in initAnychat and
 * removal in leaveVideo.
 */
public class VideoActivity extends Activity implements AnyChatBaseEvent, AnyChatTextMsgEvent {

    private static final String TAG = VideoActivity.class.getSimpleName();//设置TAG
    private AnyChatUtil anyChatUtil;//工具类
    /**
     * Same object as this, set in onCreate before any other init so the toasts and SDK getInstance
     * calls have it.
     */
    private Activity context;

    private TextView titleName;//顶部标题
    private TextView onLineNum;//在线人数
    //SurfaceView：是一个基于view基础的视图容器，在一个独立的线程中进行绘制
    private android.view.SurfaceView mMyView;
    /**
     * Surface for the single remote user's video; it is bound through mVideoHelper whenever userID
     * changes.
     */
    private android.view.SurfaceView mOtherView;
    private ImageButton mImgSwitchVideo;

    private Button mEndCallBtn; //退出按钮
    private ImageButton mBtnSpeakCtrl;  //话筒
    private ImageButton mBtnCameraCtrl; //摄像头
    private RoleListAdapter mAdapter; //聊天室用户列表
    /**
     * Built again on each tap of the online-count label.
     */
    private android.app.AlertDialog.Builder adapterBuilder;


    private final int UPDATEVIDEOBITDELAYMILLIS = 200;
    boolean bOnPaused = false;
    /**
     * Cleared by refreshAV and by camera switching, and read in OnAnyChatLinkCloseMessage to
     * decide whether the local camera and mic are closed there.
     */
    private boolean bSelfVideoOpened = false;//是否打开
    private boolean bOtherVideoOpened = false;//是否打开

    private Boolean mFirstGetVideoBitrate = false;//是否设置视频比特率
    private Boolean mFirstGetAudioBitrate = false;//是否设置音频比特率

    public AnyChatCoreSDK anychatSDK;//初始化SDK
    private final int LOCALVIDEOAUTOROTATION = 1;//本地视频自动旋转
    /**
     * Backing list for mAdapter; updateUserList clears and refills it in place, so a row position
     * chosen in the dialog indexes straight into it.
     */
    private List<RoleInfo> mRoleInfoList = new ArrayList<>();//聊天室角色列表

    /**
     * -1 until a successful login callback stores the id the server assigned.
     */
    private int UserselfID = -1 ;
    /**
     * Id of the remote user whose video is shown; 0 means none is bound, which lets updateUserList
     * and OnAnyChatUserAtRoomMessage bind the next one.
     */
    int userID;//聊天室用户ID

    private final int RE_TIME = 9 * 60 * 1000;//过期时间

    /**
     * Connection and room defaults, each replaced by initShinoa when the launching intent carries
     * the matching extra.
     */
    private String serverIp = "192.168.11.153";
    private String serverPort = "8906";
    private String userId = "C79931F6CBA00001979B19901F701AF4";
    private String userName = "王五-示例诊所";
    private String roomId = "c48a2f9c6bb749d994d262c3b98755df";//聊天室ID
    private boolean needReconnetion = false;

    private int permissionNum =0;

    /**
     * Room id reported by the SDK on room entry and online-user updates; used to query the room's
     * members.
     */
    int nowRoomId = 0;//当前房间ID


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Order matters: requestWindowFeature must run before setContentView in InitLayout,
        // initShinoa must run before initAnychat so login uses the intent's values, and InitLayout
        // must precede initVideo, which configures mMyView.
        context = this;
        /*权限管理*/
        initPermission();
        /*获取上一界面传递的值*/
        initShinoa();
        /*初始化Anychat*/
        initAnychat();
        /*初始化视图布局*/
        InitLayout();
        /*初始化视频数据*/
        initVideo();
    }

    /*初始化*/
    private void initPermission() {
        // onCreate runs on the UI thread, so runOnUiThread executes the request at once;
        // initialization carries on without waiting for the user's answer, which is only reported
        // as a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkVideoPermission();
            }
        });
    }

    private void checkVideoPermission() {
        PermissionsUtil.getInstance().requestPermission(MyApplication.getApplication(), new PermissionListener() {
            @Override
            public void permissionGranted(String[] permission) {
                ToastUtil.showShort(context, "权限成功");
            }

            @Override
            public void permissionDenied(String[] permission) {
                ToastUtil.showShort(context, "权限被拒绝");
            }
        }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA});

    }


    private void initShinoa() {
        Intent fromIntent = getIntent();
        // Each extra overrides its field only when present, so a partial intent keeps the defaults
        // for the rest.
        if (fromIntent.hasExtra("serviceId")) {
            roomId = fromIntent.getStringExtra("serviceId");
        }
        if (fromIntent.hasExtra("userId")) {
            userId = fromIntent.getStringExtra("userId");

        }
        if (fromIntent.hasExtra("userName")) {
            userName = fromIntent.getStringExtra("userName");

        }
        if (fromIntent.hasExtra("serverIp")) {
            serverIp = fromIntent.getStringExtra("serverIp");
        }
        if (fromIntent.hasExtra("serverPort")) {
            serverPort = fromIntent.getStringExtra("serverPort");
        }
        if (fromIntent.hasExtra("needReconnetion")) {
            // The fallback true applies only if the key exists with a non-boolean value.
            needReconnetion = fromIntent.getBooleanExtra("needReconnetion", true);
        }
        Log.e(TAG,"userId"+userId+"roomId"+roomId+" userName:"+userName+" serverIp"+serverIp+" serverPort"+serverPort);
    }


    /*初始化Anychat*/
    public void initAnychat() {
        anyChatUtil = AnyChatUtil.getInstance(context);//实例化
        anychatSDK = AnyChatCoreSDK.getInstance(context); //初始化SDK
        /*SetSDKOptionInt*/
        AnyChatCoreSDK.SetSDKOptionInt(98,LOCALVIDEOAUTOROTATION); //本地视频自动旋转
        anyChatUtil.setBaseEvent(this); //AnyChat核心类的基本事件回调接口
        anyChatUtil.setTextMessageEvent(this);//接收文本消息事件事件回调接口
        anyChatUtil.conConfigSdk(this); //配置AnyChat SDK
        // Login is asynchronous: success arrives in OnAnyChatLoginMessage, which then enters the
        // room, so the listeners and SDK settings above must be in place before this call.
        anyChatUtil.login(context,userName, serverIp, serverPort); //登录
    }

    /*初始化视频数据*/
    private void initVideo() {
        /*配置本地音视频*/
        anychatSDK.mSensorHelper.InitSensor(getApplicationContext()); //初始化视频传感器帮助类
        AnyChatCoreSDK.mCameraHelper.SetContext(this.getApplicationContext()); //设置Context对象（必须的操作）

        /*本地视频Overlay模式设置*/
        AnyChatCoreSDK.SetSDKOptionInt(98,LOCALVIDEOAUTOROTATION); //本地视频自动旋转
        // The push-buffer surface type is set only when the saved config's videoOverlay flag is
        // non-zero.
        if(ConfigService.LoadConfig(context).videoOverlay != 0)
            mMyView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//设置SurfaceView类型
        this.mMyView.setZOrderOnTop(true);//设置重绘

        // When SDK option 95 reads 3, the camera helper receives the local surface's lifecycle
        // callbacks and capture goes through it; otherwise devices are chosen by name through the
        // core SDK.
        if(AnyChatCoreSDK.GetSDKOptionInt(95) ==3 ){
            this.mMyView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }
        if(AnyChatCoreSDK.GetSDKOptionInt(95) ==3 ) {
            // With two or more cameras the helper selects index 1; with one camera the default
            // stays.
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                // 选择编号为1的摄像头
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
            }
        }
        else{
            String[] strVideoCaptures = anychatSDK.EnumVideoCapture();
            // A choice is made only with two or more devices: the first whose name contains
            // "Front" wins, e.g. ["Back", "Front"] selects the second; if none matches, the
            // current device remains.
            if (strVideoCaptures != null && strVideoCaptures.length > 1) {//判断摄像头
                for(int i=0; i<strVideoCaptures.length; i++){
                    String strDevices = strVideoCaptures[i];
                    if (strDevices.indexOf("Front")>=0) {//优先选择前置摄像头
                        anychatSDK.SelectVideoCapture(strDevices);
                        break;
                    }
                }
            }
        }

        /*横竖屏调整*/
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // An orientation that is neither landscape nor portrait leaves the preview frame at
            // its layout size.
            adjustLocalVideo(true);
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            adjustLocalVideo(false);
        }
        // -1 addresses the local user, as in the other SDK calls here; camera and mic are opened
        // now and again once the room is entered.
        anychatSDK.UserCameraControl(-1, 1);//打开摄像头
        anychatSDK.UserSpeakControl(-1, 1); //打开麦克风
    }

    // 初始化视图布局
    private void InitLayout() {
        // Must run before every findViewById below; all clickable views share one listener that
        // dispatches on view id.
        setContentView(R.layout.video_frame);
        /*标题*/
        titleName = findViewById(R.id.titleName);
        titleName.setText("视频聊天");
        onLineNum = findViewById(R.id.onLineNum);

        /*本地窗口*/
        mMyView = findViewById(R.id.surface_local);
        /*远程窗口*/
        mOtherView = findViewById(R.id.surface_remote);
        mImgSwitchVideo = findViewById(R.id.ImgSwichVideo);

        mEndCallBtn = findViewById(R.id.endCall);
        mBtnSpeakCtrl = findViewById(R.id.btn_speakControl);
        mBtnCameraCtrl = findViewById(R.id.btn_cameraControl);

        mBtnSpeakCtrl.setOnClickListener(onClickListener);
        onLineNum.setOnClickListener(onClickListener);
        mBtnCameraCtrl.setOnClickListener(onClickListener);
        mImgSwitchVideo.setOnClickListener(onClickListener);
        mEndCallBtn.setOnClickListener(onClickListener);
    }

    private void showSelectUser() {
        // The list shown is mAdapter as rebuilt by the most recent updateUserList call; it stays
        // null until the first user-list update.
        adapterBuilder = new android.app.AlertDialog.Builder(this);
        adapterBuilder.setIcon(R.mipmap.ic_launcher_round);
        adapterBuilder.setTitle("选择视频对象");
        adapterBuilder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RoleInfo item =  (RoleInfo)mAdapter.getItem(which);
                // which is the row position, used by onSelectItem to index mRoleInfoList, the list
                // behind the adapter.
                onSelectItem(which);
            }
        });
        // Cancel needs no action because a dialog button dismisses the dialog by itself.
        adapterBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        adapterBuilder.show();
    }

    /**
     * Reopens the remote user's and the local camera and mic, then resets both buttons to the on
     * icons so they match the reopened state.
     */
    private void refreshAV(){
        // 打开对方视频
        anychatSDK.UserCameraControl(userID, 1);
        anychatSDK.UserSpeakControl(userID, 1);
        // 打开本地视频
        anychatSDK.UserCameraControl(-1, 1);
        anychatSDK.UserSpeakControl(-1, 1);
        // 设置按钮状态
        mBtnSpeakCtrl.setImageResource(R.drawable.speak_on);
        mBtnCameraCtrl.setImageResource(R.drawable.camera_on);

        bOtherVideoOpened = false;
        bSelfVideoOpened = false;
    }

    // 处理按钮的点击响应事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.onLineNum://选择视频对象
                    showSelectUser();
                    break;
                case R.id.endCall://退出
                    exitVideoDialog();
                    break;
                case R.id.btn_speakControl:// 开启/禁止说话
                    // Mic state 1 is treated as open and the tap closes it; any other value opens
                    // it, and the icon is set to match the new state.
                    if (anychatSDK.GetSpeakState(-1) == 1) {//判断麦克风状态
                        mBtnSpeakCtrl.setImageResource(R.drawable.speak_off);//设置麦克风静音
                        anychatSDK.UserSpeakControl(-1, 0);  //关闭麦克风
                    } else {
                        mBtnSpeakCtrl.setImageResource(R.drawable.speak_on);//打开麦克风
                        anychatSDK.UserSpeakControl(-1, 1); //打开麦克风
                    }
                    break;
                case R.id.btn_cameraControl:// 开启/禁止摄像头
                    // Camera state 2 is treated as open and the tap closes it; any other value
                    // sends an open request.
                    if (anychatSDK.GetCameraState(-1) == 2) {//判断摄像头状态
                        mBtnCameraCtrl.setImageResource(R.drawable.camera_off);//摄像头状态
                        anychatSDK.UserCameraControl(-1, 0);//关闭摄像头
                    } else {
                        mBtnCameraCtrl.setImageResource(R.drawable.camera_on);//摄像头状态
                        anychatSDK.UserCameraControl(-1, 1);//打开摄像头
                    }
                    break;
                case R.id.ImgSwichVideo:
                    // With option 95 at 3 the camera helper toggles cameras itself; otherwise the
                    // first device whose name differs from the current one is chosen, so two
                    // devices alternate on each tap and a single device leaves nothing to change.
                    if(AnyChatCoreSDK.GetSDKOptionInt(95) ==3 ){
                        AnyChatCoreSDK.mCameraHelper.SwitchCamera();
                    }
                    else {
                        String[] strVideoCaptures = anychatSDK.EnumVideoCapture();
                        String strDevices;
                        String temp = anychatSDK.GetCurVideoCapture();
                        for (int i = 0; i < strVideoCaptures.length; i++) {
                            strDevices = strVideoCaptures[i];
                            if (temp.equals(strDevices) == false) {
                                // Capture is closed before the device is selected and reopened
                                // after, so the switch happens while the camera is stopped.
                                anychatSDK.UserCameraControl(-1, 0);
                                bSelfVideoOpened = false;
                                anychatSDK.SelectVideoCapture(strDevices);
                                anychatSDK.UserCameraControl(-1, 1);
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    };


    /**
     * 退出确认
     */
    private void exitVideoDialog() {
        // Not cancelable, so only the two buttons close it.
        new AlertDialog.Builder(this)
                .setMessage("确定要退出?")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        destroyCurActivity();
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * This runs the teardown at once (events are removed, the room is left, the user is logged
     * out), then finishes; onDestroy skips a teardown that already ran.
     */
    private void destroyCurActivity() {
            leaveVideo();
            finish(); //销毁当前Activity对象
    }

    private boolean bLeft = false;

    private void leaveVideo() {
        // bLeft makes teardown run once, as it is reached from the exit dialog, a link close and
        // onDestroy.
        if (bLeft) {
            return;
        }
        bLeft = true;
        // Listeners are removed first, so this activity gets no further SDK callbacks while it
        // leaves the room and logs out.
        anychatSDK.removeEvent(this);//移除AnyChat核心事件通知接口
        anychatSDK.mSensorHelper.DestroySensor(); //销毁视频传感器帮助类
        anychatSDK.LeaveRoom(-1);//离开房间
        anyChatUtil.logout();//退出登录
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After the dialog is shown, the back key is consumed here and not passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitVideoDialog(); // 按回退按钮的时候弹出提示
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        /**
         * 根据SDK选项重新绑定对方视频
         */
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            int index = anychatSDK.mVideoHelper.bindVideo(mOtherView.getHolder());
            anychatSDK.mVideoHelper.SetVideoUser(index, userID);
        }
        refreshAV();
        bOnPaused = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the foreground finishes the activity, which leads on to onDestroy and its
        // teardown.
        finish();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        leaveVideo();
        finish();
    }

    // 设置本地视频显示窗口的宽高
    @SuppressWarnings("deprecation")
    public void adjustLocalVideo(boolean bLandScape) {
        /*自适应*/
        float SurfaceWidth = 0;
        float SurfaceHeight = 0;
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        int ScreenWidth;
        ScreenWidth = dMetrics.widthPixels;

        // The preview frame is a quarter of the screen width; e.g. 1080 px gives 270, then in
        // landscape with option 38 at zero the height is 3/4 × 270 + 5 = 207.5, cast to 207, and
        // in portrait with option 39 at zero it is 4/3 × 270 + 5 = 365.
        SurfaceWidth = ScreenWidth/4.0F;
        LinearLayout layoutLocal = (LinearLayout)findViewById(R.id.frame_local_area);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutLocal.getLayoutParams();
        // Options 38 and 39 act as a ratio: landscape scales the width by 39/38 and portrait by
        // 38/39, each guarded against a zero divisor, and 5 px is added to the height.
        if(bLandScape)
        {
            //如果是横屏，那么高度就根据4：3（3：4）的比例缩放
            if(AnyChatCoreSDK.GetSDKOptionInt(38) !=0){
                SurfaceHeight = AnyChatCoreSDK.GetSDKOptionInt(39)*SurfaceWidth/AnyChatCoreSDK.GetSDKOptionInt(38)+5.0F;
            }
            else{
                SurfaceHeight = 3.0F/4.0F*SurfaceWidth+5.0F;
            }
        }
        else
        {
            if(AnyChatCoreSDK.GetSDKOptionInt(39) !=0)
                SurfaceHeight = AnyChatCoreSDK.GetSDKOptionInt(38)*SurfaceWidth/AnyChatCoreSDK.GetSDKOptionInt(39)+5.0F;
            else{
                SurfaceHeight = 4.0F/3.0F*SurfaceWidth+5.0F;
            }
        }
        // The casts truncate toward zero.
        params.width = (int) SurfaceWidth;
        params.height = (int) SurfaceHeight;
        layoutLocal.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both branches re-orient the camera preview; only the preview frame's size differs.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {   //如果横竖屏切换，需要将本地视频预览更改为自适应
            adjustLocalVideo(true);
            AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
        }
        else
        {
            adjustLocalVideo(false);
            AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
        }
    }



    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        // The connect result is only logged; the login result arrives in its own callback.
        Log.e(TAG,"OnAnyChatConnectMessage :"+bSuccess);

    }

    @Override//登录后获取UserId
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        Log.e(TAG,"OnAnyChatLoginMessage dwUserId:"+dwUserId+ "  dwErrorCode"+dwErrorCode);
        // On error code 0 the assigned id is kept and the room in roomId is entered; any other
        // code stops the flow here, and the screen never enters a room.
        if(dwErrorCode ==0) {
            UserselfID = dwUserId;
            Log.e(TAG," EnterRoomEx "+ roomId );
            anychatSDK.EnterRoomEx(roomId, "123");

        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        Log.e(TAG,"OnAnyChatEnterRoomMessage dwRoomId:"+dwRoomId+ "  dwErrorCode"+dwErrorCode);
        // The room id is stored whatever the error code, and the local camera and mic are opened.
        nowRoomId = dwRoomId;
        anychatSDK.UserCameraControl(-1, 1);
        anychatSDK.UserSpeakControl(-1, 1);
    }

    @Override//更新聊天室用户
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        Log.e(TAG,"OnAnyChatOnlineUserMessage dwRoomId:"+dwRoomId+ "  dwUserNum"+dwUserNum);
        nowRoomId = dwRoomId;
        updateUserList();
    }

    private void updateUserList() {//数据更新
        // Rebuilds the list from the SDK's current member ids for nowRoomId; each rebuild draws
        // new random icons, so a user's icon can change between refreshes.
        mRoleInfoList.clear();
        int[] userIDss = anychatSDK.GetRoomOnlineUsers(nowRoomId);//获取房间在线用户
        onLineNum.setText("在线:" + userIDss.length + "人");
        for (int i = 0; i < userIDss.length; i++) {//遍历用户
            RoleInfo info = new RoleInfo();
            info.setName(anychatSDK.GetUserName(userIDss[i]));//获取userName
            info.setUserID(String.valueOf(userIDss[i]));//获取userId
            info.setRoleIconID(getRoleRandomIconID());//获取随机头像id
            mRoleInfoList.add(info);//新实体加入聊天室角色列表
        }

        // Binds the first listed user only when nobody is shown; e.g. ids [12, 34] with userID 0
        // bind 12 to the remote surface and open its camera and mic.
        if(userID == 0 && userIDss.length>0) {
                int dwUserId = userIDss[0];
                int index = anychatSDK.mVideoHelper.bindVideo(mOtherView.getHolder());
                anychatSDK.mVideoHelper.SetVideoUser(index, dwUserId);
                anychatSDK.UserCameraControl(dwUserId, 1);
                anychatSDK.UserSpeakControl(dwUserId, 1);
                userID = dwUserId;
                // Fully transparent background so the video drawn on the surface shows through.
                mOtherView.setBackgroundColor(Color.parseColor("#00000000"));
        }
        // A new adapter is made on each update, over the same list object.
        mAdapter = new RoleListAdapter(this,mRoleInfoList);//创建数据适配器
    }

    private void onSelectItem(int postion) {
        Log.e(TAG,"onSelectItem postion:"+postion);
        // The id was stored as a string made from an int, so Integer.valueOf restores the same
        // value.
        String strUserID = mRoleInfoList.get(postion).getUserID();
        // The streams of the user shown so far are closed before the chosen user's are opened.
        anychatSDK.UserCameraControl(userID, 0);//关闭摄像头
        anychatSDK.UserSpeakControl(userID, 0);////关闭麦克风
        anychatSDK.UserCameraControl(Integer.valueOf(strUserID), 1);//打开摄像头
        anychatSDK.UserSpeakControl(Integer.valueOf(strUserID), 1);//打开麦克风
        userID = Integer.valueOf(strUserID);
        // The surface is bound to the new user only when option 83 reads 5; otherwise only the
        // streams change.
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            int index = anychatSDK.mVideoHelper.bindVideo(mOtherView.getHolder());
            anychatSDK.mVideoHelper.SetVideoUser(index, userID);
            mOtherView.setVisibility(View.VISIBLE);
            mOtherView.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    //设置用户默认头像
    private int getRoleRandomIconID(){
        int id = R.drawable.role_1;
        // nextInt(5) gives 0 to 4, so nValue spans 1 to 5, one case per icon, each equally likely.
        int nValue = (int)(new Random().nextInt(5))+1;
        switch(nValue ){
            case 1:
                id = R.drawable.role_1;
                break;
            case 2:
                id = R.drawable.role_2;
                break;
            case 3:
                id = R.drawable.role_3;
                break;
            case 4:
                id = R.drawable.role_4;
                break;
            case 5:
                id = R.drawable.role_5;
                break;
        }
        return id;
    }

    @Override//用户进出房间
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Log.e(TAG,"OnAnyChatUserAtRoomMessage dwRoomId:"+dwUserId+ "  dwErrorCode"+bEnter);
        // The list is rebuilt first; because updateUserList binds a user when userID is 0, the
        // enter branch below binds the arriving user only if that did not already happen.
        updateUserList();
        if (!bEnter) {
            // Only the departure of the shown user clears the binding; since the list was rebuilt
            // before userID is reset, a remaining user is bound only on a later update or arrival.
            if (dwUserId == userID) {
                Toast.makeText(this, "对方已离开！", Toast.LENGTH_SHORT).show();
                anychatSDK.UserCameraControl(dwUserId, 0); // 关闭对方视频
                anychatSDK.UserSpeakControl(dwUserId, 0); // 关闭对方语音
                bOtherVideoOpened = false;
                userID = 0;
            }
        }
        else {
            Log.e(TAG,"OnAnyChatUserAtRoomMessage userID:"+userID);
            if (userID == 0) {
                int index = anychatSDK.mVideoHelper.bindVideo(mOtherView.getHolder());
                anychatSDK.mVideoHelper.SetVideoUser(index, dwUserId);
                anychatSDK.UserCameraControl(dwUserId, 1); // 打开对方视频
                anychatSDK.UserSpeakControl(dwUserId, 1); // 打开对方语音
                userID = dwUserId;
            }
        }

    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // Remote and local streams are each closed only where their flag is set, then
        // destroyCurActivity tears down and finishes.
        if (bOtherVideoOpened) {
            anychatSDK.UserCameraControl(userID, 0); // 关闭对方视频
            anychatSDK.UserSpeakControl(userID, 0); // 关闭对方语音
            bOtherVideoOpened = false;
        }
        if (bSelfVideoOpened) {
            anychatSDK.UserCameraControl(-1, 0); // 关闭本地视频
            anychatSDK.UserSpeakControl(-1, 0); // 关闭本地语音
            bSelfVideoOpened = false;
        }
        destroyCurActivity();  //关闭视频界面

        // An implicit broadcast with action "VideoActivity" tells receivers registered for that
        // action that the screen closed after a link close.
        Intent mIntent = new Intent("VideoActivity");
        sendBroadcast(mIntent);

    }

    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message){
        Log.e(TAG, "dwFromUserid"+dwFromUserid+ ": "+ message);
        anychatSDK.GetUserName(dwFromUserid);
        } //文本消息事件通知接口
}
