/*
 * Static handlers for requests from the web page shown in MainActivity. They check permissions
 * before starting the gallery or camera, post window, orientation and back-key changes to the UI
 * thread, and store values such as the environment, the login timeout and page crash details in
 * the activity's shared preferences. Results go back to the page by calling named JavaScript
 * functions through WebViewUtils. State shared with MainActivity is its preferences object and its
 * webBackEnabled field.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.gallerex.cn.stock.MainActivity;

import app.helper.PermissionActions;
import app.helper.ToastHelper;
import app.helper.WebViewUtils;
import app.permission.PermissionHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;

/**
 * JS与Javascript交互接口和参数处理
 */

public abstract class WebViewBridge {
    /**
     * 存储权限检测
     *
     * @param context  上下文
     * @param activity 当前activity
     */

    public static void checkStoragePermission(Context context, MainActivity activity) {
        // A missing permission only starts the all-files access request; the gallery opens on a
        // later call made after access is granted.
        if (!PermissionHelper.hasPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            PermissionActions.requestAllFilesAccess(context);
        } else {
            activity.pickImageFromGallery();
        }
    }

    /**
     * 拍照上传-权限检测
     *
     * @param context  上下文
     * @param activity 当前activity
     */
    public static void checkCameraPermission(Context context, MainActivity activity) {
        // Only one request is made per call, camera first, then storage. Capture starts only on a
        // call where both permissions are already held.
        if (!PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {
            PermissionActions.requestCameraPermission(context);
        } else {
            if (!PermissionHelper.hasPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                PermissionActions.requestAllFilesAccess(context);
            } else {
                activity.captureImage();
            }
        }
    }

    /**
     * 执行h5返回
     */
    public static void goBack(Activity activity, WebView webView) {
        // WebView calls must run on the UI thread. The page's goBackByNative function decides what
        // going back means, and the native side passes it an empty argument.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewUtils.callJsFunction("goBackByNative", "", webView);
            }
        });

    }


    /**
     * 打开浏览器
     *
     * @param activity 当前的activity
     * @param url      要打开的链接
     */
    public static void openBrowser(Activity activity, String url) {
        // CATEGORY_BROWSABLE restricts the match to activities that accept links opened from a
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try {
            // A failure to start an activity, such as no app handling the URL, is only logged; the
            // page gets no result.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 不执行任何函数
     */
    public static void doNothing(Activity activity, String value) {
    }

    /**
     * h5 崩溃的时候 保存对应h5 crash信息
     */
    public static void reportH5Crash(MainActivity activity, String msg, String error, String file, String line, String col) {
        JSONObject jsonObj = new JSONObject();
        // A fixed locale keeps the timestamp digits and format the same whatever the device
        // language is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long nowTime = System.currentTimeMillis();
        Date date = new Date(nowTime);
        String shellVersion = ToastHelper.getInstance().getAppVersionName();
        // A JSONException from put is logged, and the partly filled object is still stored below.
        try {
            jsonObj.put("type", "h5 crash");
            jsonObj.put("time", simpleDateFormat.format(date));
            jsonObj.put("msg", msg);
            jsonObj.put("error", error);
            jsonObj.put("file", file);
            jsonObj.put("line", line);
            jsonObj.put("col", col);
            jsonObj.put("mobileModel", Build.MODEL);
            jsonObj.put("mobileSystem", Build.VERSION.RELEASE);
            jsonObj.put("AppVersion", shellVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Everything is written under the single key "h5Crash", so each report replaces the
        // previous one.
        activity.preferences.edit().putString("h5Crash", jsonObj.toString()).apply();
    }

    /**
     * 保存环境并重新加载页面
     */
    public static void saveEnvironment(final MainActivity activity, WebView webView, final String env) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background. A read made during the following loadPage therefore already sees the
                // new env.
                activity.preferences.edit().putString("env", env).apply();
                // 重新加载页面
                activity.loadPage();
            }

        });
    }

    /**
     * 是否支持Back键返回
     *
     * @param activity 当前的activity
     * @param value    是否支持
     */
    public static void setWebBackEnabled(final MainActivity activity, final boolean value) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The write happens on the UI thread, so it is ordered with other UI-thread code
                // that reads the flag.
                activity.webBackEnabled = value;
            }
        });
    }


    /**
     * 设置屏幕横竖屏
     *
     * @param activity 当前的activity
     * @param value    "1" 由竖屏切换为横屏；其他值由横屏恢复为未指定方向
     */

    public static void setOrientation(final MainActivity activity, final String value) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Only two transitions happen: value "1" with portrait becomes landscape, and any
                // other value with landscape becomes unspecified. Any other current orientation is
                // left alone; for example, "1" while unspecified changes nothing.
                if ("1".equals(value)) {
                    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            }
        });
    }


    /**
     * 本地存储登录接口超时时间
     *
     * @param activity 当前的activity
     * @param timeout  设置loginTimeOut
     */

    public static void saveLoginTimeout(final MainActivity activity, final String timeout) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The timeout is stored as the raw string, without parsing or validation.
                activity.preferences.edit().putString("loginTimeOut", timeout).apply();
            }
        });
    }

    /**
     * Value "1" sets both the window's FLAG_FULLSCREEN and the decor view's
     * SYSTEM_UI_FLAG_FULLSCREEN, and any other value clears both. OR and AND-NOT are used so the
     * other flag bits are kept.
     */
    public static void setFullscreen(final MainActivity activity, final String value) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Window window = activity.getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                int systemUi = SYSTEM_UI_FLAG_FULLSCREEN;
                if ("1".equals(value)) {
                    winParams.flags |= bits;
                    // Changing the copy returned by getAttributes has no effect until it is passed
                    // back through setAttributes.
                    window.setAttributes(winParams);
                    View decorView = window.getDecorView();
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | systemUi);
                } else {
                    winParams.flags &= ~bits;
                    window.setAttributes(winParams);
                    View decorView = window.getDecorView();
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~systemUi);
                }
            }
        });
    }

    /**
     * shell版本提供方式
     *
     * @param activity 当前的activity
     * @param webView  结合webView 调用到web中
     */

    public static void uploadShellVersion(final MainActivity activity, final WebView webView) {
        // The version strings and JSON are built on the calling thread; only the JavaScript call
        // is posted to the UI thread.
        String shellVersion = ToastHelper.getInstance().getAppVersionName();
        String systemVersion = ToastHelper.getInstance().getOsVersion();
        final JSONObject root = new JSONObject();
        JSONObject message = new JSONObject();
        // Exceptions are swallowed, so a partly built object would still be sent. The code is the
        // string "200", not a number.
        try {
            message.put("version", shellVersion);
            message.put("platform", "android");
            message.put("systemVersion", systemVersion);
            root.put("message", message);
            root.put("code", "200");
        } catch (Exception ex) {
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                WebViewUtils.callJsFunction("uploadShellVersionToWeb", root.toString(), webView);
            }
        });
    }
}
