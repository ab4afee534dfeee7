/*
 * Lazily created singleton that wraps AndPermission, letting callers request runtime permissions
 * with only a Context. It passes the requested permissions through with a fixed request code and
 * forwards the library's callback to the app's own PermissionListener. Success reports the full
 * requested array, and failure reports only the denied permissions.
 */
package com.zenmevel.permissions;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 权限申请工具类。只有Context（如Application）时也能申请：由AndPermission打开它自己的透明Activity。
 */
public class PermissionsUtil {

    /**
     * Sent to AndPermission with each request. Both callbacks here ignore the returned code, so
     * every request shares this value.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Created on the first getInstance call. The method is synchronized so that concurrent first
     * calls cannot create two instances.
     */
    private static PermissionsUtil instance;

    private PermissionsUtil() {
    }

    public static synchronized PermissionsUtil getInstance() {
        if (instance == null) {
            instance = new PermissionsUtil();
        }
        return instance;
    }

    /**
     * 申请权限：全部授权时回调 permissionGranted(申请的权限)，否则回调 permissionDenied(被拒绝的权限)
     */
    public void requestPermission(Context context, final PermissionListener listener, final String[] permissions) {
        // The chain only takes effect when start() runs. Until then nothing is requested and no
        // callback fires.
        AndPermission.with(context)
                .requestCode(REQUEST_CODE)
                .permission(permissions)
                .callback(new com.yanzhenjie.permission.PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // Reports the array originally requested, not grantPermissions. The
                        // listener sees the same array it asked for.
                        listener.permissionGranted(permissions);
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // Copies the library's denied list into a String array, so the listener
                        // receives only the permissions that were refused.
                        listener.permissionDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]));
                    }
                })
                .start();
    }
}
