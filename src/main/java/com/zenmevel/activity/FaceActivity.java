/*
 * Runs the face-capture step of a multi-step assessment that passes a ReportParam from step to
 * step. The camera preview hands pictures to deelImage. Manual captures are kept as they are.
 * Automatic frames from the face callback are kept only after several frames in a row contain a
 * face. A kept picture is saved to a file and posted to the main-thread handler, which shows it
 * and enables Next. Next uploads the file, submits the returned path with the report ids, then
 * opens the first shown step that is not done, or requests the final report. The first window
 * focus triggers a permission request; a grant starts the camera, plays a one-time voice prompt
 * and starts the band service over Bluetooth.
 */
package com.zenmevel.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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
import com.zenmevel.app.MyApplication;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.listener.NoDoubleClickListener;
import com.zenmevel.model.CodeYuerenJson;
import com.zenmevel.model.ReportParam;
import com.zenmevel.model.User;
import com.zenmevel.parser.json.CodeJsonYueRenParser;
import com.zenmevel.parser.json.FileUploadParser;
import com.zenmevel.service.BandServer;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.BluetoothUtils;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.ImageUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 面诊页面
 */
public class FaceActivity extends SiZhenBaseActivity {
    /**
     * Live preview; onDestroy sets it to null, so startCamera and onPause check for null before
     * using it.
     */
    private CameraView cameraView;
    private ImageView ivFacePhoto;
    private TextView tvHint;
    private ImageView ivHint;

    private Button btnCamera;
    private Button btnNext;

    private CustomTitleLayout titleLayout;

    private ProgressDialog progressDialog;
    /**
     * Makes onWindowFocusChanged request permissions only on the first focus change, not each time
     * the window regains focus.
     */
    private boolean isFirst = true;
    /**
     * Keeps the voice prompt to one play per activity instance, although startCamera runs on every
     * onResume.
     */
    private boolean isPlayed = false;
    /**
     * True while the preview is live and incoming pictures are accepted; deelImage drops pictures
     * while it is false, and the capture button either captures or returns to the preview
     * depending on it.
     */
    private boolean isCameraing = true;

    /**
     * Received from the previous step and forwarded under the "reportParam" extra; its show flags
     * decide which step tabs appear and its done flags decide where toActivity goes next.
     */
    private ReportParam reportParam;

    MediaPlayer mediaPlayer01;
    /**
     * Used both to save the captured bitmap and to build the upload path, so both sides must keep
     * the same name.
     */
    private String imageName = "facePhoto.jpg";

    private TextView tvFace;
    private TextView tvTongue;
    private TextView tvSmell;
    private TextView tvHeartRate;
    private TextView tvAsk;

    private LinearLayout llFace;
    private LinearLayout llTongue;
    private LinearLayout llSmell;
    private LinearLayout llHeartRate;
    private LinearLayout llAsk;

    /**
     * Kept after uploadFile builds it so requestNetwork can delete the local photo once the face
     * data is accepted.
     */
    private File file;
    /**
     * Created during construction on the main thread, so it runs on the main looper; deelImage can
     * post message 0 with the bitmap, and the preview and button updates then happen on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ivFacePhoto.setImageBitmap(bitmap);
                    byte[] byteF = ImageUtil.Bitmap2Bytes(bitmap);
                    ImageUtil.byte2Input(byteF);
                    cameraed();

                    break;
            }
        }
    };

    /**
     * Set only by the request-200 permission callbacks; while it is false, the capture button asks
     * for permissions again instead of capturing.
     */
    private boolean isCameraPermission = false;
    /**
     * Counts consecutive automatic frames that contained a face; any frame without a face resets
     * it to 0 and clears faces.
     */
    private int cameraFaceNum = 0;
    private List<FaceDetector.Face> faces = new ArrayList<>();
    /**
     * 防连击
     */
    private NoDoubleClickListener doubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    uploadFile(imageName);
                    break;
                case R.id.btn_camera:
                    if (!isCameraPermission) {
                        checkPermission();
                    } else {
                        if (isCameraing) {
                            camera();
                        } else {
                            cameraing();
                        }
                    }
                    break;

                case R.id.tv_heart:
                    Intent intentH = new Intent(FaceActivity.this, HeartActivity.class);
                    intentH.putExtra("reportParam", reportParam);
                    startActivity(intentH);
                    finish();
                    break;
                case R.id.tv_tongue:
                    Intent intentT = new Intent(FaceActivity.this, TongueActivity.class);
                    intentT.putExtra("reportParam", reportParam);
                    startActivity(intentT);
                    finish();
                    break;
                case R.id.tv_ask:
                    Intent intentA;
                    // A null or empty test id opens AskNewActivity, and any other value opens
                    // AskActivity; toActivity uses the same rule.
                    if (reportParam.getTest_id() == null||TextUtils.isEmpty(reportParam.getTest_id())) {
                        intentA = new Intent(FaceActivity.this, AskNewActivity.class);
                    } else {
                        intentA = new Intent(FaceActivity.this, AskActivity.class);
                    }
                    intentA.putExtra("reportParam", reportParam);
                    startActivity(intentA);
                    finish();
                    break;
                case R.id.tv_smell:
                    Intent intentV = new Intent(FaceActivity.this, VoiceOtherActivity.class);
                    intentV.putExtra("reportParam", reportParam);
                    startActivity(intentV);
                    finish();
                    break;
            }
        }
    };

    /**
     * Exit confirmation created the first time outFinish runs and reused afterwards; outListener
     * closes it and the activity, cancelListener closes only the dialog.
     */
    Dialog dialog;
    private View.OnClickListener outListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            finish();
        }
    };
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };

    /**
     * Sets brightness to 255 and reads reportParam before initTopTitle, which dereferences it
     * without a null check.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        AppUtil.setLight(this, 255);
        reportParam = (ReportParam) getIntent().getSerializableExtra("reportParam");

        initView();
        initTitleView();
        initTopTitle();

        // Registered here and unregistered in onDestroy, so Bluetooth state changes are heard for
        // the activity's whole lifetime.
        IntentFilter statusFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mStatusReceive, statusFilter);

    }

    /**
     * 初始化控件
     */
    private void initView() {

        cameraView = (CameraView) findViewById(R.id.camera);
        btnCamera = (Button) findViewById(R.id.btn_camera);
        btnNext = (Button) findViewById(R.id.btn_next);
        ivFacePhoto = (ImageView) findViewById(R.id.iv_face_photo);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        ivHint = (ImageView) findViewById(R.id.iv_hint);
        btnCamera.setOnClickListener(doubleClickListener);
        btnNext.setOnClickListener(doubleClickListener);

        // Pictures from an explicit captureImage call arrive here and are handled as type 0, which
        // skips face detection.
        cameraView.setCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] picture) {
                super.onPictureTaken(picture);
                deelImage(picture, 0);
            }
        });

        // Casts the camera implementation to Camera1 to reach its permission callback and its face
        // callback; the face callback delivers frames as type 1.
        Camera1 camera1 = (Camera1) cameraView.getmCameraImpl();
        camera1.setListener(new Camera1.CallCameraListener() {
            @Override
            public void isCameraPermission(boolean isPermission) {
                LogUtil.i("权限-->" + isPermission);
                if (!isPermission) {
                    ToastUtil.showShort(FaceActivity.this, "权限被拒绝，请检测权限");
                }
            }
        });

        camera1.setCallFaceListener(new Camera1.CallFaceListener() {
            @Override
            public void finishCallFace(byte[] picture) {
                deelImage(picture, 1);
            }
        });
    }

    /*
        截取照片
     */
    private void deelImage(byte[] picture, int type) {
        // Pictures that arrive after a photo has been kept, or while the kept photo is on screen,
        // are dropped here.
        if (isCameraing) {
            Bitmap bitmap = ImageUtil.Bytes2Bimap(picture);
            Matrix matrix = new Matrix();
            // 0: 后置摄像头，不镜像
            if (cameraView.getFacing() == 0) {
                matrix.setScale(1, 1);
            } else {
                // Any facing other than 0 flips the image horizontally with scale (-1, 1).
                matrix.setScale(-1, 1);
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Applies the mirror matrix to a copy of the full bitmap, with filtering turned on.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            // Automatic frames are rotated 90 degrees before detection. The post-increment means
            // frames 1 to 3 with a face see 0, 1 and 2, so they are only stored in faces and the
            // method returns. The 4th face frame in a row sees 3, falls through and becomes the
            // kept photo.
            if (type == 1) {
                bitmap = ImageUtil.rotateBitmap(bitmap, 90);
                FaceDetector.Face face = ImageUtil.getOneFace(this, ImageUtil.byte2Input(ImageUtil.Bitmap2Bytes(bitmap)));
                LogUtil.i("相机-->人脸成功-->" + face);
                if (face != null) {
                    if (cameraFaceNum++ < 3) {
                        faces.add(face);
                        return;
                    }

                    ImageUtil.isFaceNormal(faces);

                } else {
                    cameraFaceNum = 0;
                    faces.clear();
                    return;
                }
                // Cleared here, before the handler runs cameraed, so automatic frames that arrive
                // while the message is still queued are ignored.
                isCameraing = false;
            }
            // Reached by manual captures directly and by automatic frames only after the face
            // check above.
            ImageUtil.saveBitmap(bitmap, imageName);

            Message msg = new Message();
            msg.obj = bitmap;
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * 初始化标题
     */
    private void initTitleView() {

        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle("面诊");
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outFinish();
            }
        });
    }


    /**
     * 初始化顶部标题
     */
    private void initTopTitle() {
        tvFace = (TextView) findViewById(R.id.tv_face);
        tvTongue = (TextView) findViewById(R.id.tv_tongue);
        tvSmell = (TextView) findViewById(R.id.tv_smell);
        tvHeartRate = (TextView) findViewById(R.id.tv_heart);
        tvAsk = (TextView) findViewById(R.id.tv_ask);

        llFace = (LinearLayout) findViewById(R.id.ll_face);
        llTongue = (LinearLayout) findViewById(R.id.ll_tongue);
        llSmell = (LinearLayout) findViewById(R.id.ll_smell);
        llHeartRate = (LinearLayout) findViewById(R.id.ll_heart);
        llAsk = (LinearLayout) findViewById(R.id.ll_ask);


        // Each tab is shown only when its step is enabled; its selected state shows whether that
        // step is done, and a click listener is attached only to visible tabs.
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

        tvFace.setFocusable(true);
        tvFace.setFocusableInTouchMode(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i("权限-->申请：" + grantResults[0]);
        switch (requestCode) {
            case 200:
                if (grantResults[0] == 0) {
                    LogUtil.i("onRequestPermissionsResult成功获得权限");
                } else {
                    LogUtil.i("onRequestPermissionsResult权限被拒绝,请检查权限");
                }
                break;
        }
    }

    /**
     * 拍摄
     */
    private void camera() {
        cameraView.captureImage();
    }

    /**
     * Switches to the photo state: hides the preview, shows the kept photo, relabels the button
     * for retaking and enables Next.
     */
    private void cameraed() {
        isCameraing = false;
        cameraView.setVisibility(View.INVISIBLE);
        ivFacePhoto.setVisibility(View.VISIBLE);
        btnCamera.setText("再次采集");
        btnNext.setEnabled(true);

        ivHint.setVisibility(View.INVISIBLE);
        tvHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Same switch to the photo state as cameraed, but Next stays disabled.
     */
    private void cameraedFile() {
        isCameraing = false;
        cameraView.setVisibility(View.INVISIBLE);
        ivFacePhoto.setVisibility(View.VISIBLE);
        btnCamera.setText("再次采集");
        btnNext.setEnabled(false);

        ivHint.setVisibility(View.INVISIBLE);
        tvHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns to live capture; it resets the face counter and list so a retake again needs fresh
     * consecutive face frames.
     */
    private void cameraing() {
        isCameraing = true;
        cameraFaceNum = 0;
        faces.clear();
        cameraView.setVisibility(View.VISIBLE);
        ivFacePhoto.setVisibility(View.INVISIBLE);
        btnCamera.setText("采集图像");
        btnNext.setEnabled(false);

        ivHint.setVisibility(View.VISIBLE);
        tvHint.setVisibility(View.VISIBLE);
        ivHint.setImageResource(R.drawable.face_camera_bg);
    }

    /**
     * 上传图片
     */
    private void uploadFile(String imageName) {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
        } else {
            if (progressDialog == null || (!progressDialog.isShowing())) {
                showProgress();
            }
            // 上传图片的路径
            String url = Environment.getExternalStorageDirectory() + "/xn/img/";
            List<File> files = new ArrayList<>();
            Map<String, String> maps = new HashMap<>();
            file = new File(url + imageName);
            files.add(file);

            OkHttpManager.uploadFile(GetRequestUrl.makeUploadPhotoUrl(null), maps, files, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(FaceActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean isUpload, String result) throws Exception {
                    System.out.println("result-->" + result);
                    if (!isUpload) {
                        ToastUtil.showShort(FaceActivity.this, result);
                        finishNetData();
                    } else {
                        FileUploadParser parser = new FileUploadParser();
                        List<String> paths = parser.parse(result);
                        requestNetwork(paths.get(0));
                    }

                }
            });
        }
    }

    /**
     * Sends the current user's profile. A gender other than 1 is sent as 女, and a birthday of 0 is
     * sent as 1990-01-01. Only a parsed status of 200 continues to uploadFile; any other status
     * shows the returned exception text.
     */
    private void requestGetCtId() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            showProgress();
            User user = GlobalInfo.getCurrentUser();

            Map<String, String> maps = new HashMap<>();
            maps.put("u_name", ZenmevelUtil.getName(user));
            String sex = "男";
            if (user.getGender() != 1) {
                sex = "女";
            }
            maps.put("u_sex", sex);
            maps.put("u_tel", user.getTelephone());
            String birthday = "1990-01-01";
            if (user.getBirthday() != 0) {
                birthday = DateUtil.longToString1000(user.getBirthday(), "yyyy-MM-dd");
            }
            maps.put("u_birthday", birthday);
            maps.put("u_province", user.getProvince());
            maps.put("u_city", user.getCity());
            maps.put("u_area", user.getDistrict());

            OkHttpManager.postAsyncDefault(GetRequestUrl.makeCtIdUrl(null), maps, new OkHttpManager.DataCallBackDefault() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(FaceActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(String result) throws Exception {
                    System.out.println("http-->result-->...-->" + result);
                    CodeJsonYueRenParser codeParser = new CodeJsonYueRenParser();
                    CodeYuerenJson code = codeParser.parse(result);
                    if (code.getStatus() != 200) {
                        ToastUtil.showShort(FaceActivity.this, code.getException());
                        finishNetData();
                    } else {
                        uploadFile(imageName);
                    }

                }
            });
        }
    }

    /**
     * Submits the uploaded image path. testId is added only when it is non-empty, while reportId
     * is always sent. On success it marks the face step done before navigating, so toActivity and
     * the final report see it as done.
     */
    private void requestNetwork(String pictureUrls) {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            if (progressDialog == null || (!progressDialog.isShowing())) {
                showProgress();
            }

            Map<String, String> maps = new HashMap<>();
            maps.put("memberId", GlobalInfo.getCurrentUser().getId());
            maps.put("faceImgs", pictureUrls);
            if (reportParam.getTest_id() != null&&!TextUtils.isEmpty(reportParam.getTest_id())) {
                maps.put("testId", reportParam.getTest_id());
            }
            maps.put("reportId", reportParam.getReport_id());

            OkHttpManager.postAsync(GetRequestUrl.makeFaceUrl(null), maps, new OkHttpManager.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    finishNetData();
                    LogUtil.i("e-->" + e);
                    ToastUtil.showShort(FaceActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean isSuccess, String result) throws Exception {
                    finishNetData();
                    System.out.println("result-->" + result);
                    if (!isSuccess) {
                        ToastUtil.showShort(FaceActivity.this, result);

                    } else {
                        reportParam.setFace(true);
                        toActivity();

                        //删除图片
                        if (file != null) {
                            file.delete();
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks the steps in the order tongue, voice, heart, ask and picks the first one that is
     * shown and not done; when none is left, it requests the final report instead of opening
     * another step.
     */
    private void toActivity() {
        Class<?> clazz = null;
        if (reportParam.isShowTongue() && !reportParam.isTongue()) {
            clazz = TongueActivity.class;
        } else if (reportParam.isShowVoice() && !reportParam.isVoice()) {
            clazz = VoiceOtherActivity.class;
        } else if (reportParam.isShowHeart() && !reportParam.isHeart()) {
            clazz = HeartActivity.class;
        } else if (reportParam.isShowAsk() && !reportParam.isAsk()) {
            if (reportParam.getTest_id() == null||TextUtils.isEmpty(reportParam.getTest_id())) {
                clazz = AskNewActivity.class;
            } else {
                clazz = AskActivity.class;
            }
        }
        if (clazz == null) {
            requestNetworkResult();
        } else {
            Intent intent = new Intent(FaceActivity.this, clazz);
            intent.putExtra("reportParam", reportParam);
            startActivity(intent);
            finish();
        }
    }

    /**
     * reportType is "1" only when all five done flags are true, for example face, tongue, voice,
     * heart and ask all finished; otherwise it is "0".
     */
    private void requestNetworkResult() {
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            showProgress();
            Map<String, String> maps = new HashMap<>();
            if (reportParam.getTest_id() != null&&!TextUtils.isEmpty(reportParam.getTest_id())) {
                maps.put("testId", reportParam.getTest_id());
            }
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
                    ToastUtil.showShort(FaceActivity.this, getString(R.string.network_error));
                }

                @Override
                public void requestSuccess(boolean isSuccess, String result) throws Exception {
                    finishNetData();
                    if (!isSuccess) {
                        ToastUtil.showShort(FaceActivity.this, result);
                    } else {
                        // Adds both flags to the shared global value with +=, so other screens can
                        // read that a test finished and that the report list needs refreshing.
                        GlobalInfo.globalType += GlobalInfo.GT_TESTED;
                        GlobalInfo.globalType += GlobalInfo.GT_REPORTLIST_REFRESH;
                        String msg = "体检完成";
                        // An empty or null server message falls back to the default completion
                        // text; the dialog is skipped when the activity is already finishing.
                        if (result != null && !TextUtils.isEmpty(result)) {
                            msg = result;
                        }
                        if (!isFinishing()) showFinishDialog(msg);

                    }
                }
            });
        }
    }

    /**
     * The local dialog shadows the field, so the exit-confirmation dialog is untouched. It cannot
     * be cancelled, and the OK handler takes the dialog from the button's tag, dismisses it and
     * finishes the activity.
     */
    private void showFinishDialog(String message) {
        Dialog dialog = CustomDialog.createMessageDialog(this, message, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog1 = (Dialog) v.getTag();
                dialog1.dismiss();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示进度条
     */
    private void showProgress() {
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
     * 关闭progressDialog
     */
    private void finishNetData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates the player lazily because onPause releases it and sets it to null.
     */
    private void playVoice() {
        if (mediaPlayer01 == null) {
            mediaPlayer01 = MediaPlayer.create(this, R.raw.face_voice);
        }
        mediaPlayer01.start();
    }

    /**
     * Asks for permissions once the window first gains focus, that is, after the layout is on
     * screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (isFirst) {
            checkPermission();
            isFirst = false;
        }
    }

    /**
     * Request code 200 covers Bluetooth, location, camera and storage; callback(this) sends the
     * outcome to the methods annotated with 200, and a rationale dialog is shown when the library
     * asks for one.
     */
    private void checkPermission() {
        AndPermission.with(this)
                .requestCode(200)
                .permission(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(this)
                .rationale((requestCode, rationale) -> AndPermission.rationaleDialog(FaceActivity.this, rationale).show())
                .start();
    }

    /**
     * Starts the camera, then the band service if Bluetooth is on; otherwise it tries to switch
     * Bluetooth on, and the STATE_ON broadcast then calls startBong.
     */
    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantedPermissions) {
        LogUtil.i("getPermissionsYes权限-->" + grantedPermissions.size());
        isCameraPermission = true;
        startCamera();

        if (BluetoothUtils.isBluetoothEnabled()) {
            startBong();
        } else {
            if (openBlueTooth()) {

            }
        }
    }

    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> grantedPermissions) {
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + grantedPermissions.size());
        isCameraPermission = false;
        ToastUtil.showShort(this, "权限被拒绝,请检查权限");
    }

    /**
     * Runs from onResume and from the permission grant; before the grant isCameraPermission is
     * false, so the first onResume starts nothing.
     */
    private void startCamera() {
        if (cameraView == null) {
            return;
        }
        if (isCameraPermission) {
            cameraView.start();
            if (!isPlayed) {
                isPlayed = true;
                playVoice();
            }
        }
    }

    /**
     * Releases the player, camera, dialogs and receiver, and removes pending handler messages so
     * no queued bitmap reaches views that are gone; the empty layout set last detaches the old
     * view tree.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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
            handler.removeCallbacksAndMessages(null);
        }
        if (ivFacePhoto != null) {
            ImageUtil.recycleBitmap(ivFacePhoto.getDrawable());
        }
        if (mStatusReceive != null) {
            unregisterReceiver(mStatusReceive);
        }
        setContentView(R.layout.activity_empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    /**
     * Stops the preview and releases the prompt player, so a prompt that is still playing is cut
     * off when the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();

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
     * Back presses open the exit confirmation instead of finishing right away, and the event is
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            System.out.println("按下了back键   onBackPressed()");
            outFinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void outFinish() {
        if (dialog == null) {
            dialog = CustomDialog.createTestBackDialog(FaceActivity.this, outListener, cancelListener);
        }
        dialog.show();
    }

    private boolean isPermission = false;

    /**
     * Separate request code 201 that covers only Bluetooth and location; a grant follows the same
     * Bluetooth path as code 200 but does not start the camera.
     */
    private void checkWristbandPermission() {
        AndPermission.with(this)
                .requestCode(201)
                .permission(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION)
                .callback(this)
                .rationale((requestCode, rationale) -> AndPermission.rationaleDialog(FaceActivity.this, rationale).show())
                .start();
    }

    @PermissionYes(201)
    private void getWristbandPermissionsYes(@NonNull List<String> grantedPermissions) {
        LogUtil.i("getWristbandPermissionsYes权限-->" + grantedPermissions.size());
        isPermission = true;
        if (BluetoothUtils.isBluetoothEnabled()) {
            startBong();
        } else {
            if (openBlueTooth()) {

            }
        }
    }

    @PermissionNo(201)
    private void getWristbandPermissionsNo(@NonNull List<String> grantedPermissions) {
        LogUtil.i("getWristbandPermissionsNo权限被拒绝,请检查权限-->" + grantedPermissions.size());
        isPermission = false;
        ToastUtil.showShort(this, "权限被拒绝,请检查权限");
    }

    /**
     * 服务连接进行通讯
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyApplication.getApplication().bandServer = ((BandServer.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Calls startBond(1) only when the service is both running and already bound. Otherwise it
     * starts the service with extra type 1 and binds to it, and conn then fills the shared
     * reference.
     */
    private void startBong() {
        boolean isRunning = AppUtil.isServiceRunning(this, "com.zenmevel.service.BandServer");
        if (isRunning && MyApplication.getApplication().bandServer != null) {
            LogUtil.i("手环-->服务已开启" + isRunning);
            MyApplication.getApplication().bandServer.startBond(1);

        } else {
            LogUtil.i("手环-->开启服务" + isRunning);
            Intent startIntent = new Intent(this, BandServer.class);
            startIntent.putExtra("type", 1);
            startService(startIntent);
            bindService(startIntent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 检测是否支持蓝牙，未打开时尝试打开蓝牙
     */
    private boolean openBlueTooth() {
        if (!BluetoothUtils.isBluetoothSupported()) {
            ToastUtil.showShort(this, "该手机不支持蓝牙");
            return false;
        }
        if (!BluetoothUtils.isBluetoothEnabled()) {
            boolean enable = BluetoothUtils.turnOnBluetooth();
            if (!enable) {
                ToastUtil.showShort(this, "打开蓝牙失败，请手动打开蓝牙");
                return false;
            }
        }
        return true;
    }

    /**
     * 监听蓝牙状态变化的广播
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0, which matches none of the four adapter states,
                    // so nothing happens; only STATE_ON starts the band service.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.i("正在打开蓝牙...");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtil.i("蓝牙设备搜索中...");
                            startBong();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.i("蓝牙STATE_TURNING_OFF...");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.i("蓝牙STATE_OFF...");
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
