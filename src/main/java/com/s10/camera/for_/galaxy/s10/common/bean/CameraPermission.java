package com.s10.camera.for_.galaxy.s10.common.bean;

/**
 * 相机权限
 */
public class CameraPermission {
    public enum PermissionTypeEnum{
        SYSTEM,
        APP,
    }
    public String permissionStr;///androidManifest中的 具体权限 如:android:name="android.permission.CAMERA"
    public String mPkgName;///具体app包名 as: com.s10.camera
    public PermissionTypeEnum mPermissionType;///权限所属 1 系统权限: google 系统权限 2 app权限:第三方app自带权限
    /**
     * Defaults to -1 until a caller assigns a version.
     */
    public int versionCode = -1;/// 该权限锁适应的版本号
}
