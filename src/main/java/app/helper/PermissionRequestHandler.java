/*
 * Steps in around permission requests to explain them before and after the system prompt.
 * requestPermissions either shows a blocking rationale dialog, whose confirm button starts
 * PermissionRequests.launch, or launches at once and overlays a top popup with the same text 300
 * ms later. Results come back through onPermissionGranted and onPermissionDenied, which forward
 * them to the caller's callback. A permanent denial also leads to a settings dialog, and
 * ProceedCallback reports the outcome when the settings page returns. requesting is set when a
 * request starts and is cleared in onPermissionDismissed, which also dismisses the popup.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.permission.PermissionListener;
import app.permission.PermissionRequests;
import app.resid.LayoutIds;
import app.resid.ViewIds;

import java.util.List;

public class PermissionRequestHandler implements PermissionListener {

    /**
     * A main-thread handler shared by all instances and used to delay the popup. Each posted task
     * holds its activity until it runs.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on the first showPopup and reused for later requests on the same instance, so it
     * stays bound to the first activity it was built with.
     */
    private PopupWindow rationalePopup;
    /**
     * When null or empty, requestPermissions fills it from the permissions still denied at that
     * moment. Once it is non-empty it is never rebuilt, so a reused handler keeps the first
     * request's text.
     */
    private String rationaleMessage;
    /**
     * Guards the delayed popup: if the request was dismissed before the 300 ms delay runs out, the
     * popup is not shown.
     */
    private boolean requesting;

    public PermissionRequestHandler() {
        this(null);
    }

    public PermissionRequestHandler(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
    }

    private void dismissRationalePopup() {
        if (rationalePopup == null) {
            return;
        }
        if (!rationalePopup.isShowing()) {
            return;
        }
        rationalePopup.dismiss();
    }

    /**
     * Runs from a delayed post, so it checks both that the request is still active and that the
     * activity did not finish during the delay.
     */
    private void showRationalePopupIfAllowed(Activity activity, ViewGroup decorView) {
        if (!requesting) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        showPopup(activity, decorView, rationaleMessage);
    }

    private void onRationaleConfirmed(Activity activity, List<String> permissions,
                                      PermissionCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Passing this as the listener sends the result back into onPermissionGranted or
        // onPermissionDenied of this same handler.
        PermissionRequests.launch(activity, permissions, this, callback);
    }

    /**
     * Cancelling never starts the system prompt. It reports only the permissions not granted when
     * the dialog opened, with doNotAskAgain false.
     */
    private static void onRationaleCancelled(PermissionCallback callback, List<String> notGranted,
                                         DialogInterface dialog, int which) {
        dialog.dismiss();

        if (callback == null) {
            return;
        }
        callback.onDenied(notGranted, false);
    }

    private void onSettingsConfirmed(Activity activity, List<String> deniedList, PermissionCallback callback,
                                     List<String> permissions, DialogInterface dialog, int which) {
        dialog.dismiss();
        // ProceedCallback gets the full original list. onAccepted reports all of it as granted,
        // and onRejected rebuilds the denied list and shows this dialog again.
        PermissionHelper.startPermissionPage(activity, deniedList, new ProceedCallback(this, callback, permissions, activity));
    }

    /**
     * The dialog has only a positive button. Dismissing it any other way, such as with back,
     * starts nothing further and calls no callback.
     */
    final void showSettingsDialog(Activity activity, List<String> permissions, List<String> deniedList,
                                  PermissionCallback callback) {
        if ((activity == null) || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("授权提醒")
                .setMessage("获取权限失败，请手动授予权限")
                .setPositiveButton("前往授权", (dialog, which)
                        -> onSettingsConfirmed(activity, deniedList, callback, permissions, dialog, which))
                .show();
    }

    private void showPopup(Activity activity, ViewGroup decorView, String content) {
        if (rationalePopup == null) {
            // Inflated against decorView without attaching, so its layout params resolve without
            // adding it to the window. The transparent background together with outside-touchable
            // lets a touch outside dismiss it.
            View contentView = LayoutInflater.from(activity).inflate(LayoutIds.rationalePopupLayoutId, decorView, false);
            rationalePopup = new PopupWindow(activity);
            rationalePopup.setContentView(contentView);
            rationalePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            rationalePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            rationalePopup.setAnimationStyle(android.R.style.Animation_Dialog);
            rationalePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rationalePopup.setTouchable(true);
            rationalePopup.setOutsideTouchable(true);
        }
        // The text is set on every show, so a reused popup shows the current rationaleMessage.
        TextView textView = rationalePopup.getContentView().findViewById(ViewIds.messageTextId);
        textView.setText(content);
        rationalePopup.showAtLocation(decorView, Gravity.TOP, 0, 0);
    }

    @Override
    public void requestPermissions(Activity activity, List<String> permissions, PermissionCallback callback) {
        requesting = true;
        // Computed before any prompt. This list is what a cancel reports and what the default
        // message is built from.
        List<String> notGranted = PermissionHelper.getDenied(activity, permissions);

        if (TextUtils.isEmpty(rationaleMessage)) {
            rationaleMessage = buildRationaleMessage(activity, notGranted);
        }

        final ViewGroup decorView = ((ViewGroup) activity.getWindow().getDecorView());

        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        boolean showRationaleDialog = false;

        // The loop stops at the first special permission still denied. MANAGE_EXTERNAL_STORAGE is
        // skipped below Android 11 (API 30), so on API 29 a request for only that permission
        // leaves showRationaleDialog false.
        for (String permission : permissions) {
            if (PermissionHelper.isSpecial(permission) && !PermissionHelper.isGranted(activity, permission)) {
                // 特殊权限未授予时展示说明弹窗，Android 11 以下的 MANAGE_EXTERNAL_STORAGE 除外
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && TextUtils.equals(permission, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    continue;
                }
                showRationaleDialog = true;
                break;
            }
        }

        // In landscape the blocking dialog is always used, even without special permissions, since
        // the top popup is meant for portrait only. In portrait without special permissions the
        // system prompt starts at once, and the popup follows after 300 ms if the request is still
        // active.
        if (showRationaleDialog || !isPortrait) {
            new AlertDialog.Builder(activity)
                    .setTitle("权限说明")
                    .setMessage(rationaleMessage)
                    .setCancelable(false)
                    .setPositiveButton("授予", (dialog, which) -> onRationaleConfirmed(activity, permissions, callback, dialog, which))
                    .setNegativeButton("取消", (dialog, which) -> onRationaleCancelled(callback, notGranted, dialog, which)).show();
        } else {
            // 立即开始权限检查流程
            PermissionRequests.launch(activity, permissions, this, callback);

            // 展示顶部弹窗，只在竖屏
            mainHandler.postDelayed(() -> showRationalePopupIfAllowed(activity, decorView), 300);
        }
    }

    @Override
    public void onPermissionGranted(Activity activity, List<String> permissions, List<String> allGranted,
                                    boolean byCheckingSystem, PermissionCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onGranted(allGranted, byCheckingSystem);
    }

    @Override
    public void onPermissionDenied(Activity activity, List<String> permissions, List<String> denied,
                                   boolean shouldOpenSystemSettings, PermissionCallback callback) {
        // The caller hears of the denial before any dialog or toast. So after a settings dialog,
        // ProceedCallback may later report a grant for the same permissions.
        if (callback != null) {
            callback.onDenied(denied, shouldOpenSystemSettings);
        }

        // A permanent denial gets the settings dialog and no toast. Otherwise the toast lists
        // readable labels: denied READ and WRITE external storage collapse into one label, giving
        // "授权失败，请正确授予存储权限".
        if (shouldOpenSystemSettings) {
            showSettingsDialog(activity, permissions, denied, callback);
        } else {
            List<String> permissionLabels = PermissionUtils.toPermissionLabels(activity, denied);
            String message;
            if (!permissionLabels.isEmpty()) {
                message = "授权失败，请正确授予"
                        + PermissionUtils.describePermissions(activity, permissionLabels);
            } else {
                message = "授权失败，请正确授予权限";
            }
            // Uses ToastHelper's context, so ToastHelper.setContext must have been called first.
            // The toast is centered instead of appearing at its default position.
            Toast toast = Toast.makeText(ToastHelper.getInstance().getContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onPermissionDismissed(Activity activity, List<String> permissions, boolean finish,
                                      PermissionCallback callback) {
        // Clearing requesting here stops a still-pending delayed popup from appearing after the
        // request has ended.
        requesting = false;
        dismissRationalePopup();
    }

    /**
     * Called only while rationaleMessage is empty. Being protected, a subclass can override it to
     * give other text.
     */
    protected String buildRationaleMessage(Context context, List<String> permissions) {
        // 描述权限
        return PermissionTextFormatter.buildPermissionSummary(context, permissions);
    }
}
