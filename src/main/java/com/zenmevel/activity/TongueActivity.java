/*
 * Runs the tongue step of a multi-step diagnosis flow: it shows a camera preview, turns either a
 * manual shot or a run of face-detected preview frames into a mirrored bitmap saved under
 * imageName, and shows that bitmap for review. The camera starts only after the camera and storage
 * permissions are granted, and those are requested when the window first gains focus; isCameraing
 * switches the screen between live capture and review. Next uploads the saved image, posts the
 * returned image URL with the report ids, marks the tongue step done on the shared ReportParam,
 * then opens the next unfinished step or requests the final report. The ReportParam read from the
 * Intent is passed on to every screen this one opens.
 */
package com.zenmevel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurgle.camerakit.Camera1;
import com.flurgle.camerakit.CameraListener;
import com.flurgle.camerakit.CameraView;
import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.listener.NoDoubleClickListener;
import com.zenmevel.model.ReportParam;
import com.zenmevel.parser.json.FileUploadParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.ImageUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 说明:  舌诊
 */
public class TongueActivity extends SiZhenBaseActivity {

    private CustomTitleLayout titleLayout; // 自定义 titlye 栏

    private Button btnCamera;//拍照按钮
    private Button btnNext; //下一步按钮
    private CameraView cameraView;//相机
    private ImageView ivTonguePhoto;//舌象 图片
    private TextView tvHint;
    private ImageView ivHint;
    private ProgressDialog progressDialog;// 网络等待中
    /**
     * onWindowFocusChanged fires on every focus change, such as after a dialog closes, so this
     * flag limits the permission request to the first one.
     */
    private boolean isFirst = true;

    /**
     * Back-confirmation dialog, built lazily by outFinish and then reused for later back presses.
     */
    Dialog dialog;
    /**
     * Makes the voice prompt play at most once per activity instance; onPause does not reset it,
     * so resuming does not replay the prompt.
     */
    private boolean isPlayed = false;

    /**
     * Created lazily by playVoice; onPause and onDestroy release it and set it to null, so a later
     * playVoice would build a new one.
     */
    MediaPlayer mediaPlayer01;

    /**
     * True while the preview is live and incoming frames are accepted; deelImage drops every frame
     * while it is false, cameraed clears it and cameraing sets it again.
     */
    private boolean isCameraing = true;
    /**
     * The same name is used by saveBitmap in deelImage and by uploadFile when Next is pressed, so
     * each capture overwrites the previous image.
     */
    private String imageName = "tonguePhoto.jpg";//图片名称
    /**
     * Set by uploadFile and deleted only after the tongue data has been posted successfully.
     */
    private File file;//图片文件

    private ReportParam reportParam;//报告参数

    /**
     * deelImage hands the final bitmap here as a what 0 message, so the image view update and
     * cameraed run on the thread whose looper this handler was bound to when the activity was
     * constructed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // deelImage only ever sends what 0; any other value is ignored.
            switch (msg.what) {
                case 0:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ivTonguePhoto.setImageBitmap(bitmap);
                    cameraed();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongue);

        AppUtil.setLight(this, 255);

        // Must be read before initTopTitle, which dereferences it; this same object is forwarded
        // to whichever screen opens next.
        reportParam = (ReportParam) getIntent().getSerializableExtra("reportParam");

        //初始化view
        initView();
        //初始化标题栏
        initTitleView();
        //初始化上面top标题布局
        initTopTitle();
    }

    private void initView() {
        cameraView = findViewById(R.id.camera);
        btnCamera = findViewById(R.id.btn_camera);
        btnNext = findViewById(R.id.btn_next);
        ivTonguePhoto = findViewById(R.id.iv_tongue_photo);
        tvHint = findViewById(R.id.tv_hint);
        ivHint = findViewById(R.id.iv_hint);

        // Both buttons share one listener, which branches on the view id.
        btnCamera.setOnClickListener(doubleClickListener);
        btnNext.setOnClickListener(doubleClickListener);
        // A manual capture arrives here and goes to deelImage as type 0, which skips face
        // detection.
        cameraView.setCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] picture) {
                super.onPictureTaken(picture);
                deelImage(picture, 0);
            }
        });

        // The cast assumes the CameraView implementation is Camera1; any other implementation
        // would throw ClassCastException here.
        Camera1 camera1 = (Camera1) cameraView.getmCameraImpl();
        camera1.setListener(new Camera1.CallCameraListener() {
            @Override
            public void isCameraPermission(boolean isPermission) {
                LogUtil.i("权限-->" + isPermission);
                if (!isPermission) {
                    ToastUtil.showShort(TongueActivity.this, "权限被拒绝，请检测权限");
                }
            }
        });
        // Preview frames from the face callback go to deelImage as type 1, which keeps a frame
        // only after a run of frames that each contain a face.
        camera1.setCallFaceListener(new Camera1.CallFaceListener() {
            @Override
            public void finishCallFace(byte[] picture) {
                deelImage(picture, 1);
            }
        });
    }


    /**
     * 处理图片
     */
    private void deelImage(byte[] picture, int type) {
        // Frames that arrive after a capture, while the screen is in review, are ignored.
        if (isCameraing) {
            Bitmap result = ImageUtil.Bytes2Bimap(picture);

            //前置摄像头需要翻转一下
            Matrix matrix = new Matrix();
            // Scaling x by -1 and applying the matrix to the full bitmap mirrors the image
            // horizontally.
            matrix.setScale(-1, 1);
            int width = result.getWidth();
            int height = result.getHeight();
            result = Bitmap.createBitmap(result, 0, 0, width, height, matrix, true);

            // Type 1 frames are rotated 90 degrees, then re-encoded to bytes and a stream so
            // getOneFace2 can look for one face.
            if (type == 1) {
                result = ImageUtil.rotateBitmap(result, 90);
                FaceDetector.Face face = ImageUtil.getOneFace2(TongueActivity.this, ImageUtil.byte2Input(ImageUtil.Bitmap2Bytes(result)));
                LogUtil.i("相机-->人脸成功-->" + face);
                // A frame without a face breaks the run: the counter and the list are reset, so
                // the required face frames must come one after another.
                if (face == null) {
                    cameraFaceNum = 0;
                    faces.clear();
                    return;
                } else {
                    // The post-increment lets counts 0, 1 and 2 through, so three faces are stored
                    // and the fourth face-bearing frame in a row is the one kept. cameraing()
                    // resets the count and the collected faces before a retake.
                    if (cameraFaceNum++ < 3) {
                        faces.add(face);
                        return;
                    } else {
                        // isCameraing is cleared here at once, so further callback frames are
                        // dropped even before the handler runs cameraed.
                        ImageUtil.isFaceTongueNormal(faces);
                        isCameraing = false;
                    }
                }
            }

            // Both paths save under the same name, replacing any earlier capture.
            ImageUtil.saveBitmap(result, imageName);

            Message msg = new Message();
            msg.obj = result;
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * 初始化监测标题
     */
    private void initTitleView() {
        titleLayout = findViewById(R.id.rl_title);
        // The back icon goes through the same exit confirmation as the hardware back key.
        titleLayout.setTitle("舌诊");

        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outFinish();
            }
        });
    }


    /**
     * Tabs for the five diagnosis steps, filled in by initTopTitle from the flags in reportParam.
     */
    private TextView tvFace;//面诊按钮
    private TextView tvTongue;//舌诊按钮
    private TextView tvSmell;//味诊按钮
    private TextView tvHeartRate;//切诊按钮
    private TextView tvAsk;//问诊按钮

    private LinearLayout llFace;//面诊按钮布局
    private LinearLayout llTongue;//舌诊按钮布局
    private LinearLayout llSmell;//味诊按钮布局
    private LinearLayout llHeartRate;//切诊按钮布局
    private LinearLayout llAsk;//问诊按钮布局


    /**
     * 初始化top标题布局
     */
    private void initTopTitle() {

        tvFace = findViewById(R.id.tv_face);
        tvTongue = findViewById(R.id.tv_tongue);
        tvSmell = findViewById(R.id.tv_smell);
        tvHeartRate = findViewById(R.id.tv_heart);
        tvAsk = findViewById(R.id.tv_ask);

        llFace = findViewById(R.id.ll_face);
        llTongue = findViewById(R.id.ll_tongue);
        llSmell = findViewById(R.id.ll_smell);
        llHeartRate = findViewById(R.id.ll_heart);
        llAsk = findViewById(R.id.ll_ask);

        // Each of the five tabs follows the same pattern: it is shown only when its step is part
        // of the report, its selected state shows whether that step is done, and hidden tabs get
        // no click listener.
        if (reportParam.isShowFace()) {
            llFace.setVisibility(View.VISIBLE);
            tvFace.setSelected(reportParam.isFace());
            tvFace.setOnClickListener(doubleClickListener);
        } else {
            llFace.setVisibility(View.GONE);
        }

        if (reportParam.isShowTongue()) {
            llTongue.setVisibility(View.VISIBLE);
            tvTongue.setSelected(reportParam.isTongue());
            tvTongue.setOnClickListener(doubleClickListener);
        } else {
            llTongue.setVisibility(View.GONE);
        }

        if (reportParam.isShowVoice()) {
            llSmell.setVisibility(View.VISIBLE);
            tvSmell.setSelected(reportParam.isVoice());
            tvSmell.setOnClickListener(doubleClickListener);
        } else {
            llSmell.setVisibility(View.GONE);
        }

        if (reportParam.isShowHeart()) {
            llHeartRate.setVisibility(View.VISIBLE);
            tvHeartRate.setSelected(reportParam.isHeart());
            tvHeartRate.setOnClickListener(doubleClickListener);
        } else {
            llHeartRate.setVisibility(View.GONE);
        }

        if (reportParam.isShowAsk()) {
            llAsk.setVisibility(View.VISIBLE);
            tvAsk.setSelected(reportParam.isAsk());
            tvAsk.setOnClickListener(doubleClickListener);
        } else {
            llAsk.setVisibility(View.GONE);
        }

        tvTongue.setFocusable(true);
        tvTongue.setFocusableInTouchMode(true);

    }

    /**
     * 拍照图像
     */
    private void camera() {
        // The result comes back through onPictureTaken and then goes to deelImage as type 0.
        cameraView.captureImage();
    }

    /**
     * 已经拍摄
     */
    private void cameraed() {
        isCameraing = false;

        cameraView.setVisibility(View.INVISIBLE);
        ivTonguePhoto.setVisibility(View.VISIBLE);
        btnCamera.setText("再次采集");
        // Next is enabled only in review state, so uploadFile runs only after an image has been
        // captured and saved.
        btnNext.setEnabled(true);
        ivHint.setVisibility(View.INVISIBLE);
        tvHint.setVisibility(View.INVISIBLE);
    }

    /**
     * 正在拍摄
     */
    private void cameraing() {
        // The face run is reset before capture resumes, so a partial run from an earlier attempt
        // does not count toward the next one.
        cameraFaceNum = 0;
        faces.clear();
        isCameraing = true;
        cameraView.setVisibility(View.VISIBLE);
        ivTonguePhoto.setVisibility(View.INVISIBLE);
        btnCamera.setText("采集图像");
        btnNext.setEnabled(false);
        ivHint.setVisibility(View.VISIBLE);
        tvHint.setVisibility(View.VISIBLE);
    }

    /**
     * 下一步按钮要做的事
     */
    private void uploadFile(String name) {
        // With no network, it shows a toast and closes any progress dialog that is still open.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            showProgress();
            String path = Environment.getExternalStorageDirectory() + "/xn/img/";

            List<File> files = new ArrayList<>();
            // No form fields are sent; the request carries only the single image file.
            Map<String, String> maps = new HashMap<>();

            file = new File(path + name);
            files.add(file);

            OkHttpManager.uploadFile(GetRequestUrl.makeUploadPhotoUrl(null), maps, files, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(TongueActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean success, String data) throws Exception {
                    System.out.println("result-->" + data);

                    // On failure, the response text is shown to the user as the message.
                    if (!success) {
                        ToastUtil.showShort(TongueActivity.this, data);
                        finishNetData();
                    } else {
                        // The upload response is parsed into a list of URLs; only the first is
                        // used, because a single file was sent.
                        List<String> files = new FileUploadParser().parse(data);

                        // The progress dialog is left open on this path, and requestNetwork reuses
                        // it.
                        requestNetwork(files.get(0));
                    }
                }
            });
        }
    }

    /**
     * 发送数据==================发送图片到服务器============================
     */
    private void requestNetwork(String imgUrl) {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            // When called from uploadFile's success path the dialog is already showing, so a
            // second one is not stacked on top.
            if (progressDialog == null || !progressDialog.isShowing()) {
                showProgress();
            }

            Map<String, String> maps = new HashMap<>();

            maps.put("memberId", GlobalInfo.getCurrentUser().getId());
            maps.put("tongueImg", imgUrl);
            // testId is sent only when it is non-empty; the same check chooses between AskActivity
            // and AskNewActivity.
            if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
                maps.put("testId", reportParam.getTest_id());
            }
            maps.put("reportId", reportParam.getReport_id());

            OkHttpManager.postAsync(GetRequestUrl.makeTongueUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(TongueActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean success, String data) throws Exception {
                    // The dialog is closed before branching, so it goes away on both outcomes.
                    finishNetData();
                    System.out.println("result-->" + data);

                    if (!success) {
                        ToastUtil.showShort(TongueActivity.this, data);
                    } else {
                        // The tongue flag must be set before toActivity, so that toActivity skips
                        // this step and the final reportType check counts it as done.
                        reportParam.setTongue(true);
                        toActivity();
                        // This still runs after toActivity calls finish(), because finish() does
                        // not interrupt the current method.
                        if (file != null) {
                            file.delete();
                        }
                    }
                }
            });
        }
    }

    /**
     * 跳转下一个页面
     */
    private void toActivity() {
        // Picks the first step that is shown but not done, in the order face, tongue, voice,
        // heart, ask. For example, if face and tongue are done and voice is shown but not done,
        // VoiceOtherActivity opens.
        Class<?> cls = null;
        Intent intent;
        if (reportParam.isShowFace() && !reportParam.isFace()) {
            cls = FaceActivity.class;
        } else if (reportParam.isShowTongue() && !reportParam.isTongue()) {
            cls = TongueActivity.class;
        } else if (reportParam.isShowVoice() && !reportParam.isVoice()) {
            cls = VoiceOtherActivity.class;
        } else if (reportParam.isShowHeart() && !reportParam.isHeart()) {
            cls = HeartActivity.class;
        } else if (reportParam.isShowAsk() && !reportParam.isAsk()) {
            if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
                cls = AskActivity.class;
            } else {
                cls = AskNewActivity.class;
            }
        }

        //如果没有要跳转的页面，就进行结果检测
        if (cls == null) {
            requestNetworkResult();
        } else {
            intent = new Intent(TongueActivity.this, cls);
            intent.putExtra("reportParam", reportParam);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 请求网络做出结果检测================请求网络做出结果检测===========================请求网络做出结果检测=====================
     */
    private void requestNetworkResult() {

        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            showProgress();

            Map<String, String> maps = new HashMap<>();

            if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
                maps.put("testId", reportParam.getTest_id());
            }

            // reportType is "1" only when all five done flags are true, whatever the show flags
            // say; a report that shows only face and tongue, both done, therefore sends "0".
            if (reportParam.isFace() && reportParam.isTongue() && reportParam.isVoice() && reportParam.isHeart() && reportParam.isAsk()) {
                maps.put("reportType", "1");
            } else {
                maps.put("reportType", "0");
            }

            maps.put("memberId", GlobalInfo.getCurrentUser().getId());
            maps.put("reportId", reportParam.getReport_id());

            OkHttpManager.postAsync(GetRequestUrl.makeSizhenUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    ToastUtil.showShort(TongueActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean success, String data) throws Exception {
                    finishNetData();

                    if (!success) {
                        ToastUtil.showShort(TongueActivity.this, data);
                    } else {
                        // These flags are updated before the dialog is shown, so they are set even
                        // if the activity is already finishing.
                        GlobalInfo.globalType = GlobalInfo.globalType + GlobalInfo.GT_TESTED;
                        GlobalInfo.globalType = GlobalInfo.globalType + GlobalInfo.GT_REPORTLIST_REFRESH;
                        if (data == null || TextUtils.isEmpty(data)) {
                            data = "体检完成";
                        }

                        // Avoids showing a dialog on an activity that is going away.
                        if (!isFinishing()) showFinishDialog(data);
                    }
                }
            });
        }
    }

    /**
     * 显示完成提示语
     *
     * @param msg msg
     */
    private void showFinishDialog(String msg) {
        // The dialog cannot be cancelled, so this button is the only way to close it; it dismisses
        // the dialog found in the clicked view's tag and then closes the activity.
        Dialog dialog = CustomDialog.createMessageDialog(TongueActivity.this, msg, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dialog) v.getTag()).dismiss();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示进度框
     */
    private void showProgress() {
        // Each call creates a new dialog and overwrites the field. The back key can cancel it, but
        // the empty cancel listener leaves the request running, and its callbacks still call
        // finishNetData.
        progressDialog = ProgressDialog.show(this, null, "正在发送。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * 播放语音
     */
    private void playVoice() {
        // Because onPause releases the player and sets it to null, a call after that would create
        // a fresh player.
        if (mediaPlayer01 == null) {
            mediaPlayer01 = MediaPlayer.create(TongueActivity.this, R.raw.tongue_voice);
        }
        mediaPlayer01.start();
    }

    /**
     * 请求网络结束后处理
     */
    private void finishNetData() {
        // Only the dialog currently held in the field is dismissed; an earlier one replaced by
        // showProgress is not.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //首次获得焦点时检查权限
        if (isFirst) {
            checkPermission();
            isFirst = false;
        }
    }

    private boolean isCameraPermission = false;

    private void checkPermission() {
        // Request code 200 links this request to the two annotated result methods below, which
        // callback(this) lets the library find; if a rationale is needed, the library's own dialog
        // explains it.
        AndPermission.with(this)
                .requestCode(200)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(this)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(TongueActivity.this, rationale).show();
                    }
                })
                .start();
    }

    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantedPermissions) {
        LogUtil.i("getPermissionsYes权限-->" + grantedPermissions.size());
        // This flag lets startCamera start the preview and decides whether the camera button
        // captures or asks for permission again.
        isCameraPermission = true;

        //启动相机并播放语音
        startCamera();
    }

    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> deniedPermissions) {
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + deniedPermissions.size());
        // With the flag false, the next tap on the camera button requests the permissions again.
        isCameraPermission = false;
        ToastUtil.showShort(TongueActivity.this, "权限被拒绝,请检查权限");
    }

    private void startCamera() {
        // cameraView is null after onDestroy, and without permission nothing starts, so the
        // onResume that comes before the grant does nothing.
        if (cameraView != null && isCameraPermission) {
            cameraView.start();

            if (!isPlayed) {
                isPlayed = true;
                playVoice();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases everything this screen holds open: the progress dialog, player, camera, exit
        // dialog, pending messages and the displayed bitmap.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (mediaPlayer01 != null) {
            mediaPlayer01.stop();
            mediaPlayer01.reset();
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }

        if (cameraView != null) {
            cameraView.stop();
            cameraView = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (handler != null) {
            // Drops any pending bitmap message, so handleMessage does not touch views after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }

        if (ivTonguePhoto != null) {
            // Recycles the bitmap shown in the review image view.
            ImageUtil.recycleBitmap(ivTonguePhoto.getDrawable());
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //启动相机
        startCamera();

    }

    /**
     * 停止相机和语音播放
     */
    @Override
    protected void onPause() {
        super.onPause();

        // The camera is stopped here and started again by onResume through startCamera.
        if (cameraView != null) {
            cameraView.stop();
        }

        if (mediaPlayer01 != null) {
            mediaPlayer01.stop();
            mediaPlayer01.reset();
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press opens the exit confirmation; returning true consumes the event, so the
        // default finish does not happen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 按下的如果是BACK
            System.out.println("按下了back键   onBackPressed()");

            outFinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 自定义dialog点击事件
     */

    private View.OnClickListener outListener = new View.OnClickListener() {
        // Confirmed exit: closes the dialog and leaves this screen without uploading anything.
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            finish();
        }
    };
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    private void outFinish() {
        // Built only once; later back presses show the same dialog again.
        if (dialog == null) {
            dialog = CustomDialog.createTestBackDialog(TongueActivity.this, outListener, cancelListener);
        }
        dialog.show();
    }

    /**
     * Faces found in consecutive type 1 frames; the collected list is passed to isFaceTongueNormal
     * once the run is long enough.
     */
    private List<FaceDetector.Face> faces = new ArrayList<>();
    /**
     * Length of the current run of face frames; reset by a frame without a face and by cameraing.
     */
    private int cameraFaceNum = 0;

    /****************************************************点击事件*****************************************************/


    /**
     * 防重复点击监听器
     */
    private NoDoubleClickListener doubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {

            switch (v.getId()) {
                case R.id.btn_camera://拍照按钮
                    // Without permission, the camera button asks for it again instead of
                    // capturing.
                    if (!isCameraPermission) {
                        checkPermission();
                    } else {
                        // The same button captures while the preview is live and switches back to
                        // capture from review for a retake.
                        if (isCameraing) {
                            camera();
                        } else {
                            cameraing();
                        }
                    }
                    break;
                case R.id.btn_next://下一步按钮
                    // Uploads the image saved under imageName, which starts the chain of upload,
                    // tongue post and navigation.
                    uploadFile(imageName);
                    break;

                // Each tab jump forwards the ReportParam unchanged and closes this screen without
                // uploading; the tongue tab has no case of its own and falls to default.
                case R.id.tv_heart: //切诊

                    Intent intent1 = new Intent(TongueActivity.this, HeartActivity.class);
                    intent1.putExtra("reportParam", reportParam);
                    startActivity(intent1);
                    finish();
                    break;

                case R.id.tv_face: //面诊
                    Intent intent2 = new Intent(TongueActivity.this, FaceActivity.class);
                    intent2.putExtra("reportParam", reportParam);
                    startActivity(intent2);
                    finish();
                    break;

                case R.id.tv_ask: //问诊

                    Class<?> cls = null;
                    // Uses the same testId rule as toActivity to choose which ask screen opens.
                    if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
                        cls = AskActivity.class;
                    } else {
                        cls = AskNewActivity.class;
                    }

                    Intent intentT = new Intent(TongueActivity.this, cls);
                    intentT.putExtra("reportParam", reportParam);
                    startActivity(intentT);
                    finish();
                    break;

                case R.id.tv_smell: //味诊

                    Intent intentS = new Intent(TongueActivity.this, VoiceOtherActivity.class);
                    intentS.putExtra("reportParam", reportParam);
                    startActivity(intentS);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


}
