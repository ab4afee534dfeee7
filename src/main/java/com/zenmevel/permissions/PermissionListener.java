package com.zenmevel.permissions;

/**
 * 权限申请监听事件
 */
public interface PermissionListener {
    //授权
    void permissionGranted(String[] permissions);

    //拒绝
    void permissionDenied(String[] permissions);
}
