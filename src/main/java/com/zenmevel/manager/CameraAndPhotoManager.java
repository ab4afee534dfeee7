/*
 * Lets the user pick an image from the gallery or take a photo, crops it to a 1:1 square and hands
 * the bitmap to an OnImageListener. start() shows a two-entry dialog: the gallery entry launches
 * the picker at once, and the camera entry first requests camera and storage permissions and
 * launches capture when they are granted. The host must forward its activity results to
 * onActivityResult here. Gallery and camera results are fed into crop(), and the crop result is
 * decoded, saved through ImageUtil and delivered. Each request goes through the fragment when one
 * was given, so results return to it.
 */
package com.zenmevel.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenmevel.util.AppUtil;
import com.zenmevel.util.ImageUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机相册处理工具
 */
public class CameraAndPhotoManager {
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CAREMA = 1;// 从相机中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 调用系统裁剪
    private Dialog dialog;
    private Uri photoOutputUri;
    private File imgFile;
    private Activity activity;
    private Fragment fragment;
    private OnImageListener onImageListener;
    /**
     * Launches the picker, then closes the chooser dialog.
     */
    View.OnClickListener albumListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             gallery(v);
            dialog.dismiss();
        }
    };
    /**
     * The dialog stays open here; getPermissionsYes closes it after launching the camera, and on
     * denial it remains visible.
     */
    View.OnClickListener cameraListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             checkPermission();
        }
    };
    public CameraAndPhotoManager(Activity activity) {
        this.activity = activity;
    }
    public CameraAndPhotoManager(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void start() {
        List<String> contents = new ArrayList<>();
        contents.add("相册");
        contents.add("拍照");
        List<View.OnClickListener> listeners = new ArrayList<>();
        listeners.add(albumListener);
        listeners.add(cameraListener);
        // The dialog is built once and reused by later start() calls.
        if (dialog==null) {
            dialog=CustomDialog.createListButtonDialog(activity, contents, listeners);
        }
        dialog.show();
    }

    /**
     * 从相册中选择
     *
     * @param view
     */
    public void gallery(View view) {
        // The picker returns the chosen image's URI in data.getData(), which onActivityResult
        // passes to crop.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (fragment==null) {
            activity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        }else {
            fragment.startActivityForResult(intent,PHOTO_REQUEST_GALLERY);
        }
    }

    /**
     * 拍照
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (AppUtil.hasSdcard()) {
            imgFile = new File(Environment.getExternalStorageDirectory(), "user_photo.jpg");
            Uri uri = Uri.fromFile(imgFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        if (fragment==null) {
            activity.startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
        }else {
            fragment.startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri 裁剪的图片的路径
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时权限
        // Set before launch so the PHOTO_REQUEST_CUT branch can read the cropped image from this
        // path.
        photoOutputUri=Uri.parse("file:////sdcard/image_output.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        intent.putExtra("crop", "true");
        // 设置裁剪图片的宽高
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // 裁剪后返回数据
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);
        if (fragment==null) {
            activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
        }else {
            fragment.startActivityForResult(intent, PHOTO_REQUEST_CUT);
        }
    }
    /**
     * Branches on requestCode only; the null and file checks in each branch decide whether
     * anything happens.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        LogUtil.i("onActivityResult-->manager-->" + requestCode+"---"+resultCode+"---"+data);
        if (requestCode == PHOTO_REQUEST_GALLERY) {// 从相册中选择返回执行的方法
            if (data != null) {
                Uri uri = data.getData();
                crop(uri);
            }
        }
        else if (requestCode == PHOTO_REQUEST_CAREMA) {// 拍照返回执行的方法
            // sd是否可用
            if (imgFile != null && imgFile.length() > 0) {
                if (AppUtil.hasSdcard()) {
                    // From Nougat the file is passed as a content URI built by ImageUtil, and
                    // older versions use a file URI.
                    if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        crop(ImageUtil.getImageContentUri(activity, imgFile));
                    }else{
                        crop(Uri.fromFile(imgFile));
                    }
                } else {
                    ToastUtil.showShort(activity, "无法获取手机内存卡");
                }
            }
        }
        // 取得裁剪后的图片
        else if (requestCode == PHOTO_REQUEST_CUT) {
            // After any crop, photoOutputUri is set, so an existing output file is decoded, saved,
            // delivered and deleted; the "data" extra is read only when no output URI was ever
            // set.
            if (photoOutputUri != null) {
                File file=new File(photoOutputUri.getPath());
                if (file.exists()) {
                    Bitmap photo= BitmapFactory.decodeFile(photoOutputUri.getPath());
                    ImageUtil.saveBitmap(photo, "user_photo.jpg");
                    if (onImageListener!=null) {
                        onImageListener.finishCall(photo,imgFile);
                    }
                    file.delete();
                }
            }else {
                if (data != null) {
                    Bitmap photo = data.getParcelableExtra("data");
                    ImageUtil.saveBitmap(photo, "user_photo.jpg");
                    if (onImageListener!=null) {
                        onImageListener.finishCall(photo,imgFile);
                    }
                }
            }
            // The camera file is deleted after the listener has been called, so the File it
            // receives may no longer exist afterwards.
            try {
                if (imgFile != null) {
                    imgFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 权限检查
     */
    private void checkPermission() {
        // Request code 200 matches the @PermissionYes(200) and @PermissionNo(200) methods below.
        AndPermission.with(activity)
                .requestCode(200)
                .permission(
                        Permission.CAMERA,
                        Permission.STORAGE)
                .callback(this)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(activity, rationale).show();
                    }
                })
                .start();
    }
    private boolean isPermission=false;
    /**
     * AndPermission权限回调-成功
     * @param grantedPermissions
     */
    @PermissionYes(200)
    private void getPermissionsYes(@NonNull List<String> grantedPermissions) {
        LogUtil.i("getPermissionsYes权限-->" + grantedPermissions.size());
        isPermission = true;
        // The camera is launched before the chooser dialog is dismissed.
        camera();
        dialog.dismiss();
    }

    /**
     * AndPermission权限回调-拒绝
     * @param deniedPermissions
     */
    @PermissionNo(200)
    private void getPermissionsNo(@NonNull List<String> deniedPermissions) {
        LogUtil.i("getPermissionsNo权限被拒绝,请检查权限-->" + deniedPermissions.size());
        // On denial only a toast is shown; the dialog stays open so the user can choose again.
        isPermission = false;
        //当权限被拒绝的后做的处理方法
        ToastUtil.showShort(activity, "权限被拒绝,请检查权限");
    }
    public void setOnImageListener(OnImageListener onImageListener) {
        this.onImageListener = onImageListener;
    }
    /**
     * Receives the cropped bitmap and the imgFile field, which is null if the camera path has
     * never run.
     */
    public interface OnImageListener{
        void finishCall(Bitmap bitmap,File file);
    }
}
