/*
 * Two entry points that each ask for a single permission through PermissionHelper and report the
 * result with short toasts. Camera access is requested directly. All-files management goes through
 * a PermissionRequestHandler, which adds rationale UI around the system prompt. When a denial is
 * permanent, both send the user to the system settings for the denied permissions.
 */
package app.helper;

import android.content.Context;

import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

import java.util.List;

/**
 * 权限操作类
 */
public abstract class PermissionActions {

    /**
     * Unlike requestAllFilesAccess, no interceptor is set here, so PermissionRequestHandler's
     * rationale dialog, popup and settings dialog are not involved in this request.
     */
    public static void requestCameraPermission(Context context) {
        // 1. 申请相机权限
        PermissionHelper.with(context)
                .permission("android.permission.CAMERA")
                // 2. 添加回调
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean byCheckingSystem) {
                        ToastHelper.getInstance().showShortToast("获取相机权限成功");
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // Only the doNotAskAgain case opens settings. Otherwise the user just sees
                        // a failure toast, and calling the method again asks again.
                        if (doNotAskAgain) {
                            ToastHelper.getInstance().showShortToast("被永久拒绝授权，请手动授予相机权限");
                            // 引导用户到设置中去进行授权
                            PermissionHelper.openPermissionSettings(context, permissions);
                        } else {
                            ToastHelper.getInstance().showShortToast("获取相机权限失败");
                        }
                    }
                });
    }

    /**
     * A new handler with no message is created on every call, so its rationale text is rebuilt
     * each time from the permissions still denied.
     */
    public static void requestAllFilesAccess(Context context) {
        // 1. 检查所有文件管理权限
        PermissionHelper.with(context)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                // 2. 自定义弹窗时使用
                .interceptor(new PermissionRequestHandler())
                // 3. 添加回调
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean byCheckingSystem) {
                        ToastHelper.getInstance().showShortToast("获取文件读写权限成功");
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            ToastHelper.getInstance().showShortToast("被永久拒绝授权，请手动授予文件读写权限");
                            // 引导用户到设置中去进行授权
                            PermissionHelper.openPermissionSettings(context, permissions);
                        } else {
                            ToastHelper.getInstance().showShortToast("获取文件读写权限失败");
                        }
                    }
                });
    }
}
